/*
 * Copies the sign currently chosen in the panel's combo box into the shared model, which fires a
 * sign property change.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.framework.filter.Sign;

class SignChangeListener implements ItemListener {

	final ParameterPanel panel;

	SignChangeListener(ParameterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		panel.model.setSign((Sign) panel.signCombo.getSelectedItem());
	}

}
