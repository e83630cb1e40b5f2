/*
 * Gathers data files and optional settings into an ordered map of zip entry names to source paths
 * and hands it to ZipUtils to write the archive. Any duplicate entry name fails the whole backup
 * before the zip is written.
 */
package jp.elvera.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class EntireDataBackup {
	private EntireDataBackup() {
	}

	public static void create(Path destination, List<Path> dataPaths,
			Path plugins, Path presets, Path configuration) throws IOException {
		Map<String, Path> entries = new LinkedHashMap<>();
		// Each data path becomes a top-level entry named by its file name, so two paths that share
		// a name clash.
		for (Path source : dataPaths) {
			String name = source.getFileName().toString();
			if (entries.putIfAbsent(name, source) != null) {
				throw new IOException("Duplicate backup entry: " + name);
			}
		}

		addOptional(entries, "fastp-presets.json", presets);
		// Unlike Files.exists, this also proceeds when existence cannot be determined, and
		// Files.list then fails with an IOException.
		if (!Files.notExists(plugins)) {
			try (Stream<Path> children = Files.list(plugins)) {
				// Sorting plugin directories keeps the entry order stable, and the LinkedHashMap
				// preserves that order.
				for (Path plugin : children.filter(Files::isDirectory).sorted().toList()) {
					addOptional(entries, "plugins/" + plugin.getFileName() + "/settings.prefs",
							plugin.resolve("settings.prefs"));
				}
			}
			addOptional(entries, "plugins/jp.elvera.variationplugins_1.0/snpEff.config",
					plugins.resolve("jp.elvera.variationplugins_1.0/snpEff.config"));
		}
		addOptional(entries, "configuration-reference/config.xml", configuration);
		new ZipUtils().createZip(destination.toString(), entries);
	}

	private static void addOptional(Map<String, Path> entries, String name, Path source) throws IOException {
		// A missing optional source is skipped silently. A source that exists but is not a regular
		// file, such as a directory, aborts the backup.
		if (Files.notExists(source)) {
			return;
		}
		if (!Files.isRegularFile(source)) {
			throw new IOException("Cannot read backup settings file: " + source);
		}
		if (entries.putIfAbsent(name, source) != null) {
			throw new IOException("Duplicate backup entry: " + name);
		}
	}
}
