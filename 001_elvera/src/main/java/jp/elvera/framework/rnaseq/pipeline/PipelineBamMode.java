package jp.elvera.framework.rnaseq.pipeline;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

/**
 * The thread count of the BAM conversion in an input folder, lowered to two thirds when a
 * conversion fails for lack of memory or threads, and kept for later trials.
 */
public final class PipelineBamMode {
	/**
	 * A thread change could not be journaled or saved.
	 */
	public static final class PersistenceFailed extends IOException {
		private static final long serialVersionUID = 1L;

		public PersistenceFailed(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private final ThreadModeHistory history;

	public PipelineBamMode(Path folder) {
		history = new ThreadModeHistory(folder, "sam_to_bam");
	}

	public void refresh() throws IOException {
		history.refresh();
	}

	public String modeName() {
		return history.limit("") == null ? "default_threads" : "reduced_threads";
	}

	public int threadCount(int requested) {
		return history.threadCount("", requested);
	}

	public Map<String, Object> snapshot() {
		Map<String, Object> snapshot = history.snapshot("sam_to_bam");
		snapshot.put("mode", modeName());
		return snapshot;
	}

	/**
	 * Fewer threads may help: the conversion ran out of memory or of threads.
	 */
	public static boolean reductionCandidate(Throwable failure) {
		for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
			if (cause instanceof OutOfMemoryError) {
				return true;
			}
		}
		return ThreadModeHistory.threadFailure(java.util.List.of(), failure) != null;
	}

	public static String failureDescription(Throwable failure) {
		Throwable root = failure;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		return root == failure ? failure.toString() : failure + " (cause: " + root + ")";
	}

	public int reduceThreads(Path trial, String sample, String description, int previous) throws IOException {
		return history.reduce(trial, "", sample + ": " + description, previous);
	}
}
