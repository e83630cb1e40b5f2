package jp.elvera.framework.ui;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Keeps a folder name edited in the tree of a SaveTreeWindow (only folders are editable there).
 */
final class SaveTreeTreeNameEditListener extends TreeNameEditListener {

	private final SaveTreeWindow window;

	SaveTreeTreeNameEditListener(SaveTreeWindow window, JTree tree) {
		super(tree);
		this.window = window;
	}

	@Override
	void save(TreePath path) {
		window.seriesModel.saveTreeNode();
	}
}
