/*
 * Writes the operation radio's selected state to the model's mode flag on every item event, so
 * deselection by the button group sets the flag to false.
 */
package jp.elvera.basicplugins.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OperationRadioListener implements ItemListener {

    final ManipulationPanel parent;

    OperationRadioListener(ManipulationPanel parent) {
	this.parent = parent;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
	this.parent.model.setOperateSamplesSelected(this.parent.operationRadio.isSelected());
    }

}
