/*
 * A table whose status cells are right-aligned and coloured by their state: blue while running,
 * red for an error or invalid input, grey for cancelled or excluded steps, and the table's colour
 * otherwise. Column reordering is off.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import jp.elvera.framework.rnaseq.status.AbstractStatus;

/**
 * The progress of every sample: one status cell per step, coloured by its state.
 */
public class ProcessTable extends JTable {
	private static final long serialVersionUID = 1L;
	private static final Color RUNNING_COLOR = new Color(0, 90, 180);
	private static final Color ERROR_COLOR = new Color(190, 0, 0);

	public ProcessTable(TableModel model) {
		super(model);
		getTableHeader().setReorderingAllowed(false);
		setDefaultRenderer(AbstractStatus.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			{
				setHorizontalAlignment(SwingConstants.RIGHT);
			}

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
					boolean focused, int row, int column) {
				Component component = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
				// Selected cells keep the selection foreground set by the superclass, so
				// highlighted rows stay readable.
				if (!selected && value instanceof AbstractStatus status) {
					component.setForeground(switch (status.getState()) {
					case RUNNING -> RUNNING_COLOR;
					case ERROR, INVALID_INPUT -> ERROR_COLOR;
					case CANCELLED, EXCLUDED -> Color.GRAY;
					default -> table.getForeground();
					});
				}
				return component;
			}
		});
	}
}
