package jp.elvera.framework.ui;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * The file name filter of the native file dialog of AdvancedFileChooser: a name passes when any of
 * the chooser's file filters accepts the file, or when there is no filter.
 */
final class AdvancedFileChooserFilenameFilter implements FilenameFilter {

	private final FileFilter[] filters;

	AdvancedFileChooserFilenameFilter(FileFilter[] filters) {
		this.filters = filters;
	}

	@Override
	public boolean accept(File dir, String name) {
		if (filters == null || filters.length == 0) {
			return true;
		}
		File file = new File(dir, name);
		for (FileFilter filter : filters) {
			if (filter.accept(file)) {
				return true;
			}
		}
		return false;
	}
}
