/*
 * Result table that gives each cell a tooltip and drives the preview panel from the selected cell.
 * Group columns show the group name, and the count columns show the FPG or DEG list name with its
 * count, read from the panel's resultList. Each settled selection change, whether of row or
 * column, passes the selected cell's result to PreviewPanel.setResult.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.ui.DefaultTable;

class ResultTable extends DefaultTable {
	final ResultPanel panel;

	ResultTable(final ResultPanel panel, final TableModel model) {
		super(model);
		this.panel = panel;
	}

	@Override
	public String getToolTipText(final MouseEvent e) {
		final Point point = e.getPoint();
		final int row = rowAtPoint(point);
		final int column = columnAtPoint(point);

		// columns: 0 case group, 1 reference group, 2 filter passing genes, 3 DEGs
		switch (column) {
			case 0:
			case 1:
				return ((ISampleGroup) getValueAt(row, column)).getName();
			case 2: {
				// The view row is converted to a model row so that a sorted view still picks the
				// matching element of resultList.
				final ComparisonResult result = panel.resultList.get(panel.table.convertRowIndexToModel(row));
				return MessageFormat.format("{0} ({1})", result.getFpgName(), result.getFpgCount());
			}
			case 3: {
				final ComparisonResult result = panel.resultList.get(panel.table.convertRowIndexToModel(row));
				return MessageFormat.format("{0} ({1})", result.getDegName(), result.getDegCount());
			}
		}
		return null;
	}

	@Override
	public void columnSelectionChanged(final ListSelectionEvent e) {
		updatePreview(e);
		// Both listeners update the preview, because moving to another cell may change only the
		// column or only the row.
		super.columnSelectionChanged(e);
	}

	@Override
	public void valueChanged(final ListSelectionEvent e) {
		updatePreview(e);
		super.valueChanged(e);
	}

	private void updatePreview(final ListSelectionEvent e) {
		// Events fired while the selection is still being adjusted are ignored, so the preview
		// updates only once the selection settles.
		if (e.getValueIsAdjusting()) {
			return;
		}

		final int row = getSelectedRow();
		final int column = getSelectedColumn();

		switch (column) {
			case 0:
			case 1:
				// Selecting a group column clears the preview, which disables its button. A column
				// of -1, meaning no selection, matches no case and leaves the preview unchanged.
				panel.previewPanel.setResult(null, null, false);
				break;
			case 2: {
				panel.previewPanel.setResult(panel.parameters, panel.resultList.get(panel.table.convertRowIndexToModel(row)), false);
				break;
			}
			case 3: {
				panel.previewPanel.setResult(panel.parameters, panel.resultList.get(panel.table.convertRowIndexToModel(row)), true);
				break;
			}
		}
	}
}
