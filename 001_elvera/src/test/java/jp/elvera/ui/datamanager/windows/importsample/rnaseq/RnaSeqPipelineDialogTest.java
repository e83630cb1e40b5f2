/*
 * Runs RnaSeqPipelineDialog on a small genome built once in @BeforeAll. That step writes a random
 * 8000-base chr1 from seed 7, a GTF of three genes, and their transcript FASTA, then indexes them
 * with hisat2-build and kallisto. Tools come from PATH, and any missing one fails the test. The
 * main test runs the HISAT2/StringTie pipeline twice through the dialog: the first run's results
 * are imported as samples, and the second must reuse them. It then runs Kallisto once. The reads
 * written by reads() favour T1 in S1 and T2 in S2, which assertOppositeExpression checks in the
 * gene tables. A second test checks only how the dialog pairs paired-end files. run() fills in the
 * folder, presses Run and then Next, and returns the dialog's results.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.findAll;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.Subio;
import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.ui.PlaceholderTextField;
import jp.elvera.io.importsamples.SampleFileFormatValidator;
import jp.elvera.model.FormatModelFactory;
import jp.elvera.model.Organism;
import jp.elvera.model.SubioVersion;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleExecutor;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleResult;
import jp.elvera.ui.datamanager.windows.importsample.SampleFileFormatType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the RNA-seq dialog as a user does (folder, Run, Next) with the real tools on a tiny
 * reference made here: three genes on an 8 kb chromosome, simulated reads of two samples with
 * opposite expression of genes G1 and G2, a sample whose FASTQ is broken, and a StringTie that
 * fails once.
 */
class RnaSeqPipelineDialogTest {
	@TempDir
	static Path temp;
	private static Path reference;

	@BeforeAll
	static void makeReference() throws Exception {
		// The static config path and version are filled in only when unset, so values already set
		// elsewhere are kept.
		if (Subio.CONFIG_FILE_NAME == null) {
			Subio.CONFIG_FILE_NAME = temp.resolve("config.properties").toString();
		}
		if (Subio.VERSION == null) {
			Subio.VERSION = new SubioVersion(1, 0, 1, SubioVersion.Stability.values()[0]);
		}
		reference = Files.createDirectories(temp.resolve("reference"));
		// A fixed seed gives the same chromosome, and thus the same reference, on every run.
		Random random = new Random(7);
		StringBuilder chromosome = new StringBuilder();
		for (int i = 0; i < 8000; i++) {
			chromosome.append("ACGT".charAt(random.nextInt(4)));
		}
		Files.writeString(reference.resolve("genome.fa"), ">chr1\n" + chromosome + "\n");
		// Exons are 1-based and inclusive, per gene. G1 has 500 + 500 = 1000 bases, G2 has 900 and
		// G3 has 500 + 500 + 400 = 1400.
		int[][][] exons = {{{201, 700}, {901, 1400}}, {{2001, 2900}}, {{4001, 4500}, {4801, 5300}, {5601, 6000}}};
		StringBuilder gtf = new StringBuilder();
		StringBuilder transcripts = new StringBuilder();
		for (int gene = 0; gene < 3; gene++) {
			String attributes = String.format("gene_id \"G%d\"; transcript_id \"T%d\"; gene_name \"%s\";", gene + 1,
					gene + 1, List.of("Alpha", "Beta", "Gamma").get(gene));
			int[][] parts = exons[gene];
			// The transcript line spans the first exon's start to the last exon's end, for example
			// 201–1400 for G1, on the + strand.
			gtf.append(String.format("chr1\ttest\ttranscript\t%d\t%d\t.\t+\t.\t%s%n", parts[0][0],
					parts[parts.length - 1][1], attributes));
			StringBuilder sequence = new StringBuilder();
			for (int[] exon : parts) {
				gtf.append(String.format("chr1\ttest\texon\t%d\t%d\t.\t+\t.\t%s%n", exon[0], exon[1], attributes));
				// The range start-1 to end turns 1-based inclusive into Java's 0-based,
				// end-exclusive range: 201–700 takes chars 200 to 699, 500 bases.
				sequence.append(chromosome, exon[0] - 1, exon[1]);
			}
			TRANSCRIPTS.put("T" + (gene + 1), sequence.toString());
			transcripts.append(">T").append(gene + 1).append('\n').append(sequence).append('\n');
		}
		Files.writeString(reference.resolve("genes.gtf"), gtf);
		Files.writeString(reference.resolve("transcripts.fa"), transcripts);
		// hisat2-build writes genome.*.ht2 files, and genome.1.ht2 is later given as the HISAT2
		// index. kallisto writes transcripts.idx.
		exec(reference, tool("hisat2-build"), "-q", "genome.fa", "genome");
		exec(reference, tool("kallisto"), "index", "-i", "transcripts.idx", "transcripts.fa");
	}

	/**
	 * Insertion order keeps T1, T2, T3 as keys 0, 1, 2, which reads() uses to turn a weight index
	 * into a transcript.
	 */
	private static final Map<String, String> TRANSCRIPTS = new LinkedHashMap<>();

	@Test
	void hisat2AndKallistoRunsGiveGeneTablesOfTheValidSamplesAndARerunAdoptsThem() throws Exception {
		Path fastq = reads(temp.resolve("hisat2"));
		RnaSeqPipelinePreference hisat2 = new RnaSeqPipelinePreference();
		hisat2.setFastpExecutable(tool("fastp"));
		hisat2.setHisat2Executable(tool("hisat2"));
		hisat2.setHisat2Index(reference.resolve("genome.1.ht2").toString());
		// StringTie fails once: the step is retried automatically in a new trial that adopts the BAM.
		Path flaky = temp.resolve("flaky-stringtie");
		// The first call other than --version creates "<script>.failed" and exits with 3. Later
		// calls find the folder already there and run the real StringTie. The folder lives next to
		// the script in the shared temp folder, so the failure happens once per class run.
		Files.writeString(flaky, "#!/bin/bash\nif [ \"$1\" != --version ] && mkdir \"$0.failed\" 2>/dev/null; then exit 3; fi\n"
				+ "exec " + tool("stringtie") + " \"$@\"\n");
		assertTrue(flaky.toFile().setExecutable(true));
		hisat2.setStringTieExecutable(flaky.toString());
		hisat2.setStringTieAnnotation(reference.resolve("genes.gtf").toString());
		StringBuilder log = new StringBuilder();
		List<RnaSeqPipelineResult> first = run(hisat2, fastq, log);
		// S3 is rejected as invalid input, and S1's StringTie retry resumes after sam_to_bam,
		// reusing the BAM it has.
		assertTrue(log.toString().contains("Sample S3: Invalid input."), log.toString());
		assertTrue(log.toString().contains("Sample S1: resume after sam_to_bam."), log.toString());
		assertOppositeExpression(first, "HISAT2");
		importAsSamples(first);

		log.setLength(0);
		List<RnaSeqPipelineResult> again = run(hisat2, fastq, log);
		// Splitting with limit -1 gives one more piece than there are matches, so the count of 2
		// means both valid samples resumed after sample_counts.
		assertEquals(2, log.toString().split("resume after sample_counts", -1).length - 1, log.toString());
		assertOppositeExpression(again, "HISAT2");
		// Two levels above the result file differ between the runs, so the rerun writes its
		// results under a new folder.
		assertNotEquals(first.get(0).getResultFilePath().getParent().getParent(),
				again.get(0).getResultFilePath().getParent().getParent());

		KallistoPreference kallisto = new KallistoPreference();
		kallisto.setFastpExecutable(tool("fastp"));
		// KallistoPreference takes the kallisto executable and index through the HISAT2 setters.
		kallisto.setHisat2Executable(tool("kallisto"));
		kallisto.setHisat2Index(reference.resolve("transcripts.idx").toString());
		kallisto.setStringTieAnnotation(reference.resolve("genes.gtf").toString());
		// A new folder, but the same reads, since reads() reseeds its Random on each call.
		assertOppositeExpression(run(kallisto, reads(temp.resolve("kallisto")), new StringBuilder()), "Kallisto");
	}

	/**
	 * Imports the results into a platform of the three genes with the executor of the Import
	 * Samples Wizard, set up as its RNA-Seq (FASTQ) pages do, after the check of its Check Samples
	 * page; each sample matches every gene.
	 */
	private static void importAsSamples(List<RnaSeqPipelineResult> results) throws IOException {
		Organism organism = DataManagerTestData.selectOrganism("rna-seq");
		String name = "rna-seq " + System.nanoTime();
		String platformID = DataManagerTestData.createPlatform(name,
				DataManagerTestData.write(temp, "genes.txt", "gene_id", "G1", "G2", "G3"), 1, organism.getID());
		File[] files = results.stream().map(result -> result.getResultFilePath().toFile()).toArray(File[]::new);
		ImportSampleExecutor executor = new ImportSampleExecutor();
		executor.setRnaSeqPipelineResults(results);
		executor.setSelectedFiles(files);
		executor.setSampleFileFormat(SampleFileFormatType.RNA_SEQ_FASTQ);
		executor.setUseMultiSampleInOneFile(false);
		executor.setCreatePlatform(false);
		executor.setPlatformID(platformID);
		executor.setPlatformName(name);
		// A preprocessed RNA-seq format keyed on the gene_id column, the same header as the
		// platform file.
		executor.setFormat(FormatModelFactory.getPreprocessedRnaSeqModel(platformID, name, "gene_id"));
		for (File file : files) {
			// Every result file must pass the check that the Check Samples page makes before
			// import.
			assertTrue(new SampleFileFormatValidator(file, executor.getSampleFileFormat(), executor.getFormat()).validate());
		}
		executor.setMatchedFiles(files);
		// The worker is never started; execute runs on this thread.
		List<ImportSampleResult> samples = executor.execute(new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				return null;
			}
		});
		assertEquals(2, samples.size());
		for (ImportSampleResult sample : samples) {
			assertNotNull(sample.getSampleID());
			// Every sample matches all three genes, G1 to G3.
			assertEquals(3, sample.getMatchedID());
		}
	}

	/**
	 * S1 expresses G1 most and S2 expresses G2 most; the broken S3 has no result.
	 */
	private static void assertOppositeExpression(List<RnaSeqPipelineResult> results, String method) throws IOException {
		assertEquals(2, results.size());
		assertEquals(method, results.get(0).getMethod());
		Map<String, Double> s1 = counts(results.get(0).getResultFilePath());
		Map<String, Double> s2 = counts(results.get(1).getResultFilePath());
		// The gene favoured by a sample's reads must have over twice the count of the other; at
		// weights 6 and 1 out of 9, far more is expected.
		assertTrue(s1.get("G1") > 2 * s1.get("G2"), s1.toString());
		assertTrue(s2.get("G2") > 2 * s2.get("G1"), s2.toString());
		// Only S1's alignment rate is checked; it must be above 80%.
		assertTrue(results.get(0).getAlignmentRate() > 0.8f);
	}

	private static Map<String, Double> counts(Path geneTable) throws IOException {
		Map<String, Double> counts = new LinkedHashMap<>();
		try (BufferedReader reader = PipelineTextIO.reader(geneTable)) {
			// The header must match exactly, and then the fourth cell, count, is parsed for each
			// gene.
			assertEquals("gene_id\tgene_name\ttpm\tcount", reader.readLine());
			for (String line; (line = reader.readLine()) != null;) {
				String[] cells = line.split("\t");
				counts.put(cells[0], Double.valueOf(cells[3]));
			}
		}
		return counts;
	}

	/**
	 * Paired end: the mates of replicates 1 and 2 (Ctrl_1_1 and Ctrl_1_2, Ctrl_2_1 and Ctrl_2_2)
	 * form one sample each.
	 */
	@Test
	void pairedEndReplicatesKeepTheirOwnMates() throws Exception {
		// Four one-read files; only their names matter, since the test reads the sample table and
		// does not run the pipeline.
		Path fastq = Files.createDirectories(temp.resolve("paired"));
		for (String name : List.of("Ctrl_1_1", "Ctrl_1_2", "Ctrl_2_1", "Ctrl_2_2")) {
			Files.writeString(fastq.resolve(name + ".fastq"), "@r1\nACGTACGTAC\n+\nIIIIIIIIII\n");
		}
		RnaSeqPipelinePreference preference = new RnaSeqPipelinePreference();
		preference.setFastpExecutable(tool("fastp"));
		preference.setHisat2Executable(tool("hisat2"));
		preference.setHisat2Index(reference.resolve("genome.1.ht2").toString());
		preference.setStringTieExecutable(tool("stringtie"));
		preference.setStringTieAnnotation(reference.resolve("genes.gtf").toString());
		List<String> samples = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			RnaSeqPipelineDialog dialog = new RnaSeqPipelineDialog(null, preference);
			dialog.setModal(false);
			dialog.setVisible(true);
			// Paired End is chosen before the folder is entered, so that the table is built as
			// pairs.
			find(dialog, JRadioButton.class, button -> "Paired End".equals(button.getText())).doClick();
			JTextField folder = findAll(dialog, PlaceholderTextField.class).get(0);
			folder.setText(fastq.toString());
			// setText alone does not run the field's InputVerifier, which Swing calls only when
			// focus leaves, so verify is called here.
			folder.getInputVerifier().verify(folder);
			// The sample table is the dialog's one JTable with four columns. Column 0 holds the
			// sample name and column 1 its files.
			JTable table = find(dialog, JTable.class, candidate -> candidate.getColumnCount() == 4);
			for (int row = 0; row < table.getRowCount(); row++) {
				samples.add(table.getModel().getValueAt(row, 0) + " " + table.getModel().getValueAt(row, 1));
			}
			dialog.dispose();
		});
		// Column 1 prints as a list of paths, so Ctrl_1 pairs Ctrl_1_1 with Ctrl_1_2, and Ctrl_2
		// pairs Ctrl_2_1 with Ctrl_2_2.
		assertEquals(List.of("Ctrl_1 " + List.of(fastq.resolve("Ctrl_1_1.fastq"), fastq.resolve("Ctrl_1_2.fastq")),
				"Ctrl_2 " + List.of(fastq.resolve("Ctrl_2_1.fastq"), fastq.resolve("Ctrl_2_2.fastq"))), samples);
	}

	/**
	 * Chooses the folder, presses Run and, once the run has finished, Next; returns the results
	 * the dialog hands to sample import.
	 */
	private static List<RnaSeqPipelineResult> run(RnaSeqPipelinePreference preference, Path fastq, StringBuilder log)
			throws Exception {
		RnaSeqPipelineDialog[] dialog = new RnaSeqPipelineDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new RnaSeqPipelineDialog(null, preference);
			dialog[0].setModal(false);
			dialog[0].setVisible(true);
			JTextField folder = findAll(dialog[0], PlaceholderTextField.class).get(0);
			folder.setText(fastq.toString());
			folder.getInputVerifier().verify(folder);
		});
		// Run is enabled only once the dialog has checked the folder; each wait here has a limit
		// of 120.
		waitFor(120, () -> button(dialog[0], "Run").isEnabled());
		SwingUtilities.invokeAndWait(() -> button(dialog[0], "Run").doClick());
		// The Next button appears only once the run is over.
		waitFor(120, () -> button(dialog[0], "Next") != null);
		SwingUtilities.invokeAndWait(() -> {
			// The log is copied from the first text area before Next closes the dialog.
			log.append(findAll(dialog[0], JTextArea.class).get(0).getText());
			button(dialog[0], "Next").doClick();
		});
		// Once the dialog is no longer displayable, Next has disposed it and its results are
		// final.
		waitFor(120, () -> !dialog[0].isDisplayable());
		return dialog[0].getResults();
	}

	/**
	 * Finds a JButton whose text matches exactly, or gives null if there is none, as the wait for
	 * "Next" relies on.
	 */
	private static JButton button(Container root, String text) {
		return find(root, JButton.class, button -> text.equals(button.getText()));
	}

	/**
	 * S1 reads come mostly from T1, S2 reads mostly from T2; S3 is not FASTQ.
	 */
	private static Path reads(Path folder) throws IOException {
		Files.createDirectories(folder);
		// Seed 11 on each call, so every folder gets identical reads.
		Random random = new Random(11);
		List<String> names = new ArrayList<>(TRANSCRIPTS.keySet());
		for (String sample : List.of("S1", "S2")) {
			// Weights out of 9: pick 0–5 takes T1, 6 takes T2 and 7–8 takes T3 for S1. S2 swaps T1
			// and T2.
			int[] weights = sample.equals("S1") ? new int[] {6, 1, 2} : new int[] {1, 6, 2};
			StringBuilder text = new StringBuilder();
			for (int read = 0; read < 1500; read++) {
				int pick = random.nextInt(9);
				int index = pick < weights[0] ? 0 : pick < weights[0] + weights[1] ? 1 : 2;
				String transcript = TRANSCRIPTS.get(names.get(index));
				// The start lies below length − 75, so each 75-base read fits inside its
				// transcript and comes from the + strand.
				int start = random.nextInt(transcript.length() - 75);
				text.append('@').append(sample).append('.').append(read).append('\n')
						.append(transcript, start, start + 75).append("\n+\n").append("I".repeat(75)).append('\n');
			}
			Files.writeString(folder.resolve(sample + ".fastq"), text);
		}
		// The sequence has 10 bases but the quality line only 4, so S3 is not valid FASTQ.
		Files.writeString(folder.resolve("S3.fastq"), "@r1\nACGTACGTAC\n+\nIIII\n");
		return folder;
	}

	private static String tool(String name) {
		// Returns the first executable of that name found along PATH.
		for (String folder : System.getenv("PATH").split(File.pathSeparator)) {
			Path candidate = Path.of(folder, name);
			if (Files.isExecutable(candidate)) {
				return candidate.toString();
			}
		}
		throw new AssertionError(name + " is not installed (Debian packages fastp, hisat2, stringtie, kallisto)");
	}

	private static void exec(Path directory, String... command) throws Exception {
		// stderr is merged into stdout and discarded; only the exit code is checked, with the
		// command as the failure message.
		Process process = new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, process.waitFor(), String.join(" ", command));
	}
}
