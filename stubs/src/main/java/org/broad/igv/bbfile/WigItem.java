package org.broad.igv.bbfile;

/**
 * Stand-in for the outside BigWig reader (not served on Maven Central): one value of a BigWig
 * file over the bases from startBase (0-based) up to endBase (exclusive) of a chromosome.
 */
public class WigItem {
	private final String chromosome;
	private final int startBase;
	private final int endBase;
	private final float wigValue;

	public WigItem(final String chromosome, final int startBase, final int endBase, final float wigValue) {
		this.chromosome = chromosome;
		this.startBase = startBase;
		this.endBase = endBase;
		this.wigValue = wigValue;
	}

	public String getChromosome() {
		return chromosome;
	}

	public int getStartBase() {
		return startBase;
	}

	public int getEndBase() {
		return endBase;
	}

	public float getWigValue() {
		return wigValue;
	}
}
