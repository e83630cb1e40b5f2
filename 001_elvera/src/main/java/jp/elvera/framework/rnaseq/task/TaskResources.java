package jp.elvera.framework.rnaseq.task;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The processes and threads one task attempt starts. Cancelling destroys the processes with their
 * descendants and stops the threads; awaitStopped tells whether all of them are gone.
 */
public final class TaskResources {
	private final Consumer<String> reporter;
	private final List<ProcessHandle> processes = new ArrayList<>();
	private final List<ExecutorService> executors = new ArrayList<>();
	private boolean cancelled;

	private TaskResources(Consumer<String> reporter) {
		this.reporter = reporter;
	}

	/**
	 * Resources whose process starts and stops are reported as lines.
	 */
	public static TaskResources reportingTo(Consumer<String> reporter) {
		return new TaskResources(reporter);
	}

	/**
	 * Starts a process, unless the attempt was cancelled.
	 */
	public Process start(ProcessBuilder builder) throws java.io.IOException {
		synchronized (this) {
			if (cancelled) {
				throw new java.io.InterruptedIOException("Task cancelled before process start");
			}
			reporter.accept("Starting: " + String.join(" ", builder.command()));
			Process process = builder.start();
			processes.add(process.toHandle());
			reporter.accept("Started process " + process.pid());
			return process;
		}
	}

	public synchronized ExecutorService newExecutor() {
		if (cancelled) {
			throw new java.util.concurrent.RejectedExecutionException("Task cancelled");
		}
		ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
			Thread thread = new Thread(runnable, "rna-seq-task");
			thread.setDaemon(true);
			return thread;
		});
		executors.add(executor);
		return executor;
	}

	public synchronized boolean cancelled() {
		return cancelled;
	}

	/**
	 * Destroys every process and its descendants, and interrupts the threads.
	 */
	public void cancel() {
		List<ProcessHandle> running;
		synchronized (this) {
			cancelled = true;
			running = new ArrayList<>(processes);
			executors.forEach(ExecutorService::shutdownNow);
		}
		for (ProcessHandle process : running) {
			process.descendants().forEach(ProcessHandle::destroy);
			if (process.destroy()) {
				reporter.accept("Stopping process " + process.pid());
			}
		}
	}

	/**
	 * Waits until every process (with its descendants) and thread has ended; processes still
	 * alive after half the time are killed.
	 */
	public boolean awaitStopped(Duration timeout) throws InterruptedException {
		long deadline = System.nanoTime() + timeout.toNanos();
		List<ProcessHandle> started;
		List<ExecutorService> threads;
		synchronized (this) {
			started = new ArrayList<>(processes);
			threads = new ArrayList<>(executors);
		}
		boolean forced = false;
		while (true) {
			List<ProcessHandle> alive = new ArrayList<>();
			for (ProcessHandle process : started) {
				if (process.isAlive()) {
					alive.add(process);
				}
				process.descendants().filter(ProcessHandle::isAlive).forEach(alive::add);
			}
			if (alive.isEmpty()) {
				break;
			}
			long left = deadline - System.nanoTime();
			if (left <= 0) {
				return false;
			}
			if (!forced && left < timeout.toNanos() / 2) {
				alive.forEach(ProcessHandle::destroyForcibly);
				forced = true;
			}
			Thread.sleep(Math.min(50, Math.max(1, TimeUnit.NANOSECONDS.toMillis(left))));
		}
		for (ExecutorService executor : threads) {
			long left = deadline - System.nanoTime();
			if (!executor.awaitTermination(Math.max(0, left), TimeUnit.NANOSECONDS)) {
				return false;
			}
		}
		return true;
	}
}
