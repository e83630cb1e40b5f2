package jp.elvera.framework.rnaseq.task;

/**
 * Assembly, counting and compression after alignment of one sample.
 */
public abstract class PostAlignmentTask extends SampleTask {
	protected PostAlignmentTask(String sampleName) {
		super(sampleName);
	}
}
