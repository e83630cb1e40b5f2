/*
 * Shows a data sheet as two stacked tables that act as one: a grey, read-only upper table of label
 * rows under the only visible header, and a lower table of measurement rows whose column 0 holds a
 * Boolean selection flag and column 1 the measurement ID. The two tables share one horizontal
 * scroll bar, and column widths flow from the upper header to the lower columns. Sort keys set on
 * the upper sorter are forwarded to the lower sorter, while the upper rows stay in place. As a
 * MeasurementSelectionListener, the panel mirrors the selection set and the active measurement of
 * a MeasurementSelectionModel into the flag column and the lower row selection, and it sends
 * clicks back to that model. changeTableColumn loads new data and carries column widths and the
 * sort over by header name; the toolbar copies the tables as tab-separated text or saves them as
 * one file or three.
 */
package jp.elvera.ui.analysis.datasheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.preference.IPlatformPreference;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.ui.analysis.AddSelectedButtonRenderer;
import jp.elvera.ui.analysis.ColumnWidthSortInfo;
import jp.elvera.ui.analysis.ColumnWidthSortInfoQueue;
import jp.elvera.ui.component.DigitFormatStringComparator;
import jp.elvera.ui.component.SaveMeasurementListAction;
import jp.elvera.ui.component.TableTextSaver;

/*
 * テーブルデータを表示するパネル
 * 
 */
public class DataSheetCombinedTablePanel extends JPanel implements MeasurementSelectionListener {
    private static final Logger LOGGER = Logger.getLogger(DataSheetCombinedTablePanel.class.getName());

    // data objects
    private DefaultTable upperTable;
    /**
     * Lower rows, one per measurement; column 0 is the selection flag that flag clicks and
     * displaySelection rewrite, and column 1 is the measurement ID that the lookups, the exports
     * and the row filter read.
     */
    private DefaultTable lowerTable;
    private JTableHeader upperHeader;
    /**
     * Its height is forced to zero in initialize, so only the upper header is visible and it
     * labels both tables.
     */
    private JTableHeader lowerHeader;
    private TableRowSorter<DefaultTableModel> upperRowSorter;
    /**
     * Gets its sort keys from the listener on upperRowSorter and carries the measurement row
     * filter; changeTableColumn reads its first key to remember the sort.
     */
    private TableRowSorter<DefaultTableModel> lowerRowSorter;
    private final Color UPPER_TABLE_BACKGROUND_COLOR = new Color(210, 215, 218);
    private JScrollPane upperScrollPane;
    private JScrollPane lowerScrollPane;
    /**
     * Set by buttonPushed before it changes mlModel, so the next displaySelection skips rewriting
     * the flag column, resorting and scrolling; displaySelection resets it after skipping once.
     */
    private boolean isSelectChangedByMyself;
    /* Measurement Selection Event Handling */
    // 現在のMeasurementSelectionを保持するモデル
    private MeasurementSelectionModel mlModel;
    // 現在指定されているactive ID
    private String activeMeasurementID;
    // ui objects
    private JButton saveButton;
    private JButton copyButton;
    private JButton saveMesurementButton;
    private JLabel displayLabel;
    /**
     * Selected count for the label, taken from measurementSet's size rather than counted from the
     * flag column.
     */
    private int selected = 0;
    /**
     * Copy of the model's selection from the last selectionChanged; it stays null until then, and
     * displaySelection treats null as nothing selected.
     */
    private HashSet<String> measurementSet;
    // ListSelectionListener
    private boolean tableSelectionChanged = false;
    private static final int INVALID_ACTIVE = -1;
    /**
     * View index, after sort and filter, of the active row in lowerTable, or INVALID_ACTIVE; it is
     * compared with getSelectedRow and rowAtPoint, which also return view indices.
     */
    private int activeRow = INVALID_ACTIVE;

    /**
     * Used only to build the default output file and folder names; null gives the plain Datasheet
     * names.
     */
    private IDataset dataset;

    /**
     * non-public constructor
     */
    DataSheetCombinedTablePanel() {
        // Package-private; the panel starts empty and gets data through changeTableColumn, its
        // selection model through setMlModel and its dataset through setDataset.
        initialize();
    }

    /**
     * initialization component
     */
    private void initialize() {
        // テーブルを配置するコンポーネント
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Top row of the panel: the count label, then a toolbar with the copy, save and
        // save-selection buttons.
        JPanel panel = new JPanel();
        add(panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        // テーブルの行数をラベルで表示する
        displayLabel = new JLabel();
        // Runs before lowerTable exists, so at this point the label shows a displayed count of 0.
        setDisplaySentence();
        panel.add(displayLabel);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        panel.add(toolBar);

        // テーブルデータをコピーするコンポーネント
        copyButton = new JButton(UIManager.getIcon("subio.copyIcon"));
        toolBar.add(copyButton);
        copyButton.setFocusable(false);
        copyButton.setToolTipText("Copy Table");
        // Copy and save each get their own ActionAdapter, which tells them apart by the event
        // source.
        copyButton.addActionListener(new ActionAdapter());

        // テーブルデータをファイルに出力するコンポーネント
        saveButton = new JButton(UIManager.getIcon("subio.saveIcon"));
        toolBar.add(saveButton);
        saveButton.setFocusable(false);
        saveButton.setToolTipText("Save a Text File");
        saveButton.addActionListener(new ActionAdapter());

        
        // メイン画面の選択状態を保存
        saveMesurementButton = new JButton(new SaveMeasurementListAction());
        // The behaviour comes from SaveMeasurementListAction; here only the icons are set and the
        // text is hidden. selectionChanged later enables the button only while some measurement is
        // selected.
        saveMesurementButton.setIcon(UIManager.getIcon("saveSelectedMeasurementsSmallIcon"));
        saveMesurementButton.setDisabledIcon(UIManager.getIcon("saveSelectedMeasurementsSmallDisabledIcon"));
        toolBar.add(saveMesurementButton);
        saveMesurementButton.setFocusable(false);
        saveMesurementButton.setHideActionText(true);

        toolBar.add(Box.createGlue());
        panel.add(Box.createGlue());

        // テーブル
        JPanel panel_1 = new JPanel();
        panel_1.setLayout(new BorderLayout());
        add(panel_1);

        // スクロールペインの作成
        // 横スクロールは下段のみ
        upperScrollPane = new JScrollPane(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Both panes always reserve a vertical bar, so their viewports get the same width inside
        // the shared panel; only the lower pane shows a horizontal bar.
        lowerScrollPane = new JScrollPane(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // スクロールバーを連動させる
        JScrollBar lowerBar = upperScrollPane.getHorizontalScrollBar();
        lowerScrollPane.setHorizontalScrollBar(lowerBar);

        // new table
        upperTable = new DefaultTable(new DefaultTableModel());
        // Cells are never editable through the UI; the flag column changes only through the
        // setValueAt calls in this class.
        lowerTable = new DefaultTable(new DefaultTableModel()
        {
            // Reports the class of the first non-null value in the column, scanning rows from the
            // top, or Object when there are no rows or all values are null. For example, a column
            // 0 of Boolean flags reports Boolean, so the Boolean renderer and TableRowSorter's
            // Comparable ordering apply to it.
            public Class getColumnClass(int column) {
                if (getRowCount()>0) {
                    int n=getRowCount();
                    for (int i=0; i<n; i++) {
                        if (getValueAt(i,column) != null)
                            return getValueAt(i,column).getClass();
                    }
                }
                return Object.class;
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        // 上部のテーブルは編集不可且つグレー色
        upperTable.setBackground(UPPER_TABLE_BACKGROUND_COLOR);
        // Disabled so the label rows take no mouse selection; their values are set only through
        // the model.
        upperTable.setEnabled(false);
        // ヘッダ
        upperHeader = upperTable.getTableHeader();
        lowerHeader = lowerTable.getTableHeader();
        // Builds sorters for the still-empty models; setTableModelData builds new ones each time
        // non-empty data is loaded.
        setRowSorters();

        // 上段ヘッダのキャラに合わせて下段ヘッダの幅を強制的に変える
        upperHeader.getColumnModel().addColumnModelListener(new TableColumnModelListener(){

            @Override
            public void columnAdded(TableColumnModelEvent event) { }

            @Override
            public void columnMarginChanged(ChangeEvent event) {
                // Runs on every width change of an upper column, including changes made by
                // auto-resize, so the lower columns follow at once.
                fitWidthOfLowerTable();
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) { }

            @Override
            public void columnRemoved(TableColumnModelEvent event) { }

            @Override
            public void columnSelectionChanged(ListSelectionEvent event) { }
        });

        // 下部テーブル
        lowerHeader.setResizingAllowed(false);
        // Zero maximum, minimum and preferred heights hide the lower header, so the lower rows sit
        // directly under the upper table; resizing is off because its widths copy the upper
        // header.
        lowerHeader.setMaximumSize(new Dimension(lowerHeader.getMaximumSize().width, 0));
        lowerHeader.setMinimumSize(new Dimension(lowerHeader.getMinimumSize().width, 0));
        // PreferredSizeもセット
        lowerHeader.setPreferredSize(new Dimension(lowerHeader.getPreferredSize().width, 0));
        // Column order cannot change in either header, because the two tables and
        // fitWidthOfLowerTable pair columns by index.
        upperHeader.setReorderingAllowed(false);
        lowerHeader.setReorderingAllowed(false);

        // テーブルのPreferredScrollableViewportSise設定
        upperTable.setPreferredScrollableViewportSize(new Dimension(upperTable
                .getColumnModel().getTotalColumnWidth(), upperTable
                        .getRowCount() * upperTable.getRowHeight()));
        // Both tables are empty at this point, so these sizes are recomputed in setTableModelData
        // once rows exist.
        lowerTable.setPreferredScrollableViewportSize(new Dimension(upperTable
                .getColumnModel().getTotalColumnWidth(), lowerTable
                        .getRowCount() * lowerTable.getRowHeight()));
        upperScrollPane.setViewportView(upperTable);
        lowerScrollPane.setViewportView(lowerTable);

        // スクロールペインの配置
        panel_1.add(upperScrollPane, BorderLayout.NORTH);
        panel_1.add(lowerScrollPane, BorderLayout.CENTER);
        // テーブルのセルの表示をいじる
        AddSelectedButtonRenderer tableRenderer = new AddSelectedButtonRenderer();
        // 下段にボタンを配置する
        lowerTable.setDefaultRenderer(Object.class, tableRenderer);
        // getColumnClass reports value classes, so without these registrations Float, Double and
        // Boolean columns would get JTable's own class-based renderers instead of this one.
        lowerTable.setDefaultRenderer(Float.class, tableRenderer);
        lowerTable.setDefaultRenderer(Double.class, tableRenderer);
        lowerTable.setDefaultRenderer(Boolean.class, tableRenderer);
        // シングルセル選択
        lowerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // キー及びマウスリスナ
        lowerTable.addKeyListener(new TableKeyListener());
        // The key, mouse and selection listeners share tableSelectionChanged and activeRow to tell
        // a click that activates a row from a click that deactivates it.
        lowerTable.addMouseListener(new TableMouseListener());
        // ListSelectionListener
        lowerTable.getSelectionModel().addListSelectionListener(new ListSelectionAdaptor());

        // ロウのリサイズを可能にするためこうする
        upperTable.setRowResizable(true);
        lowerTable.setRowResizable(true);
    }

    /**
     * Copies each upper column's width, preferred width and limits onto the lower column at the
     * same index. It relies on both models having the same column count, which setTableModelData
     * ensures by giving both the same columnNames.
     */
    private void fitWidthOfLowerTable() {
        TableColumnModel upperColumnModel = upperHeader.getColumnModel();
        TableColumnModel lowerColumnModel = lowerHeader.getColumnModel();
        // 下段ヘッダの幅もあわせる
        for (int i = 0; i < upperColumnModel.getColumnCount(); i++) {
            lowerColumnModel.getColumn(i).setPreferredWidth(upperColumnModel.getColumn(i).getWidth());
            lowerColumnModel.getColumn(i).setWidth(upperColumnModel.getColumn(i).getWidth());
            lowerColumnModel.getColumn(i).setMaxWidth(upperColumnModel.getColumn(i).getMaxWidth());
            lowerColumnModel.getColumn(i).setMinWidth(upperColumnModel.getColumn(i).getMinWidth());
        }
    }

    /**
     * テーブルモデルのセット
     * 上段と下段を組み合わせた表を表示するようにする
     * 1. 上段
     * 2. 下段
     * @param data
     *            上段のデータ
     * @param data2
     *            下段のデータ
     * @param columnNames
     *            カラム名
     */
    private void setTableModelData(Object[][] data, Object[][] data2, Object[] columnNames) {
        // モデル(上部)
        DefaultTableModel upperModel = (DefaultTableModel) upperTable.getModel();
        // モデル(下部)
        DefaultTableModel lowerModel = (DefaultTableModel) lowerTable.getModel();

        // Null or empty data on either side takes this branch: the counts and the active row are
        // reset, and both models get the given arrays while the current sorters stay in place.
        if (data == null || data.length <= 0 || data2 == null || data2.length <= 0) {
            selected = 0;
            setDisplaySentence();
            activeRow = INVALID_ACTIVE;
            lowerTable.clearSelection();
            // TableModelにデータをセット
            upperModel.setDataVector(data, columnNames);
            lowerModel.setDataVector(data2, columnNames);
            return;
        }

        // TableModelにデータをセット
        lowerTable.setRowSorter(null);
        upperTable.setRowSorter(null);
        upperModel.setDataVector(new Vector(), new Vector());
        lowerModel.setDataVector(new Vector(), new Vector());
        upperModel.setDataVector(data, columnNames);
        lowerModel.setDataVector(data2, columnNames);
        setRowSorters();

        // テーブルのPreferredScrollableViewportSise設定
        lowerTable.setPreferredScrollableViewportSize(new Dimension(upperTable
                .getColumnModel().getTotalColumnWidth(), lowerTable
                        .getRowCount() * lowerTable.getRowHeight()));
        // 列のリサイズ不可
        Dimension d;
        // Preferred viewport heights use the loaded row counts; for example, 3 label rows at a row
        // height of 16 give the upper pane a preferred height of 48.
        d = new Dimension(upperTable
                .getColumnModel().getTotalColumnWidth(), upperTable
                        .getRowCount() * upperTable.getRowHeight());
        upperTable.setPreferredScrollableViewportSize(d);
        TableColumnModel columnModel = upperTable.getColumnModel();
        // Pins the flag column 0 to 20 pixels in both tables; the count check covers an empty
        // columnNames array.
        if (columnModel != null && columnModel.getColumnCount() > 0)
        {
            TableColumn column = columnModel.getColumn(0);
            column.setMinWidth(20);
            column.setPreferredWidth(20);
            column.setMaxWidth(20);
            column.setResizable(false);
        }
        columnModel = lowerTable.getColumnModel();
        if (columnModel != null && columnModel.getColumnCount() > 0) 
        {
            TableColumn column = columnModel.getColumn(0);
            column.setMinWidth(20);
            column.setPreferredWidth(20);
            column.setMaxWidth(20);
            column.setResizable(false);
        }

        // The new lower sorter has no filter yet, so the displayed count equals the number of
        // loaded rows.
        setDisplaySentence();
    }

    /**
     * 表示領域がテーブルより広い場合は自動幅調整とする
     */
    @Override
    public void paintComponent(Graphics g) {
        // Switches both tables to AUTO_RESIZE_SUBSEQUENT_COLUMNS once the upper viewport is wider
        // than the upper table, so the columns stretch to fill it. Nothing here switches back;
        // changeTableColumn turns auto-resize off before a load and chooses again afterwards.
        LOGGER.finest("upperScrollPane.getViewport().getWidth()=" + upperScrollPane.getViewport().getWidth());
        LOGGER.finest("upperTable.getWidth()=" + upperTable.getTableHeader().getWidth());
        if (upperScrollPane.getViewport().getWidth() > upperTable.getWidth()) {
            LOGGER.finest("set AUTO_RESIZE_SUBSEQUENT_COLUMNS");
            upperTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            lowerTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }
        super.paintComponent(g);
    }

    /**
     * テーブルのデータを変更する
     * 
     * @param data
     *            上段のデータ
     * @param data2
     *            下段のデータ
     * @param columnNames
     *            カラム名
     */
    public void changeTableColumn(Object[][] data, Object[][] data2, Object[] columnNames)
    {
        // Records, per header name, each old column's width (or null when auto-resize was on) and
        // its sort order, then loads the data and restores the selection and the active row. After
        // that it applies the recorded or measured widths and the sort, picks the resize mode, and
        // enables copy and save only when the lower table has rows.
        LOGGER.finest("changeTableColumn in");
        // Old state is recorded only when the lower table had rows; otherwise every new column
        // gets a measured width.
        int prevRowCount = lowerTable.getRowCount();
        // 現在のカラムと幅と昇順ソート情報を取得
        Map<String, ColumnWidthSortInfoQueue> prevColumnInfoMap = new HashMap<String, ColumnWidthSortInfoQueue>();
        boolean isPrevAutoResize = false;
        // Auto-resize is off during the load so that the widths set below act as plain preferred
        // widths; the null widths recorded in this case make every column be measured afresh.
        if (upperTable.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
            upperTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            lowerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            isPrevAutoResize = true;
        }
        // 行数が１以上の場合のみ保持する。
        if (prevRowCount > 0) {
            // 前のカラム状態を取得
            int sortKeyColumn = -1;
            SortOrder sortOrder= null;
            // Only the first sort key is carried over; its column index is compared with the old
            // column positions in the loop below.
            List<? extends RowSorter.SortKey> sortKeyList = lowerRowSorter.getSortKeys();
            if (sortKeyList!=null && sortKeyList.size()>0) {
                sortKeyColumn = sortKeyList.get(0).getColumn();
                sortOrder = sortKeyList.get(0).getSortOrder();
            }
            for (int i = 0; i < upperTable.getColumnCount(); i++) {
                TableColumn column = upperTable.getColumnModel().getColumn(i);
                // Header values are cast to String, so column names must be Strings; columns that
                // share a name each add one entry to that name's queue.
                String name = (String) column.getHeaderValue();
                ColumnWidthSortInfoQueue queue = prevColumnInfoMap.get(name);
                // 自動リサイズのときはnullを登録して整列のキャッシュとする
                Integer width = 0;
                if (isPrevAutoResize) {
                    width = null;
                } else {
                    width = column.getWidth();
                }
                if (queue == null) {
                    queue = new ColumnWidthSortInfoQueue();
                    prevColumnInfoMap.put(name, queue);
                }
                if (i==sortKeyColumn) {
                    queue.add(new ColumnWidthSortInfo(width, sortOrder));
                } else {
                    queue.add(new ColumnWidthSortInfo(width, null));
                }
            }
        }
        // 新しいデータをテーブルに登録
        activeRow = INVALID_ACTIVE;
        setTableModelData(data, data2, columnNames);
        // 選択及びsortが解除されてしまうため(リサイズする前後で変わるため)
        // 再設定する
        displaySelection();
        displayActive();
        // カラムの幅を設定
        int sumWidth = 0;
        // Example: old columns flag, ID, A, B with fixed widths 20, 80, 60, 60 and a descending
        // sort on A, then new columns flag, ID, B. B gets 60 with no sort, flag and ID keep 20 and
        // 80, and A's entry and its sort go unused.
        for (int i = 0; i < upperTable.getColumnCount(); i++) {
            TableColumn upperColumn = upperTable.getColumnModel().getColumn(i);
            TableColumn lowerColumn = lowerTable.getColumnModel().getColumn(i);
            String name = (String) upperColumn.getHeaderValue();
            ColumnWidthSortInfoQueue queue = prevColumnInfoMap.get(name);
            SortOrder sortOrder = null;
            Integer width = null;
            if (queue != null) {
                // get() supplies this name's next recorded entry, or null, in which case the
                // column is measured below.
                ColumnWidthSortInfo columnInfo = queue.get();
                if (columnInfo != null) {
                    width = columnInfo.getWidth();
                    sortOrder = columnInfo.getSortOrder();
                }
            }
            if (width != null) {
                sumWidth += width;
                upperColumn.setPreferredWidth(width);
                lowerColumn.setPreferredWidth(width);
            } else {
                // キャッシュがなかったからといってもいい幅にする
                // ヘッダと先頭にだけ注目するだけでいいや
                int maxWidth = 0;
                if (upperTable != null && upperTable.getRowCount() > 0) {
                    Object value = upperTable.getValueAt(0, i);
                    if (value != null) {
                        TableCellRenderer rend = upperTable.getCellRenderer(0, i);
                        Component comp = rend.getTableCellRendererComponent(upperTable, value, false, false, 0, i);
                        maxWidth = comp.getPreferredSize().width;
                    }
                }
                if (lowerTable != null && lowerTable.getRowCount() > 0) {
                    Object value = lowerTable.getValueAt(0, i);
                    if (value != null) {
                        TableCellRenderer rend = lowerTable.getCellRenderer(0, i);
                        value = lowerTable.getValueAt(0, i);
                        Component comp = rend.getTableCellRendererComponent(lowerTable, value, false, false, 0, i);
                        maxWidth = Math.max(comp.getPreferredSize().width, maxWidth);
                    }
                }
                // ヘッダ
                TableCellRenderer headerRenderer = upperColumn.getHeaderRenderer();
                if (headerRenderer == null) {
                    headerRenderer = upperTable.getTableHeader().getDefaultRenderer();
                }
                Object headerValue = upperColumn.getHeaderValue();
                Component headerComp = headerRenderer.getTableCellRendererComponent(
                        upperTable, headerValue, false, false, 0, i);
                maxWidth = Math.max(headerComp.getPreferredSize().width, maxWidth);
                sumWidth += maxWidth;
                upperColumn.setPreferredWidth(maxWidth);
                lowerColumn.setPreferredWidth(maxWidth);

            }
            // 前のソート状態をつける
            if (sortOrder != null) {
                List<RowSorter.SortKey> sortKeyList = new ArrayList<RowSorter.SortKey>();
                sortKeyList.add(new RowSorter.SortKey(i, sortOrder));
                upperRowSorter.setSortKeys(sortKeyList);
            }
        }
        LOGGER.finest("upperScrollPane.getViewport().getWidth()=" + upperScrollPane.getViewport().getWidth());
        LOGGER.finest("sumWidth=" + sumWidth);
        // For example, a 600-pixel viewport with columns summing to 450 switches to auto-resize,
        // while fixed widths summing to 800 stay and scroll. A zero viewport width also selects
        // auto-resize.
        if (upperScrollPane.getViewport().getWidth() > sumWidth ||
                upperScrollPane.getViewport().getWidth() == 0) {
            // 幅が大きいときは自動幅調整とする
            upperTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            lowerTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }

        // Copy and save need lower rows to export; the save-selection button is handled by
        // selectionChanged instead.
        JButton[] buttons = { saveButton, copyButton };
        boolean status = true;
        if (lowerTable.getModel().getRowCount() <= 0) {
            status = false;
        }
        for (JButton b : buttons) {
            b.setEnabled(status);
        }
        LOGGER.fine("changeTableColumn out");
    }

    /**
     * ロウ・ソータを設定する。
     * 上側のテーブルにのみＡＳＣ、ＤＥＳＣって書いているのに、
     * 実際にソートがかかるのは下側のテーブルなので二つのソータを連動させるようにする。
     */
    private void setRowSorters() {
        // Must run after the models have their columns, because the comparators below are set by
        // the column indices present now.
        upperRowSorter = new TableRowSorter<DefaultTableModel>((DefaultTableModel) upperTable.getModel());
        upperTable.setRowSorter(upperRowSorter);
        lowerRowSorter = new TableRowSorter<DefaultTableModel>((DefaultTableModel) lowerTable.getModel());
        lowerTable.setRowSorter(lowerRowSorter);

        // ソーターのソートキーが変更されたときの処理
        upperRowSorter.addRowSorterListener(
            (e)->{
                // Forwards every key change of the upper sorter, both header clicks and the
                // setSortKeys calls in this class, to the lower sorter; the indices match because
                // both models use the same column names.
                lowerRowSorter.setSortKeys(e.getSource().getSortKeys());
            }
        );

        // 上段の行は並べ替えないよう、すべてのカラムに常に等しいとみなす比較を設定する
        Comparator<?> dummy = new DummyComparator();
        for (int i = 0; i < upperTable.getModel().getColumnCount(); i++) {
            upperRowSorter.setComparator(i, dummy);
        }
        
        // Column 1 holds the measurement IDs; with two columns or fewer, the default ordering is
        // kept.
        if (lowerRowSorter.getModel().getColumnCount() > 2) {
            // フォーマットを整形してソート利用
            lowerRowSorter.setComparator(1, new DigitFormatStringComparator());
        }
    }
    
    /**
     * Every pair compares equal, so sorting leaves the upper label rows in model order.
     */
    private static class DummyComparator implements Comparator<Object>, Serializable {
        public int compare(Object o1, Object o2) {
            return 0;
        }
    }

    /**
     * テーブルからマウスでデータを選択し、ボタンを選択したときに、その情報をModelに送信する。
     */
    private class TableMouseListener extends MouseAdapter {
        /**
         * A left click in column 0 on a row toggles that row's flag; a click elsewhere on the
         * active row deactivates it, unless the selection listener made it active during this same
         * click.
         */
        TableMouseListener() {
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            JTable table = (JTable) e.getSource();
            // rowAtPoint and columnAtPoint return -1 outside the rows and columns, so clicks in
            // empty space do nothing. Example: the first click on row 4 selects it, valueChanged
            // makes it active and sets tableSelectionChanged, and this method only resets the
            // flag; a second click on row 4 changes no selection, so the row is deactivated.
            int clickedRow = table.rowAtPoint(e.getPoint());
            int clickedColumn = table.columnAtPoint(e.getPoint());

            // ボタンの位置＜列(左から0)：０＞をチェックしてボタンを押したとき
            if (clickedColumn == 0 && clickedRow >= 0) {
                buttonPushed(clickedRow);
            } else if (clickedColumn > 0 && activeRow >= 0) {
                // Active Measurementを選択している状態
                // この場合には選択解除を行う
                if (tableSelectionChanged == false && clickedRow == activeRow) {
                    table.clearSelection();
                    activeRow = INVALID_ACTIVE;
                    table.clearSelection();
                    if (mlModel != null) {
                        // Tells the model that no measurement is active any more.
                        mlModel.unsetActiveMeasurementID();
                    }
                }
                tableSelectionChanged = false;
            }
        }

        /**
         * テーブル内のボタンがクリックされた場合の行のデータをModelに送信する。
         * 
         * @param selectedRow
         *            テーブル上に表示された上での行数（ソートされた結果が行数として渡される）
         */
        private void buttonPushed(int selectedRow) {
            // 選択状態を反転し、その測定の選択をModelに送信する。
            isSelectChangedByMyself = true;
            // getValueAt and setValueAt take view indices, so the toggled flag belongs to the row
            // as displayed after sort and filter. isCellEditable does not block this direct call,
            // and the cast expects Booleans, as displaySelection writes them.
            Boolean selected = (Boolean) lowerTable.getValueAt(selectedRow, 0);
            lowerTable.setValueAt(!selected, selectedRow, 0);

            // 選択設定
            isSelectChangedByMyself = true;
            // The old flag decides the call: an unselected row's ID from column 1 is added to the
            // model's selection and a selected one is removed. mlModel must already be set by
            // setMlModel.
            if (!selected) {
                mlModel.addSelection((String) lowerTable.getValueAt(selectedRow, 1));
            } else {
                mlModel.removeSelection((String) lowerTable.getValueAt(selectedRow, 1));
            }
            lowerTable.repaint();
        }

    }

    /**
     * 選択された行の測定をアクティブに設定する。
     * 
     * @param selectRow
     *            選択された行
     */
    private void setSelectedMeasurementID(int selectRow) {
        // selectRow is a view index, so activeRow stays in view terms and the ID is read through
        // the view.
        activeRow = selectRow;
        String measurementID = (String) lowerTable.getValueAt(selectRow, 1);
        if (mlModel != null) {
            mlModel.setActiveMeasurementID(measurementID);
        }
        LOGGER.info("selected measurementID=" + measurementID);
    }

    /**
     * テスト用
     * 
     * @param args
     */
    public static void main(String[] args) {
        // テーブルの項目のサンプル
        JFrame frame = new JFrame("Combined Table");
        // Manual demo that calls setTableModelData directly with String values in column 0, so the
        // measurement model is not involved; the buttons switch between a four-column and a
        // three-column layout.
        DataSheetCombinedTablePanel combineTable = new DataSheetCombinedTablePanel();
        Container container = frame.getContentPane();
        container.add(combineTable);
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

        // TableModelのセット
        String[] header1 = { "slct", "商品名", "値段", "個数" };
        String[][] data1 = {
                { "slct", "アイテム１", "100", "10" },
                { "slct", "アイテム２", "200", "20" },
                { "slct", "アイテム３", "300", "30" },
                { "slct", "アイテム４", "400", "40" },
                { "", "アイテム５", "500", "50" },
                { " ", "アイテム６", "600", "60" },
                { "slct", "アイテム７", "700", "70" },
                { "", "アイテム８", "800", "80" } };
        // The head arrays go to the upper table and the data arrays to the lower one.
        String[][] head1 = {
                { "番号", "アイテム", "値段", "個数" },
                { "注釈１", "注釈２", "注釈３", "注釈４" } };
        String[] header2 = { "slct", "商品名", "値段" };
        String[][] data2 = {
                { "slct", "アイテム１", "100" },
                { "", "アイテム２", "200" },
                { "", "アイテム３", "300" },
                { "slct", "アイテム４", "400" },
                { "slct", "アイテム５", "500" } };
        String[][] head2 = {
                { "番号", "アイテム", "値段" },
                { "注釈１", "注釈２", "注釈３" } };

        // setTableModel
        combineTable.setTableModelData(head1, data1, header1);

        // フレームの設定
        frame.setSize(300, 200);
        // ボタンを配置
        JButton button = new JButton("Change Table1");
        button.addActionListener((ActionEvent e) -> {
            combineTable.setTableModelData(head1, data1, header1);
        });
        JButton button2 = new JButton("Change Table2");
        button2.addActionListener((ActionEvent e) -> {
            combineTable.setTableModelData(head2, data2, header2);
        });
        frame.getContentPane().add(button);
        frame.getContentPane().add(button2);

        // フレームを表示
        frame.setVisible(true);
    }

    /* MeasurementSelectionModel */
    @Override
    public void activeChanged(MeasurementSelectionEvent e) {
        // The event source must be a MeasurementSelectionModel. Resetting tableSelectionChanged
        // means that the next click on the newly active row deactivates it.
        LOGGER.fine("activeChanged in");
        // active measurementの変更を受け取る
        MeasurementSelectionModel model = (MeasurementSelectionModel) e.getSource();
        activeMeasurementID = model.getActiveMeasurementID();
        tableSelectionChanged = false;
        displayActive();
        LOGGER.fine("activeChanged out");
    }

    /**
     * アクティブなmeasurementの行をテーブル上で選択状態にする
     */
    private void displayActive() {
        // Finds the first model row whose column 1 equals the active ID, converts it to a view
        // index, and selects it only if that index differs from activeRow. A row hidden by the
        // filter converts to -1 and clears the selection instead; when no row matches, the
        // selection is left as it is.
        LOGGER.fine("displayActive()");
        if (activeMeasurementID != null) {
            TableModel model = lowerTable.getModel();
            for (int i = 0; i < model.getRowCount(); i++) {
                if (activeMeasurementID.equals(model.getValueAt(i, 1))) {
                    // アクティブなmeasurementがある場合
                    int row = lowerTable.convertRowIndexToView(i);
                    if (activeRow != row) {
                        ListSelectionModel viewModel = lowerTable.getSelectionModel();
                        if (row < 0) {
                            activeRow = INVALID_ACTIVE;
                            viewModel.clearSelection();
                        } else {
                            viewModel.setSelectionInterval(row, row);
                            activeRow = row;
                        }
                    }
                    break;
                }
            }
        } else {
            LOGGER.fine("clearSelection()");
            // アクティブなmeasurementがない場合
            activeRow = INVALID_ACTIVE;
            lowerTable.clearSelection();
        }
    }

    /**
     * Copies the model's selection and enables the save-selection button when it is non-empty. It
     * then redraws the flags and reselects the active row, because resorting in displaySelection
     * can move that row to another view index.
     */
    @Override
    public void selectionChanged(MeasurementSelectionEvent e) {
        LOGGER.fine("selectionChanged in");
        MeasurementSelectionModel model = (MeasurementSelectionModel) e.getSource();
        measurementSet = new HashSet<String>(model.getSelection());
        saveMesurementButton.setEnabled(measurementSet.size() > 0);
        displaySelection();
        displayActive();
        LOGGER.fine("selectionChanged out");
    }

    /**
     * 選択状態をテーブルに反映する
     */
    private void displaySelection() {
        // 1. 選択のセット
        if (measurementSet == null) {
            // No selection received yet counts as 0 selected and leaves the flag column untouched.
            selected = 0;
            setDisplaySentence();
            return;
        }
        selected = measurementSet.size();
        setDisplaySentence();
        // Returning here leaves isSelectChangedByMyself unchanged.
        if ((lowerTable.getColumnCount() <= 0) || (lowerTable.getRowCount() <= 0))
        {
            // 空の場合には何もしない
            return;
        }
        if (isSelectChangedByMyself) {
            // 自分自身でボタン選択したときには何もしない
            LOGGER.fine("isSelectChangedByMyself == true");
            isSelectChangedByMyself = false;
        } else {
            LOGGER.fine("isSelectChangedByMyself == false");
            TableModel model = lowerTable.getModel();
            // Flags are written through the model by model row index, so every row, including rows
            // hidden by the filter, gets TRUE or FALSE from measurementSet.
            for (int i = 0; i < model.getRowCount(); i++) {
                String measurementID = (String) model.getValueAt(i, 1);
                if (measurementSet.contains(measurementID)) {
                    model.setValueAt(Boolean.TRUE, i, 0);
                } else {
                    model.setValueAt(Boolean.FALSE, i, 0);
                }
            }

            // 選択されたものをJTableの上に上げる
            LOGGER.fine("rebuild table");
            // Sorting the upper sorter descending on column 0 reaches the lower table through the
            // forwarding listener. Boolean orders FALSE before TRUE, so flags F, T, F, T show as
            // T, T, F, F. Clearing the keys first makes an unchanged key list still trigger a new
            // sort.
            RowSorter<? extends TableModel> rowSorter = upperTable.getRowSorter();
            rowSorter.setSortKeys(null);
            List<RowSorter.SortKey> sortList = new ArrayList<RowSorter.SortKey>();
            sortList.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
            rowSorter.setSortKeys(sortList);
            // 2. ヘッダの幅を整えてあげる
            fitWidthOfLowerTable();
            TableColumn column = upperTable.getColumnModel().getColumn(0);
            column.setMinWidth(20);
            column.setMaxWidth(20);
            column.setResizable(false);
            column = lowerTable.getColumnModel().getColumn(0);
            column.setMinWidth(20);
            column.setMaxWidth(20);
            column.setResizable(false);

            // viewportをトップに戻す
            lowerScrollPane.getViewport().setViewPosition(new Point(0, 0));
        }
    }

    /**
     * 選択状態を保持するmlModelをセットし、このパネルをリスナとして登録する。
     * 
     * @param mlModel
     *            new mlModel object
     */
    public void setMlModel(MeasurementSelectionModel mlModel) {
        // Registers this panel as a listener on a non-null model; passing null only clears the
        // held selection copy, and the label and flags stay as they are until the next display.
        this.mlModel = mlModel;
        if (this.mlModel != null) {
            this.mlModel.addMeasurementSelectionListener(this);
        } else {
            if (measurementSet != null) {
                measurementSet.clear();
            }
        }
    }

    /**
     * 表示用の文
     */
    private void setDisplaySentence() {
        // The displayed count is the lower sorter's view row count, so it drops when the filter
        // hides rows; for example, 200 rows with 50 filtered out and 3 selected give "Displayed :
        // 150  Selected : 3". Before lowerTable exists, it shows 0.
        String sentence = "Displayed : " + (lowerTable == null ? 0 : lowerTable.getRowSorter().getViewRowCount())
                + "  Selected : " + selected;
        displayLabel.setText(sentence);
    }

    /**
     * 指定されたMeasurementListに含まれるMeasurementのみを表示する。
     * nullまたはAll Measurementsの場合はすべて表示する。
     * 
     * @param measurementList
     */
    public void setFilterMeasurementList(DefaultMeasurementList measurementList) {
        // The ID "All Measurements" is treated like null and removes the filter. Otherwise the
        // lower table keeps only rows whose column 1 ID is in the list, and the upper label rows
        // are not filtered. setRowSorters, which runs when non-empty data is loaded, replaces this
        // sorter with one that has no filter.
        LOGGER.finest("setFilterMeasurementList in");
        if (measurementList == null || measurementList.getID().equals("All Measurements")) {
            ((TableRowSorter<?>) lowerTable.getRowSorter()).setRowFilter(null);
        } else {
            // setting filter
            Set<String> filterMeasurementSet = measurementList.stream()
                    .map(IIdentified::getID)
                    .collect(Collectors.toSet());
            ((TableRowSorter<?>) lowerTable.getRowSorter()).setRowFilter(new MeasurementRowFilter(filterMeasurementSet));
        }
        setDisplaySentence();
        LOGGER.finest("setFilterMeasurementList out");
    }

    /**
     * テーブルデータをすべてtab区切りのテキストデータで返す。
     * また、OutOfMemoryErrorが発生する恐れがある。
     * その場合の対策は呼び出し元が行なう。
     * 
     */
    private String getData() throws OutOfMemoryError {
        // Builds the text in view order, so sorting and filtering shape it. It writes the upper
        // column names from column 1 on, then each upper row, then a lower header of
        // MeasurementID, the numbers 1, 2, ... and Selection, then each lower row ending in 1 or
        // 0. Every value is followed by a tab, and a null cell appends the text null. For example,
        // lower columns flag, ID, x, y give the header "MeasurementID 1 2 Selection", separated by
        // tabs.
        StringBuilder saveData = new StringBuilder();
        // upper table
        for (int i = 1; i < upperTable.getColumnCount(); i++) {
            saveData.append(upperTable.getColumnName(i));
            saveData.append("\t");
        }
        saveData.append("\n");
        for (int r = 0; r < upperTable.getRowCount(); r++) {
            for (int c = 1; c < upperTable.getColumnCount(); c++) {
                saveData.append(upperTable.getValueAt(r, c));
                saveData.append("\t");
            }
            saveData.append("\n");
        }
        // lower table
        for (int i = 1; i < lowerTable.getColumnCount(); i++) {
            if (i == 1) {
                saveData.append("MeasurementID");
            } else {
                saveData.append(i - 1);
            }
            saveData.append("\t");
        }
        saveData.append("Selection");
        saveData.append("\n");
        for (int r = 0; r < lowerTable.getRowCount(); r++) {
            for (int c = 1; c < lowerTable.getColumnCount(); c++) {
                saveData.append(lowerTable.getValueAt(r, c));
                saveData.append("\t");
            }

            // Identity test against Boolean.TRUE; any other value, including null or a String,
            // writes 0.
            if (lowerTable.getValueAt(r, 0) == Boolean.TRUE) {
                saveData.append(1);
            } else {
                saveData.append(0);
            }
            saveData.append("\n");
        }

        return saveData.toString();
    }

    /**
     * Entityをテーブルからマウスでクリックし選択した場合に、その情報を選択情報として送信する。
     */
    public class ListSelectionAdaptor implements ListSelectionListener {
        /**
         * Runs on every change of the lower row selection, including changes made in code by
         * displayActive. A data cell on a row other than activeRow makes that row active in the
         * model and marks the change for the mouse listener. Selecting column 0 puts the selection
         * back on the active row at column 1, or clears it when no row is active, so a flag click
         * does not move the active highlight. When no column is selected, getSelectedColumn
         * returns -1 and nothing happens.
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // 選択されたセルからデータを取得
            int selectedRow = lowerTable.getSelectedRow();
            int selectedCol = lowerTable.getSelectedColumn();
            // 左下を選択してselectedRow=0以上になる
            // すでにアクティブになっているものは無視する
            if (selectedRow >= 0 && selectedCol > 0) {
                if (activeRow != selectedRow) {
                    setSelectedMeasurementID(selectedRow);
                    tableSelectionChanged = true;
                }
            } else if (selectedCol == 0) {
                // アクティブな行の選択を戻す
                if (activeRow >= 0 && activeRow < lowerTable.getRowCount()) {
                    lowerTable.setRowSelectionInterval(activeRow, activeRow);
                    lowerTable.setColumnSelectionInterval(1, 1);
                } else {
                    // 前のテーブル選択を消す
                    lowerTable.clearSelection();
                }
            }
        }
    }

    /*
     *  キーリスナ
     */
    private class TableKeyListener extends KeyAdapter {
        /**
         * Arrow keys make a row active through the selection listener, which sets
         * tableSelectionChanged; clearing it on key release lets the next click on that row
         * deactivate it.
         */
        @Override
        public void keyReleased(KeyEvent e) {
            // 上キーか下キーを離したときのみキーでイベント発行
            if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN
                    || e.getKeyCode() == KeyEvent.VK_KP_UP || e.getKeyCode() == KeyEvent.VK_KP_DOWN) {
                tableSelectionChanged = false;
            }
        }
    }

    /*
     * コピー及び保存ボタンの処理
     */
    private class ActionAdapter implements ActionListener {
        /**
         * The save format is read from the platform preference at click time: INTEGRATED writes
         * one file, and any other value writes three.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == saveButton) {
                IPlatformPreference preferences = SubioPlatform.getInstance().getPreferenceManager().getPlatformPreference();
                IPlatformPreference.SavetextType saveType = preferences.getSavetextType();
                if (saveType == IPlatformPreference.SavetextType.INTEGRATED) {
                    saveIntegrated();
                } else {
                    saveSeparated();
                }
            } else if (e.getSource() == copyButton) {
                try {
                    // Double quotes are stripped only from the copied text; the save paths pass
                    // their text on without this step.
                    String data = getData().replaceAll("\"", "");
                    StringSelection ss = new StringSelection(data);

                    // The selection serves as both contents and owner, since StringSelection
                    // implements ClipboardOwner.
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(ss, ss);
                } catch (OutOfMemoryError ex) {
                    OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(),
                            "There is not enough memory to copy data.");
                }
            }

        }

        /**
         * Builds the text first, so memory exhaustion stops before a TableTextSaver is created.
         * The default name includes the dataset name, so a dataset named X gives
         * "Datasheet(X).txt".
         */
        private void saveIntegrated() {
            String data;
            try {
                data = getData();
            } catch (OutOfMemoryError ex) {
                OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), "There is not enough memory to save data."); //$NON-NLS-1$
                return;
            }
            String fileName;
            if (dataset != null) {
                fileName = "Datasheet(" + dataset.getName() + ").txt";
            } else {
                fileName = "Datasheet.txt";
            }
            TableTextSaver saver = new TableTextSaver(lowerTable, data, fileName);
            saver.output();
        }

        /**
         * lowerTable serves as the owner used to place the result dialogs.
         */
        private void saveSeparated() {
            SeparatedTextsSaver saver = new SeparatedTextsSaver(lowerTable);
            saver.output();
        }

        /**
         * ラベルファイル（labels.txt）、遺伝子名ファイル（genenames.txt）及び
         * 発現量データファイル（datasheet.txt）を別々に出力するための保存クラス。
         */
        private class SeparatedTextsSaver {
            /**
             * Names of the three files written into the chosen folder.
             */
            private final String LABEL_TEXT_FILE_NAME = "labels.txt"; //$NON-NLS-1$
            private final String GENE_NAME_TEXT_FILE_NAME = "genenames.txt"; //$NON-NLS-1$
            private final String DATASHEET_TEXT_FILE_NAME = "datasheet.txt"; //$NON-NLS-1$
            /**
             * Built once by setSaveData before the folder dialog, and reused when the dialog is
             * shown again.
             */
            private String labels;
            private String dataSheets;
            private String geneNames;

            private final Component owner;
            /**
             * Replaced by a new chooser on each output(File) call.
             */
            private AdvancedFileChooser fileChooser;

            SeparatedTextsSaver(Component owner) {
                this.owner = owner;
            }

            /**
             * Same text as the upper part of getData: the column names from column 1, then each
             * label row, each value followed by a tab.
             */
            private String getLabels() {
                StringBuilder saveData = new StringBuilder();
                // upper table
                for (int i = 1; i < upperTable.getColumnCount(); i++) {
                    saveData.append(upperTable.getColumnName(i));
                    saveData.append("\t");
                }
                saveData.append("\n");
                for (int r = 0; r < upperTable.getRowCount(); r++) {
                    for (int c = 1; c < upperTable.getColumnCount(); c++) {
                        saveData.append(upperTable.getValueAt(r, c));
                        saveData.append("\t");
                    }
                    saveData.append("\n");
                }
                return saveData.toString();
            }

            /**
             * Like the lower part of getData but without the Selection column: the header
             * MeasurementID, then 1, 2, ... each with a trailing tab, then the lower rows from
             * column 1 in view order.
             */
            private String getDataSheets() {
                StringBuilder saveData = new StringBuilder();
                // lower table
                for (int i = 1; i < lowerTable.getColumnCount(); i++) {
                    if (i == 1) {
                        saveData.append("MeasurementID");
                    } else {
                        saveData.append(i - 1);
                    }
                    saveData.append("\t");
                }
                saveData.append("\n");
                for (int r = 0; r < lowerTable.getRowCount(); r++) {
                    for (int c = 1; c < lowerTable.getColumnCount(); c++) {
                        saveData.append(lowerTable.getValueAt(r, c));
                        saveData.append("\t");
                    }
                    saveData.append("\n");
                }
                return saveData.toString();
            }

            /**
             * One line per lower row in view order, with no header: the ID, a tab, then 1 when the
             * flag is Boolean.TRUE and 0 otherwise.
             */
            private String getGeneNames() {
                StringBuilder saveData = new StringBuilder();
                final int SELECTION_COLUMN = 0;
                final int MEASUREMENT_COLUMN = 1;
                // SelectionとMeasurementIDの２カラム分だけ出力する
                for (int r = 0; r < lowerTable.getRowCount(); r++) {
                    saveData.append(lowerTable.getValueAt(r, MEASUREMENT_COLUMN));
                    saveData.append("\t");
                    if (lowerTable.getValueAt(r, SELECTION_COLUMN) == Boolean.TRUE) {
                        saveData.append(1);
                    } else {
                        saveData.append(0);
                    }
                    saveData.append("\n");
                }
                return saveData.toString();
            }

            /**
             * All three texts are built before the dialog, so a memory failure is reported before
             * any folder is chosen.
             */
            private void setSaveData() {
                labels = getLabels();
                dataSheets = getDataSheets();
                geneNames = getGeneNames();
            }

            /**
             * Builds the texts, shows the platform memory dialog and stops when memory runs out,
             * and otherwise opens the folder dialog with no starting directory.
             */
            void output() {
                try {
                    setSaveData();
                } catch (OutOfMemoryError ex) {
                    OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), "There is not enough memory to save data."); //$NON-NLS-1$
                    return;
                }
                output(null);
            }

            /**
             * Cancel ends silently. When the chosen folder cannot be used, isValidDirectory has
             * already warned, and the dialog opens again with the same directory argument until a
             * usable folder is chosen or the user cancels. Files are written in the order labels,
             * datasheet, gene names; an IOException stops at that file, logs it and shows an
             * error, and files already written stay in place.
             */
            private void output(File directory) {
                initFileChooser(directory);

                if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                    if (!isValidDirectory()) { // 大元のフォルダ作成に失敗した場合
                        output(directory);
                        return;
                    }

                    try {
                        outputTextToFile(fileChooser.getSelectedFile(), LABEL_TEXT_FILE_NAME, labels);
                        outputTextToFile(fileChooser.getSelectedFile(), DATASHEET_TEXT_FILE_NAME, dataSheets);
                        outputTextToFile(fileChooser.getSelectedFile(), GENE_NAME_TEXT_FILE_NAME, geneNames);
                    } catch (IOException e) {
                        // Failed to save in the folder
                        LOGGER.log(Level.WARNING, "Failed to save file: " + fileChooser.getSelectedFile(), e);
                        showErrorMessage(fileChooser.getSelectedFile());
                        return;
                    }
                    notifyCompletion();
                }
            }

            /**
             * When the new chooser has no selected file, a folder named after the dataset is
             * proposed inside its current directory, for example "Datasheet(X)" for dataset X.
             */
            private void initFileChooser(File directory) {
                fileChooser = new AdvancedFileChooser();
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (directory != null) {
                    fileChooser.setCurrentDirectory(directory);
                }
                if (fileChooser.getSelectedFile() == null) {
                    String folderName;
                    if (dataset != null) {
                        folderName = "Datasheet(" + dataset.getName() + ")";
                    } else {
                        folderName = "Datasheet";
                    }
                    fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), folderName));
                }
            }

            /**
             * Rejects the selection when it is an existing regular file or cannot be made a
             * directory. A false result from mkdirs is still accepted when the path is already a
             * directory, and any exception during creation rejects it. A rejection shows a warning
             * over the chooser.
             */
            private boolean isValidDirectory() {
                boolean valid = true;
                File parentDirectory = fileChooser.getSelectedFile();
                if (!parentDirectory.exists() || !parentDirectory.isFile()) {
                    // The parent is not a file
                    try {
                        if (!parentDirectory.mkdirs() && !parentDirectory.isDirectory()) {
                            valid = false;
                        }
                    } catch (Exception ex) {
                        valid = false;
                    }
                } else {
                    // The parent is a file
                    valid = false;
                }
                if (!valid) {
                    JOptionPane.showMessageDialog(fileChooser,
                            "The table could not be saved in \"" + parentDirectory.getName() + "\".", //$NON-NLS-1$ //$NON-NLS-2$
                            fileChooser.getDialogTitle(),
                            JOptionPane.WARNING_MESSAGE);
                }
                return valid;
            }

            /**
             * Shown over the window that contains owner, which here is lowerTable.
             */
            private void showErrorMessage(File dir) {
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(owner),
                        "The table could not be saved in \"" + dir.getName() + "\".", //$NON-NLS-1$ //$NON-NLS-2$
                        "Error", //$NON-NLS-1$
                        JOptionPane.WARNING_MESSAGE);
            }

            /**
             * Creates or overwrites dir/fileName. FileWriter uses the platform default charset,
             * and try-with-resources closes the writer even when the write fails.
             */
            private void outputTextToFile(File dir, String fileName, String data) throws IOException {
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(dir, fileName)))) {
                    bw.write(data);
                }
            }

            /**
             * Plays the completion sound, then shows a message over the window that contains
             * owner.
             */
            private void notifyCompletion() {
                Audio audio = new Audio();
                audio.loadAndPlayAudio("Sound/complete.wav");

                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(owner),
                        "Save completed.",
                        "Save datasheet files",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * MeasurementListに含まれるMeasurementのみを表示するためのフィルタ
     */
    private class MeasurementRowFilter extends RowFilter<TableModel, Integer> {
        private final Set<String> filterMeasurementSet;

        MeasurementRowFilter(Set<String> filterMeasurementSet) {
            this.filterMeasurementSet = filterMeasurementSet;
        }

        /**
         * Reads model column 1 of each row; rows whose ID is in the set stay visible, and an empty
         * set hides every row.
         */
        @Override
        public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {  
            Object measurementEntry = entry.getValue(1);
            return filterMeasurementSet.contains(measurementEntry);
        }
    }

    /**
     * Affects only the default names offered when saving.
     */
    public void setDataset(IDataset dataset) {
        this.dataset = dataset;
    }
}
