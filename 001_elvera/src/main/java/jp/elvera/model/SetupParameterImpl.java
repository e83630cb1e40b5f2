/*
 * Holds one setup parameter: whether it is numerical, its unit and a list of values, with an ID
 * and name set through the inherited model. The setters for the flag and the unit fire property
 * changes, and the constructors chain so that each one creates the value list.
 */
package jp.elvera.model;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import jp.elvera.framework.model.AbstractModel;
import jp.elvera.framework.model.ISetupParameter;

public class SetupParameterImpl extends AbstractModel implements ISetupParameter {

	private boolean numerical;
	private String unit;
	private final List<Object> valueList;

	private static final Logger LOGGER = Logger.getLogger(SetupParameterImpl.class.getName());
	/**
	 * When this inner object is finalized, it logs and empties the value list.
	 */
	private final transient Object finalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {
			SetupParameterImpl.LOGGER.finest(SetupParameterImpl.this.getNameForLog() + " is going to be finalized.");
			valueList.clear();
		}
	};

	public SetupParameterImpl() {
		this.valueList = new ArrayList<>();
	}

	public SetupParameterImpl(String ID) {
		this();
		this.setID(ID);
	}

	public SetupParameterImpl(String ID, String name) {
		this(ID);
		this.setName(name);
	}

	public void setNumerical(boolean numerical) {
		final boolean oldValue = this.numerical;
		this.numerical = numerical;
		this.firePropertyChange("numerical", oldValue, numerical);
	}

	@Override
	public boolean isNumerical() {
		return numerical;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		final String oldValue = this.unit;
		this.unit = unit;
		this.firePropertyChange("unit", oldValue, unit);
	}

	/**
	 * Returns the live list, not a copy, and changes to it fire no property change.
	 */
	public List<Object> getValueList() {
		return valueList;
	}

	@Override
	public String toString() {
		return this.getName();
	}
}
