package jp.elvera.framework.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;

/**
 * Passes the changes of the active axis model of a SignalAxisModel on to the listeners of the
 * SignalAxisModel, with the SignalAxisModel as source.
 */
final class ActiveAxisChangeForwarder implements PropertyChangeListener {

	private final SignalAxisModel model;

	ActiveAxisChangeForwarder(SignalAxisModel model) {
		this.model = model;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Object active = model.isLog() ? model.getLogModel() : model.getLinearModel();
		if (evt.getSource() != active) {
			return;
		}
		PropertyChangeEvent event = new PropertyChangeEvent(model, evt.getPropertyName(), evt.getOldValue(),
				evt.getNewValue());
		for (PropertyChangeListener listener : model.getPropertyChangeListeners()) {
			if (listener instanceof PropertyChangeListenerProxy proxy) {
				if (evt.getPropertyName() != null && evt.getPropertyName().equals(proxy.getPropertyName())) {
					proxy.getListener().propertyChange(event);
				}
			} else {
				listener.propertyChange(event);
			}
		}
	}
}
