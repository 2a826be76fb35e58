package elvoto;

import gp.AbstractGP;
import gp.GpDataset;
import gp.HyperparamLogLikelihood;
import gp.kernels.KernelExp;
import gp.kernels.KernelFunction;
import gp.regression.RegressionConstMeanGP;
import gp.regression.RegressionGP;
import gp.regression.RegressionPosterior;

import java.util.ArrayList;
import java.util.Arrays;

import linalg.NonPosDefMatrixException;

import optim.LocalOptimisation;
import optim.PointValue;
import optim.methods.PowellMethodApache;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Keeps a bounded buffer of observations, oldest first, and forecasts the values that follow it.
 * Each observation becomes one regression sample. The input is its position index plus up to
 * historyWindowSize preceding values, and the target is the observation itself.
 */
public class TimeseriesPredictor {


	/**
	 * Oldest value at index 0. Only addTimeseriesObservations grows or trims it.
	 */
	private final ArrayList<Double> timeseries = new ArrayList<>();
	private int maxBufferSize = 1000; //maximum buffer size for the timeseries
	private KernelFunction kernel = new KernelExp(); //kernel function to be used
	private int historyWindowSize = 10; //history kernel window size
	private int predictionWindowSize = 1; //number of predictions in the future
	private int restarts = 4; //number of optimisation restarts
	private double priorMean = 0.0; //prior mean value
	private boolean useConstMean = false; //should a constant prior mean value be used ?



	/**
	 * Default constructor
	 */
	public TimeseriesPredictor() {

	}


	/**
	 * Constructs a new TimeseriesPredictor with customised parameters
	 *
	 * @param kernel GP kernel
	 * @param historyWindowSize size of the historic window (input size of the regression problem)
	 * @param predictionWindowSize size of the prediction window
	 * @param maxBufferSize internal data buffer size
	 * @param restarts number of optimisation restarts
	 */
	public TimeseriesPredictor(KernelFunction kernel, int historyWindowSize, int predictionWindowSize, int maxBufferSize, int restarts) {
		// This constructor never calls setPriorMean, so useConstMean stays false and predict uses
		// RegressionGP.
		this.kernel = kernel;
		this.historyWindowSize = historyWindowSize;
		this.predictionWindowSize = predictionWindowSize;
		this.maxBufferSize = maxBufferSize;
		this.restarts = restarts;
	}


	/**
	 * Constructs a new TimeseriesPredictor with default parameters (beside the prior mean value)
	 *
	 * @param priorMean constant prior mean value of the GP
	 */
	public TimeseriesPredictor(double priorMean) {
		// Also switches predict to the constant-mean GP. The default constructor never does this.
		setPriorMean(priorMean);
	}


	/**
	 * Constructs a new TimeseriesPredictor with customised parameters
	 *
	 * @param priorMean constant prior mean value of the GP
	 * @param kernel GP kernel
	 * @param historyWindowSize size of the historic window (input size of the regression problem)
	 * @param predictionWindowSize size of the prediction window
	 * @param maxBufferSize internal data buffer size
	 * @param restarts number of optimisation restarts
	 */
	public TimeseriesPredictor(double priorMean, KernelFunction kernel, int historyWindowSize,
								int predictionWindowSize, int maxBufferSize, int restarts){
		// Runs setPriorMean first, so useConstMean is true before the remaining fields are
		// overwritten.
		this(priorMean);
		this.kernel = kernel;
		this.historyWindowSize = historyWindowSize;
		this.predictionWindowSize = predictionWindowSize;
		this.maxBufferSize = maxBufferSize;
		this.restarts = restarts;
	}


	/**
	 * Sets a constant prior mean for the GP
	 *
	 * @param priorMean prior mean value
	 */
	public void setPriorMean(double priorMean) {
		this.priorMean = priorMean;
		this.useConstMean = true;
	}

	/**
	 * Sets the kernel function to be used
	 *
	 * @param kernel GP kernel
	 */
	public void setKernel(KernelFunction kernel) {
		this.kernel = kernel;
	}


	/**
	 * Sets the maximum buffer size for the timeseries
	 *
	 * @param maxBufferSize internal buffer size for time series data (oldest values removed when full)
	 */
	public void setMaxBufferSize(int maxBufferSize) {
		this.maxBufferSize = maxBufferSize;
	}


	/**
	 * Sets the history window size
	 *
	 * @param historyWindowSize size of the historic window (input size of the regression problem)
	 */
	public void setHistoryWindowSize(int historyWindowSize) {
		this.historyWindowSize = historyWindowSize;
	}


	/**
	 * Sets the prediction window size
	 *
	 * @param predictionWindowSize size of the prediction window
	 */
	public void setPredictionWindowSize(int predictionWindowSize) {
		this.predictionWindowSize = predictionWindowSize;
	}


	/**
	 * Sets the number of optimisation restarts
	 *
	 * @param restarts number of optimisation restarts
	 */
	public void setRestarts(int restarts) {
		this.restarts = restarts;
	}


	/**
	 * Adds new time series observations (assumes additional observations are following the previous ones)
	 *
	 * @param obs new timeseries observations
	 */
	public void addTimeseriesObservations(double[] obs){

		// Values are appended in array order. A null array throws NullPointerException here,
		// before the buffer is trimmed.
		for (double value : obs) {
			timeseries.add(value);
		}

		//buffer is full. Remove items from the beginning.
		while(timeseries.size() > maxBufferSize)
			timeseries.remove(0);

	}


	/**
	 * Predict the next predictionWindowSize values following the observed data
	 *
	 * @return an array of Prediction objects
	 * @throws NonPosDefMatrixException
	 */
	public Prediction[] predict() throws NonPosDefMatrixException{

		//Dissemble the timeseries into data for regression
		int N = timeseries.size();
		// Column 0 is the index and columns 1..historyWindowSize hold past values. With
		// historyWindowSize 10 each row has 11 columns.
		int dim = 1+historyWindowSize; //input sise including the scalar index
		double[][] xdata = new double[N][dim];
		double[] ydata = new double[N];

		for(int i = 0; i<N; i++){
			ydata[i] = timeseries.get(i);
			// Row 0 has no past values, so all of its window columns stay 0.
			xdata[i][0] = i; //scalar index as the first input element
			int windowStart = i-historyWindowSize;

			//skip beginning elements if the window goes beyond the limit
			if(windowStart < 0){
				// Early rows are right-aligned: column 1+j-windowStart puts value i-1 in the last
				// column, and unused leading columns stay 0. With historyWindowSize 3 and i=1,
				// windowStart=-2, so value 0 lands in column 3.
				for(int j = 0; j<i; j++){
					//intput is shortened
					xdata[i][1+j-windowStart] = timeseries.get(j);
				}

			}
			else{
				// Same placement as the short case: value i-1 always ends up in column
				// historyWindowSize.
				for(int j = windowStart; j<i; j++){
					//regular input
					xdata[i][1+j-windowStart] = timeseries.get(j);
				}
			}
		}


		//Create the test set
		double[][] xtest = new double[predictionWindowSize][dim];
		// Test rows reuse the training layout, but only observed values exist. Columns for steps
		// between N and i stay 0. A row more than historyWindowSize steps past N has only its
		// index set.
		for(int i=N; i<N+predictionWindowSize; i++){

			xtest[i-N][0] = i; //scalar index as the first input element
			int windowStart = i-historyWindowSize;

			//skip beginning elements if the window goes beyond the limit
			if(windowStart < 0){
				for(int j = 0; j<N; j++){
					//intput is shortened
					xtest[i-N][1+j-windowStart] = timeseries.get(j);
				}

			}
			else{
				for(int j = windowStart; j<N; j++){
					//regular input
					xtest[i-N][1+j-windowStart] = timeseries.get(j);
				}
			}
		}


		//Calculate data mean and standard deviation for data normalisation
		double[] input_mean = calculateColumnMean(xdata);
		// Window columns filled with zeros can have no spread. calculateStdev returns 1 for them,
		// so normalise never divides by zero.
		double[] input_stdv = calculateColumnStdev(xdata);
		double y_mean = calculateMean(ydata);
		double y_stdv = calculateStdev(ydata);

		//Normalise
		xdata = normalise(xdata,input_mean,input_stdv);
		ydata = normalise(ydata,y_mean,y_stdv);
		// Test inputs are scaled with the training statistics so both sets share one scale.
		xtest = normalise(xtest,input_mean,input_stdv);

		//Create training and test sets
		GpDataset trainingSet, testSet;
		trainingSet = new GpDataset(xdata, ydata);
		testSet = new GpDataset(xtest);

		//GP regression
		AbstractGP<RegressionPosterior> gp1;
		// True only after setPriorMean has been called.
		if(useConstMean)
			gp1 = new RegressionConstMeanGP(priorMean, kernel, 1e-4);
		else
			gp1 = new RegressionGP(kernel, 1e-4);


		gp1.setTrainingSet(trainingSet); //set training set
		// Must follow setTrainingSet, because the default hyperparameters are read from the
		// training set.
		optimiseGPHyperParameters(gp1); //train hyperparameters

		// Uses the kernel hyperparameters that were set by the optimisation above.
		RegressionPosterior post = gp1.getGpPosterior(testSet); //calculate predictive posterior
		double[] mu = denormalise(post.getMean(), y_mean, y_stdv); //denormalise mean
		// The mean does not enter the variance. A normalised variance of 0.5 with y_stdv 2 becomes
		// 2.0.
		double[] s2 = denormaliseVar(post.getVariance(), y_mean, y_stdv); //denormalise variance

		//Create some prediction objects to store the results
		Prediction[] pred = new Prediction[predictionWindowSize];
		// Relies on the posterior having one entry per test row, i.e. predictionWindowSize
		// entries.
		for(int i = 0; i<pred.length; i++){
			pred[i] = new Prediction(mu[i],s2[i]);
		}


		return pred;

	}




    //======= NORMALISATION =======//

    /**
     * Normalises all values in a matrix given the respective column mean and standard deviation. All columns are
     * normalised independently of each other.
     *
     * @param mat matrix to be normalised
     * @param mean column mean values
     * @param stdev column standard deviation values
     * @return normalised matrix
     */
    private double[][] normalise(double[][] mat, double[] mean, double[] stdev){
        // Transposes so that each column can be normalised as a single row, then transposes back.
        RealMatrix m = new Array2DRowRealMatrix(mat);
        double[][] matTr = m.transpose().getData();
        for(int j = 0; j<matTr.length; j++){
            // mean and stdev must have one entry per column of mat.
            matTr[j] = normalise(matTr[j], mean[j], stdev[j]);
        }
        m = new Array2DRowRealMatrix(matTr);
        return m.transpose().getData();
    }


	/**
	 * Normalises all values in a vector given a specific mean and standard deviation
	 *
	 * @param vec vector to be normalised
	 * @param mean specific column mean value
	 * @param stdev specific column standard deviation value
	 * @return normalised vector
	 */
	private double[] normalise(double[] vec, double mean, double stdev){
        double[] norm = new double[vec.length];
        for(int i = 0; i<norm.length; i++){
            // No guard against stdev 0 here. The callers take stdev from calculateStdev, which
            // never returns 0.
            norm[i] = (vec[i] - mean)/stdev;
        }
        return norm;
    }


	/**
	 * Denormalises all values in a normalised vector given a specific mean and standard deviation. Only a single column
	 * can be denormalised at a time.
	 *
	 * @param norm normalised array
	 * @param mean column mean value
	 * @param stdev column standard deviation value
     * @return denormalised array
     */
    private double[] denormalise(double[] norm, double mean, double stdev){
        double[] vec = new double[norm.length];
        for(int i = 0; i<vec.length; i++){
            vec[i] = norm[i] * stdev + mean;
        }
        return vec;
    }


	/**
	 * Denormalises all values in a normalised vector of variances (uncertainty estimates), given a specific column mean
	 * and standard deviation.
	 *
	 * @param normVar normalised vector of variances
	 * @param mean column mean value
	 * @param stdev column standard deviation value The mean has no effect on the uncertainty estimates but is included
	 *              for completeness.
	 * @return denormalised vector of variances
	 */
    private double[] denormaliseVar(double[] normVar, double mean, double stdev){
        double[] variance = new double[normVar.length];
        for(int i = 0; i<variance.length; i++){
            // Variance scales with the square of the standard deviation.
            variance[i] = normVar[i] * stdev * stdev;
        }
        return variance;
    }


    private double calculateMean(double[] x){
        // An empty vector has mean 0.
        if(x.length==0) return 0;
        double sum = 0.0;
        for(double val: x)
            sum += val;
        return sum/x.length;
    }

    private double calculateStdev(double[] x){
        // With fewer than two values the spread is undefined, so 1 is returned and scaling leaves
        // values unchanged.
        if(x.length<=1) return 1;
        double mu = calculateMean(x);
        double sum = 0.0;
        for(double val: x)
            sum += (val-mu)*(val-mu);
        // A constant vector also returns 1, to avoid division by zero. Otherwise this is the
        // sample deviation with n-1: {2,4} gives sqrt(2/1) ≈ 1.414.
        if(sum == 0.0) return 1;
        else
            return Math.sqrt(sum/(x.length-1));
    }


    /**
     * Calculates the matrix column mean
     * @param x matrix (data points in rows/first dimension, attributes in columns/second dimension)
     * @return column mean (a vector whose length is the second dimension of the matrix)
     */
    private double[] calculateColumnMean(double[][] x) {
        RealMatrix mat = new Array2DRowRealMatrix(x);
        x = mat.transpose().getData(); //transpose in order to work with columns instead of rows
        // The column count is taken from the untransposed matrix, which equals the number of rows
        // of the transposed x.
        double[] mean = new double[mat.getColumnDimension()];
        for (int j = 0; j < mean.length; j++) {
            mean[j] = calculateMean(x[j]);
        }
        return mean;
    }


    /**
     * Calculates the matrix column standard deviation
     * @param x matrix (data points in rows/first dimension, attributes in columns/second dimension)
     * @return column standard deviation (a vector whose length is the second dimension of the matrix)
     */
    private double[] calculateColumnStdev(double[][] x){
        RealMatrix mat = new Array2DRowRealMatrix(x);
        x = mat.transpose().getData(); //transpose in order to work with columns instead of rows
        double[] stdevs = new double[mat.getColumnDimension()];
        for(int j = 0; j<stdevs.length; j++){
            stdevs[j] = calculateStdev(x[j]);
        }
        return stdevs;
    }



	/**
	 * Optimise the GP hyperparameters
	 *
	 * @param gp1 Gaussian Process
	 */
	private void optimiseGPHyperParameters(AbstractGP<RegressionPosterior> gp1) {
		// The likelihood works on log hyperparameters. The defaults are therefore logged before
		// optimising and exponentiated afterwards. Defaults must be positive for the log to be
		// finite.
		boolean logspace = true;
		HyperparamLogLikelihood func = new HyperparamLogLikelihood(gp1, logspace);

		//Get default hyperparameters
		GpDataset train = gp1.getTrainingSet();
		double[] init = gp1.getKernel().getDefaultHyperarameters(train);

		for(int i = 0; i<init.length; i++){
			init[i] = Math.log(init[i]);
		}

		LocalOptimisation alg = new PowellMethodApache(); //powell method
		// The first run always starts from the defaults. With restarts 0 this is the only run.
		PointValue best = alg.optimise(func, init);
		for(int r = 0; r<restarts; r++){
			double[] currentInit = new double[init.length];
			for(int i = 0; i<currentInit.length; i++){
				// Each log coordinate is drawn from [0, 2*init[i]). For a negative log value the
				// range is (2*init[i], 0].
				currentInit[i] = Math.random()*init[i]*2;
			}
			PointValue curr = alg.optimise(func, currentInit);
			// Higher is better, since the log likelihood is maximised.
			if(curr.getValue() > best.getValue())
				best = curr;
		}

		double[] point = best.getPoint();
		for(int i = 0; i<point.length; i++){
			// Returns the best point from log space to the kernel's own scale.
			point[i] = Math.exp(best.getPoint()[i]);
		}

		gp1.getKernel().setHyperarameters(point);
	}




	/**
	 * Main method for debugging and presentation of example.
	 *
	 * @param args
	 * @throws NonPosDefMatrixException
	 */
	public static void main(String[] args) throws NonPosDefMatrixException {


		double[] ts = {1,2,3,3,4,2,4,2,6,7,8,4,6,3,3,3,4,2,4};


		double[] ts1 = {3.2500,3.2500,3.2500,3.2500,3.2500,3.2500,3.2500,3,3,3,2,2,2,2,2,1.2500,1.2500,1.2500,1.2500,1.2500,2.2500,2.2500,2.2500,2,2,2,2,2,2,2,2,1.2500,1.2500,1.2500,1.2500,1.2500,1.2500,1.2500,1.2500,1,1,2,2,2,2,2,2,1.2500,1.2500,1.2500,1.2500,1.2500,0.2500,0.2500,0,0,0,0,0,0,0,0,3.2500,3.2500,3.2500,3.2500,3.2500,3.2500,3.2500,3.2500,3,3,3,2,2,2,2,2,1.2500,1.2500};


		//make prediction
		TimeseriesPredictor predictor = new TimeseriesPredictor();
		predictor.setKernel(new KernelExp());
		predictor.setMaxBufferSize(100);
		predictor.setHistoryWindowSize(20);
		// Prediction window equals history window. Even the last test row (i = N+19) still has one
		// observed value in its window.
		predictor.setPredictionWindowSize(20);
		predictor.addTimeseriesObservations(ts1);

		System.out.println(Arrays.toString(ts1));
		System.out.println();


		Prediction[] predictions = predictor.predict();

		for (Prediction prediction : predictions)
			System.out.println(prediction);


	}
}
