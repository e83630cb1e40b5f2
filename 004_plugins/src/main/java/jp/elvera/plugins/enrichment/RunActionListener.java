/*
 * Toggles the Run button between starting and cancelling an enrichment search. Starting copies the
 * IDs of the current measurement list into the shared selected-items set and clears the results
 * table. It then builds a worker from the chosen column, case option and test method, hooks its
 * progress to the progress bar, disables the export and selection buttons, and starts it.
 * Cancelling stops the worker, hides the bar and restores the Run label.
 */
package jp.elvera.plugins.enrichment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.IMeasurement;

class RunActionListener implements ActionListener {

	final EnrichmentAnalysis analysis;

	RunActionListener(EnrichmentAnalysis analysis) {
		this.analysis = analysis;
	}

	public void actionPerformed(ActionEvent ev) {

		// The button's own label tells which mode it is in, so the text set below must stay in
		// step with this check.
		if ("Run".equals(analysis.runButton.getText())) {

			analysis.selectedItems = new HashSet<String>();
			for (Iterator iterator = analysis.measurementList.iterator(); iterator.hasNext();) {
				IMeasurement measurement = (IMeasurement) iterator.next();
				analysis.selectedItems.add(measurement.getID());
			}
			DefaultTableModel model = (DefaultTableModel) analysis.table.getModel();
			// Rows from an earlier run are dropped before the new search starts.
			model.setRowCount(0);
			ColumnModel column = (ColumnModel) analysis.searchColumnBox.getSelectedItem();
			analysis.searchWorker = new EnrichmentTask(analysis, column.getID(), analysis.caseSensitiveBox.isSelected(),
					(TestMethod) analysis.testTypeBox.getSelectedItem(), analysis.selectedItems);
			analysis.searchWorker.addPropertyChangeListener(new ProgressBarUpdater(analysis.progressBar));

			analysis.runButton.setText("Cancel");
			analysis.saveTextButton.setEnabled(false);
			analysis.copyButton.setEnabled(false);
			analysis.previewButton.setEnabled(false);
			analysis.saveListButton.setEnabled(false);
			analysis.progressBar.setVisible(true);

			analysis.searchWorker.execute();

		} else {

			if (analysis.searchWorker != null) {
				// Interrupts the worker if it is running; the buttons disabled at start are not
				// re-enabled here.
				analysis.searchWorker.cancel(true);
			}

			analysis.progressBar.setValue(0);
			analysis.progressBar.setVisible(false);
			analysis.runButton.setText("Run");

		}
	}

}
