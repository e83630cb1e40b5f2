/*
 * Copies the operation combo box's current selection into the model; the box is filled from
 * Operation.values(), so the cast holds. Both the deselect and select events of one change write
 * the new item.
 */
package jp.elvera.basicplugins.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OperationSelectionListener implements ItemListener {

    final ManipulationPanel parent;

    OperationSelectionListener(ManipulationPanel parent) {
	this.parent = parent;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
	this.parent.model.setOperation((Operation)this.parent.operationComboBox.getSelectedItem());
    }

}
