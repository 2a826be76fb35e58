/*
 * Tests the time-series forecaster on a sine sampled at steps of 0.3. It checks that the first
 * forecast lands near the next true value, that a leading argument of 5 raises late forecasts, and
 * that values older than the size-20 setting leave no trace.
 */
package elvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gp.kernels.KernelExp;

import org.junit.Test;

public class TimeseriesPredictorTest {

    /**
     * Index i stays absolute, so series(40, 41)[0] is sin(12), the value just after series(0, 40).
     */
    private static double[] series(int from, int to) {
        double[] values = new double[to - from];
        for (int i = from; i < to; i++) {
            values[i - from] = Math.sin(0.3 * i);
        }
        return values;
    }

    @Test
    public void forecastContinuesSmoothSeries() throws Exception {
        TimeseriesPredictor predictor = new TimeseriesPredictor(new KernelExp(), 5, 3, 100, 1);
        predictor.addTimeseriesObservations(series(0, 40));
        Prediction[] predictions = predictor.predict();
        assertEquals(3, predictions.length);
        assertEquals(series(40, 41)[0], predictions[0].getMean(), 0.15);
        for (Prediction prediction : predictions) {
            assertTrue(Double.isFinite(prediction.getMean()));
            assertTrue(prediction.getVariance() > 0);
        }
    }

    @Test
    public void forecastUsesPriorMean() throws Exception {
        TimeseriesPredictor zeroMean = new TimeseriesPredictor(new KernelExp(), 2, 30, 100, 0);
        TimeseriesPredictor highMean = new TimeseriesPredictor(5, new KernelExp(), 2, 30, 100, 0);
        zeroMean.addTimeseriesObservations(series(0, 30));
        highMean.addTimeseriesObservations(series(0, 30));
        Prediction[] low = zeroMean.predict();
        Prediction[] high = highMean.predict();
        // Index 29 is the last of 30 forecasts; the extra leading 5 must lift its mean by more
        // than 1.
        assertTrue(high[29].getMean() > low[29].getMean() + 1);
    }

    @Test
    public void fullBufferForecastsFromNewestValues() throws Exception {
        TimeseriesPredictor fed = new TimeseriesPredictor(new KernelExp(), 3, 2, 20, 0);
        fed.addTimeseriesObservations(series(0, 15));
        fed.addTimeseriesObservations(series(15, 30));
        TimeseriesPredictor newest = new TimeseriesPredictor(new KernelExp(), 3, 2, 20, 0);
        newest.addTimeseriesObservations(series(10, 30));
        Prediction[] expected = newest.predict();
        Prediction[] actual = fed.predict();
        for (int i = 0; i < expected.length; i++) {
            // Zero tolerance demands identical results, so values 0 to 9, fed only to the first
            // predictor, must not affect them.
            assertEquals(expected[i].getMean(), actual[i].getMean(), 0);
            assertEquals(expected[i].getVariance(), actual[i].getVariance(), 0);
        }
    }

}
