/*
 * Accepts a dropped file only when PathUtils.isValidReadableFile passes for its path and the
 * extensions given here. DroppedFileTransferHandler then writes the path into the field.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.File;

import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * Takes a dropped readable file with one of the extensions.
 */
public class ReadableFileTransferHandler extends DroppedFileTransferHandler {
	private static final long serialVersionUID = 1L;

	private final String[] extensions;

	public ReadableFileTransferHandler(JTextComponent component, String... extensions) {
		super(component);
		// Cloned, so later changes to the caller's array don't alter the check.
		this.extensions = extensions.clone();
	}

	@Override
	protected boolean accept(File file) {
		return PathUtils.isValidReadableFile(file.getPath(), extensions);
	}
}
