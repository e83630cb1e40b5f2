/*
 * A chooser filter that always shows folders, so the user can navigate, and otherwise shows only
 * existing files the program may execute. It uses the given description.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files this program may execute.
 */
public class ExecutableFileFileFilter extends FileFilter {
	private final String description;

	public ExecutableFileFileFilter(String description) {
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		// && binds more tightly than ||, so a folder passes without the executable test.
		return file.isDirectory() || file.isFile() && file.canExecute();
	}

	@Override
	public String getDescription() {
		return description;
	}
}
