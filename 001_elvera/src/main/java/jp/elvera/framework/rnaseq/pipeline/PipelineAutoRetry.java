package jp.elvera.framework.rnaseq.pipeline;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import jp.elvera.framework.rnaseq.task.ProcessFailedException;
import jp.elvera.framework.rnaseq.task.PublishableTask;
import jp.elvera.framework.rnaseq.task.SampleTask;

/**
 * Automatic retry of failed pipeline steps: a retryable failure (a failed process, an I/O error)
 * of a sample's step is retried in a new trial after a 5-second countdown, at most three attempts
 * per sample and step. Thread reductions are retried without using up that limit. One retry is
 * pending at a time, through a ticket that is requested, armed once the failed work stopped, and
 * claimed when the countdown ends.
 */
public final class PipelineAutoRetry {
	private static final int MAX_ATTEMPTS = 3;
	private static final long DELAY_MILLIS = 5_000L;

	/**
	 * A sample ("" for steps of all samples) and its pipeline stage.
	 */
	public record Key(String sample, String stage) {
	}

	/**
	 * How a failure is classified: kind is a word such as process_failed or disk_full.
	 */
	public record Classification(boolean retryable, String kind) {
	}

	/**
	 * Whether a failure is retried. limitedAttempts is the number of ordinary attempts made so far;
	 * a reduction carries the thread counts before and after.
	 */
	public record Decision(Key key, boolean allowed, boolean limitReached, Classification classification, String reason,
			boolean reduction, int previousThreads, int nextThreads, int limitedAttempts) {
		public Map<String, Object> details() {
			Map<String, Object> details = new LinkedHashMap<>();
			details.put("sample", key == null ? "" : key.sample());
			details.put("stage", key == null ? "" : key.stage());
			details.put("allowed", allowed);
			details.put("limit_reached", limitReached);
			details.put("retryable", classification.retryable());
			details.put("kind", classification.kind());
			details.put("reason", reason);
			details.put("attempts", limitedAttempts);
			details.put("max_attempts", MAX_ATTEMPTS);
			if (reduction) {
				details.put("previous_threads", previousThreads);
				details.put("next_threads", nextThreads);
			}
			return details;
		}
	}

	/**
	 * A scheduled retry.
	 */
	public static final class Ticket {
		private final Key key;
		private long due = -1;

		private Ticket(Key key) {
			this.key = key;
		}
	}

	/**
	 * The retry limit of a step was reached.
	 */
	public static final class LimitReached extends Exception {
		private static final long serialVersionUID = 1L;

		public LimitReached(Key key) {
			super((key == null || key.sample().isEmpty() ? "" : "Sample " + key.sample() + ": ")
					+ (key == null ? "The step" : key.stage()) + " failed " + MAX_ATTEMPTS
					+ " times. Automatic retry stopped; check the log, then use Resume.");
		}
	}

	/**
	 * A retry decision could not be journaled, so no retry is made.
	 */
	public static final class RecordingFailed extends IOException {
		private static final long serialVersionUID = 1L;

		public RecordingFailed() {
			super("The automatic retry could not be recorded in the run log; the run was stopped.");
		}
	}

	private final Map<Key, Integer> attempts = new LinkedHashMap<>();
	private final Map<Key, Integer> reductions = new LinkedHashMap<>();
	/** The pending ticket; it is armed once its due time is set. */
	private Ticket pending;

	public PipelineAutoRetry() {
	}

	/**
	 * The retry key of a task: its sample and stage; null for steps that are not retried.
	 */
	public static Key key(PublishableTask task) {
		if (task == null) {
			return null;
		}
		String stage = PipelineRunLog.stage(task);
		if (stage == null || !(PipelineResumeContext.STAGES.contains(stage) || stage.equals("merge_counts"))) {
			return null;
		}
		return new Key(task instanceof SampleTask sample ? sample.getSampleName() : "", stage);
	}

	/**
	 * Counts a start of the step and returns its attempt number.
	 */
	public synchronized int started(Key key) {
		return attempts.merge(key, 1, Integer::sum);
	}

	/**
	 * The decision for a failure; asking again gives the same answer.
	 */
	public synchronized Decision failure(Key key, Throwable failure, List<Path> inputs) {
		Classification classification = classify(failure, inputs);
		if (key == null) {
			return new Decision(null, false, false, classification, String.valueOf(failure), false, 0, 0, 0);
		}
		int limited = limited(key);
		boolean limit = classification.retryable() && limited >= MAX_ATTEMPTS;
		return new Decision(key, classification.retryable() && !limit, limit, classification, String.valueOf(failure),
				false, 0, 0, limited);
	}

	/**
	 * A retry with fewer threads; it does not count against the limit.
	 */
	public synchronized Decision reduced(Key key, int previous, int next) {
		reductions.merge(key, 1, Integer::sum);
		return new Decision(key, true, false, new Classification(true, "thread_creation_failed"),
				"Threads reduced from " + previous + " to " + next, true, previous, next, limited(key));
	}

	/**
	 * Schedules the retry of an allowed decision; null when another retry is pending.
	 */
	public synchronized Ticket request(Decision decision) {
		if (!decision.allowed() || pending != null) {
			return null;
		}
		pending = new Ticket(decision.key());
		return pending;
	}

	/**
	 * Starts the countdown of a pending ticket.
	 */
	public synchronized boolean arm(Ticket ticket) {
		if (ticket != pending) {
			return false;
		}
		ticket.due = System.currentTimeMillis() + DELAY_MILLIS;
		return true;
	}

	/**
	 * Takes the ticket once its countdown is over; it is then no longer pending.
	 */
	public synchronized boolean claim(Ticket ticket) {
		if (ticket != pending || ticket.due < 0 || System.currentTimeMillis() < ticket.due) {
			return false;
		}
		pending = null;
		return true;
	}

	public synchronized boolean pending(Ticket ticket) {
		return ticket != null && ticket == pending;
	}

	public synchronized long remainingMillis(Ticket ticket) {
		return ticket.due < 0 ? DELAY_MILLIS : Math.max(0, ticket.due - System.currentTimeMillis());
	}

	/**
	 * Cancels the pending retry; true if there was one.
	 */
	public synchronized boolean cancel() {
		boolean cancelled = pending != null;
		pending = null;
		return cancelled;
	}

	public synchronized Map<String, Object> snapshot() {
		Map<String, Object> snapshot = new LinkedHashMap<>();
		snapshot.put("max_attempts", MAX_ATTEMPTS);
		snapshot.put("delay_ms", DELAY_MILLIS);
		Map<String, Object> steps = new LinkedHashMap<>();
		attempts.forEach((key, count) -> steps.put(key.sample() + "/" + key.stage(),
				Map.of("attempts", count, "thread_reductions", reductions.getOrDefault(key, 0))));
		snapshot.put("steps", steps);
		snapshot.put("pending", pending == null ? "none" : pending.key.sample() + "/" + pending.key.stage());
		snapshot.put("armed", pending != null && pending.due >= 0);
		return snapshot;
	}

	private int limited(Key key) {
		return attempts.getOrDefault(key, 0) - reductions.getOrDefault(key, 0);
	}

	/**
	 * Failed processes and I/O errors are retried; cancellation, invalid or missing input, full
	 * disks, denied access and programming errors are not.
	 */
	static Classification classify(Throwable failure, List<Path> inputs) {
		for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
			String message = String.valueOf(cause.getMessage()).toLowerCase(Locale.ROOT);
			if (message.contains("no space left") || message.contains("disk full") || message.contains("not enough space")) {
				return new Classification(false, "disk_full");
			}
			if (cause instanceof AccessDeniedException || message.contains("permission denied")
					|| message.contains("access is denied")) {
				return new Classification(false, "access_denied");
			}
		}
		if (failure instanceof PipelineValidateInputTask.InvalidInput) {
			return new Classification(false, "invalid_input");
		}
		if (failure instanceof PipelineResumeSourceChangedException) {
			return new Classification(false, "input_changed");
		}
		if (failure instanceof InterruptedException || failure instanceof InterruptedIOException
				|| failure instanceof CancellationException) {
			return new Classification(false, "cancelled");
		}
		if ((failure instanceof NoSuchFileException || failure instanceof FileNotFoundException)
				&& inputs.stream().anyMatch(input -> String.valueOf(failure.getMessage()).contains(input.toString()))) {
			return new Classification(false, "missing_input");
		}
		if (failure instanceof ProcessFailedException) {
			return new Classification(true, "process_failed");
		}
		if (failure instanceof OutOfMemoryError || failure instanceof IOException) {
			return new Classification(true, failure instanceof OutOfMemoryError ? "out_of_memory" : "io_error");
		}
		return new Classification(false, "unexpected_error");
	}
}
