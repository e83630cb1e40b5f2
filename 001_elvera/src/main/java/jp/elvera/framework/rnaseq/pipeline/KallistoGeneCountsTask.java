/*
 * Reads the GTF into a transcript-to-gene map, then streams kallisto's abundance table once. Each
 * matched transcript goes to the transcript table, each unmatched one to the excluded report, and
 * its TPM and estimated count are added to a per-gene pair. Gene totals are written only after the
 * whole table is read and at least one transcript matched, in the order genes were first met. All
 * three outputs are opened with CREATE_NEW, so the task fails if any of them already exists.
 */
package jp.elvera.framework.rnaseq.pipeline;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.rnaseq.task.PostAlignmentTask;

/**
 * Sums kallisto's transcript estimates (est_counts and TPM) by the gene ID the GTF gives each
 * transcript, keeping fractional counts. Transcripts the GTF does not know are listed in the
 * excluded-transcripts report.
 */
public class KallistoGeneCountsTask extends PostAlignmentTask {
	/**
	 * Each attribute must start column 9 or follow a semicolon, so a key such as ref_gene_id does
	 * not match gene_id; IDs need at least one character, while gene_name may be empty.
	 */
	private static final Pattern GENE_ID = Pattern.compile("(?:^|;\\s*)gene_id\\s+\"([^\"]+)\"");
	private static final Pattern TRANSCRIPT_ID = Pattern.compile("(?:^|;\\s*)transcript_id\\s+\"([^\"]+)\"");
	private static final Pattern GENE_NAME = Pattern.compile("(?:^|;\\s*)gene_name\\s+\"([^\"]*)\"");
	private static final String ABUNDANCE_HEADER = "target_id\tlength\teff_length\test_counts\ttpm";

	/**
	 * No transcript of the quantification matched a gene of the annotation. report is the
	 * excluded-transcripts report written before failing.
	 */
	public static class NoMatchingGenes extends IOException {
		private static final long serialVersionUID = 1L;

		/**
		 * Transient, so it is null after deserialization; it is meant for the thrower's direct
		 * caller.
		 */
		public final transient Path report;

		public NoMatchingGenes(Path report) {
			super("No kallisto transcript matches a transcript_id of the GTF. Check that the index and the GTF come "
					+ "from the same release.");
			this.report = report;
		}
	}

	private final Path abundance;
	private final Path annotation;
	private final Path geneCounts;
	private final Path excluded;
	private final Path transcriptTable;

	public KallistoGeneCountsTask(String sampleName, Path abundance, Path annotation, Path geneCounts, Path excluded,
			Path transcriptTable) {
		super(sampleName);
		this.abundance = abundance;
		this.annotation = annotation;
		this.geneCounts = geneCounts;
		this.excluded = excluded;
		this.transcriptTable = transcriptTable;
	}

	@Override
	public Map<String, Object> call() throws Exception {
		notifyTitlePublished(String.format("Sample: %s", sampleName));
		notifyPublished(String.format("Reading transcript annotation %s.", annotation));
		Map<String, String[]> genes = transcriptGenes();
		// Insertion order makes gene_counts rows follow the order in which genes first appear in
		// the abundance table; each array holds {TPM, count}.
		Map<String, double[]> sums = new LinkedHashMap<>();
		Map<String, String> names = new HashMap<>();
		long matched = 0;
		long unmatched = 0;
		notifyPublished(String.format("Summing %s by gene.", abundance));
		// The transcript table and report are created before the header is checked, so a bad
		// header leaves those two files behind.
		try (BufferedReader reader = PipelineTextIO.reader(abundance);
				BufferedWriter transcripts = PipelineTextIO.writer(transcriptTable, StandardOpenOption.CREATE_NEW);
				BufferedWriter report = PipelineTextIO.writer(excluded, StandardOpenOption.CREATE_NEW)) {
			if (!ABUNDANCE_HEADER.equals(reader.readLine())) {
				throw new IOException("Unexpected kallisto abundance header: " + abundance);
			}
			transcripts.write(TranscriptExpressionTable.HEADER);
			transcripts.newLine();
			report.write("target_id\test_counts\ttpm\treason");
			report.newLine();
			for (String line; (line = reader.readLine()) != null;) {
				// The mask is zero on the first row and on every 4096th row after it, so the
				// cancellation check runs once per 4096 rows.
				if (((matched + unmatched) & 0xfff) == 0 && cancellationRequested()) {
					throw new InterruptedIOException("Gene aggregation cancelled");
				}
				// The -1 limit keeps trailing empty cells, so a row with a stray trailing tab has
				// six cells and is rejected.
				String[] cells = line.split("\t", -1);
				if (cells.length != 5) {
					throw new IOException("Malformed kallisto abundance row: " + line);
				}
				// Both values are parsed before the lookup, so an unmatched row with a non-numeric
				// estimate still fails; the NumberFormatException is turned into an IOException
				// only after all three writers are closed.
				double counts = Double.parseDouble(cells[3]);
				double tpm = Double.parseDouble(cells[4]);
				String[] gene = lookup(genes, cells[0]);
				if (gene == null) {
					++unmatched;
					report.write(String.join("\t", cells[0], cells[3], cells[4], "transcript_id not in GTF"));
					report.newLine();
					continue;
				}
				++matched;
				// Example: transcripts of gene G with counts 10.5 and 3.25 and TPM 2.0 and 1.0
				// leave sum = {3.0, 13.75}.
				double[] sum = sums.computeIfAbsent(gene[0], key -> new double[2]);
				sum[0] += tpm;
				sum[1] += counts;
				// A null name is replaced by a later non-null one, because putIfAbsent treats a
				// null value as absent.
				names.putIfAbsent(gene[0], gene[1]);
				TranscriptExpressionTable.writeRow(transcripts, cells[0], gene[0], gene[1], tpm, counts);
			}
		} catch (NumberFormatException e) {
			throw new IOException("Non-numeric kallisto estimate in " + abundance, e);
		}
		// Also reached for an abundance table with a header and no rows; the report has been fully
		// written by then.
		if (matched == 0) {
			throw new NoMatchingGenes(excluded);
		}
		try (BufferedWriter writer = PipelineTextIO.writer(geneCounts, StandardOpenOption.CREATE_NEW)) {
			writer.write(String.join("\t", "gene_id", "gene_name", "tpm", "count"));
			writer.newLine();
			for (Map.Entry<String, double[]> gene : sums.entrySet()) {
				String name = names.get(gene.getKey());
				// BigDecimal.valueOf uses the double's shortest decimal form and toPlainString
				// drops the exponent, so 1.0E-5 is written as 0.000010 rather than in scientific
				// notation.
				writer.write(String.join("\t", gene.getKey(), name == null ? "" : name,
						java.math.BigDecimal.valueOf(gene.getValue()[0]).toPlainString(),
						java.math.BigDecimal.valueOf(gene.getValue()[1]).toPlainString()));
				writer.newLine();
			}
		}
		notifyPublished(String.format("%,d transcripts summed into %,d genes; %,d transcripts excluded.", matched,
				sums.size(), unmatched), "");
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("class", getClass());
		result.put("sampleName", sampleName);
		result.put("source", abundance);
		result.put("destination", geneCounts);
		result.put("excluded", excluded);
		result.put("transcripts", transcriptTable);
		// Holds sums.size(), the number of distinct genes written.
		result.put("transcriptCount", (long) sums.size());
		result.put("excludedTranscripts", unmatched);
		return result;
	}

	/**
	 * transcript_id to gene_id and gene_name, from the transcript and exon lines of the GTF.
	 */
	private Map<String, String[]> transcriptGenes() throws IOException {
		Map<String, String[]> genes = new HashMap<>();
		try (BufferedReader reader = PipelineTextIO.reader(annotation)) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.startsWith("#")) {
					continue;
				}
				// A limit of nine keeps any tab inside the attribute column in columns[8]; lines
				// with fewer columns are skipped rather than rejected.
				String[] columns = line.split("\t", 9);
				if (columns.length != 9) {
					continue;
				}
				Matcher transcript = TRANSCRIPT_ID.matcher(columns[8]);
				Matcher gene = GENE_ID.matcher(columns[8]);
				if (transcript.find() && gene.find()) {
					Matcher name = GENE_NAME.matcher(columns[8]);
					// A blank gene_name counts as no name.
					String geneName = name.find() && !name.group(1).isBlank() ? name.group(1) : null;
					String[] previous = genes.get(transcript.group(1));
					// The first line seen for a transcript wins, unless it had no name and a later
					// one has; then the later line's gene_id and name both replace it.
					if (previous == null || previous[1] == null && geneName != null) {
						genes.put(transcript.group(1), new String[] {gene.group(1), geneName});
					}
				}
			}
		}
		return genes;
	}

	/**
	 * Exact transcript ID first, then without the ".version" suffix, then the first field of a
	 * "|"-separated GENCODE name.
	 */
	private static String[] lookup(Map<String, String[]> genes, String target) {
		// Order: exact ID, then the part before the first "|", then that part without a trailing
		// ".digits". Example: "ENST0001.2|ENSG9|..." tries "ENST0001.2|ENSG9|...", "ENST0001.2",
		// then "ENST0001".
		String[] gene = genes.get(target);
		if (gene == null && target.contains("|")) {
			target = target.substring(0, target.indexOf('|'));
			gene = genes.get(target);
		}
		if (gene == null && target.matches(".+\\.\\d+")) {
			gene = genes.get(target.substring(0, target.lastIndexOf('.')));
		}
		return gene;
	}

	/**
	 * Nothing to release: call closes every reader and writer it opens.
	 */
	@Override
	public void cleanup() {
	}
}
