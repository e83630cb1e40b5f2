/*
 * Runs a lookup off the event thread with settings copied from the three wizard pages at
 * construction, then writes the results back in done. doInBackground returns one key-to-values map
 * per chosen column, read from the wizard's data for a SOFT file or from the file itself. done
 * joins the values of each row's key and inserts one column per chosen name inside a compound
 * edit, then closes the wizard. On a failure it logs, shows an error and leaves the wizard open.
 */
package jp.elvera.framework.ui;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * The lookup of a LookupWizard: reads the chosen columns of the file by key, then gives each row
 * of the table the values of its key as new (or overwritten) columns. Several values of one key
 * are joined by "; " (each distinct value once); a row whose key is not in the file gets none.
 */
final class LookupWorker extends SwingWorker<List, Void> {

	private static final String SEPARATOR = "; ";

	private final LookupWizard wizard;
	private final Lookupable.OverwriteOption option;
	private final File file;
	private final int keyColumn;
	private final int headerRow;
	private final int[] columns;
	private final String[] names;
	private final int lookupableKeyColumn;

	/**
	 * The page values are read once here, so later changes on the pages do not affect a running
	 * lookup.
	 */
	LookupWorker(LookupWizard wizard, Lookupable.OverwriteOption option) {
		this.wizard = wizard;
		this.option = option;
		this.file = wizard.lookupPage0.getImportFile();
		this.keyColumn = wizard.lookupPage1.getSelectedColumnIndexOfImportFile();
		this.headerRow = wizard.lookupPage1.getHeaderRowIndex();
		this.lookupableKeyColumn = wizard.lookupPage1.getSelectedColumnIndexOfLookupable();
		this.columns = wizard.lookupPage2.getSelectedColumnIndices();
		this.names = wizard.lookupPage2.getSelectedColumnNames();
	}

	@Override
	protected List doInBackground() throws Exception {
		if (wizard.isSoftFile(file)) {
			return wizard.collectValuesFromData(keyColumn, columns, headerRow);
		}
		return wizard.collectValuesFromFile(file, keyColumn, columns, headerRow);
	}

	@Override
	protected void done() {
		// The interceptor is hidden first, so the window takes clicks again whether the lookup
		// succeeded or failed.
		FrameworkComponentUtilities.hideMouseInterceptor();
		List keyValueMaps;
		try {
			keyValueMaps = get();
		} catch (InterruptedException | ExecutionException e) {
			LookupWizard.LOGGER.log(Level.WARNING, "Lookup failed.", e);
			JOptionPane.showMessageDialog(wizard, "The application cannot read " + file.getName(), "Lookup",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		Object[] keys = wizard.lookupable.getTableDataForLookup(lookupableKeyColumn);
		wizard.lookupable.beginCompoundEdit();
		try {
			for (int i = 0; i < names.length; i++) {
				Map keyValues = (Map) keyValueMaps.get(i);
				String[] values = new String[keys.length];
				for (int row = 0; row < keys.length; row++) {
					List found = keys[row] == null ? null : (List) keyValues.get(keys[row].toString());
					if (found != null) {
						// A LinkedHashSet drops repeats and empty values and keeps the order first
						// seen: the values a, "", a, b give "a; b".
						Set<String> distinct = new LinkedHashSet<String>();
						for (Object value : found) {
							if (value != null && !value.toString().isEmpty()) {
								distinct.add(value.toString());
							}
						}
						values[row] = String.join(SEPARATOR, distinct);
					}
				}
				wizard.lookupable.insertColumnData(names[i], values, option);
			}
		} finally {
			// Ending the edit in finally closes the compound edit opened above even when an insert
			// throws.
			wizard.lookupable.endCompoundEdit();
		}
		wizard.setVisible(false);
		wizard.dispose();
	}
}
