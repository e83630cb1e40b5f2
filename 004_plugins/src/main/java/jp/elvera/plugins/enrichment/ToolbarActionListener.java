/*
 * Handles the result window's toolbar by matching the event source against the analysis buttons.
 * The buttons export the table as tab-delimited text, copy it to the system clipboard, replace the
 * series' measurement selection, save a new measurement list, or close the window. Preview and
 * save-list both use getSelectedMeasurementIds, which turns selected cells in columns 1 and 2 into
 * measurement IDs through the result cache keyed by the motif in column 0.
 */
package jp.elvera.plugins.enrichment;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.io.TableWriter;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.SaveMeasurementListWindow;
import jp.elvera.framework.ui.TableTextExporter;

class ToolbarActionListener implements ActionListener {

	final EnrichmentAnalysis analysis;

	ToolbarActionListener(EnrichmentAnalysis analysis) {
		this.analysis = analysis;
	}

	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == analysis.saveTextButton) {
			exportTable(analysis.frame, null);
		} else if (ev.getSource() == analysis.copyButton) {
			copyToClipboard();
		} else if (ev.getSource() == analysis.previewButton) {
			applySelection();
		} else if (ev.getSource() == analysis.saveListButton) {
			saveMeasurementList();
		} else if (ev.getSource() == analysis.closeButton) {
			analysis.dispose();
		}
	}

	/**
	 * The dialog is parented on the analysis frame and suggests EnrichmentAnalysis.txt; if the
	 * dialog is not approved, nothing is exported.
	 */
	private void exportTable(Component parentComponent, File dir) {
		final AdvancedFileChooser fileChooser = new AdvancedFileChooser();
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("tab delimited file(*.txt)", "txt"));
		fileChooser.setSelectedFile(new File("EnrichmentAnalysis.txt"));
		int option = fileChooser.showSaveDialog(analysis.frame);
		if (option != JFileChooser.APPROVE_OPTION) {
			return;
		}
		new TableTextExporter(fileChooser.getSelectedFile(), analysis.table, analysis.frame).start();
	}

	private void copyToClipboard() {
		TableWriter tableWriter = null;
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The writer is closed in finally whether or not writing succeeded; an
			// OutOfMemoryError from a large table is logged and reported in a dialog, while I/O
			// errors are dropped.
			tableWriter = new TableWriter(clipboard);
			tableWriter.write(analysis.table);
		} catch (OutOfMemoryError ex) {
			String message = "There is not enough memory to copy data.";
			EnrichmentAnalysis.logger.log(Level.WARNING, message, ex);
			OutOfMemoryErrorDialog.showDialog(analysis.frame, message);
		} catch (IOException ignore) {
			// do nothing
		} finally {
			if (tableWriter != null) {
				try {
					tableWriter.close();
				} catch (IOException ignore) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Does nothing when no series is selected or it has no selection model; otherwise the IDs from
	 * the selected result cells replace, rather than extend, the series' measurement selection.
	 */
	private void applySelection() {
		ISeries series = (SubioPlatform.getInstance().getSeriesManager().getSelectedElement());
		if (series == null) {
			return;
		}
		MeasurementSelectionModel model = series.getMeasurementSelectionModel();
		if (model == null) {
			return;
		}
		model.replaceSelection(getSelectedMeasurementIds());
	}

	private void saveMeasurementList() {
		DefaultMeasurementList list = new DefaultMeasurementList();
		for (String measurementId : getSelectedMeasurementIds()) {
			list.add(new DefaultMeasurement(measurementId));
		}
		// The new list is offered for saving in the series that owns the current input list.
		new SaveMeasurementListWindow(analysis.frame, analysis.measurementList.getSeries(), list).showWindow();
	}

	private Set<String> getSelectedMeasurementIds() {
		int[] selectedColumns = analysis.table.getSelectedColumns();
		int[] selectedRows = analysis.table.getSelectedRows();
		Set<String> selectedMeasurementIds = new HashSet<String>();
		for (int row : selectedRows) {
			if (row < 0) {
				continue;
			}
			// Each selected row is paired with each selected column, so selecting column 2 in rows
			// A and B adds the input-list members carrying motif A or B; columns other than 1 and
			// 2 add nothing.
			for (int column : selectedColumns) {
				if (column == 1 || column == 2) {
					String motif = (String) analysis.table.getValueAt(row, 0);
					// The cache maps motif text to its full ID set; column 1 takes the set whole,
					// while column 2 copies it before retainAll so the cached set stays unchanged.
					Set<String> motifSet = (Set<String>) analysis.resultCache.get(motif);
					if (column == 1) {
						selectedMeasurementIds.addAll(motifSet);
					} else {
						// set intersection of motifSet and selectedItems
						Set<String> motifItems = new HashSet<String>(motifSet);
						motifItems.retainAll(analysis.selectedItems);
						selectedMeasurementIds.addAll(motifItems);
					}
				}
			}
		}
		// A HashSet, so IDs shared by several motifs or by both columns appear once.
		return selectedMeasurementIds;
	}

}
