package optim.methods;

import optim.LocalOptimisation;
import optim.ObjectiveFunction;
import optim.PointValue;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.PowellOptimizer;

/**
 * Powell's method & line search
 */
public class PowellMethodApache extends LocalOptimisation {

    /**
     * Optimise the given function (find hyperparameters that maximise the gp marginal likelihood). If the evaluation
     * limit is reached, the best point evaluated so far is returned.
     *
     * @param func the objective function
     * @param init initial values of free parameters
     * @return the best set of parameters and the best log marginal likelihood
     */
    @Override
    public PointValue optimise(final ObjectiveFunction func, double[] init) {

        //this contains the best so far solution
        final double[] bestSoFar = new double[init.length];
        // Any finite value beats this start. NaN and negative infinity never do, so in that case
        // the initial point is returned.
        final double[] bestValueSoFar = {-Double.MAX_VALUE};
        // A copy, so later updates never write into the caller's init.
        System.arraycopy(init, 0, bestSoFar, 0, init.length);

        //objective function (to be maximised)
        final MultivariateFunction f = new MultivariateFunction() {
            @Override
            public double value(double[] point) {
                double value = func.getValueAt(point);
                // Records the best evaluation, because the optimiser's own result is lost when the
                // evaluation limit throws.
                if (value > bestValueSoFar[0]) {
                    bestValueSoFar[0] = value;
                    // Copied rather than kept by reference, so later changes to point cannot alter
                    // the record.
                    System.arraycopy(point, 0, bestSoFar, 0, point.length);
                }
                return value;
            }
        };


        //convergence rules
        MultivariateOptimizer optimizer = new PowellOptimizer(1e-8, 1e-8);


        //the actual optimisation
        OptimizationData[] optimData = {
                new org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction(f),
                new MaxEval(1000),// max evaluations
                new InitialGuess(init) //an array with initial values of correct size
        };


        double[] optimum;
        double value;
        try {
            // PowellOptimizer is built with relative and absolute tolerances of 1e-8 and at most
            // 1000 evaluations.
            PointValuePair pair = optimizer.optimize(optimData);
            optimum = pair.getPoint();
            value = pair.getValue();
        } catch (TooManyEvaluationsException e) {
            // Falls back to the highest value seen, which may still be the initial point.
            optimum = bestSoFar;
            value = bestValueSoFar[0];
        }


        return new PointValue(optimum, value);
    }

}
