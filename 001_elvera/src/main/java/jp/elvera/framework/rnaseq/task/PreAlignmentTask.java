package jp.elvera.framework.rnaseq.task;

/**
 * Filtering (fastp) and input preparation of one sample.
 */
public abstract class PreAlignmentTask extends SampleTask {
	protected PreAlignmentTask(String sampleName) {
		super(sampleName);
	}
}
