/*
 * Genomic feature contract adding a score and start/end sub-blocks to identity, name and
 * chromosome coordinates.
 */
package jp.elvera.framework.model;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;

public interface IBiologicalEntry extends IIdentified, INamed, IChrom {
	
	/**
	 * NaN never equals itself, so test for it with Float.isNaN.
	 */
	public static float INVALID_SCORE_VALUE = Float.NaN;
	
	public float getScore();
	
	public IBiologicalEntry.IBlock[] getBlocks();
	public int getBlockCount();
	public IBiologicalEntry.IBlock getBlockAt(int index);
	public int getCenter();
	public int getStartByStrand();
	public int getEndByStrand();
	
	public interface IBlock {
		public int getStart();
		public int getEnd();
	}

}
