package jp.elvera.framework.ui;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreePath;

/**
 * Keeps a folder name edited in the tree of a SaveTreeWindow (only folders are editable there).
 * The tree takes the new name after its listeners heard of the end of editing, so the work runs
 * afterwards.
 */
final class ed implements CellEditorListener {

	private final SaveTreeWindow window;
	private final JTree tree;

	ed(SaveTreeWindow window, JTree tree) {
		this.window = window;
		this.tree = tree;
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		final TreePath path = tree.getEditingPath() != null ? tree.getEditingPath() : tree.getSelectionPath();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				window.seriesModel.saveTreeNode();
				// The selection listener collects the names of the folder again.
				tree.getSelectionModel().clearSelection();
				tree.setSelectionPath(path);
			}
		});
	}

	@Override
	public void editingCanceled(ChangeEvent e) {
	}
}
