package optim.methods;

import optim.DifferentiableObjective;
import optim.LocalOptimisation;
import optim.ObjectiveFunction;
import optim.PointValue;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleValueChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GradientMultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunctionGradient;
import org.apache.commons.math3.optim.nonlinear.scalar.gradient.NonLinearConjugateGradientOptimizer;

/**
 * Conjugate-gradient local optimiser from Commons Math. It needs a DifferentiableObjective to
 * supply gradients.
 */
public class ConjugateGradientApache extends LocalOptimisation {


    /**
     * Optimise the given function (find hyperparameters that maximise the gp marginal likelihood)
     *
     * @param func the objective function
     * @param init initial values of free parameters
     * @return the best set of parameters and the best log marginal likelihood
     */
    @Override
    public PointValue optimise(final ObjectiveFunction func, double[] init) {


        //objective function (to be maximised)
        final MultivariateFunction f = new MultivariateFunction() {
            @Override
            public double value(double[] point) {
                return func.getValueAt(point);
            }
        };


        //gradient function (need derivatives for fast convergence)
        final MultivariateVectorFunction df = new MultivariateVectorFunction() {
            @Override
            public double[] value(double[] point) throws IllegalArgumentException {
                // Checked on every gradient call. A non-differentiable objective therefore fails
                // only when the optimiser first asks for a gradient, and the
                // IllegalArgumentException propagates out of optimize.
                if (func instanceof DifferentiableObjective) {
                    return ((DifferentiableObjective) func).getGradientAt(point);
                } else //throw exception, optimiser cannot be used with non-differentiable functions
                {
                    throw new IllegalArgumentException(func.getClass().getName() + " is not compatible with " + this.getClass().getName());
                }
            }
        };


        //the chosen line search minimisation formula (Fletcher-Reeves)
        NonLinearConjugateGradientOptimizer.Formula form = NonLinearConjugateGradientOptimizer.Formula.FLETCHER_REEVES;


        //convergence rules
        ConvergenceChecker<PointValuePair> checker = new SimpleValueChecker(0.0001, 1e-8);


        // The checker stops when the change in objective value between iterations is below a
        // relative 1e-4 or an absolute 1e-8.
        GradientMultivariateOptimizer optimizer = new NonLinearConjugateGradientOptimizer(form, checker);


        //the actual optimisation
        OptimizationData[] optimData = {
                new org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction(f),
                new ObjectiveFunctionGradient(df),
                new MaxEval(1000),// max evaluations
                new InitialGuess(init) //an array with initial values of correct size
        };


        // Unlike the Powell variant, reaching the 1000-evaluation limit is not caught here. The
        // TooManyEvaluationsException reaches the caller.
        PointValuePair pair = optimizer.optimize(optimData);


        double[] optimum = pair.getPoint();
        double value = pair.getValue();

        // value is the objective at the returned point.
        return new PointValue(optimum, value);
    }

}
