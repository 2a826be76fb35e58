package gp.kernels;

import gp.GpDataset;

import org.apache.commons.math3.stat.StatUtils;

/**
 * Squared-exponential kernel: amplitude * exp(-|x1 - x2|^2 / (2 * lengthscale^2)). Hyperparameters {amplitude,
 * lengthscale}.
 */
public class KernelExp extends KernelFunction {

    private double amplitude = 1;
    private double lengthscale = 1;

    @Override
    public double calculate(double[] x1, double[] x2) {
        return amplitude * Math.exp(-squaredDistance(x1, x2) / (2 * lengthscale * lengthscale));
    }

    @Override
    public double[] calculateHyperparamDerivatives(double[] x1, double[] x2) {
        double r2 = squaredDistance(x1, x2);
        double e = Math.exp(-r2 / (2 * lengthscale * lengthscale));
        return new double[]{e, amplitude * e * r2 / (lengthscale * lengthscale * lengthscale)};
    }

    /**
     * The amplitude is the variance of the training targets, the lengthscale the mean distance between training
     * inputs. Either is 1 where the training set gives no positive value.
     */
    @Override
    public double[] getDefaultHyperarameters(GpDataset data) {
        double[][] x = data.getX();
        double variance = StatUtils.populationVariance(data.getY());
        double distance = 0;
        int pairs = 0;
        for (int i = 0; i < x.length; i++) {
            for (int j = i + 1; j < x.length; j++) {
                distance += Math.sqrt(squaredDistance(x[i], x[j]));
                pairs++;
            }
        }
        double length = pairs == 0 ? 0 : distance / pairs;
        return new double[]{variance > 0 ? variance : 1, length > 0 ? length : 1};
    }

    @Override
    public void setHyperarameters(double[] hyp) {
        amplitude = hyp[0];
        lengthscale = hyp[1];
    }

    private static double squaredDistance(double[] x1, double[] x2) {
        double sum = 0;
        for (int i = 0; i < x1.length; i++) {
            sum += (x1[i] - x2[i]) * (x1[i] - x2[i]);
        }
        return sum;
    }

}
