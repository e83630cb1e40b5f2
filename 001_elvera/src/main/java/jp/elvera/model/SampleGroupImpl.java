/*
 * A group of samples named by a list of sample IDs, which is resolved lazily against the samples
 * of its dataset's series. Parameter values can be stored on the group itself; otherwise they are
 * read from member samples. getName joins the values of the dataset's visible parameters with "-".
 * Equality and hashing use the ID, falling back to the superclass when IDs are null.
 */
package jp.elvera.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.framework.model.AbstractDatasetElement;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISeries;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SampleGroupImpl extends AbstractDatasetElement implements
		ISampleGroup {

	private static final Logger LOGGER = Logger.getLogger(SampleGroupImpl.class
			.getName());

	private List<String> sampleIDList;
	/**
	 * Values set through setParameterValue; getParameterValue consults them before any member
	 * sample.
	 */
	private final Map<ParameterImpl, ParameterValue> map;
	/**
	 * Cache of member samples; it stays null until getSampleList first runs.
	 */
	private ArrayList<ISample> sampleList;

	// Releases the held references when this group is garbage-collected.
	private final transient Object finalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {
			LOGGER.finest(getNameForLog() + " is going to be finalized.");
			sampleIDList = null;
			map.clear();
			if (sampleList != null) {
				sampleList.clear();
			}
			sampleList = null;
		}
	};

	public SampleGroupImpl(String ID) {
		setID(ID);
		sampleIDList = new ArrayList<String>();
		map = new HashMap<ParameterImpl, ParameterValue>();
	}

	public SampleGroupImpl() {
		this(null);
	}

	@Override
	public String getName() {
		IDataset dataset = getDataset();
		if (dataset == null) {
			return null;
		}
		// The dataset must be a DatasetImpl, otherwise this cast throws ClassCastException.
		List<ParameterImpl> parameterList = ((DatasetImpl) dataset)
				.getParameterList();
		StringBuilder sb = new StringBuilder();
		for (ParameterImpl parameter : parameterList) {
			if (parameter.isVisible()) {
				IParameterValue prameterValue = getParameterValue(parameter);
				if (prameterValue != null) {
					sb.append("-").append(prameterValue.getValue());
				}
			}
		}
		// Example: visible parameters with values "A" and "10" build "-A-10", and dropping the
		// leading dash gives "A-10". With no values the result is an empty string, not null.
		if (sb.length() != 0) {
			sb.deleteCharAt(0);
		}
		return sb.toString();
	}

	/**
	 * Members already resolved by getSampleList are kept, so a new list only affects lookups made
	 * before that first resolution.
	 */
	public void setSampleIDList(List<String> sampleIDList) {
		this.sampleIDList = sampleIDList;
	}

	@Override
	public IParameterValue getParameterValue(IParameter parameter) {
		// A value set on the group takes precedence. Otherwise takes the value from the first member
		// sample that has one. Any parameter that is not a ParameterImpl always gives null.
		IParameterValue storedValue = map.get(parameter);
		if (storedValue != null) {
			return storedValue;
		}
		for (ISample sample : getSampleList()) {
			if (parameter instanceof ParameterImpl) {
				Object value = sample
						.getValue(parameter.getSetupParameterID());
				if (value != null) {
					return ((ParameterImpl) parameter).getParameterValue(value);
				}
			}
		}
		return null;
	}

	public void setParameterValue(ParameterImpl parameter,
			ParameterValue parameterValue) {
		map.put(parameter, parameterValue);
	}

	/**
	 * Answers from the first member that is a SampleImpl only. If there are no members, or none is
	 * a SampleImpl, it returns false.
	 */
	public boolean hasParameterValue(ParameterImpl parameter) {
		for (ISample sample : getSampleList()) {
			if (sample instanceof SampleImpl) {
				return ((SampleImpl) sample).hasParameterValue(parameter);
			}
		}
		return false;
	}

	/**
	 * Built once, in series order, keeping samples whose ID is in sampleIDList. If the dataset or
	 * series is missing at that moment, an empty list is cached and stays empty afterwards.
	 */
	private List<ISample> getSampleList() {
		if (sampleList == null) {
			sampleList = new ArrayList<ISample>();
			IDataset dataset = getDataset();
			if (dataset == null || dataset.getSeries() == null) {
				return sampleList;
			}
			for (ISample sample : dataset.getSeries().getSamples()) {
				if (sampleIDList.contains(sample.getID())) {
					sampleList.add(sample);
				}
			}
		}
		return sampleList;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public ISample[] getSamples() {
		// Returns a new array on each call, so callers cannot alter the cached list through it.
		return getSampleList().toArray(new ISample[0]);
	}

	/**
	 * Overload resolution uses the static type: a caller holding an IParameter gets this method
	 * and always false, while a ParameterImpl reference selects the sample-based overload.
	 */
	public boolean hasParameterValue(IParameter parameter) {
		return false;
	}

	@Override
	public ISeries getSeries() {
		IDataset dataset = getDataset();
		if (dataset == null) {
			return null;
		}
		return dataset.getSeries();
	}

	public void setSeries(ISeries series) throws UnsupportedOperationException {
		throw new UnsupportedOperationException(
				"This method always throws an exception");
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj != null && ISampleGroup.class.isAssignableFrom(obj.getClass())) {
			ISampleGroup sampleGroup = (ISampleGroup) obj;
			// Two groups without IDs use the superclass equality. A group with a null ID compared
			// to one that has an ID is unequal through EqualsBuilder.
			if (getID() == null && sampleGroup.getID() == null) {
				return super.equals(obj);
			}
			equals = new EqualsBuilder().append(getID(), sampleGroup.getID())
					.isEquals();
		}
		return equals;

	}

	@Override
	public int hashCode() {
		// Matches equals: a null ID uses the superclass hash, so equal groups give equal hashes.
		if (getID() == null) {
			return super.hashCode();
		}
		return new HashCodeBuilder(17, 37).append(getID()).toHashCode();
	}
}
