/*
 * Shows the entries of a region in a sortable, read-only table and keeps it in step with the
 * shared region selection model. Column 0 holds a check mark for selection, and column 1 holds the
 * entry ID at zero width; the other columns are data. Clicks, the arrow keys and the search bar
 * write to the selection model. The model's selectionChanged and activeChanged callbacks redraw
 * the check marks, the count label and the active row. changeTableColumn loads new data and keeps
 * the column widths and sort order of columns whose header names match. The toolbar copies or
 * saves the table, and can save the checked entries as a new region.
 */
package jp.elvera.ui.analysis.region;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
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
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;
import jp.elvera.framework.io.TableWriter;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.SaveRegionWindow;
import jp.elvera.framework.ui.TableTextExporter;
import jp.elvera.ui.analysis.AddSelectedButtonRenderer;
import jp.elvera.ui.analysis.ColumnWidthSortInfo;
import jp.elvera.ui.analysis.ColumnWidthSortInfoQueue;
import jp.elvera.ui.analysis.IWebSearchManager;
import jp.elvera.ui.analysis.SearchListener;
import jp.elvera.ui.analysis.SearchToolBar;
import jp.elvera.ui.analysis.SelectColumnsToExportWindow;
import jp.elvera.ui.analysis.WebSearchMenu;
import jp.elvera.ui.component.DigitFormatStringComparator;

/**
 *<p> Regionの内容を表示するパネル
 *
 */
public class RegionTablePanel extends JPanel implements SearchListener,
		BiologicalEntrySelectionListener {
	/**
	 * Used for the method trace messages below and for copy failures caused by running out of
	 * memory.
	 */
	private static final Logger LOGGER = Logger.getLogger(RegionTablePanel.class
			.getName());

	// 変数
	private CountLabel countLabel;

	/**
	 * Single-selection table; its selected row is the active entry, and all lookups read the
	 * hidden ID from column 1 of the view or the model.
	 */
	private DefaultTable table;

	private JTableHeader tableHeader;

	private JScrollPane scrollPane;

	// テーブルのアクティブな行で、クリックによるActive解除を無効とするフラグ
	// 行選択時に立てる。 一回テーブルのクリックがあると下げる。
	private boolean tableSelectionChanged = false;

	/**
	 * Shared selection model from the platform's region manager; this panel both writes to it and
	 * listens to it.
	 */
	private BiologicalEntrySelectionModel selectionModel;

	/**
	 * ID of the active entry as last reported by activeChanged, or null; displayActive turns it
	 * into a view row.
	 */
	private String activeID;

	/**
	 * Enabled by selectionChanged only while at least one entry is selected.
	 */
	private JButton saveRegionButton;

	/**
	 * IDs of selected entries, rebuilt on each selectionChanged; it stays null until the first
	 * event, and displaySelection then shows no check marks.
	 */
	private HashSet<String> selectedIDSet;

	// アクティブ行のビュー上の行番号
	private int activeRow = INVALID_ACTIVE;

	/**
	 * Value of activeRow when no row is active; view row numbers start at 0.
	 */
	private static final int INVALID_ACTIVE = -1;

	private JButton copyButton;

	private JButton saveButton;

	/**
	 * Set just before a check-mark click changes the selection model. When the change comes back
	 * through selectionChanged, displaySelection clears it and skips re-sorting and scrolling, so
	 * the clicked row stays in place.
	 */
	private boolean isSelectChangedByMyself;

	/**
	 * Region whose name is used as the default save file name and whose entries find() looks up;
	 * it is null until setRegion is called.
	 */
	private IRegion region;
	/**
	 *<p>コンストラクタ
	 *
	 */
	RegionTablePanel() {
		super();
		this.initialize();
	}

	/**
	 * Builds the layout top to bottom: the count label, the toolbar and the search bar in one row,
	 * then the table in a scroll pane. The panel registers as a selection listener last, once
	 * every component the callbacks touch exists.
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());

		final JPanel upperPanel = new JPanel();
		this.add(upperPanel, BorderLayout.NORTH);
		upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.X_AXIS));

		this.countLabel = new CountLabel();
		upperPanel.add(this.countLabel);
		upperPanel.add(Box.createRigidArea(new Dimension(10, 10)));

		final JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		upperPanel.add(toolBar);

		this.copyButton = new JButton(UIManager.getIcon("subio.copyIcon"));
		toolBar.add(this.copyButton);
		this.copyButton.setFocusable(false);
		this.copyButton.setToolTipText("Copy Table");
		this.copyButton.addActionListener(new ActionAdapter());

		this.saveButton = new JButton(UIManager.getIcon("subio.saveIcon"));
		toolBar.add(this.saveButton);
		this.saveButton.setFocusable(false);
		this.saveButton.setToolTipText("Save a Text File");
		this.saveButton.addActionListener(new ActionAdapter());

		// Starts disabled; selectionChanged enables it once the selection is not empty.
		this.saveRegionButton = new JButton(UIManager.getIcon("subio.saveRegionIcon"));
		toolBar.add(this.saveRegionButton);
		this.saveRegionButton.setFocusable(false);
		this.saveRegionButton.setEnabled(false);
		this.saveRegionButton.setToolTipText("Save a Region List");
		this.saveRegionButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Copies every selected entry into a new region, numbering the copies "1", "2",
				// ... in selection order. The region counts as valued if any score is a number.
				// For example, three selections with scores NaN, 2.5 and NaN give IDs 1 to 3, and
				// valued is true.
				final BiologicalEntrySelectionModel selectionModel = SubioPlatform.getInstance()
						.getRegionManager().getSelectionModel();
				final RegionImpl region = new RegionImpl();
				final BiologicalEntrySelection[] selections = selectionModel.getSelection();
				final List<IBiologicalEntry> entryList = new ArrayList<IBiologicalEntry>();
				int entryID = 0;
				boolean isValued = false;
				for (final BiologicalEntrySelection selection : selections) {
					entryID++;
					final IBiologicalEntry entry = selection.getEntry();
					final float score = entry.getScore();
					if (!Float.isNaN(score)) {
						isValued = true;
					}
					// 各Entryに新しいIDを付け替えて、座標は元のEntryの情報を使う。
					entryList.add(new BiologicalEntry(String.valueOf(entryID), entry
							.getChrom(), entry.getStart(), entry.getEnd(), entry.getName(),
							score, entry.getStrand(), entry.getBlocks()));
				}
				// An empty selection gives a region with no entries that is not valued.
				region.setEntries(entryList.toArray(new IBiologicalEntry[0]));
				region.setValued(isValued);
				// The window is owned by the frame around this panel; the cast needs that ancestor
				// to be a JFrame.
				final SaveRegionWindow window = new SaveRegionWindow(
						(JFrame) SwingUtilities.getWindowAncestor(RegionTablePanel.this), region);
				window.showWindow();
			}
		});

		final SearchToolBar searchToolBar = new SearchToolBar();
		upperPanel.add(searchToolBar);
		searchToolBar.addSearchListener(this);

		this.scrollPane = new JScrollPane();
		this.add(this.scrollPane, BorderLayout.CENTER);

		this.table = new DefaultTable();
		final TableModel tableModel = new DefaultTableModel() {
			// The class of a column is taken from its value in row 0, and is Object when there are
			// no rows or that value is null. It picks the cell renderer and decides which columns
			// get the string comparator.
			public Class<?> getColumnClass(final int column) {
				if (this.getRowCount() == 0 || this.getValueAt(0, column) == null) {
					return Object.class;
				}
				return this.getValueAt(0, column).getClass();
			}

			// Every cell is read-only; check marks change only through setValueAt in code.
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
		};
		this.table.setModel(tableModel);
		this.scrollPane.setViewportView(this.table);
		// Lets the table make a sorter when a model is set; setTableModelData later replaces it
		// with its own sorter.
		this.table.setAutoCreateRowSorter(true);
		this.tableHeader = this.table.getTableHeader();
		this.tableHeader.setReorderingAllowed(false);

		// One renderer serves every column class that getColumnClass can return for this data.
		final AddSelectedButtonRenderer renderer = new AddSelectedButtonRenderer();
		this.table.setDefaultRenderer(Object.class, renderer);
		this.table.setDefaultRenderer(Float.class, renderer);
		this.table.setDefaultRenderer(Double.class, renderer);
		this.table.setDefaultRenderer(Boolean.class, renderer);
		this.table.setDefaultRenderer(Long.class, renderer);
		this.table.setDefaultRenderer(Integer.class, renderer);

		// Single selection, because the selected row stands for the one active entry.
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.table.addKeyListener(this.new TableKeyListener());
		this.table.addMouseListener(this.new TableMouseListener());
		this.table.getSelectionModel().addListSelectionListener(this.new ListSelectionAdaptor());
		this.table.setRowResizable(true);
		// 選択行の設定
		this.selectionModel = SubioPlatform.getInstance().getRegionManager().getSelectionModel();
		this.selectionModel.addSelectionListener(this);
	}

	/**
	 *<p>データと列名をセットしてテーブルのモデルを作成する
	 * @param data
	 * @param columnNames
	 */
	private void setTableModelData(final Object[][] data, final Object[] columnNames) {
		// Rebuilds the table from scratch. The sorter is removed and the model emptied, then the
		// new data is loaded and the displayed count updated. A new sorter is then installed with
		// the string comparator on every String column from index 1 on. Finally column 0 is fixed
		// at 20 px and column 1 is hidden.
		LOGGER.finest("setTableModelData in");
		final DefaultTableModel tableModel = (DefaultTableModel) this.table.getModel();
		// The old sorter is removed before the rows change, so it never maps indices against data
		// it has not seen.
		this.table.setRowSorter(null);
		tableModel.setDataVector(new Vector(), new Vector());
		tableModel.setDataVector(data, columnNames);

		this.countLabel.setDisplayed(this.table.getRowCount());

		final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);
		final DigitFormatStringComparator comparator = new DigitFormatStringComparator();
		// A new sorter is set only when there are at least two columns, the check column plus at
		// least one more.
		if (tableModel.getColumnCount() > 1) {
			// 最初にString 型のカラムにComparatorを設定
			final int n = columnNames.length;
			for (int i = 1; i < n; i++) {
				// Column classes come from row 0. For example, a String "12" in row 0 of column 3
				// gives that column the comparator, while an empty table keeps every column as
				// Object and sets none.
				if (tableModel.getColumnClass(i) == String.class) {
					sorter.setComparator(i, comparator);
				}
			}
			this.table.setRowSorter(sorter);
		}
		// チェックボックスカラムの幅を設定
		final TableColumnModel columnModel = this.table.getColumnModel();
		if (columnModel != null && columnModel.getColumnCount() > 0) {
			final TableColumn column0 = columnModel.getColumn(0);
			column0.setMinWidth(20);
			column0.setPreferredWidth(20);
			column0.setMaxWidth(20);
			column0.setResizable(false);
			// ID の列を非表示にする
			if (columnModel.getColumnCount() > 1) {
				// The width is 0 rather than removing the column, so getValueAt(row, 1) can still
				// read the ID through the view.
				final TableColumn column1 = this.table.getColumnModel().getColumn(1);
				column1.setMinWidth(0);
				column1.setMaxWidth(0);
				column1.setResizable(false);
			}
		}
		LOGGER.finest("setTableModelData out");
	}

	// (non-Javadoc)
	// @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	public void paintComponent(final Graphics g) {
		// ヘッダがテーブルより広いときは自動リサイズに切り替える
		if (this.table.getTableHeader().getWidth() > this.table.getWidth()) {
			// Switches to auto-resize once the header is wider than the table body;
			// changeTableColumn turns auto-resize off before reloading.
			this.table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}
		super.paintComponent(g);
	}

	/**
	 *<p>データと列名をセットしてテーブルのモデルを作り直す。
	 *
	 * @param data
	 * @param columnNames
	 */
	public void changeTableModel(final Object[][] data, final Object[] columnNames) {
		// Reloads the data only; unlike changeTableColumn it keeps no widths or sort order and
		// does not redraw the selection or the active row.
		this.setTableModelData(data, columnNames);
	}

	/**
	 *<p>データと列名を引数として新しいモデルをテーブルにセットする。
	 *<p>同じ列名の列については以前の列幅とソートのステータスを引き継ぐ。
	 *<p>引き継ぐ幅がない列は先頭行とヘッダの内容から自動で幅を決める。
	 * @param data
	 * @param columnNames
	 */
	public void changeTableColumn(final Object[][] data, final Object[] columnNames) {
		// Saves the state, reloads, then restores it in three steps. First, for each header name
		// it saves each column's width (or null if auto-resize was on) and the first sort key.
		// Second, it reloads the model and redraws the check marks. Third, it gives matching
		// columns their old width and sort order, and fits the other columns to row 0 and the
		// header. Auto-resize is turned back on when the columns end up narrower than the
		// viewport.
		LOGGER.fine("changeTableColumn in");
		// 以前の状態を退避
		final int prevRowCount = this.table.getRowCount();
		final Map<String, ColumnWidthSortInfoQueue> prevColumnInfoMap = new HashMap<String, ColumnWidthSortInfoQueue>();
		boolean isPrevAutoResize = false;
		if (this.table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
			// Auto-resize is off while widths are set, so the saved preferred widths are not
			// stretched; the mode is decided again at the end.
			this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			isPrevAutoResize = true;
		}
		// With no rows there is nothing to save, and every column is sized automatically below.
		if (prevRowCount > 0) {
			int sortKeyColumn = -1;
			SortOrder sortOrder = null;
			final List<? extends RowSorter.SortKey> sortKeyList = this.table.getRowSorter().getSortKeys();
			if (sortKeyList != null && sortKeyList.size() > 0) {
				sortKeyColumn = sortKeyList.get(0).getColumn();
				sortOrder = sortKeyList.get(0).getSortOrder();
			}
			for (int i = 0; i < this.table.getColumnCount(); i++) {
				final TableColumn column = this.table.getColumnModel().getColumn(i);
				// State is matched by header name, not by position. Same-named columns share one
				// queue, filled in column order.
				final String name = (String) column.getHeaderValue();
				Integer width = 0;
				if (isPrevAutoResize) {
					// A null width makes the column size itself to its content after the reload,
					// because widths under auto-resize do not reflect chosen sizes.
					width = null;
				} else {
					width = column.getWidth();
				}
				ColumnWidthSortInfoQueue queue = prevColumnInfoMap.get(name);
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
		// アクティブ行をリセット
		this.activeRow = INVALID_ACTIVE;
		// モデルの設定
		this.setTableModelData(data, columnNames);
		// 選択状態のセット
		this.displaySelection();

		// 新しい列の内容で前の列幅をセット
		int sumWidth = 0;
		for (int i = 0; i < this.table.getColumnCount(); i++) {
			final TableColumn column = this.table.getColumnModel().getColumn(i);
			final String name = (String) column.getHeaderValue();
			final ColumnWidthSortInfoQueue queue = prevColumnInfoMap.get(name);
			SortOrder sortOrder = null;
			Integer width = null;
			if (queue != null) {
				// A null result, for example a header that appears more times now than before,
				// leaves the column to be sized automatically.
				final ColumnWidthSortInfo columnInfo = queue.get();
				if (columnInfo != null) {
					width = columnInfo.getWidth();
					sortOrder = columnInfo.getSortOrder();
				}
			}
			// 退避した幅があればその幅をセット
			if (width != null) {
				sumWidth += width.intValue();
				column.setPreferredWidth(width);
			}
			// 退避した幅がない場合、自動的に幅をセット
			else {
				// if table has no rows, default value of preferred column
				// width is used.
				if (this.table.getRowCount() > 0) {
					// The width is the wider of row 0's rendered cell and the header. For example,
					// a cell of 80 px under a header of 120 px gives 120.
					final TableCellRenderer rend = this.table.getCellRenderer(0, i);
					final Object value = this.table.getValueAt(0, i);

					final Component comp = rend.getTableCellRendererComponent(this.table, value,
							false, false, 0, i);
					int maxWidth = comp.getPreferredSize().width;
					TableCellRenderer headerRenderer = column.getHeaderRenderer();
					if (headerRenderer == null) {
						headerRenderer = this.table.getTableHeader().getDefaultRenderer();
					}
					final Object headerValue = column.getHeaderValue();
					final Component headerComp = headerRenderer.getTableCellRendererComponent(
							this.table, headerValue, false, false, 0, i);
					maxWidth = Math.max(maxWidth, headerComp.getPreferredSize().width);
					sumWidth += maxWidth;
					column.setPreferredWidth(maxWidth);
				}
			}
			if (sortOrder != null) {
				final List<RowSorter.SortKey> sortKeyList = new ArrayList<RowSorter.SortKey>();
				sortKeyList.add(new RowSorter.SortKey(i, sortOrder));
				// Each saved sort order replaces the sort keys, so only one sort column is ever
				// restored.
				this.table.getRowSorter().setSortKeys(sortKeyList);
			}
		}
		// viewportのwidthが取れない場合はpreferred sizeを取って比較する。
		int scrollPaneWidth = this.scrollPane.getViewport().getWidth();
		// Before the viewport has been laid out its width is 0, so its preferred width is used
		// instead.
		if (scrollPaneWidth == 0) {
			scrollPaneWidth = (int) this.scrollPane.getViewport().getPreferredSize().getWidth();
		}
		// For example, a viewport of 600 px and columns of 20 + 0 + 150 + 200 = 370 px turns on
		// auto-resize to fill the gap. Wider columns keep it off and the table scrolls sideways.
		if (scrollPaneWidth > sumWidth || scrollPaneWidth == 0) {
			this.table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}
		// アクティブの表示
		this.displayActive();
		LOGGER.fine("changeTableColumn out");
	}

	// チェック列のクリックとポップアップメニューを扱うマウスリスナ
	private class TableMouseListener extends MouseAdapter {
		/**
		 * Last popup menu shown; mouseClicked checks it so a click that closes the menu does not
		 * clear the active row.
		 */
		private WebSearchMenu menu;

		/**
		 *<p>コンストラクタ
		 *
		 */
		TableMouseListener() {
			super();
		}

		/**
		 * A click in column 0 toggles that row's check mark. The second click on the active row in
		 * another column clears the active row, but only if the earlier selection change has
		 * already been used up. For example, the first click on row 3 makes it active and sets
		 * tableSelectionChanged, so that click only resets the flag; the next click on row 3
		 * clears it.
		 */
		public void mouseClicked(final MouseEvent e) {
			LOGGER.finest("mouseClicked");
			final JTable table = (JTable) e.getSource();
			final int clickedRow = table.rowAtPoint(e.getPoint());
			final int clickedColumn = table.columnAtPoint(e.getPoint());
			if (clickedColumn == 0 && clickedRow >= 0) {
				this.buttonPushed(clickedRow);
			} else if (clickedColumn > 0 && RegionTablePanel.this.activeRow >= 0) {
				if (!RegionTablePanel.this.tableSelectionChanged
						&& clickedRow == RegionTablePanel.this.activeRow
						&& (this.menu == null || !this.menu.isVisible())) {// 選択されている
																			// 同じセルをクリック&&popmenuが出ていない状態のときリセット
					table.clearSelection();
					RegionTablePanel.this.activeRow = -1;
					if (RegionTablePanel.this.selectionModel != null) {
						// Sets the shared active entry to null; activeChanged then sets activeID
						// to null and clears the table selection.
						RegionTablePanel.this.selectionModel.setActive(null);
					}
				}
				RegionTablePanel.this.tableSelectionChanged = false;
			}
		}

		/**
		 * The popup is checked on both press and release, because which of the two is the popup
		 * trigger depends on the platform.
		 */
		public void mousePressed(final MouseEvent e) {
			LOGGER.finest("mousePressed");
			if (e.isPopupTrigger()) {
				this.handlePopupTrigger(e);
			}
		}

		public void mouseReleased(final MouseEvent e) {
			LOGGER.finest("mouseReleased");
			if (e.isPopupTrigger()) {
				this.handlePopupTrigger(e);
			}
		}

		private void handlePopupTrigger(final MouseEvent e) {
			final JTable table = (JTable) e.getSource();
			// ID列がなければ何もしない
			if (table.getColumnCount() < 2) {
				return;
			}
			final int clickedRow = table.rowAtPoint(e.getPoint());
			if (clickedRow < 0) {
				return;
			}

			// The menu is built from the selected region's ID and the clicked row's entry ID.
			final IRegion region = SubioPlatform.getInstance().getRegionManager().getSelectedRegion();
			final IWebSearchManager manager = new RegionWebSearch(region.getID());
			this.menu = new WebSearchMenu(manager, (String) table.getValueAt(clickedRow, 1)); // getValueAt()
																								// takes
																								// view
																								// index as
																								// an
																								// argument.
			this.menu.show(e.getComponent(), e.getX(), e.getY());
		}

		/**
		 * value is the check mark before the toggle. An unchecked row gets its entry added to the
		 * selection, unless it is already selected or the selected region has no such ID. A
		 * checked row gets the matching selection removed, if there is one. Row is a view index,
		 * and it is used only with table.getValueAt and setValueAt.
		 */
		private void buttonPushed(final int row) {
			// チェックマークのオンオフを切り替え、選択モデルに反映する
			RegionTablePanel.this.isSelectChangedByMyself = true;
			final Boolean value = (Boolean) RegionTablePanel.this.table.getValueAt(row, 0);
			RegionTablePanel.this.table.setValueAt(!value, row, 0);
			final String targetID = (String) RegionTablePanel.this.table.getValueAt(row, 1);
			LOGGER.finest("ID = " + targetID);

			// 現在の選択から対象のEntryを探す
			final BiologicalEntrySelection[] selections = RegionTablePanel.this.selectionModel
					.getSelection();

			BiologicalEntrySelection targetEntrySelection = null;
			for (final BiologicalEntrySelection entrySelection : selections) {
				if (targetID.equals(entrySelection.getEntry().getID())) {
					targetEntrySelection = entrySelection;
					break;
				}
			}

			if (!value) {
				if (targetEntrySelection == null) {
					final IRegion region = SubioPlatform.getInstance().getRegionManager()
							.getSelectedRegion();
					final IBiologicalEntry entry = region.getEntry(targetID);
					if (entry != null) {
						targetEntrySelection = new BiologicalEntrySelection(region.getEntry(targetID));
						RegionTablePanel.this.selectionModel.addSelection(targetEntrySelection);
					}
				}
			}
			// 選択を外す場合
			else {
				if (targetEntrySelection != null) {
					RegionTablePanel.this.selectionModel.removeSelection(targetEntrySelection);
				}
			}
			RegionTablePanel.this.table.repaint();
		}
	}

	/**
	 *<p>Active行を内部で保持し、SelectionManagerにActiveをセットする。
	 *
	 * @param row
	 */
	private void setActiveID(final int row) {
		// row is a view index. The entry is looked up by ID in the region manager's selected
		// region, and the active entry is set only if that lookup finds it.
		this.activeRow = row;
		final String ID = (String) this.table.getValueAt(row, 1);
		final IBiologicalEntry entry = SubioPlatform.getInstance().getRegionManager()
				.getSelectedRegion().getEntry(ID);
		if (this.selectionModel != null && entry != null) {
			this.selectionModel.setActive(new BiologicalEntrySelection(entry));
		}
		LOGGER.info("selected active=" + ID);
	}

	/**
	 *<p>activeIDが設定されていれば該当する行を選択し、なければ選択を解除する。
	 */
	private void displayActive() {
		// Finds the model row whose ID equals activeID, converts it to a view row and selects it
		// only if that differs from activeRow. If activeID is set but not found in the table, the
		// selection is left as it is.
		if (this.activeID != null) {
			final TableModel tableModel = this.table.getModel();
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				if (this.activeID.equals(tableModel.getValueAt(i, 1))) {
					final int index = this.table.convertRowIndexToView(i);
					if (this.activeRow != index) {
						final ListSelectionModel selectionModel = this.table.getSelectionModel();
						selectionModel.setSelectionInterval(index, index);
						this.activeRow = index;
					}
					break;
				}
			}
		} else {
			this.activeRow = -1;
			this.table.clearSelection();
		}
	}

	/**
	 *<p>選択のIDがすでにセットされているときに中身全てに対して選択状態を反映する。
	 */
	private void displaySelection() {
		// With no selection yet, or an empty table, it only zeroes the selected count.
		if (this.selectedIDSet == null || this.table.getRowCount() == 0) {
			this.countLabel.setSelected(0);
			return;
		}

		// 選択数
		int selectedCount = 0;
		final TableModel tableModel = this.table.getModel();

		// Check marks are written by model index, so the current sort order does not matter here.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			final String measuremnetID = (String) tableModel.getValueAt(i, 1);
			if (this.selectedIDSet.contains(measuremnetID)) {
				tableModel.setValueAt(true, i, 0);
				selectedCount++;
			} else {
				tableModel.setValueAt(false, i, 0);
			}
		}

		// countLabelに反映
		this.countLabel.setSelected(selectedCount);

		// 押されたことによる変更の場合、以下の処理を終わる
		if (this.isSelectChangedByMyself) {
			this.isSelectChangedByMyself = false;
		} else {
			// 列幅を保ったまま選択行を先頭にソートし、先頭へスクロールする
			final int[] columnWidths = new int[this.table.getColumnCount()];
			final int n = this.table.getColumnCount();
			for (int i = 0; i < n; i++) {
				if (this.table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
					columnWidths[i] = this.table.getColumnModel().getColumn(i).getPreferredWidth();
				} else {
					columnWidths[i] = this.table.getColumnModel().getColumn(i).getWidth();
				}
			}

			final RowSorter<? extends TableModel> sorter = this.table.getRowSorter();
			sorter.setSortKeys(null);

			// The limits on columns 0 and 1 are set again so that the restored widths below cannot
			// widen them.
			final TableColumn column0 = this.table.getColumnModel().getColumn(0);
			column0.setMinWidth(20);
			column0.setMaxWidth(20);
			column0.setResizable(false);

			final TableColumn column1 = this.table.getColumnModel().getColumn(1);
			column1.setMinWidth(0);
			column1.setMaxWidth(0);
			column1.setResizable(false);

			final int n1 = this.table.getColumnCount();
			// Column 0 is left out because its limits already fix it at 20 px.
			for (int i = 1; i < n1; i++) {
				this.table.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
				this.table.getColumnModel().getColumn(i).setWidth(columnWidths[i]);
			}

			final List<RowSorter.SortKey> sortKeyList = new ArrayList<RowSorter.SortKey>();
			// Sorting the check column in descending order lists true before false, so the
			// selected rows come first. The view is then scrolled to the top.
			sortKeyList.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
			this.table.getRowSorter().setSortKeys(sortKeyList);

			this.scrollPane.getViewport().setViewPosition(new Point(0, 0));
		}
	}

	/**
	 *<p>ListSelectionLister<br>
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	private class ListSelectionAdaptor implements ListSelectionListener {
		/**
		 * The selected cell decides what happens. A data column makes a new row active and sets
		 * the flag that spares this row from the next click. Column 0 moves the selection back to
		 * the active row, at the hidden column 1, or clears it if no valid active row exists. A
		 * cleared selection (row -1) is ignored.
		 */
		public void valueChanged(final ListSelectionEvent e) {
			LOGGER.finest("ListSelectionAdaptor#valueChanged");

			final int row = RegionTablePanel.this.table.getSelectedRow();
			final int column = RegionTablePanel.this.table.getSelectedColumn();
			if (row < 0) {
				// 行選択解除も含める
				return;
			}
			if (column > 0) {
				// アクティブの行の位置と選択しようとしている行位置が異なっているとき
				// アクティブを設定し、選択フラグを立てる。
				if (RegionTablePanel.this.activeRow != row) {
					RegionTablePanel.this.setActiveID(row);
					RegionTablePanel.this.tableSelectionChanged = true;
				}
			} else if (column == 0) {
				// ミスクリックなどでActiveのセルにチェック欄を選ぼうとしたとき、選択されている行を解除して
				// Activeの行を選択状態に置き換え。
				if (RegionTablePanel.this.activeRow >= 0
						&& RegionTablePanel.this.activeRow < RegionTablePanel.this.table.getRowCount()) {
					RegionTablePanel.this.table.setRowSelectionInterval(
							RegionTablePanel.this.activeRow, RegionTablePanel.this.activeRow);
					// Moves the lead cell to column 1, so that this listener, which runs again for
					// the new selection, does not take the column 0 branch again.
					RegionTablePanel.this.table.setColumnSelectionInterval(1, 1);
				} else {
					RegionTablePanel.this.table.clearSelection();
				}
			}
		}
	}

	/**
	 *<p>TableKeyListener
	 */
	private class TableKeyListener extends KeyAdapter {
		/**
		 * Arrow keys move the active row without a click, so the flag is cleared; otherwise the
		 * first click on the new row could not clear it.
		 */
		public void keyReleased(final KeyEvent e) {
			// 上下カーソル（テンキー含む）が押されたらクリック無効のフラグを折る
			if (e.getKeyCode() == KeyEvent.VK_UP
					|| e.getKeyCode() == KeyEvent.VK_DOWN
					|| e.getKeyCode() == KeyEvent.VK_KP_UP
					|| e.getKeyCode() == KeyEvent.VK_KP_DOWN) {
				RegionTablePanel.this.tableSelectionChanged = false;
			}
		}
	}

	
	public boolean find(final String word) {
		// By default the search ignores case.
		return this.find(word, false);
	}

	@Override
	public boolean find(final String word, final boolean isSensitive) {
		boolean isMatch = false;

		Pattern pattern = null;
		try {
			if (isSensitive) {
				pattern = Pattern.compile(word);
			} else {
				pattern = Pattern.compile(word, Pattern.CASE_INSENSITIVE);

			}
			final HashSet<String> matchedIDSet = new HashSet<String>();
			final TableModel tableModel = this.table.getModel();
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				for (int j = 2; j < tableModel.getColumnCount(); j++) {
					final Object obj = tableModel.getValueAt(i, j);
					String value = null;
					if (obj instanceof String) {
						value = (String) obj;
					} else {
						value = String.valueOf(obj);
					}
					final Matcher matcher = pattern.matcher(value);
					if (matcher.matches()) {
						LOGGER.fine("ID=" + this.table.getValueAt(i, 1));
						matchedIDSet.add((String) tableModel.getValueAt(i, 1));
						break;
					}
				}
			}
			// 選択する
			Set<BiologicalEntrySelection> selectionSet = new HashSet<BiologicalEntrySelection>();
			if (matchedIDSet.size() > 0) {
				isMatch = true;
				// Entries are taken from the region given to setRegion, so setRegion must be
				// called before a search that matches.
				for(IBiologicalEntry iEntry:this.region.getEntries(matchedIDSet.toArray(new String[0]))) {
					selectionSet.add(new BiologicalEntrySelection(iEntry));
				}
			}
			this.selectionModel.setSelection(selectionSet.toArray(new BiologicalEntrySelection[0]));

		} catch (final PatternSyntaxException ex) {
			ex.printStackTrace();
		}

		return isMatch;
	}

	private class ActionAdapter implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			// One listener class serves both buttons and tells them apart by event source. Each
			// path first asks which columns to export, and a null table model means the user
			// cancelled.
			if (e.getSource() == RegionTablePanel.this.saveButton) {
				final SelectColumnsToExportWindow window = new SelectColumnsToExportWindow(
						SubioPlatform.getInstance().getMainFrame(), RegionTablePanel.this.table, 1,
						"OK");

				final TableModel tableModelToExport = window.showWindow();
				if (tableModelToExport == null) {
					return;
				}

				final AdvancedFileChooser fileChooser = new AdvancedFileChooser();
				fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
						"tab delimited file(*.txt)", "txt"));
				String fileName = null;
				// The default file name is "Region(<name>).txt", or "Region.txt" before a region
				// is set.
				if (RegionTablePanel.this.region != null) {
					fileName = "Region(" + RegionTablePanel.this.region.getName()
							+ ").txt";
				} else {
					fileName = "Region.txt";
				}
				fileChooser.setSelectedFile(new File(fileName));

				if (JFileChooser.APPROVE_OPTION != fileChooser.showSaveDialog(SubioPlatform
						.getInstance().getMainFrame())) {
					return;
				}

				new TableTextExporter(fileChooser.getSelectedFile(), tableModelToExport,
						SubioPlatform.getInstance().getMainFrame()).start();
			} else if (e.getSource() == RegionTablePanel.this.copyButton) {
				final SelectColumnsToExportWindow window = new SelectColumnsToExportWindow(
						SubioPlatform.getInstance().getMainFrame(), RegionTablePanel.this.table, 1);
				final TableModel tableModelToExport = window.showWindow();
				if (tableModelToExport == null) {
					return;
				}
				// Output goes to the system clipboard. Running out of memory shows a dialog, other
				// I/O errors are dropped, and the writer is closed in every case.
				TableWriter tw = null;
				try {
					tw = new TableWriter(Toolkit.getDefaultToolkit().getSystemClipboard());
					tw.write(tableModelToExport);
				} catch (final OutOfMemoryError ex) {
					final String message = "There is not enough memory to copy data.";
					LOGGER.log(Level.WARNING, message, ex);
					OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(),
							message);
				} catch (final IOException ioe) {
					// ignored
				} finally {
					if (tw != null) {
						try {
							tw.close();
						} catch (final IOException closeException) {
							// ignored
						}
					}
				}
			}
		}
	}
	
	/**
	 *<p>レコード数をユーザに通知するラベル
	 *
	 */
	private static class CountLabel extends JLabel {
		/**
		 * Number of rows in the table after the last reload.
		 */
		private int displayed = 0;

		/**
		 * Number of checked rows, as counted by displaySelection.
		 */
		private int selected = 0;

		/**
		 *<p>コンストラクタ
		 *
		 */
		CountLabel() {
			super();
			this.setText(this.getDisplaySentence());
		}

		/**
		 *<p>表示されているレコード数をセットし、文字列を表示する。
		 * @param displayed
		 */
		public void setDisplayed(final int displayed) {
			this.displayed = displayed;
			this.setText(this.getDisplaySentence());
		}

		/**
		 *<p>選択されているレコード数をセットし、文字列を表示する。
		 * @param selected
		 */
		public void setSelected(final int selected) {
			this.selected = selected;
			this.setText(this.getDisplaySentence());
		}

		/**
		 *<p>レコード数を文字列にして返す。
		 * @return 表示する文字列
		 */
		private String getDisplaySentence() {
			// For example, 5 rows with 2 checked give "Displayed : 5  Selected : 2".
			return "Displayed : " + this.displayed + "  Selected : " + this.selected;
		}
	}

	/**
	 * Stores the active entry's ID, or null, and clears the click flag, so a later click on that
	 * row can clear it again, then selects the row.
	 */
	public void activeChanged(final BiologicalEntrySelectionEvent e) {
		LOGGER.fine("activeChanged in");
		final BiologicalEntrySelectionModel selectionModel = (BiologicalEntrySelectionModel) e
				.getSource();
		final BiologicalEntrySelection activeSelection = selectionModel.getActive();
		if (activeSelection == null) {
			this.activeID = null;
		} else {
			this.activeID = activeSelection.getEntry().getID();
		}
		this.tableSelectionChanged = false;
		this.displayActive();
		LOGGER.fine("activeChanged out");
	}

	/**
	 * Rebuilds the set of selected IDs in every case, so the save button is correct even while the
	 * table is empty. The check marks and the active row are redrawn only when the table has
	 * content.
	 */
	public void selectionChanged(final BiologicalEntrySelectionEvent e) {
		LOGGER.fine("selectionChanged in");
		final BiologicalEntrySelectionModel selectionModel = (BiologicalEntrySelectionModel) e
				.getSource();
		final BiologicalEntrySelection[] entries = selectionModel.getSelection();
		this.selectedIDSet = new HashSet<String>();
		for (final BiologicalEntrySelection entrySelection : entries) {
			this.selectedIDSet.add(entrySelection.getEntry().getID());
		}

		this.saveRegionButton.setEnabled(!this.selectedIDSet.isEmpty());

		// テーブルに内容があるときだけ処理する
		if (this.table.getColumnCount() > 0 && this.table.getRowCount() > 0) {
			this.displaySelection();
			this.displayActive();
			LOGGER.fine("selectionChanged out");
		}
	}
	/**
	 * Sets the region that find() and the save file name use.
	 */
	public void setRegion(IRegion region) {
		this.region = region;
	}

	/**
	 * Stand-alone demo in a frame with two buttons that swap between two data sets. Column 1 holds
	 * product names, which act as IDs here.
	 */
	public static void main(final String[] args) {
		final JFrame frame = new JFrame("Region Table");
		final RegionTablePanel regionTable = new RegionTablePanel();
		final Container ctnr = frame.getContentPane();
		// パネルを追加
		ctnr.add(regionTable);
		ctnr.setLayout(new BoxLayout(ctnr, BoxLayout.Y_AXIS));
		final String[] header = { "slct", "商品名", "値段", "個数" };
		final Object[][] data = { { Boolean.TRUE, "アイテム１", "100", "10" },
				{ Boolean.TRUE, "アイテム２", "200", "20" }, { Boolean.TRUE, "アイテム３", "300", "30" },
				{ Boolean.TRUE, "アイテム４", "400", "40" }, { Boolean.FALSE, "アイテム５", "500", "50" },
				{ Boolean.FALSE, "アイテム６", "600", "60" }, { Boolean.FALSE, "アイテム７", "700", "70" },
				{ Boolean.FALSE, "アイテム８", "800", "80" } };
		final String[] header2 = { "slct", "商品名", "値段" };
		final Object[][] data2 = { { Boolean.TRUE, "アイテム１", "100" },
				{ Boolean.FALSE, "アイテム２", "200" }, { Boolean.FALSE, "アイテム３", "300" },
				{ Boolean.FALSE, "アイテム４", "400" }, { Boolean.FALSE, "アイテム５", "500" } };
		// Calls setTableModelData directly, so no widths or sort order carry over between the two
		// data sets.
		regionTable.setTableModelData(data, header);
		frame.setSize(300, 200);
		// テーブルのデータを新しいものに変える
		final JButton changeButton = new JButton("Change Table1");
		changeButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				regionTable.setTableModelData(data, header);
			}
		});
		final JButton changeButton2 = new JButton("Change Table2");
		changeButton2.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				regionTable.setTableModelData(data2, header2);
			}
		});
		frame.getContentPane().add(changeButton);
		frame.getContentPane().add(changeButton2);
		frame.setVisible(true);
	}
}
