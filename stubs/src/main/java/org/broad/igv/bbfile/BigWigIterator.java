package org.broad.igv.bbfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Stand-in for the outside BigWig reader (not served on Maven Central): iterates over the values
 * of a region, reading the data blocks of the R-tree leaves that meet the region one at a time.
 */
public class BigWigIterator implements Iterator<WigItem> {
	private final BBFileReader reader;
	private final Iterator<long[]> leaves;
	private final int startChromID;
	private final long startBase;
	private final int endChromID;
	private final long endBase;
	private final boolean contained;
	private final Deque<WigItem> items = new ArrayDeque<>();

	BigWigIterator(final BBFileReader reader, final List<long[]> leaves, final int startChromID, final long startBase,
			final int endChromID, final long endBase, final boolean contained) {
		this.reader = reader;
		this.leaves = leaves.iterator();
		this.startChromID = startChromID;
		this.startBase = startBase;
		this.endChromID = endChromID;
		this.endBase = endBase;
		this.contained = contained;
	}

	/** Compares the positions (chromosome ID, base). */
	private static int compare(final long chromA, final long baseA, final long chromB, final long baseB) {
		return chromA != chromB ? Long.compare(chromA, chromB) : Long.compare(baseA, baseB);
	}

	private boolean overlaps(final long chromStart, final long start, final long chromEnd, final long end) {
		return compare(chromEnd, end, startChromID, startBase) > 0 && compare(chromStart, start, endChromID, endBase) < 0;
	}

	@Override
	public boolean hasNext() {
		if (startChromID < 0 || endChromID < 0) {
			return false;
		}
		while (items.isEmpty() && leaves.hasNext()) {
			long[] leaf = leaves.next();
			if (!overlaps(leaf[0], leaf[1], leaf[2], leaf[3])) {
				continue;
			}
			try {
				for (WigItem item : reader.readBlock(leaf[4], leaf[5])) {
					int chrom = reader.getChromosomeID(item.getChromosome());
					boolean inRegion = contained
							? compare(chrom, item.getStartBase(), startChromID, startBase) >= 0
									&& compare(chrom, item.getEndBase(), endChromID, endBase) <= 0
							: overlaps(chrom, item.getStartBase(), chrom, item.getEndBase());
					if (inRegion) {
						items.add(item);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return !items.isEmpty();
	}

	@Override
	public WigItem next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return items.poll();
	}
}
