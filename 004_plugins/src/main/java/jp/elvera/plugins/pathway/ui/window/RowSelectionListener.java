/*
 * Keeps the header spinner in step with the table selection: a selected 0-based row becomes
 * spinner value row + 1. Selecting the last row turns off row selection instead, since no data row
 * would follow.
 */
package jp.elvera.plugins.pathway.ui.window;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class RowSelectionListener implements ListSelectionListener {
	
	final AbstractPathwayPanel panel;
	
	RowSelectionListener(final AbstractPathwayPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void valueChanged(final ListSelectionEvent event) {
		if (event.getValueIsAdjusting()) return;
		
		// Example: selecting table row 2 gives value 3, which RowSpinnerListener maps back to row
		// 2.
		int rowIndex = ((ListSelectionModel) event.getSource()).getLeadSelectionIndex() + 1;
		if (panel.table.getRowCount() == rowIndex) {
			// You don't have to select the last row.
			panel.table.setRowSelectionAllowed(false);
			return;
		}
		else {
			panel.table.setRowSelectionAllowed(true);
		}
		// Skipping an equal value ends the loop of spinner change, selection change and spinner
		// change.
		if (panel.rowSpinner.getValue().equals(rowIndex)) {
			return;
		}
		panel.rowSpinner.setValue(rowIndex);
		return;
	}
	
}
