package jp.elvera.framework.rnaseq;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Checks the paths that the RNA-seq pipeline settings hold, and opens input files.
 */
public final class PathUtils {
	private PathUtils() {
	}

	/**
	 * True for an existing regular file that this process may execute.
	 */
	public static boolean isValidExecutableFile(String path) {
		Path file = toPath(path);
		return file != null && Files.isRegularFile(file) && Files.isExecutable(file);
	}

	/**
	 * True for an existing readable regular file whose name ends with one of the extensions
	 * (ignoring case). No extension means any name.
	 */
	public static boolean isValidReadableFile(String path, String... extensions) {
		Path file = toPath(path);
		if (file == null || !Files.isRegularFile(file) || !Files.isReadable(file)) {
			return false;
		}
		if (extensions == null || extensions.length == 0) {
			return true;
		}
		String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
		for (String extension : extensions) {
			if (name.endsWith(extension.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for an existing directory that can be read and written.
	 */
	public static boolean isValidReadableAndWritableDirectory(String path) {
		Path directory = toPath(path);
		return directory != null && Files.isDirectory(directory) && Files.isReadable(directory)
				&& Files.isWritable(directory);
	}

	/**
	 * Trims the text and removes one pair of surrounding quotes, as left by "Copy as path".
	 */
	public static String unquoteExecutablePath(String path) {
		if (path == null) {
			return "";
		}
		String text = path.strip();
		if (text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"")
				|| text.startsWith("'") && text.endsWith("'"))) {
			text = text.substring(1, text.length() - 1).strip();
		}
		return text;
	}

	/**
	 * Opens a file for reading; gzip data (found by its magic number) is decompressed.
	 */
	public static InputStream createInputStream(Path path) throws IOException {
		InputStream input = new BufferedInputStream(Files.newInputStream(path), 65536);
		input.mark(2);
		int first = input.read();
		int second = input.read();
		input.reset();
		if (first == 0x1f && second == 0x8b) {
			return new GZIPInputStream(input, 65536);
		}
		return input;
	}

	private static Path toPath(String path) {
		if (path == null || path.isBlank()) {
			return null;
		}
		try {
			return Path.of(path);
		} catch (InvalidPathException e) {
			return null;
		}
	}
}
