/*
 * Copies the sign combo box's selection into the model on each item event; the box is filled from
 * the model's own sign list, so the cast to Sign holds.
 */
package jp.elvera.basicplugins.filter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.framework.filter.Sign;

class SignSelectionListener implements ItemListener {

    final ManipulationPanel parent;

    SignSelectionListener(ManipulationPanel parent) {
	this.parent = parent;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
	this.parent.model.setSign((Sign)this.parent.signComboBox.getSelectedItem());
    }
}
