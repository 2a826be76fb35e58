package gp;

import linalg.NonPosDefMatrixException;

import optim.ObjectiveFunction;

/**
 * The log marginal likelihood of a GP's training set as a function of its kernel hyperparameters.
 */
public class HyperparamLogLikelihood implements ObjectiveFunction {

    private final AbstractGP<?> gp;
    private final boolean logspace;

    /**
     * @param gp Gaussian process whose kernel hyperparameters are the free parameters
     * @param logspace true if the free parameters are the logs of the hyperparameters
     */
    public HyperparamLogLikelihood(AbstractGP<?> gp, boolean logspace) {
        this.gp = gp;
        this.logspace = logspace;
    }

    /**
     * Sets the kernel hyperparameters from the point and returns the log marginal likelihood. Where the covariance
     * matrix is not positive definite, negative infinity is returned.
     */
    @Override
    public double getValueAt(double[] point) {
        double[] hyp = new double[point.length];
        for (int i = 0; i < hyp.length; i++) {
            hyp[i] = logspace ? Math.exp(point[i]) : point[i];
        }
        gp.getKernel().setHyperarameters(hyp);
        try {
            return gp.getLogMarginalLikelihood();
        } catch (NonPosDefMatrixException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

}
