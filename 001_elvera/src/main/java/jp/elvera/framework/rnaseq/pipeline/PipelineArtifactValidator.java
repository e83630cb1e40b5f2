/*
 * Checks a task's outputs by their content, choosing the check from the task's simple class name;
 * any mismatch raises an IOException at once. Each check records a method name and, in most cases,
 * a record count; then every output gets a fingerprint from PipelineBamValidator, kept in output
 * order under "files". validateCheckpointData applies the same checks to three saved stages, and
 * verifyGeneratedFingerprints matches a list of generated files against those fingerprints. Thread
 * interruption becomes InterruptedIOException with the interrupt flag restored.
 */
package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.rnaseq.task.FastpReport;
import jp.elvera.framework.rnaseq.task.Hisat2Task;
import jp.elvera.framework.rnaseq.task.PublishableTask;

/**
 * Checks the published outputs of a task by their content, before they are recorded as a
 * checkpoint: FASTQ records, fastp counts, SAM records, kallisto estimates, GTF lines and count
 * tables. The result names the method and holds the fingerprints of the outputs in order.
 */
public final class PipelineArtifactValidator {
	private PipelineArtifactValidator() {
	}

	public static Map<String, Object> validate(PublishableTask task, List<Path> inputs, List<Path> outputs,
			Map<String, Object> result) throws IOException {
		return validate(task.getClass().getSimpleName(), inputs, outputs, result);
	}

	/**
	 * @param task the simple class name of the task that wrote the outputs, or "ArchivedGzip" for
	 *             gzip outputs whose originals are gone
	 */
	public static Map<String, Object> validate(String task, List<Path> inputs, List<Path> outputs,
			Map<String, Object> result) throws IOException {
		// The inner checks throw InterruptedException; restoring the flag keeps the interrupt
		// visible to callers that only catch IOException.
		try {
			return validateInterruptibly(task, inputs, outputs, result);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new java.io.InterruptedIOException("Output validation interrupted");
		}
	}

	private static Map<String, Object> validateInterruptibly(String task, List<Path> inputs, List<Path> outputs,
			Map<String, Object> result) throws IOException, InterruptedException {
		Map<String, Object> validation = new LinkedHashMap<>();
		switch (task) {
		// Pairs outputs and inputs by index, so inputs must hold at least as many entries; the
		// decompressed output must hash the same as the raw source.
		case "GzipTask" -> {
			validation.put("method", "gzip_roundtrip_sha256_v1");
			for (int i = 0; i < outputs.size(); i++) {
				if (!digest(outputs.get(i), true).equals(digest(inputs.get(i), false))) {
					throw new IOException("Compressed file differs from its source: " + outputs.get(i));
				}
			}
		}
		// Only the gzip content can be checked, so the FASTQ record count across all outputs is
		// recorded.
		case "ArchivedGzip" -> {
			validation.put("method", "gzip_fastq_records_v1");
			validation.put("records", fastqRecords(outputs));
		}
		case "FastpTask" -> {
			validation.put("method", "fastp_records_and_report_v1");
			// The layout is read files, then the JSON report, then the HTML report; for [r1, r2,
			// json, html] the reads are outputs 0 and 1.
			FastpReport report = FastpReport.read(outputs.get(outputs.size() - 2));
			validation.putAll(fastpData(outputs.subList(0, outputs.size() - 2), report.summary));
			if (Files.size(outputs.get(outputs.size() - 1)) == 0) {
				throw new IOException("Empty fastp HTML report: " + outputs.get(outputs.size() - 1));
			}
		}
		case "Hisat2Task" -> {
			validation.put("method", "full_format_read_sha256_v1");
			validation.put("records", samRecords(outputs.get(0)));
			// The parsed rate is discarded; the call only fails if the alignment summary cannot be
			// read.
			Hisat2Task.readAlignmentRate(outputs.get(1));
		}
		case "KallistoTask" -> {
			validation.put("method", "kallisto_abundance_and_run_info_sha256_v1");
			validation.put("records", abundanceRecords(outputs.get(0)));
			JsonObject info = JsonParser.parseString(Files.readString(outputs.get(1))).getAsJsonObject();
			if (!info.has("p_pseudoaligned") || !info.has("kallisto_version")) {
				throw new IOException("Incomplete kallisto run_info.json: " + outputs.get(1));
			}
		}
		case "KallistoCompressionTask", "StringTieCompressionTask" -> {
			validation.put("method", "gzip_matches_checkpoint_sha256_v1");
			// result must carry the checkpoint of the uncompressed outputs, whose "outputs" array
			// is matched by index; a name ending in .gz is hashed after decompression, so its
			// content must equal the recorded file.
			JsonObject source = new Gson().toJsonTree(result.get("compression_source_checkpoint")).getAsJsonObject();
			var recorded = source.getAsJsonArray("outputs");
			for (int i = 0; i < outputs.size(); i++) {
				String expected = recorded.get(i).getAsJsonObject().get("sha256").getAsString();
				if (!digest(outputs.get(i), outputs.get(i).toString().endsWith(".gz")).equals(expected)) {
					throw new IOException("Compressed output differs from its checkpoint: " + outputs.get(i));
				}
			}
		}
		case "StringTieTask" -> {
			validation.put("method", "gtf_lines_v1");
			validation.put("records", gtfTranscripts(outputs.get(0)));
		}
		case "ExportCountAndTpmTask", "KallistoGeneCountsTask" -> {
			validation.put("method", "count_tables_v1");
			// Gene table: tpm and count (from column 2) must be numeric; the last output, the
			// transcript table, is checked from column 3 but only the gene rows are counted.
			validation.put("records", table(outputs.get(0), "gene_id\tgene_name\ttpm\tcount", 2));
			table(outputs.get(outputs.size() - 1), TranscriptExpressionTable.HEADER, 3);
		}
		case "MergeTask" -> {
			validation.put("method", "merged_tables_v1");
			validation.put("records", mergedRecords(outputs.get(0)));
		}
		// No content rule for other tasks; only the fingerprints below are recorded.
		default -> validation.put("method", "sha256_v1");
		}
		// Added in every case, after the content checks pass.
		validation.put("files", fingerprints(outputs));
		return validation;
	}

	/**
	 * Checks the data outputs of a checkpoint whose reports are being recovered: fastp reads
	 * against the saved summary, or the first output of hisat2 or kallisto.
	 */
	public static Map<String, Object> validateCheckpointData(String stage, List<Path> paths, JsonObject summary,
			Map<String, Object> result) throws IOException {
		Map<String, Object> validation = new LinkedHashMap<>();
		try {
			switch (stage) {
			case "fastp" -> {
				validation.put("method", "fastp_records_and_saved_summary_v1");
				if (summary == null) {
					throw new IOException("No saved fastp summary");
				}
				// Both filtering sections are needed, since fastpData reads the filtered read
				// total.
				FastpReport.Summary saved = FastpReport.GSON.fromJson(summary, FastpReport.Summary.class);
				if (saved.beforeFiltering == null || saved.afterFiltering == null) {
					throw new IOException("Incomplete saved fastp summary");
				}
				validation.putAll(fastpData(paths, saved));
			}
			case "hisat2" -> {
				validation.put("method", "full_format_read_sha256_v1");
				validation.put("records", samRecords(paths.get(0)));
			}
			case "kallisto" -> {
				validation.put("method", "kallisto_abundance_and_run_info_sha256_v1");
				validation.put("records", abundanceRecords(paths.get(0)));
			}
			default -> throw new IOException("No checkpoint data check for " + stage);
			}
			validation.put("files", fingerprints(paths));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new java.io.InterruptedIOException("Checkpoint validation interrupted");
		}
		return validation;
	}

	/**
	 * Every generated file must appear among the validated files with the same checksum and size.
	 */
	public static void verifyGeneratedFingerprints(List<Map<String, Object>> generated, Map<String, Object> validation)
			throws IOException {
		// A null validation or one without "files" gives an empty list, so every generated entry
		// then fails; an empty generated list always passes.
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> files = validation == null ? List.of()
				: (List<Map<String, Object>>) validation.getOrDefault("files", List.of());
		for (Map<String, Object> file : generated) {
			// Paths and checksums are compared as strings; sizes as longs, so they must be Numbers
			// on both sides.
			boolean found = files.stream().anyMatch(checked -> String.valueOf(checked.get("path")).equals(String.valueOf(file.get("path")))
					&& String.valueOf(checked.get("sha256")).equals(String.valueOf(file.get("sha256")))
					&& ((Number) checked.get("size")).longValue() == ((Number) file.get("size")).longValue());
			if (!found) {
				throw new IOException("Generated output does not match its validated content: " + file.get("path"));
			}
		}
	}

	/**
	 * The record count, which must equal fastp's filtered reads, and the summary as fastp names it
	 * (saved so a lost report can be restored).
	 */
	private static Map<String, Object> fastpData(List<Path> reads, FastpReport.Summary summary) throws IOException {
		// Records are summed over every read file before comparison with fastp's after-filtering
		// total.
		long records = fastqRecords(reads);
		long expected = summary.afterFiltering.totalReads;
		if (records != expected) {
			throw new IOException("fastp reports " + expected + " filtered reads but the outputs hold " + records);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("records", records);
		data.put("fastp_summary", FastpReport.GSON.toJsonTree(summary));
		return data;
	}

	private static long fastqRecords(List<Path> reads) throws IOException {
		long records = 0;
		for (Path read : reads) {
			// The supplier lets counting stop when this thread is interrupted.
			records += PipelineValidateInputTask.countRecords(read, () -> Thread.currentThread().isInterrupted());
		}
		return records;
	}

	private static long samRecords(Path sam) throws IOException, InterruptedException {
		long records = 0;
		// SILENT stringency keeps htsjdk from rejecting records over validation rules; parse
		// failures still surface as RuntimeException and become IOException below.
		try (SamReader reader = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT).open(sam)) {
			if (reader.getFileHeader().getSequenceDictionary().isEmpty()) {
				throw new IOException("SAM has no reference sequences: " + sam);
			}
			for (SAMRecord ignored : reader) {
				// The interrupt flag is checked once per 65536 records; InterruptedException is
				// checked, so the RuntimeException handler does not catch it.
				if ((++records & 0xffff) == 0 && Thread.currentThread().isInterrupted()) {
					throw new InterruptedException("SAM validation interrupted");
				}
			}
		} catch (RuntimeException e) {
			throw new IOException("Unreadable SAM: " + sam + ": " + e.getMessage(), e);
		}
		return records;
	}

	private static long abundanceRecords(Path abundance) throws IOException {
		return table(abundance, "target_id\tlength\teff_length\test_counts\ttpm", 1);
	}

	private static long gtfTranscripts(Path gtf) throws IOException {
		long transcripts = 0;
		try (BufferedReader reader = PipelineTextIO.reader(gtf)) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.startsWith("#")) {
					continue;
				}
				// With -1, a line must have exactly nine tab-separated columns, including trailing
				// empty ones.
				String[] columns = line.split("\t", -1);
				if (columns.length != 9) {
					throw new IOException("Malformed GTF line in " + gtf + ": " + line);
				}
				// Start and end are parsed only to prove they are integers.
				Long.parseLong(columns[3]);
				Long.parseLong(columns[4]);
				// Only transcript features are counted; exon and other lines are checked but not
				// counted.
				if (columns[2].equals("transcript")) {
					++transcripts;
				}
			}
		} catch (NumberFormatException e) {
			throw new IOException("Non-numeric GTF position in " + gtf, e);
		}
		return transcripts;
	}

	/**
	 * The data rows of a tab-delimited table with the header; columns from numericFrom on must be
	 * numbers.
	 */
	private static long table(Path path, String header, int numericFrom) throws IOException {
		long rows = 0;
		try (BufferedReader reader = PipelineTextIO.reader(path)) {
			if (!header.equals(reader.readLine())) {
				throw new IOException("Unexpected header in " + path);
			}
			// The header fixes the expected width, e.g. four columns for the gene table.
			int columns = header.split("\t").length;
			for (String line; (line = reader.readLine()) != null;) {
				String[] cells = line.split("\t", -1);
				if (cells.length != columns) {
					throw new IOException("Malformed row in " + path + ": " + line);
				}
				for (int i = numericFrom; i < cells.length; i++) {
					// Built only to validate; BigDecimal rejects NaN and Infinity as well as text.
					new BigDecimal(cells[i]);
				}
				++rows;
			}
		} catch (NumberFormatException e) {
			throw new IOException("Non-numeric value in " + path, e);
		}
		return rows;
	}

	private static long mergedRecords(Path merged) throws IOException {
		try (BufferedReader reader = PipelineTextIO.reader(merged)) {
			String header = reader.readLine();
			// A null first line, i.e. an empty file, fails here; rows are checked for width only,
			// not for numbers.
			if (header == null || !header.startsWith("gene_id\tgene_name\t")) {
				throw new IOException("Unexpected header in " + merged);
			}
			int columns = header.split("\t", -1).length;
			long rows = 0;
			for (String line; (line = reader.readLine()) != null;) {
				if (line.split("\t", -1).length != columns) {
					throw new IOException("Malformed row in " + merged);
				}
				++rows;
			}
			return rows;
		}
	}

	private static List<Map<String, Object>> fingerprints(List<Path> paths) throws IOException, InterruptedException {
		List<Map<String, Object>> files = new ArrayList<>();
		for (Path path : paths) {
			files.add(PipelineBamValidator.fingerprint(path));
		}
		return files;
	}

	/**
	 * SHA-256 of a file's bytes, or of its decompressed content.
	 */
	private static String digest(Path path, boolean decompress) throws IOException, InterruptedException {
		MessageDigest digest = PipelineBamValidator.sha256();
		// A 1 MiB buffer; interruption is checked once per chunk read.
		byte[] buffer = new byte[1 << 20];
		try (InputStream input = decompress ? PathUtils.createInputStream(path) : Files.newInputStream(path)) {
			for (int read; (read = input.read(buffer)) >= 0;) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException("Checksum interrupted");
				}
				digest.update(buffer, 0, read);
			}
		}
		// Lowercase hex, compared with recorded checksums by exact string equality.
		return HexFormat.of().formatHex(digest.digest());
	}
}
