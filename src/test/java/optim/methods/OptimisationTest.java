package optim.methods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import optim.ObjectiveFunction;
import optim.PointValue;

import org.junit.Test;

public class OptimisationTest {

    @Test
    public void powellMaximisesConcaveFunction() {
        ObjectiveFunction func = p -> -(p[0] - 1) * (p[0] - 1) - 2 * (p[1] + 2) * (p[1] + 2) + 3;
        PointValue best = new PowellMethodApache().optimise(func, new double[]{5, 5});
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
        assertEquals(highest[0], best.getValue(), 0);
        assertEquals(best.getValue(), best.getPoint()[0] + best.getPoint()[1], 0);
    }

}
