/*
 * Holds one chromosome interval with an ID, name, score, strand and an array of blocks, read
 * through the IBiologicalEntry getters. Both constructors swap the coordinates when needed so
 * start never exceeds end, which getCenter and the by-strand getters rely on. Only the ID has a
 * public setter.
 */
package jp.elvera.framework.model;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * A biological entry on a chromosome, optionally made of blocks.
 *
 *
 */
public class BiologicalEntry implements IBiologicalEntry
{

	private static final Logger LOGGER = Logger.getLogger(BiologicalEntry.class.getName());

	String id;
	String chrom;
	private final int start;
	private final int end;
	String name;
	private final float score;
	IChrom.Strand strand;
	IBlock[] blocks;

	// transient field
	private final transient Object silver = new Object()
	{
		@Override
		public String toString()
		{
			// Summary text such as "3 blocks.", built from the current block count each time
			// toString is called.
			return getBlockCount() + " blocks.";
		}
	};

	public BiologicalEntry(final String ID, final String chrom, final int start, final int end, final String name,
	        final float score, final IChrom.Strand strand, final IBlock[] blocks)
	{
		this.id = ID;
		this.chrom = chrom;
		// normalise so that start <= end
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
		this.name = name;
		this.score = score;
		this.strand = strand;
		// A null block array becomes an empty one, so getBlockCount returns 0 instead of failing.
		if (blocks == null)
		{
			this.blocks = new Block[0];
		}
		else
		{
			this.blocks = blocks;
		}

	}

	public BiologicalEntry(final String chrom, final int start, final int end)
	{
		id = "";
		this.chrom = chrom;
		// normalise so that start <= end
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
		// The short constructor leaves the entry unnamed, unscored (NaN) and with UNKNOWN strand,
		// and gives it an empty ID instead of null.
		name = null;
		score = Float.NaN;
		strand = IChrom.Strand.UNKNOWN;
		blocks = new Block[0];
	}

	@Override
	public IBiologicalEntry.IBlock getBlockAt(final int index)
	{
		// An index outside 0 to getBlockCount() - 1 throws ArrayIndexOutOfBoundsException.
		return blocks[index];
	}

	@Override
	public int getBlockCount()
	{
		return blocks.length;
	}

	@Override
	@SuppressWarnings("CPD-START")
	public IBlock[] getBlocks()
	{
		// Returns the stored array itself, so changes to its elements are seen by this entry.
		return blocks;
	}

	@Override
	@SuppressWarnings("CPD-END")
	public String getChrom()
	{
		return chrom;
	}

	@Override
	public int getEnd()
	{
		return end;
	}

	@Override
	public float getScore()
	{
		return score;
	}

	@Override
	public int getStart()
	{
		return start;
	}

	@Override
	public IChrom.Strand getStrand()
	{
		return strand;
	}

	@Override
	public String getID()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the ID of this entry.
	 *
	 * @param id
	 */
	public void setID(final String id)
	{
		this.id = id;
	}

	@Override
	public String toString()
	{
		return "BiologicalEntry [ID=" + id + ", chrom=" + chrom + ", start=" + start + ", end=" + end + ", name=" + name + ", score=" + score
		        + ", strand=" + strand + ", blocks=" + Arrays.toString(blocks) + "]";
	}

	@Override
	public int getCenter()
	{
		// Integer division rounds the half-length down; for example, start 10 and end 15 give 12.
		return start + (end - start) / 2;
	}

	@Override
	public int getStartByStrand()
	{
		// Because the constructors already ensure start <= end, this returns start.
		return start < end ? start : end;
	}

	@Override
	public int getEndByStrand()
	{
		return start < end ? end : start;
	}

}
