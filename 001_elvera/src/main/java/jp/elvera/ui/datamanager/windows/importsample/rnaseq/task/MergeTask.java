/*
 * Merges per-sample gene tables (gene_id, gene_name, tpm, count) into one wide table with a
 * tpm/count column pair per sample, and rows sorted by gene ID. call() first runs
 * transcriptInputs(), which checks transcriptSources against the gene samples and reorders it in
 * place to match. The gene table is written before the optional transcript merge through
 * TranscriptExpressionTable. cleanup() deletes whatever outputs exist.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq.task;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.rnaseq.pipeline.TranscriptExpressionTable;
import jp.elvera.framework.rnaseq.task.PublishableTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class MergeTask extends PublishableTask {
	private static final Logger LOGGER = Logger.getLogger(MergeTask.class.getName());
	private static final int COLUMN_LENGTH = 4;
	private static final int GENE_ID_COLUMN_INDEX = 0;
	private static final int GENE_NAME_COLUMN_INDEX = 1;
	private static final int TPM_COLUMN_INDEX = 2;
	private static final int COUNT_COLUMN_INDEX = 3;

	/**
	 * Insertion order sets the sample column order in the merged header and rows.
	 */
	private final LinkedHashMap<String, Path> sources;
	private final Path destination;
	private final LinkedHashMap<String, Path> transcriptSources;
	private final Path transcriptDestination;

	/**
	 * With this constructor the transcript merge step is skipped.
	 */
	public MergeTask(LinkedHashMap<String, Path> sources, Path destination) {
		this(sources, destination, null, null);
	}

	public MergeTask(LinkedHashMap<String, Path> sources, Path destination,
	                 LinkedHashMap<String, Path> transcriptSources, Path transcriptDestination) {
		// Both transcript fields may be null; a null transcriptDestination skips the transcript
		// merge.
		this.transcriptSources = transcriptSources;
		this.transcriptDestination = transcriptDestination;
		Validate.notNull(sources, "sources is null.");
		Validate.notNull(destination, "destination is null.");
		this.sources = sources;
		this.destination = destination;
	}

	@Override
	public Map<String, Object> call() {
		// Run before any output is written, so a sample mismatch fails early; it also mutates
		// transcriptSources.
		transcriptInputs();

		// Validate
		Validate.validState(CollectionUtils.isNotEmpty(sources.entrySet()), "sources is empty.");
		Validate.validState(sources.keySet().stream().allMatch(StringUtils::isNotEmpty), "sources contains null or empty sample name: %s", sources);
		Validate.validState(sources.values().stream().allMatch(path -> path != null && Files.exists(path) && Files.isRegularFile(path) && Files.isReadable(path)), "sources contains non-existing, non-file or non-readable elements: %s", sources);
		Validate.validState(Files.notExists(destination), "destination already exists: %s", destination);
		Validate.validState(Files.exists(destination.getParent()), "The parent of destination doesn't exist: %s", destination.getParent());

		// Log: Starting
		notifyTitlePublished("Merging gene expression results");

		// Merge
		SortedMap<String, String> geneNamesById = new TreeMap<>();
		Map<String, Map<String, BigDecimal>> tpmsById = new HashMap<>();
		Map<String, Map<String, BigDecimal>> countsById = new HashMap<>();
		for (Map.Entry<String, Path> entry : sources.entrySet()) {
			String sampleName = entry.getKey();
			Path source = entry.getValue();
			try (BufferedReader reader = PipelineTextIO.reader(source)) {
				// Log
				notifyPublished(String.format("Started reading %s.", source));

				// The header line is skipped, rows with fewer than four columns are ignored, and
				// extra columns are dropped.
				reader.lines()
						.skip(1)
						.map(line -> line.split("\t"))
						.filter(values -> COLUMN_LENGTH <= values.length)
						.forEach(values -> {
							if (cancellationRequested()) {
								throw new CancellationException("Task cancelled");
							}
							String geneId = values[GENE_ID_COLUMN_INDEX];
							String geneName = values[GENE_NAME_COLUMN_INDEX];
							// BigDecimal writes values back with the same digits it read, e.g.
							// "3.750" stays "3.750". A non-numeric value throws and aborts the
							// merge, since only IOException is caught below.
							BigDecimal tpm = new BigDecimal(values[TPM_COLUMN_INDEX]);
							BigDecimal count = new BigDecimal(values[COUNT_COLUMN_INDEX]);
							// The first sample's gene name wins, and a duplicate gene row within
							// one sample keeps its first values.
							geneNamesById.putIfAbsent(geneId, geneName);
							tpmsById.putIfAbsent(geneId, new HashMap<>());
							tpmsById.get(geneId).putIfAbsent(sampleName, tpm);
							countsById.putIfAbsent(geneId, new HashMap<>());
							countsById.get(geneId).putIfAbsent(sampleName, count);
						});

				// Log
				notifyPublished(String.format("Finished reading %s.", source));
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, String.format("Failed to read %s.", source));
				throw new RuntimeException(String.format("Cannot read %s.", source), e);
			}
		}
		try (BufferedWriter writer = PipelineTextIO.writer(destination)) {
			// Log
			notifyPublished(String.format("Started writing %s.", destination));

			// With samples A and B the header is gene_id, gene_name, A_tpm, A_count, B_tpm,
			// B_count.
			writer.write(String.format("gene_id\tgene_name\t%s",
					sources.keySet().stream()
							.map(name -> Stream.of("tpm", "count")
									.map(v -> String.format("%s_%s", name, v))
									.collect(Collectors.joining("\t"))
							).collect(Collectors.joining("\t"))));
			writer.newLine();
			for (Map.Entry<String, String> entry : geneNamesById.entrySet()) {
				if (cancellationRequested()) {
					throw new CancellationException("Task cancelled");
				}
				String geneId = entry.getKey();
				String geneName = entry.getValue();
				// Never null here, because all three maps are filled together for each gene read.
				Map<String, BigDecimal> tpms = tpmsById.get(geneId);
				Map<String, BigDecimal> counts = countsById.get(geneId);

				// Write.
				List<Number> variables = new ArrayList<>();
				sources.keySet().forEach(sampleName -> {
					// A sample lacking the gene gets 0 for both values, e.g. a gene found only in
					// A is written with 0 and 0 under B.
					variables.add(tpms.getOrDefault(sampleName, BigDecimal.ZERO));
					variables.add(counts.getOrDefault(sampleName, BigDecimal.ZERO));
				});
				writer.write(String.format("%s\t%s\t%s", geneId, geneName, variables.stream().map(Objects::toString).collect(Collectors.joining("\t"))));
				writer.newLine();
			}

			// Log
			notifyPublished(String.format("Finished writing %s.", destination));
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, String.format("Failed to write %s.", destination));
			throw new RuntimeException(String.format("Cannot merge files into %s.", destination), e);
		}

		// Log
		notifyPublished("");

		Map<String, Object> result = new HashMap<>();
		result.put("class", getClass());
		result.put("sources", sources);
		result.put("destination", destination);
		// The gene table already exists at this point; a failed transcript merge leaves it in
		// place and rethrows the error unchecked.
		if (transcriptDestination != null) {
			try {
				TranscriptExpressionTable.merge(
						transcriptSources,
						transcriptDestination);
			} catch (IOException error) {
				throw new UncheckedIOException(error);
			}
			result.put("transcriptSources", transcriptSources);
			result.put("transcriptDestination", transcriptDestination);
		}
		return result;
	}

	/**
	 * Returns the transcript paths in gene-sample order, or an empty list when there are no
	 * transcript sources. Throws if any gene sample lacks a transcript source.
	 */
	public List<Path> transcriptInputs() {
		if (transcriptSources == null) {
			return List.of();
		}
		// Removing keys through keySet() drops those entries from the map itself, so extra
		// transcript samples are discarded.
		transcriptSources.keySet().retainAll(sources.keySet());
		Validate.validState(transcriptSources.keySet().equals(sources.keySet()),
				"Transcript sources do not match gene samples");
		LinkedHashMap<String, Path> ordered = new LinkedHashMap<>();
		sources.keySet().forEach(sample -> ordered.put(sample, transcriptSources.get(sample)));
		// The map is refilled rather than replaced because the field is final; callers holding the
		// same map see the new order.
		transcriptSources.clear();
		transcriptSources.putAll(ordered);
		return sources.keySet().stream()
				.map(transcriptSources::get)
				.collect(Collectors.toList());
	}

	public void cleanup() {
		try {
			// A failure deleting the gene table skips the transcript delete, and the warning names
			// only the gene table.
			Files.deleteIfExists(destination);
			if (transcriptDestination != null) {
				Files.deleteIfExists(transcriptDestination);
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, String.format("Failed to delete %s.", destination), e);
		}
	}
}
