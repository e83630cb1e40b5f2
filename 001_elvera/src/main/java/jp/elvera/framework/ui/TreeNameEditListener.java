package jp.elvera.framework.ui;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreePath;

/**
 * Keeps a name edited in the tree of a save window. The tree takes the new name after its
 * listeners heard of the end of editing, so the work runs afterwards; then the edited node is
 * selected again. The subclasses say how the name is saved.
 */
abstract class TreeNameEditListener implements CellEditorListener {

	private final JTree tree;

	TreeNameEditListener(JTree tree) {
		this.tree = tree;
	}

	/**
	 * Saves the name edited at the path, which is null where no node was edited or selected.
	 */
	abstract void save(TreePath path);

	@Override
	public void editingStopped(ChangeEvent e) {
		final TreePath path = tree.getEditingPath() != null ? tree.getEditingPath() : tree.getSelectionPath();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				save(path);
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
