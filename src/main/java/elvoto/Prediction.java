package elvoto;

/**
 * One forecast step: the predictive mean and variance of a future value.
 */
public class Prediction {

    private final double mean;
    private final double variance;

    public Prediction(double mean, double variance) {
        this.mean = mean;
        this.variance = variance;
    }

    public double getMean() {
        return mean;
    }

    public double getVariance() {
        return variance;
    }

    @Override
    public String toString() {
        return "Prediction [mean=" + mean + ", variance=" + variance + "]";
    }

}
