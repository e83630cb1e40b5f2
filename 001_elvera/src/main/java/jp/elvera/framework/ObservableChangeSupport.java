package jp.elvera.framework;

import java.beans.PropertyChangeSupport;

/**
 * The change support of a PropertyChangeObservable.
 */
final class ObservableChangeSupport extends PropertyChangeSupport {

	private static final long serialVersionUID = 1L;

	ObservableChangeSupport(Object source) {
		super(source);
	}
}
