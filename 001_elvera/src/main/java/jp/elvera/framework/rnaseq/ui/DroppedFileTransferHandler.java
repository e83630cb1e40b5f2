/*
 * A transfer handler for a text field that accepts a drop of exactly one file, checked by the
 * subclass's accept, and writes that file's absolute path into the field. Any other data goes to
 * the field's own earlier handler, which keeps ordinary text paste working. When that handler is
 * null, such data is refused.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/**
 * Puts the path of one dropped file into a text field when accept allows it; pasted text is
 * handled as usual.
 */
public abstract class DroppedFileTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;

	private final JTextComponent component;
	private final TransferHandler text;

	protected DroppedFileTransferHandler(JTextComponent component) {
		this.component = component;
		// This is read during construction, so it is the handler the field had before this one
		// replaced it. It may be null.
		this.text = component.getTransferHandler();
	}

	protected abstract boolean accept(File file);

	@Override
	public boolean canImport(TransferSupport support) {
		// Any file list counts as importable here. The count and the accept check come only in
		// importData, so a drop of two files is offered and then refused.
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
				|| text != null && text.canImport(support);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return text != null && text.importData(support);
		}
		try {
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			// An empty list, several files, or a file that accept rejects returns false and leaves
			// the field unchanged.
			if (files.size() != 1 || !accept(files.get(0))) {
				return false;
			}
			component.setText(files.get(0).getAbsolutePath());
			component.setCaretPosition(0);
			return true;
		} catch (UnsupportedFlavorException | IOException e) {
			return false;
		}
	}
}
