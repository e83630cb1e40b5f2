/*
 * Plug-in window that tests categories of a Measurement List by Fisher's exact test or a
 * chi-square test on 2x2 counts and shows category counts and P-values in a filterable table.
 * execute reads the selected Series, builds the window on first use and resets it on later calls.
 * The helper classes created in buildWindow are each given this object and reach its
 * package-visible fields, updateFilters and the two test methods. Row filters and the selected
 * cell decide which export buttons are enabled, and dispose cancels a running task, drops cached
 * data and hides the window, which is kept for reuse.
 */
package jp.elvera.plugins.enrichment;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.FloatColumnTableCellRenderer;

import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.apache.commons.math3.stat.inference.ChiSquareTest;

/**
 * Enrichment Analysis plug-in.
 */
public class EnrichmentAnalysis implements IActionPlugin {
    static final Logger logger = Logger.getLogger(EnrichmentAnalysis.class.getName());

    private static final String TITLE = "Enrichment Analysis";
    private static final String RUN_LABEL = "Run";
    private static final String CANCEL_LABEL = "Cancel";

    /**
     * Preferred width of the first row's label, reused so that the later row labels line up at the
     * same width.
     */
    private int labelWidth;
    JFrame frame;
    JButton runButton;
    JButton saveTextButton;
    JButton copyButton;
    JButton previewButton;
    JButton saveListButton;
    JButton closeButton;
    JLabel measurementListLabel;
    JTable table;
    JComboBox searchColumnBox;
    JProgressBar progressBar;
    JTextField separatorField;
    JCheckBox caseSensitiveBox;
    JComboBox testTypeBox;

    /** The Measurement List which this plug-in processes */
    IMeasurementList measurementList;

    /**
     * Raw Set that dispose clears and releases.
     */
    Set selectedItems;

    TokenIndex resultCache;

    /**
     * Cancelled with interruption by dispose when set.
     */
    EnrichmentTask searchWorker;

    /**
     * Three row filters built in buildWindow and combined with AND by updateFilters.
     */
    private FilterPanel[] filters;

    /**
     * Header of the result table; indexes 1 to 3 match the COL_ constants below.
     */
    static final String[] COLUMN_NAMES = new String[] {
        "Category", "#in category", "#overlaps", "P-value"
    };

    /**
     * Model column indexes; they equal view indexes because column reordering is turned off in
     * buildWindow.
     */
    private static final int COL_IN_CATEGORY = 1;
    private static final int COL_OVERLAPS = 2;
    private static final int COL_P_VALUE = 3;

    /**
     * One instance reused by every chiSquarePValue call.
     */
    private final ChiSquareTest chiSquareTest = new ChiSquareTest();

    private JLabel summaryLabel; // 集約テーブルのステータス

    /**
     * サマリーラベルのフォーマット()
     *  - 全体数
     *  - フィルタ後表示数
     */
    private static final String SUMMARY_FORMAT = "all:%d displayed:%d";

    /**
     * Used both as the frame icon and as the plug-in's label icon.
     */
    private final ImageIcon icon;

    public EnrichmentAnalysis(ImageIcon icon) {
        this.icon = icon;
    }

    /**
     * Builds the frame: a control area at the top (list, search column with separator and case
     * flag, test type, progress and Run), the filtered result table in the centre and export
     * buttons at the bottom. Reached from execute only while frame is null.
     */
    private void buildWindow() {
        frame = new JFrame();
        frame.setIconImage(icon.getImage());
        frame.setTitle(TITLE);
        frame.setAlwaysOnTop(true);

        Container container = frame.getContentPane();
        container.setLayout(new BorderLayout());

        JPanel controls = new JPanel();
        controls.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        container.add(controls, BorderLayout.NORTH);
        controls.setLayout(new BoxLayout(controls, BoxLayout.Y_AXIS));

        JPanel row = new JPanel(); // measurement list row
        row.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        controls.add(row);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        JLabel label = new JLabel("Measurement List: ", SwingConstants.RIGHT);
        labelWidth = label.getPreferredSize().width; // キャッシュ
        row.add(label);

        measurementListLabel = new JLabel("dummy");
        measurementListLabel.setBorder(BorderFactory.createEtchedBorder());
        // Fixed preferred width of 100 at the placeholder's height; the large maximum lets
        // BoxLayout stretch the label across the row.
        measurementListLabel.setPreferredSize(new Dimension(100, measurementListLabel.getPreferredSize().height));
        measurementListLabel.setMaximumSize(new Dimension(Short.MAX_VALUE, measurementListLabel.getPreferredSize().height));
        // accepts a dropped Measurement List
        measurementListLabel.setTransferHandler(new SeriesNodeTransferHandler(this));
        row.add(measurementListLabel);

        row.add(Box.createHorizontalStrut(200));

        row = new JPanel(); // search column row
        row.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        controls.add(row);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        label = new JLabel("Search Column: ", SwingConstants.RIGHT);
        label.setPreferredSize(new Dimension(labelWidth, label.getPreferredSize().height));
        row.add(label);

        searchColumnBox = new JComboBox(new DefaultComboBoxModel());
        // Unbounded maximum width lets the combo fill the row while keeping its own maximum
        // height.
        searchColumnBox.setMaximumSize(new Dimension(Short.MAX_VALUE, searchColumnBox.getMaximumSize().height));
        row.add(searchColumnBox);

        row.add(Box.createHorizontalStrut(10));
        row.add(new JLabel("Separator: "));
        separatorField = new JTextField();
        row.add(separatorField);

        // Pins the separator field to 40 pixels for minimum, preferred and maximum size so
        // BoxLayout does not stretch it.
        separatorField.setMinimumSize(new Dimension(40, separatorField.getMaximumSize().height));
        separatorField.setPreferredSize(new Dimension(40, separatorField.getPreferredSize().height));
        separatorField.setMaximumSize(new Dimension(40, separatorField.getMaximumSize().height));
        separatorField.setText("///");

        caseSensitiveBox = new JCheckBox("Case Sensitive");
        row.add(caseSensitiveBox);

        row = new JPanel(); // test type
        row.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        controls.add(row);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        label = new JLabel("Test Type: ", SwingConstants.RIGHT);
        label.setPreferredSize(new Dimension(labelWidth, label.getPreferredSize().height));
        row.add(label);

        // Only these two methods are offered, and Fisher's test, being first, is the initial
        // choice.
        TestMethod[] testTypes = new TestMethod[] {
            TestMethod.FISHER, TestMethod.CHI_SQUARE
        };
        testTypeBox = new JComboBox(new DefaultComboBoxModel<TestMethod>(testTypes));
        row.add(testTypeBox);

        row.add(Box.createHorizontalStrut(250));

        row = new JPanel(); // progress
        controls.add(row);
        row.setMaximumSize(new Dimension(Short.MAX_VALUE, row.getMaximumSize().height));
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        row.add(Box.createHorizontalStrut(5));

        progressBar = new JProgressBar();
        progressBar.setMaximumSize(new Dimension(Short.MAX_VALUE, progressBar.getMaximumSize().height));
        progressBar.setAlignmentX(1f);
        progressBar.setPreferredSize(new Dimension(Short.MAX_VALUE, progressBar.getPreferredSize().height));
        row.add(progressBar);

        // Starts hidden; execute hides it again on every call.
        progressBar.setVisible(false);
        row.add(Box.createGlue());

        row.add(Box.createHorizontalStrut(5));

        runButton = new JButton(RUN_LABEL);
        // Fixed 80-pixel width used as both preferred and minimum size, so the button keeps its
        // width if its text changes.
        final Dimension preferredSize = new Dimension(80, runButton.getPreferredSize().height);
        runButton.setPreferredSize(preferredSize);
        runButton.setMinimumSize(preferredSize);
        runButton.addActionListener(new RunActionListener(this));
        row.add(runButton);
        row.add(Box.createHorizontalStrut(10));

        controls.add(Box.createVerticalStrut(5));
        controls.add(new JSeparator());

        JPanel body = new JPanel();
        body.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        body.setLayout(new BorderLayout());
        container.add(body, BorderLayout.CENTER);

        // Starts with no rows and the four column names.
        ResultTableModel model = new ResultTableModel(this, new Object[0][0], COLUMN_NAMES);
        table = new ResultTable(this, model);
        // Fixed column order keeps the view column indexes from the table equal to the COL_
        // constants used by the filters and updateFilters.
        table.getTableHeader().setReorderingAllowed(false);
        // Installs a TableRowSorter, which updateFilters casts getRowSorter to before setting row
        // filters.
        table.setAutoCreateRowSorter(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setRowSelectionAllowed(true);
        // Row and column selection are both on, so a single cell can be selected; updateFilters
        // uses the selected column to enable Preview and Save Measurement List.
        table.setColumnSelectionAllowed(true);
        table.getColumnSelectionAllowed();
        table.setDefaultRenderer(Float.class, new FloatColumnTableCellRenderer());
        final JScrollPane tableScroll = new JScrollPane(table);
        body.add(tableScroll, BorderLayout.CENTER);

        JPanel headpane = new JPanel();
        // Two stacked rows above the table: the summary text, then the filter row.
        headpane.setLayout(new GridLayout(2, 1));
        body.add(headpane, BorderLayout.NORTH);

        JPanel summaryRow = new JPanel();
        summaryRow.setLayout(new BoxLayout(summaryRow, BoxLayout.X_AXIS));
        headpane.add(summaryRow);

        summaryRow.add(Box.createHorizontalGlue());
        // Shows all:0 displayed:0 until updateFilters writes real counts.
        summaryLabel = new JLabel(String.format(SUMMARY_FORMAT, 0, 0));
        summaryRow.add(summaryLabel);


        JPanel filterRow = new JPanel();
        filterRow.setLayout(new BoxLayout(filterRow, BoxLayout.X_AXIS));
        headpane.add(filterRow);

        final ColumnHeaderPanel columnHeader = new ColumnHeaderPanel(this, table);
        filterRow.add(columnHeader);

        // add filter row to NORTH
        filters = new FilterPanel[3];
        // Default filters: #in category with LESS and 100, #overlaps with MORE and 3, P-value with
        // LESS and 0.05; each panel gets its own FilterRefreshListener.
        filters[0] = new FilterPanel(table, COL_IN_CATEGORY, ComparisonOperator.LESS, 100);
        filters[1] = new FilterPanel(table, COL_OVERLAPS, ComparisonOperator.MORE, 3);
        filters[2] = new FilterPanel(table, COL_P_VALUE, ComparisonOperator.LESS, 0.05f);
        for (FilterPanel filter : filters) {
            filterRow.add(filter);
            filter.addFilterListener(new FilterRefreshListener(this));
        }

        // Column model changes are passed to a listener that holds the header panel and the head
        // pane.
        table.getColumnModel().addColumnModelListener(new ColumnChangeListener(this, columnHeader, headpane));

        JPanel actionsPanel = new JPanel();
        actionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        actionsPanel.setLayout(new BoxLayout(actionsPanel, BoxLayout.X_AXIS));
        container.add(actionsPanel, BorderLayout.SOUTH);

        // One listener shared by all five export and close buttons.
        ToolbarActionListener listener = new ToolbarActionListener(this);
        actionsPanel.add(Box.createHorizontalGlue());
        saveTextButton = new JButton("Save a Text File");
        saveTextButton.addActionListener(listener);
        actionsPanel.add(saveTextButton);
        copyButton = new JButton("Copy Table");
        copyButton.addActionListener(listener);
        actionsPanel.add(copyButton);
        previewButton = new JButton("Preview");
        previewButton.addActionListener(listener);
        actionsPanel.add(previewButton);
        saveListButton = new JButton("Save Measurement List");
        saveListButton.addActionListener(listener);
        actionsPanel.add(saveListButton);
        closeButton = new JButton("Close");
        closeButton.addActionListener(listener);
        actionsPanel.add(closeButton);

        frame.addWindowListener(new WindowCloseListener(this));
    }

    /**
     * Opens the window for the currently selected Series, or shows a message and returns when none
     * is selected; the parameter argument is not read.
     */
    @Override
    public void execute(Object parameter) {
        final SubioPlatform platform = SubioPlatform.getInstance();
        ISeries series = platform.getSeriesManager().getSelectedElement();
        if (series == null) {
            JOptionPane.showMessageDialog(platform.getMainFrame(), "No Series is selected.", TITLE, JOptionPane.PLAIN_MESSAGE);
            return;
        }
        // First call builds the window; later calls keep it and only remove the previous result
        // rows.
        if (frame == null) {
            buildWindow();
        } else {
            // 前回の結果が残っている場合は削除する
            DefaultTableModel model = (DefaultTableModel) table.getModel();
            model.setRowCount(0);
        }
        // 対象のMeasurement Listの画面表示
        measurementList = series.getSelectedMeasurementList();
        Icon icon = null;
        if (measurementList != null) {
            // The icon tells lists that have values apart from those that do not.
            if (measurementList.hasValue()) {
                icon = UIManager.getIcon("subio.valuedMeasurementListIcon");
            } else {
                icon = UIManager.getIcon("subio.measurementListIcon");
            }
            measurementListLabel.setIcon(icon);
            measurementListLabel.setText(measurementList.getName());
        } else {
            measurementListLabel.setIcon(null);
            measurementListLabel.setText("Drop Measurement List here.");
        }

        // 検索対象Column名選択コンボの初期化
        SelectableColumnModel[] columns = series.getPlatform().getColumns();
        ColumnModel selected = (ColumnModel) searchColumnBox.getSelectedItem();
        searchColumnBox.removeAllItems();
        for (ColumnModel column : columns) {
            searchColumnBox.addItem(column);
            if (selected != null && selected.getName().equals(column.getName())) {
                searchColumnBox.setSelectedItem(column);
            }
        }
        if (selected != null) {
            searchColumnBox.setSelectedItem(selected);
        }
        // 検索開始ボタンと、進捗表示エリアの初期化
        progressBar.setVisible(false);
        runButton.setText(RUN_LABEL);

        // 出力ボタンの初期化
        saveTextButton.setEnabled(false);
        copyButton.setEnabled(false);
        previewButton.setEnabled(false);
        saveListButton.setEnabled(false);

        // Centres the packed frame on the screen on each call.
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    @Override
    public void dispose() {
        logger.fine("dispose");

        // もし検索中なら中断しておく
        if (searchWorker != null) {
            searchWorker.cancel(true);
        }

        measurementList = null;
        if (resultCache != null) {
            resultCache.clear();
            resultCache = null;
        }
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }

        if (frame != null) {
            frame.setVisible(false);
        }
    }

    @Override
    public Component getComponent() {
        return null;
    }

    @Override
    public String getLabel() {
        return TITLE;
    }

    @Override
    public Icon getLabelIcon() {
        return icon;
    }

    @Override
    public IPreference getPreference() {
        return null;
    }

    @Override
    public String getID() {
        // Uses the fully qualified class name as the ID.
        return this.getClass().getName();
    }

    /** フィルター表示を更新する */
    final void updateFilters() {
        // Relies on setAutoCreateRowSorter(true) from buildWindow for this cast.
        final TableRowSorter s = (TableRowSorter)table.getRowSorter();
        s.setRowFilter(null); // いったんクリア

        // Each FilterPanel contributes one RowFilter, and andFilter keeps a row only if all three
        // include it.
        final List fl = new ArrayList();
        for (FilterPanel filter : filters) {
            fl.add(filter.createRowFilter());
        }
        s.setRowFilter(RowFilter.andFilter(fl));

        // getRowCount is the count after filtering, so text export and copy are enabled only when
        // some row survives.
        if (table.getRowCount() > 0) {
            saveTextButton.setEnabled(true);
            copyButton.setEnabled(true);
        } else {
            saveTextButton.setEnabled(false);
            copyButton.setEnabled(false);
        }

        final int col = table.getSelectedColumn();
        final int row = table.getSelectedRow();
        // Preview and Save Measurement List need a selected cell in the #in category or #overlaps
        // column: column 2, row 0 enables them, while a P-value cell disables them.
        if ((col == COL_IN_CATEGORY ||col == COL_OVERLAPS) && row >= 0) {
            previewButton.setEnabled(true);
            saveListButton.setEnabled(true);
        } else {
            previewButton.setEnabled(false);
            saveListButton.setEnabled(false);
        }

        // Model rows against rows passing the filters, e.g. all:120 displayed:15.
        final int all = table.getModel().getRowCount();
        final int displayed = table.getRowCount();
        summaryLabel.setText(String.format(SUMMARY_FORMAT, all, displayed));
    }

    /**
     * カイ二乗検定
     */
    final double chiSquarePValue(int n11, int n12, int n21, int n22) {
        // Builds the 2x2 contingency table as longs, the type the library's test takes, and
        // returns the test's p-value.
        long[][] counts = {{n11, n12}, {n21, n22}};
        try {
            return chiSquareTest.chiSquareTest(counts);
        } catch (IllegalArgumentException e) {
            // Tables the library rejects, such as one with a negative count, are logged and give
            // 0.
            logger.log(Level.WARNING, "Cathced IllegalArgumentException.", e);
            return 0;
        }
    }

    /**
     * Fisher's exact test on a 2x2 table.
     */
    public double fisherExactTest(int n11, int n12, int n21, int n22, AlternativeHypothesis alternativeHypothesis) {
        // Models the table as a hypergeometric draw: the smaller row's sum is the number of
        // successes in the population of total, one column's sum is the number drawn (observed),
        // and X, whose observed value is successes, is that row's cell in that column.
        int total = n11 + n12 + n21 + n22;
        int rowOneSum = n11 + n12;
        int rowTwoSum = n21 + n22;

        int sampleSize;
        int successes;
        int observed;
        boolean swapped = false;
        // Picks the smaller row, with ties going to row two, and within it the column whose cell
        // is smaller; e.g. n11=2, n12=8, n21=10, n22=10 gives sampleSize=10, successes=2,
        // observed=12, not swapped.
        if (rowOneSum < rowTwoSum) {
            sampleSize = rowOneSum;
            // e.g. n11=8, n12=2, n21=10, n22=10 takes n12: successes=2, observed=12, swapped=true.
            if (n11 > n12) {
                successes = n12;
                observed = n12 + n22;
                swapped = true;
            } else {
                successes = n11;
                observed = n11 + n21;
            }
        } else {
            sampleSize = rowTwoSum;
            if (n21 > n22) {
                successes = n22;
                observed = n12 + n22;
            } else {
                successes = n21;
                observed = n11 + n21;
                swapped = true;
            }
        }

        // n12 and n21 fall as n11 rises (n22 rises with it), so when X is one of them the tails
        // are mirrored and a one-sided hypothesis is reversed to match.
        if (swapped) {
            if (alternativeHypothesis == AlternativeHypothesis.LESS) {
                alternativeHypothesis = AlternativeHypothesis.GREATER;
            } else if (alternativeHypothesis == AlternativeHypothesis.GREATER) {
                alternativeHypothesis = AlternativeHypothesis.LESS;
            }
        }
        // Arguments are population size, number of successes, number drawn; the library gives
        // probability 0 outside X's support, so looping up to sampleSize covers every possible
        // value.
        HypergeometricDistribution distribution = new HypergeometricDistribution(total, sampleSize, observed);

        double result = 0;
        // GREATER sums P(X >= successes) and LESS sums P(X <= successes); e.g. with total 30, 10
        // successes, 12 drawn and successes=2, LESS adds P(0)+P(1)+P(2).
        if (alternativeHypothesis == AlternativeHypothesis.GREATER) {
            for (int i = successes; i <= sampleSize; i++) {
                result += distribution.probability(i);
            }
        } else if (alternativeHypothesis == AlternativeHypothesis.LESS) {
            for (int i = 0; i <= successes; i++) {
                result += distribution.probability(i);
            }
        } else {
            // Two-sided: sums the probabilities of all outcomes from 0 to sampleSize that are no
            // more likely than the observed one, the observed outcome included.
            double probability = distribution.probability(successes);
            for (int i = 0; i <= sampleSize; i++) {
                double newProbability = distribution.probability(i);
                if (probability >= newProbability) {
                    result += newProbability;
                }
            }
        }
        return result;
    }
}
