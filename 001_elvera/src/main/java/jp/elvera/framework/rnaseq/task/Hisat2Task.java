/*
 * Runs HISAT2 for one sample, single-end or paired-end, writing a SAM file and a summary file, and
 * then parses the overall alignment rate from the summary. The command is rebuilt on each call
 * from the current thread count, so setThreadsForNextAttempt affects only the next attempt.
 * runPublishing streams the tool's output and keeps it as diagnostics for a failure. As an option,
 * each run gets a fresh temporary folder beside the SAM, used both as TMPDIR and as the working
 * directory.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elvera.framework.rnaseq.WslUtils;
import jp.elvera.framework.rnaseq.external.IPipelineProcessBuilder;
import jp.elvera.framework.rnaseq.external.PipelineProcessLocale;


/**
 * Aligns the filtered reads of one sample to the reference with HISAT2, writing a SAM file and
 * the alignment summary.
 */
public class Hisat2Task extends AlignmentTask {
	/**
	 * Matches a trailing ".1.ht2" to ".8.ht2", or the same with ".ht2l", e.g. "genome.3.ht2l";
	 * names without such a suffix are left unchanged.
	 */
	private static final Pattern INDEX_PART = Pattern.compile("\\.[1-8]\\.ht2l?$");
	/**
	 * Captures the digits and dots before the phrase, e.g. "93.12% overall alignment rate"
	 * captures "93.12".
	 */
	private static final Pattern OVERALL_RATE = Pattern.compile("([0-9.]+)% overall alignment rate");

	private final Path executable;
	private final Path index;
	private final List<Path> reads;
	private final Path sam;
	private final Path summary;
	private final boolean isolatedTemporaryDirectory;
	private final ProcessFailureDiagnostics diagnostics = new ProcessFailureDiagnostics();
	private int threads;

	/**
	 * @param threading                  use all but one core, or a single thread
	 * @param isolatedTemporaryDirectory run HISAT2 with its own temporary folder beside the SAM
	 */
	public Hisat2Task(String sampleName, Path executable, Path index, List<Path> reads, Path sam, Path summary,
			boolean threading, boolean isolatedTemporaryDirectory) {
		super(sampleName);
		if (reads.isEmpty() || reads.size() > 2) {
			throw new IllegalArgumentException("HISAT2 takes one or two reads");
		}
		this.executable = executable;
		this.index = index;
		this.reads = List.copyOf(reads);
		this.sam = sam;
		this.summary = summary;
		this.isolatedTemporaryDirectory = isolatedTemporaryDirectory;
		// Unlike fastp, there is no upper cap: 8 cores give 7 threads, 1 core gives max(1, 0) = 1.
		this.threads = threading ? Math.max(1, IPipelineProcessBuilder.getCoreCount() - 1) : 1;
	}

	/**
	 * The index name HISAT2 takes: "genome" for genome.1.ht2 to genome.8.ht2.
	 */
	public static String getIndexBasename(Path index) {
		// Only the file name is stripped; command() puts the folder back with resolveSibling.
		return INDEX_PART.matcher(index.getFileName().toString()).replaceFirst("");
	}

	public int plannedThreadCount() {
		return threads;
	}

	/**
	 * Applies to the next start only.
	 */
	public void setThreadsForNextAttempt(int threads) {
		if (threads < 1) {
			throw new IllegalArgumentException("Thread count must be positive");
		}
		this.threads = threads;
	}

	public List<String> failureDiagnostics() {
		return diagnostics.snapshot();
	}

	List<String> command() {
		List<String> command = WslUtils.newToolCommand();
		command.add(WslUtils.toolPath(executable));
		command.add("-p");
		command.add(Integer.toString(threads));
		command.add("-x");
		// -x takes the index prefix, not a file: e.g. /ref/genome.1.ht2 becomes /ref/genome before
		// it is converted by toolPath.
		command.add(WslUtils.toolPath(index.resolveSibling(getIndexBasename(index))));
		// The constructor allows only one or two reads: one is passed as unpaired (-U), two as
		// mates (-1, -2).
		if (reads.size() == 1) {
			command.add("-U");
			command.add(WslUtils.toolPath(reads.get(0)));
		} else {
			command.add("-1");
			command.add(WslUtils.toolPath(reads.get(0)));
			command.add("-2");
			command.add(WslUtils.toolPath(reads.get(1)));
		}
		command.add("-S");
		command.add(WslUtils.toolPath(sam));
		command.add("--summary-file");
		command.add(WslUtils.toolPath(summary));
		return command;
	}

	@Override
	public Map<String, Object> call() throws Exception {
		if (cancellationRequested()) {
			throw new InterruptedException("HISAT2 cancelled");
		}
		notifyTitlePublished(String.format("Sample: %s", sampleName));
		List<String> command = command();
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		PipelineProcessLocale.configure(builder);
		if (isolatedTemporaryDirectory) {
			// A new folder named with the prefix hisat2-tmp. is created on each call, under the
			// SAM's absolute parent, before the process starts; nothing here removes it.
			Path temporary = Files.createTempDirectory(sam.toAbsolutePath().getParent(), "hisat2-tmp.");
			builder.environment().put("TMPDIR", temporary.toString());
			builder.directory(temporary.toFile());
		}
		runPublishing(builder, "HISAT2", diagnostics);
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("class", getClass());
		result.put("sampleName", sampleName);
		// The summary is parsed only after a zero exit; a summary without the rate line throws
		// IOException, so the call fails even though HISAT2 itself succeeded.
		result.put("alignmentRate", readAlignmentRate(summary));
		result.put("summary", summary);
		result.put("destination", sam);
		result.put("threads", threads);
		return result;
	}

	/**
	 * The overall alignment rate of a summary as a fraction from 0 to 1.
	 */
	public static double readAlignmentRate(Path summary) throws IOException {
		// find takes the first match anywhere in the whole summary text.
		Matcher matcher = OVERALL_RATE.matcher(Files.readString(summary));
		if (!matcher.find()) {
			throw new IOException("HISAT2 summary has no overall alignment rate: " + summary);
		}
		// Example: "93.12" becomes 0.9312; "150" would give 1.5, which the next check refuses.
		double rate = Double.parseDouble(matcher.group(1)) / 100.0;
		if (!Double.isFinite(rate) || rate < 0 || rate > 1) {
			throw new IOException("Invalid HISAT2 alignment rate in " + summary);
		}
		return rate;
	}

	@Override
	public void cleanup() {
		// Only a live process is destroyed; the temporary folder, the SAM and the summary stay.
		if (process != null && process.isAlive()) {
			process.destroy();
		}
	}
}
