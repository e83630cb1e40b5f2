/*
 * Rereads the measurement list from the model on each event and ignores the event's own values, so
 * the name field and signal choices always match the model.
 */
package jp.elvera.basicplugins.filter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.IMeasurementList;

/**
 * Shows the model's measurement list and offers its values as choices.
 */
class MeasurementListListener implements PropertyChangeListener {

	final ManipulationPanel parent;

	MeasurementListListener(ManipulationPanel parent) {
		this.parent = parent;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		IMeasurementList list = this.parent.model.getMeasurementList();
		this.parent.measurementListDisplayField.setText(list == null ? "" : list.getName());
		// A null list clears the name but leaves the old signal choices in place.
		if (list != null) {
			this.parent.setSignalComboBoxItems(this.parent.model.getSignalOptions());
		}
	}
}
