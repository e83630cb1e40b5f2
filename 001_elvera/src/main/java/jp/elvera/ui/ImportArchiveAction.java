/*
 * Lets the user pick a .soa or .ssa archive in a file chooser and hands the chosen file to the
 * importer that matches its suffix, with the platform's main frame as the importer's owner.
 */
package jp.elvera.ui;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.ui.datamanager.OrganismArchiveImporter;
import jp.elvera.ui.datamanager.SeriesArchiveImporter;

/**
 * The action to import SSA/SOA file.
 */
class ImportArchiveAction extends AbstractAction
{
	ImportArchiveAction()
	{
		super("Import SSA/SOA File" + FrameworkComponentUtilities.ELLIPSIS);
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		final AdvancedFileChooser fileChooser = new AdvancedFileChooser();

		// With the accept-all filter turned off, the archive filter is the only one the chooser
		// offers.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("subio archive file(*.soa;*.ssa)", "soa", "ssa"));

		// A null parent places the chooser without an owner window; cancelling or an error returns
		// without any import.
		final int action = fileChooser.showOpenDialog(null);
		if (JFileChooser.APPROVE_OPTION != action) {
			return;
		}

		final File selectedFile = fileChooser.getSelectedFile();
		final String filePath = selectedFile.getPath();
		final String lowerPath = filePath.toLowerCase(Locale.ROOT);

		// The suffix match ignores case. A name matching neither suffix
		// falls through both branches and starts no import.
		if (lowerPath.endsWith(".soa")) {
			// Organism archives (.soa) and series archives (.ssa) go to separate importers, each
			// started with the main frame as owner.
			new OrganismArchiveImporter(selectedFile, SubioPlatform.getInstance().getMainFrame()).start();
		} else if (lowerPath.endsWith(".ssa")) {
			new SeriesArchiveImporter(selectedFile, SubioPlatform.getInstance().getMainFrame()).start();
		}
	}
}
