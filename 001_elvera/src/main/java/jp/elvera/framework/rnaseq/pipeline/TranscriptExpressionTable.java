/*
 * Writes per-sample transcript tables and merges several of them into one wide table. The writeRow
 * methods emit the five tab-separated cells named by HEADER. merge reads tables in that layout
 * back, checks each header, cell count and numeric cell, then writes one row per transcript with a
 * tpm and count pair for each sample. Numbers are copied as the text read, not reformatted.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.elvera.framework.rnaseq.PipelineTextIO;

/**
 * Transcript-level tables: per sample "transcript_id gene_id gene_name tpm count", and merged
 * with a tpm and count column pair per sample.
 */
public final class TranscriptExpressionTable {
	/**
	 * merge accepts a source only when its first line equals this exactly, so writers must emit it
	 * first.
	 */
	static final String HEADER = "transcript_id\tgene_id\tgene_name\ttpm\tcount";

	private TranscriptExpressionTable() {
	}

	/**
	 * The transcript table beside a gene table: S1_gene.txt.gz gives S1_transcript.txt.gz.
	 */
	public static Path besideGeneTable(Path geneTable) {
		String name = geneTable.getFileName().toString();
		// The lookahead replaces only the last "_gene.", so "A_gene.x_gene.txt.gz" gives
		// "A_gene.x_transcript.txt.gz". A name without "_gene." gets a "transcript_" prefix
		// instead.
		String transcript = name.contains("_gene.") ? name.replaceFirst("_gene\\.(?!.*_gene\\.)", "_transcript.")
				: "transcript_" + name;
		return geneTable.resolveSibling(transcript);
	}

	public static void writeRow(BufferedWriter writer, String transcriptId, String geneId, String geneName, float tpm,
			int count) throws IOException {
		write(writer, transcriptId, geneId, geneName, Float.toString(tpm), Integer.toString(count));
	}

	/**
	 * A row with fractional counts, as kallisto estimates them.
	 */
	public static void writeRow(BufferedWriter writer, String transcriptId, String geneId, String geneName, double tpm,
			double count) throws IOException {
		// BigDecimal.valueOf goes through Double.toString and toPlainString drops the exponent, so
		// 1.0E-5 is written as 0.000010.
		write(writer, transcriptId, geneId, geneName, BigDecimal.valueOf(tpm).toPlainString(),
				BigDecimal.valueOf(count).toPlainString());
	}

	private static void write(BufferedWriter writer, String transcriptId, String geneId, String geneName, String tpm,
			String count) throws IOException {
		// A null gene name becomes an empty cell, which keeps the row at five cells.
		writer.write(String.join("\t", transcriptId, geneId, Objects.toString(geneName, ""), tpm, count));
		writer.newLine();
	}

	/**
	 * Merges per-sample transcript tables in sample order. A transcript missing from a sample gets
	 * 0; rows keep the order in which transcripts are first seen.
	 */
	public static void merge(LinkedHashMap<String, Path> sources, Path destination) throws IOException {
		Map<String, String[]> annotation = new LinkedHashMap<>();
		Map<String, Map<String, String[]>> values = new HashMap<>();
		for (Map.Entry<String, Path> source : sources.entrySet()) {
			try (BufferedReader reader = PipelineTextIO.reader(source.getValue())) {
				if (!HEADER.equals(reader.readLine())) {
					throw new IOException("Unexpected transcript table header: " + source.getValue());
				}
				for (String line; (line = reader.readLine()) != null;) {
					// The -1 limit keeps trailing empty cells, so a row with an empty gene name
					// still splits into five.
					String[] cells = line.split("\t", -1);
					if (cells.length != 5) {
						throw new IOException("Malformed transcript row in " + source.getValue() + ": " + line);
					}
					// These are parsed only to reject non-numeric text; the NumberFormatException
					// becomes an IOException below.
					new BigDecimal(cells[3]);
					new BigDecimal(cells[4]);
					// The first annotation seen wins, and a transcript repeated within one sample
					// keeps its first values.
					annotation.putIfAbsent(cells[0], new String[] {cells[1], cells[2]});
					values.computeIfAbsent(cells[0], key -> new HashMap<>()).putIfAbsent(source.getKey(),
							new String[] {cells[3], cells[4]});
				}
			} catch (NumberFormatException e) {
				throw new IOException("Non-numeric transcript value in " + source.getValue(), e);
			}
		}
		// CREATE_NEW makes the merge fail if the destination already exists.
		try (BufferedWriter writer = PipelineTextIO.writer(destination, StandardOpenOption.CREATE_NEW)) {
			List<String> header = new ArrayList<>(List.of("transcript_id", "gene_id", "gene_name"));
			for (String sample : sources.keySet()) {
				header.add(sample + "_tpm");
				header.add(sample + "_count");
			}
			writer.write(String.join("\t", header));
			writer.newLine();
			for (Map.Entry<String, String[]> row : annotation.entrySet()) {
				StringBuilder line = new StringBuilder(row.getKey()).append('\t').append(row.getValue()[0])
						.append('\t').append(row.getValue()[1]);
				for (String sample : sources.keySet()) {
					// Every transcript in annotation was also added to values, so get never
					// returns null here.
					String[] pair = values.get(row.getKey()).getOrDefault(sample, new String[] {"0", "0"});
					line.append('\t').append(pair[0]).append('\t').append(pair[1]);
				}
				writer.write(line.toString());
				writer.newLine();
			}
		}
	}
}
