package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The New Folder button of a SaveTreeWindow: adds a folder of a free name ("New Folder", "New
 * Folder (2)", ...) to the chosen folder and starts editing its name.
 */
final class ef implements ActionListener {

	private final SaveTreeWindow window;

	ef(SaveTreeWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (window.seriesModel.isLocked()) {
			return;
		}
		SeriesItemTreeNode folder = folder(window.tree);
		String[] names = new String[folder.getChildCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((SeriesItemTreeNode) folder.getChildAt(i)).getName();
		}
		String name = FrameworkUtilities.getUniqueName(ISeries.NEW_FOLDER_NAME, names);
		window.seriesModel.add(name, AbstractSeries.createPathString(new TreePath(folder.getPath())));
		// The tree shows the nodes through a model of its own, which the series does not notify.
		((DefaultTreeModel) window.tree.getModel()).nodeStructureChanged(folder);
		for (int i = 0; i < folder.getChildCount(); i++) {
			SeriesItemTreeNode child = (SeriesItemTreeNode) folder.getChildAt(i);
			if (child.getKind() == SeriesItemTreeNode.Kind.FOLDER && name.equals(child.getName())) {
				TreePath path = new TreePath(child.getPath());
				window.tree.setSelectionPath(path);
				window.tree.startEditingAtPath(path);
				return;
			}
		}
	}

	/**
	 * The folder that the selection stands for: a selected folder or data set itself, else the
	 * parent of the selected node, or the root.
	 */
	static SeriesItemTreeNode folder(JTree tree) {
		SeriesItemTreeNode root = (SeriesItemTreeNode) tree.getModel().getRoot();
		TreePath path = tree.getLeadSelectionPath();
		if (path == null) {
			return root;
		}
		SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
		if (node.getKind() == SeriesItemTreeNode.Kind.FOLDER || node.getKind() == SeriesItemTreeNode.Kind.DATASET) {
			return node;
		}
		return node.getParent() == null ? root : (SeriesItemTreeNode) node.getParent();
	}
}
