package jp.elvera.basicplugins.filter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.filter.EqualFilter;
import jp.elvera.framework.filter.GreaterFilter;
import jp.elvera.framework.filter.InRangeFilter;
import jp.elvera.framework.filter.LessFilter;
import jp.elvera.framework.filter.NotEqualFilter;
import jp.elvera.framework.filter.OutOfRangeFilter;
import jp.elvera.framework.filter.Sign;
import jp.elvera.framework.filter.ValueFilter;
import jp.elvera.framework.filter.histogram.Scale;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesElement;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalKind;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Model of the Filter window: the measurement list, the dataset or sample group, the value to
 * test and its condition, and how the samples of each group are combined. Every setter fires a
 * property change named as in the listeners ("measurementList", "datasetOrSampleGroup",
 * "signal", "sign", "OperateSamplesSelected", "sampleOperator", "scale", ...).
 */
public class FilterSettings extends PropertyChangeObservable {

	private IMeasurementList measurementList;

	private ISeriesElement datasetOrSampleGroup;

	private SignalOption signal = new SignalOption(SignalKind.PROCESSED_SIGNAL.toString(), true);

	private Sign sign = Sign.GREATER;

	private String firstValue = "";

	private String secondValue = "";

	private Operation operation = Operation.MEAN;

	private boolean operateSamplesSelected = true;

	/** Percent of the samples of a group that must pass. */
	private float passingSamples = 50f;

	/** Number of sample groups that must pass. */
	private int passingSampleGroups;

	private Scale scale = Scale.LOG10;

	/**
	 * Unbinds the measurement list and the dataset or sample group.
	 */
	public void clear() {
		setMeasurementList(null);
		setDatasetOrSampleGroup(null);
	}

	public IMeasurementList getMeasurementList() {
		return measurementList;
	}

	public void setMeasurementList(IMeasurementList measurementList) {
		IMeasurementList old = this.measurementList;
		this.measurementList = measurementList;
		firePropertyChange("measurementList", old, measurementList);
	}

	/**
	 * @return the target, an {@link IDataset} or an {@link ISampleGroup}, or null
	 */
	public ISeriesElement getDatasetOrSampleGroup() {
		return datasetOrSampleGroup;
	}

	/**
	 * Sets the target and, for a dataset, requires all of its sample groups to pass.
	 */
	public void setDatasetOrSampleGroup(ISeriesElement datasetOrSampleGroup) {
		ISeriesElement old = this.datasetOrSampleGroup;
		this.datasetOrSampleGroup = datasetOrSampleGroup;
		setPassingSampleGroups(getSampleGroups().length);
		firePropertyChange("datasetOrSampleGroup", old, datasetOrSampleGroup);
	}

	public void setDataset(IDataset dataset) {
		setDatasetOrSampleGroup(dataset);
	}

	public boolean isDatasetTarget() {
		return datasetOrSampleGroup instanceof IDataset;
	}

	/**
	 * @return the groups of the dataset, the sample group alone, or none
	 */
	public ISampleGroup[] getSampleGroups() {
		if (datasetOrSampleGroup instanceof IDataset) {
			return ((IDataset) datasetOrSampleGroup).getSampleGroups();
		} else if (datasetOrSampleGroup instanceof ISampleGroup) {
			return new ISampleGroup[] { (ISampleGroup) datasetOrSampleGroup };
		}
		return new ISampleGroup[0];
	}

	/**
	 * @return the signals the series holds, then the values of the measurement list
	 */
	public SignalOption[] getSignalOptions() {
		List<SignalOption> options = new ArrayList<>();
		ISeries series = datasetOrSampleGroup != null ? datasetOrSampleGroup.getSeries()
				: measurementList != null ? measurementList.getSeries() : null;
		if (series != null) {
			ISampleSignalMap signalMap = series.getSampleSignalMap();
			for (SignalKind kind : SignalKind.values()) {
				if (kind == SignalKind.PROCESSED_SIGNAL || signalMap.isSignalSupported(kind)) {
					options.add(new SignalOption(kind.toString(), true));
				}
			}
		}
		if (measurementList != null) {
			// the names of the values the measurements carry, in order of first appearance
			Set<String> names = new LinkedHashSet<>();
			for (Object o : measurementList) {
				names.addAll(((IMeasurement) o).keySet());
			}
			names.forEach(name -> options.add(new SignalOption(name, true, true)));
		}
		if (options.isEmpty()) {
			options.add(signal);
		}
		return options.toArray(new SignalOption[0]);
	}

	public SignalOption getSignal() {
		return signal;
	}

	/**
	 * A null option, passed while the combo box is refilled, is ignored.
	 */
	public void setSignal(SignalOption signal) {
		if (signal == null) {
			return;
		}
		SignalOption old = this.signal;
		this.signal = signal;
		firePropertyChange("signal", old, signal);
	}

	/**
	 * @return the conditions the current value allows
	 */
	public Sign[] getSigns() {
		return signal.isNumeric() ? Sign.getNumericals() : Sign.getCategoricals();
	}

	public Sign getSign() {
		return sign;
	}

	public void setSign(Sign sign) {
		Sign old = this.sign;
		this.sign = sign;
		firePropertyChange("sign", old, sign);
	}

	public String getFirstValue() {
		return firstValue;
	}

	public void setFirstValue(String firstValue) {
		String old = this.firstValue;
		this.firstValue = firstValue;
		firePropertyChange("firstValue", old, firstValue);
	}

	public String getSecondValue() {
		return secondValue;
	}

	public void setSecondValue(String secondValue) {
		String old = this.secondValue;
		this.secondValue = secondValue;
		firePropertyChange("secondValue", old, secondValue);
	}

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		Operation old = this.operation;
		this.operation = operation;
		firePropertyChange("sampleOperator", old, operation);
	}

	/**
	 * @return true to test a statistic of each group, false to test the percent of its samples
	 *         that pass
	 */
	public boolean isOperateSamplesSelected() {
		return operateSamplesSelected;
	}

	public void setOperateSamplesSelected(boolean operateSamplesSelected) {
		boolean old = this.operateSamplesSelected;
		this.operateSamplesSelected = operateSamplesSelected;
		firePropertyChange("OperateSamplesSelected", old, operateSamplesSelected);
	}

	public float getPassingSamples() {
		return passingSamples;
	}

	public void setPassingSamples(float passingSamples) {
		float old = this.passingSamples;
		this.passingSamples = passingSamples;
		firePropertyChange("passingSamples", old, passingSamples);
	}

	public int getPassingSampleGroups() {
		return passingSampleGroups;
	}

	public void setPassingSampleGroups(int passingSampleGroups) {
		int old = this.passingSampleGroups;
		this.passingSampleGroups = passingSampleGroups;
		firePropertyChange("passingSampleGroups", old, passingSampleGroups);
	}

	public Scale getScale() {
		return scale;
	}

	public void setScale(Scale scale) {
		Scale old = this.scale;
		this.scale = scale;
		firePropertyChange("scale", old, scale);
	}

	/**
	 * @return the filter of the sign and bounds; a bound that is not a number is NaN
	 */
	ValueFilter createFilter() {
		float first = NumberUtils.toFloat(firstValue, Float.NaN);
		float second = NumberUtils.toFloat(secondValue, Float.NaN);
		switch (sign) {
		case LESS:
			return new LessFilter(first);
		case GREATER:
			return new GreaterFilter(first);
		case EQUAL:
			return new EqualFilter(first);
		case NOT_EQUAL:
			return new NotEqualFilter(first);
		case IN_RANGE:
			return new InRangeFilter(first, second);
		default:
			return new OutOfRangeFilter(first, second);
		}
	}

	/**
	 * @return the current signal of each sample of the group for the measurement, NaN where
	 *         there is none
	 */
	float[] getSignals(IMeasurement measurement, ISampleGroup group) {
		ISampleSignalMap signalMap = group.getSeries().getSampleSignalMap();
		SignalKind kind = signal.getKind();
		ISample[] samples = group.getSamples();
		float[] values = new float[samples.length];
		for (int i = 0; i < samples.length; i++) {
			ISignal s = signalMap.getSignal(samples[i].getID(), measurement.getID());
			values[i] = s == null || kind == null ? Float.NaN : s.get(kind);
		}
		return values;
	}

	/**
	 * @return the statistic of the operation over the values that are not NaN
	 */
	float aggregate(float[] values) {
		double[] present = new double[values.length];
		int n = 0;
		for (float v : values) {
			if (!Float.isNaN(v)) {
				present[n++] = v;
			}
		}
		return operation.aggregate(present, n);
	}
}
