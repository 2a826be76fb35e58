package optim;

/**
 * A point of an objective function together with the function value there.
 */
public class PointValue {

    private final double[] point;
    private final double value;

    public PointValue(double[] point, double value) {
        this.point = point;
        this.value = value;
    }

    public double[] getPoint() {
        return point;
    }

    public double getValue() {
        return value;
    }

}
