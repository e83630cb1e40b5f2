/*
 * Re-runs the owning plugin's correlation and threshold calculation, then repaints its histogram
 * from the new values, whenever the measure changes in the combo box, Enter is pressed in a
 * threshold field, or a field loses focus.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DialogChangeListener implements ActionListener, FocusListener,
		ItemListener {
	final FindSimilarPatternsPlugin owner;

	DialogChangeListener(final FindSimilarPatternsPlugin owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent evt) {
		this.owner.refreshResults();
		this.owner.histogramPanel.repaint();
	}

	public void actionPerformed(ActionEvent evt) {
		this.owner.refreshResults();
		this.owner.histogramPanel.repaint();
	}

	public void focusLost(FocusEvent evt) {
		// Refreshes only while the dialog is on screen, so a focus loss after the dialog is hidden
		// or cleared causes no recalculation.
		if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
			this.owner.refreshResults();
			this.owner.histogramPanel.repaint();
		}
	}

	public void focusGained(FocusEvent evt) {
		// nothing to do
	}
}
