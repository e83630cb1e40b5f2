package jp.elvera.framework.model;

/**
 * A block of a biological entry: start and end as given, offsets from the entry start.
 */
public class Block implements IBiologicalEntry.IBlock {

	private final int start;
	private final int end;

	public Block(int start, int end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public int getStart() {
		return start;
	}

	@Override
	public int getEnd() {
		return end;
	}
}
