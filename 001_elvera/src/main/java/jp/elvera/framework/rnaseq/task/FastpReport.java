package jp.elvera.framework.rnaseq.task;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;

import jp.elvera.framework.rnaseq.PipelineTextIO;

/**
 * The summary part of a fastp JSON report. Field names map to fastp's names with underscores,
 * such as read1MeanLength to read1_mean_length.
 */
public class FastpReport {
	/** Reads and writes these classes with fastp's underscore names. */
	public static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.create();

	public Summary summary;

	public static class Summary {
		public Reads beforeFiltering;
		public Reads afterFiltering;
	}

	public static class Reads {
		public long totalReads;
		public long totalBases;
		public int read1MeanLength;
		public int read2MeanLength;
	}

	/**
	 * Reads a report; a report without before and after filtering summaries is refused.
	 */
	public static FastpReport read(Path json) throws IOException {
		try (BufferedReader reader = PipelineTextIO.reader(json)) {
			FastpReport report = GSON.fromJson(reader, FastpReport.class);
			if (report == null || report.summary == null || report.summary.beforeFiltering == null
					|| report.summary.afterFiltering == null) {
				throw new IOException("fastp report has no filtering summary: " + json);
			}
			return report;
		} catch (RuntimeException e) {
			throw new IOException("Invalid fastp report: " + json, e);
		}
	}
}
