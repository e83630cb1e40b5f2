package jp.elvera.framework.ui;

import javax.swing.tree.TreePath;

import jp.elvera.framework.model.AbstractSeries;

/**
 * The buttons of a SaveTreeWindow. Create and Overwrite (and Enter in the name field, when one of
 * them is enabled) save the tree under the name into the chosen folder of the data set: the
 * selected folder or data set, or the folder of the selected tree. Cancel closes the window.
 */
final class SaveTreeSaveButtonListener extends SaveButtonListener {

	private final SaveTreeWindow window;

	SaveTreeSaveButtonListener(SaveTreeWindow window) {
		super(window, () -> window.cancelButton, () -> window.nameField, () -> window.createButton,
				() -> window.overwriteButton);
		this.window = window;
	}

	@Override
	boolean isValidName(String name) {
		return SaveTreeWindow.isValidName(window, name);
	}

	@Override
	void save(String name) {
		window.clusteredTree.setName(name);
		window.seriesModel.add(window.clusteredTree, AbstractSeries.createPathString(new TreePath(SaveTreeNewFolderActionListener.folder(
				window.tree).getPath())));
	}
}
