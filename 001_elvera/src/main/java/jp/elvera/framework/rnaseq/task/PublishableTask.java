package jp.elvera.framework.rnaseq.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One step of the RNA-seq pipeline. call() does the work and returns its result; progress lines
 * go to the publish listeners. Processes and threads are started through startLogged and
 * newTaskExecutor, so that the attempt's TaskResources can stop them.
 */
public abstract class PublishableTask implements Callable<Map<String, Object>> {
	/** The external process currently run by this task, if any. */
	protected Process process;

	private final List<PublishListener> listeners = new CopyOnWriteArrayList<>();
	private volatile TaskResources resources;

	/**
	 * Removes what a failed or cancelled call left behind.
	 */
	public abstract void cleanup();

	public void addPublishListener(PublishListener listener) {
		listeners.add(listener);
	}

	public void removePublishListener(PublishListener listener) {
		listeners.remove(listener);
	}

	protected void notifyPublished(String... lines) {
		for (PublishListener listener : listeners) {
			listener.published(lines);
		}
	}

	/**
	 * Publishes a heading line.
	 */
	protected void notifyTitlePublished(String title) {
		notifyPublished("[" + title + "]");
	}

	/**
	 * Hands the attempt's resources to this task; later processes and threads belong to them.
	 */
	public void attachResources(TaskResources resources) {
		this.resources = resources;
	}

	public boolean managedResourcesAttached() {
		return resources != null;
	}

	/**
	 * True once the attempt was cancelled or the running thread interrupted.
	 */
	public boolean cancellationRequested() {
		TaskResources attached = resources;
		return attached != null && attached.cancelled() || Thread.currentThread().isInterrupted();
	}

	/**
	 * Starts a process, tracked by the attached resources when there are any.
	 */
	public Process startLogged(ProcessBuilder builder) throws IOException {
		TaskResources attached = resources;
		if (attached != null) {
			return attached.start(builder);
		}
		notifyPublished("Starting: " + String.join(" ", builder.command()));
		return builder.start();
	}

	/**
	 * A single-thread executor, stopped with the attached resources when there are any.
	 */
	protected ExecutorService newTaskExecutor() {
		TaskResources attached = resources;
		return attached != null ? attached.newExecutor() : Executors.newSingleThreadExecutor();
	}

	/**
	 * Stops this task's processes and threads, waiting at most the timeout. True when all ended.
	 */
	protected boolean stopTaskResources(Duration timeout) throws InterruptedException {
		TaskResources attached = resources;
		if (attached == null) {
			if (process != null && process.isAlive()) {
				process.destroy();
				process.waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS);
			}
			return process == null || !process.isAlive();
		}
		attached.cancel();
		return attached.awaitStopped(timeout);
	}

	/**
	 * Starts the tool's process and publishes its output (stderr merged into stdout) line by line,
	 * keeping the lines as the diagnostics of this attempt, until the process ends.
	 *
	 * @param tool the tool's name in the message of a failed read
	 * @throws ProcessFailedException when the process exits with a code other than 0
	 */
	protected void runPublishing(ProcessBuilder builder, String tool, ProcessFailureDiagnostics diagnostics)
			throws IOException, InterruptedException {
		diagnostics.clear();
		process = startLogged(builder);
		try (BufferedReader reader = process.inputReader()) {
			for (String line; (line = reader.readLine()) != null;) {
				diagnostics.add(line);
				notifyPublished(line);
			}
		} catch (IOException failure) {
			throw diagnostics.readFailure(tool, failure);
		}
		int exit = process.waitFor();
		if (exit != 0) {
			throw new ProcessFailedException(exit, String.join(" ", builder.command()), diagnostics.snapshot());
		}
	}
}
