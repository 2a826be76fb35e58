package optim;

/**
 * A local optimisation method that maximises an objective function from an initial point.
 */
public abstract class LocalOptimisation {

    /**
     * Optimise the given function
     *
     * @param func the objective function
     * @param init initial values of free parameters
     * @return the best point found and its function value
     */
    public abstract PointValue optimise(ObjectiveFunction func, double[] init);

}
