package gp;

/**
 * GP inputs, one per row, with their targets where they are known (a training set). A test set has inputs only.
 */
public class GpDataset {

    private final double[][] x;
    private final double[] y;

    /**
     * Constructs a training set
     *
     * @param x inputs, one per row
     * @param y targets, one per input
     */
    public GpDataset(double[][] x, double[] y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Constructs a test set
     *
     * @param x inputs, one per row
     */
    public GpDataset(double[][] x) {
        this(x, null);
    }

    public double[][] getX() {
        return x;
    }

    public double[] getY() {
        return y;
    }

}
