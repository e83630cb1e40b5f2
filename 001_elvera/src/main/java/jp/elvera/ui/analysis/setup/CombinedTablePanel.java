/*
 * Presents a two-part editable grid: a short upper table of per-column settings stacked above a
 * lower table of data rows, with both tables sharing the same column names. The upper table's rows
 * hold a hidden row 0, column names in row 1, a Numerical/Categorical type in row 2 chosen through
 * a combo editor, and a fourth row. The two scroll panes share one horizontal scroll bar, and
 * upper header width changes and moves are mirrored onto the lower column model. Sort keys set on
 * the upper sorter are copied to the lower one. Both models report edits to one
 * CompoundUndoManager, and multi-step operations are bracketed by
 * beginCompoundEdit/endCompoundEdit so that a single undo reverses them. Structural edits follow
 * one order: save row heights and sort keys, detach the column-move listener, change both models,
 * reattach the listener, then rebuild sorters, editors and heights.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultRowSorter;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.RowSorter.SortKey;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.ui.CompoundUndoManager;
import jp.elvera.framework.ui.ExcelLikeTable;
import jp.elvera.framework.ui.LineWrapTableCellEditor;
import jp.elvera.framework.ui.Lookupable;
import jp.elvera.framework.ui.UndoableTableModel;
import jp.elvera.ui.analysis.ColumnWidthSortInfo;
import jp.elvera.ui.analysis.ColumnWidthSortInfoQueue;

import org.apache.commons.collections4.Bag;
import org.apache.commons.collections4.bag.HashBag;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * {@link CombinedTablePanel} class represents the combined table consisting from upper table 
 * and lower table.
 */
public class CombinedTablePanel extends JPanel implements ActionListener, Lookupable {
	/** Logger object */
	private static final Logger LOGGER = Logger.getLogger(CombinedTablePanel.class
			.getName());

	/** upper table */
	private ExcelLikeTable upperTable;

	/** lower table. */
	private ExcelLikeTable lowerTable;

	/** upper header */
	private JTableHeader upperHeader;

	/** lower header */
	private JTableHeader lowerHeader;

	/** A {@link RowSorter<DefaultTableModel>} for upper table. */
	private RowSorter<DefaultTableModel> upperRowSorter;

	/** A {@link RowSorter<DefaultTableModel>} for lower table. */
	private RowSorter<DefaultTableModel> lowerRowSorter;

	/** upper scroll pane. */
	private JScrollPane upperScrollPane;

	/** lower scroll pane. */
	private JScrollPane lowerScrollPane;

	/** constant for lower data type: {@link #NUMERICAL} */
	static final String NUMERICAL = "Numerical";

	/** constant for lower data type: {@link #CATEGORICAL} */
	static final String CATEGORICAL = "Categorical";

	/** A {@link JComboBox} object representing numerical or categorical selection. */
	private final JComboBox<String> comboBox = new JComboBox<>(new String[] { NUMERICAL,
			CATEGORICAL });

	/** row index of {@link #comboBox} */
	private final int COMBOBOX_ROW = 2;

	/** Model of upper table */
	private UndoableTableModel upperTableModel;

	/** Model of lower table */
	private UndoableTableModel lowerTableModel;

	/**
	 * A {@link TableColumnModelListener} object for detecting the column move event in
	 * upper table.
	 */
	private TableColumnModelListener tableColumnModelListener;

	/** Undo manager */
	private CompoundUndoManager undoManager;

	/**
	 * Count of compound edit transactions. {@link #undoManager} keeps edit history until
	 * the value of this field become zero.
	 */
	private int compoundEditCount = 0;

	/** A {@link EditParametersToolBarPanel} object for displaying toolbar. */
	private EditParametersToolBarPanel toolBarPanel;

	/** A {@link ComboBoxCellEditor} object for combo box in upper table. */
	private ComboBoxCellEditor comboBoxCellEditor;

	/** A {@link List} object for holding {@link EditParameterChangeListener} instances . */
	private List<EditParameterChangeListener> listeners = new ArrayList<>();

	/** Row index to hold column name */
	private static int COLUMN_NAME_ROW_INDEX = 1;

	/** Maximum number of rows copied into the excerpted table model. */
	private static final int EXCERPTED_THRESHOLD = 100;

	/**
	 * Constructor. This constructor initialize fields.
	 */
	public CombinedTablePanel() {
		// All setup happens here; the tables stay empty until setTableData supplies data.
		initialize();
	}

	/**
	 * This method initialize fields.
	 */
	void initialize() {
		// BorderLayout gives the upper pane (NORTH) its preferred height and leaves the rest of
		// the space to the lower pane (CENTER).
		this.setLayout(new BorderLayout());

		// Get scroll panes of upper and lower table
		this.upperScrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Only the lower pane shows a horizontal bar; the upper pane's policy is NEVER, so one bar
		// at the bottom serves both tables.
		this.lowerScrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		// Get scroll bar of upper and lower table
		final JScrollBar horizontalScrollBar = this.upperScrollPane.getHorizontalScrollBar();

		// The same JScrollBar instance becomes the lower pane's horizontal bar, so both viewports
		// follow one scroll model and scroll sideways together.
		lowerScrollPane.setHorizontalScrollBar(horizontalScrollBar);

		// Instantiate model of upper and lower table
		this.upperTableModel = new UndoableTableModel((Object[][]) null, null) {
			// Null cells of the upper model are read as the empty string, so renderers, String
			// casts and the equals call in getColumnIndexByName see text rather than null.
			@Override
			public Object getValueAt(int row, int column) {
				Object value = super.getValueAt(row, column);

				if (value == null) {
					value = "";
				}

				return value;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// In the upper model, column 0 (row labels) and row 0 (hidden row) are read-only
				// regardless of the base model.
				return column != 0 && row != 0 && super.isCellEditable(row, column);
			}
		};

		this.lowerTableModel = new UndoableTableModel((Object[][]) null, null) {
			@Override
			public boolean isCellEditable(int row, int column) {
				// In the lower model, only column 0 is read-only; every other cell defers to the
				// base model.
				return column != 0 && super.isCellEditable(row, column);
			}
		};

		// Instantiate upper and lower table
		this.upperTable = new ExcelLikeTable(upperTableModel) {
			@Override
			protected boolean isColumnEditable(int column) {
				// At the view level, hidden columns and view column 0 of the upper table refuse
				// editing.
				if (!this.isColumnVisible(column)) {
					return false;
				}

				return column != 0;
			}
			
			@Override
			protected boolean isRowEditable(int row) {
				// Rows 0 and 2 are reported to ExcelLikeTable as not editable; row 2 is
				// COMBOBOX_ROW, the type row.
				return row != 0 && row != 2;
			}			
		};
		// Reordering starts off; HeaderMouseAdapter switches it on and off as the pointer moves
		// over the header.
		this.upperTable.getTableHeader().setReorderingAllowed(false);
		this.upperTable.setRowResizable(false);
		this.upperTable.setSyncAllRowsOnResize(false);

		this.lowerTable = new ExcelLikeTable(lowerTableModel) {
			@Override
			protected boolean isColumnEditable(int column) {
				if (!this.isColumnVisible(column)) {
					return false;
				}

				return column != 0;
			}
		};
		// Lower rows may be resized by the user; the structural operations save and restore their
		// heights.
		this.lowerTable.setRowResizable(true);

		/*
		 * Set "Ctrl+F" as shortcut key for find operation in table.
		 */
		final int shortcutModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		// The platform menu shortcut mask makes the key Ctrl on most systems and Command on macOS.
		final KeyStroke Ctrl_F = KeyStroke.getKeyStroke(KeyEvent.VK_F, shortcutModifier, false);
		upperTable.getInputMap().put(Ctrl_F, "Find");
		upperTable.getActionMap().put("Find", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// toolBarPanel must already be set through setToolBarPanel, otherwise this
				// shortcut dereferences null.
				toolBarPanel.toggleFindPanelVisible();
			}
		});
		
		lowerTable.getInputMap().put(Ctrl_F, "Find");
		lowerTable.getActionMap().put("Find", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				toolBarPanel.toggleFindPanelVisible();
			}
		});
		
		/*
		 * Set "Ctrl+Z" as shortcut key for undo operation in table.
		 */		
		final KeyStroke Ctrl_Z = KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutModifier, false);
		upperTable.getInputMap().put(Ctrl_Z, "Undo");
		upperTable.getActionMap().put("Undo", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both tables route undo to the panel, so the shared manager undoes the latest
				// edit of either table and the sorters and editors are rebuilt afterwards.
				CombinedTablePanel.this.undo();
			}
		});
		
		lowerTable.getInputMap().put(Ctrl_Z, "Undo");
		lowerTable.getActionMap().put("Undo", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CombinedTablePanel.this.undo();
			}
		});		
		
		/*
		 * Set "Ctrl+Y" as shortcut key for redo operation in table.
		 */			
		final KeyStroke Ctrl_Y = KeyStroke.getKeyStroke(KeyEvent.VK_Y, shortcutModifier, false);
		upperTable.getInputMap().put(Ctrl_Y, "Redo");
		upperTable.getActionMap().put("Redo", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Redo likewise goes through the panel so the shared manager and the sorter
				// rebuild are used.
				CombinedTablePanel.this.redo();
			}
		});
		
		lowerTable.getInputMap().put(Ctrl_Y, "Redo");
		lowerTable.getActionMap().put("Redo", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CombinedTablePanel.this.redo();
			}
		});				

		this.upperHeader = upperTable.getTableHeader();
		this.lowerHeader = lowerTable.getTableHeader();

		// Sorters without keys are installed before any data exists, so getRowSorter is never null
		// in later calls.
		setRowSorters();

		// Instantiate ColumnModelListener
		tableColumnModelListener = new TableColumnModelListener() {
			@Override
			public void columnAdded(TableColumnModelEvent event) {
				// Not implemented
			}

			@Override
			public void columnMarginChanged(ChangeEvent event) {
				// Any width change in the upper header is copied to the lower columns so that the
				// two tables stay aligned.
				fitWidthOfLowerTable();
			}

			@Override
			public void columnMoved(TableColumnModelEvent e) {
				// A move into view slot 0 is reversed immediately, keeping the label column first;
				// moving column 3 to 0 triggers moveColumn(0, 3), whose own event has from index 0
				// and so is not mirrored.
				if (e.getToIndex() == 0) {
					// prohibit to move to first column
					upperHeader.getColumnModel().moveColumn(e.getToIndex(), e.getFromIndex());
				} else if (e.getFromIndex() != 0) {
					// Other moves are replayed on the lower column model so that lower columns
					// keep the same view order as the upper ones.
					lowerHeader.getColumnModel().moveColumn(e.getFromIndex(), e.getToIndex());
				}
			}

			@Override
			public void columnRemoved(TableColumnModelEvent event) {
				// Not implemented
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent event) {
				// Not implemented
			}
		};

		// The listener is attached only to the upper header; insertColumn and deleteColumn detach
		// it while both tables change.
		upperHeader.getColumnModel().addColumnModelListener(tableColumnModelListener);

		HeaderMouseAdapter headerAdapter = new HeaderMouseAdapter();

		upperHeader.addMouseListener(headerAdapter);
		// The adapter is registered for motion events as well, because mouseMoved only arrives
		// through a motion listener.
		upperHeader.addMouseMotionListener(headerAdapter);

		// The lower header cannot be resized and is given zero height below, so only the upper
		// header is visible and widths come from it.
		lowerHeader.setResizingAllowed(false);
		lowerHeader.setMaximumSize(new Dimension(lowerHeader.getMaximumSize().width, 0));
		lowerHeader.setMinimumSize(new Dimension(lowerHeader.getMinimumSize().width, 0));
		lowerHeader.setPreferredSize(new Dimension(lowerHeader.getPreferredSize().width, 0));

		// The height excludes one row, which accounts for the hidden row 0 of the upper table.
		upperTable.setPreferredScrollableViewportSize(new Dimension(
				upperTable.getColumnModel().getTotalColumnWidth(), (upperTable.getRowCount() - 1)
						* upperTable.getRowHeight()));
		// The lower viewport takes its width from the upper column model so both panes request the
		// same width.
		lowerTable.setPreferredScrollableViewportSize(new Dimension(
				upperTable.getColumnModel().getTotalColumnWidth(), (lowerTable.getRowCount())
						* lowerTable.getRowHeight()));

		// set autoResizeMode to the 'AUTO_RESIZE_OFF' (NOTE: Default value is AUTO_RESIZE_SUBSEQUENT_COLUMNS)
		upperTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// With AUTO_RESIZE_OFF each column keeps its own width and the table can grow wider than
		// the viewport, which makes the shared horizontal bar useful.
		lowerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		upperScrollPane.setViewportView(upperTable);
		lowerScrollPane.setViewportView(lowerTable);

		// add scroll pane(Upper and lower table) into panel
		this.add(upperScrollPane, BorderLayout.NORTH);
		this.add(lowerScrollPane, BorderLayout.CENTER);

		// The table can make selection by rectangular region. 
		lowerTable.setCellSelectionEnabled(true);

		// One listener on both selection models clears the other table's selection while the user
		// is selecting, so cut, copy, paste and clear act on the table the user is working in.
		TableSelectionListener selectionListener = new TableSelectionListener();
		upperTable.getSelectionModel().addListSelectionListener(selectionListener);
		lowerTable.getSelectionModel().addListSelectionListener(selectionListener);

		// The manager subclass refreshes the toolbar's undo/redo buttons from each new edit and
		// tells the parameter listeners whether undo is now possible.
		undoManager = new CompoundUndoManager() {
			@Override
			public void undoableEditHappened(UndoableEditEvent e) {
				super.undoableEditHappened(e);

				// The toolbar is optional; the listeners are still notified when no toolbar has
				// been set.
				if (toolBarPanel != null) {
					toolBarPanel.setUndoEnable(e.getEdit().canUndo());
					toolBarPanel.setRedoEnable(e.getEdit().canRedo());
				}
				notifyParameterStatusChanged(e.getEdit().canUndo());
			}
		};

		upperTableModel.addUndoableEditListener(undoManager);
		// Both models post to the same manager, so undo steps are ordered by when they happened
		// across both tables.
		lowerTableModel.addUndoableEditListener(undoManager);

		upperTableModel.addTableModelListener(new UpperTableModelListener());
		// These listeners keep row 2 of the upper model consistent with the lower data by forcing
		// a column back to Categorical when its values do not parse as numbers.
		lowerTableModel.addTableModelListener(new LowerTableModelListener());

		KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, shortcutModifier, false);
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, shortcutModifier, false);
		KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
		KeyStroke repeat = KeyStroke.getKeyStroke(KeyEvent.VK_D, shortcutModifier, false);

		// Paste
		upperTable.unregisterKeyboardAction(paste);
		// The default paste binding is removed and the key is re-registered with this panel as the
		// listener, so it reaches actionPerformed and runs inside a compound edit.
		lowerTable.unregisterKeyboardAction(paste);
		upperTable.registerKeyboardAction(this, "Paste2", paste, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		lowerTable.registerKeyboardAction(this, "Paste2", paste, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// delete
		upperTable.unregisterKeyboardAction(delete);
		lowerTable.unregisterKeyboardAction(delete);
		upperTable.registerKeyboardAction(this, "Delete2", delete, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Delete is routed the same way to clear, so deleting a block of cells becomes one undo
		// step.
		lowerTable.registerKeyboardAction(this, "Delete2", delete, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// Cut
		lowerTable.unregisterKeyboardAction(cut);
		// Cut and repeat are rerouted only on the lower table.
		lowerTable.registerKeyboardAction(this, "Cut2", cut, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// Repeat
		lowerTable.unregisterKeyboardAction(repeat);
		lowerTable.registerKeyboardAction(this, "Repeat2", repeat, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// One editor instance serves every upper column; it returns a combo component for
		// COMBOBOX_ROW and a line-wrapping text component for other rows.
		comboBoxCellEditor = new ComboBoxCellEditor(comboBox, COMBOBOX_ROW);

		// This call is repeated after each structural change, because newly created TableColumn
		// objects start without this editor.
		setComboBoxCellEditor();
	}

	/**
	 * Set the {@link #comboBox} editor for each cell.
	 */
	private void setComboBoxCellEditor() {
		for (int i = 0; i < upperTable.getColumnCount(); i++) {
			TableColumn col = upperTable.getColumnModel().getColumn(i);
			// Every upper view column gets the shared editor, including column 0, which refuses
			// editing anyway.
			col.setCellEditor(comboBoxCellEditor);
		}
		// Row 0 is squeezed to one pixel to hide it; this only runs once the table has rows.
		if (upperTable.getRowCount() > 0) {
			// hide first row in upper table
			upperTable.setRowHeight(0, 1);
		}
	}

	/**
	 * 上テーブルの幅に合わせて、下テーブルの幅を変更する。
	 */
	private void fitWidthOfLowerTable() {
		TableColumnModel upperColumnModel = upperHeader.getColumnModel();
		TableColumnModel lowerColumnModel = lowerHeader.getColumnModel();

		// Columns are paired by view index, so this depends on the two column models having the
		// same count and order, which mirrored moves maintain; copying the max and min widths as
		// well keeps auto-resize from pulling the lower column away from the upper one.
		for (int i = 0; i < upperColumnModel.getColumnCount(); i++) {
			lowerColumnModel.getColumn(i).setPreferredWidth(
					upperColumnModel.getColumn(i).getWidth());
			lowerColumnModel.getColumn(i).setWidth(upperColumnModel.getColumn(i).getWidth());
			lowerColumnModel.getColumn(i).setMaxWidth(upperColumnModel.getColumn(i).getMaxWidth());
			lowerColumnModel.getColumn(i).setMinWidth(upperColumnModel.getColumn(i).getMinWidth());
		}
	}

	/**
	 * 上テーブル・下テーブルにデータをセットする。
	 * 
	 * @param upperData
	 *            上テーブルデータ
	 * @param lowerData
	 *            下テーブルデータ
	 * @param columnNames
	 *            カラム名配列
	 */
	private void setTableModelData(Object[][] upperData, Object[][] lowerData, Object[] columnNames) {
		// Both models get the same column names, so their column counts match.
		upperTableModel.setDataVector(upperData, columnNames);
		lowerTableModel.setDataVector(lowerData, columnNames);

		lowerTable.setPreferredScrollableViewportSize(new Dimension(
				upperTable.getColumnModel().getTotalColumnWidth(), (lowerTable.getRowCount())
						* lowerTable.getRowHeight()));

		// The upper height leaves out the hidden row and allows one extra pixel per row; with 4
		// rows of 16 pixels it is 3 × 17 = 51 pixels.
		Dimension upperTableSize = new Dimension(
				upperTable.getColumnModel().getTotalColumnWidth(), (upperTable.getRowCount() - 1)
						* (upperTable.getRowHeight() + 1));
		upperTable.setPreferredScrollableViewportSize(upperTableSize);

		// The first-column renderer is installed again because the columns were rebuilt from the
		// new data.
		upperTable.getColumnModel().getColumn(0)
				.setCellRenderer(new UpperTableFirstColumnRenderer());

		// An ascending key on model column 0 is set on the upper sorter. DummyComparator ties
		// every pair, so DefaultRowSorter keeps the upper rows in model order, and the sorter
		// listener copies the key to the lower table, which sorts by its first column.
		setRowSorters(new ArrayList<SortKey>() {
			{
				this.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
			}
		});

		setComboBoxCellEditor();
	}

	/**
	 * 選択カラム右横にカラムを追加する（名前："", 値: 空文字を各行に追加）。
	 * 選択カラムが存在しない場合は、最終カラムに追加する。
	 */
	public void insertColumn() {
		/* columnData : header-column-type- validation-column  */
		Object[] upperTableColumnData = { "", "", CATEGORICAL, "" };
		// The four upper values fill the hidden row, the name, the type and the last row; the
		// column starts as Categorical, so its empty cells pass the type check.
		Object[] lowerTableColumnData = new Object[lowerTableModel.getRowCount()];
		Arrays.fill(lowerTableColumnData, "");
		// The three-argument form makes the empty name unique and places the column right of the
		// selection.
		insertColumn("", upperTableColumnData, lowerTableColumnData);
	}

	/**
	 * 選択カラム右横にカラムを追加する。
	 * 
	 * @param columnName
	 *            新しいカラム名
	 * @param sampleDataMap
	 *            データ
	 */
	public void insertColumn(String columnName, Map<String, Object> sampleDataMap) {
		/* columnData : header-column-type- validation-column  */
		Object[] upperTableData = new Object[4];
		upperTableData[0] = "";

		// The requested name is passed to FrameworkUtilities.getUniqueName together with the row-1
		// names of all view columns.
		upperTableData[1] = FrameworkUtilities.getUniqueName(columnName,
				IntStream.rangeClosed(0, upperTable.getColumnCount() - 1)
						.mapToObj(col -> upperTable.getValueAt(COLUMN_NAME_ROW_INDEX, col))
						.toArray(String[]::new));

		// Item 1 of the combo box is CATEGORICAL.
		upperTableData[2] = comboBox.getItemAt(1);
		upperTableData[3] = "";

		Object[] lowerTableData = new Object[lowerTable.getRowCount()];
		int n = lowerTable.getRowCount();
		for (int i = 0; i < n; i++) {
			// Each lower row's value is looked up by the text in its view column 0; keys missing
			// from the map give null cells.
			lowerTableData[i] = sampleDataMap.get(lowerTable.getValueAt(i, 0));
		}
		insertColumn(" ", upperTableData, lowerTableData);
	}

	/**
	 * 選択カラム右横にカラムを追加する。
	 * 
	 * @param columnName
	 *            新しいカラム名
	 * @param upperTableColumnData
	 *            上テーブルカラムデータ
	 * @param lowerTableColumnData
	 *            下テーブルカラムデータ
	 */
	public void insertColumn(Object columnName, Object[] upperTableColumnData,
			Object[] lowerTableColumnData) {
		// The upper selection takes priority; the lower selection is used only when no upper
		// column is selected.
		int[] indexes = upperTable.getSelectedColumns();
		if (ArrayUtils.isEmpty(indexes)) {
			indexes = lowerTable.getSelectedColumns();
		}

		int index = lowerTable.getColumnCount();
		if (ArrayUtils.isNotEmpty(indexes)) {
			// The new column goes after the largest selected view index; a selection of {2, 4}
			// places it at 5. Without a selection, index is the column count.
			index = NumberUtils.max(indexes);
		}

		// The name in slot 1 is made unique among the existing row-1 names; the slot must hold a
		// String because of the cast.
		upperTableColumnData[1] = FrameworkUtilities.getUniqueName((String) upperTableColumnData[1],
				IntStream.rangeClosed(0, upperTable.getColumnCount() - 1)
						.mapToObj(col -> upperTable.getValueAt(COLUMN_NAME_ROW_INDEX, col))
						.toArray(String[]::new));

		// Row heights are recorded before the change and written back at the end, so user-resized
		// rows keep their height.
		int[] upperRowHeight = new int[upperTable.getRowCount()];

		for (int i = 0; i < upperTable.getRowCount(); i++) {
			upperRowHeight[i] = upperTable.getRowHeight(i);
		}

		int[] lowerRowHeight = new int[lowerTable.getRowCount()];
		for (int i = 0; i < lowerTable.getRowCount(); i++) {
			lowerRowHeight[i] = lowerTable.getRowHeight(i);
		}

		// The move listener is detached so that events raised while only one table has changed are
		// not mirrored onto the other.
		upperHeader.getColumnModel().removeColumnModelListener(tableColumnModelListener);

		List<SortKey> sortKeys = new ArrayList<>();
		// Saved keys are converted from model to view indices because the insertion shifts column
		// positions.
		for (SortKey key : upperTable.getRowSorter().getSortKeys()) {
			int c = upperTable.convertColumnIndexToView(key.getColumn());
			sortKeys.add(new SortKey(c, key.getSortOrder()));
		}

		// Both insertions form one compound edit, so a single undo removes the column from both
		// tables.
		beginCompoundEdit();
		lowerTable.insertColumn(index + 1, columnName, lowerTableColumnData);
		upperTable.insertColumn(index + 1, columnName, upperTableColumnData);
		endCompoundEdit();

		upperHeader.getColumnModel().addColumnModelListener(tableColumnModelListener);

		// The first-column renderer is set again after the structural change.
		upperTable.getColumnModel().getColumn(0)
				.setCellRenderer(new UpperTableFirstColumnRenderer());

		List<SortKey> newSortKeys = new ArrayList<>();
		for (SortKey key : sortKeys) {
			int column = upperTable.convertColumnIndexToView(key.getColumn());

			// Keys to the right of the insertion point move right by one; with index 2 a key at 3
			// becomes 4, and a key at 2 stays at 2.
			if (column > index) {
				column++;
			}

			// Shifted view positions are turned back into model indices, which the new sorters
			// expect.
			newSortKeys.add(new SortKey(upperTable.convertColumnIndexToModel(column), key
					.getSortOrder()));
		}

		// New sorters are built on the changed models with the adjusted keys.
		setRowSorters(newSortKeys);

		setComboBoxCellEditor();

		// Row counts are not changed by a column insert, so the saved arrays match the current
		// rows.
		for (int i = 0; i < upperTable.getRowCount(); i++) {
			upperTable.setRowHeight(i, upperRowHeight[i]);
		}

		for (int i = 0; i < lowerTable.getRowCount(); i++) {
			lowerTable.setRowHeight(i, lowerRowHeight[i]);
		}
	}

	/**
	 * 選択カラムを削除する。
	 */
	public void deleteColumn() {
		// As in insertColumn, the upper selection wins and the lower selection is the fallback.
		int[] indexes = upperTable.getSelectedColumns();
		if (indexes.length == 0) {
			indexes = lowerTable.getSelectedColumns();
		}

		List<Integer> indexList = new ArrayList<>();
		for (int i : indexes) {
			// View column 0 is dropped from the selection so the label column is not removed.
			if (i != 0) {
				indexList.add(i);
			}
		}

		// Nothing happens when the selection is empty or contains only column 0.
		if (indexList.size() > 0) {
			int[] upperRowHeight = new int[upperTable.getRowCount()];
			for (int i = 0; i < upperTable.getRowCount(); i++) {
				upperRowHeight[i] = upperTable.getRowHeight(i);
			}

			int[] lowerRowHeight = new int[lowerTable.getRowCount()];
			for (int i = 0; i < lowerTable.getRowCount(); i++) {
				lowerRowHeight[i] = lowerTable.getRowHeight(i);
			}

			// Keys are read before deletion, while their indices still refer to the old columns.
			List<? extends SortKey> sortKeys = upperTable.getRowSorter().getSortKeys();

			// The first and last entries of the filtered selection are passed as the range to both
			// tables' deleteColumn; a selection of {2, 3} gives 2 and 3.
			int beginIndex = indexList.get(0);
			int endIndex = indexList.get(indexList.size() - 1);
			upperHeader.getColumnModel().removeColumnModelListener(tableColumnModelListener);
			// Lower and upper deletions share one compound edit, so one undo restores the columns
			// in both tables.
			beginCompoundEdit();
			lowerTable.deleteColumn(beginIndex, endIndex);
			upperTable.deleteColumn(beginIndex, endIndex);
			endCompoundEdit();
			upperHeader.getColumnModel().addColumnModelListener(tableColumnModelListener);

			upperTable.getColumnModel().getColumn(0)
					.setCellRenderer(new UpperTableFirstColumnRenderer());

			if (sortKeys.size() > 0) {
				int firstSortColumn = sortKeys.get(0).getColumn();

				// If the primary sort column was deleted, all sorting is dropped rather than
				// promoting a secondary key.
				if (indexList.contains(firstSortColumn)) {
					// 最初のソート条件が削除された場合は条件なし
					setRowSorters(null);
				} else {
					List<SortKey> newSortKeys = new ArrayList<>();
					for (SortKey key : sortKeys) {
						// Surviving keys move left once for each deleted index below them; with
						// keys on 5 and 2 and columns {2, 3} deleted, 5 becomes 3 and the key on 2
						// is dropped.
						int column = key.getColumn();
						if (indexList.contains(column)) {
							continue;
						}

						for (Integer index : indexList) {
							if (index < key.getColumn()) {
								column--;
							}
						}

						// Only non-negative indices become keys.
						if (column >= 0) {
							newSortKeys.add(new SortKey(column, key.getSortOrder()));
						}
					}

					setRowSorters(newSortKeys);
				}
			} else {
				// With no previous keys, the sorters are rebuilt unsorted.
				setRowSorters(null);
			}

			setComboBoxCellEditor();

			for (int i = 0; i < upperTable.getRowCount(); i++) {
				upperTable.setRowHeight(i, upperRowHeight[i]);
			}

			for (int i = 0; i < lowerTable.getRowCount(); i++) {
				lowerTable.setRowHeight(i, lowerRowHeight[i]);
			}

		}
	}

	/**
	 * Select all item in table.
	 */
	public void selectAll() {
		// The table that has a selected column gets select-all; if neither has one, nothing is
		// selected.
		int index = upperTable.getSelectedColumn();

		if (index != -1) {
			upperTable.selectAll();
			return;
		}

		index = lowerTable.getSelectedColumn();

		if (index != -1) {
			lowerTable.selectAll();
			return;
		}
	}

	/**
	 * Cut item in table.
	 */
	public void cut() {
		int index = upperTable.getSelectedColumn();

		if (index != -1) {
			// Cut is wrapped in a compound edit, so all the cells it clears are undone as one
			// step.
			beginCompoundEdit();
			upperTable.cut();
			endCompoundEdit();
			return;
		}

		index = lowerTable.getSelectedColumn();

		if (index != -1) {
			beginCompoundEdit();
			lowerTable.cut();
			endCompoundEdit();
			return;
		}
	}

	/**
	 * Copy item in table.
	 */
	public void copy() {
		// Copy changes no data, so it needs no compound edit.
		int index = upperTable.getSelectedColumn();

		if (index != -1) {
			upperTable.copy();
			return;
		}

		index = lowerTable.getSelectedColumn();

		if (index != -1) {
			lowerTable.copy();
			return;
		}
	}

	/**
	 * Paste item in table.
	 */
	public void paste() {
		int index = upperTable.getSelectedColumn();

		if (index != -1) {
			// A multi-cell paste becomes a single undo step through the compound edit.
			beginCompoundEdit();
			upperTable.paste();
			endCompoundEdit();
			return;
		}

		index = lowerTable.getSelectedColumn();

		if (index != -1) {
			beginCompoundEdit();
			lowerTable.paste();
			endCompoundEdit();
			return;
		}

	}

	/**
	 * Clear item in table.
	 */
	public void clear() {
		int index = upperTable.getSelectedColumn();

		if (index != -1) {
			// Clearing a range likewise undoes as one step.
			beginCompoundEdit();
			upperTable.clear();
			endCompoundEdit();
			return;
		}

		index = lowerTable.getSelectedColumn();

		if (index != -1) {
			beginCompoundEdit();
			lowerTable.clear();
			endCompoundEdit();
			return;
		}
	}

	/**
	 * Find in table.
	 * 
	 * @param word
	 *            検索対象文字列
	 */
	public void find(String word) {
		// The one-argument form searches without case sensitivity.
		find(word, false);
	}

	/**
	 * Find in table.
	 * 
	 * @param word
	 *            検索対象文字列
	 * @param isSensitive
	 *            大文字小文字を区別する場合は true
	 */
	public void find(String word, boolean isSensitive) {
		// Only the lower table is searched; the upper settings rows are not.
		lowerTable.find(word, isSensitive);
	}

	/**
	 * 逆方向へ検索する。
	 * 
	 * @param word
	 *            検索対象文字列
	 */
	public void findBackward(String word) {
		findBackward(word, false);
	}

	/**
	 * 逆方向へ検索する。
	 * 
	 * @param word
	 *            検索対象文字列
	 * @param isSensitive
	 *            大文字小文字を区別する場合は true
	 */
	public void findBackward(String word, boolean isSensitive) {
		// Backward search is also limited to the lower table.
		lowerTable.findBackward(word, isSensitive);
	}

	/**
	 * テーブル内の値を置換する。置換は一件のみ。
	 * 
	 * @param word
	 *            置換対象文字列
	 * @param replaceWord
	 *            置換文字列
	 */
	public void replace(String word, String replaceWord) {
		replace(word, replaceWord, false);
	}

	/**
	 * テーブル内の値を置換する。置換は一件のみ。
	 * 
	 * @param word
	 *            置換対象文字列
	 * @param replaceWord
	 *            置換文字列
	 * @param isSensitive
	 *            大文字小文字を区別する場合は true
	 */
	public void replace(String word, String replaceWord, boolean isSensitive) {
		// Replacement touches only the lower table and is one undo step.
		beginCompoundEdit();
		lowerTable.replace(word, replaceWord, isSensitive);
		endCompoundEdit();
	}

	/**
	 * テーブル内の値を全て置換する。
	 * 
	 * @param word
	 *            置換対象文字列
	 * @param replaceWord
	 *            置換文字列
	 */
	public void replaceAll(String word, String replaceWord) {
		replaceAll(word, replaceWord, false);
	}

	/**
	 * テーブル内の値を全て置換する。
	 * 
	 * @param word
	 *            置換対象文字列
	 * @param replaceWord
	 *            置換文字列
	 * @param isSensitive
	 *            大文字小文字を区別する場合は true
	 */
	public void replaceAll(String word, String replaceWord, boolean isSensitive) {
		// All replacements made by one replaceAll call undo together.
		beginCompoundEdit();
		lowerTable.replaceAll(word, replaceWord, isSensitive);
		endCompoundEdit();
	}

	/**
	 * Repeat item in table.
	 */
	public void repeat() {

		// The compound edit is opened before any check, so the call always pairs begin and end.
		beginCompoundEdit();

		int index = upperTable.getSelectedColumn();

		if (index == -1) {
			index = lowerTable.getSelectedColumn();
			// The lower repeat runs only when the upper table has no selected column and the lower
			// selected column is not 0; this includes -1 when nothing is selected.
			if (index != 0) {
				lowerTable.repeat();
			}
		}
		endCompoundEdit();

	}

	/**
	 * セパレータにより値を分割する。
	 * 
	 * @param regex
	 *            セパレータ
	 */
	public void split(String regex) {
		// The column to split is the upper selection, else the lower selection; with neither,
		// nothing happens.
		int column = upperTable.getSelectedColumn();

		if (column == -1) {
			column = lowerTable.getSelectedColumn();

			if (column == -1) {
				return;
			}
		}

		split(column, regex);
	}

	/**
	 * セパレータにより値を分割する。
	 * 
	 * @param column
	 *            分割列
	 * @param regex
	 *            セパレータ
	 */
	public void split(int column, String regex) {
		// 検査
		// 文字列列
		if (!lowerTable.getColumnClass(column).getName().equals(String.class.getName())) {
			// Only columns whose getColumnClass reports String are accepted; any other class
			// throws IllegalArgumentException.
			throw new IllegalArgumentException("The specified column cannot be split");
		}

		// Values are read from the model, so the view index is converted first.
		int modelColumn = lowerTable.convertColumnIndexToModel(column);

		// 分割
		String[][] splitStrings = new String[lowerTable.getRowCount()][];
		int maxColumns = 0;
		// Rows are processed in model order, and each row's pieces are stored at that model row
		// index.
		for (int row = 0; row < lowerTableModel.getRowCount(); row++) {
			String value = (String) lowerTableModel.getValueAt(row, modelColumn);

			// splitByWholeSeparator treats the separator as literal text, not a pattern; "a,b,c"
			// with "," gives three pieces, and a null cell gives null.
			splitStrings[row] = StringUtils.splitByWholeSeparator(value, regex);
			if (splitStrings[row] == null) {
				continue;
			}

			// maxColumns ends as the piece count of the longest split, which sets how many columns
			// are added.
			if (maxColumns < splitStrings[row].length) {
				maxColumns = splitStrings[row].length;
			}
		}

		// 分割数が無い場合は無視
		if (maxColumns <= 1) {
			return;
		}

		// column spec init
		String[] columnHeaders = new String[maxColumns];
		// Every new column starts with empty upper cells and the Categorical type.
		Object[][] upperTableData = new Object[4][maxColumns];

		for (int i = 0; i < columnHeaders.length; i++) {
			columnHeaders[i] = "";
			upperTableData[0][i] = "";
			upperTableData[1][i] = "";
			upperTableData[2][i] = comboBox.getItemAt(1);
			upperTableData[3][i] = "";
		}

		TableModel upperModel, lowerModel;

		// These temporary models only carry the pieces and settings for joinTableModel; they are
		// never shown.
		upperModel = new UndoableTableModel(upperTableData, columnHeaders);
		lowerModel = new UndoableTableModel(splitStrings, columnHeaders);

		List<SortKey> sortKeys = new ArrayList<>();
		// Keys are stored as view indices so they can be shifted after the new columns appear.
		for (SortKey key : upperTable.getRowSorter().getSortKeys()) {
			int c = upperTable.convertColumnIndexToView(key.getColumn());
			sortKeys.add(new SortKey(c, key.getSortOrder()));
		}

		// Sorting is removed while columns are inserted.
		setRowSorters(null);

		// 分割結果で置き換える
		beginCompoundEdit();
		joinTableModel(upperModel, lowerModel, column);
		endCompoundEdit();

		List<SortKey> newSortKeys = new ArrayList<>();
		for (SortKey key : sortKeys) {
			int c = upperTable.convertColumnIndexToView(key.getColumn());
			// Keys right of the split column move by the number of added columns; splitting column
			// 2 into 3 pieces moves a key at 4 to 7.
			if (c > column) {
				c += maxColumns;
			}
			newSortKeys.add(new SortKey(upperTable.convertColumnIndexToModel(c), key.getSortOrder()));
		}

		setRowSorters(newSortKeys);

		setComboBoxCellEditor();
	}

	/**
	 * 挿入カラム右に新しいTableModelのカラムを追加する
	 * 
	 * @param upperModel
	 *            上テーブル
	 * @param lowerModel
	 *            下テーブル
	 * @param insertColumn
	 *            挿入カラム
	 */
	private void joinTableModel(TableModel upperModel, TableModel lowerModel, int insertColumn) {
		// Piece j goes to insertColumn + j + 1, so pieces keep their order to the right of the
		// source; with insertColumn 2 and three pieces they land at 3, 4 and 5. Lower is inserted
		// before upper for each piece.
		for (int column = 0; column < upperModel.getColumnCount(); column++) {
			lowerTable.insertColumn(insertColumn + column + 1, lowerModel.getColumnName(column),
					getColumnData(lowerModel, column));
			upperTable.insertColumn(insertColumn + column + 1, upperModel.getColumnName(column),
					getColumnData(upperModel, column));
		}
	}

	/**
	 * テーブルモデルの指定列データを返す。
	 * 
	 * @param model
	 *            テーブルモデル
	 * @param column
	 *            列
	 * @return Object[] 列データ
	 */
	private Object[] getColumnData(TableModel model, int column) {
		// The array has one slot per model row and holds column values in model row order.
		Object[] columnData = new Object[model.getRowCount()];

		for (int row = 0; row < model.getRowCount(); row++) {
			columnData[row] = model.getValueAt(row, column);
		}
		return columnData;
	}

	/**
	 * Set data to upper and lower tables.
	 * 
	 * @param upperData
	 *            Data for upper table.
	 * @param lowerData
	 *            Data for lower table.
	 * @param columnNames
	 *            Column name
	 */
	public void setTableData(Object[][] upperData, Object[][] lowerData, Object[] columnNames) {
		// 値を保存し、最適なカラム幅を設定する。このとき以前のカラム幅を使う。AUTO_RESIZE_OFF(手動設定されるまでは有効

		int prevRowCount = lowerTable.getRowCount();
		// rowHeight stays null when there were no previous rows, and the restore loop below then
		// does nothing.
		int[] rowHeight = null;
		// カラム名をkeyとして、幅、ソート順を取得していく。
		Map<String, ColumnWidthSortInfoQueue> prevColumnInfoMap = new HashMap<>();

		// The old state is captured only when the lower table already had rows. Each row-0 name
		// maps to a ColumnWidthSortInfoQueue that gets one width/sort entry per column with that
		// name, so duplicate names each keep an entry.
		if (prevRowCount > 0) {
			rowHeight = new int[prevRowCount];
			int sortKeyColumn = -1;
			SortOrder sortOrder = null;

			for (int i = 0; i < prevRowCount; i++) {
				rowHeight[i] = lowerTable.getRowHeight(i);
			}

			// Only the primary lower sort key is remembered.
			List<? extends SortKey> sortKeyList = lowerRowSorter.getSortKeys();

			if (sortKeyList != null && sortKeyList.size() > 0) {
				sortKeyColumn = sortKeyList.get(0).getColumn();
				sortOrder = sortKeyList.get(0).getSortOrder();
			}

			for (int i = 0; i < upperTable.getColumnCount(); i++) {
				TableColumn column = upperTable.getColumnModel().getColumn(i);

				String name = (String) upperTable.getModel().getValueAt(0, i);
				ColumnWidthSortInfoQueue queue = prevColumnInfoMap.get(name);
				int width;

				// カラムの幅を取得
				if (upperTable.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
					width = column.getPreferredWidth();
				} else {
					width = column.getWidth();
				}

				if (queue == null) {
					queue = new ColumnWidthSortInfoQueue();
					prevColumnInfoMap.put(name, queue);
				}

				// Only the column that held the primary key records a sort order; all others
				// record null.
				if (i == sortKeyColumn) {
					queue.add(new ColumnWidthSortInfo(width, sortOrder));
				} else {
					queue.add(new ColumnWidthSortInfo(width, null));
				}
			}
		}

		// After the data is replaced, the saved state is applied to columns by name.
		setTableModelData(upperData, lowerData, columnNames);

		// Heights are restored for the rows that exist in both old and new data; 10 old rows and 6
		// new rows restore the first 6.
		for (int i = 0; i < lowerTable.getRowCount() && rowHeight != null && i < rowHeight.length; i++) {
			lowerTable.setRowHeight(i, rowHeight[i]);
		}

		if (upperTable.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
			// Auto-resize is switched off so the preferred widths set below become the actual
			// widths.
			upperTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			lowerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}

		int sumWidth = 0;

		for (int i = 0; i < upperTable.getColumnCount(); i++) {
			TableColumn upperColumn = upperTable.getColumnModel().getColumn(i);
			TableColumn lowerColumn = lowerTable.getColumnModel().getColumn(i);

			String name = (String) upperTable.getModel().getValueAt(0, i);
			ColumnWidthSortInfoQueue queue = prevColumnInfoMap.get(name);

			if (queue != null) {
				// A column whose name existed before gets one of the saved entries from its name's
				// queue.
				ColumnWidthSortInfo columnInfo = queue.get();
				int width = columnInfo.getWidth();
				SortOrder sortOrder = columnInfo.getSortOrder();

				sumWidth += width;
				upperColumn.setPreferredWidth(width);
				lowerColumn.setPreferredWidth(width);

				// If that entry held the sort order, a single key on view index i is set on the
				// upper sorter, which passes it to the lower table.
				if (sortOrder != null) {
					List<SortKey> sortKeyList = new ArrayList<>();
					sortKeyList.add(new SortKey(i, sortOrder));
					upperRowSorter.setSortKeys(sortKeyList);
				}
			} else {
				/* 最大幅を取得する。ビューの幅はセットされていないので、幅の初期値で計算する。 */
				int maxWidth = 0;

				// 上テーブルのセル幅を取得する。
				if (upperTable != null && upperTable.getRowCount() > 0) {
					Object value = upperTable.getValueAt(0, i);

					if (value != null) {
						TableCellRenderer rend = upperTable.getCellRenderer(0, i);
						Component comp = rend.getTableCellRendererComponent(upperTable, value,
								false, false, 0, i);
						maxWidth = comp.getPreferredSize().width;
					}

				}

				// 下テーブルのセル幅を取得する。
				if (lowerTable != null && lowerTable.getRowCount() > 0) {
					Object value = lowerTable.getValueAt(0, i);

					if (value != null) {
						TableCellRenderer rend = lowerTable.getCellRenderer(0, i);

						value = lowerTable.getValueAt(0, i);

						Component comp = rend.getTableCellRendererComponent(lowerTable, value,
								false, false, 0, i);
						maxWidth = Math.max(comp.getPreferredSize().width, maxWidth);
					}
				}

				// 見出しの幅を取得する
				TableCellRenderer headerRenderer = upperColumn.getHeaderRenderer();

				if (headerRenderer == null) {
					// Columns without their own header renderer fall back to the header's default
					// renderer.
					headerRenderer = upperTable.getTableHeader().getDefaultRenderer();
				}

				Object headerValue = upperColumn.getHeaderValue();

				Component headerComp = headerRenderer.getTableCellRendererComponent(upperTable,
						headerValue, false, false, 0, i);
				maxWidth = Math.max(headerComp.getPreferredSize().width, maxWidth);
				sumWidth += maxWidth;
				upperColumn.setPreferredWidth(maxWidth);
				lowerColumn.setPreferredWidth(maxWidth);
			}
		}

		LOGGER.fine("sumWidth = " + sumWidth);
		LOGGER.fine("upperScrollPane.getViewport().getWidth() = "
				+ upperScrollPane.getViewport().getWidth());
		// The viewport width is compared with the total of the column widths chosen above.
		int scrollPaneWidth = upperScrollPane.getViewport().getWidth();

		// If the columns fit, or the viewport has not been laid out yet (width 0), auto-resize
		// fills the space; with 420 pixels of columns in a 500-pixel viewport the columns stretch,
		// and otherwise they stay fixed and the view scrolls.
		if (scrollPaneWidth > sumWidth || scrollPaneWidth == 0) {
			upperTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			lowerTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}
	}

	/**
	 * Get row count of upper table.
	 * 
	 * @return Row count of upper table.
	 */
	public int getUpperTableRowCount() {
		return upperTable.getRowCount();
	}

	/**
	 * Get row count of lower table.
	 * 
	 * @return Row count of lower table.
	 */
	public int getLowerTableRowCount() {
		return lowerTable.getRowCount();
	}

	/**
	 * Get column count of upper table.
	 * 
	 * @return Column count of upper table.
	 */
	public int getColumnCount() {
		return upperTable.getColumnCount();
	}

	/**
	 * 上テーブルデータを返す。
	 * 
	 * @return Object[][] 上テーブルデータ
	 */
	public Object[][] getUpperData() {
		// Cells are read in view order through the table, so null upper cells come back as empty
		// strings.
		int rows = upperTable.getRowCount();
		int cols = upperTable.getColumnCount();

		Object[][] data = null;

		// An empty table yields null, not a zero-length array.
		if (rows == 0 || cols == 0) {
			return data;
		}

		data = new Object[rows][cols];

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				data[i][j] = upperTable.getValueAt(i, j);
			}
		}

		return data;
	}

	/**
	 * 下テーブルデータを返す。
	 * 
	 * @return Object[][] 下テーブルデータ
	 */
	public Object[][] getLowerData() {
		// Lower data is read in view order; an empty table yields null.
		int rows = lowerTable.getRowCount();
		int cols = lowerTable.getColumnCount();

		Object[][] data = null;

		if (rows == 0 || cols == 0) {
			return data;
		}

		data = new Object[rows][cols];

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				data[i][j] = lowerTable.getValueAt(i, j);
			}
		}
		return data;
	}

	/**
	 * 上テーブルのカラム名を返す。
	 * 
	 * @return String[] カラム名配列
	 */
	public String[] getColumnNames() {
		// Names come from JTable.getColumnName, the header values, not from row 1 of the upper
		// model; no columns yields null.
		int cols = upperTable.getColumnCount();

		String[] names = null;

		if (cols == 0) {
			return names;
		}

		names = new String[cols];

		for (int i = 0; i < cols; i++) {
			names[i] = upperTable.getColumnName(i);
		}

		return names;
	}

	/**
	 * Set row sorter of table.
	 */
	private void setRowSorters() {
		// A call without keys leaves both tables unsorted.
		setRowSorters(null);
	}

	/**
	 * Set row sorter of table.
	 * 
	 * @param sortKeys
	 *            Key indicates to sort.
	 */
	private void setRowSorters(List<? extends SortKey> sortKeys) {
		// Each call builds fresh sorters on the current models and replaces the previous ones, so
		// comparators always cover the current column count.
		upperRowSorter = new TableRowSorter<>((DefaultTableModel) upperTable.getModel());
		upperTable.setRowSorter(upperRowSorter);

		lowerRowSorter = new TableRowSorter<>((DefaultTableModel) lowerTable.getModel());
		lowerTable.setRowSorter(lowerRowSorter);

		// Whenever the upper sorter changes, its keys are copied to the lower sorter, so sorting
		// from the visible upper header reorders the lower data.
		upperRowSorter.addRowSorterListener(e -> lowerRowSorter.setSortKeys(((RowSorter<?>)e.getSource()).getSortKeys()));

		// Per model column, the upper sorter gets a comparator that ties every pair, and the lower
		// sorter gets a type-aware comparator bound to that column's type cell.
		for (int i = 0; i < upperTable.getModel().getColumnCount(); i++) {
			((DefaultRowSorter<?, ?>) upperRowSorter).setComparator(i, new DummyComparator());
			((DefaultRowSorter<?, ?>) lowerRowSorter).setComparator(i, new LowerTableComparator(i));
		}

		if (sortKeys != null) {
			// Keys are set only on the upper sorter; the listener above carries them to the lower
			// one.
			upperRowSorter.setSortKeys(sortKeys);
		}
	}

	/**
	 * This class represents a listener for selection of the table.
	 */
	private class TableSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Only adjusting events, as during a mouse drag, clear the other table, so
			// programmatic selection changes leave both selections alone.
			if (e.getValueIsAdjusting()) {
				if (e.getSource() == upperTable.getSelectionModel()) {
					lowerTable.clearSelection();
				} else {
					upperTable.clearSelection();
				}
			}
		}
	}

	/**
	 * This class represents cell editor with combo box.
	 */
	private static class ComboBoxCellEditor extends DefaultCellEditor implements CellEditorListener {

		private static final long serialVersionUID = -2117750295396315027L;

		/** Row index of combo items. */
		private final int row;

		/** A {@link CellEditor} object for the combo box component. */
		private final DefaultCellEditor comboBoxEditor;

		/** A {@link CellEditor} object for the text component. */
		private final LineWrapTableCellEditor tableCellEditor;

		/** Row	 index of current editting cell. */
		private int editRow;

		/**
		 * Constructor. <p>
		 * Registers itself as a listener of changes.
		 */
		public ComboBoxCellEditor(JComboBox<?> comboBox, int row) {
			// The text field only satisfies the DefaultCellEditor constructor; the components
			// actually shown come from the two delegate editors.
			super(new JTextField());

			this.comboBoxEditor = new DefaultCellEditor(comboBox);
			this.tableCellEditor = new LineWrapTableCellEditor();
			this.row = row;
			// The editor listens to its own events, which it ignores.
			this.addCellEditorListener(this);
		}

		@Override
		public Object getCellEditorValue() {
			// The value is taken from whichever delegate supplied the component for the row being
			// edited.
			if (row == editRow) {
				return comboBoxEditor.getCellEditorValue();
			} else {
				return tableCellEditor.getCellEditorValue();
			}
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {

			// editRow is recorded here, so getCellEditorValue gives the right delegate only after
			// this method has run for the current edit.
			editRow = row;

			// COMBOBOX_ROW gets the combo box; every other row gets the line-wrapping text editor.
			if (this.row == row) {
				return comboBoxEditor.getTableCellEditorComponent(table, value, isSelected, row,
						column);
			} else {
				return tableCellEditor.getTableCellEditorComponent(table, value, isSelected, row,
						column);
			}
		}

		@Override
		public boolean stopCellEditing() {
			return super.stopCellEditing();
		}


		@Override
		public void editingStopped(ChangeEvent e) {
			// no action
		}

		@Override
		public void editingCanceled(ChangeEvent e) {
			// no action
		}
	}

	/**
	 * This class is dummy comparator for upper table. This class does nothing for comparison.
	 */
	private static class DummyComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			// Every pair ties, so DefaultRowSorter falls back to model index and upper rows stay
			// in model order.
			return 0;
		}
	}

	/**
	 * This class provide method of sort.
	 */
	private class LowerTableComparator implements Comparator<Object> {

		/** Index of column */
		private final int columnIndex;

		/**
		 * Constructor.
		 */
		LowerTableComparator(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		@Override
		public int compare(Object o1, Object o2) {

			// The column's type is read from row 2 of the upper model at the same model index, so
			// the lower sort order follows the current type.
			if (NUMERICAL.equals(upperTableModel.getValueAt(COMBOBOX_ROW, columnIndex))) {
				Double d1;
				Double d2;
				if (o1 instanceof String) {
					// In Numerical mode, a non-numeric String on the left returns -1 at once, so
					// "abc" compared with "5" sorts first; a non-numeric right value returns 1.
					if (!NumberUtils.isNumber((String) o1)) {
						return -1;
					}
					d1 = Double.parseDouble((String) o1);
				} else {
					// A value that is not a String is cast to Double.
					d1 = (Double) o1;
				}
				if (o2 instanceof String) {
					if (!NumberUtils.isNumber((String) o2)) {
						return 1;
					}
					d2 = Double.parseDouble((String) o2);
				} else {
					d2 = (Double) o2;
				}
				return d1.compareTo(d2);
			} else {

				// Categorical columns compare text, so "10" sorts before "9".
				String s1 = o1.toString();
				String s2 = o2.toString();

				return s1.compareTo(s2);
			}
		}
	}

	/**
	 * This is main method for testing.
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {
		// The demo frame is built on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {

			UIManager.getInstalledLookAndFeels();
			
			try {
				// If the system look and feel cannot be set, the error is printed and the default
				// look and feel stays.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Every Font entry in the UI defaults is rebuilt with the Menu.font family, keeping
			// its style and size.
			Font menuFont = UIManager.getFont("Menu.font");
			Enumeration<Object> enumeration = UIManager.getDefaults().keys();
			while (enumeration.hasMoreElements()) {
				Object key = enumeration.nextElement();
				Object value = UIManager.get(key);
				if (value instanceof Font) {
					Font base = (Font) value;
					UIManager.put(key, new Font(menuFont.getName(), base.getStyle(),
							base.getSize()));
				}
			}

			JFrame frame = new JFrame("Combined Table");
			CombinedTablePanel combineTable = new CombinedTablePanel();
			Container ctnr = frame.getContentPane();
			ctnr.add(combineTable);
			ctnr.setLayout(new BoxLayout(ctnr, BoxLayout.Y_AXIS));

			String[] header = { "　", "　", "　", "　" };
			Object[][] lowerData = { { "slct", "アイテム１", 100, "10" },
					{ "slct", "アイテム２", 200, "20" }, { "slct", "アイテム３", 300, "30" },
					{ "slct", "アイテム４", 400, "40" }, { "", "アイテム５", 500, "50" },
					{ " ", "アイテム６", 600, "60" }, { "slct", "アイテム７", 700, "70" },
					{ "", "アイテム８", 800, "80" } };
			Object[][] upperData = { { "id1", "id2", "id3", "id4" },
					{ "番号", "アイテム", "値段", "個数" }, { "注釈１", "注釈２", "注釈３", "注釈４" },
					{ "注釈１", "注釈２", "注釈３", "注釈４" } };

			String[] header2 = { "　", "　", "　" };
			String[][] lowerData2 = { { "slct", "アイテム１", "100" }, { "", "アイテム２", "200" },
					{ "", "アイテム３", "300" }, { "slct", "アイテム４", "400" },
					{ "slct", "アイテム５", "500" } };
			String[][] upperData2 = { { "番号", "アイテム", "値段" }, { "注釈１", "注釈２", "注釈３" },
					{ "注釈１", "注釈２", "注釈３" } };

			// The panel is filled with the first sample set before the frame is packed.
			combineTable.setTableData(upperData, lowerData, header);
			frame.setSize(300, 200);

			JButton changeButton = new JButton("Change Table1");
			frame.getContentPane().add(changeButton);
			changeButton.addActionListener(e -> combineTable.setTableData(upperData, lowerData, header));

			JButton changeButton2 = new JButton("Change Table2");
			frame.getContentPane().add(changeButton2);
			changeButton2.addActionListener(e -> combineTable.setTableData(upperData2, lowerData2, header2));

			JButton selectAllButton = new JButton("SelectAll");
			ctnr.add(selectAllButton);
			selectAllButton.addActionListener(e -> combineTable.selectAll());

			JButton addButton = new JButton("Add");
			ctnr.add(addButton);
			addButton.addActionListener(e -> combineTable.insertColumn());

			JButton deleteButton = new JButton("delete");
			ctnr.add(deleteButton);
			deleteButton.addActionListener(e -> combineTable.deleteColumn());

			JTextField field = new JTextField("70*");
			ctnr.add(field);

			JButton findButton = new JButton("find");
			ctnr.add(findButton);
			findButton.addActionListener(e -> combineTable.find(field.getText()));
			
			JButton copyButton = new JButton("copy");
			ctnr.add(copyButton);
			copyButton.addActionListener(e -> combineTable.copy());			

			JButton pasteButton = new JButton("paste");
			ctnr.add(pasteButton);
			pasteButton.addActionListener(e -> combineTable.paste());

			JButton clearButton = new JButton("clear");
			ctnr.add(clearButton);
			clearButton.addActionListener(e -> combineTable.clear());

			JButton undoButton = new JButton("undo");
			ctnr.add(undoButton);
			undoButton.addActionListener(e -> combineTable.undo());

			JButton repeatButton = new JButton("repeat");
			ctnr.add(repeatButton);
			repeatButton.addActionListener(e -> combineTable.repeat());

			JButton importButton = new JButton("import");
			ctnr.add(importButton);
			// Import inserts a fixed column right of the selection through the three-argument
			// insertColumn.
			importButton.addActionListener(e -> {
				String columnName = "";
				String[] upperData1 = { "A", "B", "C" };
				String[] lowerData1 = { "slct", "アイテム２", "200", "20", "slct", "アイテム３", "300",
						"30" };
				combineTable.insertColumn(columnName, upperData1, lowerData1);
			});

			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}

	/**
	 * Returns {@link #upperTableModel}.
	 * 
	 * @return {@link #upperTableModel}.
	 */
	public TableModel getUpperTableModel() {
		return upperTableModel;
	}

	/**
	 * Returns {@link #lowerTableModel}.
	 * 
	 * @return {@link #lowerTableModel}.
	 */
	public TableModel getLowerTableModel() {
		return lowerTableModel;
	}

	/**
	 * Do undo.
	 */
	private void doUndo() {
		LOGGER.fine("Trying to Undo");
		// Undo is attempted only when the manager allows it.
		if (undoManager.canUndo()) {
			try {
				undoManager.undo();
				// After undo, the sorters are rebuilt without keys and the combo editors are
				// reinstalled, because an undone structural edit changes the columns.
				setRowSorters();
				setComboBoxCellEditor();
				// Listeners receive canUndo as the changed flag, so undoing back to the first
				// state reports false.
				notifyParameterStatusChanged(undoManager.canUndo());
			} catch (CannotUndoException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Do redo. 
	 */
	private void doRedo() {
		LOGGER.fine("Trying to Redo");
		if (undoManager.canRedo()) {
			try {
				undoManager.redo();
				setRowSorters();
				setComboBoxCellEditor();
				// After redo, listeners are told whether undo is possible, which is true once a
				// redo has succeeded.
				notifyParameterStatusChanged(undoManager.canUndo());				
			} catch (CannotRedoException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Begin compound edit.
	 */
	public void beginCompoundEdit() {
		// Nested calls share one compound: only the outermost begin opens it. Cut called inside
		// split's edit moves the count 1, 2, 1, 0, and only the last end closes it.
		if (compoundEditCount <= 0) {
			undoManager.beginCompoundEdit();
		}
		compoundEditCount++;
	}

	/**
	 * End compound edit.
	 */
	public void endCompoundEdit() {
		compoundEditCount--;
		// When the count reaches zero, the compound is closed; extra end calls are clamped to zero
		// but each still calls endCompoundEdit.
		if (compoundEditCount <= 0) {
			undoManager.endCompoundEdit();
			compoundEditCount = 0;
		}
	}

	/**
	 * Undo.
	 */
	public void undo() {
		doUndo();
	}

	/**
	 * Redo.
	 */
	public void redo() {
		doRedo();
	}

	/**
	 * Return whether undo operation can access or not.
	 * 
	 * @return true if undo operation can access.
	 */
	public boolean canUndo() {
		return undoManager.canUndo();
	}

	/**
	 * Return whether redo operation can access or not.
	 * 
	 * @return true if redo operation can access.
	 */
	public boolean canRedo() {
		return undoManager.canRedo();
	}

	/**
	 * Returns the model index of the column in the upper table whose view index is
	 * <code>viewColumnIndex</code>.
	 * 
	 * @param viewColumnIndex
	 *            the index of the column in the view
	 * @return the model index of the corresponding column
	 * @exception IllegalArgumentException
	 *                if <code>viewColumnIndex</code> is not in the range <code>0</code> to
	 *                <code>getColumnCount()-1</code>
	 * @see javax.swing.JTable#convertColumnIndexToModel(int)
	 */
	public int convertColumnIndexToModel(int viewColumnIndex) {
		// Only the upper table is consulted; both tables share the same column order.
		return upperTable.convertColumnIndexToModel(viewColumnIndex);
	}

	/**
	 * Handles the keyboard actions registered on the tables.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// The command strings are those registered in initialize. Each is tested on its own, and
		// one that matches none of them does nothing.
		if (e.getActionCommand().compareTo("Paste2") == 0) {
			LOGGER.fine("Paste2");
			paste();
		}
		
		if (e.getActionCommand().compareTo("Delete2") == 0) {
			LOGGER.fine("Delete2");
			clear();
		}
		
		if (e.getActionCommand().compareTo("Repeat2") == 0) {
			LOGGER.fine("Repeat2");
			repeat();
		}
		
		if (e.getActionCommand().compareTo("Cut2") == 0) {
			LOGGER.fine("Cut2");
			cut();
		}
	}
		

	/**
	 * {@link TableModelListener} class for detecting change of upper table.
	 */
	private class UpperTableModelListener implements TableModelListener {
		@Override
		public void tableChanged(TableModelEvent e) {
			// Events are ignored until both models exist.
			if (upperTableModel == null || lowerTableModel == null) {
				return;
			}

			// 2行目（値種別）のみの変更を処理する。それ以外は無視。
			if (e.getFirstRow() > 2 || e.getLastRow() < 2) {
				return;
			}

			int columnIndex = e.getColumn();
			// Events for all columns (index -1) stop here, so only single-column changes are
			// validated.
			if (columnIndex < 0) {
				return;
			}

			String value = (String) upperTableModel.getValueAt(2, columnIndex);
			boolean isError = false;

			// A Numerical type requires every lower cell in that column to parse as a double; an
			// empty string or null cell fails and ends the scan.
			if (NUMERICAL.equals(value)) {
				// 下テーブル数値チェック
				int rowCount = lowerTableModel.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					try {
						double j = Double.parseDouble((String) lowerTableModel.getValueAt(i,
								columnIndex));
						LOGGER.fine("j=" + j);
					} catch (Exception ex) {
						isError = true;
						break;
					}
				}
			}

			// 数値でもカテゴリカルでないとき
			if (!(CATEGORICAL.equals(value) || NUMERICAL.equals(value)) || isError) {
				upperTableModel.setValueAt(CATEGORICAL, 2, columnIndex);
			}
		}
	}

	/**
	 * {@link TableModelListener} class for detecting change of lower table.
	 */
	private class LowerTableModelListener implements TableModelListener {
		@Override
		public void tableChanged(TableModelEvent e) {
			if (upperTableModel == null || lowerTableModel == null) {
				return;
			}

			// Events for all columns (index -1) are not checked.
			int columnIndex = e.getColumn();
			if (columnIndex < 0) {
				return;
			}

			// The type is read at the same model column index in the upper model.
			String value = (String) upperTableModel.getValueAt(2, columnIndex);
			boolean isError = false;

			if (NUMERICAL.equals(value)) {
				// 下テーブル数値チェック
				for (int i = e.getFirstRow(); i <= e.getLastRow(); i++) {
					try {
						Double.parseDouble((String) lowerTableModel.getValueAt(i,
								columnIndex));
					} catch (Exception ex) {
						isError = true;
						break;
					}
				}

				if (isError) {
					// Changing the type to Categorical also fires the upper listener, which
					// accepts the value.
					upperTableModel.setValueAt(CATEGORICAL, 2, columnIndex);
				}
			}
		}
	}

	/**
	 * Set toolBarPanel.
	 * 
	 * @param toolBarPanel
	 *            {@link #toolBarPanel}.
	 */
	public void setToolBarPanel(EditParametersToolBarPanel toolBarPanel) {
		// The toolbar must be set before Ctrl+F is used; undo/redo button updates are skipped
		// while it is null.
		this.toolBarPanel = toolBarPanel;
	}

	/**
	 * This class represents reoderable header
	 */
	private static class HeaderMouseAdapter extends MouseInputAdapter {

		@Override
		public void mouseEntered(MouseEvent e) {
			checkReorderable(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			checkReorderable(e);
		}

		/**
		 * Reordering is switched off while the pointer is over view column 0, so a drag cannot
		 * start there. Past the last column the index is -1 and reordering stays allowed.
		 */
		private void checkReorderable(MouseEvent e) {
			// Header of first column is not reorderable.
			JTableHeader header = (JTableHeader) e.getSource();
			JTable tableView = header.getTable();
			TableColumnModel columnModel = tableView.getColumnModel();
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());

			if (viewColumn == 0) {
				header.setReorderingAllowed(false);
			} else {
				header.setReorderingAllowed(true);
			}
		}
	}

	/**
	 * Returns excerpted data of table model which included as the original
	 * table model.
	 * 
	 * @return Excerpted table model.
	 */
	public DefaultTableModel getExcerptedTableModel() {

		// Headers come from row 1 of the upper table in view order.
		String[] headers = new String[upperTable.getColumnCount()];

		int n = upperTable.getColumnCount();
		for (int i = 0; i < n; i++) {
			headers[i] = (String) upperTable.getValueAt(COLUMN_NAME_ROW_INDEX, i);
		}
		// Rows are capped at EXCERPTED_THRESHOLD, with one column per lower view column.
		Object[][] data = new Object[Math.min(lowerTable.getRowCount(), EXCERPTED_THRESHOLD)][lowerTable.getColumnCount()];

		int n1 = lowerTable.getColumnCount();
		for (int i = 0; i < n1; i++) {
			// Only the first EXCERPTED_THRESHOLD rows are copied. For example, with 250 rows, rows
			// 0 to 99 are kept.
			int m = lowerTable.getRowCount();
			for (int j = 0; j < m && j < EXCERPTED_THRESHOLD; j++) {
				data[j][i] = lowerTable.getValueAt(j, i);
			}
		}
		return new DefaultTableModel(data, headers);
	}

	@Override
	public Object[] getTableDataForLookup(int selectedIndex) {

		// selectedIndex is a view column index of the lower table.
		Object[] data = new Object[lowerTable.getRowCount()];

		int n = lowerTable.getRowCount();
		for (int i = 0; i < n; i++) {
			// Values are taken in view order and converted to strings. An empty cell stays null.
			data[i] = Objects.toString(lowerTable.getValueAt(i, selectedIndex), null);
		}

		return data;
	}

	@Override
	public void insertColumnData(String columnName, String[] columnData, OverwriteOption overwriteOption) {
		// Columns are matched by their row-1 name in the upper table.
		int columnIndex = this.getColumnIndexByName(columnName);

		// A match above column 0 is overwritten in place as one undo step; a match on column 0, or
		// no match, adds a new column.
		if (columnIndex > 0) {

			this.beginCompoundEdit();
			// How existing cells are replaced is left to overwrite and the given OverwriteOption.
			this.overwrite(columnIndex, columnData, overwriteOption);
			this.endCompoundEdit();

		} else {

			Object[] upperTableData = new Object[4];
			upperTableData[0] = "";
			upperTableData[1] = columnName;
			// A new column starts as Categorical, named after columnName, and goes right of the
			// current selection.
			upperTableData[2] = this.comboBox.getItemAt(1);
			upperTableData[3] = "";

			this.insertColumn("", upperTableData, columnData);
		}
	}

	@Override
	public JTable getTableToOverwrite() {
		// Overwrites from the lookup target the lower data table.
		return this.lowerTable;
	}

	/**
	 * Find the first column index by name in upper table
	 *
	 * @param columnName
	 *            The Column name
	 * @return The first index of given name, otherwise, -1
	 */
	private int getColumnIndexByName(String columnName) {
		int index = -1;

		int n = upperTable.getColumnCount();
		for (int i = 0; i < n; i++) {
			// The first match wins; upper values are never null, so equals is not called on null,
			// and a null columnName matches nothing.
			if (this.upperTable.getValueAt(COLUMN_NAME_ROW_INDEX, i).equals(columnName)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Add {@link EditParameterChangeListener} into {@link #listeners}.
	 * 
	 * @param l
	 *            Listener.
	 */
	void addEditParameterChangeListener(EditParameterChangeListener l) {
		// Listeners are notified after every recorded edit and after each undo or redo.
		this.listeners.add(l);
	}

	/**
	 * Remove {@link EditParameterChangeListener} from {@link #listeners}.
	 * 
	 * @param l
	 *            Listener.
	 */
	void removeEditParameterChangeListener(EditParameterChangeListener l) {
		this.listeners.remove(l);
	}

	/**
	 * Inform change-events to all listeners.
	 * 
	 * @param changed
	 *            whether the parameters have been changed
	 */
	private void notifyParameterStatusChanged(boolean changed) {
		// Listeners are called in the order they were added.
		for (EditParameterChangeListener l : listeners) {
			l.parameterChanged(changed);
		}
	}

	/**
	 * {@link TableCellRenderer} for first column of upper table.
	 */
	private static class UpperTableFirstColumnRenderer implements TableCellRenderer {

		/** {@link JComponent} object. */
		private final JTextArea comp = new JTextArea();

		/**
		 * Constructor.
		 */
		public UpperTableFirstColumnRenderer() {
			// One text area is reused for every cell, styled as a gray label.
			this.comp.setBackground(new Color(238, 238, 238));
			this.comp.setForeground(Color.DARK_GRAY);
			this.comp.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// The upper model returns "" for empty cells, so the word "null" does not appear here.
			this.comp.setText(Objects.toString(value));

			return this.comp;
		}
	}

	/**
	 * Count values in all-values in selected column.
	 *
	 */
	public void countValues() {
		// The column is picked as in insertColumn: the upper selection, else the lower selection,
		// taking the largest index.
		int[] indexes = upperTable.getSelectedColumns();
		if (ArrayUtils.isEmpty(indexes)) {
			indexes = lowerTable.getSelectedColumns();
		}

		if (ArrayUtils.isEmpty(indexes)) {
			// No selection.
			return;
		}

		int index = NumberUtils.max(indexes);

		// The bag counts how often each non-empty value appears in the chosen column.
		Bag<String> bag = new HashBag<>();

		int n = lowerTable.getRowCount();
		for (int row = 0; row < n; row++) {
			String data = (String) lowerTable.getValueAt(row, index);

			// Null and empty cells are not counted.
			if (StringUtils.isEmpty(data)) {
				continue;
			}
			bag.add(data);
		}

		String[] lowerTableData = new String[lowerTable.getRowCount()];

		int n1 = lowerTable.getRowCount();
		for (int row = 0; row < n1; row++) {

			// Each row gets the count of its own value; the values "a", "b", "a", "" give "2",
			// "1", "2" and null.
			String data = (String) lowerTable.getValueAt(row, index);

			if (StringUtils.isEmpty(data)) {
				continue;
			}

			lowerTableData[row] = String.valueOf(bag.getCount(data));
		}

		/* columnData : header-column-type- validation-column  */
		String[] upperTableData = new String[4];
		upperTableData[0] = "";
		// The new column is named "Ct. " plus the source name, and its type is Numerical.
		upperTableData[1] = "Ct. " + upperTable.getValueAt(COLUMN_NAME_ROW_INDEX, index);
		upperTableData[2] = NUMERICAL;
		upperTableData[3] = "";

		// The selection has not changed, so insertColumn places the counts directly right of the
		// counted column.
		this.insertColumn("", upperTableData, lowerTableData);
	}
}
