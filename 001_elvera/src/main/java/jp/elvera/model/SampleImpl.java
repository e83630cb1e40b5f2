/*
 * A sample holding its own values keyed by setup-parameter ID, plus an image reference and a file
 * list. Setting the image or files notifies listeners through firePropertyChange. The series is
 * reached through the dataset rather than stored, so setSeries always throws. Equality and hashing
 * use only the ID, so any ISample with the same ID, including null, is equal.
 */
package jp.elvera.model;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import jp.elvera.framework.model.AbstractDatasetElement;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISeries;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SampleImpl extends AbstractDatasetElement implements ISample {

	private String image;

	private String[] files;

	/**
	 * Keyed by setup-parameter ID; SampleGroupImpl reads it through getValue and
	 * hasParameterValue.
	 */
	private final Map<String, Object> map;

	private static final Logger LOGGER = Logger.getLogger(SampleImpl.class
			.getName());

	// Releases the held values when this sample is garbage-collected.
	private final transient Object finalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {
			LOGGER.finest(getNameForLog() + " is going to be finalized.");
			map.clear();
		}
	};

	public SampleImpl(String ID, String name) {
		setID(ID);
		setName(name);
		map = new HashMap<String, Object>();
	}

	public SampleImpl(String ID) {
		this(ID, null);
	}

	public SampleImpl() {
		this(null);
	}

	@Override
	public Object getValue(String setupParameterID) {
		return map.get(setupParameterID);
	}

	public void setValue(String setupParameterID, Object value) {
		map.put(setupParameterID, value);
	}

	/**
	 * Checks for the key, not for a non-null value, so a key set to null counts as present while
	 * getValue still returns null.
	 */
	public boolean hasParameterValue(ParameterImpl parameter) {
		return map.containsKey(parameter.getSetupParameterID());
	}

	public void setImage(String image) {
		String oldValue = this.image;
		this.image = image;
		firePropertyChange("image", oldValue, image);
	}

	@Override
	public String getImage() {
		return image;
	}

	/**
	 * The array is stored and returned as given, so later edits to its elements by a caller raise
	 * no property-change event.
	 */
	public void setFiles(String[] files) {
		String[] oldValue = this.files;
		this.files = files;
		firePropertyChange("files", oldValue, files);
	}

	@Override
	public String[] getFiles() {
		return this.files;
	}

	/**
	 * Null when the sample belongs to no dataset.
	 */
	public ISeries getSeries() {
		IDataset dataset = getDataset();
		if (dataset == null) {
			return null;
		}
		return dataset.getSeries();
	}


	public void setSeries(ISeries series) throws UnsupportedOperationException {
		throw new UnsupportedOperationException(
				"This method always throw an exception");

	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj != null && ISample.class.isAssignableFrom(obj.getClass())) {
			ISample sample = (ISample) obj;
			equals = new EqualsBuilder().append(getID(), sample.getID())
					.isEquals();
		}
		return equals;
	}

	/**
	 * Depends only on the ID, like equals, so the ID must not change while the sample is in a
	 * hash-based collection.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(getID()).toHashCode();
	}

	@Override
	public String toString() {
		// May return null, because the constructors accept a null name.
		return getName();
	}

}
