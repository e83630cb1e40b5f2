package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The New Folder button of a SaveMeasurementListWindow: adds a folder of a free name ("New
 * Folder", "New Folder (2)", ...) to the chosen folder and starts editing its name.
 */
final class cq implements ActionListener {

	private final SaveMeasurementListWindow window;

	cq(SaveMeasurementListWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (window.seriesModel.isLocked()) {
			return;
		}
		TreePath selected = window.tree.getLeadSelectionPath();
		SeriesItemTreeNode folder = (SeriesItemTreeNode) window.tree.getModel().getRoot();
		if (selected != null) {
			SeriesItemTreeNode node = (SeriesItemTreeNode) selected.getLastPathComponent();
			folder = node.getKind() == SeriesItemTreeNode.Kind.FOLDER || node.getParent() == null ? node
					: (SeriesItemTreeNode) node.getParent();
		}
		String name = freeName(folder);
		window.b(name);
		// The tree shows the nodes through a model of its own, which the series does not notify.
		((DefaultTreeModel) window.tree.getModel()).nodeStructureChanged(folder);
		for (Enumeration<TreeNode> children = folder.children(); children.hasMoreElements();) {
			SeriesItemTreeNode child = (SeriesItemTreeNode) children.nextElement();
			if (child.getKind() == SeriesItemTreeNode.Kind.FOLDER && name.equals(child.getName())) {
				TreePath path = new TreePath(child.getPath());
				window.tree.setSelectionPath(path);
				window.tree.startEditingAtPath(path);
				return;
			}
		}
	}

	private static String freeName(SeriesItemTreeNode folder) {
		String[] names = new String[folder.getChildCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((SeriesItemTreeNode) folder.getChildAt(i)).getName();
		}
		return jp.elvera.framework.FrameworkUtilities.getUniqueName(ISeries.NEW_FOLDER_NAME, names);
	}
}
