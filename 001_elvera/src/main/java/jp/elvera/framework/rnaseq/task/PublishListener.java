package jp.elvera.framework.rnaseq.task;

/**
 * Receives the progress lines a task publishes.
 */
@FunctionalInterface
public interface PublishListener {
	void published(String... lines);
}
