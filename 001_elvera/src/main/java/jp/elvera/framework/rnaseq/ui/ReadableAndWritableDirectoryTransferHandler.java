/*
 * Accepts a dropped folder only when PathUtils.isValidReadableAndWritableDirectory passes for its
 * path. DroppedFileTransferHandler then writes the path into the field and passes other data to
 * the field's earlier handler.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.File;

import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * Takes a dropped folder that can be read and written.
 */
public class ReadableAndWritableDirectoryTransferHandler extends DroppedFileTransferHandler {
	private static final long serialVersionUID = 1L;

	public ReadableAndWritableDirectoryTransferHandler(JTextComponent component) {
		super(component);
	}

	@Override
	protected boolean accept(File directory) {
		return PathUtils.isValidReadableAndWritableDirectory(directory.getPath());
	}
}
