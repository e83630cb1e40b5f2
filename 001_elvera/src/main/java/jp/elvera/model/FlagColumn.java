package jp.elvera.model;

/**
 * A column of the sample files that a series can use as a flag: its name, whether its values are
 * numerical, whether it is selected, and its display order (the EditFlagColumns table).
 */
public class FlagColumn {

	private final String name;

	private boolean numerical;

	private boolean selected;

	private final int seq;

	/**
	 * Creates a categorical, unselected flag column.
	 * 
	 * @param name column name
	 */
	public FlagColumn(final String name) {
		this(name, false, false, 0);
	}

	/**
	 * Creates a new FlagColumn.
	 * 
	 * @param name column name
	 * @param numerical true if the values are numerical
	 * @param selected true if the column is selected
	 * @param seq display order
	 */
	public FlagColumn(final String name, final boolean numerical, final boolean selected, final int seq) {
		this.name = name;
		this.numerical = numerical;
		this.selected = selected;
		this.seq = seq;
	}

	public String getName() {
		return name;
	}

	public boolean isNumerical() {
		return numerical;
	}

	public void setNumerical(final boolean numerical) {
		this.numerical = numerical;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public int getSeq() {
		return seq;
	}

	/**
	 * @return {@link FlagType#NUMERICAL} for a numerical column, else {@link FlagType#CATEGORICAL}
	 */
	public FlagType getType() {
		return numerical ? FlagType.NUMERICAL : FlagType.CATEGORICAL;
	}

	@Override
	public String toString() {
		return name;
	}
}
