package jp.elvera.ui;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import jp.elvera.framework.ui.dnd.DnDTreeTransferHandler;

/**
 * The drag of a tree whose items are only handed to other views (the loaded series' trees, the
 * region lists): the tree keeps them and takes no drop.
 */
public class CopyOnlyTreeTransferHandler extends DnDTreeTransferHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.COPY;
	}

	@Override
	public boolean canImport(TransferSupport s) {
		return false;
	}
}
