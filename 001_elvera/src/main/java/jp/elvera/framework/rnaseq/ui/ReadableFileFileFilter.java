/*
 * A chooser filter that shows every folder, and the readable files whose names end with one of the
 * extensions, ignoring case. With no extensions, it shows any readable file.
 */
package jp.elvera.framework.rnaseq.ui;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the readable files with one of the extensions.
 */
public class ReadableFileFileFilter extends FileFilter {
	private final String description;
	private final String[] extensions;

	public ReadableFileFileFilter(String description, String... extensions) {
		this.description = description;
		this.extensions = extensions.clone();
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase(Locale.ROOT);
		for (String extension : extensions) {
			if (name.endsWith(extension.toLowerCase(Locale.ROOT))) {
				return file.canRead();
			}
		}
		// Reached only when no extension matched. For example, "reads.txt" is hidden for ".fastq",
		// while an empty extension list accepts any readable file.
		return extensions.length == 0 && file.canRead();
	}

	@Override
	public String getDescription() {
		// For example, "FASTQ" with ".fq" and ".fastq" gives "FASTQ (*.fq, *.fastq)".
		return extensions.length == 0 ? description
				: description + " (*" + String.join(", *", extensions) + ")";
	}
}
