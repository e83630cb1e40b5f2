/*
 * Loads a file for the panel in the background and then installs the result. The constructor
 * checks the file and shows a mouse interceptor; doInBackground reads each line, splits it on tabs
 * into PreviewData and records the widest row. done runs on the event thread: it unbinds the panel
 * listeners, then either installs the new table, spinner and combo models built from the first
 * line or resets everything to a blank state on failure. In every case its finally block rebinds
 * the listeners, asks the context to validate actions and hides the interceptor.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.ui.component.UnEditableTableModel;

import org.apache.commons.lang.Validate;

final class FileLoadWorker extends SwingWorker<PreviewData, Void> {
	
	private final File file;
	
	final AbstractPathwayPanel panel;
	
	/**
	 * Validate throws IllegalArgumentException before the interceptor is shown, so a rejected file
	 * leaves nothing to hide.
	 */
	public FileLoadWorker(final AbstractPathwayPanel panel, final File file) {
		this.panel = panel;
		Validate.notNull(file, "file is null");
		Validate.isTrue(file.exists(), "file does not exist", file);
		Validate.isTrue(file.isFile(), "file is not a file", file);
		this.file = file;
		
		// Show mouse interceptor.
		FrameworkComponentUtilities.showMouseInterceptor((Component) panel.context);
		return;
	}
	
	protected PreviewData readTable() throws IOException {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			
			int columns = 0;
			List<String[]> rowData = new ArrayList<String[]>();
			String line;
			while ((line = in.readLine()) != null) {
				// String.split drops trailing empty fields, so "a\tb\t\t" gives 2 fields; an empty
				// line still gives one empty field.
				String[] fields = line.split("\t");
				String[] fieldsClone = new String[fields.length];
				int length = fields.length;
				for (int i = 0; i < length; ++i) {
					fieldsClone[i] = new String(fields[i]);
				}
				
				rowData.add(fieldsClone);
				columns = Math.max(columns, fieldsClone.length);
			}
			
			// Since even an empty line counts as one column, this case is an empty file.
			if (columns == 0) {
				throw new RuntimeException("\"" + file + "\" contains no columns.");
			}
			// A header line and at least one data line are needed; this and the check above reach
			// done as an ExecutionException.
			if (rowData.size() < 2) {
				// There is no valid data.
				throw new RuntimeException("\"" + file + "\" contains no data.");
			}
			
			String[][] rows = rowData.toArray(new String[rowData.size()][]);
			PreviewData previewData = new PreviewData(panel);
			previewData.rows = rows;
			previewData.columnCount = columns;
			return previewData;
		} finally {
			// A failure while closing is ignored, so it cannot hide the result or the original
			// error.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	@Override
	protected void done() {
		try {
			PreviewData previewData = get();
			
			String[][] rows = previewData.rows;
			// The names array is sized to the widest row and left with null entries; the header
			// text goes into the combo boxes instead.
			String[] columnNames = new String[previewData.columnCount];
			
			// Remove current listener to prevent unexpected result.
			panel.unbindListeners();
			
			// Update table model for preview.
			panel.table.setModel(new UnEditableTableModel(rows, columnNames));
			// Row 0 is selected to match the spinner's start value of 1; listeners are unbound, so
			// this does not trigger RowSelectionListener.
			panel.table.getSelectionModel().setSelectionInterval(0, 0);
			
			// Update the row spinner model.
			SpinnerModel spinnerModel = new SpinnerNumberModel(1, 1, rows.length - 1, 1);
			panel.rowSpinner.setModel(spinnerModel);
			
			// Update the combo boxes
			String[] comboOptions = new String[columnNames.length];
			String[] selectedRow = rows[0];
			int length = selectedRow.length;
			for (int i = 0; i < length; ++i) {
				comboOptions[i] = selectedRow[i];
			}
			
			// Each box gets its own model because a DefaultComboBoxModel holds the selected item,
			// so a shared model would tie the three selections together.
			ComboBoxModel keyComboBoxModel = new DefaultComboBoxModel(comboOptions);
			panel.keyColumnBox.setModel(keyComboBoxModel);
			
			ComboBoxModel xComboBoxModel = new DefaultComboBoxModel(comboOptions);
			panel.xColumnBox.setModel(xComboBoxModel);
			
			ComboBoxModel yComboBoxModel = new DefaultComboBoxModel(comboOptions);
			panel.yColumnBox.setModel(yComboBoxModel);
			
			// Default selections.
			panel.xColumnBox.setSelectedIndex(Math.min(1, comboOptions.length - 1));
			panel.yColumnBox.setSelectedIndex(Math.min(2, comboOptions.length - 1));
			
			panel.setEnabled(true);
			
			// Request focus on the table.
			panel.table.requestFocusInWindow();
			return;
		} catch (InterruptedException iex) {
			// An interrupt resets to an empty table, a single-value spinner and one blank option
			// per box, then disables the selectors.
			panel.unbindListeners();
			
			// Update table model for preview.
			panel.table.setModel(new UnEditableTableModel());
			
			// Update the row spinner model.
			SpinnerModel spinnerModel = new SpinnerNumberModel(1, 1, 1, 1);
			panel.rowSpinner.setModel(spinnerModel);
			
			// Update the combo boxes
			Object[] comboOptions = {""};
			
			ComboBoxModel keyComboBoxModel = new DefaultComboBoxModel(comboOptions);
			panel.keyColumnBox.setModel(keyComboBoxModel);
			
			ComboBoxModel xComboBoxModel = new DefaultComboBoxModel(comboOptions);
			panel.xColumnBox.setModel(xComboBoxModel);
			
			ComboBoxModel yComboBoxModel = new DefaultComboBoxModel(comboOptions);
			panel.yColumnBox.setModel(yComboBoxModel);
			
			panel.setEnabled(false);
			
			// Log the warning
			NewPathwayWizard.logger.log(Level.WARNING, "The task has been interrupted.", iex);
			
			return;
		} catch (ExecutionException eex) {
			// Wraps an IOException or either RuntimeException from readTable; the reset matches
			// the interrupt case, then a warning is logged with the path.
			panel.unbindListeners();
			
			// Update table model for preview.
			panel.table.setModel(new UnEditableTableModel());
			
			// Update the row spinner model.
			SpinnerModel spinnerModel = new SpinnerNumberModel(1, 1, 1, 1);
			panel.rowSpinner.setModel(spinnerModel);
			
			// Update the combo boxes
			Object[] comboOptions = {""};
			
			ComboBoxModel keyComboBoxModel = new DefaultComboBoxModel(comboOptions);
			panel.keyColumnBox.setModel(keyComboBoxModel);
			
			ComboBoxModel xComboBoxModel = new DefaultComboBoxModel(comboOptions);
			panel.xColumnBox.setModel(xComboBoxModel);
			
			ComboBoxModel yComboBoxModel = new DefaultComboBoxModel(comboOptions);
			panel.yColumnBox.setModel(yComboBoxModel);
			
			panel.setEnabled(false);
			
			// Log the warning
			NewPathwayWizard.logger.log(Level.WARNING, "Failed to read file \"" + file.getPath() + "\".", eex);
			
			return;
		} finally {
			// Rebinding here covers success and both failure paths, and validateActions lets the
			// wizard re-check completeness against the new models.
			panel.bindListeners();
			panel.context.validateActions();
			
			// Hide the mouse interceptor.
			FrameworkComponentUtilities.hideMouseInterceptor();
		}
	}
	
	@Override
	protected PreviewData doInBackground() throws IOException {
		return readTable();
	}
	
}
