/*
 * Stores the chosen file's path in the row's database off the event thread. FileLoadWorker.done
 * then reports errors and updates the check box.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.io.File;

@SuppressWarnings("serial")
class FilePathSetWorker extends FileLoadWorker
{
	private File file;
	
	FilePathSetWorker(DatabaseRowPanel rowPanel, File file)
	{
		super(rowPanel);
		this.file = file;
	}

	@Override
	protected Void doInBackground()
	{
		rowPanel.database.setFilePath(file.getPath());
		return null;
	}
}
