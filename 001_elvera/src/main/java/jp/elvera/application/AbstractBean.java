package jp.elvera.application;

import jp.elvera.framework.PropertyChangeObservable;

import org.apache.commons.lang.ObjectUtils;

/**
 * Base class of the beans that bindings observe: PropertyChangeObservable keeps the property change
 * listeners and fires the change events of its subclasses.
 */
public abstract class AbstractBean extends PropertyChangeObservable {

	/**
	 * @return true if both values are null or equal
	 */
	protected boolean isSameValue(final Object value1, final Object value2) {
		return ObjectUtils.equals(value1, value2);
	}
}
