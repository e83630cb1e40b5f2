package jp.elvera.framework.ui;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * Keeps a name edited in the tree of a SaveMeasurementListWindow: a folder name is saved with the
 * tree, a list name with the list.
 */
final class SaveMeasurementListTreeNameEditListener extends TreeNameEditListener {

	private final SaveMeasurementListWindow window;

	SaveMeasurementListTreeNameEditListener(SaveMeasurementListWindow window, JTree tree) {
		super(tree);
		this.window = window;
	}

	@Override
	void save(TreePath path) {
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
	}
}
