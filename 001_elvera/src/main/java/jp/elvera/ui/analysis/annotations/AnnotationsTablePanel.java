/*
 * Shows an annotation table and keeps it in step, both ways, with a shared
 * MeasurementSelectionModel: column 0 holds a per-row check flag and column 1 holds the
 * measurement ID. Callers load data through changeTableModel or changeTableColumn; the latter
 * carries column widths and the first sort key over to the new data, matched by header name.
 * Check-box clicks and regex searches write into the model, and the model's selectionChanged and
 * activeChanged callbacks rewrite the check column, the count label and the highlighted row. The
 * flags isSelectChangedByMyself and tableSelectionChanged pass state between these listeners, so a
 * change the panel made itself does not re-sort the rows or at once undo the active row. Toolbar
 * buttons copy or save chosen columns, save the checked measurements, or build a region from those
 * that have chromosome positions.
 */
package jp.elvera.ui.analysis.annotations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.io.TableWriter;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.MeasurementGenomeTable;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.SaveRegionWindow;
import jp.elvera.framework.ui.TableTextExporter;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.analysis.AddSelectedButtonRenderer;
import jp.elvera.ui.analysis.ColumnWidthSortInfo;
import jp.elvera.ui.analysis.ColumnWidthSortInfoQueue;
import jp.elvera.ui.analysis.IWebSearchManager;
import jp.elvera.ui.analysis.SearchListener;
import jp.elvera.ui.analysis.SearchToolBar;
import jp.elvera.ui.analysis.SelectColumnsToExportWindow;
import jp.elvera.ui.analysis.WebSearchMenu;
import jp.elvera.ui.component.DigitFormatStringComparator;
import jp.elvera.ui.component.SaveMeasurementListAction;

import org.apache.commons.lang.StringUtils;

/**
 * Annotationsテーブルを表示するクラスです。
 * 
 */
class AnnotationsTablePanel extends JPanel
		implements SearchListener, MeasurementSelectionListener {

	private static final long serialVersionUID = 7740423717727172428L;
	/** ロガー */
	private static final Logger LOGGER = Logger.getLogger(AnnotationsTablePanel.class.getName());

	/* ラベル */
	/** 総数および選択数を表示するラベルです。 */
	private CountMeasurementsLabel countLabel;

	/* テーブル */
	/** テーブルです。 */
	private DefaultTable table;
	/** テーブルヘッダです。 */
	private JTableHeader tableHeader;
	/** テーブルを表示するスクロールペインです */
	private JScrollPane scrollPane;

	/* テーブル状態 */
	/** 選択状態が自身の製作であるかを表すフラグ */
	private boolean isSelectChangedByMyself;
	/** プローブの選択状態を格納・編集できるクラスです。 */
	private MeasurementSelectionModel mlModel;
	/** アクティブなプローブのID。 */
	private String activeMeasurementID;

	/* ボタン */
	/** 保存ボタンです。 */
	private JButton saveButton;
	/** コピーボタンです。 */
	private JButton copyButton;
	/** プローブを保存するボタンです。 */
	private JButton saveMesurementButton;
	/** 領域を保存するためのボタンです。 */
	private JButton saveRegionButton;

	/**
	 * IDs selected in the model, copied on each selectionChanged; while it is null,
	 * displaySelection shows zero selected and leaves column 0 alone.
	 */
	private HashSet<String> measurementSet;
	/**
	 * Set when a list-selection change has just made a row active, so that the mouseClicked of
	 * that same click does not count as a second click on the active row and deactivate it;
	 * cleared by that click, by arrow-key releases and by activeChanged.
	 */
	private boolean tableSelectionChanged = false;

	/** 検索バーです。 */
	private SearchToolBar searchToolBar;

	/**
	 * Marks that no row is active; activeRow holds a view index, which can differ from the model
	 * index once the rows are sorted.
	 */
	private static final int INVALID_ACTIVE = -1;

	/** アクティブな行 */
	private int activeRow = INVALID_ACTIVE;

	/**
	 * Used only to name the default save file; setMeasurementList also derives hasChromPosition
	 * from it.
	 */
	private IMeasurementList measurementList;

	/**
	 * The region button is enabled only when this is true and at least one measurement is
	 * selected.
	 */
	private boolean hasChromPosition;

	/**
	 * 新しいインスタンスを生成します。
	 */
	AnnotationsTablePanel() {
		initialize();
	}

	/**
	 * 初期化します。
	 */
	private void initialize() {
		// Lays out a north strip (count label, toolbar, search bar) and a centre scroll pane that
		// holds the table.
		setLayout(new BorderLayout());

		JPanel upperPanel = new JPanel();
		add(upperPanel, BorderLayout.NORTH);
		upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.X_AXIS));

		countLabel = new CountMeasurementsLabel();
		upperPanel.add(countLabel);

		upperPanel.add(Box.createRigidArea(new Dimension(10, 10)));

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		upperPanel.add(toolBar);

		// Copy and save each get their own ActionAdapter, which tells them apart by event source.
		copyButton = new JButton(UIManager.getIcon("subio.copyIcon"));
		toolBar.add(copyButton);
		copyButton.setFocusable(false);
		copyButton.setToolTipText("Copy Table");
		copyButton.addActionListener(new ActionAdapter());

		saveButton = new JButton(UIManager.getIcon("subio.saveIcon"));
		toolBar.add(saveButton);
		saveButton.setFocusable(false);
		saveButton.setToolTipText("Save a Text File");
		saveButton.addActionListener(new ActionAdapter());

		// The region action starts disabled and is switched on and off in selectionChanged.
		saveRegionButton = new JButton(new SaveRegionAction());
		saveRegionButton.setDisabledIcon(UIManager.getIcon("subio.saveRegionDisabledIcon"));
		toolBar.add(saveRegionButton);
		saveRegionButton.setFocusable(false);
		saveRegionButton.setHideActionText(true);

		saveMesurementButton = new JButton(new SaveMeasurementListAction());
		saveMesurementButton.setIcon(
				UIManager.getIcon("saveSelectedMeasurementsSmallIcon"));
		saveMesurementButton.setDisabledIcon(
				UIManager.getIcon("saveSelectedMeasurementsSmallDisabledIcon"));
		toolBar.add(saveMesurementButton);
		saveMesurementButton.setFocusable(false);
		saveMesurementButton.setHideActionText(true);

		searchToolBar = new SearchToolBar();
		upperPanel.add(searchToolBar);
		// The panel is its own SearchListener, so searches arrive through find(String, boolean).
		searchToolBar.addSearchListener(this);

		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);

		// The column class is the runtime class of row 0's value, so once displaySelection writes
		// Booleans into column 0, the sorter compares that column as Booleans; an empty table or a
		// null first cell gives Object. Users can never edit cells; column 0 changes only through
		// setValueAt calls in this class.
		TableModel tableModel = new DefaultTableModel() {
			public Class<?> getColumnClass(int column) {
				if ((getRowCount() == 0) || (getValueAt(0, column) == null)) {
					return Object.class;
				}

				return getValueAt(0, column).getClass();
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		table = new DefaultTable(tableModel);
		scrollPane.setViewportView(table);

		tableHeader = table.getTableHeader();
		// With reordering off and no columns removed, view column indices equal model indices,
		// which the code relies on when it reads column 0 as the check and column 1 as the ID.
		tableHeader.setReorderingAllowed(false);
		tableHeader.setDefaultRenderer(
				new HeaderRenderer(tableHeader.getDefaultRenderer()));

		// One renderer is registered for each common value class that getColumnClass can report,
		// so every cell renders alike.
		AddSelectedButtonRenderer renderer = new AddSelectedButtonRenderer();
		table.setDefaultRenderer(Object.class, renderer);
		table.setDefaultRenderer(Float.class, renderer);
		table.setDefaultRenderer(Double.class, renderer);
		table.setDefaultRenderer(Long.class, renderer);
		table.setDefaultRenderer(Integer.class, renderer);
		table.setDefaultRenderer(Boolean.class, renderer);

		// Single selection means at most one active row at a time.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addKeyListener(new TableKeyListener());
		table.addMouseListener(new TableMouseListener());

		table.getSelectionModel()
				.addListSelectionListener(new ListSelectionAdaptor());

		table.setRowResizable(true);
	}

	/**
	 * テーブルのデータをセットします。
	 * 
	 * @param columnName
	 *            カラム名
	 * @param data
	 *            データ
	 * @see DefaultTableModel
	 */
	private void setTableModelData(Object[][] data, Object[] columnName) {
		// The sorter is detached before the model is reset, so the reset does not pass through the
		// old sorter; the empty setDataVector clears the old columns before the new ones are set.
		DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		table.setRowSorter(null);
		tableModel.setDataVector(new Vector(), new Vector());
		tableModel.setDataVector(data, columnName);

		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);

		// From index 1 on, String columns sort with DigitFormatStringComparator; column 0 and
		// non-String columns keep the sorter's default ordering.
		DigitFormatStringComparator comparator =
				new DigitFormatStringComparator();

		// With fewer than two columns, no row sorter is installed and the table is left without
		// one.
		if (tableModel.getColumnCount() > 1) {
			int n = columnName.length;
			for (int i = 1; i < n; i++) {
				if (tableModel.getColumnClass(i) == String.class) {
					sorter.setComparator(i, comparator);
				}
			}

			table.setRowSorter(sorter);
		}

		// Uses the model row count, so the label shows the total number of rows loaded.
		countLabel.setDisplayed(tableModel.getRowCount());

		TableColumnModel columnModel = table.getColumnModel();
		if (columnModel != null && columnModel.getColumnCount() > 0) {
			// The check column is pinned to 20 pixels and cannot be resized.
			TableColumn column0 = columnModel.getColumn(0);
			column0.setMinWidth(20);
			column0.setPreferredWidth(20);
			column0.setMaxWidth(20);
			column0.setResizable(false);
		}

		LOGGER.finest("setTableModelData out");
	}

	@Override
	public void paintComponent(Graphics g) {
		// Before each paint, switches to subsequent-columns auto resize when the header is wider
		// than the table; nothing here switches it back off.
		if (table.getTableHeader().getWidth() > table.getWidth()) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}

		super.paintComponent(g);
	}

	/**
	 * テーブルのデータをセットします。
	 * 
	 * @param columnName
	 *            カラム名
	 * @param data
	 *            データ
	 * @see DefaultTableModel
	 */
	public void changeTableModel(Object[][] data, Object[] columnName) {
		// Plain replacement: unlike changeTableColumn, it keeps no widths or sort order and does
		// not refresh the check column or the active row.
		setTableModelData(data, columnName);

	}

	/**
	 * テーブルのデータをセットします。
	 * 
	 * @param columnName
	 *            カラム名
	 * @param data
	 *            データ
	 * @see DefaultTableModel
	 */
	public void changeTableColumn(Object[][] data, Object[] columnName) {
		LOGGER.fine("changeTableColumn in");
		// Remembers each old column's width and sort order by header name, loads the new data,
		// then gives each new column of the same name its old settings; columns that are new are
		// sized from their content. Auto resize is turned off first so that the widths read and
		// set here are the real ones.
		int prevRowCount = table.getRowCount();
		Map<String, ColumnWidthSortInfoQueue> prevColumnInfoMap =
				new HashMap<String, ColumnWidthSortInfoQueue>();

		boolean isPrevAutoResize = false;
		if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			isPrevAutoResize = true;
		}

		// Each header name maps to a queue with one entry per old column of that name, so repeated
		// names each keep their own entry.
		if (prevRowCount > 0) {
			int sortKeyColumn = -1;
			SortOrder sortOrder = null;

			// Only the first sort key is kept; it is recorded on the column whose index equals the
			// key's column, so it survives only if a column with that header exists in the new
			// data.
			List<? extends RowSorter.SortKey> sortKeyList =
					table.getRowSorter().getSortKeys();
			if (sortKeyList != null && sortKeyList.size() > 0) {
				sortKeyColumn = sortKeyList.get(0).getColumn();
				sortOrder = sortKeyList.get(0).getSortOrder();
			}

			for (int i = 0; i < table.getColumnCount(); i++) {
				TableColumn column = table.getColumnModel().getColumn(i);
				String name = (String) column.getHeaderValue();
				Integer width = 0;

				ColumnWidthSortInfoQueue queue = prevColumnInfoMap.get(name);

				// Under auto resize, the widths are stored as null, so the second loop measures
				// the new columns instead of reusing stretched widths.
				if (isPrevAutoResize) {
					width = null;
				} else {
					width = column.getWidth();
				}

				if (queue == null) {
					queue = new ColumnWidthSortInfoQueue();
					prevColumnInfoMap.put(name, queue);
				}

				if (i == sortKeyColumn) {
					queue.add(new ColumnWidthSortInfo(width, sortOrder));
				} else {
					queue.add(new ColumnWidthSortInfo(width, null));
				}
			}
		}

		// activeRow is reset before the data is replaced, so displayActive below re-selects the
		// active ID's row in the new data even if it has the same view index.
		activeRow = INVALID_ACTIVE;
		setTableModelData(data, columnName);
		// Rewrites column 0 from the current selection, since the new data does not carry it; any
		// sort by column 0 set there is replaced below when a sort order is restored.
		displaySelection();

		int sumWidth = 0;

		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			String name = (String) column.getHeaderValue();
			ColumnWidthSortInfoQueue queue = prevColumnInfoMap.get(name);
			SortOrder sortOrder = null;
			Integer width = null;

			if (queue != null) {
				ColumnWidthSortInfo columnInfo = queue.get();
				if (columnInfo != null) {
					width = columnInfo.getWidth();
					sortOrder = columnInfo.getSortOrder();
				}
			}

			if (width != null) {
				sumWidth += width;
				column.setPreferredWidth(width);
			} else {
				// A column without a saved width is sized to the wider of its row-0 cell and its
				// header; only the first view row is measured. Example: cell 80 px, header 120 px
				// gives 120.
				if (table.getRowCount() > 0) {
					TableCellRenderer rend = table.getCellRenderer(0, i);
					Object value = table.getValueAt(0, i);
					Component comp = rend.getTableCellRendererComponent(
							table, value, false, false, 0, i);
					int maxWidth = comp.getPreferredSize().width;
					TableCellRenderer headerRenderer =
							column.getHeaderRenderer();
					if (headerRenderer == null) {
						headerRenderer = table.getTableHeader().getDefaultRenderer();
					}
					Object headerValue = column.getHeaderValue();
					Component headerComp = headerRenderer.getTableCellRendererComponent(
							table, headerValue, false, false, 0, i);
					maxWidth = Math.max(maxWidth, headerComp.getPreferredSize().width);
					sumWidth += maxWidth;
					column.setPreferredWidth(maxWidth);
				}
			}

			// A restored sort order replaces the keys set by displaySelection.
			if (sortOrder != null) {
				List<RowSorter.SortKey> sortKeyList =
						new ArrayList<RowSorter.SortKey>();
				sortKeyList.add(new RowSorter.SortKey(i, sortOrder));
				table.getRowSorter().setSortKeys(sortKeyList);
			}
		}

		// Before layout the viewport width is 0, so its preferred width is used instead. Example:
		// viewport 600 and columns totalling 450 turns auto resize on to fill the space; a total
		// of 700 leaves it off and the table scrolls sideways.
		int scrollPaneWidth = scrollPane.getViewport().getWidth();
		if (scrollPaneWidth == 0) {
			scrollPaneWidth =
					(int) scrollPane.getViewport().getPreferredSize().getWidth();
		}

		if (scrollPaneWidth > sumWidth || scrollPaneWidth == 0) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}

		// Copy and save are enabled only when the model has at least one row.
		JButton[] buttons = new JButton[] { saveButton, copyButton };
		boolean buttonStatus = true;

		if (table.getModel().getRowCount() <= 0) {
			buttonStatus = false;
		}

		for (JButton button : buttons) {
			button.setEnabled(buttonStatus);
		}

		displayActive();
		LOGGER.fine("changeTableColumn out");

	}

	/**
	 * テーブルを表す領域のマウスリスナー。
	 */
	private class TableMouseListener extends java.awt.event.MouseAdapter {
		/**
		 * The last web search menu shown; while it is visible, a click on the active row does not
		 * deactivate that row.
		 */
		private WebSearchMenu menu;

		TableMouseListener() {
		}

		/**
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseClicked(java.awt.event.MouseEvent e) {
			LOGGER.finest("mouseClicked");
			// A click in column 0 toggles the row's check and adds or removes its column-1 ID in
			// the model; a click in another column on the row that is already active clears the
			// active row, so a second click on the same row toggles it off.
			JTable table = (JTable) e.getSource();
			int clickedRow = table.rowAtPoint(e.getPoint());
			int clickedColumn = table.columnAtPoint(e.getPoint());

			if (clickedColumn == 0 && clickedRow >= 0) {
				// Set before the model is changed, so the resulting selectionChanged keeps the row
				// in place instead of re-sorting.
				isSelectChangedByMyself = true;
				Boolean value = (Boolean) table.getValueAt(clickedRow, clickedColumn);
				table.setValueAt(!value, clickedRow, clickedColumn);
				LOGGER.fine("value=" + value);

				// value is the state before the toggle: an unchecked row is added, a checked row
				// is removed.
				if (!value) {
					mlModel.addSelection((String) table.getValueAt(clickedRow, 1));
				} else {
					mlModel.removeSelection((String) table.getValueAt(clickedRow, 1));
				}

				table.repaint();
			} else if (clickedColumn > 0 && activeRow >= 0) {
				// True when the press of this same click made the row active through
				// ListSelectionAdaptor; it is used up here, so only a later click deactivates the
				// row.
				if (!tableSelectionChanged) {
					if (clickedRow == activeRow) {
						if (menu == null || !menu.isVisible()) {
							table.clearSelection();
							activeRow = INVALID_ACTIVE;

							if (mlModel != null) {
								mlModel.unsetActiveMeasurementID();
							}
						}
					}
				}

				tableSelectionChanged = false;
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			LOGGER.finest("mousePressed");
			// The popup trigger is checked on both press and release because platforms differ in
			// which event carries it.
			if (e.isPopupTrigger()) {
				handlePopupTrigger(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			LOGGER.finest("mouseReleased");
			if (e.isPopupTrigger()) {
				handlePopupTrigger(e);
			}
		}

		private void handlePopupTrigger(MouseEvent e) {
			// Needs an ID column and a row under the pointer; the menu searches the row's column-1
			// ID using the platform ID of the currently selected series.
			if (table.getColumnCount() < 2) {
				return;
			}

			int clickedRow = table.rowAtPoint(e.getPoint());
			if (clickedRow < 0) {
				return;
			}

			SubioPlatform platform = SubioPlatform.getInstance();
			ISeriesManager seriesManager = platform.getSeriesManager();
			SeriesImpl series = (SeriesImpl)seriesManager.getSelectedElement();
			IWebSearchManager manager = new AnnotationsWebSearchManager(
					series.getPlatformID());
			menu = new WebSearchMenu(manager, (String) table.getValueAt(clickedRow, 1));
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * row is a view index, so the ID comes from the table, not the model; the model is told the
	 * new active ID, and when activeChanged comes back, displayActive finds activeRow already
	 * equal and does not reselect.
	 */
	private void setActiveMeasurementID(int row) {
		LOGGER.finest("setActiveMeasurementID");
		activeRow = row;

		String measuremnetID = (String) table.getValueAt(row, 1);

		if (mlModel != null) {
			mlModel.setActiveMeasurementID(measuremnetID);
		}

		LOGGER.info("selected measurementID=" + measuremnetID);

	}

	/**
	 * テストメインです。
	 */
	public static void main(String[] args) {
		// Standalone demo that shows the panel in a frame with two buttons swapping between a
		// four-column and a three-column dataset.
		final JFrame frame = new JFrame("Annotations Table");
		final AnnotationsTablePanel annotationsTable = new AnnotationsTablePanel();

		Container ctnr = frame.getContentPane();
		ctnr.add(annotationsTable);
		ctnr.setLayout(new BoxLayout(ctnr, BoxLayout.Y_AXIS));

		// カラム名
		String[] header = { "slct", "商品名", "値段", "個数" };

		// データ
		String[][] data = {
				{ "slct", "アイテム１", "100", "10" },
				{ "slct", "アイテム２", "200", "20" },
				{ "slct", "アイテム３", "300", "30" },
				{ "slct", "アイテム４", "400", "40" },
				{ "", "アイテム５", "500", "50" },
				{ " ", "アイテム６", "600", "60" },
				{ "slct", "アイテム７", "700", "70" },
				{ "", "アイテム８", "800", "80" }
		};
		// カラム名を１つ減らしたもの
		String[] header2 = { "slct", "商品名", "値段" };

		// 列を３つに減らしたもの
		String[][] data2 = {
				{ "slct", "アイテム１", "100" },
				{ "", "アイテム２", "200" },
				{ "", "アイテム３", "300" },
				{ "slct", "アイテム４", "400" },
				{ "slct", "アイテム５", "500" }
		};

		annotationsTable.setTableModelData(data, header);
		frame.setSize(300, 200);

		JButton changeButton = new JButton("Change Table1");
		changeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				annotationsTable.setTableModelData(data, header);
			}
		});

		JButton changeButton2 = new JButton("Change Table2");
		changeButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				annotationsTable.setTableModelData(data2, header2);
			}
		});

		frame.getContentPane().add(changeButton);
		frame.getContentPane().add(changeButton2);
		frame.setVisible(true);
	}

	@Override
	public void activeChanged(MeasurementSelectionEvent e) {
		LOGGER.fine("activeChanged in(activeRow = " + activeRow + ")");

		// Reads the new active ID from the event source; tableSelectionChanged is cleared so the
		// next click on that row counts as a click on the active row.
		MeasurementSelectionModel listModel = (MeasurementSelectionModel) e.getSource();
		activeMeasurementID = listModel.getActiveMeasurementID();
		tableSelectionChanged = false;
		displayActive();
		LOGGER.fine("activeChanged out");
	}

	/**
	 * ユーザが選択している領域を強調表示します。
	 */
	private void displayActive() {
		// A null ID clears the highlight and activeRow together.
		if (activeMeasurementID == null) {
			activeRow = -1;
			table.clearSelection();
			return;
		}

		if (table.getRowCount() == 0 || table.getColumnCount() <= 1) {
			// 表示がない場合更新の必要がないため
			return;
		}

		TableModel tableModel = table.getModel();
		int i;

		// Finds the first model row whose column 1 equals the ID, maps it to its view row through
		// the sorter and selects it only if it is not already active. Example: model row 5 sorted
		// to view row 2 selects row 2 and sets activeRow to 2. An ID not in the table leaves the
		// selection as it was.
		for (i = 0; i < tableModel.getRowCount(); ++i) {
			if (activeMeasurementID.equals(tableModel.getValueAt(i, 1))) {
				int index = table.convertRowIndexToView(i);

				if (activeRow != index) {
					ListSelectionModel selectionModel = table.getSelectionModel();
					selectionModel.setSelectionInterval(index, index);
					activeRow = index;
				}

				break;
			}
		}
	}

	@Override
	public void selectionChanged(MeasurementSelectionEvent e) {
		LOGGER.fine("selectionChanged in");
		MeasurementSelectionModel listModel = (MeasurementSelectionModel) e.getSource();

		// The button states are updated even when the table is empty, before the early return
		// below.
		measurementSet = new HashSet<String>(listModel.getSelection());
		boolean measurementSelected = !measurementSet.isEmpty();
		saveRegionButton.setEnabled(measurementSelected && hasChromPosition);
		saveMesurementButton.setEnabled(measurementSelected);

		if (table.getColumnCount() <= 0 || table.getRowCount() <= 0) {
			return;
		}

		// The active row is found again after displaySelection, since its re-sort can move the row
		// to another view index.
		displaySelection();
		displayActive();
		LOGGER.fine("selectionChanged out");
	}

	/**
	 * ユーザが選択している領域を強調表示します。
	 */
	private void displaySelection() {
		// Sets column 0 of every model row to whether its ID is in measurementSet, and shows the
		// set's size, which can include IDs absent from this table.
		if (measurementSet == null || table.getRowCount() == 0 || table.getColumnCount() <= 1) {
			countLabel.setSelected(0);
			return;
		}

		TableModel tableModel = table.getModel();

		for (int i = 0; i < tableModel.getRowCount(); ++i) {
			String measuremnetID = (String) tableModel.getValueAt(i, 1);

			if (measurementSet.contains(measuremnetID)) {
				tableModel.setValueAt(true, i, 0);
			} else {
				tableModel.setValueAt(false, i, 0);
			}
		}

		countLabel.setSelected(measurementSet.size());

		// A click in this panel's check column sets this flag; it is used up here, so that row
		// stays put instead of jumping to the top.
		if (isSelectChangedByMyself) {
			isSelectChangedByMyself = false;
			return;
		}

		// Widths are captured before the sort keys change and written back afterwards, so
		// re-sorting does not alter the layout; under auto resize the preferred widths are taken,
		// otherwise the actual ones.
		int[] columnWidths = new int[table.getColumnCount()];
		int n = table.getColumnCount();

		for (int i = 0; i < n; i++) {
			if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
				columnWidths[i] =
						table.getColumnModel().getColumn(i).getPreferredWidth();
			} else {
				columnWidths[i] = table.getColumnModel().getColumn(i).getWidth();
			}
		}

		RowSorter<? extends TableModel> sorter = table.getRowSorter();
		// Setting the same key again would not re-sort the rows, so the keys are cleared first.
		sorter.setSortKeys(null);

		TableColumn column0 = table.getColumnModel().getColumn(0);
		column0.setMinWidth(20);
		column0.setMaxWidth(20);
		column0.setResizable(false);

		int n1 = table.getColumnCount();
		for (int i = 1; i < n1; i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
			table.getColumnModel().getColumn(i).setWidth(columnWidths[i]);
		}

		// Booleans sort false before true, so sorting descending puts the checked rows first; the
		// view then scrolls to the top to show them.
		List<RowSorter.SortKey> sortKeyList = new ArrayList<RowSorter.SortKey>();
		sortKeyList.add(new RowSorter.SortKey(0, javax.swing.SortOrder.DESCENDING));
		table.getRowSorter().setSortKeys(sortKeyList);

		scrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
	}

	/**
	 * A non-null model gets this panel as a listener; null only empties the cached set, and column
	 * 0 keeps its values until the next displaySelection.
	 */
	public void setMlModel(MeasurementSelectionModel mlModel) {
		this.mlModel = mlModel;

		if (mlModel != null) {
			mlModel.addMeasurementSelectionListener(this);
		} else if (measurementSet != null) {
			measurementSet.clear();
		}
	}

	/**
	 * テーブルのリスト選択イベントを受け取るクラスです。
	 * 
	 */
	private class ListSelectionAdaptor implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			LOGGER.finest("ListSelectionAdaptor#valueChanged");
			// A selection in a data column makes that row active and sets tableSelectionChanged. A
			// selection landing in the check column is moved back to column 1 of the active row,
			// or cleared when there is no valid active row, so clicking a check box never changes
			// the active row.
			int row = table.getSelectedRow();
			int column = table.getSelectedColumn();

			if (row < 0) {
				return;
			}

			if (column > 0) {
				if (activeRow != row) {
					setActiveMeasurementID(row);
					tableSelectionChanged = true;
				}
			} else if (column == 0) {
				if (activeRow >= 0 && activeRow < table.getRowCount()) {
					table.setRowSelectionInterval(activeRow, activeRow);
					table.setColumnSelectionInterval(1, 1);
				} else {
					table.clearSelection();
				}
			}
		}

	}

	/**
	 * マウス操作でない時の選択行の変更を受け入れます。
	 * 
	 */
	private class TableKeyListener extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			// Arrow keys move the selection without a click, so the flag set by
			// ListSelectionAdaptor is cleared here; otherwise the next click on that row would be
			// taken as the activating click and leave the row active.
			if (e.getKeyCode() == KeyEvent.VK_UP
					|| e.getKeyCode() == KeyEvent.VK_DOWN
					|| e.getKeyCode() == KeyEvent.VK_KP_UP
					|| e.getKeyCode() == KeyEvent.VK_KP_DOWN) {
				tableSelectionChanged = false;
			}

		}
	}

	/**
	 * テーブル内を、正規表現を使い検索し、一致したプローブを選択します。
	 *
	 * @param wild 正規表現
	 * @return 検索結果のフラグ
	 */
	public boolean find(String wild) {
		return find(wild, false);
	}

	/**
	 * テーブル内を、正規表現を使い検索し、一致したプローブを選択します。
	 *
	 * @param wild 正規表現
	 * @param isSensitive 大文字小文字を区別するかどうか
	 * @return 検索結果のフラグ
	 */
	@Override
	public boolean find(String wild, boolean isSensitive) {
		// With no model there is nothing to select, and the search reports success.
		if (mlModel == null) {
			return true;
		}

		boolean isMatch = false;

		try {
			Pattern pattern = null;

			if (isSensitive) {
				pattern = Pattern.compile(wild);
			} else {
				pattern = Pattern.compile(wild, Pattern.CASE_INSENSITIVE);
			}

			// This local set shadows the field, which is updated only when the model reports back
			// through selectionChanged.
			Set<String> measurementSet = new HashSet<>();
			TableModel tableModel = table.getModel();

			for (int i = 0; i < tableModel.getRowCount(); i++) {
				for (int j = 1; j < tableModel.getColumnCount(); j++) {
					Object obj = tableModel.getValueAt(i, j);

					String value = null;

					if (obj instanceof String) {
						value = (String) obj;
					} else {
						value = String.valueOf(obj);
					}

					// matches() needs the whole cell to match, so "abc" does not hit "xabc" but
					// "abc.*" does; non-String cells are matched through String.valueOf, so a null
					// cell is matched as "null".
					Matcher matcher = pattern.matcher(value);

					if (matcher.matches()) {
						measurementSet.add((String) tableModel.getValueAt(i, 1));
						// One match per row is enough; the ID is always taken from column 1,
						// whichever column matched.
						break;
					}

				}
			}

			// The collected IDs are passed to the model, an empty set included when nothing
			// matches; an invalid pattern skips this, logs a warning and returns false.
			mlModel.select(measurementSet);
			isMatch = !measurementSet.isEmpty();
		} catch (PatternSyntaxException ex) {
			LOGGER.log(Level.WARNING, "find failed.", ex);
		}

		return isMatch;
	}

	private class ActionAdapter implements ActionListener {
		/*
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == saveButton) {
				// The user picks the columns, then a file, and cancelling either step aborts. The
				// default name includes the list name when one is set, so a list named Up gives
				// Annotations(Up).txt.
				int saveOK = 0;

				SelectColumnsToExportWindow window =
						new SelectColumnsToExportWindow(SubioPlatform.getInstance().getMainFrame(),
								table, -1, "OK");
				TableModel tableModelToExport = window.showWindow();

				if (tableModelToExport == null) {
					return;
				}

				AdvancedFileChooser fileChooser =
						new AdvancedFileChooser();

				FileNameExtensionFilter filter = new FileNameExtensionFilter("tab delimited file(*.txt)", "txt");

				fileChooser.addChoosableFileFilter(filter);

				String fileName = null;
				if (measurementList != null) {
					fileName = "Annotations(" + measurementList.getName() + ").txt";
				} else {
					fileName = "Annotations.txt";
				}

				fileChooser.setSelectedFile(new File(fileName));

				saveOK = fileChooser.showSaveDialog(SubioPlatform.getInstance().getMainFrame());

				if (!(0 == saveOK)) {
					return;
				}

				int[] columnIndicies = new int[table.getColumnCount() - 1];

				for (int i = 0; i < columnIndicies.length; i++) {
					columnIndicies[i] = i + 1;
				}

				new TableTextExporter(fileChooser.getSelectedFile(), tableModelToExport, SubioPlatform.getInstance().getMainFrame()).start();
			} else if (e.getSource() == copyButton) {
				SelectColumnsToExportWindow window =
						new SelectColumnsToExportWindow(SubioPlatform.getInstance().getMainFrame(), table);
				TableModel tableModelToExport = window.showWindow();

				if (tableModelToExport == null) {
					return;
				}

				// The writer is closed whether the copy succeeds or fails, and errors from closing
				// it are ignored; out-of-memory and I/O failures are each shown in their own
				// dialog.
				TableWriter tw = null;
				try {
					tw = new TableWriter(Toolkit.getDefaultToolkit().getSystemClipboard());

					tw.write(tableModelToExport);
				} catch (OutOfMemoryError ex) {
					String message = "There is not enough memory to copy data.";
					LOGGER.log(Level.WARNING, message, ex);
					OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), message);
				} catch (IOException e1) {
					String message = "Failed to copy data.";
					LOGGER.log(Level.WARNING, message, e1);
					JOptionPane.showMessageDialog(SubioPlatform.getInstance().getMainFrame(),
							message, "Error", JOptionPane.ERROR_MESSAGE);
				} finally {
					if (tw != null) {
						try {
							tw.close();
						} catch (IOException e1) {
						}
					}
				}
			}
		}
	}

	public void setMeasurementList(
			IMeasurementList measurementList) {
		// Only records the list and the chromosome flag; the region button picks up the new flag
		// at the next selectionChanged.
		this.measurementList = measurementList;
		if (measurementList == null) {
			hasChromPosition = false;
		} else {
			hasChromPosition = measurementList.getSeries().hasChromPosition();
		}
	}

	/**
	 * ヘッダの描画クラスです。
	 * 
	 */
	private class HeaderRenderer implements TableCellRenderer {
		/**
		 * Wraps the header's default renderer and draws the column-1 (ID) header disabled; the
		 * cast requires the wrapped renderer to return a JLabel.
		 */
		private TableCellRenderer renderer;
		private static final int MEASUREMENT_ID_COLUMN_INDEX = 1;

		HeaderRenderer(TableCellRenderer renderer) {
			this.renderer = renderer;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			JLabel l = (JLabel) renderer.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);
			l.setEnabled(column != MEASUREMENT_ID_COLUMN_INDEX);
			return l;
		}

	}

	/**
	 * 選択されたプローブから新しい領域を作成するアクションです。
	 */
	private class SaveRegionAction extends AbstractAction {

		/**
		 * Starts disabled; selectionChanged enables it when measurements are selected and the list
		 * has chromosome positions.
		 */
		public SaveRegionAction() {
			super("Save a Region List");
			putValue(SMALL_ICON, UIManager.getIcon("subio.saveRegionIcon"));
			putValue(SHORT_DESCRIPTION, getValue(NAME));
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Works from the platform's currently selected series, list and selection rather than
			// this panel's fields, and does nothing if any of them is missing or empty.
			SubioPlatform platform = SubioPlatform.getInstance();

			ISeries series = platform.getSeriesManager().getSelectedElement();
			IMeasurementList measurementList = platform.getSeriesManager().getSelectedMeasurementList();

			if (series == null || measurementList == null) {
				return;
			}

			Collection<String> selectedIDs = series.getMeasurementSelectionModel().getSelection();
			if (selectedIDs.isEmpty()) {
				return;
			}

			DefaultMeasurementList selectedMeasurementList = new DefaultMeasurementList();
			selectedMeasurementList.setSeries(series);
			String measurementListName = String.format("Selected (%s)", measurementList.getName());
			selectedMeasurementList.setName(measurementListName);
			// Keeps the selected measurements in the source list's order; the new list is named
			// after the source, so a list named Up gives "Selected (Up)".
			selectedMeasurementList.addAll(measurementList.stream()
					.filter(m -> selectedIDs.contains(m.getID()))
					.collect(Collectors.toList()));

			MeasurementGenomeTable genomeTable = new MeasurementGenomeTable(selectedMeasurementList);
			// Only entries with a non-empty chrom and a start other than -1 are kept; if none
			// remain, a warning names the columns to fill and no region is made.
			IBiologicalEntry[] entries = Arrays.stream(genomeTable.getEntries())
					.filter(m -> !StringUtils.isEmpty(m.getChrom()) && m.getStart() != -1)
					.toArray(IBiologicalEntry[]::new);
			if (entries.length == 0) {
				JOptionPane.showMessageDialog(platform.getMainFrame(),
						"You cannot create a Region List because there is no location information." + System.lineSeparator()
								+ "Please edit this platform and fill values in \"chrom\", \"chromStart\", \"chromEnd\" and \"strand\" columns.",
						"Warning",
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			RegionImpl region = new RegionImpl();
			region.setEntries(entries);
			region.setValued(false);
			region.setName(selectedMeasurementList.getName());

			SaveRegionWindow window = new SaveRegionWindow(platform.getMainFrame(), region);
			window.showWindow();
		}

	}

}
