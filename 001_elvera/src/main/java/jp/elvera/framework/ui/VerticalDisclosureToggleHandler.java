package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * The button and header handler of a VerticalDisclosurePane: the button, or a click on the header
 * when the title is clickable, expands or collapses the pane.
 */
final class VerticalDisclosureToggleHandler extends MouseInputAdapter implements ActionListener {

	private final VerticalDisclosurePane pane;

	VerticalDisclosureToggleHandler(VerticalDisclosurePane pane) {
		this.pane = pane;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		pane.toggle();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (pane.isTitleClickable() && SwingUtilities.isLeftMouseButton(e)) {
			pane.toggle();
		}
	}
}
