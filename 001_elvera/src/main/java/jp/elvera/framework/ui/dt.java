package jp.elvera.framework.ui;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * Keeps a name edited in the tree of a SaveRegionWindow: a folder name is saved with the tree, a
 * region name with the region. The tree takes the new name after its listeners heard of the end
 * of editing, so the work runs afterwards.
 */
final class dt implements CellEditorListener {

	private final SaveRegionWindow window;
	private final JTree tree;

	dt(SaveRegionWindow window, JTree tree) {
		this.window = window;
		this.tree = tree;
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		final TreePath path = tree.getEditingPath() != null ? tree.getEditingPath() : tree.getSelectionPath();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				IRegionTree regionTree = SubioPlatform.getInstance().getRegionManager().getRegionTree();
				if (path != null && regionTree != null) {
					RegionItemTreeNode node = (RegionItemTreeNode) path.getLastPathComponent();
					if (node.getKind() == RegionItemTreeNode.Kind.FOLDER) {
						regionTree.saveTreeNode();
					} else {
						IRegion region = regionTree.getRegion(node.getID());
						if (region != null && !node.getName().equals(region.getName())) {
							region.setName(node.getName());
							regionTree.saveName(region);
						}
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
