package jp.elvera.framework.rnaseq.task;

import java.util.List;

/**
 * A native tool run whose thread count can be lowered after a thread-creation failure.
 */
public interface ThreadedPipelineTask {
	int plannedThreadCount();

	void setThreadsForNextAttempt(int threads);

	/**
	 * The tool output of the last attempt, kept to classify a failure.
	 */
	List<String> failureDiagnostics();
}
