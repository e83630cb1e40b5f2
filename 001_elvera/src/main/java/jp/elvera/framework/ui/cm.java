package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreePath;

import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The buttons of a SaveMeasurementListWindow. Create and Overwrite (and Enter in the name field,
 * when one of them is enabled) save under the name into the chosen folder: the selected folder, or
 * the folder of the selected item, or the root. A list of lists goes into a folder of that name.
 * Cancel closes the window.
 */
final class cm implements ActionListener {

	private final SaveMeasurementListWindow window;

	cm(SaveMeasurementListWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == window.cancelButton) {
			window.dispose();
			return;
		}
		if (source == window.nameField && !window.createButton.isEnabled() && !window.overwriteButton.isEnabled()) {
			return;
		}
		String name = window.nameField.getText();
		if (!window.c(name)) {
			return;
		}
		String folderPath = AbstractSeries.createPathString(new TreePath(folder().getPath()));
		if (window.mlList != null) {
			window.seriesModel.add(name, folderPath);
			String path = folderPath + "//" + name;
			for (Object measurementList : window.mlList) {
				window.seriesModel.add((IMeasurementList) measurementList, path);
			}
		} else {
			((DefaultMeasurementList) window.measurementList).setName(name);
			window.seriesModel.add(window.measurementList, folderPath);
		}
		window.dispose();
	}

	private SeriesItemTreeNode folder() {
		SeriesItemTreeNode root = (SeriesItemTreeNode) window.tree.getModel().getRoot();
		TreePath path = window.tree.getLeadSelectionPath();
		if (path == null) {
			return root;
		}
		SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
		if (node.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
			return node;
		}
		return node.getParent() == null ? root : (SeriesItemTreeNode) node.getParent();
	}
}
