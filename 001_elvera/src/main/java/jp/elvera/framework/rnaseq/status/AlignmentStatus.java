/*
 * Holds the alignment result of one sample for the process table. The setters fill the rate and
 * the summary path, and toString shows the rate once the state is DONE and the state text before
 * that.
 */
package jp.elvera.framework.rnaseq.status;

import java.nio.file.Path;

/**
 * Alignment (HISAT2) or pseudoalignment (kallisto) of one sample.
 */
public class AlignmentStatus extends AbstractStatus {
	private volatile float alignmentRate;
	private volatile Path summary;

	public AlignmentStatus() {
		super();
	}

	/**
	 * The aligned fraction from 0 to 1.
	 */
	public float getAlignmentRate() {
		return alignmentRate;
	}

	public void setAlignmentRate(float alignmentRate) {
		this.alignmentRate = alignmentRate;
	}

	public Path getSummary() {
		return summary;
	}

	public void setSummary(Path summary) {
		this.summary = summary;
	}

	@Override
	public String toString() {
		// The fraction is scaled to a percentage with two decimals and no percent sign, e.g.
		// 0.9134f gives "91.34".
		return getState() == State.DONE ? String.format("%.2f", alignmentRate * 100f) : stateText();
	}
}
