package jp.elvera.framework.rnaseq.task;

/**
 * A pipeline task that works on one sample.
 */
public abstract class SampleTask extends PublishableTask {
	protected final String sampleName;

	protected SampleTask(String sampleName) {
		this.sampleName = sampleName;
	}

	public String getSampleName() {
		return sampleName;
	}
}
