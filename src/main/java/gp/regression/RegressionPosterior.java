package gp.regression;

/**
 * Predictive posterior of GP regression: a mean and a variance per test input.
 */
public class RegressionPosterior {

    private final double[] mean;
    private final double[] variance;

    public RegressionPosterior(double[] mean, double[] variance) {
        this.mean = mean;
        this.variance = variance;
    }

    public double[] getMean() {
        return mean;
    }

    public double[] getVariance() {
        return variance;
    }

}
