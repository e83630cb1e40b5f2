package jp.elvera.framework.rnaseq.pipeline;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import jp.elvera.framework.rnaseq.ui.PrepareTable;

/**
 * The sample table of the pipeline dialog, where samples whose input is known to be invalid are
 * blocked: unselected, not selectable, greyed, with the reason as tooltip.
 */
public class PipelinePrepareTable extends PrepareTable {
	private static final long serialVersionUID = 1L;

	/** Model row to the reason it is blocked. */
	private final Map<Integer, String> blocked = new LinkedHashMap<>();

	public PipelinePrepareTable(TableModel model) {
		super(model);
	}

	/**
	 * Unselects the model row and keeps it from being selected.
	 */
	public void block(int row, String reason) {
		blocked.put(row, reason);
		getModel().setValueAt(Boolean.FALSE, row, SELECTED_COLUMN);
		repaint();
	}

	/**
	 * Why the (view) row is blocked, or null.
	 */
	public String reason(int row) {
		return row < 0 || row >= getRowCount() ? null : blocked.get(convertRowIndexToModel(row));
	}

	public void resetRestrictions() {
		blocked.clear();
		repaint();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return !blocked.containsKey(convertRowIndexToModel(row)) && super.isCellEditable(row, column);
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component component = super.prepareRenderer(renderer, row, column);
		String reason = blocked.get(convertRowIndexToModel(row));
		if (reason != null) {
			component.setForeground(Color.GRAY);
		} else if (!isRowSelected(row)) {
			component.setForeground(getForeground());
		}
		return component;
	}

	/**
	 * The reason over a cell of a blocked row; the renderers are shared by all rows, so it is not
	 * set on them.
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		Point point = event.getPoint();
		String reason = columnAtPoint(point) < 0 ? null : reason(rowAtPoint(point));
		return reason == null ? super.getToolTipText(event) : "Invalid input: " + reason;
	}
}
