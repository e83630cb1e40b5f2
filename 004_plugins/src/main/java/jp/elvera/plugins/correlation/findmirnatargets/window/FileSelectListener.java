/*
 * Handles a row's Select... button. It opens a modal chooser that accepts only files. If the user
 * approves, the new path is shown in the text field and stored through a background
 * FilePathSetWorker.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import jp.elvera.framework.ui.AdvancedFileChooser;

class FileSelectListener implements ActionListener
{
	final DatabaseRowPanel rowPanel;
	final ReadOnlyTextField textField;
	
	FileSelectListener(DatabaseRowPanel rowPanel, ReadOnlyTextField textField)
	{
		this.rowPanel = rowPanel;
		this.textField = textField;
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// file chooser
		AdvancedFileChooser chooser = new ModalFileChooser(this);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// show current directory
		File file = new File(textField.getText());
		// Only an existing regular file serves as the starting point, and the chooser opens in
		// that file's folder. An empty or stale path leaves the chooser at its default directory.
		if ( file.exists() && file.isFile() )
			chooser.setCurrentDirectory(file);
		
		// show
		int ret = chooser.showOpenDialog(rowPanel.window);
		
		// Cancelling or closing the dialog leaves both the field and the database unchanged.
		if ( ret != JFileChooser.APPROVE_OPTION ) return;
		file = chooser.getSelectedFile();
		textField.setText(file.getPath());
		
		new FilePathSetWorker(rowPanel, file).execute();
	}
}
