package jp.elvera.framework.ui;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * Keeps a name edited in the tree of a SaveMeasurementListWindow: a folder name is saved with the
 * tree, a list name with the list. The tree takes the new name after its listeners heard of the
 * end of editing, so the work runs afterwards.
 */
final class cn implements CellEditorListener {

	private final SaveMeasurementListWindow window;
	private final JTree tree;

	cn(SaveMeasurementListWindow window, JTree tree) {
		this.window = window;
		this.tree = tree;
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		final TreePath path = tree.getEditingPath() != null ? tree.getEditingPath() : tree.getSelectionPath();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (path != null) {
					SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
					if (node.isKindOfMeasurementList()) {
						IMeasurementList list = window.seriesModel.getMeasurementList(node.getID());
						if (list != null && !node.getName().equals(list.getName())) {
							((DefaultMeasurementList) list).setName(node.getName());
							window.seriesModel.saveName(list);
						}
					} else {
						window.seriesModel.saveTreeNode();
					}
				}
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
