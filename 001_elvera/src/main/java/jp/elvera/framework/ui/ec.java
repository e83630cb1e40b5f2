package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreePath;

import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The buttons of a SaveTreeWindow. Create and Overwrite (and Enter in the name field, when one of
 * them is enabled) save the tree under the name into the chosen folder of the data set: the
 * selected folder or data set, or the folder of the selected tree. Cancel closes the window.
 */
final class ec implements ActionListener {

	private final SaveTreeWindow window;

	ec(SaveTreeWindow window) {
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
		if (!SaveTreeWindow.access$1200(window, name)) {
			return;
		}
		window.clusteredTree.setName(name);
		window.seriesModel.add(window.clusteredTree, AbstractSeries.createPathString(new TreePath(ef.folder(
				window.tree).getPath())));
		window.dispose();
	}
}
