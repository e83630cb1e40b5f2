package jp.elvera.framework;

import java.beans.PropertyChangeSupport;

/**
 * The change support of a PropertyChangeObservable.
 */
final class b extends PropertyChangeSupport {

	private static final long serialVersionUID = 1L;

	b(Object source) {
		super(source);
	}
}
