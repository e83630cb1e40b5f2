/*
 * Builds and runs the filter window, a single frame holding the condition panel, an optional
 * histogram table and rows of buttons that compute, preview and save measurement subsets. One
 * FilterSettings object holds the condition and is shared with SelectionSets and
 * HistogramCollection, so all three see the same values. RunAction starts a SelectionLoadWorker,
 * which replaces the selections field and refreshes the count labels; the preview and save actions
 * then read those ID sets. execute loads the selected series' measurement list and dataset into
 * the settings and hooks the selection listener. dispose removes that hook, cancels a running
 * worker, clears state and hides the frame.
 */
package jp.elvera.basicplugins.filter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jp.elvera.basicplugins.BasicPluginsLoader;
import jp.elvera.basicplugins.PluginIcons;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.filter.Sign;
import jp.elvera.framework.filter.histogram.HistogramData;
import jp.elvera.framework.filter.histogram.HistogramHeaderRenderer;
import jp.elvera.framework.filter.histogram.HistogramRenderer;
import jp.elvera.framework.filter.histogram.Scale;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.plugins.common.PluginConfigWrapper;

import org.apache.commons.lang.math.NumberUtils;

public class FilterPlugin implements IActionPlugin {

    /**
     * Shared with SelectionLoadWorker, which logs its completion and failures through it.
     */
    static final Logger LOG = Logger.getLogger(FilterPlugin.class.getName());

    private static final String TITLE = "Filter";

    /**
     * Read once in buildUi. HistogramToggleListener writes the same key as its own literal, so the
     * two strings must stay equal.
     */
    private static final String SHOW_HISTOGRAM_KEY = "filter.showHistogram";

    /**
     * Package-visible because helper classes pack it, use it as owner of the save window and cover
     * it with the mouse interceptor.
     */
    JFrame frame;

    private JButton filterOutButton;

    private JButton cancelButton;

    private JTable table;

    private JLabel extractCountLabel;

    private JButton extractButton;

    private JLabel filterOutCountLabel;

    private JButton runButton;

    private JButton previewExtractButton;

    private JButton previewFilterOutButton;

    /**
     * The single condition object for this window; selections and histograms are built on it, so
     * edits made through ManipulationPanel reach both.
     */
    FilterSettings settings;

    /**
     * Replaced as a whole by SelectionLoadWorker after a successful run. The actions read this
     * field at click time, so they always use the latest finished run.
     */
    SelectionSets selections;

    HistogramCollection histograms;

    /**
     * Last worker started by RunAction, kept only so dispose can cancel it; each Run click
     * overwrites it.
     */
    SelectionLoadWorker worker;

    private MeasurementSelectionListener selectionListener;

    /**
     * The model the listener was actually added to, remembered because the platform's selected
     * series can change before dispose runs.
     */
    private MeasurementSelectionModel listenedModel;

    private JLabel histogramLabel;

    /**
     * Package-visible so HistogramToggleListener can show or hide it.
     */
    JPanel histogramPanel;

    /**
     * The whole UI is built eagerly; no measurement data is loaded until execute.
     */
    public FilterPlugin() {
        buildUi();
    }

    private void buildUi() {

        // The preference, default true, is read first so the suspended state, the checkbox and the
        // panel visibility all start from the same value.
        boolean showHistogram = new PluginConfigWrapper(BasicPluginsLoader.instance) //
                .getBoolean(SHOW_HISTOGRAM_KEY, true);

        this.settings = new FilterSettings();
        this.selections = new SelectionSets(settings);
        this.histograms = new HistogramCollection(settings);
        // A hidden panel keeps the histograms suspended so they are not computed.
        histograms.setSuspended(!showHistogram);

        this.frame = new JFrame();
        this.frame.setIconImage(PluginIcons.getIcon().getImage());
        this.frame.setTitle(TITLE);
        this.frame.setAlwaysOnTop(true);

        final Container contentPane = this.frame.getContentPane();
        ((JComponent) contentPane).setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));
        contentPane.setLayout(new BorderLayout());
        contentPane.add(new ManipulationPanel(settings), BorderLayout.NORTH);

        JPanel center = new JPanel(new BorderLayout());
        contentPane.add(center, BorderLayout.CENTER);
        center.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        final JPanel toggleRow = new JPanel();
        toggleRow.setLayout(new BoxLayout(toggleRow, BoxLayout.X_AXIS));
        center.add(toggleRow, BorderLayout.NORTH);

        JCheckBox histogramCheck = new JCheckBox("Show Histogram", showHistogram);
        histogramCheck.addItemListener(new HistogramToggleListener(this));
        toggleRow.add(histogramCheck);

        toggleRow.add(Box.createHorizontalGlue());

        histogramPanel = new JPanel();
        histogramPanel.setVisible(showHistogram);
        // Keeps the computed width but fixes the preferred height at 200 pixels.
        histogramPanel.setPreferredSize(
                new Dimension(histogramPanel.getPreferredSize().width, 200));
        center.add(histogramPanel, BorderLayout.CENTER);

        histogramPanel.setLayout(new BorderLayout());
        histogramPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        {
            final JPanel scaleRow = new JPanel();
            scaleRow.setLayout(new BoxLayout(scaleRow, BoxLayout.X_AXIS));
            scaleRow.add(new JLabel("Histogram: "));
            histogramLabel = new JLabel();
            scaleRow.add(histogramLabel);
            scaleRow.add(Box.createHorizontalStrut(25));

            final ButtonGroup group = new ButtonGroup();
            histogramPanel.add(scaleRow, BorderLayout.NORTH);

            final JRadioButton linearButton = new JRadioButton("Linear");
            final JRadioButton log10Button = new JRadioButton("Log10");
            scaleRow.add(new JLabel("Scale: "));
            scaleRow.add(linearButton);
            scaleRow.add(log10Button);
            scaleRow.add(Box.createHorizontalGlue());

            // The radio buttons start from the scale already held in the settings rather than from
            // a fixed default.
            if (settings.getScale() == Scale.LINEAR) {
                linearButton.setSelected(true);
            } else {
                log10Button.setSelected(true);
            }
            group.add(linearButton);
            group.add(log10Button);

            // One listener serves both buttons; the ButtonGroup keeps exactly one selected, so
            // checking the linear button alone decides the scale.
            ActionListener listener = event -> {
                if (linearButton.isSelected()) {
                    settings.setScale(Scale.LINEAR);
                } else {
                    settings.setScale(Scale.LOG10);
                }
            };
            linearButton.addActionListener(listener);
            log10Button.addActionListener(listener);
        }

        // Columns and data are installed later by the update handler set in refreshTable.
        this.table = new JTable(new HistogramTableModel(this));
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        this.table.setRowHeight(30);
        this.table.setCellEditor(null);
        final JScrollPane tableScroll = new JScrollPane(table);
        histogramPanel.add(tableScroll, BorderLayout.CENTER);

        final JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        contentPane.add(southPanel, BorderLayout.SOUTH);
        {
            JPanel runRow = new JPanel();
            southPanel.add(runRow);
            runRow.setLayout(new BoxLayout(runRow, BoxLayout.X_AXIS));
            runRow.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

            runRow.add(Box.createGlue());

            runRow.add(Box.createRigidArea(new Dimension(10, 10)));

            // The buttons take their text from the action objects: "Run", "Preview", "Extract" and
            // "Filter Out".
            this.runButton = new JButton(new RunAction(this));
            runRow.add(runButton);

            JPanel extractRow = new JPanel();
            southPanel.add(extractRow);
            extractRow.setLayout(new BoxLayout(extractRow, BoxLayout.X_AXIS));
            extractRow.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

            extractRow.add(Box.createGlue());
            // Placeholder until the first run; execute blanks both count labels through
            // clearCounts.
            this.extractCountLabel = new JLabel("0/0");
            extractRow.add(extractCountLabel);

            extractRow.add(Box.createRigidArea(new Dimension(10, 10)));

            this.previewExtractButton = new JButton(new PreviewExtractAction(this));
            extractRow.add(previewExtractButton);

            this.extractButton = new JButton(new ExtractAction(this));
            extractRow.add(extractButton);

            JPanel filterOutRow = new JPanel();
            southPanel.add(filterOutRow);
            filterOutRow.setLayout(new BoxLayout(filterOutRow, BoxLayout.X_AXIS));
            filterOutRow.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

            filterOutRow.add(Box.createGlue());
            this.filterOutCountLabel = new JLabel("0/0");
            filterOutRow.add(filterOutCountLabel);

            filterOutRow.add(Box.createRigidArea(new Dimension(10, 10)));

            this.previewFilterOutButton = new JButton(new PreviewFilterOutAction(this));
            filterOutRow.add(previewFilterOutButton);

            this.filterOutButton = new JButton(new FilterOutAction(this));
            filterOutRow.add(filterOutButton);

            JPanel cancelRow = new JPanel();
            cancelRow.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            southPanel.add(cancelRow);
            cancelRow.setLayout(new BoxLayout(cancelRow, BoxLayout.X_AXIS));

            cancelRow.add(Box.createGlue());
            this.cancelButton = new JButton("Cancel");
            cancelRow.add(cancelButton);
            // Cancel only hides the frame through dispose, so a later execute can show the same
            // frame again.
            cancelButton.addActionListener(event -> dispose());
        }

        // give all buttons the width of the widest one
        int maxWidth = 0;
        // Two passes: the first finds the largest preferred width, the second applies it and keeps
        // each height; widths of 48, 61 and 75 all become 75.
        JButton[] buttons = { runButton, previewExtractButton, extractButton, //
                previewFilterOutButton, filterOutButton, cancelButton, };
        for (JButton button : buttons) {
            maxWidth = Math.max(maxWidth, button.getPreferredSize().width);
        }
        for (JButton button : buttons) {
            button.setPreferredSize(new Dimension(maxWidth, button.getPreferredSize().height));
        }

        // Installs the window listener and the histogram update handler; it does not fill the
        // table itself.
        refreshTable();
    }

    private void refreshTable() {
        frame.addWindowListener(new FilterWindowListener(this));

        // HistogramCollection calls this handler when its histogram list changes, and the handler
        // rebuilds the whole table from that list.
        histograms.setUpdateHandler(() -> {
            DefaultTableModel model = (DefaultTableModel) table.getModel();
            List<HistogramData> list = histograms.getHistograms();

            // Column 0 holds the name and column 1 the HistogramData itself, which
            // HistogramRenderer draws as a chart.
            Object[][] data = new Object[list.size()][2];
            for (int i = 0, count = list.size(); i < count; i++) {
                HistogramData histogramData = list.get(i);
                data[i][0] = histogramData.getName();
                data[i][1] = histogramData;
                // The loop index is copied to a final local for the lambda, so each histogram
                // repaints only its own cell; a change in row 2 repaints cell (2, 1).
                final int row = i;
                histogramData.addHistogramDataListener(
                        () -> table.repaint(table.getCellRect(row, HISTOGRAM_COLUMN, false)));

                histogramLabel.setText(histograms.getDescription());
            }

            // The first column's header and renderer depend on whether the signal is a measurement
            // value or a sample group.
            boolean byMeasurement = settings.getSignal().isMeasurementValue();
            // setDataVector replaces the column set and the JTable rebuilds its columns, which
            // drops custom renderers, so they are attached again below on every update.
            model.setDataVector(data, new String[] { //
                    byMeasurement ? "Measurement Value" : "Sample Group", //
                    "Histogram", //
            });

            TableColumnModel columnModel = table.getColumnModel();
            columnModel.getColumn(VALUE_COLUMN).setCellRenderer(
                    new SampleGroupCellRenderer(!byMeasurement));

            TableColumn histogramColumn = columnModel.getColumn(HISTOGRAM_COLUMN);
            histogramColumn.setCellRenderer(new HistogramRenderer());
            // The header renderer wraps the default one and draws the axis from the collection's
            // maximum and minimum under the current scale.
            histogramColumn.setHeaderRenderer(new HistogramHeaderRenderer(
                    table.getTableHeader().getDefaultRenderer(), histograms.getMaximum(), histograms.getMinimum(),
                    settings.getScale()));
        });
    }

    private static final int VALUE_COLUMN = 0;

    private static final int HISTOGRAM_COLUMN = 1;

    /**
     * Shows each set's size against the list size; 120 extracted measurements out of 5000 gives
     * "120/5000", and with no list loaded the total stays 0.
     */
    final void updateCounts() {
        int total = 0;
        IMeasurementList measurements = settings.getMeasurementList();
        if (measurements != null) {
            total = measurements.size();
        }
        int extractCount = selections.getExtractIDSet().size();
        int filterOutCount = selections.getFilterOutIDSet().size();

        String extractString = String.format("%d/%d", extractCount, total);
        String filterOutString = String.format("%d/%d", filterOutCount, total);

        extractCountLabel.setText(extractString);
        filterOutCountLabel.setText(filterOutString);
    }

    /**
     * Looks up the platform's currently selected series on each call and returns null when none is
     * selected.
     */
    final MeasurementSelectionModel getSelectionModel() {
        final ISeries selected = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
        if (selected != null) {
            return selected.getMeasurementSelectionModel();
        }
        return null;
    }

    /**
     * Blanks both labels so counts from an earlier use are not shown for new data.
     */
    private void clearCounts() {
        extractCountLabel.setText("");
        filterOutCountLabel.setText("");
    }

    public void dispose() {
        // cancel(true) may interrupt the running computation; the worker's done then sees the
        // cancellation and leaves the counts alone.
        if (worker != null) {
            worker.cancel(true);
            worker = null;
        }
        if (selectionListener != null) {
            MeasurementSelectionModel model = listenedModel;
            // Detaches from the model the listener was added to in execute.
            if (model != null) {
                model.removeMeasurementSelectionListener(selectionListener);
            }
            selectionListener = null;
            listenedModel = null;
        }
        // Settings and selections are cleared so the next execute starts empty; the frame is only
        // hidden, not released.
        settings.clear();
        selections.clear();
        frame.setVisible(false);
    }

    @Override
    public void execute(Object p) {
        // With no series selected the frame still opens, but without a measurement list, so the
        // save actions return at once.
        final ISeries selected = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
        if (selected != null) {
            settings.setMeasurementList(selected.getSelectedMeasurementList());
            settings.setDataset(selected.getSelectedDataset());

            // A new listener is created on each call, and dispose removes it from the model
            // recorded in listenedModel.
            selectionListener = new SelectionChangeListener(this);
            MeasurementSelectionModel model = getSelectionModel();
            model.addMeasurementSelectionListener(selectionListener);
            listenedModel = model;
            // Seeds the histograms with the selection present when the window opens, since the
            // listener reports only later changes.
            histograms.setSelection(model.getSelection());
            clearCounts();
        }
        // Packs first so the frame has a size; a null argument then centers it on the screen.
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    @Override
    public Component getComponent() {
        // Returns no component because the plugin's UI lives in its own frame.
        return null;
    }

    @Override
    public String getLabel() {
        return TITLE;
    }

    @Override
    public Icon getLabelIcon() {
        return PluginIcons.getIcon();
    }

    @Override
    public IPreference getPreference() {
        return null;
    }

    @Override
    public String getID() {
        return getClass().getName();
    }

    /** Builds a list name that describes the current filter condition. */
    String describe(String actionName) {
        // Joins words with spaces: the action name, "if", the statistic or the passing-sample
        // percentage, "of", the signal name without spaces plus "s", the comparison, and the
        // target. With median, an in-range sign, bounds a and b, and 2 of 3 sample groups passing
        // in dataset D, the result is "Extract if median of <signal>s in(a..b) @2/3 in [D]".
        StringJoiner title = new StringJoiner(" ").add(actionName).add("if");

        if (settings.isOperateSamplesSelected()) {
            Operation operation = settings.getOperation();
            // MEAN and MEDIAN are written in lower case, STANDARD_DEVIATION and
            // COEFFICIENT_OF_VARIANCE keep their own text, and any other operation adds no word.
            switch (operation) {
            case MEAN:
            case MEDIAN:
                title.add(operation.toString().toLowerCase());
                break;
            case STANDARD_DEVIATION:
            case COEFFICIENT_OF_VARIANCE:
                title.add(operation.toString());
                break;
            default:
                break;
            }
        } else {
            title.add(PluginIcons.formatNumber(settings.getPassingSamples())).add("%");
        }

        title.add("of").add(settings.getSignal().toString().replace(" ", "") + "s");

        Sign sign = settings.getSign();
        String lowerBound = settings.getFirstValue();
        boolean isNumber = settings.getSignal().isNumeric();
        // A bound is reformatted only when the signal is numeric and the text parses as a number;
        // otherwise the typed text is used unchanged.
        if (isNumber && NumberUtils.isNumber(lowerBound)) {
            lowerBound = PluginIcons.formatNumber(Float.parseFloat(lowerBound));
        }

        String upperBound = settings.getSecondValue();
        if (isNumber && NumberUtils.isNumber(upperBound)) {
            upperBound = PluginIcons.formatNumber(Float.parseFloat(upperBound));
        }
        // Single-value signs prefix the lower bound with their own text, NOT_EQUAL is written
        // "!=", and only the two range signs use the upper bound.
        switch (sign) {
        case LESS:
        case GREATER:
        case EQUAL:
            title.add(sign.toString() + lowerBound);
            break;
        case NOT_EQUAL:
            title.add("!=" + lowerBound);
            break;
        case IN_RANGE:
            title.add(new StringJoiner("..", "in(", ")").add(lowerBound).add(upperBound).toString());
            break;
        case OUT_OF_RANGE:
            title.add(new StringJoiner("..", "out(", ")").add(lowerBound).add(upperBound).toString());
            break;
        }

        // A dataset target gives "@passing/total in [name]" with the count of sample groups in the
        // dataset; a sample-group target gives "@[name]". Each cast relies on isDatasetTarget
        // matching the object's type.
        if (settings.isDatasetTarget()) {
            IDataset dataset = (IDataset) settings.getDatasetOrSampleGroup();
            title.add(new StringJoiner("", "@", "") //
                    .add(Integer.toString(settings.getPassingSampleGroups())) //
                    .add("/") //
                    .add(Integer.toString(dataset.getSampleGroups().length)) //
                    .toString()) //
                    .add("in") //
                    .add(new StringJoiner("", "[", "]").add(dataset.getName()).toString());
        } else {
            title.add(new StringJoiner("", "@[", "]") //
                    .add(((ISampleGroup) settings.getDatasetOrSampleGroup()).getName()) //
                    .toString());
        }

        return title.toString();
    }

    public static void main(String[] args) {
        // Standalone launch on the event thread: it installs the system look and feel and then
        // opens the window.
        SwingUtilities.invokeLater(() -> {
            try {
                UIManager.getInstalledLookAndFeels();
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replaces the family of every font in the UI defaults with the menu font's family,
            // keeping each font's style and size.
            Font font = UIManager.getFont("Menu.font");
            for (Enumeration<Object> e = UIManager.getDefaults().keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                Object value = UIManager.get(key);
                if (value instanceof Font) {
                    Font f = (Font) value;
                    UIManager.put(key, new Font(font.getName(), f.getStyle(), f.getSize()));
                }
            }

            // execute ignores its argument, so null is enough here.
            new FilterPlugin().execute(null);
        });
    }
}
