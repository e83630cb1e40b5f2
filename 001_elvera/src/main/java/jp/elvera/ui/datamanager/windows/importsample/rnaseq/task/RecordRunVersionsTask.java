/*
 * Logs the version of each named executable through PipelineRunLog, one entry at a time in
 * insertion order. It returns a fixed diagnostic result.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq.task;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.elvera.framework.rnaseq.pipeline.PipelineRunLog;
import jp.elvera.framework.rnaseq.task.PublishableTask;

public final class RecordRunVersionsTask extends PublishableTask {
	private final PipelineRunLog log;
	private final Map<String, Path> executables;

	public RecordRunVersionsTask(PipelineRunLog log, Map<String, Path> executables) {
		this.log = log;
		// Copied so that later changes to the caller's map do not affect the probes, while the
		// caller's iteration order is kept.
		this.executables = new LinkedHashMap<>(executables);
	}

	@Override
	public Map<String, Object> call() throws InterruptedException {
		for (Map.Entry<String, Path> entry : executables.entrySet()) {
			// Interruption is checked only between probes, and the flag is left set.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException("Version probes cancelled.");
			}
			log.toolVersion(entry.getKey(), entry.getValue(), this::startLogged);
		}
		return Map.of("class", getClass(), "diagnostic_only", true);
	}

	public void cleanup() {
	}
}
