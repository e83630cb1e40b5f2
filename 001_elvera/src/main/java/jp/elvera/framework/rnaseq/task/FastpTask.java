/*
 * Runs fastp on the one or two read files of one sample. The command line is built from paths
 * converted by WslUtils.toolPath, the sample name, the current thread count and the user's
 * options. call starts the process through runPublishing, which streams the output and keeps the
 * diagnostics, then reads the JSON report and returns the read counts and file paths in a map.
 * setThreadsForNextAttempt can change the thread count between attempts, because command reads it
 * each time it builds the line.
 */
package jp.elvera.framework.rnaseq.task;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.elvera.framework.rnaseq.WslUtils;
import jp.elvera.framework.rnaseq.external.IPipelineProcessBuilder;
import jp.elvera.framework.rnaseq.external.PipelineProcessLocale;

import org.apache.commons.text.StringTokenizer;
import org.apache.commons.text.matcher.StringMatcherFactory;

/**
 * Filters and trims the reads of one sample with fastp, writing the filtered reads and the JSON
 * and HTML reports.
 */
public class FastpTask extends PreAlignmentTask implements ThreadedPipelineTask {
	/** fastp uses at most 16 worker threads. */
	private static final int MAX_THREADS = 16;

	private final Path executable;
	private final String options;
	private final List<Path> reads;
	private final List<Path> outputs;
	private final Path json;
	private final Path html;
	private final ProcessFailureDiagnostics diagnostics = new ProcessFailureDiagnostics();
	/**
	 * Not final: setThreadsForNextAttempt replaces it, and command() reads it when the line is
	 * built, so a change takes effect on the next call.
	 */
	private int threads;

	public FastpTask(String sampleName, Path executable, String options, List<Path> reads, List<Path> outputs,
			Path json, Path html, boolean parallel) {
		super(sampleName);
		// Single-end takes one read and paired-end takes two, and each read needs its output at
		// the same index; e.g. two reads with one output are refused.
		if (reads.isEmpty() || reads.size() > 2 || reads.size() != outputs.size()) {
			throw new IllegalArgumentException("fastp takes one or two reads and as many outputs");
		}
		this.executable = executable;
		this.options = options == null ? "" : options;
		this.reads = List.copyOf(reads);
		this.outputs = List.copyOf(outputs);
		this.json = json;
		this.html = html;
		// Example: 8 cores give min(16, 7) = 7 threads, 1 core gives max(1, 0) = 1, and 32 cores
		// are capped at 16.
		this.threads = parallel ? Math.min(MAX_THREADS, Math.max(1, IPipelineProcessBuilder.getCoreCount() - 1)) : 1;
	}

	@Override
	public int plannedThreadCount() {
		return threads;
	}

	@Override
	public void setThreadsForNextAttempt(int threads) {
		if (threads < 1) {
			throw new IllegalArgumentException("Thread count must be positive");
		}
		this.threads = threads;
	}

	@Override
	public List<String> failureDiagnostics() {
		return diagnostics.snapshot();
	}

	List<String> command() {
		List<String> command = WslUtils.newToolCommand();
		command.add(WslUtils.toolPath(executable));
		command.add("-i");
		command.add(WslUtils.toolPath(reads.get(0)));
		command.add("-o");
		command.add(WslUtils.toolPath(outputs.get(0)));
		// The second mate's input and output are passed only for paired reads, paired with the
		// first ones by index.
		if (reads.size() == 2) {
			command.add("-I");
			command.add(WslUtils.toolPath(reads.get(1)));
			command.add("-O");
			command.add(WslUtils.toolPath(outputs.get(1)));
		}
		command.add("-j");
		command.add(WslUtils.toolPath(json));
		command.add("-h");
		command.add(WslUtils.toolPath(html));
		command.add("-R");
		command.add(sampleName);
		command.add("-w");
		command.add(Integer.toString(threads));
		// The options are split like a shell would: on blanks, keeping quoted parts whole.
		StringTokenizer tokenizer = new StringTokenizer(options, StringMatcherFactory.INSTANCE.splitMatcher(),
				StringMatcherFactory.INSTANCE.quoteMatcher());
		// The user's options come after every fixed argument.
		command.addAll(tokenizer.getTokenList());
		return command;
	}

	@Override
	public Map<String, Object> call() throws Exception {
		// Checked before anything is published or started, so a cancelled attempt never launches
		// fastp.
		if (cancellationRequested()) {
			throw new InterruptedException("fastp cancelled");
		}
		notifyTitlePublished(String.format("Sample: %s", sampleName));
		List<String> command = command();
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		PipelineProcessLocale.configure(builder);
		runPublishing(builder, "fastp", diagnostics);
		// The report is read only after runPublishing returned, that is after a zero exit; a
		// report without both filtering summaries throws IOException, so the call fails.
		FastpReport report = FastpReport.read(json);
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("class", getClass());
		result.put("sampleName", sampleName);
		result.put("readsBeforeFiltering", report.summary.beforeFiltering.totalReads);
		result.put("readsAfterFiltering", report.summary.afterFiltering.totalReads);
		result.put("destinations", outputs);
		result.put("json", json);
		result.put("report", html);
		return result;
	}

	@Override
	public void cleanup() {
		// Only the latest attempt's process is destroyed, and only while it is alive; the output
		// and report files stay in place.
		if (process != null && process.isAlive()) {
			process.destroy();
		}
	}
}
