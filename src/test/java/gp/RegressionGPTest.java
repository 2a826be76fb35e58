/*
 * Checks exact GP regression against hand-worked numbers on two training points at 0 and 1, with
 * the squared-exponential kernel set to amplitude 2 and lengthscale 1.5. The log marginal
 * likelihood is compared with a closed-form Gaussian density, the posterior is checked at and far
 * from the data, and the analytic hyperparameter gradient is compared with finite differences.
 */
package gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gp.kernels.KernelExp;
import gp.regression.RegressionConstMeanGP;
import gp.regression.RegressionGP;
import gp.regression.RegressionPosterior;

import org.junit.Test;

public class RegressionGPTest {

    private static final double[][] X = {{0}, {1}};
    private static final double[] Y = {0.5, -0.3};

    private static <G extends AbstractGP<RegressionPosterior>> G train(G gp) {
        gp.getKernel().setHyperarameters(new double[]{2, 1.5});
        gp.setTrainingSet(new GpDataset(X, Y));
        return gp;
    }

    /** log N(y; m, K) for the two training points, K = [[2.1, c], [c, 2.1]]. */
    private static double gaussianLogDensity(double m) {
        // The off-diagonal covariance is 2 * exp(-1 / 4.5), about 1.60; the diagonal 2.1 is the
        // amplitude 2 plus the noise 0.1 used in the likelihood test, and the 2 by 2 inverse is
        // [[2.1, -c], [-c, 2.1]] / det.
        double c = 2 * Math.exp(-1 / (2 * 1.5 * 1.5));
        double det = 2.1 * 2.1 - c * c;
        double y0 = Y[0] - m, y1 = Y[1] - m;
        double quad = (2.1 * y0 * y0 - 2 * c * y0 * y1 + 2.1 * y1 * y1) / det;
        // With two points the normalising term -(n / 2) * log(2 * pi) is -log(2 * pi).
        return -0.5 * quad - 0.5 * Math.log(det) - Math.log(2 * Math.PI);
    }

    @Test
    public void logMarginalLikelihoodIsGaussianLogDensity() throws Exception {
        assertEquals(gaussianLogDensity(0), train(new RegressionGP(new KernelExp(), 0.1)).getLogMarginalLikelihood(), 1e-12);
        assertEquals(gaussianLogDensity(0.4),
                train(new RegressionConstMeanGP(0.4, new KernelExp(), 0.1)).getLogMarginalLikelihood(), 1e-12);
    }

    @Test
    public void posteriorPassesThroughTrainingTargets() throws Exception {
        RegressionPosterior post = train(new RegressionGP(new KernelExp(), 1e-6)).getGpPosterior(new GpDataset(X));
        for (int i = 0; i < Y.length; i++) {
            assertEquals(Y[i], post.getMean()[i], 1e-4);
            assertTrue(post.getVariance()[i] > 0 && post.getVariance()[i] < 1e-4);
        }
    }

    @Test
    public void constMeanPosteriorReturnsToPriorMeanFarFromData() throws Exception {
        RegressionPosterior post = train(new RegressionConstMeanGP(3, new KernelExp(), 1e-4))
                .getGpPosterior(new GpDataset(new double[][]{{50}}));
        // At 50 the kernel value to either training input is at most 2 * exp(-2401 / 4.5), which
        // is negligible, so the mean falls back to 3 and the variance to the amplitude 2.
        assertEquals(3, post.getMean()[0], 1e-9);
        assertEquals(2, post.getVariance()[0], 1e-9);
    }

    @Test
    public void likelihoodGradientMatchesFiniteDifferences() {
        AbstractGP<RegressionPosterior> gp = new RegressionConstMeanGP(0.2, new KernelExp(), 0.01);
        gp.setTrainingSet(new GpDataset(new double[][]{{0, 1}, {0.5, -1}, {2, 0.3}, {-1, 0}}, new double[]{1, -0.5, 0.3, 2}));
        HyperparamLogLikelihood func = new HyperparamLogLikelihood(gp, true);
        double[] point = {0.3, -0.2};
        double[] gradient = func.getGradientAt(point);
        for (int i = 0; i < point.length; i++) {
            double[] up = point.clone(), down = point.clone();
            up[i] += 1e-6;
            down[i] -= 1e-6;
            // A central difference with step 1e-6 in log space, so it checks the chain-rule factor
            // applied in getGradientAt as well as the kernel derivatives.
            assertEquals((func.getValueAt(up) - func.getValueAt(down)) / 2e-6, gradient[i], 1e-6);
        }
    }

}
