package org.broad.igv.bbfile;

/**
 * Stand-in for the outside BigWig reader (not served on Maven Central): a region of the genome,
 * from a base of one chromosome to a base of another, as chromosome IDs of the file.
 */
public class RPChromosomeRegion {
	private final int startChromID;
	private final int startBase;
	private final int endChromID;
	private final int endBase;

	public RPChromosomeRegion(final int startChromID, final int startBase, final int endChromID, final int endBase) {
		this.startChromID = startChromID;
		this.startBase = startBase;
		this.endChromID = endChromID;
		this.endBase = endBase;
	}

	public int getStartChromID() {
		return startChromID;
	}

	public int getStartBase() {
		return startBase;
	}

	public int getEndChromID() {
		return endChromID;
	}

	public int getEndBase() {
		return endBase;
	}
}
