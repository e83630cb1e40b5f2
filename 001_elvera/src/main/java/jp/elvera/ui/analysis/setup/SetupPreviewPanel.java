/*
 * Shows a series' samples as a sortable table, one row per sample with its parameter values, plus
 * an optional last column that draws each sample's signal distribution as a boxplot and histogram
 * on a shared log10 axis. seriesChanged stores the series and rebuilds the table through setTable
 * and setTableModel. parameterChanged takes the signal map and runs calcBoxPlot and then
 * calcHistogram, because the histogram bins depend on the decade bounds that calcBoxPlot sets; it
 * then puts fresh graph data into the graph column. The graph column's header renderer draws the
 * decade tick axis and holds the shared zoom and pan state, and ZoomActionAdapter applies each
 * action to every row and to the header together. selectionChanged recounts only the highlighted
 * histogram bins for the selected measurements.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultRowSorter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.ui.ColumnHideTable;
import jp.elvera.model.SeriesImpl;
import jp.elvera.model.SetupParameterImpl;
import jp.elvera.ui.analysis.ViewVisibilityModel;
import jp.elvera.ui.component.IconFrame;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Listens to its own show-distributions check box as the ItemListener, and to measurement
 * selection once setMlModel has registered it.
 */
public class SetupPreviewPanel extends JPanel implements ItemListener, MeasurementSelectionListener {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(SetupPreviewPanel.class.getName());

    /**
     * Standalone launcher; no series is set, so the table stays empty and setTableModel never
     * runs.
     */
    public static void main(String[] args) {
        try {
            UIManager.getInstalledLookAndFeels();
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        JFrame frame = new JFrame();
        SetupPreviewPanel setupPreviewPanel = new SetupPreviewPanel();
        frame.getContentPane().add(setupPreviewPanel);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    private JCheckBox showDistributionsCheckBox;
    private JPanel buttonPanel;
    private ColumnHideTable previewTable;
    private DefaultTableModel tableModel;
    private JButton editParametersButton;
    private JButton editFlagColumnsButton;

    /**
     * The graph column is always looked up by this name rather than by position, because hiding
     * and showing columns changes positions.
     */
    private final String COLUMN_NAME_GRAPH = "Graph";

    private final int DEFAULT_GRAPH_WIDTH = 200;
    private final Color selectedColor = Color.magenta;

    /**
     * Five statistics per sample, in order: minimum, 25th percentile, median, 75th percentile and
     * maximum, all in log10 units.
     */
    private static final int BOXPLOT_SIZE = 5;
    /**
     * One histogram bin per pixel of the default graph width, so the axis is split into 200 bins.
     */
    private final int HISTOGRAM_SIZE = DEFAULT_GRAPH_WIDTH;

    /**
     * Also used as the height of the image that holds the tick axis, so the axis fills the header
     * exactly.
     */
    private static final int TABLE_HEADER_HEIGHT = 20;

    /**
     * Overall data range in log10 units after calcBoxPlot; it is only used to derive the
     * whole-decade axis bounds below.
     */
    private float maxValue = 1;
    private float minValue = 1;
    /**
     * Whole-decade bounds of the shared axis, shared by the boxplots, the histogram bins and the
     * header ticks; for example, a range of -0.3 to 2.4 gives -1 to 3.
     */
    private int minXAxis = 0;
    private int maxXAxis = 0;
    /**
     * Converts log values of the map's base to log10; for example, a log2 value of 10 becomes 10 ×
     * 0.301 ≈ 3.01.
     */
    private float log10TransformationCoef;
    /**
     * True when signals already arrive as logs; false means they are linear, and log10 is taken
     * here.
     */
    private boolean isLog;

    /**
     * Rebuilt on each calculation and keyed by the same ISample objects that sit in the table's
     * first column, which is how getDataForTable pairs them with rows.
     */
    private final Map<ISample, Boxplot> boxplotMap = new HashMap<>();
    private final Map<ISample, Histogram> histogramMap = new HashMap<>();

    /**
     * Remembers the graph column's width while it is hidden, so that showing it again restores
     * that width.
     */
    private int graphWidth = DEFAULT_GRAPH_WIDTH;

    private ISeries seriesModel;
    private JButton zoomLeftButton;
    private JButton zoomRightButton;
    private JButton zoomInButton;
    private JButton zoomInVerticalButton;
    private JButton zoomResetButton;

    private SetupPreviewTableHeaderRenderer tableHeaderRenderer;

    /**
     * Notified whenever the graph column is shown.
     */
    private INormalizeObserver observer;
    /**
     * Measurement IDs currently selected; their signals are counted separately as the highlighted
     * part of each histogram.
     */
    private HashSet<String> measurementSet;
    /**
     * Last signal map passed to parameterChanged, kept so that selectionChanged can recount
     * selected values without new input.
     */
    private ISampleSignalMap sampleDataMap;

    /**
     * SetupPreviewPanelのコンストラクタ。<br>
     */
    public SetupPreviewPanel() {
        // Created before any selection event can arrive; selectionChanged later replaces the set
        // instead of changing it.
        measurementSet = new HashSet<>();
        initialize();
        // Parameter edits made in this dialog reach the table through CloseListener, which
        // rebuilds the table when the window closes.
        editParametersButton.addActionListener(e -> {
            // The casts require the ancestor window to be an IconFrame and the series to be a
            // SeriesImpl.
            final JDialog window = new EditParametersWindow((IconFrame) SwingUtilities.getWindowAncestor(SetupPreviewPanel.this),
                    (SeriesImpl) seriesModel);
            window.setSize(800, 600);
            window.setLocationRelativeTo(null);
            window.setVisible(true);
            window.addWindowListener(new CloseListener());
        });
        editFlagColumnsButton.addActionListener(e -> {
            final EditFlagColumnsWindow window = new EditFlagColumnsWindow((IconFrame) SwingUtilities.getWindowAncestor(SetupPreviewPanel.this), seriesModel);
            window.showWindow();
        });
    }

    /**
     * Builds a top bar with two toolbars (edit buttons, then zoom buttons) around the check box, a
     * scrollable table in the centre and a fixed spacer at the bottom.
     */
    private void initialize() {
        final BorderLayout thisLayout = new BorderLayout();
        this.setLayout(thisLayout);

        buttonPanel = new JPanel();
        final BoxLayout buttonLayout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
        buttonPanel.setLayout(buttonLayout);

        {
            // This first toolbar holds both edit buttons; the next block finds it again through
            // the parent of editParametersButton.
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            buttonPanel.add(toolBar);
            editParametersButton = new JButton(UIManager.getIcon("subio.editIcon"));
            editParametersButton.setToolTipText("Edit Parameters");
            toolBar.add(editParametersButton);
        }
        {
            editFlagColumnsButton = new JButton(UIManager.getIcon("subio.editFlagIcon"));
            // A Swing component has only one parent, so adding the button to the toolbar a few
            // lines later moves it out of this panel.
            add(editFlagColumnsButton);
            editFlagColumnsButton.setDisabledIcon(UIManager.getIcon("subio.editFlagDisabledIcon"));
            editFlagColumnsButton.setToolTipText("Edit Flag Columns");
            JToolBar toolBar = (JToolBar) editParametersButton.getParent();
            toolBar.add(editFlagColumnsButton);
        }
        {
            buttonPanel.add(Box.createHorizontalGlue());
            showDistributionsCheckBox = new JCheckBox("Show Distributions");
            buttonPanel.add(showDistributionsCheckBox);

            // The check box starts from the shared visibility setting and follows later changes to
            // the same key from elsewhere.
            final ViewVisibilityModel visibilityModel = ViewVisibilityModel.INSTANCE;
            showDistributionsCheckBox.setSelected(visibilityModel.isVisible("jp.elvera.views.histogramInSetupSeriesTabEnabled"));
            visibilityModel.addListener(e -> {
                if ("jp.elvera.views.histogramInSetupSeriesTabEnabled".equals(e.getKey())) {
                    showDistributionsCheckBox.setSelected(e.isVisible());
                }
            });

            // Registered after the initial setSelected call, so loading the saved state does not
            // run changeShowHide on the still-empty table.
            showDistributionsCheckBox.addItemListener(this);
        }
        {
            // Each zoom button gets its own ZoomActionAdapter, which decides the action by
            // comparing the event source against the button fields.
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            buttonPanel.add(toolBar);
            zoomInVerticalButton = new JButton(UIManager.getIcon("subio.zoomInVerticalIcon"));
            zoomInVerticalButton.setDisabledIcon(UIManager.getIcon("subio.zoomInVerticalDisabledIcon"));
            zoomInVerticalButton.setToolTipText("Zoom In Vertical");
            zoomInVerticalButton.addActionListener(new ZoomActionAdapter());
            toolBar.add(zoomInVerticalButton);
            zoomInButton = new JButton(UIManager.getIcon("subio.zoomInIcon"));
            zoomInButton.setDisabledIcon(UIManager.getIcon("subio.zoomInDisabledIcon"));
            zoomInButton.setToolTipText("Zoom In Horizontal");

            zoomInButton.addActionListener(new ZoomActionAdapter());
            toolBar.add(zoomInButton);
            zoomResetButton = new JButton(UIManager.getIcon("subio.zoomOutIcon"));
            zoomResetButton.setDisabledIcon(UIManager.getIcon("subio.zoomOutDisabledIcon"));
            zoomResetButton.setToolTipText("Reset Zoom");
            zoomResetButton.addActionListener(new ZoomActionAdapter());
            toolBar.add(zoomResetButton);
            zoomLeftButton = new JButton(UIManager.getIcon("subio.zoomLeftIcon"));
            zoomLeftButton.setDisabledIcon(UIManager.getIcon("subio.zoomLeftDisabledIcon"));
            zoomLeftButton.setToolTipText("Move Left");
            zoomLeftButton.addActionListener(new ZoomActionAdapter());
            toolBar.add(zoomLeftButton);
            zoomRightButton = new JButton(UIManager.getIcon("subio.zoomRightIcon"));
            zoomRightButton.setDisabledIcon(UIManager.getIcon("subio.zoomRightDisabledIcon"));
            zoomRightButton.setToolTipText("Move Right");
            zoomRightButton.addActionListener(new ZoomActionAdapter());
            toolBar.add(zoomRightButton);
        }

        // Hide the button borders.
        final JButton[] buttons = new JButton[] {editParametersButton, editFlagColumnsButton, zoomInButton, zoomInVerticalButton, zoomResetButton, zoomLeftButton, zoomRightButton};
        // Applied to all seven buttons so that both toolbars look the same.
        for (final JButton button : buttons) {
            button.setBorderPainted(false);
            button.setFocusable(false);
            button.setFocusPainted(false);
            button.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

        buttonPanel.add(Box.createRigidArea(new Dimension(10, 10)));

        this.add(buttonPanel, BorderLayout.NORTH);

        JScrollPane jScrollPane1 = new JScrollPane();

        previewTable = new ColumnHideTable();
        JTableHeader tableHeader = previewTable.getTableHeader();
        // A fixed header height matches the tick image drawn by SetupPreviewTableHeaderRenderer.
        tableHeader.setPreferredSize(new Dimension(tableHeader.getWidth(), TABLE_HEADER_HEIGHT));

        jScrollPane1.setViewportView(previewTable);

        // One renderer handles every cell whose class resolves to Object.
        previewTable.setDefaultRenderer(Object.class, new SetupPreviewPanelRenderer());
        previewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        previewTable.setSelectionBackground(selectedColor);
        // Auto row sorting installs a sorter whose comparators setTableModel replaces column by
        // column; the null default editors keep every cell read-only.
        previewTable.setAutoCreateRowSorter(true);
        previewTable.setDefaultEditor(Object.class, null);
        previewTable.setDefaultEditor(Number.class, null);
        previewTable.setRowResizable(true);
        previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        this.add(jScrollPane1, BorderLayout.CENTER);

        // A local panel that shadows the field and only reserves space along the bottom edge.
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 17)));
        this.add(buttonPanel, BorderLayout.SOUTH);
        final SubioPlatform internalPlatform = SubioPlatform.getInstance();
        // Publishes the flag-columns button in the platform's component map under this class name
        // plus "#editFlagColumnsButton", so other code can look it up.
        internalPlatform.getComponentMap().put(this.getClass().getName() + "#editFlagColumnsButton", editFlagColumnsButton);
    }

    /**
     * Set to the table.
     * @param tableModel table model
     */
    public void setTableModel(DefaultTableModel tableModel) {
        // The table is switched to the new model first, so the column added next becomes part of
        // the table's column model.
        this.tableModel = tableModel;
        previewTable.setModel(tableModel);
        // Append the "Graph" column as the last column.
        this.tableModel.addColumn(COLUMN_NAME_GRAPH, getDataForTable());
        // addColumn fires a structure change, the table rebuilds its columns from the model, and
        // the last column is therefore the graph column.
        int columnCount = this.tableModel.getColumnCount();
        final TableColumn graphColumn = previewTable.getColumnModel().getColumn(columnCount - 1);

        // A new header renderer comes with each model, so each table rebuild also starts from
        // unzoomed header state.
        tableHeaderRenderer = new SetupPreviewTableHeaderRenderer(previewTable.getTableHeader().getDefaultRenderer());
        graphColumn.setHeaderRenderer(tableHeaderRenderer);
        graphColumn.setPreferredWidth(DEFAULT_GRAPH_WIDTH);
        // The cast holds because setAutoCreateRowSorter installs a TableRowSorter, which is a
        // DefaultRowSorter.
        final DefaultRowSorter<DefaultTableModel, Integer> defaultRowSorter = (DefaultRowSorter<DefaultTableModel, Integer>) previewTable.getRowSorter();
        // The loop covers only the parameter columns, 1 to columnCount − 2; column 0 (the samples)
        // keeps the sorter's default comparator.
        for (int i = 1; i < columnCount - 1; i++) {
            defaultRowSorter.setComparator(i, new TableComparator(i)); // Sort only after index 1.
        }
        // Rows sort by boxplot median in the graph column.
        defaultRowSorter.setComparator(columnCount - 1, new GraphDataComparator());
        // Applies the current check box state to the new graph column.
        changeShowHide();
    }

    /**
     * Pairs each row's sample with its boxplot and histogram; before any calculation both maps are
     * empty, so both parts are null.
     */
    private ZoomableGraphData[] getDataForTable() {
        final ZoomableGraphData[] objects = new ZoomableGraphData[tableModel.getRowCount()];
        for (int i = 0, n = tableModel.getRowCount(); i < n; i++) {
            // Column 0 must hold the ISample itself, as setTable puts it there.
            final ISample s = (ISample) tableModel.getValueAt(i, 0); // Get sample point.
            objects[i] = new ZoomableGraphData(boxplotMap.get(s), histogramMap.get(s));
        }
        return objects;
    }

    /**
     * Invoke when the parameters changed.
     * @param sampleSignalMap the subject of computation.
     */
    public void parameterChanged(ISampleSignalMap sampleSignalMap) {
        //FIXME 引数のサンプルリストはとのサンプルか厳密にチェック
        this.sampleDataMap = sampleSignalMap;
        // The map is stored even when no graphs are drawn; computation is skipped while
        // distributions are hidden or no map is given.
        if (sampleSignalMap == null || !isShowingDistributions()) {
            return;
        }

        // Order matters: calcBoxPlot sets minXAxis and maxXAxis, which calcHistogram uses to size
        // its bins.
        calcBoxPlot(sampleSignalMap);
        calcHistogram(sampleSignalMap);

        // update data
        updateGraph();
    }

    private void updateGraph() {
        // Puts new graph data objects into every row of the graph column, then resets the header's
        // zoom and button state and repaints the header so the ticks match the new axis bounds.
        final int columnIndex = previewTable.getColumnIndex(COLUMN_NAME_GRAPH);
        final Object[] boxplotArray = getDataForTable();

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            tableModel.setValueAt(boxplotArray[i], i, columnIndex);
        }
        tableHeaderRenderer.resetZoom();
        previewTable.getTableHeader().repaint();
    }

    private void calcBoxPlot(ISampleSignalMap sampleDataMap) {

        // maxValue starts at 0, so the axis maximum never falls below 0 when signals are already
        // logs.
        maxValue = 0;
        minValue = Float.MAX_VALUE;
        log10TransformationCoef = 1;
        isLog = true;
        // BASE_2 and BASE_E are scaled to log10, NONE switches to linear mode, and any other base
        // keeps the coefficient of 1, meaning its values are used as log10 unchanged.
        switch (sampleDataMap.getLogBase()) {
            case BASE_2:
                log10TransformationCoef = (float) Math.log10(2);
                break;
            case BASE_E:
                log10TransformationCoef = (float) Math.log10(Math.E);
                break;
            case NONE:
                isLog = false;
                break;
            default:
                break;
        }

        final ArrayList<Float> list = new ArrayList<>();

        int i = 0;
        final ISample[] samples = seriesModel.getSamples();
        // Rows follow the order of seriesModel.getSamples(); a sample with no usable values keeps
        // a row of five zeros.
        final float[][] boxplotData = new float[samples.length][BOXPLOT_SIZE];

        for (ISample sample : samples) {
            String sampleID = sample.getID();
            list.clear();
            for (final String mlID : sampleDataMap.getMeasurementIDList()) {
                //ML&Samplesの組み合わせ、もしくはLabel情報がない場合は次の計算へ
                final ISignal signal = sampleDataMap.getSignal(sampleID, mlID);
                // A missing signal for a sample and measurement pair is skipped.
                if (signal == null) {
                    continue;
                }
                final float data = signal.getProcessedSignal();

                // NaN is skipped. In log mode any other value is used, because log values can be
                // negative. In linear mode only positive values are used, because log10 is taken
                // later.
                if (Float.isNaN(data) || (!isLog && data <= 0)) {
                    continue;
                }
                // Find max & min
                if (data > maxValue) {
                    // The minimum and maximum are taken over all samples together, so every
                    // boxplot shares one axis.
                    maxValue = data;
                }
                if (data < minValue) {
                    minValue = data;
                }
                list.add(data);
            }
            if (list.size() > 0) {
                // Values are sorted into ascending order because percentile needs sorted input.
                Float[] array = list.toArray(new Float[list.size()]);
                // Sort samples data to calculate percentile
                Arrays.sort(array);

                // Log mode scales each statistic by the coefficient. Linear mode interpolates
                // percentiles on raw values and then takes log10; for example, raw values [1, 10,
                // 100, 1000] give a median of 55 and a stored log10 of ≈1.74.
                if (isLog) {
                    boxplotData[i][0] = array[0] * log10TransformationCoef;
                    boxplotData[i][1] = percentile(array, 25) * log10TransformationCoef;
                    boxplotData[i][2] = percentile(array, 50) * log10TransformationCoef;
                    boxplotData[i][3] = percentile(array, 75) * log10TransformationCoef;
                    boxplotData[i][4] = array[array.length - 1] * log10TransformationCoef; //最後を取り出す。
                } else {
                    boxplotData[i][0] = (float) Math.log10(array[0]);
                    boxplotData[i][1] = (float) Math.log10(percentile((array), 25));
                    boxplotData[i][2] = (float) Math.log10(percentile(array, 50));
                    boxplotData[i][3] = (float) Math.log10(percentile(array, 75));
                    boxplotData[i][4] = (float) Math.log10(array[array.length - 1]);
                }
            }
            i++;
        }
        // The range is converted to log10 in the same way as the statistics.
        if (isLog) {
            minValue *= log10TransformationCoef;
            maxValue *= log10TransformationCoef;
        } else {
            minValue = (float) Math.log10(minValue);
            maxValue = (float) Math.log10(maxValue);
        }
        // Floors to a whole decade: -0.3 becomes -1 and 1.7 becomes 1, while an exact negative
        // such as -2.0 becomes -3.
        if (minValue >= 0) {
            minXAxis = (int) minValue;
        } else {
            minXAxis = (int) minValue - 1;
        }
        // Rounds up to the next decade: 2.4 and 2.0 both become 3, and -0.5 becomes 0.
        if (maxValue >= 0) {
            maxXAxis = (int) maxValue + 1;
        } else {
            maxXAxis = (int) maxValue;
        }

        boxplotMap.clear();
        // Every boxplot gets the same axis bounds, so their positions line up across rows.
        for (int j = 0; j < boxplotData.length; j++) {
            boxplotMap.put(samples[j], new Boxplot(boxplotData[j], minXAxis, maxXAxis));
        }
    }

    /**
     * Compute percentile.<br>
     *
     * @param sortedValues must be sorted in increasing order.
     * @param p percentile, 25,50,75 etc.
     * @return the result.
     */
    private float percentile(Float[] sortedValues, float p) {
        // Callers always pass at least one value; an empty array gives NaN.
        int length = sortedValues.length;
        if (length == 0) {
            return Float.NaN;
        }
        if (length == 1) {
            return sortedValues[0];
        }
        float n = length;
        // Uses the (n + 1) rank method with 1-based ranks; for n = 4 and p = 25, pos = 1.25, so
        // the result lies a quarter of the way from the 1st value to the 2nd.
        float pos = p * (n + 1) / 100;
        float fpos = (float) Math.floor(pos);
        int intPos = (int) fpos;
        float dif = pos - fpos;
        // Clamps below the first rank; for n = 2 and p = 25, pos = 0.75, so the first value is
        // returned.
        if (pos < 1) {
            return sortedValues[0];
        }
        // Clamps at or above the last rank; for n = 2 and p = 75, pos = 2.25, so the last value is
        // returned.
        if (pos >= n) {
            return sortedValues[length - 1];
        }
        float lower = sortedValues[intPos - 1];
        float upper = sortedValues[intPos];
        return lower + dif * (upper - lower);
    }

    private void calcHistogram(ISampleSignalMap sampleDataMap) {
        // Bin width in log10 units; for an axis from -1 to 3 it is 4 / 200 = 0.02.
        final double space = ((double) maxXAxis - (double) minXAxis) / HISTOGRAM_SIZE;
        // The largest bin count across all samples, given to every Histogram so that bar heights
        // can be compared between rows.
        int maxCount = 0;

        int i = 0;
        final ISample[] samples = seriesModel.getSamples();
        // Total counts and selected counts share the same bins, so the highlight lines up with the
        // bars behind it.
        final int[][] histogramData = new int[samples.length][HISTOGRAM_SIZE];
        final int[][] selectedData = new int[samples.length][HISTOGRAM_SIZE];

        for (ISample sample : samples) {
            String sampleID = sample.getID();
            for (String mlID : sampleDataMap.getMeasurementIDList()) {
                //ML&Samplesの組み合わせ、もしくはLabel情報がない場合は次の計算へ
                ISignal signal = sampleDataMap.getSignal(sampleID, mlID);
                if (signal == null) {
                    continue;
                }
                float data = signal.getProcessedSignal();
                // The same filter as calcBoxPlot, so both graphs count exactly the same values.
                if (Float.isNaN(data) || (!isLog && data <= 0)) {
                    continue; // NaN
                }
                if (isLog) {
                    data *= log10TransformationCoef;
                } else {
                    data = (float) Math.log10(data);
                }
                // Bin index; for a value of 1.74 with a minimum of -1 and width 0.02, it is (2.74
                // / 0.02) = bin 137. Casting to int truncates toward zero, so values just below
                // the minimum fall into bin 0.
                int rank = (int) ((data - minXAxis) / space);
                // An index outside 0..199 throws; the exception is caught and logged at FINE
                // level, and that value is left uncounted.
                try {
                    histogramData[i][rank]++;
                    if (measurementSet.contains(mlID)) {
                        selectedData[i][rank]++;
                    }
                    // We need max value of whole data to draw all histograms 
                    // under the same condition
                    if (maxCount < histogramData[i][rank]) {
                        maxCount = histogramData[i][rank];
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    LOGGER.fine("data=" + data);
                    LOGGER.fine("minXAxis=" + minXAxis);

                }
            }
            i++;
        }

        //FIXME: 各Histogramが異なる最大値を持つ場合に対応する。
        histogramMap.clear();
        // Histogram rows follow the same sample order as the boxplots.
        for (int j = 0; j < histogramData.length; j++) {
            final Histogram histogram = new Histogram(histogramData[j], maxCount);
            histogram.setSelectedData(selectedData[j]);
            histogramMap.put(samples[j], histogram);
        }
    }

    private void changeShowHide() {
        //previewTableに行または列がないときは処理なし
        if (previewTable.getRowCount() <= 0 || previewTable.getColumnCount() <= 0) {
            // With no rows or columns there is no graph column to show or hide.
            return;
        }

        //チェックボックスがチェックされていれば表示の準備
        if (showDistributionsCheckBox.isSelected()) {
            // Showing updates the zoom buttons, notifies the observer and restores the remembered
            // width.
            setButtonStat();
            if (observer != null) {
                observer.parameterChanged();
            }

            previewTable.showColumn(COLUMN_NAME_GRAPH, graphWidth);
        }
        //チェックボックスのチェックがはずれていれば非表示の準備
        else {
            // Hiding disables the horizontal zoom and pan buttons and saves the current width for
            // the next show.
            zoomInButton.setEnabled(false);
            zoomResetButton.setEnabled(false);
            zoomLeftButton.setEnabled(false);
            zoomRightButton.setEnabled(false);
            graphWidth = getColumnWidth(COLUMN_NAME_GRAPH);

            previewTable.hideColumn(COLUMN_NAME_GRAPH);
        }
    }

    /**
     * Finds the column by name and returns its preferred width; the cast requires the table's
     * column model to be a DefaultTableColumnModel.
     */
    private int getColumnWidth(String columnName) {
        int colIndex = previewTable.getColumnIndex(columnName);
        DefaultTableColumnModel colModel = (DefaultTableColumnModel) previewTable.getColumnModel();
        TableColumn column = colModel.getColumn(colIndex);

        return column.getPreferredWidth();
    }

    /**
     * Rebuilds the table from the series when the edit-parameters dialog closes, so the edited
     * parameters appear.
     */
    class CloseListener extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
            setTable();
        }
    }

    /**
     * {@link SetupPreviewTableHeaderRenderer}<br>
     *
     * <p>
     * Header Declaration for Summary Series on Setup tab.
     */
    class SetupPreviewTableHeaderRenderer extends DefaultTableCellRenderer {

        /**
         * The constant serialVersionUID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Default Renderer.
         */
        private final TableCellRenderer defaultRenderer;
        /**
         * If width is larger than 200 divided by the horizontal scale, minor ticks are displayed.
         */
        private static final int MINOR_TICK_DISPLAY_THRESHOLD = 200;

        /**
         * moveX is the left edge of the visible part as a fraction of the full axis, and xScale is
         * the horizontal magnification; yScale is halved by zoomInY and here only affects the
         * button states.
         */
        private double moveX;
        private double xScale = 1;
        private double yScale = 1;

        /**
         * Create a new instance.
         *
         * Constructor of SetupPreviewTableHeaderRenderer class.
         * Set a default value.
         *
         * @param defaultRenderer default renderer.
         */
        public SetupPreviewTableHeaderRenderer(final TableCellRenderer defaultRenderer) {
            // Wraps the table's own header renderer so that the graph header keeps the platform
            // look.
            super();
            this.defaultRenderer = defaultRenderer;
            moveX = 0;
        }

        /**
         * {@inheritDoc}<br>
         *
         * <p>
         * Get TableCellRendererComponent.
         *
         * @param table table
         * @param value value
         * @param isSelected isSelected
         * @param hasFocus hasFocus
         * @param row row in table
         * @param column column in table
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // The delegate must return a JLabel; if it fails, the failure is logged and an
            // unchecked exception is thrown.
            JLabel component;
            try {
                component = (JLabel) defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "getTableCellRendererComponent failed. table = " + table + " value = " + value
                        + " isSelected = " + isSelected + " hasFocus = " + hasFocus + " row = " + row + " column = " + column, ex);
                throw new RuntimeException();
            }
            
            // The header cell's rectangle gives the column width that the tick image is drawn to.
            Rectangle rect = table.getTableHeader().getHeaderRect(column);

            if (SystemUtils.IS_OS_WINDOWS) {
                component.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            }
            int width = rect.width;
            if (width > 0) {
                // The axis is drawn into an image as wide as the column and shown as the label's
                // icon, with its text cleared below; a zero-width column keeps the delegate's
                // plain label.
                BufferedImage image = new BufferedImage(width, TABLE_HEADER_HEIGHT, BufferedImage.TYPE_INT_ARGB);
                Insets insets = component.getInsets();
                insets.set(0, 0, 0, 0);
                Graphics2D g2 = (Graphics2D) image.getGraphics();

                // サンプルのデータの表示位置を指定
                g2.setRenderingHint(
                        RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                // Maps x to (x − width × moveX) × xScale; for width 200, xScale 2 and moveX 0.25,
                // x = 50 lands at 0 and x = 150 at 200, which shows the middle half of the axis.
                AffineTransform af = new AffineTransform();
                g2.setTransform(af);
                af.scale(xScale, 1);
                af.translate(-width * moveX, 0.);
                g2.setTransform(af);
                g2.setPaint(Color.BLACK);
                Font font = g2.getFont().deriveFont(8f);
                g2.setFont(font);
                FontRenderContext fontRenderContext = g2.getFontRenderContext();

                // ticksの表示
                if (maxXAxis < minXAxis) {
                    // Reversed bounds are reset to 0..1; this writes the panel's shared fields,
                    // which the histogram code also reads.
                    maxXAxis = 1;
                    minXAxis = 0;
                }
                String[] ticks = null;
                try {
                    // One label per decade: bounds of -1 and 3 give five labels, 10^-1 to 10^3,
                    // formatted with the default locale's NumberFormat.
                    ticks = new String[maxXAxis - minXAxis + 1];
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "maxXAxis=" + maxXAxis + " minXAxis=" + minXAxis, ex);
                }
                NumberFormat f = NumberFormat.getNumberInstance();
                for (int i = 0; i < ticks.length; i++) {
                    ticks[i] = f.format(Math.pow(10, minXAxis + i));
                }

                // The first label's height sets the text baseline and the position of the axis
                // line under the labels.
                Rectangle2D rect2D = font.getStringBounds(ticks[0], fontRenderContext);

                float fontHeight = (float) rect2D.getHeight();

                float horizontalLineHeight = fontHeight + 1;

                // 値をグラフに書くためのLineを書く
                g2.drawLine(0, (int) horizontalLineHeight, width, (int) horizontalLineHeight);

                // With equal bounds the span is 0, and no ticks or labels are drawn.
                int space = maxXAxis - minXAxis;
                if (space > 0) {
                    for (int i = 0; i < ticks.length; i++) {
                        // Decade i sits at x = i × width / span; for width 200 and span 4, that
                        // gives 0, 50, 100, 150 and 200.
                        g2.drawString(ticks[i], (i * width) / (float) space + 1, fontHeight - 1);
                        g2.drawLine((i * width) / space, (int) horizontalLineHeight - 2, (i * width) / space, (int) horizontalLineHeight + 5);
                        // For example, at xScale 2 minor ticks appear once the column is wider
                        // than 100 pixels.
                        if (width > MINOR_TICK_DISPLAY_THRESHOLD / xScale) {
                            // Minor ticks mark 2× to 9× each decade, at a fraction of log10(j) of
                            // the decade's width.
                            for (int j = 2; j < 10; j++) {
                                g2.drawLine((int) (((i + Math.log10(j)) * width / space)), (int) horizontalLineHeight, (int) (((i + Math.log10(j)) * width / space)), (int) horizontalLineHeight + 2);
                            }
                        }
                    }
                }

                g2.dispose();

                component.setText("");
                component.setIconTextGap(0);
                component.setIcon(new ImageIcon(image));
            }

            return component;
        }

        /**
         * Doubles the magnification and moves the left edge right by a quarter of the old visible
         * width, which keeps the centre in place; from 1× at 0, it becomes 2× at 0.25, showing
         * 0.25 to 0.75.
         */
        public void zoomIn() {
            xScale *= 2;
            moveX += 1 / xScale / 2;
            // If the new start lies within half a visible width of the right end, the shift is
            // undone.
            if (moveX >= 1 - 1 / xScale / 2) {
                moveX -= 1 / xScale / 2;
            }
            setButtonStat();
        }

        public void zoomOut() {
            // Halves the magnification and moves the left edge back to keep the centre, clamping
            // the scale to at least 1 and the start to at least 0.
            moveX -= 1 / xScale / 2;
            xScale /= 2;
            if (xScale < 1) {
                xScale = 1;
            }
            if (moveX < 0) {
                moveX = 0;
            }
            setButtonStat();
        }

        /**
         * Pans by half the visible width; at 2× the step is 0.25, and the start stops at 0.
         */
        public void moveLeft() {
            moveX -= 1 / xScale / 2;
            if (moveX < 0) {
                moveX = 0;
            }
        }

        /**
         * Pans right by half the visible width and undoes the step if the start would reach 1
         * minus half a visible width; at 2×, 0.25 moves to 0.5 (showing 0.5 to 1.0), and a further
         * press stays at 0.5.
         */
        public void moveRight() {
            moveX += 1 / xScale / 2;
            if (moveX >= 1 - 1 / xScale / 2) {
                moveX -= 1 / xScale / 2;
            }
        }

        /**
         * Halving yScale here only changes the header state that setButtonStat reads.
         */
        public void zoomInY() {
            yScale /= 2;
            setButtonStat();
        }

        /**
         * Also called by updateGraph after every recalculation, so new data always starts unzoomed
         * in the header.
         */
        public void resetZoom() {
            xScale = 1;
            yScale = 1;
            moveX = 0;
            setButtonStat();
        }

        public double getXScale() {
            return xScale;
        }

        public double getYScale() {
            return yScale;
        }
    }

    /**
     * Reads the current header renderer, so it can only run after setTableModel has created one.
     */
    private void setButtonStat() {
        // ZoomIn can be enabled always.
        zoomInButton.setEnabled(true);

        // If xScale == 1 and yScale == 1, currently at default zoom. So disable zoom reset.
        if (tableHeaderRenderer.getXScale() == 1 && tableHeaderRenderer.getYScale() == 1) {
            // Reset is available as soon as either axis is zoomed.
            zoomResetButton.setEnabled(false);
        } else {
            zoomResetButton.setEnabled(true);
        }
        // If xScale == 1, user doesn't have to move left nor right,
        if (tableHeaderRenderer.getXScale() == 1) {
            // Panning is offered only while zoomed horizontally.
            zoomLeftButton.setEnabled(false);
            zoomRightButton.setEnabled(false);
        } else {
            zoomLeftButton.setEnabled(true);
            zoomRightButton.setEnabled(true);
        }

    }

    /**
     * The check box is the only source of whether graphs are shown.
     */
    boolean isShowingDistributions() {
        return showDistributionsCheckBox.isSelected();
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
        changeShowHide();
        // A state change of 1 is ItemEvent.SELECTED, so the shared model stores whether the box is
        // now checked, and other views using the same key follow.
        ViewVisibilityModel.INSTANCE.setVisible("jp.elvera.views.histogramInSetupSeriesTabEnabled", 1 == ev.getStateChange());
    }

    /**
     * Called when the series is created or changed.
     * @param seriesModel to be set.
     */
    public void seriesChanged(ISeries seriesModel) {
        this.seriesModel = seriesModel;
        // Enables or disables every button and the check box together; this also overrides any
        // earlier setLock, so a lock has to be applied after this call.
        final JButton[] buttons = new JButton[] {editParametersButton, editFlagColumnsButton, zoomLeftButton, zoomRightButton,
        zoomInButton, zoomInVerticalButton, zoomResetButton};
        // A null series also clears the measurement selection.
        if (seriesModel == null) {
            for (final JButton b : buttons) {
                b.setEnabled(false);
            }
            showDistributionsCheckBox.setEnabled(false);
            measurementSet.clear();
        } else {
            for (final JButton b : buttons) {
                b.setEnabled(true);
            }
            showDistributionsCheckBox.setEnabled(true);
        }
        // Rebuilds the table for the new series, or empties it when the series is null.
        setTable();
    }

    private void setTable() {
        // Set empty data when the series is null.
        if (seriesModel == null) {
            // A null series leaves the current model with no rows and no columns, so the graph
            // column disappears as well.
            final DefaultTableModel tableModel = (DefaultTableModel) previewTable.getModel();
            final Object[][] objects = new Object[0][0];
            final String[] headers = new String[0];
            tableModel.setDataVector(objects, headers);
            return;
        }

        // The series must be a SeriesImpl to provide its parameter list; column 0 holds the
        // sample, and each parameter gets one column after it.
        final List<SetupParameterImpl> parameterList = ((SeriesImpl) seriesModel).getParameterList();
        // Set header row.
        final String[] headerNames = new String[parameterList.size() + 1];
        // The header of the sample column.
        headerNames[0] = "name"; //TODO 良い名前を付けてください。
        for (int i = 0, n = parameterList.size(); i < n; i++) {
            headerNames[i + 1] = parameterList.get(i).getName();
        }

        // Put data.
        final ISample[] samples = seriesModel.getSamples();
        // The sample object itself goes in column 0, and getDataForTable and the sorter rely on
        // this.
        final Object[][] data = new Object[samples.length][parameterList.size() + 1];
        for (int i = 0, n = samples.length; i < n; i++) {
            final ISample sample = samples[i];
            data[i][0] = samples[i];
            for (int j = 0, m = parameterList.size(); j < m; j++) {
                Object value = sample.getValue(parameterList.get(j).getID());
                // A sample without a value for a parameter leaves that cell null.
                if (value != null) {
                    data[i][j + 1] = value;
                }
            }
        }
        // Every call builds a new model; setTableModel then appends the graph column from the
        // current boxplot and histogram maps.
        final DefaultTableModel tableModel = new DefaultTableModel(data, headerNames);
        setTableModel(tableModel);
    }

    /**
     * @param locked セットする locked。
     */
    void setLock(boolean locked) {
        // Affects only the two edit buttons; the zoom controls and the check box are left as they
        // are.
        editParametersButton.setEnabled(!locked);
        editFlagColumnsButton.setEnabled(!locked);
    }

    private class ZoomActionAdapter implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Each branch applies the same step to every row's graph data and then to the header,
            // so the graphs and the tick axis stay aligned.
            final int graphColumnIndex = previewTable.getColumnIndex(COLUMN_NAME_GRAPH);
            if (e.getSource() == zoomInVerticalButton) {
                // Every cell in the graph column must hold a ZoomableGraphData, as getDataForTable
                // supplies.
                for (int i = 0; i < previewTable.getRowCount(); i++) {
                    ((ZoomableGraphData) previewTable.getValueAt(i, graphColumnIndex)).zoomInY();
                }
                tableHeaderRenderer.zoomInY();
            } else if (e.getSource() == zoomInButton) {
                for (int i = 0; i < previewTable.getRowCount(); i++) {
                    ((ZoomableGraphData) previewTable.getValueAt(i, graphColumnIndex)).zoomIn();
                }
                tableHeaderRenderer.zoomIn();
            } else if (e.getSource() == zoomResetButton) {
                for (int i = 0; i < previewTable.getRowCount(); i++) {
                    ((ZoomableGraphData) previewTable.getValueAt(i, graphColumnIndex)).reset();
                }
                tableHeaderRenderer.resetZoom();
            } else if (e.getSource() == zoomLeftButton) {
                for (int i = 0; i < previewTable.getRowCount(); i++) {
                    ((ZoomableGraphData) previewTable.getValueAt(i, graphColumnIndex)).moveLeft();
                }
                tableHeaderRenderer.moveLeft();
            } else if (e.getSource() == zoomRightButton) {
                for (int i = 0; i < previewTable.getRowCount(); i++) {
                    ((ZoomableGraphData) previewTable.getValueAt(i, graphColumnIndex)).moveRight();
                }
                tableHeaderRenderer.moveRight();
            }
            // Both header and table are repainted because the axis and the graphs are drawn
            // separately.
            previewTable.getTableHeader().repaint();
            previewTable.repaint();
        }
    }

    /**
     * Compares cells of one parameter column; the column index is shifted by one to find its
     * parameter, because column 0 holds the samples.
     */
    private class TableComparator implements Comparator<Object>, Serializable {

        private final int columnIndex;

        TableComparator(int index) {
            this.columnIndex = index;
        }

        @Override
        public int compare(Object o1, Object o2) {
            final List<SetupParameterImpl> parameterList = ((SeriesImpl) seriesModel).getParameterList();
            // Numerical parameters compare as doubles, so "9" sorts before "10"; others compare as
            // text, where "10" sorts before "9".
            if (parameterList.get(columnIndex - 1).isNumerical()) {
                Double d1;
                // String cells are parsed and any other cell is cast to Double, so a numerical
                // column may hold only these two kinds.
                if (o1 instanceof String) {
                    d1 = Double.parseDouble((String) o1);
                } else {
                    d1 = (Double) o1;
                }
                Double d2;
                if (o2 instanceof String) {
                    d2 = Double.parseDouble((String) o2);
                } else {
                    d2 = (Double) o2;
                }
                return d1.compareTo(d2);
            }
            String s1 = o1.toString();
            String s2 = o2.toString();

            //FIXME Sorterに登録されたmodelに対してsortされるときにnullを含むのはおかしい
            return s1.compareTo(s2);
        }

    }

    private class GraphDataComparator implements Comparator<ZoomableGraphData> {

        @Override
        public int compare(ZoomableGraphData o1, ZoomableGraphData o2) {
            // Rows without a boxplot sort after rows with one in ascending order; otherwise rows
            // are ordered by median, stored at index 2.
            final Boxplot b1 = o1.getBoxplot();
            final Boxplot b2 = o2.getBoxplot();
            if (b1 == null) {
                if (b2 == null) {
                    return 0;
                } else {
                    return 1;
                }
            } else if (b2 == null) {
                return -1;
            }
            // TOOD: Which value should we use?
            float d1 = b1.getData()[2];
            float d2 = b2.getData()[2];
            return NumberUtils.compare(d1, d2);
        }

    }

    /**
     * @param observer setter of details.
     */
    void setNormalizeObserver(INormalizeObserver observer) {
        // The observer is notified each time the graph column is shown.
        this.observer = observer;
    }

    /**
     * Changes of the active measurement do nothing here; only selection changes are handled.
     */
    @Override
    public void activeChanged(MeasurementSelectionEvent e) {
    }

    @Override
    public void selectionChanged(MeasurementSelectionEvent e) {
        // The event source must be a MeasurementSelectionModel; its selection is copied into a new
        // set.
        MeasurementSelectionModel listModel = (MeasurementSelectionModel) e.getSource();

        measurementSet = new HashSet<>(listModel.getSelection());

        //Histogramの配色を変える
        if (previewTable.getRowCount() <= 0 || previewTable.getColumnCount() <= 0 || !isShowingDistributions()) {
            // The selection is kept even when hidden, so the next calcHistogram uses it.
            return;
        }

        //各サンプルに対するデータ分布のカウントアップ
        final double space = ((double) maxXAxis - (double) minXAxis) / HISTOGRAM_SIZE;

        // Uses the same bin width and axis bounds as calcHistogram, so recounted highlights fall
        // into the same bins; only selected counts are rebuilt and the totals stay as they were.
        int i = 0;

        //Selectedの分布情報を作り直す
        final int[][] selectedData = new int[previewTable.getRowCount()][HISTOGRAM_SIZE];

        // Row index i follows seriesModel.getSamples(), which matches the table's model row order
        // because setTable builds its rows in that order.
        final ISample[] samples = seriesModel.getSamples();
        for (ISample sample : samples) {
            String sampleID = sample.getID();
            for (final String mlID : sampleDataMap.getMeasurementIDList()) {
                //ML&Samplesの組み合わせ、もしくはLabel情報がない場合は次の計算へ
                final ISignal signal = sampleDataMap.getSignal(sampleID, mlID);
                if (signal == null) {
                    continue;
                }

                float data = signal.getProcessedSignal();
                // The same filter and log conversion as calcHistogram, so each value lands in the
                // same bin.
                if (Float.isNaN(data) || (!isLog && data <= 0)) {
                    continue; // NaN
                }

                if (isLog) {
                    data *= log10TransformationCoef;
                } else {
                    data = (float) Math.log10(data);//TODO:toLogで統一
                }

                // A bin index outside the array is caught below and logged at FINE level, and that
                // value is skipped.
                int r = (int) ((data - minXAxis) / space);
                try {
                    if (measurementSet.contains(mlID)) {
                        selectedData[i][r]++;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    LOGGER.fine("data=" + data);
                    LOGGER.fine("minXAxis=" + minXAxis);

                }
            }
            i++;
        }

        //最後にHistogramの該当項目を更新
        final int graphColumnIndex = previewTable.getColumnIndex(COLUMN_NAME_GRAPH);
        // Rows are read in model order, not view order, so a sorted view does not mix up samples.
        for (int j = 0; j < tableModel.getRowCount(); j++) {
            ZoomableGraphData graphData = (ZoomableGraphData) tableModel.getValueAt(j, graphColumnIndex);
            if (graphData != null) {
                graphData.getHistogram().setSelectedData(selectedData[j]);
            }
        }

        previewTable.repaint();
    }

    /**
     * Registers this panel to receive selection changes; a null model is ignored.
     */
    public void setMlModel(MeasurementSelectionModel mlModel) {
        if (mlModel != null) {
            mlModel.addMeasurementSelectionListener(this);
        }
    }
}
