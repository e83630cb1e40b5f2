package jp.elvera.framework.rnaseq.ui;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.framework.rnaseq.task.PublishListener;
import jp.elvera.framework.rnaseq.task.PublishableTask;

/**
 * Runs one pipeline task, taken from the head of the shared task deque, in the background. The
 * task's published lines arrive as chunks; onStart, onSuccess, onError and onCancel run on the
 * event thread. A worker made from an empty deque has no task and finishes with an empty result.
 */
public abstract class RnaSeqWorker extends SwingWorker<Map<String, Object>, String> {
	/** The task deque shared by the workers of a run. */
	protected final Deque<PublishableTask> deque;
	/** The task of this worker, or null when the deque was empty. */
	protected final PublishableTask currentTask;

	protected RnaSeqWorker(Deque<PublishableTask> deque) {
		this.deque = deque;
		this.currentTask = deque.pollFirst();
	}

	@Override
	protected Map<String, Object> doInBackground() throws Exception {
		if (currentTask == null) {
			return Map.of();
		}
		SwingUtilities.invokeLater(this::onStart);
		PublishListener listener = this::publish;
		currentTask.addPublishListener(listener);
		try {
			return currentTask.call();
		} catch (Exception | Error failure) {
			currentTask.cleanup();
			throw failure;
		} finally {
			currentTask.removePublishListener(listener);
		}
	}

	@Override
	protected final void done() {
		if (isCancelled()) {
			onCancel();
			return;
		}
		try {
			onSuccess(get());
		} catch (CancellationException e) {
			onCancel();
		} catch (ExecutionException e) {
			onError(e.getCause() == null ? e : e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			onCancel();
		}
	}

	protected abstract void onStart();

	protected abstract void onSuccess(Map<String, Object> result);

	protected abstract void onError(Throwable error);

	protected abstract void onCancel();
}
