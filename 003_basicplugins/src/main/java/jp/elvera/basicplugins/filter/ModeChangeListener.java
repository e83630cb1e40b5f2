/*
 * Mirrors the model's mode flag onto the radio buttons: the operation radio when true, the passing
 * radio otherwise. It rereads the model instead of using the event's values.
 */
package jp.elvera.basicplugins.filter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ModeChangeListener implements PropertyChangeListener {

    final ManipulationPanel parent;

    ModeChangeListener(ManipulationPanel parent) {
	this.parent = parent;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
	if (this.parent.model.isOperateSamplesSelected()) {
	    this.parent.operationRadio.setSelected(true);
	} else {
	    this.parent.passingRadio.setSelected(true);
	}
    }

}
