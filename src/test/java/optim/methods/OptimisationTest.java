/*
 * Exercises the Powell and conjugate-gradient local optimisers as maximisers on four cases: a
 * concave quadratic, a function with no maximum, the log marginal likelihood of a GP fitted to a
 * sine, and an objective without a gradient.
 */
package optim.methods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gp.GpDataset;
import gp.HyperparamLogLikelihood;
import gp.kernels.KernelExp;
import gp.regression.RegressionGP;

import optim.ObjectiveFunction;
import optim.PointValue;

import org.junit.Test;

public class OptimisationTest {

    @Test
    public void powellMaximisesConcaveFunction() {
        ObjectiveFunction func = p -> -(p[0] - 1) * (p[0] - 1) - 2 * (p[1] + 2) * (p[1] + 2) + 3;
        PointValue best = new PowellMethodApache().optimise(func, new double[]{5, 5});
        // The maximum of 3 - (p0 - 1)^2 - 2 * (p1 + 2)^2 is 3 at (1, -2), reached here from (5,
        // 5).
        assertArrayEquals(new double[]{1, -2}, best.getPoint(), 1e-4);
        assertEquals(3, best.getValue(), 1e-8);
    }

    @Test
    public void powellOutOfEvaluationsReturnsBestPointSeen() {
        final double[] highest = {Double.NEGATIVE_INFINITY};
        ObjectiveFunction unbounded = p -> {
            double value = p[0] + p[1];
            highest[0] = Math.max(highest[0], value);
            return value;
        };
        PointValue best = new PowellMethodApache().optimise(unbounded, new double[]{0, 0});
        // p0 + p1 has no maximum, so the search cannot converge; the returned value must be the
        // largest ever evaluated and must match its own point.
        assertEquals(highest[0], best.getValue(), 0);
        assertEquals(best.getValue(), best.getPoint()[0] + best.getPoint()[1], 0);
    }

    @Test
    public void conjugateGradientRaisesGpLikelihood() {
        RegressionGP gp = new RegressionGP(new KernelExp(), 1e-4);
        double[][] x = new double[15][1];
        double[] y = new double[15];
        for (int i = 0; i < x.length; i++) {
            x[i][0] = i * 0.4;
            y[i] = Math.sin(x[i][0]);
        }
        gp.setTrainingSet(new GpDataset(x, y));
        double[] init = gp.getKernel().getDefaultHyperarameters(gp.getTrainingSet());
        for (int i = 0; i < init.length; i++) {
            // The objective works in log space, so the default hyperparameters are logged before
            // they are used as the start.
            init[i] = Math.log(init[i]);
        }
        HyperparamLogLikelihood func = new HyperparamLogLikelihood(gp, true);
        double start = func.getValueAt(init);
        PointValue best = new ConjugateGradientApache().optimise(func, init);
        assertTrue(best.getValue() >= start);
        assertEquals(best.getValue(), func.getValueAt(best.getPoint()), 1e-9);
    }

    @Test(expected = IllegalArgumentException.class)
    public void conjugateGradientRejectsNonDifferentiableObjective() {
        // The lambda implements only ObjectiveFunction, so it offers no gradient and the call must
        // fail.
        new ConjugateGradientApache().optimise(p -> -p[0] * p[0], new double[]{1});
    }

}
