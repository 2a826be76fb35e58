package gp.regression;

import gp.AbstractGP;
import gp.GpDataset;
import gp.kernels.KernelFunction;

import linalg.NonPosDefMatrixException;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.CholeskyDecomposition;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.NonPositiveDefiniteMatrixException;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Exact GP regression with a zero prior mean, through the Cholesky factor of K + noise * I.
 */
public class RegressionGP extends AbstractGP<RegressionPosterior> {

    private final double noise;

    /**
     * @param kernel kernel function
     * @param noise observation noise variance, added to the diagonal of the training covariance matrix
     */
    public RegressionGP(KernelFunction kernel, double noise) {
        super(kernel);
        this.noise = noise;
    }

    /**
     * @return the constant prior mean, 0 here
     */
    protected double getPriorMean() {
        return 0;
    }

    @Override
    public RegressionPosterior getGpPosterior(GpDataset test) throws NonPosDefMatrixException {
        DecompositionSolver solver = decompose().getSolver();
        RealVector alpha = solver.solve(centredTargets());
        double[][] x = trainingSet.getX();
        double[][] xtest = test.getX();
        double[] mean = new double[xtest.length];
        double[] variance = new double[xtest.length];
        for (int t = 0; t < xtest.length; t++) {
            RealVector k = new ArrayRealVector(x.length);
            for (int i = 0; i < x.length; i++) {
                k.setEntry(i, kernel.calculate(x[i], xtest[t]));
            }
            mean[t] = getPriorMean() + k.dotProduct(alpha);
            variance[t] = kernel.calculate(xtest[t], xtest[t]) - k.dotProduct(solver.solve(k));
        }
        return new RegressionPosterior(mean, variance);
    }

    @Override
    public double getLogMarginalLikelihood() throws NonPosDefMatrixException {
        CholeskyDecomposition chol = decompose();
        RealVector y = centredTargets();
        double logDet = 0;
        for (int i = 0; i < y.getDimension(); i++) {
            logDet += 2 * Math.log(chol.getL().getEntry(i, i));
        }
        return -0.5 * y.dotProduct(chol.getSolver().solve(y)) - 0.5 * logDet
                - 0.5 * y.getDimension() * Math.log(2 * Math.PI);
    }

    /**
     * Calculates 0.5 * tr((alpha * alpha' - K^-1) * dK/dtheta) for each hyperparameter theta, with
     * alpha = K^-1 (y - m)
     */
    @Override
    public double[] getLogMarginalLikelihoodGradient() throws NonPosDefMatrixException {
        DecompositionSolver solver = decompose().getSolver();
        RealVector alpha = solver.solve(centredTargets());
        RealMatrix w = alpha.outerProduct(alpha).subtract(solver.getInverse());
        double[][] x = trainingSet.getX();
        double[] gradient = new double[0];
        for (int i = 0; i < x.length; i++) {
            for (int j = 0; j < x.length; j++) {
                double[] derivatives = kernel.calculateHyperparamDerivatives(x[i], x[j]);
                if (gradient.length == 0)
                    gradient = new double[derivatives.length];
                for (int h = 0; h < gradient.length; h++) {
                    gradient[h] += 0.5 * w.getEntry(i, j) * derivatives[h];
                }
            }
        }
        return gradient;
    }

    /**
     * @return the training targets less the prior mean
     */
    private RealVector centredTargets() {
        return new ArrayRealVector(trainingSet.getY()).mapSubtract(getPriorMean());
    }

    /**
     * @return the Cholesky decomposition of the training covariance matrix K + noise * I
     * @throws NonPosDefMatrixException if the matrix is not positive definite
     */
    private CholeskyDecomposition decompose() throws NonPosDefMatrixException {
        double[][] x = trainingSet.getX();
        double[][] cov = new double[x.length][x.length];
        for (int i = 0; i < x.length; i++) {
            for (int j = 0; j <= i; j++) {
                cov[i][j] = cov[j][i] = kernel.calculate(x[i], x[j]);
            }
            cov[i][i] += noise;
        }
        try {
            return new CholeskyDecomposition(new Array2DRowRealMatrix(cov, false));
        } catch (NonPositiveDefiniteMatrixException e) {
            throw new NonPosDefMatrixException(e);
        }
    }

}
