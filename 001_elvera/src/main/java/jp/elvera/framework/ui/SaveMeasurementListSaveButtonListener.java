package jp.elvera.framework.ui;

import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurementList;

/**
 * The buttons of a SaveMeasurementListWindow. Create and Overwrite (and Enter in the name field,
 * when one of them is enabled) save under the name into the chosen folder: the selected folder, or
 * the folder of the selected item, or the root. A list of lists goes into a folder of that name.
 * Cancel closes the window.
 */
final class SaveMeasurementListSaveButtonListener extends SaveButtonListener {

	private final SaveMeasurementListWindow window;

	SaveMeasurementListSaveButtonListener(SaveMeasurementListWindow window) {
		super(window, () -> window.cancelButton, () -> window.nameField, () -> window.createButton,
				() -> window.overwriteButton);
		this.window = window;
	}

	@Override
	boolean isValidName(String name) {
		return window.isValidName(name);
	}

	@Override
	void save(String name) {
		String folderPath = NewFolderActionListener.folderPath(window.tree);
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
	}
}
