package jp.elvera.framework.rnaseq.pipeline;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.rnaseq.task.SampleTask;

/**
 * Checks the FASTQ files of one sample before any tool reads them: four-line records with a
 * header, equal sequence and quality lengths, a complete (gzip) stream, and as many records in
 * read 2 as in read 1.
 */
public class PipelineValidateInputTask extends SampleTask {
	private final List<Path> reads;

	/**
	 * The input files of a sample are not valid FASTQ. proof holds the reason and the identities of
	 * the files that failed, so the sample stays blocked until they are replaced.
	 */
	public static class InvalidInput extends IOException {
		private static final long serialVersionUID = 1L;

		public final transient JsonObject proof;

		public InvalidInput(String reason, List<Path> reads) {
			super(reason);
			proof = new JsonObject();
			proof.addProperty("reason", reason);
			proof.add("reads", PipelineRunLog.files(reads));
		}
	}

	public PipelineValidateInputTask(String sampleName, List<Path> reads) {
		super(sampleName);
		this.reads = List.copyOf(reads);
	}

	@Override
	public Map<String, Object> call() throws Exception {
		notifyTitlePublished(String.format("Sample: %s", sampleName));
		List<Long> records = new ArrayList<>();
		for (Path read : reads) {
			notifyPublished(String.format("Checking %s.", read));
			try {
				records.add(countRecords(read, this::cancellationRequested));
			} catch (InterruptedIOException cancelled) {
				throw cancelled;
			} catch (IOException invalid) {
				throw new InvalidInput(read.getFileName() + ": " + invalid.getMessage(), reads);
			}
		}
		if (records.size() == 2 && !records.get(0).equals(records.get(1))) {
			throw new InvalidInput(String.format("Read 1 has %,d records but read 2 has %,d.", records.get(0),
					records.get(1)), reads);
		}
		if (records.get(0) == 0) {
			throw new InvalidInput("The FASTQ file has no reads.", reads);
		}
		notifyPublished(String.format("%,d reads checked.", records.get(0)), "");
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("class", getClass());
		result.put("sampleName", sampleName);
		result.put("records", records);
		return result;
	}

	/**
	 * The number of FASTQ records of a (gzip) file; a malformed record fails with its number.
	 */
	static long countRecords(Path fastq, java.util.function.BooleanSupplier cancelled) throws IOException {
		long records = 0;
		try (BufferedReader reader = PipelineTextIO.reader(fastq)) {
			for (String header; (header = reader.readLine()) != null;) {
				if (header.isEmpty() && reader.readLine() == null) {
					break;
				}
				++records;
				if ((records & 0xfff) == 0 && cancelled.getAsBoolean()) {
					throw new InterruptedIOException("Input validation cancelled");
				}
				String sequence = reader.readLine();
				String separator = reader.readLine();
				String quality = reader.readLine();
				if (!header.startsWith("@") || sequence == null || separator == null || !separator.startsWith("+")
						|| quality == null) {
					throw new IOException("Record " + records + " is not a FASTQ record.");
				}
				if (sequence.length() != quality.length()) {
					throw new IOException("Record " + records + " has sequence and quality of different lengths.");
				}
			}
		} catch (java.io.EOFException | java.util.zip.ZipException e) {
			throw new IOException("The compressed file is incomplete or damaged after " + records + " records.", e);
		}
		return records;
	}

	@Override
	public void cleanup() {
	}
}
