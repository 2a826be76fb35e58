package optim;

/**
 * A real-valued function of a vector of free parameters, to be maximised by a LocalOptimisation.
 */
public interface ObjectiveFunction {

    /**
     * Evaluates the function
     *
     * @param point values of the free parameters
     * @return the function value at point
     */
    double getValueAt(double[] point);

}
