package jp.elvera.framework.rnaseq.task;

/**
 * Alignment or pseudoalignment of one sample.
 */
public abstract class AlignmentTask extends SampleTask {
	protected AlignmentTask(String sampleName) {
		super(sampleName);
	}
}
