package gp.kernels;

import gp.GpDataset;

/**
 * A covariance function of two GP inputs, with hyperparameters.
 */
public abstract class KernelFunction {

    /**
     * Calculates the covariance of two inputs
     *
     * @param x1 first input
     * @param x2 second input
     * @return the covariance under the current hyperparameters
     */
    public abstract double calculate(double[] x1, double[] x2);

    /**
     * Calculates the derivatives of the covariance of two inputs with respect to the hyperparameters
     *
     * @param x1 first input
     * @param x2 second input
     * @return one derivative per hyperparameter, in the order of setHyperarameters
     */
    public abstract double[] calculateHyperparamDerivatives(double[] x1, double[] x2);

    /**
     * Works out default hyperparameters from a training set
     *
     * @param data training set
     * @return positive hyperparameter values
     */
    public abstract double[] getDefaultHyperarameters(GpDataset data);

    /**
     * Sets the hyperparameters
     *
     * @param hyp hyperparameter values (copied)
     */
    public abstract void setHyperarameters(double[] hyp);

}
