package optim;

/**
 * An objective function that also supplies its gradient.
 */
public interface DifferentiableObjective extends ObjectiveFunction {

    /**
     * Evaluates the gradient of the function
     *
     * @param point values of the free parameters
     * @return the partial derivatives at point, one per free parameter
     */
    double[] getGradientAt(double[] point);

}
