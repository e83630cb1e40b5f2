/*
 * Refreshes the held ColorByParameterWindow when a parameter becomes selected in a combo box it
 * listens to.
 */
package jp.elvera.framework.ui.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jp.elvera.framework.model.IParameter;

/**
 * Choosing a parameter in a ColorByParameterWindow shows its colors.
 */
final class ColorByParameterComboBoxListener implements ItemListener {

	private final ColorByParameterWindow window;

	ColorByParameterComboBoxListener(ColorByParameterWindow window) {
		this.window = window;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED events carrying an IParameter count, so the DESELECTED event that a
		// selection change also fires does not refresh twice.
		if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() instanceof IParameter) {
			window.refresh();
		}
	}
}
