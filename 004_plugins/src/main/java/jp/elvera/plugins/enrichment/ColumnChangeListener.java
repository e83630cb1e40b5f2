/*
 * Keeps the enrichment result view in step with its table's column model. When column margins
 * change, it resizes the header panel and every FilterPanel inside the filter container to the new
 * column widths. When the column selection changes, it enables the preview and save-list buttons
 * only if column 1 or 2 is selected. Column additions, moves and removals are ignored.
 */
package jp.elvera.plugins.enrichment;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

final class ColumnChangeListener implements TableColumnModelListener {

	final ColumnHeaderPanel columnHeaderPanel;
	final JPanel filterPanel;
	final EnrichmentAnalysis analysis;

	ColumnChangeListener(final EnrichmentAnalysis analysis, final ColumnHeaderPanel columnHeaderPanel, final JPanel filterPanel) {
		this.analysis = analysis;
		this.columnHeaderPanel = columnHeaderPanel;
		this.filterPanel = filterPanel;
	}

	public void columnAdded(TableColumnModelEvent tableColumnModelEvent) {
		 // do nothing
	}

	/**
	 * Fired on column resizes; the header panel and each filter are resized first, then one
	 * revalidate lays out the filter container with all the new widths at once.
	 */
	public void columnMarginChanged(ChangeEvent changeEvent) {
		EnrichmentAnalysis.logger.finest("columnMarginChanged in");
		columnHeaderPanel.syncWidthWithHeader();
		for (Component component : filterPanel.getComponents()) {
			if (component instanceof FilterPanel) {
				((FilterPanel) component).syncWidthWithColumn();
			}
		}
		filterPanel.revalidate();
	}

	public void columnMoved(TableColumnModelEvent tableColumnModelEvent) {
		// do nothing
	}

	public void columnRemoved(TableColumnModelEvent tableColumnModelEvent) {
		// do nothing
	}

	public void columnSelectionChanged(ListSelectionEvent listSelectionEvent) {
		for (int column : analysis.table.getSelectedColumns()) {
			// Only columns 1 and 2 hold measurement sets; the first such column found enables both
			// buttons and returns, otherwise, including an empty selection, both are disabled.
			if (column == 1 || column == 2 ) {
				analysis.previewButton.setEnabled(true);
				analysis.saveListButton.setEnabled(true);
				return;
			}
		}
		analysis.previewButton.setEnabled(false);
		analysis.saveListButton.setEnabled(false);
	}

}
