/*
 * Lets a Swing component accept a drop of exactly one regular file: canImport accepts only drops
 * that offer a file list, and importData checks that again, reads the list and passes its single
 * file to the subclass's fileDropped.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Accepts the drop of one file and hands it to {@link #fileDropped(File)}.
 */
@SuppressWarnings("serial")
abstract class FileDropTransferHandler extends TransferHandler {

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDrop() && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		try {
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			// A drop of several files, of none, or of a directory is refused and fileDropped is
			// not called, so fileDropped only ever gets one existing regular file.
			if (files == null || files.size() != 1 || !files.get(0).isFile()) {
				return false;
			}
			fileDropped(files.get(0));
			return true;
		} catch (UnsupportedFlavorException | IOException e) {
			return false;
		}
	}

	/**
	 * Called with the dropped file.
	 */
	protected abstract void fileDropped(File file);
}
