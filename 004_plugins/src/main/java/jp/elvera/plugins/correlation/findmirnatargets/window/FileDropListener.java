/*
 * Passes a file dropped on a database panel's path field to a FilePathWorker, the same worker the
 * chooser button uses.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.io.File;

class FileDropListener extends FileDropTransferHandler{

	final DatabasePanel panel;
	
	FileDropListener(DatabasePanel panel){
		this.panel = panel;
	}
	
	@Override
	protected void fileDropped(File file){

		new FilePathWorker(panel, file).execute();
	}

}
