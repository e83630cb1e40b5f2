package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The button of a HorizontalDisclosurePane: expands or collapses the pane.
 */
final class HorizontalDisclosureButtonListener implements ActionListener {

	private final HorizontalDisclosurePane pane;

	HorizontalDisclosureButtonListener(HorizontalDisclosurePane pane) {
		this.pane = pane;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		pane.toggle();
	}
}
