package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * The HISAT2 thread count of an input folder: all but one core (high speed) until a
 * thread-creation failure lowers it to two thirds, which later trials on the folder keep.
 */
public final class PipelineHisat2Mode {
	/**
	 * A thread change could not be journaled or saved.
	 */
	public static final class PersistenceFailed extends IOException {
		private static final long serialVersionUID = 1L;

		public PersistenceFailed(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * HISAT2 failed to create its threads while running with one thread.
	 */
	public static final class MinimumThreadsReached extends Exception {
		private static final long serialVersionUID = 1L;

		public MinimumThreadsReached() {
			super("HISAT2 could not create its worker thread even with one thread. Free memory or processes, then "
					+ "run again.");
		}
	}

	private final ThreadModeHistory history;

	public PipelineHisat2Mode(Path folder) {
		history = new ThreadModeHistory(folder, "hisat2");
	}

	public static int highSpeedThreads() {
		return Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
	}

	public void refresh() throws IOException {
		history.refresh();
	}

	public String modeName() {
		return history.limit("") == null ? "high_speed" : "reduced_threads";
	}

	/**
	 * The requested count, or the folder's reduced count when lower.
	 */
	public int threadCount(int requested) {
		return history.threadCount("", requested);
	}

	public Map<String, Object> snapshot() {
		Map<String, Object> snapshot = history.snapshot("hisat2");
		snapshot.put("mode", modeName());
		return snapshot;
	}

	/**
	 * The output line that shows a failed thread creation, or null.
	 */
	public static String threadFailure(List<String> diagnostics, int plannedThreads) {
		String line = ThreadModeHistory.threadFailure(diagnostics, null);
		return line == null ? null : line + " (threads=" + plannedThreads + ")";
	}

	/**
	 * Lowers the folder's count to two thirds of previous and saves it.
	 */
	public int reduceThreads(Path trial, String sample, String reason, int previous) throws IOException {
		return history.reduce(trial, "", sample + ": " + reason, previous);
	}
}
