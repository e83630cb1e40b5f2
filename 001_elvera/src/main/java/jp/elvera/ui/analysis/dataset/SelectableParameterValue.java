/*
 * Pairs a parameter with a selected flag so it can sit in a check-box list, and shows the
 * parameter's own text through toString. The one-argument constructor starts unselected.
 */
package jp.elvera.ui.analysis.dataset;

import java.io.Serializable;

import jp.elvera.framework.model.ISelectable;
import jp.elvera.model.ParameterImpl;

public class SelectableParameterValue implements ISelectable, Serializable{

	private ParameterImpl parameter;
	private  Boolean value;

	public SelectableParameterValue(ParameterImpl parameter, Boolean value) {
		this.parameter = parameter;
		this.value = value;
	}

	public SelectableParameterValue(ParameterImpl parameter) {
		this(parameter, Boolean.valueOf(false));
	}

	public ParameterImpl getParameter() {
		return parameter;
	}

	public void setParameter(ParameterImpl parameter) {
		this.parameter = parameter;
	}

	@Override
	public String toString() {
		return parameter.toString();
	}

	@Override
	 public boolean isSelected() {
		// A null value passed to the two-argument constructor makes this unboxing throw
		// NullPointerException.
		return value.booleanValue();
	}

	@Override
	 public void setSelected(boolean value) {
		this.value = Boolean.valueOf(value);
	}

}
