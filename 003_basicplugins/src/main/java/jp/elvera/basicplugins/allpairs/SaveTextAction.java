package jp.elvera.basicplugins.allpairs;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.TableTextExporter;

/**
 * This is an action class for exporting the contents of a table in text form.
 *
 */
class SaveTextAction extends AbstractAction {

	private final JTable table;
	private final boolean containHeaderRow;
	private final String basename;

	/**
	 * Constructor
	 *
	 * @param table Target table
	 * @param containHeaderRow Whether to include a header row
	 * @param basename Basename
	 */
	SaveTextAction(final JTable table, final boolean containHeaderRow, final String basename) {
		this.table = table;
		this.containHeaderRow = containHeaderRow;
		this.basename = basename;

		putValue(SHORT_DESCRIPTION, "Save a Text File");
		putValue(LARGE_ICON_KEY, UIManager.getIcon("subio.saveIcon"));
	}

	/**
	 * Exports the table using the specified file.
	 *
	 * @param event
	 * 		the event to be processed
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		final AdvancedFileChooser chooser = new AdvancedFileChooser();
		// No extension filter is set as required on saving here, and the all-files filter stays
		// available.
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("tab delimited file(*.txt)", "txt"));
		chooser.setSelectedFile(new File(basename + ".txt"));
		final Window window = SwingUtilities.getWindowAncestor(table);
		// Cancelling the dialog returns without writing anything.
		if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(window)) {
			return;
		}

		// The table is exported as it is shown, with a header row when containHeaderRow is true.
		// The table's window is passed as the parent.
		new TableTextExporter(chooser.getSelectedFile(), table, containHeaderRow, window).start();

	}
}
