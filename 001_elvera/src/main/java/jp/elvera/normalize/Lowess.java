/*
 * Normalizes two-colour signals sample by sample with a robust locally weighted regression. For
 * each sample, execute turns each measurement's processed channel-1 and raw channel-2 values into
 * a log ratio M and a mean log intensity A. It sorts the points by A and asks a fresh
 * LowessCalculator for the smoothed M at each A. It then writes M minus that fit back as the
 * processed signal. The calculator fits a weighted line inside a sliding band of neighbours around
 * each point, then repeats the whole pass with robustness weights that shrink the pull of large
 * residuals.
 */
package jp.elvera.normalize;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JPanel;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISampleSignalMap.LogBase;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.preference.IPreference;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.math3.stat.descriptive.rank.Median;

/**
 * Registered as a two-colour ratio-making step; it keeps no parameters and shows a plain white
 * panel.
 */
public class Lowess implements INormalizePlugin {
	private static final Logger LOGGER = Logger.getLogger(Lowess.class
			.getName());
	private final String PLUGIN_NAME = "LOWESS (Ch1/Ch2)";
	private INormalizeObserver normalizeObserver;
	private JPanel panel;

	public Lowess() {
		initialize();
	}

	private void initialize() {
		panel = new JPanel();
		panel.setBackground(Color.white);
	}

	/**
	 * Expects an ISampleSignalMap; with one measurement or none, nothing is changed. Measurements
	 * without a signal, with NaN in either channel, or giving NaN or infinite M or A are left
	 * untouched, so only usable points enter the fit.
	 */
	@Override
	public void execute(Object obj) {
		LowessCalculator calculator = new LowessCalculator();

		ISampleSignalMap sampleDataMap = (ISampleSignalMap) obj;
		int measurementIDListSize = sampleDataMap.getMeasurementIDList().size();
		LogBase logBase = sampleDataMap.getLogBase();
		if (measurementIDListSize <= 1) {
			return;
		}
		for (String sampleID : sampleDataMap.getSampleIDList()) {
			List<TemporaryData> temporaryDataList = new ArrayList<TemporaryData>();
			for (String measurementID : sampleDataMap.getMeasurementIDList()) {
				ISignal signal = sampleDataMap.getSignal(sampleID, measurementID);
				if (signal == null) {
					continue;
				}
				float ch1Value = signal.getProcessedSignal();
				float ch2Value = signal.getCh2RawSignal();
				if (Float.isNaN(ch1Value) || Float.isNaN(ch2Value)) {
					continue;
				}
				double m = getMVal(ch1Value, ch2Value, logBase);
				double a = getAVal(ch1Value, ch2Value, logBase);
				if (Double.isNaN(a) || Double.isInfinite(a) || Double.isNaN(m)
						|| Double.isInfinite(m)) {
					continue;
				}
				temporaryDataList.add(new TemporaryData(measurementID, a, m));
			}
			// Sorting by A is required because the band and delta logic assume ascending x, and
			// the fitted array is read back by the same index.
			Collections.sort(temporaryDataList, new TemporaryDataComparator());
			double[] xVals = new double[temporaryDataList.size()];
			double[] yVals = new double[xVals.length];
			for (int i = 0, n = xVals.length; i < n; i++) {
				TemporaryData data = temporaryDataList.get(i);
				xVals[i] = data.getAVal();
				yVals[i] = data.getMVal();
			}

			// abscissae[i] is the fitted M at xVals[i]; a sample with no usable points gives empty
			// arrays and no writes.
			double[] abscissae = calculator.lowess(xVals, yVals);
			for (int i = 0, n = xVals.length; i < n; i++) {
				TemporaryData data = temporaryDataList.get(i);
				ISignal signal = sampleDataMap.getSignal(sampleID, data.getMeasurementID());
				// Unlogged input gives a natural-log M, so exp turns the corrected log ratio back
				// into a plain ratio: M 0.7 fitted at 0.2 stores exp(0.5), about 1.65. Logged
				// input keeps the corrected difference.
				double value = data.getMVal() - abscissae[i];
				signal.setProcessedSignal((float) (logBase == LogBase.NONE ? Math.exp(value) : value));
			}

		}

	}

	/**
	 * M is ln(ch1/ch2) for unlogged values; values already on a log scale subtract to give a log
	 * ratio directly.
	 */
	private double getMVal(float ch1Value, float ch2Value, LogBase logBase) {
		try {
			if (logBase == LogBase.NONE) {
				return Math.log(ch1Value / ch2Value);
			}
		} catch (Exception e) {
			return Double.NaN;
		}

		return (ch1Value) - (ch2Value);
	}

	/**
	 * A is the log of the geometric mean for unlogged values, otherwise the average of the two
	 * logged channels; both express the same mean log intensity.
	 */
	private double getAVal(float ch1Value, float ch2Value, LogBase logBase) {
		try {
			if (logBase == LogBase.NONE) {
				return Math.log(Math.sqrt(ch1Value * ch2Value));
			}
		} catch (Exception e) {
			return Double.NaN;
		}
		return ((ch1Value) + (ch2Value)) / 2.0;
	}


	/**
	 * Raises a logged value back to linear scale using the map's base; NaN is passed through as
	 * NaN.
	 */
	private double transformLinearValue(float value, LogBase logBase) {
		if (Float.isNaN(value)) {
			return Double.NaN;
		}

		switch (logBase) {
		case BASE_2:
			return Math.pow(2.0, value);
		case BASE_E:
			return Math.exp(value);
		case BASE_10:
			return Math.pow(10.0, value);
		case NONE:
			return value;
		}
		return value;
	}

	public void dispose() {

	}

	@Override
	public Component getComponent() {
		return panel;
	}

	@Override
	public String getLabel() {
		return PLUGIN_NAME;
	}

	public Icon getLabelIcon() {
		return null;
	}

	public IPreference getPreference() {
		return null;
	}

	public String getID() {
		return this.getClass().getName();
	}

	@Override
	public Category getCategory() {
		return Category.MAKING_RATIO;
	}

	@Override
	public ExperimentType getExperimentType() {
		return ExperimentType.TWOCOLOR;
	}

	@Override
	public String getParameter() {
		return null;
	}

	@Override
	public void setParameter(String value) {

	}

	@Override
	public void resetParameter() {

	}

	@Override
	public void setNormalizeObserver(INormalizeObserver observer) {
		this.normalizeObserver = observer;
	}

	/**
	 * Carries one measurement's A and M so the ID survives the sort and the fitted value reaches
	 * the right signal.
	 */
	private class TemporaryData {
		final String measurementID;
		final double mVal;
		final double aVal;

		public TemporaryData(String measurementID, double aVal, double mVal) {
			this.measurementID = measurementID;
			this.aVal = aVal;
			this.mVal = mVal;
		}

		public String getMeasurementID() {
			return measurementID;
		}

		public double getMVal() {
			return mVal;
		}

		public double getAVal() {
			return aVal;
		}

	}

	/**
	 * Orders points by A ascending.
	 */
	private class TemporaryDataComparator implements Comparator<TemporaryData> {

		@Override
		public int compare(TemporaryData o1, TemporaryData o2) {
			return NumberUtils.compare(o1.getAVal(), o2.getAVal());
		}
	}

	/**
	 * Prints the smoothed values of a fixed sample data set.
	 */
	public static void main(String[] args) {
		// The sample set repeats x values, such as four points at 0.9, which exercises the delta
		// shortcut and the band's tie handling.
		double[] xVals = { -4.000000000, -0.700000000, 0.750000000, 0.900000000, 0.900000000, 0.900000000, 0.900000000, 2.859047619, 3.274761905, 3.690476190, 4.106190476, 4.521904762, 4.937619048, 5.353333333, 5.769047619, 6.184761905, 6.600476190, 7.016190476, 7.431904762, 7.847619048, 8.263333333, 8.679047619, 9.094761905, 9.510476190, 9.926190476, 10.34190476, 10.75761905, 11.17333333, 11.58904762, 12.00476190, 12.42047619, 12.83619048, 13.25190476, 13.66761905, 14.08333333, 14.49904762, 14.91476190, 15.33047619, 15.74619048, 16.16190476, 16.57761905, 16.99333333, 17.40904762, 17.82476190, 18.24047619, 18.65619048, 19.07190476, 19.48761905, 19.90333333, 20.31904762, 20.73476190, 21.15047619, 21.56619048, 21.98190476, 22.39761905, 22.81333333, 23.22904762, 23.64476190, 24.06047619, 24.47619048, 24.89190476, 25.30761905, 25.72333333, 26.13904762, 26.55476190, 26.97047619, 27.38619048, 27.80190476, 28.21761905, 28.63333333, 29.04904762, 29.46476190, 29.88047619, 30.29619048, 30.71190476, 31.12761905, 31.54333333, 31.95904762, 32.37476190, 32.79047619, 33.20619048, 33.62190476, 34.03761905, 34.45333333, 34.86904762, 35.28476190, 35.70047619 };
		double[] yVals = { 10, 11, 3, 8, 9, 5, 4, 3, 3, 2, 1, 2, 3, 4, 1, 49, 30, 2, 30 , 1, 3 , 5, 5, 10, 10, 11, 3, 8, 9, 5, 4, 3, 3, 2, 1, 2, 3, 4, 1, 49, 30, 2, 30 , 1, 3 , 5, 5, 10, 11.65217391, 11.90434783, 12.15652174, 12.40869565, 12.66086957, 12.91304348, 13.16521739, 13.41739130, 13.66956522, 13.92173913, 14.17391304, 14.42608696, 14.67826087, 14.93043478, 15.18260870, 15.43478261, 15.68695652, 15.93913043, 16.19130435, 16.44347826, 16.69565217, 16.94782609, 17.20000000, 17.45217391, 17.70434783, 17.95652174, 18.20869565, 18.46086957, 18.71304348, 18.96521739, 19.21739130, 19.46956522, 19.72173913, 19.97391304, 20.22608696, 20.47826087, 20.73043478, 20.98260870, 21.23478261 };

		double[] logXs = new double[xVals.length];
		double[] logYs = new double[yVals.length];
		for (int i = 0; i < xVals.length; i++) {
			logXs[i] = Math.log(xVals[i]);
			logYs[i] = Math.log(yVals[i]);
		}
		LowessCalculator calculator = new LowessCalculator();
		System.out.println(Arrays.toString(calculator.lowess(xVals, yVals)));
	}

	/**
	 * weights and delta are fields overwritten by each lowess call and read by getFittedValue
	 * during that call.
	 */
	private static class LowessCalculator {
		/**
		 * Fraction of the points forming each local band; for 87 points, (int)(87*0.2)-1 gives an
		 * initial band of indices 0 to 16.
		 */
		private static final double DEFAULT_BANDWIDTH = 0.2d;
		/**
		 * Number of robustness reweighting rounds; lowess makes steps+1 smoothing passes.
		 */
		private static final int DEFAULT_ITERATIVE_STEPS = 3;
		/**
		 * Fraction of the x range within which following points reuse the current fitted value.
		 */
		private static final double COEFFICIENT_REGARD_SAME = 0.0001;

		private final double bandWidth;
		private final int steps;
		private  double[] weights;
		private double delta;

		public LowessCalculator() {
			this(DEFAULT_BANDWIDTH, DEFAULT_ITERATIVE_STEPS);
		}

		public LowessCalculator(double bandWidth, int steps) {
			this.bandWidth = bandWidth;
			this.steps = steps;
		}

		/**
		 * Returns fitted y values aligned with xVals, which must be ascending. Rejected input or a
		 * single point returns a copy of yVals.
		 */
		public double[] lowess(double[] xVals, double[] yVals) {
			if (!checkArguments(xVals, yVals)) {
				return yVals.clone();
			}

			int size = xVals.length;
			if(size<  2){
				return yVals.clone();
			}

			weights = new double[size];
			// result value
			double[] smoothedYVals = new double[size];

			double[] robustnessWeights = new double[size];

			// For initial, robustnessWeights = 1.
			Arrays.fill(robustnessWeights, 1.0);
			// 同一とみなす幅
			delta = COEFFICIENT_REGARD_SAME * (xVals[size - 1] - xVals[0]);
			LOGGER.fine("delta = " + delta);
			// iterative for robustness
			for (int iter = 0; iter <= steps; iter++) {
				LOGGER.fine("iter = " + iter);
				// band of 1st
				Band band = new Band(0, (int) (size * bandWidth) - 1);
				for (int i = 0; i < size; i++) {
					// update band
					band.update(xVals, i);

					double smoothedYVal = getFittedValue(xVals, yVals, xVals[i], band,
							robustnessWeights);
					// if we can't calculate for this target, use the original
					// value(y) as a small sample or missing value.
					if (Double.isNaN(smoothedYVal)) {
						smoothedYVals[i] = yVals[i];
					} else {
						smoothedYVals[i] = smoothedYVal;
					}
					int k = i + 1;
					// Optimization for delta.
					// If several values are very similar, the calculation of the smoothing is omitted,
					// and last smoothed fitting value is used.
					for (; k < size && !(xVals[k] >= xVals[i] + delta); i = k, k++) {
						smoothedYVals[k] = smoothedYVals[i];
					}
				}

				// The final pass keeps its weights because its fit is the result.
				if (iter != steps) {
					robustnessWeights = renewRobustnessWeights(yVals, smoothedYVals);
				}
			}
			return smoothedYVals;
		}

		private double pow3(double a) {
			return a * a * a;
		}

		/**
		 * Fits a weighted least-squares line over the band and evaluates it at xVal, writing the
		 * shared weights array only at band indices. Returns NaN when every weight is zero, for
		 * example when all robustness weights in the band are zero.
		 */
		private double getFittedValue(double[] xVals, double[] yVals, double xVal,
				Band band,
				double[] robustnessWeights) {
			int size = xVals.length;
			int bandStart = band.getStart();
			int bandEnd = band.getEnd();

			// skip duplicated
			int i = bandEnd + 1;
			// Pulls bandEnd forward over points not beyond xVal, so ties at xVal all fall inside;
			// it stops at the first x greater than xVal or at the last index.
			for (; i < size && !(xVals[bandEnd] > xVal); bandEnd = i, i++) {
				;
			}

			double range = (xVals[size - 1] - xVals[0]);
			// h is the distance to the farther band edge, so that edge point gets weight zero.
			double h = Math.max( xVal - xVals[bandStart] , xVals[bandEnd] - xVal);
			double sumWeights = 0;
			for (int i1 = bandStart; i1 <= bandEnd; i1++) {
				final double r = Math.abs(xVals[i1] - xVal);
				if (r < h) {
					double w = 1.0;
					if (r > 0.0) {
						// Tricube weight: r equal to h/2 gives (1-0.125)^3, about 0.67.
						w = pow3(1.0 - pow3(r / h));
					}
					w *= robustnessWeights[i1];
					weights[i1] = w;
					sumWeights += w;
				} else {
					weights[i1] = 0.0;
				}
			}
			// if all weights are zero, we cant calculate the fitted value.
			if (sumWeights <= 0) {
				return Double.NaN;
			}
			if (h > 0.0) {
				double sumWeightedXvals = 0;
				for (int i1 = bandStart; i1 <= bandEnd; i1++) {
					weights[i1] /= sumWeights;
					sumWeightedXvals += weights[i1] * xVals[i1];

				}
				double sumWeightedSquareXvals = 0;
				for (int i1 = bandStart; i1 <= bandEnd; i1++) {
					double d = xVals[i1] - sumWeightedXvals;
					sumWeightedSquareXvals += weights[i1] * d * d;
				}

				// the position of x value in weighted.
				double fittedValue = 0d;

				// When the weighted spread of x is below 0.1% of the full range, the slope is
				// unstable, so a weighted mean of y is used instead.
				if (Math.sqrt(sumWeightedSquareXvals) > (0.001d * range)) {
					double diffX = xVal - sumWeightedXvals;
					diffX /= sumWeightedSquareXvals;

					for (int i1 = bandStart; i1 <= bandEnd; i1++) {
						// Each term is the weight the regression line at xVal puts on yVals[i1]: w
						// times (1 + (xVal - mean)(x - mean)/S), where S is the weighted sum of
						// squared deviations.
						double w = (weights[i1] * ((diffX * (xVals[i1] - sumWeightedXvals)) + 1d));
						fittedValue += w * yVals[i1];
					}
				} else {
					// the position of x value is same.
					for (int i1 = bandStart; i1 <= bandEnd; i1++) {
						fittedValue += (weights[i1]) * yVals[i1];
					}
				}
				return fittedValue;
			} else {
				LOGGER.fine("h(" + h + ") <=0");
				double fittedValue = 0;
				// adjust sum of weights to 1
				for (int i1 = bandStart; i1 <= bandEnd; i1++) {
					weights[i1] /= sumWeights;

					fittedValue += weights[i1] / sumWeights * yVals[i1];
				}
				return fittedValue;
			}

		}

		/**
		 * Bisquare weights from residuals, where cmad is six times the median absolute residual
		 * and residuals of cmad or more get weight zero. A median of 0.5 gives cmad 3, so a
		 * residual of 1.5 has arg 0.5 and weight (1-0.25)^2 = 0.5625.
		 */
		private double[] renewRobustnessWeights(double[] yVals, double[] smoothedYVals) {
			double[] robustnessWeights = new double[yVals.length];

			Median median = new Median();

			for (int i = 0, n = robustnessWeights.length; i < n; i++) {
				robustnessWeights[i] = Math.abs(yVals[i] - smoothedYVals[i]);
			}

			double cmad = 6d * median.evaluate(robustnessWeights);
			// cmad's value is 0, all data is fit: every point keeps its full weight.
			if (cmad == 0.0) {
				Arrays.fill(robustnessWeights, 1.0);
				return robustnessWeights;
			}

			for (int i = 0, n = robustnessWeights.length; i < n; i++) {
				final double arg = robustnessWeights[i] / cmad;
				if (arg >= 1) {
					robustnessWeights[i] = 0.0;
				} else {
					double w = 1.0 - Math.pow(arg, 2d);
					robustnessWeights[i] = Math.pow(w, 2d);
				}
			}
			return robustnessWeights;
		}

		/**
		 * Inclusive index window start to end of neighbours around the current point; its width
		 * stays fixed as it slides.
		 */
		private class Band {
			int start;
			int end;

			Band(int start, int end) {
				this.start = start;
				if (end < 1) {
					this.end = 1;
				} else {
					this.end = end;
				}
				LOGGER.fine("start = " + start + " end  = " + end);
			}

			void update(double[] xVals, int currentIndex) {
				int size = xVals.length;
				// Slides right while the point after end is closer to the current x than start is.
				// For x 0,1,2,3, band 0..1 and index 2, d1=2 exceeds d2=0, giving band 1..2; then
				// d1=1 equals d2=1 and it stops.
				while (end < size - 1) {
					double d1 = xVals[currentIndex] - xVals[start];
					double d2 = xVals[end + 1] - xVals[currentIndex];
					if (d1 <= d2) {
						break;
					}
					start++;
					end++;

				}

			}

			public int getStart() {
				return start;
			}

			public int getEnd() {
				return end;
			}
		}

		/**
		 * Rejects arrays of unequal length and empty arrays with a warning; lowess then returns an
		 * unchanged copy of yVals.
		 */
		private boolean checkArguments(double[] xVals, double[] yVals) {
			if (xVals.length != yVals.length) {
				LOGGER.log(Level.WARNING, "The size of xVals and yVals are difference.");
				return false;
			}
			if (xVals.length < 1) {
				LOGGER.log(Level.WARNING, "xVals is empty.");
				return false;
			}
			if (ArrayUtils.contains(xVals, Double.NaN)) {
				LOGGER.log(Level.WARNING, "xVals contains NaN.");
				return false;
			}
			if (ArrayUtils.contains(yVals, Double.NaN)) {
				LOGGER.log(Level.WARNING, "xVals contains NaN.");
				return false;
			}
			return true;
		}
	}

}
