package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import jp.elvera.framework.rnaseq.task.SampleTask;
import jp.elvera.framework.rnaseq.task.ThreadedPipelineTask;

/**
 * The worker-thread count of a native tool (fastp or kallisto) per sample: a thread-creation
 * failure lowers it to two thirds, kept in the input folder's history for later trials.
 */
public final class PipelineNativeThreadMode {
	/**
	 * A thread change could not be journaled or saved.
	 */
	public static final class PersistenceFailed extends IOException {
		private static final long serialVersionUID = 1L;

		public PersistenceFailed(String what, Throwable cause) {
			super("Cannot record the thread setting of " + what, cause);
		}
	}

	private final String tool;
	private final ThreadModeHistory history;

	/**
	 * @param folder the input folder whose history is used, or null to keep reductions in memory
	 */
	public PipelineNativeThreadMode(Path folder, String tool) {
		this.tool = tool;
		this.history = new ThreadModeHistory(folder, tool);
	}

	/**
	 * Sets the task's thread count for its next start from the history (never raising it).
	 */
	public void apply(ThreadedPipelineTask task) throws IOException {
		history.refresh();
		int planned = task.plannedThreadCount();
		int threads = history.threadCount(task instanceof SampleTask sample ? sample.getSampleName() : "", planned);
		if (threads < planned) {
			task.setThreadsForNextAttempt(threads);
		}
	}

	/**
	 * The journal event name, such as FASTP_MODE_SWITCHED.
	 */
	public String event(String suffix) {
		return tool.toUpperCase(Locale.ROOT) + "_MODE_" + suffix;
	}

	public Map<String, Object> snapshot() {
		return history.snapshot(tool);
	}

	/**
	 * Lowers the sample's thread count to two thirds of before and saves it; fails at one thread.
	 */
	public int reduce(Path trial, String sample, String evidence, int before) throws IOException {
		return history.reduce(trial, sample, evidence, before);
	}

	/**
	 * What in the task's output or the failure shows that the tool could not create its worker
	 * threads, or null.
	 */
	public static String evidence(ThreadedPipelineTask task, Throwable failure) {
		return ThreadModeHistory.threadFailure(task.failureDiagnostics(), failure);
	}
}
