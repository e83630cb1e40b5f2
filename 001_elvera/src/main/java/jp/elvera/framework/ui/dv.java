package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * The New Folder button of a SaveRegionWindow: adds a folder of a free name ("New Folder", "New
 * Folder (2)", ...) to the chosen folder and starts editing its name.
 */
final class dv implements ActionListener {

	private final SaveRegionWindow window;

	dv(SaveRegionWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		TreePath selected = window.tree.getLeadSelectionPath();
		RegionItemTreeNode folder = (RegionItemTreeNode) window.tree.getModel().getRoot();
		if (selected != null) {
			RegionItemTreeNode node = (RegionItemTreeNode) selected.getLastPathComponent();
			folder = node.getKind() == RegionItemTreeNode.Kind.FOLDER || node.getParent() == null ? node
					: (RegionItemTreeNode) node.getParent();
		}
		String[] names = new String[folder.getChildCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((RegionItemTreeNode) folder.getChildAt(i)).getName();
		}
		String name = FrameworkUtilities.getUniqueName(IRegionTree.NEW_FOLDER_NAME, names);
		SaveRegionWindow.access$1100(window, name);
		// The tree shows the nodes through a model of its own, which the series does not notify.
		((DefaultTreeModel) window.tree.getModel()).nodeStructureChanged(folder);
		for (int i = 0; i < folder.getChildCount(); i++) {
			RegionItemTreeNode child = (RegionItemTreeNode) folder.getChildAt(i);
			if (child.getKind() == RegionItemTreeNode.Kind.FOLDER && name.equals(child.getName())) {
				TreePath path = new TreePath(child.getPath());
				window.tree.setSelectionPath(path);
				window.tree.startEditingAtPath(path);
				return;
			}
		}
	}
}
