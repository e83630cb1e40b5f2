package jp.elvera.framework.ui;

import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The tree editor of a SaveTreeWindow: only the folders below the data set can be renamed.
 */
final class SaveTreeFolderCellEditor extends SeriesItemTreeCellEditor {

	private final SaveTreeWindow window;

	SaveTreeFolderCellEditor(SaveTreeWindow window, JTree tree) {
		super(tree);
		this.window = window;
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		TreePath path = window.tree.getSelectionPath();
		if (path == null
				|| ((SeriesItemTreeNode) path.getLastPathComponent()).getKind() != SeriesItemTreeNode.Kind.FOLDER) {
			return false;
		}
		return super.isCellEditable(event);
	}
}
