/*
 * Transfer handler installed on the panel's file field that accepts a dropped file list. A drop of
 * exactly one regular file onto a text field fills the field with that file's absolute path and
 * starts loadFile.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.TransferHandler;

class FileDropHandler extends TransferHandler {
	
	final AbstractPathwayPanel panel;
	
	FileDropHandler(final AbstractPathwayPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public boolean canImport(final TransferSupport support) {
		// As a side effect, clipboard pastes into the field are refused here, since they are not
		// drops.
		if (!support.isDrop()) {
			// Must be drop
			return false;
		}
		
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	public boolean importData(final TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		
		Transferable transferable = support.getTransferable();
		
		try {
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
			
			// A drop of several files is rejected as a whole rather than taking the first.
			if (files == null || files.size() != 1) {
				// The number of files is 0 or more than 1.
				return false;
			}
			
			if (files.get(0).isFile() == false) {
				// Not a regular file.
				return false;
			}
			
			if (!(support.getComponent() instanceof JTextField)) {
				// Target component is not a text field.
				return false;
			}
			
			File file = files.get(0);
			panel.fileField.setText(file.getAbsolutePath());
			panel.loadFile();
			return true;
		} catch (UnsupportedFlavorException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
}
