/*
 * Provides the PCA window as an action plugin: two read-only fields show a measurement list and a
 * dataset, taken from the selected series on opening or dropped on later, and Run computes the
 * analysis in a PcaWorker. The listeners, worker and drop handler read and write this object's
 * package-private fields directly, so these fields are the feature's shared state. The constructor
 * builds the window once, execute refreshes the inputs and shows it, and dispose cancels work,
 * clears state and hides it for reuse. A card layout swaps the result overview for the
 * ThresholdPanel details.
 */
package jp.elvera.basicplugins.anova;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import jp.elvera.basicplugins.PluginIcons;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;

/**
 * PCA
 */
public class PcaPlugin implements IActionPlugin {

    private final String title = "PCA";

    /**
     * The frame is built once in the constructor and reused: dispose only hides it, so every
     * execute shows the same frame.
     */
    JFrame frame;

    JButton runButton;

    JButton copyButton;

    JButton saveButton;

    private JButton cancelButton;

    JTable table;

    /**
     * Set by execute or by a drop, and cleared by dispose or by a dataset dropped from another
     * series; the worker reads it together with selectedDataset.
     */
    IMeasurementList selectedMeasurementList;

    JTextField measurementField;

    JTextField datasetField;

    IDataset selectedDataset;

    static final Logger logger = Logger.getLogger(PcaPlugin.class.getName());

    /**
     * Holds one profile per computed component. PcaWorker.done fills it in component order, so
     * entry i matches table row i.
     */
    final List<IProfile> profiles = new ArrayList<IProfile>();

    JButton detailsButton;

    private CardLayout cardLayout;

    private JPanel cardPanel;

    ThresholdPanel detailsPanel;

    /**
     * The most recently started run, kept so dispose can cancel it; each Run click replaces it.
     */
    PcaWorker worker;

    /**
     * Formats with four decimals and grouping, e.g. 12345.6789 gives "12,345.6789"; used for the
     * variance columns of the table.
     */
    static final DecimalFormat preciseFormat = new DecimalFormat("###,##0.0000");

    /**
     * Formats with one decimal for profile names, e.g. 42.37 gives "42.4".
     */
    static final DecimalFormat oneDecimalFormat = new DecimalFormat("###,##0.0");

    private static final int MAX_COMPONENTS = 10;

    private static final String OVERVIEW_CARD = "overview";

    private static final String DETAILS_CARD = "details";

    private static final double VARIANCE_THRESHOLD = 50;

    /**
     * Headers for the three-column rows that PcaWorker.done puts into the table.
     */
    static final String[] COLUMN_NAMES = new String[] {"Components", "% Variance", "Cumulative %"};

    /**
     * The largest absolute loading over the components counted up to 50% cumulative variance.
     * PcaWorker.done sets it, and Details passes it to the details panel as the axis maximum.
     */
    double maxAbsCoefficient;

    public PcaPlugin() {
        buildWindow();
    }

    void buildWindow() {

        frame = new JFrame();

        frame.setIconImage(PluginIcons.getIcon().getImage());

        frame.setTitle(title);

        frame.setAlwaysOnTop(true);

        // get contentPane

        Container contentPane = frame.getContentPane();

        // main panel

        cardPanel = new JPanel();

        // Added without a constraint, so the card panel fills the centre of the content pane's
        // default BorderLayout, with the cancel bar below it.
        contentPane.add(cardPanel);

        cardLayout = new CardLayout();

        cardPanel.setLayout(cardLayout);

        // Cards are added under names so showOverview and showDetails can switch by name; the
        // overview is added first and so is the card shown first.
        cardPanel.add(buildOverviewPanel(), OVERVIEW_CARD);

        detailsPanel = new ThresholdPanel(this);

        cardPanel.add(detailsPanel, DETAILS_CARD);

        // cancel button panel

        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        buttonPanel.add(Box.createHorizontalGlue());

        cancelButton = new JButton("Cancel");

        buttonPanel.add(cancelButton);

        cancelButton.addActionListener(new CancelListener(this));
    }

    private JPanel buildOverviewPanel() {

        JPanel overviewPanel = new JPanel();

        overviewPanel.setLayout(new BorderLayout());

        JPanel contentPanel = new JPanel();

        overviewPanel.add(contentPanel);

        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));

        // INPUT

        JPanel inputPanel = new JPanel();

        contentPanel.add(inputPanel);

        GroupLayout layout = new GroupLayout(inputPanel);

        inputPanel.setLayout(layout);

        layout.setAutoCreateGaps(true);

        layout.setAutoCreateContainerGaps(true);

        JLabel measureListLabel = new JLabel("Measurement List:");

        inputPanel.add(measureListLabel);

        measurementField = new JTextField(" ");

        inputPanel.add(measurementField);

        // The fields cannot be typed into, but each has its own drop handler. Inputs are therefore
        // set only by execute, by a drop, or cleared by dispose.
        measurementField.setEditable(false);

        measurementField.setTransferHandler(new ProfileDropHandler(this));

        JLabel datasetLabel = new JLabel("DataSet:");

        inputPanel.add(datasetLabel);

        datasetField = new JTextField(" ");

        inputPanel.add(datasetField);

        datasetField.setEditable(false);

        datasetField.setTransferHandler(new ProfileDropHandler(this));

        // layout inputPanel

        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();

        // Horizontally, a right-aligned column of labels sits beside a column of fields;
        // vertically, each label shares a baseline row with its field.
        hGroup.addGroup(layout.createParallelGroup(Alignment.TRAILING).addComponent(measureListLabel)
                .addComponent(datasetLabel));

        hGroup.addGroup(layout.createParallelGroup().addComponent(measurementField).addComponent(datasetField));

        layout.setHorizontalGroup(hGroup);

        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

        vGroup.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(measureListLabel)
                .addComponent(measurementField));

        vGroup.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(datasetLabel)
                .addComponent(datasetField));

        layout.setVerticalGroup(vGroup);

        /*
         * ACTIONS
         */

        JPanel actionPanel = new JPanel();

        actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.X_AXIS));

        contentPanel.add(actionPanel);

        actionPanel.add(Box.createGlue());

        runButton = new JButton("Run");

        actionPanel.add(runButton);

        // Each button gets its own ButtonActionListener, which tells the buttons apart by event
        // source.
        runButton.addActionListener(new ButtonActionListener(this));

        JPanel resultTitlePanel = new JPanel();

        resultTitlePanel.setLayout(new BoxLayout(resultTitlePanel, BoxLayout.X_AXIS));

        contentPanel.add(resultTitlePanel);

        resultTitlePanel.add(new JLabel("Result"));

        resultTitlePanel.add(Box.createGlue());

        // scroll pane

        JScrollPane tableScrollPane = new JScrollPane();

        contentPanel.add(tableScrollPane);

        TableModel model = new DefaultTableModel();

        // The listener sees every model change, including the reset in clearResults and the refill
        // in PcaWorker.done, and enables the result buttons to match.
        model.addTableModelListener(new ButtonStateListener(this));

        table = new JTable(model);

        DefaultTableCellRenderer rightAlignRenderer = new DefaultTableCellRenderer();

        rightAlignRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        table.setDefaultRenderer(Object.class, rightAlignRenderer);

        tableScrollPane.setViewportView(table);

        // button panel

        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        overviewPanel.add(buttonPanel, BorderLayout.SOUTH);

        buttonPanel.add(Box.createGlue());

        copyButton = new JButton("Copy Table");

        buttonPanel.add(copyButton);

        copyButton.addActionListener(new ButtonActionListener(this));

        saveButton = new JButton("Save Profiles");

        buttonPanel.add(saveButton);

        saveButton.addActionListener(new ButtonActionListener(this));

        detailsButton = new JButton("Details >");

        buttonPanel.add(detailsButton);

        detailsButton.addActionListener(new ButtonActionListener(this));

        // The result buttons stay disabled until a run puts rows into the table.
        copyButton.setEnabled(false);

        saveButton.setEnabled(false);

        detailsButton.setEnabled(false);

        return overviewPanel;
    }

    public void showOverview() {
        showCard(OVERVIEW_CARD);
    }

    public void showDetails() {
        showCard(DETAILS_CARD);
    }

    private void showCard(String card) {
        CardLayout cards = (CardLayout) cardPanel.getLayout();

        cards.show(cardPanel, card);
    }

    /**
     * Resets the window for the next execute. It cancels the running worker with interruption and
     * clears the results, both selections and the details panel. It then hides the frame rather
     * than destroying it, and restores the overview card so the next opening starts there.
     */
    public void dispose() {

        if (worker != null) {
            // cancel(true) still lets done run: done returns on isCancelled, and its finally block
            // hides the mouse interceptor shown by Run.
            worker.cancel(true);
            worker = null;
        }

        clearResults();

        selectedMeasurementList = null;

        selectedDataset = null;

        detailsPanel.clear();

        frame.setVisible(false);

        showOverview();
    }

    /**
     * Empties profiles and sets the row count to zero, which fires a model event that disables the
     * result buttons.
     */
    final void clearResults() {

        profiles.clear();

        DefaultTableModel tableModel = (DefaultTableModel) table.getModel();

        tableModel.setRowCount(0);
    }

    @Override
    public void execute(Object parameter) {

        // The inputs come from the series currently selected in the platform; with no series
        // selected, the fields and selections stay as they were.
        ISeries selectedSeries = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();

        if (selectedSeries != null) {

            // measurement list

            selectedMeasurementList = selectedSeries.getSelectedMeasurementList();

            // An absent list or dataset shows an empty field, and Run then refuses to start.
            if (selectedMeasurementList == null) {
                measurementField.setText("");
            } else {
                measurementField.setText(selectedMeasurementList.getName());
            }

            // dataset

            selectedDataset = selectedSeries.getSelectedDataset();

            if (selectedDataset == null) {
                datasetField.setText("");
            } else {
                datasetField.setText(selectedDataset.getName());
            }
        }

        // TABLE

        DefaultTableModel tableModel = (DefaultTableModel) table.getModel();

        // Replacing both data and columns with empty arrays drops any old result and fires a model
        // event that disables the result buttons.
        tableModel.setDataVector(new Object[][] {}, new Object[] {});

        // frame

        frame.setPreferredSize(new Dimension(450, 400));

        frame.pack();

        frame.setLocationRelativeTo(null);

        // The frame is sized to 450 x 400 and centred on the screen, because its location is
        // relative to null, then shown. A WindowCloseListener routes closing through dispose.
        frame.setVisible(true);

        // close window

        frame.addWindowListener(new WindowCloseListener(this));

    }

    public Component getComponent() {
        return null;
    }

    public String getLabel() {
        return title;
    }

    public Icon getLabelIcon() {
        return PluginIcons.getIcon();
    }

    public IPreference getPreference() {
        return null;
    }

    /**
     * Uses the fully qualified class name, jp.elvera.basicplugins.anova.PcaPlugin, as the plugin
     * ID.
     */
    public String getID() {
        return this.getClass().getName();
    }

    /**
     * Standalone entry point: PcaLauncher runs on the event dispatch thread via invokeLater, where
     * Swing components are created.
     */
    public static void main(String[] args) {
        PcaLauncher launcher = new PcaLauncher();
        SwingUtilities.invokeLater(launcher);
    }
}
