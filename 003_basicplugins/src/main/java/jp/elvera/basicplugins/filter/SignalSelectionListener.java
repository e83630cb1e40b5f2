/*
 * Pushes the signal combo box's current selection into the model on each item event, including
 * events fired while setSignalComboBoxItems rebuilds the list.
 */
package jp.elvera.basicplugins.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SignalSelectionListener implements ItemListener {

    final ManipulationPanel parent;

    SignalSelectionListener(ManipulationPanel parent) {
	this.parent = parent;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
	this.parent.model.setSignal((SignalOption) this.parent.signalComboBox.getSelectedItem());
    }

}
