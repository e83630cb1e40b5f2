/*
 * Reacts to header spinner changes: it selects table row value - 1, rebuilds each combo box from
 * that row's cells, keeping the previous index where it still fits, and scrolls only when the row
 * is off-screen.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RowSpinnerListener implements ChangeListener {
	
	final AbstractPathwayPanel panel;
	
	RowSpinnerListener(final AbstractPathwayPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void stateChanged(final ChangeEvent event) {
		JSpinner spinner = (JSpinner) event.getSource();
		// The spinner is 1-based and the table 0-based, so value 1 selects row 0.
		int rowIndex = (Integer) spinner.getValue() - 1;
		
		// Update the table selection
		panel.table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
		
		// Both rectangles are taken before the combo models are replaced, and the cell rectangle
		// includes the spacing.
		Rectangle cellBounds = panel.table.getCellRect(rowIndex, 0, true);
		Rectangle visibleBounds = panel.table.getVisibleRect();
		
		// Update the combo boxes
		List<Object> selections = new ArrayList<Object>();
		int maxColumns = panel.table.getColumnCount();
		for (int i = 0; i < maxColumns; ++i)
			selections.add(panel.table.getValueAt(rowIndex, i));
		Object[] choices = selections.toArray();
		
		// The index is read before setModel, because the new model starts with its first item
		// selected. An index of -1 passes the check below and clears the selection again.
		int previousKeySelection = panel.keyColumnBox.getSelectedIndex();
		panel.keyColumnBox.setModel(new DefaultComboBoxModel(choices));
		if (previousKeySelection < panel.keyColumnBox.getItemCount())
			panel.keyColumnBox.setSelectedIndex(previousKeySelection);
		
		int previousXSelection = panel.xColumnBox.getSelectedIndex();
		panel.xColumnBox.setModel(new DefaultComboBoxModel(choices));
		if (previousXSelection < panel.xColumnBox.getItemCount())
			panel.xColumnBox.setSelectedIndex(previousXSelection);
		
		int previousYSelection = panel.yColumnBox.getSelectedIndex();
		panel.yColumnBox.setModel(new DefaultComboBoxModel(choices));
		if (previousYSelection < panel.yColumnBox.getItemCount())
			panel.yColumnBox.setSelectedIndex(previousYSelection);
		
		// A partly visible row counts as visible and causes no scroll.
		if (visibleBounds.intersects(cellBounds)) {
			// The cell is already visible.
			return;
		}
		
		// Scroll the table view.
		panel.table.scrollRectToVisible(
			new Rectangle(
				visibleBounds.x, cellBounds.y,
				visibleBounds.width, cellBounds.height));
		return;
	}
	
}
