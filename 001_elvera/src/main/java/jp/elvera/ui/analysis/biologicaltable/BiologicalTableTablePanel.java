/*
 * Shows the entries of a biological table in a sortable, read-only Swing table and keeps it in
 * step with the selection model of the table currently chosen in the platform's biological table
 * manager. Column 0 holds a Boolean check flag, column 1 holds a hidden entry ID that every lookup
 * reads, and the remaining columns are data. A click in column 0 adds an entry to the model's
 * selection or removes it. Selecting a data cell makes that entry the model's active one. The
 * model then calls back activeChanged and selectionChanged, which redraw the check flags, the
 * counts and the highlighted row. Callers load data through changeTableModel or changeTableColumn,
 * and find, copy, save and region export all work from the same selection model.
 */
package jp.elvera.ui.analysis.biologicaltable;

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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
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

class BiologicalTableTablePanel extends JPanel implements SearchListener,BiologicalEntrySelectionListener{
	private static final long serialVersionUID = 7740423717727172428L;
	private static final Logger LOGGER = Logger.getLogger(BiologicalTableTablePanel.class.getName());
	private CountLabel countLabel;
	private DefaultTable table;
	private JTableHeader tableHeader;
	private JScrollPane scrollPane;
	/**
	 * Set by a check-box click in this panel, so the selectionChanged callback it causes updates
	 * the flags and count but skips displaySelection's re-sort and scroll to the top;
	 * displaySelection clears it again.
	 */
	private boolean isSelectChangedByMyself;
	private BiologicalEntrySelectionModel selectionModel;
	/**
	 * ID of the model's active entry, taken from activeChanged and cleared when the manager
	 * switches tables; displayActive searches column 1 for it.
	 */
	private String activeID;
	private JButton saveButton;
	private JButton copyButton;
	/**
	 * IDs of every entry in the model's selection, rebuilt on each selectionChanged; it is null
	 * until the first such event, and displaySelection then treats it as nothing checked.
	 */
	private HashSet<String> selectedIDSet;
	/**
	 * True from the moment a data-cell selection makes a row active until the next mouse click, so
	 * the click that activated a row does not also deactivate it; arrow key releases and
	 * activeChanged reset it as well.
	 */
	private boolean tableSelectionChanged = false;
	private JButton saveRegionButton;
	private static final int INVALID_ACTIVE = -1;
	/**
	 * View row index of the active entry, or INVALID_ACTIVE (-1) when no row is highlighted.
	 */
	private int activeRow = INVALID_ACTIVE;
	/**
	 * Set from outside and used only for the web-search menu and the default save file name; entry
	 * lookups instead ask the manager for its selected table.
	 */
	private IBiologicalTable biologicalTable;

	BiologicalTableTablePanel() {
		initialize();
	}

	private void initialize() {
		setLayout(new BorderLayout());
		
		//上部の処理
		JPanel upperPanel = new JPanel();
		add(upperPanel, BorderLayout.NORTH);
		upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.X_AXIS));
		//行数と表示数を表示するラベルを追加する。
		countLabel = new CountLabel();
		upperPanel.add(countLabel);
		upperPanel.add(Box.createRigidArea(new Dimension(10, 10)));
		//ツールバーの設定
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		upperPanel.add(toolBar);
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
		saveRegionButton = new JButton(UIManager.getIcon("subio.saveRegionIcon"));
		toolBar.add(saveRegionButton);
		saveRegionButton.setFocusable(false);
		// Stays disabled until selectionChanged reports a non-empty selection.
		saveRegionButton.setEnabled(false);
		saveRegionButton.setToolTipText("Save a Region List");
		saveRegionButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Copies each selected entry into a new region and numbers them 1, 2, 3 in
				// selection order instead of keeping their own IDs. The region counts as valued as
				// soon as any one score is not NaN; for example, scores NaN, 2.5, NaN give a
				// valued region of three entries.
				RegionImpl region = new RegionImpl();
				BiologicalEntrySelection[] selections = selectionModel.getSelection();
				List<IBiologicalEntry> entryList = new ArrayList<IBiologicalEntry>();
				int entryID = 0;
				boolean isValued = false;
				for(BiologicalEntrySelection selection: selections){
					entryID++;
					IBiologicalEntry entry = selection.getEntry();
					float score = entry.getScore();
					if(!Float.isNaN(score)){isValued = true;}
					entryList.add(new BiologicalEntry(String.valueOf(entryID), entry.getChrom(), entry.getStart(), entry.getEnd(), entry.getName(), score, entry.getStrand(), entry.getBlocks()));
				}
				region.setEntries(entryList.toArray(new IBiologicalEntry[]{}));
				region.setValued(isValued);
				SaveRegionWindow window = new SaveRegionWindow((JFrame)SwingUtilities.getWindowAncestor(BiologicalTableTablePanel.this), region);
				window.showWindow();
			}
		});
		SearchToolBar searchToolBar = new SearchToolBar();
		upperPanel.add(searchToolBar);
		searchToolBar.addSearchListener(this);
		
		//中央のテーブルの処理
		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);
		table = new DefaultTable();
		// Read-only model whose column class is the class of the value in row 0, so a column of
		// Booleans reports Boolean and sorts as such; with no rows, or a null in row 0, the class
		// falls back to Object.
		TableModel tableModel = new DefaultTableModel() {
			public Class<?> getColumnClass(int column) {
				if(getRowCount() == 0 || getValueAt(0, column) == null){
					return Object.class;
				}
				return getValueAt(0, column).getClass();
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table.setModel(tableModel);
		scrollPane.setViewportView(table);
		table.setAutoCreateRowSorter(true);

		// tableHeaderの並び替えを不可能にする
		tableHeader = table.getTableHeader();
		tableHeader.setReorderingAllowed(false);

		// One renderer is registered for every class the model can report, so the check flags and
		// the data cells are drawn by the same renderer.
		AddSelectedButtonRenderer renderer = new AddSelectedButtonRenderer();
		table.setDefaultRenderer(Object.class, renderer);
		table.setDefaultRenderer(Float.class, renderer);
		table.setDefaultRenderer(Double.class, renderer);
		table.setDefaultRenderer(Boolean.class, renderer);
		table.setDefaultRenderer(Long.class, renderer);
		table.setDefaultRenderer(Integer.class, renderer);

		// Single selection keeps at most one highlighted row, matching the model's single active
		// entry.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addKeyListener(new TableKeyListener());
		table.addMouseListener(new TableMouseListener());
		table.getSelectionModel().addListSelectionListener(new ListSelectionAdaptor());
		table.setRowResizable(true);
		
		// Attaches to the selection model of whichever table is selected at construction time;
		// later switches are handled by BiologicalTableManagerListener.
		IBiologicalTableManager biologicalTableManager = SubioPlatform.getInstance().getBiologicalTableManager();
		biologicalTableManager.addPropertyChangeListener("selectedElement", new BiologicalTableManagerListener());
		IBiologicalTable bt = biologicalTableManager.getSelectedElement();
		if(bt != null){
			selectionModel = bt.getSelectionModel();
			if(selectionModel != null){
				selectionModel.addSelectionListener(this);
			}
		}
	}

	/**
	 * Replaces all rows and columns and rebuilds the sorter and the fixed column widths;
	 * changeTableModel and changeTableColumn both load data through here.
	 */
	private void setTableModelData(Object[][] data, Object[] columnNames) {
		LOGGER.finest("setTableModelData in");
		DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
		// The old sorter is removed and the data emptied first, so no sorter is left mapping rows
		// of the previous data while the new vectors are installed.
		table.setRowSorter(null);
		tableModel.setDataVector(new Vector(), new Vector());
		tableModel.setDataVector(data, columnNames);
		countLabel.setDisplayed(table.getRowCount());
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);
		DigitFormatStringComparator comparator = new DigitFormatStringComparator();
		// A sorter is installed only when there are at least two columns. String columns from
		// index 1 on compare with DigitFormatStringComparator, while column 0 and columns of other
		// classes keep the sorter's default ordering.
		if(tableModel.getColumnCount() > 1){
			int n = columnNames.length;
			for(int i=1;i<n;i++){
				if(tableModel.getColumnClass(i) == String.class){
					sorter.setComparator(i, comparator);
				}
			}
			table.setRowSorter(sorter);
		}
		TableColumnModel columnModel = table.getColumnModel();
		if (columnModel != null && columnModel.getColumnCount() > 0) {
			// Column 0 is pinned to 20 pixels for the check flag, and column 1 is collapsed to 0
			// so the ID stays in the model for lookups but is never visible.
			TableColumn column0 = columnModel.getColumn(0);
			column0.setMinWidth(20);
			column0.setPreferredWidth(20);
			column0.setMaxWidth(20);
			column0.setResizable(false);

			if (columnModel.getColumnCount() > 1) {
				TableColumn column1 = table.getColumnModel().getColumn(1);
				column1.setMinWidth(0);
				column1.setMaxWidth(0);
				column1.setResizable(false);
			}
		}
		LOGGER.finest("setTableModelData out");
	}

	/**
	 * If the header has grown wider than the table body, auto-resize is switched back on so the
	 * columns fill the available width again.
	 */
	public void paintComponent(Graphics g) {
		// ヘッダーの幅がテーブルよりも広ければ自動リサイズを再開する
		if (table.getTableHeader().getWidth() > table.getWidth()) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}
		super.paintComponent(g);
	}

	/**
	 * 外部からテーブルを更新する際、このメソッドを使用する。
	 * 
	 * @param data
	 * @param columnNames
	 */
	public void changeTableModel(Object[][] data, Object[] columnNames) {
		setTableModelData(data, columnNames);
	}

	/**
	 * モデルの変更は行われないがカラムだけが変更された時に使用する
	 * @param data
	 * @param columnNames
	 */
	public void changeTableColumn(Object[][] data, Object[] columnNames) {
		// Reloads the data but keeps each column's width and sort order, matched by header name
		// rather than by position, so a column that survives among added or removed columns gets
		// its old settings back.
		LOGGER.fine("changeTableColumn in");
		// 現在のカラム情報を保存する
		int prevRowCount = table.getRowCount();
		Map<String, ColumnWidthSortInfoQueue> prevColumnInfoMap = new HashMap<String, ColumnWidthSortInfoQueue>();

		// 現在自動リサイズがオンなら一度OFFにする
		boolean isPrevAutoResize = false;
		// Auto-resize is switched off during the swap so the restored widths are not
		// redistributed; at the end it is switched back on only when the columns do not fill the
		// viewport.
		if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			isPrevAutoResize = true;
		}
		
		// Nothing is recorded when the table was empty, and only the first sort key is kept.
		if (prevRowCount > 0) {
			int sortKeyColumn = -1;
			SortOrder sortOrder = null;
			List<? extends RowSorter.SortKey> sortKeyList = table.getRowSorter().getSortKeys();
			if (sortKeyList != null && sortKeyList.size() > 0) {
				sortKeyColumn = sortKeyList.get(0).getColumn();
				sortOrder = sortKeyList.get(0).getSortOrder();
			}
			for (int i = 0; i < table.getColumnCount(); i++) {
				TableColumn column = table.getColumnModel().getColumn(i);
				String name = (String)column.getHeaderValue();
				Integer width = 0;
				// With auto-resize on, the current widths are layout results, so a null width is
				// stored and the column is later sized from its content instead.
				if(isPrevAutoResize){
					width = null; //このケースでは幅指定を復元しない。
				}else{
					width = column.getWidth();
				}
				// Each header name holds a queue with one entry per column of that name, added in
				// column order, so duplicate names each keep their own width and sort order.
				ColumnWidthSortInfoQueue queue = prevColumnInfoMap.get(name);
				if(queue == null){
					queue = new ColumnWidthSortInfoQueue();
					prevColumnInfoMap.put(name, queue);
				}
				if(i == sortKeyColumn){
					queue.add(new ColumnWidthSortInfo(width, sortOrder));
				}else{
					queue.add(new ColumnWidthSortInfo(width, null));
				}
			}
		}

		// モデルのデータを変更する
		activeRow = -1;
		setTableModelData(data, columnNames);
		//Measuremnet選択を表示する。
		displaySelection();
		
		// sumWidth totals the widths given to the columns, for comparison with the viewport width
		// afterwards.
		int sumWidth = 0;
		// カラムの幅、ソートを元に戻す
		// 上でカラム名を使って保存しているので、変化後も同じ名前のカラムに復元される
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			String name = (String)column.getHeaderValue();
			ColumnWidthSortInfoQueue queue = prevColumnInfoMap.get(name);
			SortOrder sortOrder = null;
			Integer width = null;
			if (queue != null) {
				ColumnWidthSortInfo columnInfo = queue.get();
				if(columnInfo != null){
					width = columnInfo.getWidth();
					sortOrder = columnInfo.getSortOrder();
				}
			}

			// 列幅を設定
			if (width != null) {
				sumWidth += width;
				column.setPreferredWidth(width);
			} else {
				// A column without a saved width is sized to the wider of its row-0 cell and its
				// header as rendered; for example, a cell preferring 64 pixels under a header
				// preferring 90 gets 90. With no rows, the column is left alone and adds nothing
				// to sumWidth.
				if(table.getRowCount() > 0){
					TableCellRenderer rend = table.getCellRenderer(0, i);
					Object value = table.getValueAt(0, i);
					Component comp = rend.getTableCellRendererComponent(table, value, false, false, 0, i);
					int maxWidth = comp.getPreferredSize().width;
					TableCellRenderer headerRenderer = column.getHeaderRenderer();
					if(headerRenderer == null){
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
			
			// ソートを設定
			if (sortOrder != null) {
				// setSortKeys replaces any keys set before, so only the last restored order takes
				// effect.
				List<RowSorter.SortKey> sortKeyList = new ArrayList<RowSorter.SortKey>();
				sortKeyList.add(new RowSorter.SortKey(i, sortOrder));
				table.getRowSorter().setSortKeys(sortKeyList);
			}
		}
		
		
		int scrollPaneWidth = scrollPane.getViewport().getWidth();
		//scrollPane.getViewport()が表示前はgetWidth()で取得すると0になるのでその場合はgetPreferredSizeで取得する。
		if(scrollPaneWidth == 0){
			scrollPaneWidth = (int)scrollPane.getViewport().getPreferredSize().getWidth(); 
		}
		// For example, columns of 20, 0, 80 and 120 pixels sum to 220. A 300-pixel viewport would
		// leave empty space, so auto-resize is turned on to spread the columns, while a 200-pixel
		// viewport keeps them at their widths. A viewport that is still 0 after the fallback also
		// enables auto-resize.
		if(scrollPaneWidth > sumWidth || scrollPaneWidth == 0){
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		}
		// Runs last so the active row is found in the final sort order.
		displayActive();
		LOGGER.fine("changeTableColumn out");
	}



	/**
	 * Handles check-box toggles, clearing the active row by clicking it a second time, and the
	 * web-search popup.
	 */
	private class TableMouseListener extends MouseAdapter {
		/**
		 * The last popup shown; while it is visible, a click on the active row does not clear it.
		 */
		private WebSearchMenu menu;
		TableMouseListener() {
		}

		public void mouseClicked(MouseEvent e) {
			JTable table = (JTable) e.getSource();
			int clickedRow = table.rowAtPoint(e.getPoint());
			int clickedColumn = table.columnAtPoint(e.getPoint());
			// A click in column 0 toggles that row's check flag. A click elsewhere clears the
			// active entry only when it hits the already active row and was not the click that
			// made it active. The list selection listener runs when the button is pressed and sets
			// tableSelectionChanged, so the first click activates a row and a second click on the
			// same row deactivates it.
			if (clickedColumn == 0 && clickedRow >= 0) {
				buttonPushed(clickedRow);
			}else if(clickedColumn > 0 && activeRow >= 0) {
				if(!tableSelectionChanged && clickedRow == activeRow && (menu == null || !menu.isVisible())){//画面上で選択された行と同じ行のセルをクリックしたらクリアする。
					table.clearSelection();
					activeRow = -1;
					if(selectionModel != null){
						selectionModel.setActive(null);
					}	
				}
				tableSelectionChanged = false;
			}
		}
		public void mousePressed(MouseEvent e) {
			// Checked on both press and release because, depending on the platform, the popup
			// trigger arrives with either one.
			if(e.isPopupTrigger()){
				handlePopupTrigger(e);
			};
		}
		public void mouseReleased(MouseEvent e) {
			if(e.isPopupTrigger()){
				handlePopupTrigger(e);
			};
		}
		private void handlePopupTrigger(MouseEvent e){
			// Needs the ID column and a row under the pointer; the ID is read from column 1 of the
			// view row and passed to the web-search menu.
			if(table.getColumnCount() < 2){return;}
			int clickedRow = table.rowAtPoint(e.getPoint());
			if(clickedRow < 0){return;}
			IWebSearchManager manager = new BiologicalTableWebSearchManager(biologicalTable.getID());
			menu = new WebSearchMenu(manager, (String)table.getValueAt(clickedRow, 1));
			menu.show(e.getComponent(), e.getX(), e.getY());
		}

		/**
		 * value is the flag before the toggle. False means the row is being checked, so its entry
		 * is added to the model's selection unless it is already there; true means the row is
		 * being unchecked, and the matching selection is removed. isSelectChangedByMyself is
		 * raised first so the resulting selectionChanged leaves the sort order and scroll position
		 * alone.
		 */
		private void buttonPushed(int row) {
			isSelectChangedByMyself = true;
			Boolean value = (Boolean) table.getValueAt(row, 0);
			table.setValueAt(!value, row, 0);
			String targetID = (String)table.getValueAt(row, 1);
			LOGGER.finest("ID = "+targetID);
			BiologicalEntrySelection[] selections = selectionModel.getSelection();
			
			BiologicalEntrySelection targetEntrySelection = null;
			for(BiologicalEntrySelection entrySelection:selections){
				if(targetID.equals(entrySelection.getEntry().getID())){
					targetEntrySelection = entrySelection;
					break;
				}
			}
			if(value == false){
				if(targetEntrySelection == null){
					// The entry is fetched from the manager's currently selected table, not from
					// the biologicalTable field.
					IBiologicalTable biologicalTable = SubioPlatform.getInstance().getBiologicalTableManager().getSelectedElement();
					targetEntrySelection = new BiologicalEntrySelection(biologicalTable.getEntry(targetID));
					selectionModel.addSelection(targetEntrySelection);
				}
			}else{
				if(targetEntrySelection != null){
					selectionModel.removeSelection(targetEntrySelection);
				}
			}
			table.repaint();
		}
	}

	/**
	 * Takes a view row, reads its hidden ID and makes that entry the model's active one. The
	 * model's activeChanged callback then sets activeID and re-highlights the row through
	 * displayActive. If no entry has that ID, only activeRow changes.
	 */
	private void setActiveID(int row) {
		this.activeRow = row;
		String ID = (String) table.getValueAt(row, 1);
		IBiologicalTable biologicalTable = SubioPlatform.getInstance().getBiologicalTableManager().getSelectedElement();
		IBiologicalEntry entry = biologicalTable.getEntry(ID);
		if(selectionModel != null && entry != null){
			selectionModel.setActive(new BiologicalEntrySelection(entry));
		}
		LOGGER.info("selected ID=" + ID);
	}

	/**
	 * Standalone demo that loads sample rows, each with a flag, a name and two values; two buttons
	 * swap between a four-column and a three-column data set through setTableModelData.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("BiologicalTable Table");
		final BiologicalTableTablePanel biologicalTable = new BiologicalTableTablePanel();
		Container ctnr = frame.getContentPane();
		ctnr.add(biologicalTable);
		ctnr.setLayout(new BoxLayout(ctnr, BoxLayout.Y_AXIS));

		final String[] header = new String[] { "slct", "商品名", "値段", "個数" };
		final Object[][] data = new Object[][] { { true, "アイテム１", "100", "10" }, { true, "アイテム２", "200", "20" }, { true, "アイテム３", "300", "30" }, { true, "アイテム４", "400", "40" },
				{ false, "アイテム５", "500", "50" }, { false, "アイテム６", "600", "60" }, { false, "アイテム７", "700", "70" }, { false, "アイテム８", "800", "80" }, };

		final String[] header2 = new String[] { "slct", "商品名", "値段" };
		final Object[][] data2 = new Object[][] { { true, "アイテム１", "100" }, { false, "アイテム２", "200" }, { false, "アイテム３", "300" }, { false, "アイテム４", "400" },
				{ false, "アイテム５", "500" }, };

		biologicalTable.setTableModelData(data, header);

		frame.setSize(300, 200);
		JButton changeButton = new JButton("Change Table1");
		changeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				biologicalTable.setTableModelData(data, header);
			}
		});
		JButton changeButton2 = new JButton("Change Table2");
		changeButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				biologicalTable.setTableModelData(data2, header2);
			}
		});
		frame.getContentPane().add(changeButton);
		frame.getContentPane().add(changeButton2);
		frame.setVisible(true);
	}

	/**
	 * Finds the model row whose column 1 equals activeID, selects its view row and records it in
	 * activeRow; if activeID is set but absent from the data, the selection and activeRow are left
	 * unchanged.
	 */
	private void displayActive() {
		if (activeID != null) {
			TableModel model = table.getModel();
			for(int i = 0; i < table.getRowCount(); i++){
				if(activeID.equals(model.getValueAt(i, 1))){
					ListSelectionModel selectionModel = table.getSelectionModel();
					// The model index is converted because the table may be sorted, and selection
					// works on view rows.
					int row = table.convertRowIndexToView(i);
					selectionModel.setSelectionInterval(row,  row);
					activeRow = row;
					return;
				}
			}
		} else {// 選択がなかったら全クリア
			activeRow = -1;
			table.clearSelection();
		}
	}
	
	/**
	 * Rewrites column 0 from selectedIDSet and updates the selected count. Unless the change came
	 * from this panel's own check box, it then sorts by column 0 descending so checked rows come
	 * first and scrolls back to the top, keeping the column widths across the sort-key reset.
	 */
	private void displaySelection(){
		// Without a selection set or without rows, only the selected count is reset to 0.
		if(selectedIDSet == null || table.getRowCount() == 0){
			countLabel.setSelected(0);
			return;
		}
		TableModel tableModel = table.getModel();
		for(int i=0;i<tableModel.getRowCount();i++){
			String measuremnetID = (String)tableModel.getValueAt(i, 1);
			if(selectedIDSet.contains(measuremnetID)){
				tableModel.setValueAt(true, i, 0);
			}else{
				tableModel.setValueAt(false, i, 0);
			}
		}
		countLabel.setSelected(selectedIDSet.size());
		// A self-made change is consumed here, once, and the next change from elsewhere re-sorts
		// again.
		if(isSelectChangedByMyself){
			isSelectChangedByMyself = false;
		}else{
			// カラム幅、ソート順返し		 
			int columnWidths[] = new int[table.getColumnCount()];
			
			int n = table.getColumnCount();
			for (int i = 0; i < n; i++) {
				// Preferred widths are captured while auto-resize is on and actual widths while it
				// is off; they are written back below after the sort keys are cleared.
				if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
					columnWidths[i] = table.getColumnModel().getColumn(i).getPreferredWidth();
				} else {
					columnWidths[i] = table.getColumnModel().getColumn(i).getWidth();
				}
			}
			RowSorter<? extends  TableModel> sorter = table.getRowSorter();
			sorter.setSortKeys(null);
			// Columns 0 and 1 are fixed again at 20 and 0 pixels, and columns from 1 on get their
			// captured widths back; column 1 stays at 0 because of its maximum width.
			TableColumn column0 = table.getColumnModel().getColumn(0);
			column0.setMinWidth(20);
			column0.setMaxWidth(20);
			column0.setResizable(false);

			// IDの1番目のカラムは非表示にする
			TableColumn column1 = table.getColumnModel().getColumn(1);
			column1.setMinWidth(0);
			column1.setMaxWidth(0);
			column1.setResizable(false);
			
			int n1 = table.getColumnCount();
			for (int i = 1; i < n1; i++) {
				table.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
				table.getColumnModel().getColumn(i).setWidth(columnWidths[i]); // setWidthしないと表示領域が狭くなった時に反映されない
			}

			List<RowSorter.SortKey> sortKeyList = new ArrayList<RowSorter.SortKey>();

			// 選択された行が先頭に来るよう0番目のカラムで降順ソートする
			sortKeyList.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
			// Boolean values sort false before true, so descending order lists checked rows first;
			// for example, flags false, true, false, true show the two true rows at the top.
			table.getRowSorter().setSortKeys(sortKeyList);
			// Scrolls to the top so the checked rows that were just moved there are in view.
			scrollPane.getViewport().setViewPosition(new Point(0, 0));
		}
	}
	/**
	 * Turns table selection into model activity: selecting a data cell in a row other than
	 * activeRow makes that row active and marks the change for the click handler.
	 */
	private class ListSelectionAdaptor implements ListSelectionListener{
		public void valueChanged(ListSelectionEvent e) {
			int row = table.getSelectedRow();
			int column = table.getSelectedColumn();
			if(row >= 0){
				if(column > 0){
					if(activeRow != row){
						setActiveID(row);
						tableSelectionChanged = true;
					}
				}else if(column == 0){
					// Selecting in column 0 only toggles a check, so the selection is moved back
					// to column 1 of the active row to keep it highlighted, or cleared when no row
					// is active. The re-selection fires this listener again with column 1 on
					// activeRow, and that second call changes nothing.
					if(activeRow >= 0 && activeRow < table.getRowCount()){
						//クリックされたのがselectionのカラムだったら２つのカラムを選択して見た目にactiveが選択されているように見せる。
						table.setRowSelectionInterval(activeRow, activeRow);
						table.setColumnSelectionInterval(1, 1);
					}else{
						table.clearSelection();
					}
				}
			}
		}		
	}
	
	/**
	 * Releasing an arrow key, or either of the two other listed key codes, resets
	 * tableSelectionChanged; after moving the active row by keyboard, the next click on that row
	 * therefore clears it.
	 */
	private class TableKeyListener extends KeyAdapter{
		public void keyReleased(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == 224 || e.getKeyCode() == 225){
				tableSelectionChanged = false;
			}	
		}
	}

	/**
	 * Case-insensitive form of the search.
	 */
	public boolean find(String word) {
		return find(word, false);
	}

	/**
	 * Compiles word as a regular expression and replaces the model's selection with every entry
	 * that has a data cell matching the whole cell text; the selection is left empty when nothing
	 * matches. Returns whether any row matched. An invalid pattern prints its stack trace, leaves
	 * the selection as it was and returns false.
	 */
	public boolean find(String word, boolean isSensitive) {
		LOGGER.fine("find in");
		boolean isMatch = false;
		try {
			Pattern pattern = null;
			if(isSensitive){
				pattern = Pattern.compile(word);
			}else{
				pattern = Pattern.compile(word, Pattern.CASE_INSENSITIVE);
			}
			IBiologicalTable biologicalTable = SubioPlatform.getInstance().getBiologicalTableManager().getSelectedElement();
			Set<String> matchedIDSet = new HashSet<String>();
			TableModel tableModel = table.getModel();
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				// Columns 0 and 1 are skipped, so the check flag and hidden ID are never searched,
				// and a null cell is tested as the text "null". matches() needs the whole value to
				// match: "chr1" matches a cell "chr1" but not "chr10".
				for (int j = 2; j < tableModel.getColumnCount(); j++) {
					Object obj = tableModel.getValueAt(i, j);
					String value = null;
					if(obj instanceof String){
						value = (String)obj;
					}else{
						value = String.valueOf(obj);
					}
					Matcher matcher = pattern.matcher(value);
					if (matcher.matches()) {
						matchedIDSet.add((String)tableModel.getValueAt(i, 1));
						// One matching cell is enough, so the row's ID is added and its other
						// columns are skipped.
						break;
					}
				}
			}
			Set<BiologicalEntrySelection> selectionSet = new HashSet<BiologicalEntrySelection>();
			if(matchedIDSet.size() > 0){
				isMatch = true;
				for(IBiologicalEntry iEntry:biologicalTable.getEntries(matchedIDSet.toArray(new String[]{}))){
					selectionSet.add(new BiologicalEntrySelection(iEntry));
				}
			}
			selectionModel.setSelection(selectionSet.toArray(new BiologicalEntrySelection[]{}));
		} catch (PatternSyntaxException ex) {
			// Syntax error in the regular expression
			ex.printStackTrace();
		}
		LOGGER.fine("find out");
		return isMatch;
	}

	/**
	 * Serves both the copy button and the save button, telling them apart by the event source.
	 */
	private class ActionAdapter implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == saveButton){
				// The column chooser returns the chosen columns as a model, or null when
				// cancelled, which ends the action.
				SelectColumnsToExportWindow window = new SelectColumnsToExportWindow(SubioPlatform.getInstance().getMainFrame(), table, 1, "OK");
				TableModel tableModelToExport = window.showWindow();
				if(tableModelToExport == null){return;}

				AdvancedFileChooser fileChooser = new AdvancedFileChooser();
				fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("tab delimited file(*.txt)", "txt"));
				String fileName;
				// The default file name includes the table's name when one is set; for example, a
				// table named X gives Genome(X).txt.
				if(biologicalTable != null){
					fileName = "Genome(" + biologicalTable.getName() + ").txt";
				}else{
					fileName = "Genome.txt";
				}
				fileChooser.setSelectedFile(new File(fileName));
				if(JFileChooser.APPROVE_OPTION != fileChooser.showSaveDialog(SubioPlatform.getInstance().getMainFrame())){return;}
		
				TableTextExporter tableExporter = new TableTextExporter(fileChooser.getSelectedFile(),tableModelToExport, SubioPlatform.getInstance().getMainFrame());
				tableExporter.start();

			}else if(e.getSource() == copyButton){
				SelectColumnsToExportWindow window = new SelectColumnsToExportWindow(SubioPlatform.getInstance().getMainFrame(), table, 1);
				TableModel tableModelToExport = window.showWindow();
				if(tableModelToExport == null){return;}
				TableWriter tw = null;
				try{
					// Copies the chosen columns to the system clipboard. Running out of memory is
					// logged and shown in a dialog, and the writer is closed whatever happens.
					tw = new TableWriter(Toolkit.getDefaultToolkit().getSystemClipboard());
					tw.write(tableModelToExport);
				}catch(OutOfMemoryError ex){
					String message = "There is not enough memory to copy data.";
					LOGGER.log(Level.WARNING, message, ex);
					OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), message);
				}catch(IOException ex){
					//Can not write to ClipBoard.
				}finally{
					if(tw != null){try{tw.close();}catch(IOException ex){}}
				}
			}
		}
	}
	
	public void setBiologicalTable(IBiologicalTable biologicalTable){
		this.biologicalTable = biologicalTable;
	}
	/**
	 * Label showing the displayed row count and the selected entry count; each setter redraws the
	 * full text, for example "Displayed : 8  Selected : 3".
	 */
	private static class CountLabel extends JLabel{
		private static final long serialVersionUID = 8147204953868029963L;
		private int displayed = 0;
		private int selected = 0;
		CountLabel(){
			setText(getDisplaySentence());
		}
		public void setDisplayed(int displayed){
			this.displayed = displayed;
			setText(getDisplaySentence());
		}
		public void setSelected(int selected){
			this.selected = selected;
			setText(getDisplaySentence());
		}
		private String getDisplaySentence(){
			return "Displayed : "+ displayed+"  Selected : "+selected;
		}
	}
	/**
	 * Called by the selection model when its active entry changes, including after setActiveID. It
	 * records the new ID (null when there is none), resets tableSelectionChanged and moves the
	 * highlight.
	 */
	@Override
	public void activeChanged(BiologicalEntrySelectionEvent e) {
		LOGGER.fine("activeChanged in");
		BiologicalEntrySelectionModel selectionModel = (BiologicalEntrySelectionModel)e.getSource();
		BiologicalEntrySelection activeSelection = selectionModel.getActive();
		if(activeSelection == null){
			activeID = null;
		}else{
			activeID = activeSelection.getEntry().getID();
		}
		tableSelectionChanged = false;
		displayActive();
		LOGGER.fine("activeChanged out");
	}
	/**
	 * Rebuilds selectedIDSet from the model and enables region saving only for a non-empty
	 * selection. With an empty table it stops there and keeps the set for displaySelection when
	 * changeTableColumn later loads data.
	 */
	@Override
	public void selectionChanged(BiologicalEntrySelectionEvent e) {
		LOGGER.fine("selectionChanged in");
		BiologicalEntrySelectionModel selectionModel = (BiologicalEntrySelectionModel)e.getSource();
		BiologicalEntrySelection[] entries = selectionModel.getSelection();
		selectedIDSet = new HashSet<String>();
		for(BiologicalEntrySelection entrySelection:entries){
			selectedIDSet.add(entrySelection.getEntry().getID());
		}
		saveRegionButton.setEnabled(!selectedIDSet.isEmpty());
		if(table.getColumnCount() <= 0 || table.getRowCount() <= 0){return;}
		displaySelection();
		displayActive();
		LOGGER.fine("selectionChanged out");
	}
	/**
	 * Follows the manager's table choice by unregistering from the old table's selection model and
	 * registering with the new one, so callbacks come only from the current table. The selected
	 * IDs and active ID are dropped on every change, even when no table is selected.
	 */
	private class BiologicalTableManagerListener implements PropertyChangeListener{
		public void propertyChange(PropertyChangeEvent evt) {
			IBiologicalTableManager manager = (IBiologicalTableManager)evt.getSource();
			if(!manager.isSelectionEmpty()){
				IBiologicalTable bt = manager.getSelectedElement();
				if(bt != null){
					if(selectionModel != null){
						selectionModel.removeSelectionListener(BiologicalTableTablePanel.this);
					}
					selectionModel = bt.getSelectionModel();
					if(selectionModel != null){
						selectionModel.addSelectionListener(BiologicalTableTablePanel.this);
					}
				}
			}
			if(selectedIDSet != null){selectedIDSet.clear();}
			activeID = null;
		}
	}
}
