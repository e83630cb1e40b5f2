/*
 * A Swing action that opens a chooser for a single file with the given filter. The chooser starts
 * at the field's file when the text names one. When the user approves, the action writes the
 * absolute path into the field, scrolls the field to its start and asks for focus.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.ui.AdvancedFileChooser;

/**
 * "Choose File…": picks one file with the filter and puts its absolute path into the text field.
 */
public class ChooseFileAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private final JTextComponent component;
	private final FileFilter fileFilter;

	public ChooseFileAction(JTextComponent component, FileFilter fileFilter) {
		super("Choose File\u2026");
		this.component = component;
		this.fileFilter = fileFilter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new AdvancedFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileFilter(fileFilter);
		// Surrounding whitespace is stripped first. An empty path or a path that is not a file
		// leaves the chooser at its default folder.
		File current = new File(component.getText().strip());
		if (current.isFile()) {
			chooser.setSelectedFile(current);
		}
		// Cancelling the dialog, or approving with no file selected, leaves the field unchanged.
		if (chooser.showOpenDialog(component) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return;
		}
		component.setText(chooser.getSelectedFile().getAbsolutePath());
		component.setCaretPosition(0);
		component.requestFocusInWindow();
	}
}
