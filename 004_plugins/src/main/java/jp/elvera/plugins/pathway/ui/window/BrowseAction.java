/*
 * Browse button action that opens a file chooser over the wizard context, offering a plain-text
 * filter while showing all files by default. After approval it writes the chosen file's absolute
 * path into the panel's field and calls loadFile, so it goes through the same checks as a typed
 * path.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.ui.AdvancedFileChooser;

final class BrowseAction extends AbstractAction {
	
	final AbstractPathwayPanel panel;
	
	public BrowseAction(final AbstractPathwayPanel panel) {
		super("Browse...");
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(final ActionEvent event) {
		// Prompt the user to choose a file.
		AdvancedFileChooser chooser = new AdvancedFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.addChoosableFileFilter(
			new FileNameExtensionFilter(
				"Plain Text (*.txt)",
				"txt"));
		// Selecting the accept-all filter keeps the txt filter on offer without hiding other
		// files.
		chooser.setFileFilter(chooser.getAcceptAllFileFilter());
		
		int selected = chooser.showOpenDialog((Component) panel.context);
		// Cancel or a dialog error returns here and leaves the field and preview unchanged.
		if (selected != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		File file = chooser.getSelectedFile();
		panel.fileField.setText(file.getAbsolutePath());
		panel.loadFile();
		return;
	}
	
}
