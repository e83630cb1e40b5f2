package jp.elvera.framework.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The selection in the tree of a SaveMeasurementListWindow: the names of the chosen folder are
 * collected again; a selected list gives its name to the name field when one list is saved.
 */
final class SaveMeasurementListTreeSelectionListener implements TreeSelectionListener {

	private final SaveMeasurementListWindow window;

	SaveMeasurementListTreeSelectionListener(SaveMeasurementListWindow window) {
		this.window = window;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = window.tree.getSelectionPath();
		window.treePath = path;
		SeriesItemTreeNode node = path == null ? null : (SeriesItemTreeNode) path.getLastPathComponent();
		if (node != null && window.mlList == null && node.isKindOfMeasurementList()) {
			window.nameField.setText(node.getName());
		}
		SaveMeasurementListWindow.collectNames(window, NewFolderActionListener.folder(window.tree, path));
		window.updateButtons();
	}
}
