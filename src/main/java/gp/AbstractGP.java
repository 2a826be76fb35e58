package gp;

import gp.kernels.KernelFunction;

import linalg.NonPosDefMatrixException;

/**
 * A Gaussian process with a kernel function and a training set.
 *
 * @param <P> type of the predictive posterior
 */
public abstract class AbstractGP<P> {

    protected final KernelFunction kernel;
    protected GpDataset trainingSet;

    protected AbstractGP(KernelFunction kernel) {
        this.kernel = kernel;
    }

    public void setTrainingSet(GpDataset trainingSet) {
        this.trainingSet = trainingSet;
    }

    public GpDataset getTrainingSet() {
        return trainingSet;
    }

    public KernelFunction getKernel() {
        return kernel;
    }

    /**
     * Calculates the predictive posterior at the test inputs, given the training set
     *
     * @param test test inputs
     * @return the predictive posterior
     * @throws NonPosDefMatrixException if the training covariance matrix is not positive definite
     */
    public abstract P getGpPosterior(GpDataset test) throws NonPosDefMatrixException;

    /**
     * Calculates the log marginal likelihood of the training set under the current kernel hyperparameters
     *
     * @return the log marginal likelihood
     * @throws NonPosDefMatrixException if the training covariance matrix is not positive definite
     */
    public abstract double getLogMarginalLikelihood() throws NonPosDefMatrixException;

    /**
     * Calculates the gradient of the log marginal likelihood with respect to the kernel hyperparameters
     *
     * @return one partial derivative per hyperparameter
     * @throws NonPosDefMatrixException if the training covariance matrix is not positive definite
     */
    public abstract double[] getLogMarginalLikelihoodGradient() throws NonPosDefMatrixException;

}
