/*
 * Shows a list of column entries as a two-column table, with a checkbox for each entry's selected
 * flag next to its name. A toolbar checks or unchecks every highlighted row, and the table header
 * is never shown. The table model stores edits and sends its undoable ones to a
 * CompoundUndoManager. One internal model listener turns table events into selection, name or
 * order notices for registered EditableHeaderColumnListener objects, and bulk operations detach it
 * while they run. A second listener keeps the name column as wide as its widest entry, and entries
 * with a reserved ID cannot be renamed and are drawn bold and disabled.
 */
package jp.elvera.ui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.CompoundUndoManager;
import jp.elvera.framework.ui.TabReplacedDocument;
import jp.elvera.framework.ui.UndoableTableModel;

public class EditableHeaderColumns extends JPanel {

	private final static Logger LOGGER = Logger.getLogger(EditableHeaderColumns.class.getName());

	private EditableHeaderTableModel tableModel;

	private DnDTable table;

	/**
	 * Receives the model's undoable edits; it is the caller's own manager when the two-argument
	 * constructor is used.
	 */
	private final CompoundUndoManager undoManager;

	/**
	 * Text-field editor for the name column, built once and reattached each time
	 * setHeaderColumnsData recreates the table columns.
	 */
	private final DefaultCellEditor cellEditor;

	/**
	 * The list given at construction; it is read only for the first load, and later reads come
	 * from the model.
	 */
	private final List<SelectableColumnModel> columnList;

	/**
	 * A HashSet, so adding the same listener twice keeps one copy, and the order of notification
	 * is unspecified.
	 */
	private final Set<EditableHeaderColumnListener> listeners;

	/**
	 * Detached during bulk changes in setSelectAll, addColumn and removeColumn so those changes
	 * produce few or no notices.
	 */
	private EditableHeaderTableModelListener headerTableModelListener;

	/**
	 * Each row holds the Boolean selected flag at index 0 and the SelectableColumnModel entry
	 * itself at index 1.
	 */
	private static final int CHECKBOX_COLUMN_INDEX = 0;

	private static final int COLUMNNAME_COLUMN_INDEX = 1;

	public EditableHeaderColumns(final List<SelectableColumnModel> columnList) {
		// Creates its own undo manager for the model's edits.
		this(columnList, new CompoundUndoManager());
	}

	public EditableHeaderColumns(final List<SelectableColumnModel> columnList,
			final CompoundUndoManager undoManager) {
		this.columnList = columnList;
		this.undoManager = undoManager;
		final JTextField textField = new JTextField();
		textField.setDocument(new TabReplacedDocument());
		this.cellEditor = new DefaultCellEditor(textField);
		this.listeners = new HashSet<>();

		// The editor and listener set must exist before this call, because setHeaderColumnsData
		// assigns the editor to the name column.
		initalize();
	}

	/**
	 * Builds the toolbar, scroll pane and table, loads the entries, and only then adds the two
	 * model listeners, so the first load notifies no one.
	 */
	private void initalize() {
		setLayout(new BorderLayout());

		final JToolBar toolBar = new JToolBar();
		add(toolBar, BorderLayout.NORTH);
		toolBar.setFloatable(false);

		final JButton checkSelectedButton = new JButton(
				UIManager.getIcon("subio.checkSelectedIcon"));
		toolBar.add(checkSelectedButton);
		checkSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		checkSelectedButton.setToolTipText("Check Selected");
		checkSelectedButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				setSelectAll(true);
			}

		});

		final JButton clearSelectedButton = new JButton(
				UIManager.getIcon("subio.clearSelectedIcon"));
		toolBar.add(clearSelectedButton);
		clearSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		clearSelectedButton.setToolTipText("Clear Selected");
		clearSelectedButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				setSelectAll(false);
			}

		});

		// Ignoring setColumnHeaderView stops the table from installing its header in the scroll
		// pane when it becomes the viewport view, so no header row appears.
		final JScrollPane scrollPane = new JScrollPane() {
			@Override
			public void setColumnHeaderView(final Component view) {
			}
		};
		add(scrollPane);
		this.tableModel = new EditableHeaderTableModel();
		// Registers the undo manager with the model so the model's undoable edits are recorded
		// there.
		this.tableModel.addUndoableEditListener(this.undoManager);

		this.table = new DnDTable(this.tableModel) {
			// Checkbox cells are always editable, and a name cell is read-only only when its
			// entry's ID is non-empty and reserved, so null or empty IDs stay editable.
			@Override
			public boolean isCellEditable(final int rowIndex, final int columnIndex) {
				if (columnIndex == COLUMNNAME_COLUMN_INDEX) {
					final String selectedColumnID =
							((SelectableColumnModel) getValueAt(rowIndex, columnIndex)).getID();
					if (selectedColumnID != null) {
						if (!selectedColumnID.isEmpty()) {
							if (isReservedColumnID(selectedColumnID)) {
								return false;
							}
							return true;
						}
						return true;
					}
					return true;

				}
				return true;
			}
		};

		scrollPane.setViewportView(this.table);
		this.table.setShowGrid(false);
		this.table.setIntercellSpacing(new java.awt.Dimension(0, 0));
		this.table.setRowHeight(20);

		setHeaderColumnsData(this.columnList);

		this.headerTableModelListener = new EditableHeaderTableModelListener();
		this.tableModel.addTableModelListener(this.headerTableModelListener);

		this.table.getTableHeader().setResizingAllowed(false);

		// With auto-resize off, widths come only from the checkbox's 20-pixel cap and
		// resetColumnWidth, so a wide name column scrolls horizontally instead of being squeezed.
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Because && binds tighter than ||, inserts and deletes always resize, but updates resize
		// only when they touch the name column, so checkbox toggles leave the width alone.
		this.tableModel.addTableModelListener(e -> {
			final int eventType = e.getType();
			if (eventType == TableModelEvent.INSERT ||
					eventType == TableModelEvent.DELETE ||
					eventType == TableModelEvent.UPDATE && e.getColumn() == COLUMNNAME_COLUMN_INDEX) {
				resetColumnWidth();
			}
		});
	}

	/**
	 * Makes an exact, case-sensitive match against fifteen fixed IDs, and null is never reserved;
	 * isCellEditable and the renderer both use it, so they always agree.
	 */
	private boolean isReservedColumnID(final String columnID) {
		if (columnID == null) {
			return false;
		}
		if (columnID.equals("ID") ||
				columnID.equals("MEASUREMENT_ID") ||
				columnID.equals("CHROM") ||
				columnID.equals("CHROM_START") ||
				columnID.equals("CHROM_END") ||
				columnID.equals("STRAND") ||
				columnID.equals("NAME") ||
				columnID.equals("SCORE") ||
				columnID.equals("BLOCK_SIZES") ||
				columnID.equals("BLOCK_STARTS") ||
				columnID.equals("FILENAME") ||
				columnID.equals("FILES") ||
				columnID.equals("IMAGE") ||
				columnID.equals("DATE_CREATED") ||
				columnID.equals("DATE_MODIFIED")) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the flag to each highlighted row in selection order, and does nothing when no row is
	 * highlighted.
	 */
	private void setSelectAll(final boolean select) {
		final int[] rows = this.table.getSelectedRows();
		if (rows.length <= 0) {
			return;
		}
		//リスナーを外しておき、最後の行の変更時だけ通知されるようにする
		this.tableModel.removeTableModelListener(this.headerTableModelListener);

		final int n = rows.length;
		for (int i = 0; i < n; i++) {
			// The listener is put back just before the final write, so only that write can reach
			// it, after all earlier rows are written; for rows {1, 3, 4}, rows 1 and 3 go unheard
			// and row 4 is heard.
			if (i == n - 1) {
				this.tableModel.addTableModelListener(this.headerTableModelListener);
			}
			this.table.setValueAt(select, rows[i], CHECKBOX_COLUMN_INDEX);
		}
	}

	/**
	 * Rebuilds the model with one row per entry: the selected flag in column 0 and the entry
	 * itself in column 1. setDataVector recreates the table columns, so the width limit, editor,
	 * renderer and name column width must be set after it. When called after construction, its
	 * structure event reaches the header listener as an order change.
	 */
	public void setHeaderColumnsData(final List<SelectableColumnModel> selectableColumnList) {
		final String[] headers = new String[] { "", "" };
		final Object[][] data = new Object[selectableColumnList.size()][2];
		final int n = selectableColumnList.size();
		for (int i = 0; i < n; i++) {
			data[i][CHECKBOX_COLUMN_INDEX] = selectableColumnList.get(i).isSelected();
			data[i][COLUMNNAME_COLUMN_INDEX] = selectableColumnList.get(i);
		}
		this.tableModel.setDataVector(data, headers);
		this.table.getColumnModel().getColumn(CHECKBOX_COLUMN_INDEX).setMaxWidth(20);
		this.table.getColumnModel().getColumn(COLUMNNAME_COLUMN_INDEX).setCellEditor(this.cellEditor);
		this.table.getColumnModel().getColumn(COLUMNNAME_COLUMN_INDEX)
				.setCellRenderer(new EditableHeaderTableRenderer());
		// The width listener reacts only to inserts, deletes and name-column updates, and on the
		// first load it is not attached yet, so the width is set explicitly here.
		resetColumnWidth();
	}

	/**
	 * Returns a new list in row order holding the entries now in the model; after a rename, that
	 * row's entry is a new object, not the one originally passed in.
	 */
	public List<SelectableColumnModel> getHeaderColumnsData() {
		final List<SelectableColumnModel> selectableColumnList = new ArrayList<>();
		final int n = this.tableModel.getRowCount();
		for (int i = 0; i < n; i++) {
			selectableColumnList
					.add((SelectableColumnModel) this.table.getValueAt(i, COLUMNNAME_COLUMN_INDEX));
		}
		return selectableColumnList;
	}

	/**
	 * Inserts the row with the header listener detached, so no callback fires for it; the separate
	 * width listener stays attached.
	 */
	public void addColumn(final SelectableColumnModel selectableColumnModel, final int index) {
		this.tableModel.removeTableModelListener(this.headerTableModelListener);
		final Object[] data = new Object[] { selectableColumnModel.isSelected(),
				selectableColumnModel };
		this.tableModel.insertRow(index, data, true);
		this.tableModel.addTableModelListener(this.headerTableModelListener);
	}

	/**
	 * Deletes rows from endIndex down to beginIndex inclusive, highest first, so lower indices
	 * still to be deleted do not shift; for 2..4 it deletes 4, 3, 2. If endIndex is below
	 * beginIndex, nothing is removed.
	 */
	public void removeColumn(final int beginIndex, final int endIndex) {
		this.tableModel.removeTableModelListener(this.headerTableModelListener);
		for (int i = endIndex; i >= beginIndex; i--) {
			this.tableModel.deleteRow(i);
		}
		this.tableModel.addTableModelListener(this.headerTableModelListener);
	}

	public void addEditableHeaderColumnListener(final EditableHeaderColumnListener listener) {
		this.listeners.add(listener);
	}

	public void removeEditableHeaderColumnListener(final EditableHeaderColumnListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Renders each name cell with its real renderer, unselected and unfocused and including the
	 * bold reserved style, then sets the preferred width to the widest plus 4; widths 60, 85 and
	 * 72 give 89, and no rows give 4.
	 */
	private void resetColumnWidth() {
		final DefaultTableColumnModel colModel =
				(DefaultTableColumnModel) this.table.getColumnModel();
		final TableColumn col = colModel.getColumn(COLUMNNAME_COLUMN_INDEX);
		int maxWidth = 0;

		TableCellRenderer renderer = col.getHeaderRenderer();

		for (int row = 0; row < this.table.getRowCount(); row++) {

			renderer = this.table.getCellRenderer(row, COLUMNNAME_COLUMN_INDEX);
			final Component comp = renderer.getTableCellRendererComponent(this.table,
					this.table.getValueAt(row, COLUMNNAME_COLUMN_INDEX), false, false, row,
					COLUMNNAME_COLUMN_INDEX);
			maxWidth = Math.max(maxWidth, comp.getPreferredSize().width);
		}
		col.setPreferredWidth(maxWidth + 4);

	}

	/**
	 * Routes each model event by its column. A checkbox change sends the whole list to
	 * selectionChanged, and a name change sends one entry to columnNameChanged. Any other column
	 * value, such as a whole-table event, is reported as orderChanged with the whole list.
	 */
	private class EditableHeaderTableModelListener implements TableModelListener {

		@Override
		public void tableChanged(final TableModelEvent e) {

			if (e.getColumn() == CHECKBOX_COLUMN_INDEX) {
				final List<SelectableColumnModel> list = getHeaderColumnsData();
				for (final EditableHeaderColumnListener listener : EditableHeaderColumns.this.listeners) {
					listener.selectionChanged(list);
				}
			} else if (e.getColumn() == COLUMNNAME_COLUMN_INDEX) {
				// Only the event's first row is reported, so an update spanning several rows
				// notifies just that one entry.
				final SelectableColumnModel column =
						(SelectableColumnModel) EditableHeaderColumns.this.tableModel
								.getValueAt(e.getFirstRow(), e.getColumn());
				LOGGER.finest("column=" + column);
				for (final EditableHeaderColumnListener listener : EditableHeaderColumns.this.listeners) {
					listener.columnNameChanged(column);
				}
			} else {
				final List<SelectableColumnModel> list = getHeaderColumnsData();
				for (final EditableHeaderColumnListener listener : EditableHeaderColumns.this.listeners) {
					listener.orderChanged(list);
				}
			}

		}

	}


	/**
	 * Shapes undoable writes into entries and redirects non-undoable writes to the name column by
	 * ID.
	 */
	private static class EditableHeaderTableModel extends UndoableTableModel {

		/**
		 * コンストラクタ
		 */
		public EditableHeaderTableModel() {
			super();
		}

		@Override
		public void setValueAt(final Object value, int row, final int column,
				final boolean undoable) {
			final UndoableEditListener[] listeners =
					getListeners(UndoableEditListener.class);

			if (undoable && listeners != null) {
				// A checkbox write changes the entry's own selected flag in place and stores the
				// Boolean without recording an undo step.
				if (column == EditableHeaderColumns.CHECKBOX_COLUMN_INDEX) {
					final boolean selected = (((Boolean) value).booleanValue());
					final SelectableColumnModel columnModel =
							(SelectableColumnModel) getValueAt(row, EditableHeaderColumns.COLUMNNAME_COLUMN_INDEX);
					columnModel.setSelected(selected);
					super.setValueAt(value, row, column, false);
					return;
				}

				final Object newValue;
				// The text editor delivers a String, which is wrapped in a new entry keeping the
				// old ID and selected flag, so column 1 keeps holding SelectableColumnModel
				// objects; other values are stored as given.
				if (value instanceof String) {
					final SelectableColumnModel oldValue =
							(SelectableColumnModel) getValueAt(row, column);
					newValue = new SelectableColumnModel(oldValue.getID(), (String) value,
							oldValue.isSelected());
					LOGGER.finest("oldValue = " + oldValue + " newValue = " + newValue);
				} else {
					newValue = value;
				}
				super.setValueAt(newValue, row, column, true);

				return;
			}

			//undoableじゃない状況
			if (column == EditableHeaderColumns.COLUMNNAME_COLUMN_INDEX) {
				final SelectableColumnModel target = (SelectableColumnModel) value;
				final int n = getRowCount();
				for (int i = 0; i < n; i++) {
					final SelectableColumnModel cellValue =
							(SelectableColumnModel) getValueAt(i, column);
					if (cellValue.getID().equals(target.getID())) {
						row = i;
						break;
					}
				}
			}
			LOGGER.finest("setValueAt Value=" + value);
			super.setValueAt(value, row, column, false);
		}

	}

	/**
	 * Delegates to one DefaultTableCellRenderer and then restyles the label it returns.
	 */
	private class EditableHeaderTableRenderer implements TableCellRenderer {

		private final TableCellRenderer renderer;

		EditableHeaderTableRenderer() {
			this.renderer = new DefaultTableCellRenderer();
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			final JLabel label =
					(JLabel) this.renderer.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);

			//予約語の場合は編集できないことを表す修飾
			final String selectedColumnID =
					((SelectableColumnModel) table.getValueAt(row, COLUMNNAME_COLUMN_INDEX)).getID();
			if (isReservedColumnID(selectedColumnID)) {
				label.setEnabled(false);
				final Font font = label.getFont();
				label.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
			} else {
				// The base renderer hands back the same label for every cell, so ordinary rows
				// must re-enable it after a reserved row has disabled it.
				label.setEnabled(true);
			}
			return label;
		}

	}

	/**
	 * Demo that applies the system look and feel and rewrites every font default to the menu
	 * font's family, keeping style and size. It then shows sample entries with an undo button.
	 */
	public static void main(final String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (final Exception e) {
					e.printStackTrace();
				}
				final Font menuFont = UIManager.getFont("Menu.font");
				final Enumeration<Object> enumeration = UIManager.getDefaults().keys();
				while (enumeration.hasMoreElements()) {
					final Object key = enumeration.nextElement();
					final Object value = UIManager.get(key);
					if (value instanceof Font) {
						final Font base = (Font) value;
						UIManager.put(key,
								new Font(menuFont.getName(), base.getStyle(), base.getSize()));
					}
				}

				final List<SelectableColumnModel> columnList = new ArrayList<>();
				columnList.add(new SelectableColumnModel("col1", "aaaa", true));
				columnList.add(new SelectableColumnModel("col2", "bbbb", true));
				columnList.add(new SelectableColumnModel("col3", "cccc", false));

				final JFrame frame = new JFrame();
				frame.getContentPane().add(new EditableHeaderColumns(columnList), BorderLayout.CENTER);

				final JButton undo = new JButton("undo");
				// Only the panel built with this manager has edits the undo button can revert.
				final CompoundUndoManager undoManager = new CompoundUndoManager();
				undo.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(final ActionEvent e) {
						if (undoManager.canUndo()) {
							undoManager.undo();
						}
					}

				});

				final Container pane = frame.getContentPane();
				pane.setLayout(new BorderLayout());
				pane.add(new EditableHeaderColumns(columnList, undoManager), BorderLayout.CENTER);
				pane.add(undo, BorderLayout.SOUTH);

				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
