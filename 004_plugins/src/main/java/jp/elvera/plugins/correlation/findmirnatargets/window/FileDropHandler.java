/*
 * Sends each file dropped on a row's path field to a background FilePathSetWorker, which stores
 * the file's path as that row's database path.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.io.File;

@SuppressWarnings("serial")
class FileDropHandler extends FileDropTransferHandler
{
	final DatabaseRowPanel rowPanel;
	
	FileDropHandler(DatabaseRowPanel rowPanel)
	{
		this.rowPanel = rowPanel;
	}
	
	@Override
	protected void fileDropped(File file)
	{
		new FilePathSetWorker(rowPanel, file).execute();
	}
}
