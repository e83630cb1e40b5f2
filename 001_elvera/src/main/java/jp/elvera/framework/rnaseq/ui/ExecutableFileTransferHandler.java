/*
 * Accepts a dropped file only when PathUtils.isValidExecutableFile passes for its path. Reading
 * the drop, passing paste through and updating the field are all done by
 * DroppedFileTransferHandler.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.File;

import javax.swing.text.JTextComponent;

import jp.elvera.framework.rnaseq.PathUtils;

/**
 * Takes a dropped executable file.
 */
public class ExecutableFileTransferHandler extends DroppedFileTransferHandler {
	private static final long serialVersionUID = 1L;

	public ExecutableFileTransferHandler(JTextComponent component) {
		super(component);
	}

	@Override
	protected boolean accept(File file) {
		return PathUtils.isValidExecutableFile(file.getPath());
	}
}
