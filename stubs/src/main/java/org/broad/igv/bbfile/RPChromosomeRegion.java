package org.broad.igv.bbfile;

/**
 * Stand-in for the outside BigWig reader (not served on Maven Central): a region of the genome,
 * from a base of its start chromosome to a base of its end chromosome.
 */
public class RPChromosomeRegion {
	private final int startBase;
	private final int endBase;

	public RPChromosomeRegion(final int startBase, final int endBase) {
		this.startBase = startBase;
		this.endBase = endBase;
	}

	public int getStartBase() {
		return startBase;
	}

	public int getEndBase() {
		return endBase;
	}
}
