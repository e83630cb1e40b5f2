/*
 * Imports RNA-seq result TSV files. When gene_name is the measurement ID, it drops rows whose name
 * cell is the literal "null", but only for genes the reference annotation confirms have no name.
 * importRowFilter first scans the result file for candidate gene IDs. It then scans the GTF-style
 * annotation mapped to that file, and keeps candidates whose transcript lines carry no non-blank
 * gene_name or ref_gene_name. Results are cached per pair of files. If candidates exist but no
 * annotation file is available, the import fails with an IOException.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elvera.model.FormatModel;
import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.io.importsamples.ImportSampleLocationFilter;
import jp.elvera.io.importsamples.ImportSampleSignalFilter;
import jp.elvera.io.importsamples.SampleTSVFileImporter;
import jp.elvera.ui.datamanager.windows.importsample.rnaseq.RnaSeqPipelineResult;

final class RnaSeqSampleTSVFileImporter extends SampleTSVFileImporter {
	/**
	 * Captures the quoted gene_id value at the start of the attribute text or after a semicolon;
	 * for example, `gene_id "G1"; transcript_id "T1"` yields G1.
	 */
	private static final Pattern GENE = Pattern.compile("(?:^|;\\s*)gene_id\\s+\"([^\"]+)\"");
	/**
	 * Empty quotes also match, so blank names can be seen and then ignored.
	 */
	private static final Pattern NAME = Pattern.compile("(?:^|;\\s*)(?:gene_name|ref_gene_name)\\s+\"([^\"]*)\"");
	private final boolean symbols;
	/**
	 * Keys are normalized absolute paths, so lookups in importRowFilter match however the File
	 * path was spelled.
	 */
	private final Map<Path, Path> annotations = new HashMap<>();
	/**
	 * Maps a key built from the paths, sizes and modification times of both files to the gene IDs
	 * confirmed nameless. Entries live as long as the importer.
	 */
	private final Map<String, Set<String>> cache = new HashMap<>();

	RnaSeqSampleTSVFileImporter(ImportSampleSignalFilter signal, ImportSampleLocationFilter location,
			FormatModel format, List<RnaSeqPipelineResult> results) {
		super(signal, location, format, false);
		// When this is false, importRowFilter accepts every row.
		symbols = "gene_name".equals(format.getMeasurementID());
		if (results != null) {
			for (RnaSeqPipelineResult result : results) {
				if (result.getReferenceAnnotationPath() != null) {
					annotations.put(result.getResultFilePath().toAbsolutePath().normalize(),
							result.getReferenceAnnotationPath());
				}
			}
		}
	}

	@Override
	protected Predicate<String[]> importRowFilter(File file) throws IOException {
		if (!symbols) {
			return row -> true;
		}
		Path input = file.toPath().toAbsolutePath().normalize();
		Path annotation = annotations.get(input);
		Set<String> candidates = new HashSet<>();
		try (BufferedReader reader = PipelineTextIO.reader(input)) {
			// The header must be exactly these four tab-separated columns, or the file is
			// rejected.
			if (!"gene_id\tgene_name\ttpm\tcount".equals(reader.readLine())) {
				throw new IOException("Unexpected FASTQ result header: " + input);
			}
			String line;
			while ((line = reader.readLine()) != null) {
				checkInterrupted();
				// The -1 limit keeps trailing empty cells, so the four-cell check counts every
				// column.
				String[] cells = line.split("\t", -1);
				// A row becomes a candidate only if it has exactly four cells and its name cell is
				// the text "null".
				if (cells.length == 4 && cells[1].equals("null")) {
					candidates.add(cells[0]);
				}
			}
		}
		if (candidates.isEmpty()) {
			return row -> true;
		}
		if (annotation != null && Files.isRegularFile(annotation)) {
			// Size and modification time are part of the key, so rewriting either file makes the
			// cached entry miss.
			String key = input + ":" + Files.size(input) + ":" + Files.getLastModifiedTime(input) + ":" + annotation
					+ ":" + Files.size(annotation) + ":" + Files.getLastModifiedTime(annotation);
			Set<String> missing = cache.get(key);
			if (missing == null) {
				Set<String> seen = new HashSet<>();
				Set<String> named = new HashSet<>();
				try (BufferedReader reader = PipelineTextIO.reader(annotation)) {
					String line;
					while ((line = reader.readLine()) != null) {
						checkInterrupted();
						if (line.startsWith("#")) {
							continue;
						}
						// The limit of 9 keeps any tabs inside the attribute column within
						// columns[8].
						String[] columns = line.split("\t", 9);
						// Only complete nine-column lines whose attributes mention transcript_id
						// are inspected.
						if (columns.length != 9 || !columns[8].contains("transcript_id")) {
							continue;
						}
						Matcher gene = GENE.matcher(columns[8]);
						if (gene.find() && candidates.contains(gene.group(1))) {
							String id = gene.group(1);
							seen.add(id);
							Matcher name = NAME.matcher(columns[8]);
							// A gene counts as named if any of its lines has a non-blank name, so
							// one nameless line does not mark it missing.
							while (name.find()) {
								if (!name.group(1).isBlank()) {
									named.add(id);
								}
							}
						}
					}
				}
				// What remains are candidates found in the annotation without any name. Candidates
				// absent from the annotation never enter seen, so their rows are kept.
				seen.removeAll(named);
				missing = Set.copyOf(seen);
				cache.put(key, missing);
			}
			Set<String> confirmed = missing;
			// A row is dropped only when its name cell is "null" and its ID is confirmed nameless;
			// for example, {"G1","null","3.2","10"} with G1 confirmed is filtered out. Rows with
			// fewer than two cells always pass.
			return row -> row.length < 2 || !row[1].equals("null") || !confirmed.contains(row[0]);
		}
		// Reached when candidates exist but there is no mapped annotation or it is not a regular
		// file.
		throw new IOException("Reference annotation is required to resolve missing gene names in an older FASTQ result: "
				+ input);
	}

	/**
	 * This is called on every line, so a cancelled import stops long scans promptly.
	 */
	private static void checkInterrupted() throws InterruptedIOException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException("Gene name inspection cancelled");
		}
	}
}
