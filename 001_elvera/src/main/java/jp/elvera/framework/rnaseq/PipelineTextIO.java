package jp.elvera.framework.rnaseq;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPOutputStream;

/**
 * UTF-8 text files of the pipeline. Names ending in ".gz" are written gzip-compressed; reading
 * decompresses gzip data whatever the name.
 */
public final class PipelineTextIO {
	private PipelineTextIO() {
	}

	public static BufferedReader reader(Path path) throws IOException {
		return new BufferedReader(new InputStreamReader(PathUtils.createInputStream(path), StandardCharsets.UTF_8));
	}

	/**
	 * Opens with the given options (default: create or truncate).
	 */
	public static BufferedWriter writer(Path path, OpenOption... options) throws IOException {
		OutputStream output = Files.newOutputStream(path, options);
		if (path.getFileName().toString().endsWith(".gz")) {
			output = new GZIPOutputStream(output, 65536);
		}
		return new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
	}

	/**
	 * Replaces the file's content at once: the text goes to NAME.tmp beside it (plain UTF-8, whatever
	 * the name), which is then moved over the file atomically.
	 */
	public static void replace(Path target, String text) throws IOException {
		Path temporary = target.resolveSibling(target.getFileName() + ".tmp");
		Files.writeString(temporary, text, StandardCharsets.UTF_8);
		Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}
}
