package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The New Folder button of a SaveMeasurementListWindow: adds a folder of a free name ("New
 * Folder", "New Folder (2)", ...) to the chosen folder and starts editing its name.
 */
final class SaveMeasurementListNewFolderActionListener implements ActionListener {

	private final SaveMeasurementListWindow window;

	SaveMeasurementListNewFolderActionListener(SaveMeasurementListWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (window.seriesModel.isLocked()) {
			return;
		}
		SeriesItemTreeNode folder = NewFolderActionListener.folder(window.tree);
		String name = NewFolderActionListener.freeName(folder, ISeries.NEW_FOLDER_NAME);
		window.addNewItem(name);
		NewFolderActionListener.editNewFolder(window.tree, folder, name);
	}
}
