/*
 * Defines what a table must offer to receive looked-up columns: an excerpted model whose column
 * names the wizard compares, data by key column, column insertion, and the JTable that overwrite
 * writes into. overwrite writes one value per row from row 0 downward, and OverwriteOption decides
 * whether existing cell text is replaced or only blank cells are filled.
 */
package jp.elvera.framework.ui;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.StringUtils;

public interface Lookupable {

	public DefaultTableModel getExcerptedTableModel();
	public Object[] getTableDataForLookup(int keyColumn);
	public void insertColumnData(String name, String[] values, OverwriteOption option);
	public JTable getTableToOverwrite();

	/**
	 * With FILL_BLANKS_ONLY, a cell counts as blank only if it is null or an empty string, so
	 * whitespace counts as filled. Values [x, null, z] over cells ["", a, null] set rows 0 and 2;
	 * a null value is never written under either option.
	 */
	public default void overwrite(int insertionColumn, String[] values, OverwriteOption option) {
		final JTable table = getTableToOverwrite();
		Stream<Integer> stream = Stream.iterate(0, i -> (i + 1)).limit(values.length);
		if (OverwriteOption.FILL_BLANKS_ONLY == option) {
			stream = stream.filter((Predicate<Integer>) i -> StringUtils.isEmpty(Objects.toString(table.getValueAt(i, insertionColumn), "")));
		}
		//If value is null, it will not be overwritten.
		stream.filter((Predicate<Integer>) i -> (values[i] != null))
		       .forEach(i -> table.setValueAt(values[i], i, insertionColumn));
	}
	
	public void beginCompoundEdit();
	public void endCompoundEdit();
	

	/**
	 * toString gives the label shown in the wizard's option list; declaration order matters
	 * because the wizard preselects the first value.
	 */
	public enum OverwriteOption {
		REPLACE_ENTIRELY("Replace entirely"),
		FILL_BLANKS_ONLY("Fill blanks only");

		private final String name;

		private OverwriteOption(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
