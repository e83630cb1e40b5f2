/*
 * One numeric filter control for a table column: an operator combo box next to a right-aligned
 * number field, laid out horizontally. Edits to either one notify the registered FilterListeners
 * through OperatorChangeListener and FilterKeyListener. A listener then calls createRowFilter,
 * which turns the current choice into a RowFilter matching values at or above, or at or below, the
 * typed number. syncWidthWithColumn keeps the panel as wide as its column header.
 */
package jp.elvera.plugins.enrichment;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;

import jp.elvera.framework.ui.FloatDocument;

final class FilterPanel extends JPanel {

	private final JTable table;
	private final int column;
	private final JComboBox operatorBox;
	private final JTextField valueField;

	final Set<FilterListener> listeners;

	FilterPanel(final JTable table, final int column,
			final ComparisonOperator comparisonOperator, final Number value) {

		this.table = table;
		this.column = column;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		ComparisonOperator[] operators = {ComparisonOperator.MORE, ComparisonOperator.LESS};
		operatorBox = new JComboBox(operators);
		// Selected before the item listener is attached, so the initial choice fires no filter
		// change.
		operatorBox.setSelectedItem(comparisonOperator);
		operatorBox.setMaximumSize(operatorBox.getPreferredSize());
		// A zero minimum lets the box shrink in a narrow column, while the maximum stops it
		// growing past its natural size.
		operatorBox.setMinimumSize(new Dimension(0, 0));
		add(operatorBox);

		operatorBox.addItemListener(new OperatorChangeListener(this));

		valueField = new JTextField();
		valueField.setMaximumSize(new Dimension(Short.MAX_VALUE, valueField.getMaximumSize().height));
		valueField.setHorizontalAlignment(SwingConstants.RIGHT);
		valueField.setDocument(new FloatDocument());
		valueField.setText(String.valueOf(value));
		valueField.addKeyListener(new FilterKeyListener(this));
		add(valueField);

		listeners = new HashSet<FilterListener>();
	}

	@SuppressWarnings("unchecked")
	final RowFilter createRowFilter() {
		String text = valueField.getText();
		// Text that does not parse as a float, an empty field included, leaves the threshold at 0.
		float value = 0F;
		try {
			value = (Float.valueOf(text)).floatValue();
		} catch (Exception ignore) {
		}

		List<RowFilter<Object, Integer>> filters = new ArrayList<RowFilter<Object, Integer>>();
		// RowFilter has no at-least or at-most type, so the strict AFTER or BEFORE comparison is
		// ORed with EQUAL: with MORE and 2.5, a row passes when its cell is greater than or equal
		// to 2.5.
		RowFilter.ComparisonType type = RowFilter.ComparisonType.AFTER;
		if (ComparisonOperator.LESS.equals(operatorBox.getSelectedItem())) {
			type = RowFilter.ComparisonType.BEFORE;
		}
		filters.add(RowFilter.numberFilter(type, Float.valueOf(value), column));
		filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, Float.valueOf(value), column));

		return RowFilter.orFilter(filters);
	}

	void syncWidthWithColumn() {
		// Uses this panel's own column header width and applies it to every size hint, as the
		// header panel does for column 0.
		Rectangle headerRectangle = table.getTableHeader().getHeaderRect(column);
		valueField.revalidate();
		setMaximumSize(new Dimension(headerRectangle.width, getMaximumSize().height));
		setMinimumSize(new Dimension(headerRectangle.width, getMinimumSize().height));
		setPreferredSize(new Dimension(headerRectangle.width, getPreferredSize().height));
		setSize(headerRectangle.width, (int) getSize().getHeight());
	}

	void addFilterListener(FilterListener listener) {
		listeners.add(listener);
	}
}
