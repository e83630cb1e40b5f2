/*
 * Turns one sample's StringTie-style GTF into two tab-separated tables: a per-transcript table and
 * a per-gene table of expressed genes, each with TPM and an estimated read count. call() runs the
 * work on a task executor and parks the Future in a shared volatile field, so cleanup() can cancel
 * it from another thread and then delete both outputs. The GTF is read once into maps keyed by
 * gene and transcript ID, and both tables are written from those maps. Counts are coverage times
 * exon-summed length divided by the mean read length from a JSON report, rounded up.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq.task;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.rnaseq.pipeline.TranscriptExpressionTable;
import jp.elvera.framework.rnaseq.task.FastpReport;
import jp.elvera.framework.rnaseq.task.PostAlignmentTask;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.HashSetValuedHashMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class ExportCountAndTpmTask extends PostAlignmentTask {
	private static final Logger LOGGER = Logger.getLogger(ExportCountAndTpmTask.class.getName());

	private final Path source;
	private final Path destination;
	private final Path transcriptDestination;
	private final Path json;
	/**
	 * Written by call() as soon as the work is submitted; volatile so that cleanup() on another
	 * thread sees it and can cancel the running work.
	 */
	private volatile Future<Map<String, Object>> future;

	public ExportCountAndTpmTask(String sampleName, Path source, Path destination, Path json, Path transcriptDestination) {
		super(sampleName);
		this.transcriptDestination = Objects.requireNonNull(transcriptDestination);
		Validate.notEmpty(sampleName, "sampleName is null or empty.");
		Validate.notNull(source, "source is null.");
		Validate.notNull(destination, "destination is null.");
		Validate.notNull(json, "json is null.");
		this.source = source;
		this.destination = destination;
		this.json = json;
	}

	@Override
	public Map<String, Object> call() throws Exception {
		ExecutorService es = newTaskExecutor();
		// The local copy keeps get() working even if cleanup() nulls the field while the work
		// runs.
		Future<Map<String, Object>> submitted = future = es.submit(() -> {
			// These checks run inside the worker, so a failure reaches the caller wrapped in an
			// ExecutionException from get().
			Validate.validState(Files.exists(source) && Files.isRegularFile(source) && Files.isReadable(source), "source is non-existing, non-file or non-readable: %s", source);
			Validate.validState(Files.notExists(destination), "destination already exists: %s", destination);
			Validate.validState(Files.exists(destination.getParent()), "the parent of destination does not exist: %s", destination.getParent());
			Validate.validState(Files.exists(json), "json does not exist: %s", json);

			// Log: Starting
			notifyTitlePublished(String.format("Sample: %s", sampleName));

			// Insertion order is first-seen order in the GTF, which fixes the gene order in both
			// output tables.
			Map<String, String> geneNameByGeneId = new LinkedHashMap<>();
			// Set-valued, so a transcript that appears on many exon lines is listed once under its
			// gene.
			MultiValuedMap<String, String> transcriptIdsByGeneId = new HashSetValuedHashMap<>();
			// Every transcript seen gets a zero entry here, so the length lookups when writing
			// never return null for an ID in transcriptIdsByGeneId.
			Map<String, Long> transcriptLengthByTranscriptId = new HashMap<>();
			Map<String, Float> coverageByTranscriptId = new HashMap<>();
			Map<String, Float> tpmByTranscriptId = new HashMap<>();
			try (BufferedReader reader = PipelineTextIO.reader(source)) {
				// Log
				notifyPublished(String.format("Started reading %s.", source));

				// Comment lines are dropped before parsing because the record constructor rejects
				// them.
				reader.lines()
						.filter(line -> !line.startsWith("#"))
						.forEach(line -> {
							if (cancellationRequested()) {
								throw new CancellationException("Task cancelled");
							}
							StringTieGtfRecord record;
							try {
								record = new StringTieGtfRecord(line);
							} catch (IllegalArgumentException e) {
								LOGGER.log(Level.WARNING, String.format("Invalid GTF record: %s", line), e);
								return;
							}
							geneNameByGeneId.putIfAbsent(record.geneId, record.geneName);
							transcriptIdsByGeneId.put(record.geneId, record.transcriptId);
							transcriptLengthByTranscriptId.putIfAbsent(record.transcriptId, 0L);
							if (record.isTranscript()) {
								// Only the first transcript line's coverage and TPM are kept for a
								// given ID.
								coverageByTranscriptId.putIfAbsent(record.transcriptId, record.coverage);
								tpmByTranscriptId.putIfAbsent(record.transcriptId, record.tpm);
							} else if (record.isExon()) {
								// Exon lengths add up per transcript, e.g. exons 100–199 and
								// 300–349 give 100 + 50 = 150.
								transcriptLengthByTranscriptId.put(record.transcriptId, transcriptLengthByTranscriptId.get(record.transcriptId) + record.transcriptLength());
							}
						});

				// Log
				notifyPublished(String.format("Finished reading %s.", source));
			}

			// CREATE_NEW makes this open fail if the transcript table already exists.
			try (BufferedWriter writer = PipelineTextIO.writer(transcriptDestination, StandardOpenOption.CREATE_NEW)) {
				writer.write("transcript_id\tgene_id\tgene_name\ttpm\tcount");
				writer.newLine();

				// The JSON report is parsed again for each table, so both tables use the same read
				// length.
				int readLength = getReadLength();
				for (String geneId: geneNameByGeneId.keySet()) {
					// TreeSet sorts the transcript IDs within each gene.
					for (String transcriptId: new TreeSet<>(transcriptIdsByGeneId.get(geneId))) {
						float tpm = tpmByTranscriptId.getOrDefault(transcriptId, 0.0f);
						// Float arithmetic rounded up, e.g. coverage 2.5 × length 150 / read
						// length 100 = 3.75, which gives 4.
						int count = (int) Math.ceil(
								(coverageByTranscriptId.getOrDefault(transcriptId, 0.0f) * transcriptLengthByTranscriptId.get(transcriptId).longValue()) / readLength
						);
						TranscriptExpressionTable.writeRow(writer, transcriptId, geneId, geneNameByGeneId.get(geneId), tpm, count);
					}
				}
			}

			// Unlike the transcript table, this open does not use CREATE_NEW; absence of the file
			// was checked at the start instead.
			try (BufferedWriter writer = PipelineTextIO.writer(destination)) {
				int readLength = getReadLength();

				// Log
				notifyPublished(String.format("Started writing into %s.", destination));

				// Write a header of the destination.
				writer.write(String.join("\t", "gene_id", "gene_name", "tpm", "count"));
				writer.newLine();

				// Write a line for every expressed gene.
				geneNameByGeneId.forEach((geneId, geneName) -> {
					if (cancellationRequested()) {
						throw new CancellationException("Task cancelled");
					}
					Collection<String> transcriptIds = transcriptIdsByGeneId.get(geneId);
					// Gene TPM is the sum of its transcripts' TPMs, added as doubles and then
					// narrowed to float.
					float geneTpm = (float) transcriptIds.stream()
							.mapToDouble(transcriptId -> tpmByTranscriptId.getOrDefault(transcriptId, 0.0f))
							.sum();
					// Each transcript is rounded up before summing, so two transcripts at 0.2
					// reads each give a gene count of 2, not 1.
					int geneCount = transcriptIds.stream()
							.mapToInt(transcriptId -> (int) Math.ceil(
									(coverageByTranscriptId.getOrDefault(transcriptId, 0.0f) * transcriptLengthByTranscriptId.get(transcriptId).longValue()) / readLength
							))
							.sum();
					// Genes with no TPM and no count are left out of the gene table only; the
					// transcript table keeps every transcript.
					if (geneTpm <= 0 && geneCount <= 0) {
						return;
					}
					try {
						// A null gene name becomes an empty column.
						writer.write(Stream.of(geneId, geneName, geneTpm, geneCount)
								.map(e -> Objects.toString(e, ""))
								.collect(Collectors.joining("\t")));
						writer.newLine();
					} catch (IOException e) {
						// The checked exception is wrapped because the forEach lambda cannot throw
						// it.
						throw new RuntimeException(String.format("Failed to write into %s", destination), e);
					}
				});

				// Log
				notifyPublished(String.format("Finished writing into %s.", destination));
			}

			// Log
			notifyPublished("");

			Map<String, Object> result = new HashMap<>();
			result.put("class", getClass());
			result.put("sampleName", sampleName);
			result.put("source", source);
			result.put("destination", destination);
			// This is the number of data rows in the gene table, with the header excluded.
			result.put("transcriptCount", countTranscripts());
			return result;
		});
		try {
			return submitted.get();
		} finally {
			// The executor is created per call and shut down whether get() returns or throws.
			es.shutdown();
		}
	}

	/**
	 * Interrupts any running work, then deletes both outputs. If the first delete throws, the
	 * second is skipped, and the warning names only the gene table.
	 */
	public void cleanup() {
		if (future != null) {
			future.cancel(true);
			future = null;
		}
		try {
			Files.deleteIfExists(destination);
			Files.deleteIfExists(transcriptDestination);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, String.format("Failed to delete %s.", destination), e);
		}
	}

	/**
	 * The underscore naming policy maps JSON keys such as read1_mean_length onto the camel-case
	 * fields of FastpReport. The result is the mean read-1 length before filtering.
	 */
	private int getReadLength() {
		try (BufferedReader reader = PipelineTextIO.reader(json)) {
			FastpReport report = new GsonBuilder()
					.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
					.create()
					.fromJson(reader, FastpReport.class);
			return report.summary.beforeFiltering.read1MeanLength;
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, String.format("Failed to read %s.", json), e);
			throw new RuntimeException(String.format("Cannot read %s.", json), e);
		}
	}

	/**
	 * Rereads the finished gene table and counts every line after the first.
	 */
	private long countTranscripts() {
		try (BufferedReader reader = PipelineTextIO.reader(destination)) {
			return reader.lines()
					// Skip a header.
					.skip(1)
					.count();
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, String.format("Failed to read %s.", destination), e);
			throw new RuntimeException(String.format("Cannot read %s", destination), e);
		}
	}

	/**
	 * Parses one tab-separated GTF line, using only the feature, start, end and attribute columns.
	 */
	private static final class StringTieGtfRecord {
		private static final int FEATURE_COLUMN_INDEX = 2;
		private static final int START_COLUMN_INDEX = 3;
		private static final int END_COLUMN_INDEX = 4;
		private static final int ATTRIBUTES_COLUMN_INDEX = 8;
		/**
		 * The greedy leading ".*" means that if a key occurs more than once in the attributes, its
		 * last occurrence wins.
		 */
		private static final Pattern GENE_ID_PATTERN = Pattern.compile("^.*gene_id \"([^\"]+)\".*$");
		private static final Pattern TRANSCRIPT_ID_PATTERN = Pattern.compile("^.*transcript_id \"([^\"]+)\".*$");
		private static final Pattern GENE_NAME_PATTERN = Pattern.compile("^.*gene_name \"([^\"]+)\".*$");
		private static final Pattern REF_GENE_NAME_PATTERN = Pattern.compile("^.*ref_gene_name \"([^\"]+)\".*$");
		private static final Pattern COVERAGE_PATTERN = Pattern.compile("^.*cov \"([^\"]+)\".*$");
		private static final Pattern TPM_PATTERN = Pattern.compile("^.*TPM \"([^\"]+)\".*$");
		private static final String FEATURE_EXON = "exon";
		private static final String FEATURE_TRANSCRIPT = "transcript";

		private final String feature;
		public final long start;
		public final long end;
		public final String geneId;
		public final String transcriptId;
		public final String geneName;
		private final float coverage;
		public final float tpm;

		public StringTieGtfRecord(String line) {
			Validate.notEmpty(line, "line is null or empty.");
			Validate.isTrue(!line.startsWith("#"), "line is a comment line: %s", line);

			String[] values = line.split("\t");
			feature = values[FEATURE_COLUMN_INDEX];
			long start = Long.parseLong(values[START_COLUMN_INDEX]);
			long end = Long.parseLong(values[END_COLUMN_INDEX]);
			// Start and end are ordered here, so transcriptLength() is positive even when the
			// columns are reversed.
			this.start = Math.min(start, end);
			this.end = Math.max(start, end);

			String attributes = values[ATTRIBUTES_COLUMN_INDEX];
			Matcher m = GENE_ID_PATTERN.matcher(attributes);
			geneId = m.find() ? m.group(1) : null;
			// A record without a gene ID or a transcript ID is rejected, and the reader loop skips
			// it.
			if (StringUtils.isEmpty(geneId)) {
				throw new IllegalArgumentException();
			}
			m = TRANSCRIPT_ID_PATTERN.matcher(attributes);
			transcriptId = m.find() ? m.group(1) : null;
			if (StringUtils.isEmpty(transcriptId)) {
				throw new IllegalArgumentException();
			}
			m = GENE_NAME_PATTERN.matcher(attributes);
			String geneName = m.find() ? m.group(1) : null;
			if (geneName == null) {
				m = REF_GENE_NAME_PATTERN.matcher(attributes);
				if (m.find()) {
					geneName = m.group(1);
				}
			}
			this.geneName = geneName;
			m = COVERAGE_PATTERN.matcher(attributes);
			// Coverage and TPM default to 0 when the attribute is absent.
			coverage = m.find() ? Float.parseFloat(m.group(1)) : 0.0f;
			m = TPM_PATTERN.matcher(attributes);
			tpm = m.find() ? Float.parseFloat(m.group(1)) : 0.0f;
		}

		public boolean isTranscript() {
			return Objects.equals(FEATURE_TRANSCRIPT, feature);
		}

		public boolean isExon() {
			return Objects.equals(FEATURE_EXON, feature);
		}

		public long transcriptLength() {
			// Coordinates are inclusive at both ends, so 100..199 is 100 bases long.
			return end - start + 1L;
		}
	}
}
