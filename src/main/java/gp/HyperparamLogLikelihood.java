package gp;

import linalg.NonPosDefMatrixException;

import optim.DifferentiableObjective;

/**
 * The log marginal likelihood of a GP's training set as a function of its kernel hyperparameters.
 */
public class HyperparamLogLikelihood implements DifferentiableObjective {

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
        setHyperparameters(point);
        try {
            return gp.getLogMarginalLikelihood();
        } catch (NonPosDefMatrixException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * Sets the kernel hyperparameters from the point and returns the gradient of the log marginal likelihood with
     * respect to the free parameters. Where the covariance matrix is not positive definite, the gradient is zero.
     */
    @Override
    public double[] getGradientAt(double[] point) {
        double[] hyp = setHyperparameters(point);
        try {
            double[] gradient = gp.getLogMarginalLikelihoodGradient();
            for (int i = 0; logspace && i < gradient.length; i++) {
                // chain rule: d/d(log h) = h * d/dh
                gradient[i] *= hyp[i];
            }
            return gradient;
        } catch (NonPosDefMatrixException e) {
            return new double[point.length];
        }
    }

    /**
     * @return the hyperparameters set on the kernel: the point, or its exp when logspace is true
     */
    private double[] setHyperparameters(double[] point) {
        double[] hyp = new double[point.length];
        for (int i = 0; i < hyp.length; i++) {
            hyp[i] = logspace ? Math.exp(point[i]) : point[i];
        }
        gp.getKernel().setHyperarameters(hyp);
        return hyp;
    }

}
