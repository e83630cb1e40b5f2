/*
 * Builds the content of a dialog that imports measurements from a tab-separated file or, through a
 * panel from CopySeriesItemsPanelFactory, from a series, with two radio buttons switching a
 * CardLayout. On the file card, one selected table cell marks both the header row and the key
 * column, and a checkbox list holds the gene-name columns of the selected series's platform.
 * Search reads those columns from the database, maps each value to measurement IDs and looks up
 * every key below the header row. Each selection change resets the shared match state, and Save
 * List averages measurements that share an ID.
 */
package jp.elvera.ui.series.window;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.EditPlatformDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SaveMeasurementListWindow;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.component.CheckBoxJList;
import jp.elvera.ui.datamanager.windows.GeneNameColumn;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Top-level panel: a source selector along the top and a card area in the centre holding the file
 * import card and the series card.
 */
public class ImportMeasurement extends JPanel {
    /**
     * Used both as a radio button label and as a CardLayout card name, so cardLayout.show finds
     * the card added under the same string.
     */
    private static final String FILE_STR = "File";
    private static final String SERIES_STR = "Series";
    private static final Logger LOGGER = Logger.getLogger(ImportMeasurement.class.getName());
    /**
     * The owning dialog; Cancel hides it and posts a closing event to it, and it is handed to the
     * series panel and to the save window as their parent.
     */
    private final JDialog window;

    /**
     * Create the panel.
     */
    ImportMeasurement(JDialog window) {
        this.window = window;

        setLayout(new BorderLayout());

        JPanel selectPanel = new JPanel();
        // A one-pixel light grey line under the source selector separates it from the cards.
        selectPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xD6, 0xD6, 0xD6)));
        add(selectPanel, BorderLayout.NORTH);
        selectPanel.setLayout(new BoxLayout(selectPanel, BoxLayout.X_AXIS));
        JLabel label = new JLabel("Source:");
        label.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 0));
        selectPanel.add(label);
        JRadioButton fileButton = new JRadioButton(FILE_STR);
        JRadioButton seriesButton = new JRadioButton(SERIES_STR);
        ButtonGroup bg = new ButtonGroup();
        // Both buttons join one ButtonGroup, so selecting one deselects the other; the listener
        // below relies on this to treat "file not selected" as "series selected".
        for (JRadioButton b: new JRadioButton[] {fileButton, seriesButton}) {
            selectPanel.add(b);
            bg.add(b);
        }

        JPanel centerPanel = new JPanel();
        CardLayout cardLayout = new CardLayout();
        centerPanel.setLayout(cardLayout);
        add(centerPanel);
        // Card names must match the strings passed to cardLayout.show in the listener below.
        centerPanel.add(new ImportMeasurementFromFilePanel(), FILE_STR);
        centerPanel.add(CopySeriesItemsPanelFactory.CreateMeasurementListPanel(window), SERIES_STR);

        // Only the file button needs a listener: because the two buttons are grouped, any change
        // to its selected state tells which card to show, and repeated change events just show the
        // same card again.
        fileButton.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JRadioButton b = (JRadioButton)e.getSource();
                if (b.isSelected()) {
                    cardLayout.show(centerPanel, FILE_STR);
                } else {
                    cardLayout.show(centerPanel, SERIES_STR);
                }
            }
        });
        // Selected after the listener is registered, so the listener fires and the file card is
        // shown at startup.
        fileButton.setSelected(true);
    }

    /**
     * ファイルから測定データをインポートするパネル
     *
     */
    private class ImportMeasurementFromFilePanel extends JPanel implements ActionListener {

        /**
         * Checkbox list of the platform's gene-name columns; the checked entries are the database
         * columns that Search reads.
         */
        private JList columnList;
        private DefaultListModel<GeneNameColumn> modelList;
        private JCheckBox splitCheckBox;
        private JCheckBox caseCheck;
        private JButton fileButton;
        private JButton searchButton;
        private JButton saveButton;
        private JButton cancelButton;
        /** 読み込んだファイルの内容を表示するTable */
        private JTable table;
        private JTextField separatorField;
        private JLabel resultLabel;
        /**
         * Gene-name columns of the selected series's platform, reloaded from the database by
         * updateData.
         */
        private List<GeneNameColumn> columnNameList;
        /**
         * Last database result from Search: column 0 holds the measurement ID and each further
         * column one checked gene-name column, in checked order.
         */
        private Object[][] rawData;
        /**
         * File key values (not measurement IDs) that found at least one match; drives the match
         * count and the row highlighting in the renderer.
         */
        private Set<String> matchedIDs;
        /**
         * Measurement ID to every measurement built for it; several file rows matching one ID
         * leave several entries, which doSaveList averages.
         */
        private MultiValueMap<String,IMeasurement> matchedMeasurementMap;
        /**
         * Value names taken from the selected header row, indexed like the table columns;
         * createMeasurement and getAvaragedMeasurement use them as keys.
         */
        private String[] headerRowData;
        private JTextField fileField;

        /**
         * initialize must run first: it creates the list model, label and match collections that
         * updateData and updateView use.
         */
        ImportMeasurementFromFilePanel() {
            super();

            initialize();
            updateData();
            updateView();
        }

        /**
         * 最新のデータを取得
         */
        private void updateData() {
            // 保存データを取得
            columnNameList = getColumnListFromDB();

            // 更新処理部分
            clearList();
            // Refills the checkbox list from scratch, so entries from an earlier load never
            // remain.
            columnNameList.forEach((c) -> {
                addList(c);
            });
        }

        /**
         * 画面更新
         */
        private void updateView() {
            // The counts are guarded for null, but initialize has already created both fields by
            // the time this constructor calls updateView.
            int matched = (matchedIDs == null) ? 0 : matchedIDs.size();
            // Counts only rows below the selected header row: with 10 rows and row 0 selected, 10
            // - (0 + 1) = 9; with no row selected, getSelectedRow is -1 and all 10 rows count.
            int total = (table == null) ? 0 : table.getRowCount() - (table.getSelectedRow() + 1);
            resultLabel.setText(String.format("%d / %d", matched, total));

            // 再描画
            repaint();
        }

        /**
         * マッチ結果をクリア
         */
        private void clearMatched() {
            // Both collections are cleared together so the count and the saved list never
            // disagree; they must already exist, which initialize ensures.
            matchedMeasurementMap.clear();
            matchedIDs.clear();
        }

        /**
         * 初期化
         */
        private void initialize() {
            // 全体
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            BorderLayout bl = new BorderLayout();
            bl.setHgap(5);
            bl.setVgap(5);
            setLayout(bl);

            // 西部
            JPanel westPanel = new JPanel();
            westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));
            westPanel.setPreferredSize(new Dimension(250, 400));

            // 検索対象のカラム選択部
            JLabel column = new JLabel("Columns to Search");
            westPanel.add(column);
            column.setAlignmentX(Component.LEFT_ALIGNMENT);
            westPanel.add(Box.createRigidArea(new Dimension(5, 5))); // スペーサー追加

            modelList = new DefaultListModel<GeneNameColumn>();
            columnList = new CheckBoxJList(modelList);
            JScrollPane scrollPane = new JScrollPane(columnList);
            westPanel.add(scrollPane);
            scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

            westPanel.add(Box.createRigidArea(new Dimension(5, 5))); // スペーサー追加

            // 値を分割するかどうか
            JPanel multiplePane = new JPanel();
            multiplePane.setLayout(new BoxLayout(multiplePane, BoxLayout.X_AXIS));
            splitCheckBox = new JCheckBox("Split values; separator");
            multiplePane.add(splitCheckBox);
            splitCheckBox.addActionListener(this);
            separatorField = new JTextField();
            // Caps the field's height at the checkbox's height so the horizontal BoxLayout cannot
            // stretch it vertically.
            separatorField.setMaximumSize(new Dimension(Short.MAX_VALUE, splitCheckBox.getPreferredSize().height));
            multiplePane.add(separatorField);
            // Stays disabled until the split checkbox is ticked; actionPerformed toggles it with
            // the checkbox.
            separatorField.setEnabled(false);
            separatorField.setPreferredSize(new Dimension(60, 20));
            westPanel.add(multiplePane);
            multiplePane.setAlignmentX(Component.LEFT_ALIGNMENT);

            // 大文字・小文字を区別
            caseCheck = new JCheckBox("Case sensitive ");
            caseCheck.setAlignmentX(Component.LEFT_ALIGNMENT);
            westPanel.add(caseCheck);

            add(westPanel, BorderLayout.WEST);

            // 中央
            JPanel centerPanel = new JPanel();
            centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
            centerPanel.setPreferredSize(new Dimension(400, 400));

            // インポートするファイルラベル部分
            JPanel borderPanel = new JPanel();
            borderPanel.setLayout(new BorderLayout());

            JLabel importLabel = new JLabel("Import File");
            borderPanel.add(importLabel, BorderLayout.WEST);
            centerPanel.add(borderPanel);
            centerPanel.add(Box.createRigidArea(new Dimension(5, 5)));

            // インポートするファイル選択部分
            JPanel borderPanel1 = new JPanel();
            borderPanel1.setLayout(new BorderLayout());
            fileField = new JTextField();
            // Lets a single file be dropped onto the path field, which loads it at once.
            fileField.setTransferHandler(new FileDropHandler());
            // Pressing Enter in the path field loads whatever path was typed.
            fileField.addActionListener(new FileNameTextFieldActionHandler());
            borderPanel1.add(fileField, BorderLayout.CENTER);
            fileButton = new JButton("Browse...");
            fileButton.addActionListener(this);
            borderPanel1.add(fileButton, BorderLayout.EAST);
            centerPanel.add(borderPanel1);
            centerPanel.add(Box.createRigidArea(new Dimension(5, 5)));

            // データ内容を表示する部分
            table = new JTable();
            // Removing the default editor for Object leaves the String cells with no editor, so
            // the loaded file cannot be changed in the table.
            table.setDefaultEditor(Object.class, null);
            // Without a sorter the table keeps file order, which matters because every row after
            // the selected header row counts as data.
            table.setAutoCreateRowSorter(false);

            // ヘッダー再配置禁止
            table.getTableHeader().setReorderingAllowed(false);
            // 列選択
            table.setColumnSelectionAllowed(true);
            // 行選択
            table.setRowSelectionAllowed(true);
            // 選択は単数
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // テーブルの書式を設定
            table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                        int row, int column) {
                    Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                    // Key value of this row in the selected column, or null when no column is
                    // selected; cells are Strings or null as loaded by doLoadFile.
                    String id = table.getSelectedColumn() >= 0 ? (String)table.getValueAt(row, table.getSelectedColumn()) : null;

                    // Priority of colours: the header row first, then the key column, then rows
                    // whose key matched in the last search, and white for the rest.
                    if (table.getSelectedRow() == row) {
                        comp.setBackground(UIManager.getColor("subio.tableRowHeaderRecordColor"));
                    } else if (table.getSelectedColumn() == column) {
                        comp.setBackground(UIManager.getColor("subio.tableColumnMeasurmentIDColor"));
                    } else if (matchedIDs.contains(id)) {
                        comp.setBackground(UIManager.getColor("subio.chartSelectionBoundsFillColor"));
                    } else {
                        comp.setBackground(Color.WHITE);
                    }

                    // Forces black text even on selected cells, whose default foreground might not
                    // read on these backgrounds.
                    comp.setForeground(Color.black);

                    return comp;
                }

            });

            // A change of the selected row resets results and header names through
            // doAfterSelectionChanged.
            table.getSelectionModel().addListSelectionListener((e) -> {
                doAfterSelectionChanged();
            });
            table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

                @Override
                public void columnAdded(TableColumnModelEvent e) {
                }

                @Override
                public void columnRemoved(TableColumnModelEvent e) {
                }

                @Override
                public void columnMoved(TableColumnModelEvent e) {
                }

                @Override
                public void columnMarginChanged(ChangeEvent e) {
                }

                @Override
                public void columnSelectionChanged(ListSelectionEvent e) {
                    // A change of the selected column resets in the same way, since the key column
                    // also decides what matches.
                    doAfterSelectionChanged();
                }

            });

            JScrollPane scrollPane1 = new JScrollPane(table);
            JPanel borderPanel2 = new JPanel();
            borderPanel2.setLayout(new BorderLayout());
            borderPanel2.add(scrollPane1, BorderLayout.WEST);
            centerPanel.add(borderPanel2);

            centerPanel.add(scrollPane1);
            centerPanel.add(Box.createRigidArea(new Dimension(5, 5)));

            // 検索ボタン部分
            JPanel borderPanel3 = new JPanel();
            borderPanel3.setLayout(new BorderLayout());
            searchButton = new JButton("Search");
            borderPanel3.add(searchButton, BorderLayout.EAST);
            searchButton.addActionListener(this);
            centerPanel.add(borderPanel3);
            centerPanel.add(Box.createRigidArea(new Dimension(5, 5)));

            // 結果ラベル部分
            JPanel borderPanel4 = new JPanel();
            borderPanel4.setLayout(new BorderLayout());
            JLabel matchedLabel = new JLabel("Matched:                            ");
            borderPanel4.add(matchedLabel, BorderLayout.EAST);

            centerPanel.add(borderPanel4);

            JPanel borderPanel5 = new JPanel();
            borderPanel5.setLayout(new BorderLayout());
            // Shows "matched / total" as written by updateView.
            resultLabel = new JLabel("0 / 0", SwingConstants.RIGHT);
            borderPanel5.add(resultLabel, BorderLayout.EAST);

            centerPanel.add(borderPanel5);
            add(centerPanel, BorderLayout.CENTER);

            // SOUTH
            JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

            saveButton = new JButton("Save List");
            saveButton.addActionListener(this);
            southPanel.add(saveButton);
            // Save stays disabled until a search finds at least one match.
            saveButton.setEnabled(false);

            cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(this);
            southPanel.add(cancelButton);

            add(southPanel, BorderLayout.SOUTH);

            // Created here, before the table can render or a selection can fire, because the
            // renderer and clearMatched read them.
            matchedMeasurementMap = new MultiValueMap<String, IMeasurement>();
            matchedIDs = new HashSet<String>();
            // Search starts disabled; changSearchEnable turns it on once a cell is selected and a
            // column is checked.
            searchButton.setEnabled(false);

            // Checking or unchecking a column re-evaluates whether Search is possible.
            columnList.addListSelectionListener((e) -> {
                changSearchEnable();
            });
        }

        /**
         * 検索行の選択が変わった後
         */
        private void doAfterSelectionChanged() {
            // Old matches depend on the previous header row and key column, so they are dropped
            // and the table repainted to remove the highlighting.
            clearMatched();
            table.repaint();
            changSearchEnable();
            // Header names are rebuilt from the newly selected row so the next search names values
            // by it.
            makeHeaderRowData();
            // Saving is blocked until a new search succeeds.
            saveButton.setEnabled(false);
        }

        /**
         * DBからカラムリストを取得
         *
         * @return
         */
        private List<GeneNameColumn> getColumnListFromDB() {
            SubioPlatform platform = SubioPlatform.getInstance();
            ISeriesManager seriesManager = platform.getSeriesManager();
            // The cast requires the series manager's selected element to be a SeriesImpl, whose
            // platform ID selects the columns.
            SeriesImpl series = (SeriesImpl)seriesManager.getSelectedElement();
            EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
            List<GeneNameColumn> columnList = null;
            try {
                // The DAO is closed in finally even when the query throws; the exception itself
                // still propagates to the caller.
                dao.open();
                columnList = dao.selectGeneNameColumnList(series.getPlatformID());
            } finally {
                dao.close();
            }
            return columnList;
        }

        /**
         * DBからRawDataを取得
         *
         * @return
         */
        private Object[][] getRawDataFromDB() {
            SubioPlatform platform = SubioPlatform.getInstance();
            ISeriesManager seriesManager = platform.getSeriesManager();
            SeriesImpl series = (SeriesImpl)seriesManager.getSelectedElement();
            // Checked entries of the column list, in list order.
            Object[] selectedValues = columnList.getSelectedValuesList().toArray();
            if (selectedValues.length == 0) {
                // No checked columns gives an empty array, which getColumnDataIDMap turns into an
                // empty map so nothing matches.
                return new Object[0][0];
            }
            // Column 0 is always the measurement ID, followed by the checked column IDs; two
            // checked columns give MEASUREMENT_ID, id1, id2, and getColumnDataIDMap relies on this
            // order.
            String[] columnIDs = new String[selectedValues.length + 1];
            columnIDs[0] = "MEASUREMENT_ID";
            for (int i = 0, n = selectedValues.length; i < n; i++) {
                columnIDs[i + 1] = ((GeneNameColumn)selectedValues[i]).getID();
            }
            EditPlatformDao dao = DaoFactory.createEditPlatformDao();
            Object[][] rawData = null;
            try {
                dao.open();
                // The DAO is closed in finally, as in getColumnListFromDB.
                rawData = dao.getRawData(series.getPlatformID(), columnIDs);
            } finally {
                dao.close();
            }
            return rawData;
        }

        /**
         * リストへの追加
         *
         * @param item
         */
        private void addList(GeneNameColumn item) {
            modelList.addElement(item);
        }

        /**
         * リストのクリア
         */
        private void clearList() {
            modelList.clear();
        }

        /**
         * ファイルの存在と読み込みができるか確認する
         * @param file ファイル
         * @return trueはファイルを読み込みことができる場合
         */
        private boolean checkBeforeReadFile(final File file) {
            // Requires an existing, readable regular file; a directory or missing path gives
            // false.
            if (file.exists() && file.isFile() && file.canRead()) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // One listener serves all buttons and the split checkbox, so the source decides the
            // action.
            if (e.getSource() == fileButton) {
                doSelectFile();
            } else if (e.getSource() == saveButton) {
                doSaveList();
            } else if (e.getSource() == searchButton) {
                // 待受ダイアログを表示する
                FrameworkComponentUtilities.showMouseInterceptor(SwingUtilities.getWindowAncestor(this));
                try {
                    doSearch();
                } finally {
                    // 待受ダイアログを非表示にする
                    FrameworkComponentUtilities.hideMouseInterceptor();
                }
            } else if (e.getSource() == splitCheckBox) {
                // The separator field is editable only while splitting is requested.
                separatorField.setEnabled(splitCheckBox.isSelected());
            } else if (e.getSource() == cancelButton) {
                // Hides the dialog first, then posts a closing event so window listeners on the
                // dialog run as if the user had closed it.
                window.setVisible(false);
                window.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            }
        }

        /**
         * 選択列の値でDBのデータを検索し、マッチした測定データを集める
         */
        private void doSearch() {
            // Starts from an empty result so a new search never mixes with the last one.
            clearMatched();
            String separator = null;
            if (splitCheckBox.isSelected()) {
                // An empty separator field is treated as no splitting, because getColumnDataIDMap
                // checks it with isEmptyString.
                separator = separatorField.getText();
            }
            // The database is read again on each search, so the checked columns at search time
            // apply.
            rawData = getRawDataFromDB();
            Map<String,Set<String>> columnDataIDMap = getColumnDataIDMap(rawData, separator, caseCheck.isSelected());
            // Rows after the selected header row are data; with row 0 selected, rows 1 to the last
            // are searched.
            for (int i = table.getSelectedRow() + 1; i < table.getRowCount(); i++) {
                String importedDataKey = (String)table.getValueAt(i, table.getSelectedColumn());
                // The map's lookup rules decide case handling; a null cell finds nothing in either
                // map type.
                Set<String> midSet = columnDataIDMap.get(importedDataKey);
                if (midSet != null) {
                    // One key can match several measurement IDs; for example a key found under M1
                    // and M2 builds two measurements from the same file row, one under each ID.
                    for (String mid: midSet) {
                        if (mid != null) {
                            DefaultMeasurement measurement = createMeasurement(i, mid);
                            matchedMeasurementMap.put(mid, measurement);
                            // Records the file key, not the measurement ID, because the renderer
                            // highlights rows by their key value.
                            matchedIDs.add(importedDataKey);
                        }
                    }
                }
            }

            updateView();

            saveButton.setEnabled(matchedIDs.size() > 0);
        }

        /**
         * Builds a map from each non-empty DB value in columns 1 and up to the set of measurement
         * IDs, taken from column 0, that hold it. For example, with separator ";", the row ("M1",
         * "a; b") adds "a" to {M1} and "b" to {M1}. Empty rawData gives an empty map.
         */
        private Map<String,Set<String>> getColumnDataIDMap(Object[][] rawData, String separator, boolean caseSensitive) {
            Map<String,Set<String>> map;
            // With case-insensitive matching, keys are stored lowercased, so "ABC" and "abc" in
            // the database share one ID set.
            if (caseSensitive) {
                map = new HashMap<String,Set<String>>();
            } else {
                map = new CaseIgnoreColumnDataIDMap();
            }
            // Only null or a zero-length string means no splitting; a single space is a valid
            // separator.
            boolean noSeparator = isEmptyString(separator);
            // The length test comes first so an empty result never reads rawData[0].
            for (int column = 1; rawData.length > 0 && column < rawData[0].length; column++) {
                for (int row = 0; row < rawData.length; row++) {
                    Object value = rawData[row][column];
                    // Null and empty cells add nothing, so an empty file key can never match
                    // through them.
                    if (value == null) {
                        // nop
                    } else {
                        String str = value.toString();
                        if (StringUtils.isEmpty(str)) {
                            // nop
                        } else {
                            String values[] = new String[1];
                            if (noSeparator) {
                                values[0] = str.trim();
                            } else {
                                // StringUtils.split treats each character of the separator as a
                                // split point and drops empty tokens, so "a;;b" with ";" gives a
                                // and b.
                                values = StringUtils.split(str, separator);
                                values = trimStrings(values);
                            }
                            // Measurement ID of this row, from column 0 as built by
                            // getRawDataFromDB.
                            String id = rawData[row][0].toString();
                            for (String value1: values) {
                                // The same value in several columns or rows collects all their IDs
                                // in one set, and the set ignores repeats of one ID.
                                Set<String> idSet = map.get(value1);
                                if (idSet == null) {
                                    idSet = new HashSet<String>();
                                    map.put(value1, idSet);
                                }
                                idSet.add(id);
                                map.put(value1, idSet);
                            }
                        }
                    }
                }
            }
            return map;
        }

        /**
         * Lowercases keys on put and on get, so lookups ignore case; other methods such as
         * containsKey see the lowercased keys as stored.
         */
        private class CaseIgnoreColumnDataIDMap extends HashMap<String,Set<String>> {

            @Override
            public Set<String> put(String key, Set<String> value) {
                return super.put(key.toLowerCase(), value);
            }

            @Override
            public Set<String> get(Object key) {
                if (key == null) {
                    // A null key finds nothing instead of failing on toLowerCase.
                    return null;
                } else {
                    String str = key.toString();
                    return super.get(str.toLowerCase());
                }
            }

        }

        /**
         * 新しい測定データの生成する
         * @param row
         * @param measurementID
         * @return
         */
        private DefaultMeasurement createMeasurement(int row, String measurementID) {
            // The ID comes from the database match, not from the file row.
            DefaultMeasurement measurement = new DefaultMeasurement(measurementID);
            // A table with only the key column gives a measurement with no values.
            if (table.getColumnCount() > 1) {
                for (int column = 0; column < table.getColumnCount(); column++) {
                    // Every column except the key column becomes a value named by the header row
                    // at the same index.
                    if (column != table.getSelectedColumn()) {
                        String valueStr = (String)table.getValueAt(row, column);
                        // Non-numeric, empty or missing cells stay NaN; NumberUtils.isNumber
                        // accepts some forms Float.valueOf rejects, and the catch keeps NaN for
                        // those.
                        Float value = Float.NaN;
                        if (NumberUtils.isNumber(valueStr)) {
                            try {
                                value = Float.valueOf(valueStr);
                            } catch (NumberFormatException ex) {
                                // Exception無視
                            }
                        }
                        // With header ("Gene", "S1", "S2"), key column 0 and row ("TP53", "1.5",
                        // "n/a"), the measurement gets S1 = 1.5 and S2 = NaN.
                        measurement.put(headerRowData[column], value);
                    }
                }
            }
            return measurement;
        }

        /**
         * DBから取得したデータの中で、指定IDに一致する値を持つ測定IDを取得する
         * @param id
         * @param separator
         * @param ignoreCase
         * @return
         */
        private Set<String> getMeasurementID(String id, String separator, boolean ignoreCase) {
            Set<String> matchedIDSet = new HashSet<String>();
            if (rawData.length == 0) {
                return matchedIDSet;
            }
            int rawCount = rawData.length;
            int columnCount = rawData[0].length;
            if (isEmptyString(id)) {
                return matchedIDSet;
            }
            boolean useSeparator = !isEmptyString(separator);
            for (int column = 1; column < columnCount; column++) {
                for (Object[] row: rawData) {
                    Object value = row[column];
                    if (value != null) {
                        String str = value.toString();
                        if (!StringUtils.isEmpty(str)) {
                            String values[] = new String[1];
                            if (useSeparator) {
                                values = StringUtils.split(str, separator);
                                values = trimStrings(values);
                            } else {
                                values[0] = str.trim();
                            }
                            for (String value1: values) {
                                boolean isMatch = ignoreCase ? id.equalsIgnoreCase(value1) : id.equals(value1);
                                if (isMatch) {
                                    matchedIDSet.add((String)row[0]);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return matchedIDSet;
        }

        private boolean isEmptyString(String str) {
            // Whitespace-only text counts as non-empty here.
            return str == null || str.length() == 0;
        }

        /**
         * 選択された状態で保存させる。
         *
         */
        private void doSaveList() {
            DefaultMeasurementList ml = new DefaultMeasurementList();
            // Each entry is one measurement ID with every measurement built for it during the last
            // search.
            for (Map.Entry<String, Object> entry: matchedMeasurementMap.entrySet()) {
                // The map exposes values as Object; the cast recovers the measurement collection
                // stored by doSearch.
                @SuppressWarnings("unchecked")
                List<IMeasurement> list = new ArrayList<IMeasurement>((Collection<IMeasurement>)entry.getValue());
                if (list.size() == 1) {
                    // A single match is saved as built; several matches for one ID become one
                    // averaged measurement.
                    ml.add(list.get(0));
                } else {
                    ml.add(getAvaragedMeasurement(list));
                }
            }
            SubioPlatform platform = SubioPlatform.getInstance();
            ISeriesManager seriesManager = platform.getSeriesManager();
            ISeries seriesModel = seriesManager.getSelectedElement();
            // The list is saved against the currently selected series, with the dialog as parent.
            SaveMeasurementListWindow saveWindow = new SaveMeasurementListWindow(window, seriesModel, ml);
            saveWindow.showWindow();
        }

        private DefaultMeasurement getAvaragedMeasurement(List<IMeasurement> list) {
                    // Value names are the header names without the key column, so the array holds
                    // one fewer entry than there are columns.
                    String[] keyNames = new String[headerRowData.length - 1];
                    int index = 0;
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        if (i != table.getSelectedColumn()) {
                            keyNames[index] = headerRowData[i];
                            index++;
                        }
                    }
                    int count = 0;
                    float[] values = new float[keyNames.length];
                    // Sums each value across all measurements, then divides by their count; S1
                    // values 1.0 and 3.0 average to 2.0.
                    for (IMeasurement m: list) {
                        for (int i = 0; i < keyNames.length; i++) {
                            values[i] += m.get(keyNames[i]);
                        }
                        count++;
                    }
                    // All measurements in the list come from one map entry and so share this ID.
                    DefaultMeasurement result = new DefaultMeasurement(list.get(0).getID());
                    for (int i = 0; i < keyNames.length; i++) {
                        result.put(keyNames[i], values[i] / count);
                    }
                    return result;
        }

        /**
         * ファイルを選択する
         *
         */
        private void doSelectFile() {
            AdvancedFileChooser fileChooser = new AdvancedFileChooser();

            // ファイル選択ダイアログ表示
            int selected = fileChooser.showOpenDialog(this);

            // A cancelled or failed dialog leaves the current table unchanged.
            if (selected == JFileChooser.APPROVE_OPTION) {
                // 選択されたファイルを取得
                File selectedFile = fileChooser.getSelectedFile();
                // The path field shows the chosen file, so Enter in it later reloads the same
                // file.
                this.fileField.setText(selectedFile.getPath());
                doLoadFile(selectedFile);
            }
        }

        /**
         * ファイルをロードする
         *
         * @param file
         */
        private void doLoadFile(File file) {
            // Tracks the widest line, since lines may have different numbers of fields.
            int maxColumn = 0;
            List<String[]> tableList = new ArrayList<String[]>();

            BufferedReader br = null;

            try {
                if (checkBeforeReadFile(file)) {
                    br = new BufferedReader(new FileReader(file));
                    String str;

                    while ((str = br.readLine()) != null) {
                        // A limit of -1 keeps trailing empty fields, so "a\tb\t" gives three
                        // fields instead of two.
                        String[] values = str.split("\t", -1);
                        tableList.add(trimStrings(values));
                        if (maxColumn < values.length) {
                            maxColumn = values.length;
                        }
                    }
                } else {
                    // A missing or unreadable file shows a message and leaves the current table as
                    // it was.
                    LOGGER.log(Level.SEVERE, "The application cannot find the specified file.");
                    JOptionPane.showMessageDialog(this, "The application cannot open the specified file.");
                    return;
                }
            } catch (IOException ex) {
                String message = "The application cannot find the specified file.";
                LOGGER.log(Level.SEVERE, message, ex);
                JOptionPane.showMessageDialog(this, message);
                return;
            } finally {
                // The reader is closed on every path, including the early returns.
                IOUtils.close(br);
            }

            // ファイルが空の場合
            if (tableList.size() <= 0) {
                String message = "No valid data found in the specified file.";
                LOGGER.log(Level.SEVERE, message);
                JOptionPane.showMessageDialog(this, message);
                return;
            }

            // フィールドの中身を二次元配列に変換
            String[] headers = new String[maxColumn];
            // Column headers stay blank because value names come from the header row the user
            // picks in the table, not from the table header.
            Arrays.fill(headers, "");
            int columnSize = maxColumn;
            int rowSize = tableList.size();
            String[][] importData = tableList.toArray(new String[0][0]);

            Object[][] tableData = new Object[rowSize][columnSize];

            for (int row = 0; row < rowSize; row++) {
                for (int column = 0; column < columnSize; column++) {
                    Object value = null;
                    try {
                        // Rows shorter than the widest line throw past their end; the catch leaves
                        // those cells null, so with three columns a two-field row ends in a null
                        // cell.
                        value = new String(importData[row][column]);
                    } catch (Exception ex) {
                        // should continue
                    }
                    tableData[row][column] = value;
                }
            }

            // テーブルにデータを流し込む
            table.setModel(new DefaultTableModel(tableData, headers));

            // Selects cell (0, 0) so the first row is the default header row and the first column
            // the default key column; the selection listeners reset results and rebuild header
            // names.
            table.setColumnSelectionInterval(0, 0);
            table.setRowSelectionInterval(0, 0);
            table.repaint();
            clearMatched();
            updateView();
            changSearchEnable();
        }

        /**
         * 配列の各要素をTrimする(配列そのものを書き換えて返す)
         * 
         * @param strings
         * @return
         */
        private String[] trimStrings(String[] strings) {
            // Trims in place and returns the same array, so callers may use either reference.
            for (int i = 0; i < strings.length; i++) {
                strings[i] = strings[i].trim();
            }
            return strings;
        }

        /**
         * 検索可能か判断してボタンの有効・無効を切り替え
         */
        private void changSearchEnable() {
            Object[] selectedValues = columnList.getSelectedValuesList().toArray();

            // Search needs a selected header row, a selected key column and at least one checked
            // database column.
            if (table.getSelectedRow() >= 0 && table.getSelectedColumn() >= 0 && selectedValues.length > 0) {
                searchButton.setEnabled(true);
            } else {
                searchButton.setEnabled(false);
            }
        }

        private void makeHeaderRowData() {
            // The array always matches the column count; with no row selected it stays all null
            // and the method returns early.
            headerRowData = new String[table.getColumnCount()];
            int selectedRow = table.getSelectedRow();
            if (selectedRow < 0) return;
            for (int i = 0, n = headerRowData.length; i < n; i++) {
                headerRowData[i] = (String)table.getValueAt(selectedRow, i);
            }
            // Collects names already present so generated names avoid them.
            Set<String> nameCheckSet = new HashSet<String>(Arrays.asList(headerRowData));
            int nameIndex = 1;
            // Empty header cells get "ValueN" names that skip taken ones: for ("", "Value1", "")
            // the first becomes Value2 and the last Value3; repeated non-empty names are kept as
            // they are and share one key.
            for (int i = 0, n = headerRowData.length; i < n; i++) {
                if (StringUtils.isEmpty(headerRowData[i])) {
                    String newName;
                    do {
                        newName = String.format("Value%1$d", nameIndex);
                        nameIndex++;
                    } while (nameCheckSet.contains(newName));
                    headerRowData[i] = newName;
                    nameCheckSet.add(newName);
                }
            }
        }

        private class FileDropHandler extends TransferHandler {

            @Override
            public boolean canImport(TransferSupport support) {
                // Only drops carrying a file list are accepted; paste and other flavours are
                // refused.
                return support.isDrop() && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean importData(TransferSupport support) {

                if (!canImport(support)) {
                    return false;
                }

                Transferable t = support.getTransferable();

                try {
                    Object data = t.getTransferData(DataFlavor.javaFileListFlavor);

                    List<File> fileList = (List<File>)data;

                    // Exactly one file must be dropped; zero or several are refused.
                    if (fileList == null || fileList.size() != 1) {
                        return false;
                    }

                    // Directories are refused, since only a regular file can be loaded as a table.
                    if (! fileList.get(0).isFile()) {
                        return false;
                    }

                    // Only the path text field is expected to carry this handler.
                    Component comp = support.getComponent();
                    if (! (comp instanceof JTextField)) {
                        return false;
                    }

                    File file = fileList.get(0);

                    // Shows the dropped path and loads it, as the Browse button does.
                    fileField.setText(file.getPath());
                    doLoadFile(file);

                    return true;

                } catch (UnsupportedFlavorException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                }
            }
        }

        private class FileNameTextFieldActionHandler implements ActionListener {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The typed path is loaded as is; doLoadFile reports a path that does not name a
                // readable file.
                File file = new File(fileField.getText());
                doLoadFile(file);
            }
        }

    }

    /**
     * デバッグ用main.
     * @param args
     */
    public static void main(String[] args) {
        // Debug launcher: builds and shows the dialog on the event dispatch thread, as Swing
        // requires.
        SwingUtilities.invokeLater(() -> {
            try {
                UIManager.getInstalledLookAndFeels();
                // Uses the system look and feel; any failure is printed and the dialog is shown
                // with the defaults.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

                // get font
                Font menuFont = UIManager.getFont("Menu.font");

                // apply to customized
                Enumeration<Object> enumeration = UIManager.getDefaults().keys();
                while (enumeration.hasMoreElements()) {
                    Object key = enumeration.nextElement();
                    Object value = UIManager.get(key);

                    if (value instanceof Font) {
                        Font base = (Font)value;
                        UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            JDialog window = new JDialog();
            ImportMeasurement importPanel = new ImportMeasurement(window);

            GeneNameColumn ListItem[] = {
                    new GeneNameColumn("ID1", "aaa", false),
                    new GeneNameColumn("ID2", "bbb", false),
                    new GeneNameColumn("ID3", "ccc", false),
            };

            // 閉じたときにウィンドウを破棄する
            window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            // コンポーネントを追加
            window.add(importPanel);
            // ウインドウサイズを変更
            window.setSize(600, 300);
            // 画面中央に配置
            window.setLocationRelativeTo(null);

            // The panel's constructor reads the selected series from SubioPlatform, so that
            // platform must be set up for this launcher to run.
            window.setVisible(true);
        });
    }
}
