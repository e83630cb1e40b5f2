/*
 * Quantile-normalizes processed signals across samples so that every sample ends with the same
 * distribution of values. execute gathers each sample's non-NaN processed values and sorts them.
 * It stretches each sorted list by linear interpolation to the size of the largest sample and
 * averages the lists position by position. Each original value then gets a tie-averaged rank, is
 * mapped to the matching point on that mean curve, and is written back to every signal holding
 * that value.
 */
package jp.elvera.normalize;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JPanel;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.preference.IPreference;

import org.apache.commons.math3.stat.descriptive.moment.Mean;

public class QuantileNormalization implements INormalizePlugin {
	private final String PLUGIN_NAME = "Quantile Normalization";
	private INormalizeObserver normalizeObserver;
	private static final Logger LOGGER = Logger.getLogger(QuantileNormalization.class.getName());
	private JPanel panel;


	public QuantileNormalization() {
		initialize();
	}

	private void initialize() {
		panel = new JPanel();
		panel.setBackground(Color.white);
	}


	@Override
	public Category getCategory() {
		return Category.STANDARDIZATION;
	}


	@Override
	public ExperimentType getExperimentType() {
		return ExperimentType.BOTH;
	}

	@Override
	public String getParameter() {
		return null;
	}

	@Override
	public void resetParameter() {

	}

	@Override
	public void setNormalizeObserver(INormalizeObserver observer) {
		normalizeObserver = observer;

	}

	@Override
	public void setParameter(String parameter) {

	}

	public void dispose() {

	}

	/**
	 * Needs at least two samples; a sample with no usable values is skipped, and its signals stay
	 * unchanged.
	 */
	@Override
	public void execute(Object obj) {
		ISampleSignalMap sampleDataMap = (ISampleSignalMap) obj;

		int sampleCount = sampleDataMap.getSampleIDList().size();
		if (sampleCount <= 1) {
			return;
		}
		Map<String, List<Float>> sampleListMap = new HashMap<String, List<Float>>();
		int maxDataCount = 0;
		for (String sampleID : sampleDataMap.getSampleIDList()) {
			List<Float> dataList = new ArrayList<Float>();
			sampleListMap.put(sampleID, dataList);
			int sampleDataCount = 0;
			for (String measurementID : sampleDataMap.getMeasurementIDList()) {
				ISignal signal = sampleDataMap.getSignal(sampleID,measurementID);
				if (signal == null) {
					continue;
				}
				Float processedSignal = signal.getProcessedSignal();
				if (Float.isNaN(processedSignal.floatValue())) {
					continue;
				}
				dataList.add(processedSignal);
				sampleDataCount++;
			}
			if (sampleDataCount > maxDataCount) {
				maxDataCount = sampleDataCount;
			}
		}

		// Rows follow HashMap order, which does not matter because means are taken per position
		// across rows.
		Float[][] approx = new Float[sampleListMap.size()][];
		int index = 0;
		for (Map.Entry<String, List<Float>> entry :sampleListMap.entrySet()) {
			List<Float> list = entry.getValue();
			Collections.sort(list);
			if (list.isEmpty()) {
				continue;
			}
			approx[index] = getApproxArray(maxDataCount, list.toArray(new Float[0]));
			index++;
		}
		if (index == 0) {
			return;
		}
		// Trims the rows left null by skipped empty samples.
		approx = Arrays.copyOf(approx, index);

		Float[] means = getMeanMatrix(approx);
		for (Map.Entry<String, List<Float>> entry: sampleListMap.entrySet()) {
			List<Float> list = entry.getValue();
			if (list.size() <= 0) {
				continue;
			}
			Map<Float, Float> rankMap = getRankMap(list.toArray(new Float[0]));
			Map<Float, Float> resultMap = getResultMap(list.toArray(new Float[0]), means, rankMap);

			String sampleID = entry.getKey();
			for (String measurementID : sampleDataMap.getMeasurementIDList()) {
				ISignal signal = sampleDataMap.getSignal(sampleID, measurementID);
				if(signal == null){
					continue;
				}
				Float processedSignal = signal.getProcessedSignal();
				if (Float.isNaN(processedSignal.floatValue())) {
					continue;
				}
				// The lookup is by value, so equal signals within one sample receive the same
				// normalized value.
				Float newValue = resultMap.get(processedSignal);
				signal.setProcessedSignal(newValue);
			}
		}

	}

	/**
	 * Resamples a sorted array to num points by linear interpolation at position i*margin. For 3
	 * values and num 5, margin is 0.5: point 1 is v0+0.5(v1-v0), point 2 is v1, and point 3 is the
	 * midpoint of v1 and v2. An array already of length num is returned as is.
	 */
	private static Float[] getApproxArray(int num, Float[] values) {
		if (num == values.length) {
			return values;
		}
		List<Float> resultList = new ArrayList<Float>();
		Float start = values[0];
		Float end = values[values.length - 1];
		resultList.add(start);
		int length = values.length;
		float margin = ((length - 1.0F) / (num - 1.0F));
		for (int i = 1; i < num - 1; i++) {
			int x1 = (int) Math.floor(i * margin);
			int x2 = (int) Math.ceil(i * margin);

			Float newValue;
			if (x1 == x2) {
				newValue = values[x1];
			} else {
				newValue = ((x2) * values[x1] - x1 * values[x2] + margin * i
						* (values[x2] - values[x1]));
			}
			resultList.add(newValue);
		}

		resultList.add(end);

		return resultList.toArray(new Float[0]);
	}

	/**
	 * Averages each position j over all samples; every row has maxDataCount entries, so
	 * data[0].length fits all rows.
	 */
	private static Float[] getMeanMatrix(Float[][] data) {
		Float[] result = new Float[data[0].length];
		Mean mean = new Mean();
		for (int j = 0, m = data[0].length; j < m; ++j) {
			double[] value = new double[data.length];

			for (int i = 0, n = data.length; i < n; ++i) {
				value[i] = data[i][j].floatValue();
			}
			result[j] = new Float(mean.evaluate(value));
		}
		return result;
	}

	/**
	 * Maps each sorted value to the mean curve at rank*margin, interpolating between neighbouring
	 * means. With 5 means and 3 values, margin is 2, so rank 1.5 lands exactly on means[3].
	 * Duplicate values overwrite their key with the same result.
	 */
	private static Map<Float, Float> getResultMap(Float[] values, Float[] meanData, Map<Float, Float> rankMap) {
		Map<Float, Float> resultMap = new HashMap<Float, Float>();
		resultMap.put(values[0], meanData[0]);
		float margin = (meanData.length - 1.0F) / (values.length - 1.0F);

		for (int i = 1; i < values.length; i++) {
			Float rank = rankMap.get(values[i]);
			int x1 = (int) Math.floor(rank * margin);
			int x2 = (int) Math.ceil(rank * margin);
			if (x1 == meanData.length - 1 || x1 == x2) {
				resultMap.put(values[i], meanData[x1]);
			} else {
				Float newValue = ((x2 - margin * rank) * meanData[x1] - (x1 - margin * rank)
						* meanData[x2]);
				resultMap.put(values[i], newValue);
			}
		}
		return resultMap;
	}

	/**
	 * Assigns 0-based ranks to a sorted array, averaging ranks over runs of equal values. For
	 * 1,2,2,5: 1 gets rank 0, the two 2s get (1+2)/2 = 1.5, and 5 gets 3.
	 */
	private static Map<Float, Float> getRankMap(Float[] values) {
		int count = 0;
		Float rank = 0.0F;
		Map<Float, Float> map = new HashMap<Float, Float>();
		for (int i = 1, n = values.length; i < n; i++) {
			if (values[i - 1].compareTo(values[i]) == 0) {
				rank = rank + i;
				count++;
			} else {
				if (count > 0) {
					rank = rank / (count + 1.0F);
				}
				map.put(values[i - 1], rank);
				rank = (float) i;
				count = 0;
			}
		}
		if (count > 0) {
			rank = rank / (count + 1.0F);
		}
		map.put(values[values.length - 1], rank);
		return map;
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


}
