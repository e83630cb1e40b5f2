package jp.elvera.framework.rnaseq;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

/**
 * Finds FASTQ files in a folder and groups them into samples.
 */
public final class FastqFileUtils {
	private static final Pattern FASTQ = Pattern.compile("(?i)^(.+?)\\.(fastq|fq)(\\.gz)?$");
	/** The read number of a mate file: S1_R1_001, S1_R2, S1_1, S1.2 ... */
	private static final Pattern MATE = Pattern.compile("^(.*)([._-]R?)([12])((?:[._-]\\d+)?)$", Pattern.CASE_INSENSITIVE);

	private FastqFileUtils() {
	}

	/**
	 * The FASTQ files (.fastq, .fq, optionally .gz) directly in the folder, sorted by name. An
	 * unreadable folder gives an empty list.
	 */
	public static List<Path> listFastqFiles(Path directory) {
		try (Stream<Path> files = Files.list(directory)) {
			return files.filter(Files::isRegularFile)
					.filter(path -> FASTQ.matcher(path.getFileName().toString()).matches())
					.sorted()
					.toList();
		} catch (IOException | RuntimeException e) {
			return List.of();
		}
	}

	/**
	 * Single end: one sample per file, named after the file. Paired end: read 1 and read 2 files
	 * that differ only in the read number form one sample named without it; a file without its
	 * mate is left out. Samples keep file-name order.
	 */
	public static LinkedHashMap<String, List<Path>> groupFastqFiles(List<Path> files, boolean paired) {
		LinkedHashMap<String, List<Path>> samples = new LinkedHashMap<>();
		if (!paired) {
			for (Path file : files) {
				samples.put(baseName(file), List.of(file));
			}
			return samples;
		}
		Map<String, Path[]> mates = new TreeMap<>();
		for (Path file : files) {
			Matcher matcher = MATE.matcher(baseName(file));
			if (!matcher.matches()) {
				continue;
			}
			String name = matcher.group(1);
			mates.computeIfAbsent(name, key -> new Path[2])[Integer.parseInt(matcher.group(3)) - 1] = file;
		}
		mates.forEach((name, pair) -> {
			if (pair[0] != null && pair[1] != null) {
				samples.put(name, List.of(pair[0], pair[1]));
			}
		});
		return samples;
	}

	public static void showEmptyDirectoryMessageDialog(Component parent) {
		JOptionPane.showMessageDialog(parent,
				"The directory contains no FASTQ files (*.fastq, *.fq, *.fastq.gz, *.fq.gz).",
				"No FASTQ Files", JOptionPane.WARNING_MESSAGE);
	}

	private static String baseName(Path file) {
		Matcher matcher = FASTQ.matcher(file.getFileName().toString());
		return matcher.matches() ? matcher.group(1) : file.getFileName().toString().toLowerCase(Locale.ROOT);
	}
}
