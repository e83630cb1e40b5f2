package jp.elvera.framework.rnaseq.status;

import java.nio.file.Path;

/**
 * fastp filtering of one sample: reads before and after filtering, and the HTML report.
 */
public class PreAlignmentStatus extends AbstractStatus {
	private volatile long readsBeforeFiltering;
	private volatile long readsAfterFiltering;
	private volatile Path report;

	public void setReadsBeforeFiltering(long reads) {
		readsBeforeFiltering = reads;
	}

	public long getReadsAfterFiltering() {
		return readsAfterFiltering;
	}

	public void setReadsAfterFiltering(long reads) {
		readsAfterFiltering = reads;
	}

	/**
	 * The passed fraction from 0 to 1; 0 before any read was counted.
	 */
	public float getFilterPassedRate() {
		return readsBeforeFiltering <= 0 ? 0f : (float) readsAfterFiltering / readsBeforeFiltering;
	}

	public Path getReport() {
		return report;
	}

	public void setReport(Path report) {
		this.report = report;
	}

	/**
	 * Done: the passed reads and their share, such as "9,512 (95.1%)".
	 */
	@Override
	public String toString() {
		return getState() == State.DONE
				? String.format("%,d (%.1f%%)", readsAfterFiltering, getFilterPassedRate() * 100f)
				: stateText();
	}
}
