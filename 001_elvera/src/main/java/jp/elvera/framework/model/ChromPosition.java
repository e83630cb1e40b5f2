/*
 * Immutable chromosome interval whose constructor orders the coordinates so start never exceeds
 * end; equality compares the chromosome and both coordinates.
 */
package jp.elvera.framework.model;

/**
 * Class represents a chromosomal position.
 *
 *
 */
public class ChromPosition
{

	public static final int GFF_START = 0;
	public static final int BED_START = 1;

	private final int start;
	private final int end;
	private final String chrom;

	private final int hash;

	public ChromPosition(final String chrom, final int start, final int end)
	{
		super();
		this.chrom = chrom;

		if (start < end)
		{
			this.start = start;
			this.end = end;
		}
		else
		{
			this.start = end;
			this.end = start;
		}

		// The hash is computed once from the text "chrom:start-end" after ordering, so swapped
		// inputs give the same hash.
		hash = String.format("%1$s:%2$d-%3$d", chrom, Integer.valueOf(this.start), Integer.valueOf(this.end)).hashCode();
	}

	public int getStart()
	{
		return start;
	}

	public int getEnd()
	{
		return end;
	}

	public String getChrom()
	{
		return chrom;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj instanceof ChromPosition)
		{
			final ChromPosition cp = (ChromPosition) obj;
			// A null chromosome makes this false, even when a position is compared with itself.
			return (chrom != null && chrom.equals(cp.getChrom()) && start == cp.getStart() && end == cp.getEnd()) ? true : false;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return hash;
	}

	@Override
	public String toString()
	{
		return "ChromPosition [chrom=" + chrom + ", start=" + start + ", end=" + end + "]";
	}

	public int getCenter()
	{
		// Dividing by 2.0 and then casting truncates; for example, start 10 and end 15 give 12.5,
		// then 12.
		return (int) (start + (end - start) / 2.0);
	}

}
