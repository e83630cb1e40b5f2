package jp.elvera.ui.datamanager;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the count columns of the Data Manager tables: numbers right-aligned, with grouping.
 */
public class NumericRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final NumberFormat format = NumberFormat.getIntegerInstance();

	public NumericRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
	}
}
