package gp.regression;

import gp.kernels.KernelFunction;

/**
 * Exact GP regression with a constant prior mean.
 */
public class RegressionConstMeanGP extends RegressionGP {

    private final double priorMean;

    /**
     * @param priorMean constant prior mean value
     * @param kernel kernel function
     * @param noise observation noise variance, added to the diagonal of the training covariance matrix
     */
    public RegressionConstMeanGP(double priorMean, KernelFunction kernel, double noise) {
        super(kernel, noise);
        this.priorMean = priorMean;
    }

    @Override
    protected double getPriorMean() {
        return priorMean;
    }

}
