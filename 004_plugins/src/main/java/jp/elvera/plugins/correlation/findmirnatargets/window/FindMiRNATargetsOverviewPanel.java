/*
 * Setup screen for a miRNA-target correlation run. It lays out inputs for pair count, measurement
 * list, signal type, dataset, sample-group association, platform role and correlation method, plus
 * a result histogram and action buttons. The constructor builds every component, then attaches
 * listeners, then calls updateState, which needs both. Each listener object receives this panel
 * and works on its package-visible fields, and a listener on the parameter brings parameter
 * changes back into the view. updateState alone decides whether Run is enabled, and saveList asks
 * for a file and hands the export to a worker.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.CorrelationsMethod;
import jp.elvera.framework.model.Disposable;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SignalType;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DatasetDropLabel;
import jp.elvera.framework.ui.MeasurementListDropLabel;
import jp.elvera.framework.ui.chart.CorrelationHistogramPanel;
import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsHistogramModel;
import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsModel;
import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsParameter;
import jp.elvera.plugins.findmirnatargets.PlatformRepresents;

import org.apache.commons.lang.SystemUtils;

public class FindMiRNATargetsOverviewPanel extends JPanel implements Disposable {
    static final Logger logger = Logger.getLogger(FindMiRNATargetsOverviewPanel.class.getName());

    FindMiRNATargetsWindow window;
    FindMiRNATargetsModel model;
    private JLabel pairCountLabel;
    /**
     * Adds grouping separators by the default locale, e.g. 12345 becomes "12,345 pairs " in an
     * English locale.
     */
    private static final String PAIR_COUNT_FORMAT = "%,d pairs ";
    private JButton arrangeButton;
    private JButton exportButton;
    MeasurementListDropLabel measurementListDropLabel;
    JComboBox signalTypeComboBox;
    DatasetDropLabel datasetDropLabel;
    JButton associateButton;
    JRadioButton geneRadioButton;
    private JRadioButton miRNARadioButton;
    JComboBox correlationComboBox;
    /**
     * updateState reads every run precondition from this parameter.
     */
    FindMiRNATargetsParameter parameter;
    private JLabel messageLabel;
    private JButton runButton;
    private JButton previewButton;
    private JButton saveListButton;
    private JButton detailsButton;
    /**
     * Fills the center of the panel; it is disposed when this panel is disposed.
     */
    CorrelationHistogramPanel histogramPanel;
    private static final String HISTOGRAM_TITLE = "Correlations";
    private static final String HISTOGRAM_Y_LABEL = "Number of miRNA-Target Pairs";

    public FindMiRNATargetsOverviewPanel(FindMiRNATargetsWindow window, FindMiRNATargetsModel model, FindMiRNATargetsParameter parameter) {
        this.window = window;
        this.model = model;
        this.parameter = parameter;
        // Order matters: addListeners and updateState dereference components that initLayout
        // creates.
        initLayout();
        addListeners();
        updateState();
    }

    /**
     * Top form in NORTH, histogram in CENTER so it takes the remaining space, action buttons in
     * SOUTH.
     */
    private void initLayout() {
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        histogramPanel = new CorrelationHistogramPanel(new FindMiRNATargetsHistogramModel(), HISTOGRAM_TITLE, HISTOGRAM_Y_LABEL);
        add(histogramPanel, BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private JPanel createTopPanel() {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        topPanel.add(panel, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();
        // A one-pixel bottom inset separates the rows of the grid.
        constraints.insets = new Insets(0, 0, 1, 0);
        JLabel label = new JLabel("miRNA-Target Pairs:");
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.EAST;
        layout.setConstraints(label, constraints);
        panel.add(label);
        //---- pairCountLabel ----
        JPanel countPanel = new JPanel();
        // The count label, Arrange button and Export icon share one horizontal box so they fit in
        // a single grid cell.
        countPanel.setLayout(new BoxLayout(countPanel, BoxLayout.X_AXIS));
        countPanel.add(Box.createHorizontalStrut(1));
        pairCountLabel = new JLabel(String.format(PAIR_COUNT_FORMAT, 0));
        countPanel.add(pairCountLabel);
        //---- arrangeButton ----
        arrangeButton = new JButton("Arrange Pairs...");
        countPanel.add(arrangeButton);
        countPanel.add(Box.createHorizontalStrut(2));
        //---- exportButton ----
        exportButton = new JButton();
        exportButton.setIcon(UIManager.getIcon("subio.exportIcon"));
        exportButton.setToolTipText("Export...");
        countPanel.add(exportButton);
        Insets margin = new Insets(0, 0, 0, 0);
        // On Windows the icon button gets a padded margin; on other platforms it gets none.
        if (SystemUtils.IS_OS_WINDOWS) {
            margin = new Insets(2, 4, 2, 4);
        }
        exportButton.setMargin(margin);

        // The Arrange button takes the icon button's height so both have the same height in the
        // row.
        arrangeButton.setPreferredSize(
                new Dimension(
                        arrangeButton.getPreferredSize().width,
                        exportButton.getPreferredSize().height));

        constraints.gridx = 1;
        // The count row spans the two right-hand columns; gridwidth goes back to 1 right after for
        // later rows.
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        layout.setConstraints(countPanel, constraints);
        panel.add(countPanel);
        constraints.gridwidth = 1;
        label = new JLabel("Measurement List:");
        constraints.gridx = 0;
        // The constraints object is reused, so any field changed for one cell must be reset before
        // the next cell needs a different value.
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.EAST;
        layout.setConstraints(label, constraints);
        panel.add(label);
        //---- measurementListDropLabel----
        measurementListDropLabel = new MeasurementListDropLabel(parameter.getMeasurementList());
        measurementListDropLabel.setPlaceholder("Drop a Measurement List.");
        // A fixed preferred width of 200 keeps an empty drop label from collapsing, and weightx
        // 1.0 gives this column the extra width.
        measurementListDropLabel.setPreferredSize(new Dimension(200, measurementListDropLabel.getPreferredSize().height));
        constraints.gridx++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 2, 1, 0);
        constraints.weightx = 1.0;
        layout.setConstraints(measurementListDropLabel, constraints);
        panel.add(measurementListDropLabel);
        constraints.weightx = 0.0;
        constraints.gridx++;
        // An invisible area the size of a button fills the third column of this row, holding the
        // width that the Associate button uses further down.
        Component dummy = Box.createRigidArea(new JButton("Dummy").getPreferredSize());
        layout.setConstraints(dummy, constraints);
        panel.add(dummy);

        constraints.weightx = 0.0;
        constraints.insets = new Insets(0, 0, 1, 0);
        label = new JLabel("Values to Caluculate:");
        constraints.gridx = 0;
        constraints.gridy++;
        // fill goes back to NONE so the label and combo box keep their natural width.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        layout.setConstraints(label, constraints);
        panel.add(label);
        //---- signalTypeComboBox ----
        signalTypeComboBox = new JComboBox(createSignalTypeModel());
        // If the model does not contain this signal type, for example when no series is selected
        // and the model is empty, the non-editable combo box leaves its selection unchanged.
        signalTypeComboBox.setSelectedItem(parameter.getSignalType());
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        layout.setConstraints(signalTypeComboBox, constraints);
        panel.add(signalTypeComboBox);
        label = new JLabel("DataSet:");
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.EAST;
        layout.setConstraints(label, constraints);
        panel.add(label);
        //---- datasetDropLabel ----
        datasetDropLabel = new DatasetDropLabel(parameter.getDataset());
        datasetDropLabel.setPlaceholder("Drop a DataSet.");
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 2, 1, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(datasetDropLabel, constraints);
        panel.add(datasetDropLabel);
        //---- associateButton ----
        associateButton = new JButton("Associate with Region List...");
        constraints.gridx++;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 1, 0);
        constraints.anchor = GridBagConstraints.WEST;
        layout.setConstraints(associateButton, constraints);
        panel.add(associateButton);
        // Association needs a dataset, so the button starts disabled when there is none.
        associateButton.setEnabled(parameter.getDataset() != null);
        label = new JLabel("Platform Represents:");
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.EAST;
        layout.setConstraints(label, constraints);
        panel.add(label);
        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
        ButtonGroup group = new ButtonGroup();
        //---- geneRadioButton ----
        geneRadioButton = new JRadioButton("gene");
        //---- miRNARadioButton ----
        miRNARadioButton = new JRadioButton("miRNA");
        // Any value other than GENE, null included, selects miRNA.
        if (parameter.getPlatformRepresents() == PlatformRepresents.GENE) {
            geneRadioButton.setSelected(true);
        } else {
            miRNARadioButton.setSelected(true);
        }
        // The ButtonGroup makes the two choices mutually exclusive.
        for (JRadioButton button : new JRadioButton[]{geneRadioButton, miRNARadioButton}) {
            group.add(button);
            radioPanel.add(button);
        }
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        layout.setConstraints(radioPanel, constraints);
        panel.add(radioPanel);
        label = new JLabel("Correlation:");
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.EAST;
        layout.setConstraints(label, constraints);
        panel.add(label);
        //---- correlationComboBox ----
        correlationComboBox = new JComboBox<CorrelationsMethod>(new DefaultComboBoxModel<CorrelationsMethod>());
        // Every CorrelationsMethod constant is offered, in declaration order.
        for (CorrelationsMethod method : CorrelationsMethod.values()) {
            correlationComboBox.addItem(method);
        }
        correlationComboBox.setSelectedItem(parameter.getCorrelationsMethod());
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        layout.setConstraints(correlationComboBox, constraints);
        panel.add(correlationComboBox);
        JPanel rowPanel = new JPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        // The glue pushes the red message and the Run button to the right edge.
        rowPanel.add(Box.createHorizontalGlue());
        //---- messageLabel ----
        messageLabel = new JLabel("");
        messageLabel.setForeground(Color.red);
        rowPanel.add(messageLabel);
        //---- runButton ----
        runButton = new JButton("Run");
        // Run stays disabled until updateState finds every input valid.
        runButton.setEnabled(false);
        rowPanel.add(runButton);
        constraints.gridx = 0;
        constraints.gridy++;
        // This last row spans all three columns.
        constraints.gridwidth = 3;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(rowPanel, constraints);
        panel.add(rowPanel);
        topPanel.add(new JSeparator(), BorderLayout.SOUTH);
        return topPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        buttonPanel.add(Box.createHorizontalGlue());
        previewButton = new JButton("Preview");
        saveListButton = new JButton("Save List");
        detailsButton = new JButton("Details >");
        // Adding this button again in the loop below moves it to the end, so the bar reads
        // Preview, Save List, Details >.
        buttonPanel.add(detailsButton);

        // Each button's maximum width is capped at Preview's preferred width so the BoxLayout does
        // not stretch it; its maximum height is kept.
        for (JButton button : new JButton[]{previewButton, saveListButton, detailsButton}) {
            button.setMaximumSize(new Dimension(previewButton.getPreferredSize().width, button.getMaximumSize().height));
            buttonPanel.add(button);
        }
        // The result actions start disabled; setButtonsEnabled switches all three together.
        setButtonsEnabled(false);

        return buttonPanel;
    }

    private void addListeners() {
        // Parameter changes reach this panel through OverviewRefreshListener.
        parameter.addPropertyChangeListener(new OverviewRefreshListener(this));
        arrangeButton.addActionListener(new ArrangeActionListener(this));
        exportButton.addActionListener(new RefreshActionListener(this));

        // Drop labels report changes as named properties, and each listener subscribes only to its
        // own label's property name.
        measurementListDropLabel.addPropertyChangeListener("measurementListDropLabel.region", new MeasurementListSyncListener(this));
        signalTypeComboBox.addItemListener(new SignalTypeListener(this));
        datasetDropLabel.addPropertyChangeListener("datasetDropLabel.dataset", new DatasetChangeListener(this));
        associateButton.addActionListener(new SampleGroupActionListener(this));
        // A single listener instance serves both radio buttons.
        PlatformToggleListener platformListener = new PlatformToggleListener(this);
        for (JRadioButton button : new JRadioButton[]{geneRadioButton, miRNARadioButton}) {
            button.addActionListener(platformListener);
        }
        correlationComboBox.addItemListener(new CorrelationsMethodListener(this));

        runButton.addActionListener(new CalculateActionListener(this));
        previewButton.addActionListener(new SelectionSyncListener(this));
        saveListButton.addActionListener(new SaveListListener(this));
        detailsButton.addActionListener(new DetailsActionListener(this));
    }

    final void setButtonsEnabled(boolean enabled) {
        previewButton.setEnabled(enabled);
        saveListButton.setEnabled(enabled);
        detailsButton.setEnabled(enabled);
    }

    /**
     * Offers only the signal types that the selected series can provide.
     */
    private ComboBoxModel createSignalTypeModel() {
        DefaultComboBoxModel<SignalType> model = new DefaultComboBoxModel<SignalType>();
        ISeriesManager seriesManager = SubioPlatform.getInstance().getSeriesManager();
        // With no series manager or no selected series, the model stays empty and the combo box
        // shows no choices.
        if (seriesManager == null) {
            return model;
        }
        ISeries series = seriesManager.getSelectedElement();
        if (series == null) {
            return model;
        }
        ISampleSignalMap map = series.getSampleSignalMap();
        // Processed signal is always offered first; each raw or reserved channel follows only if
        // the series' signal map supports it, e.g. a map that supports only channel-1 raw gives
        // PROCESSEDSIGNAL, then CH1RAWSIGNAL.
        model.addElement(SignalType.PROCESSEDSIGNAL);
        if (map.isCh1RawSignalSupported()) {
            model.addElement(SignalType.CH1RAWSIGNAL);
        }
        if (map.isCh1ReservedSupported()) {
            model.addElement(SignalType.CH1RESERVED);
        }
        if (map.isCh2RawSignalSupported()) {
            model.addElement(SignalType.CH2RAWSIGNAL);
        }
        if (map.isCh2ReservedSupported()) {
            model.addElement(SignalType.CH2RESERVED);
        }
        return model;
    }

    /**
     * Recomputes the message, highlights and Run enablement from the current parameter. It can be
     * called repeatedly because it resets all highlights first.
     */
    final void updateState() {
        // Resetting first means that only the first failing check below is marked.
        runButton.setEnabled(false);
        measurementListDropLabel.setBackground(this.getBackground());
        measurementListDropLabel.setOpaque(false);
        datasetDropLabel.setBackground(this.getBackground());
        datasetDropLabel.setOpaque(false);
        arrangeButton.setForeground(Color.black);
        associateButton.setForeground(Color.black);
        pairCountLabel.setForeground(Color.black);

        long countPairs = parameter.getMiRNAGenePairsCount();
        pairCountLabel.setText(String.format(PAIR_COUNT_FORMAT, countPairs));

        // Checks run in a fixed order and stop at the first failure: pairs, measurement list,
        // dataset, any association, then at least two complete associations.
        if (countPairs <= 0) {
            messageLabel.setText("Database has no valid miRNA-Target pairs.");
            pairCountLabel.setForeground(Color.red);
            arrangeButton.setForeground(Color.red);
            // Focus moves to the control that fixes the reported problem.
            arrangeButton.requestFocusInWindow();
        } else if (parameter.getMeasurementList() == null) {
            messageLabel.setText("Measurement List is not set.");
            measurementListDropLabel.setBackground(Color.red);
            measurementListDropLabel.setOpaque(true);
            measurementListDropLabel.requestFocusInWindow();
        } else if (parameter.getDataset() == null) {
            messageLabel.setText("DataSet is not set.");
            datasetDropLabel.setBackground(Color.red);
            datasetDropLabel.setOpaque(true);
            datasetDropLabel.requestFocusInWindow();
        } else if (parameter.getSampleGroupRegionPairs().size() <= 0) {
            messageLabel.setText("Sample Groups and Region Lists are not associated.");
            associateButton.setForeground(Color.red);
            associateButton.requestFocusInWindow();
        } else {
            // Counts entries whose sample group and region list are both non-null and returns once
            // two are found, e.g. {A→r1, B→null, C→r3} enables Run at C, while {A→r1, B→null}
            // falls through to the message below.
            int count = 0;
            for (Map.Entry entry :
                    (Set<Map.Entry>) parameter.getSampleGroupRegionPairs().entrySet()) {
                if (entry.getKey() != null &&
                        entry.getValue() != null) {
                    ++count;
                    if (count >= 2) {
                        messageLabel.setText("");
                        runButton.setEnabled(true);
                        return;
                    }
                }
            }
            // Reached when the map is non-empty but has fewer than two complete entries.
            messageLabel.setText("Sample Group and Region List pairs must be at least 2.");
            associateButton.setForeground(Color.red);
            associateButton.requestFocusInWindow();
        }
    }

    @Override
    public void dispose() {
        logger.finest("dispose in");
        // Drops references to the model, parameter and controls; the histogram panel runs its own
        // dispose before it is released.
        model = null;
        parameter = null;

        pairCountLabel = null;
        arrangeButton = null;
        measurementListDropLabel = null;
        signalTypeComboBox = null;
        datasetDropLabel = null;
        associateButton = null;
        geneRadioButton = null;
        miRNARadioButton = null;
        correlationComboBox = null;
        messageLabel = null;
        runButton = null;
        previewButton = null;
        saveListButton = null;

        if(histogramPanel != null){
            histogramPanel.dispose();
        }
        histogramPanel = null;
    }

    final void saveList() {
        AdvancedFileChooser chooser = new AdvancedFileChooser();
        chooser.addChoosableFileFilter(
                new FileNameExtensionFilter(
                        "tab delimited file(*.txt)", "txt"));
        // Suggests a default file name, and the filter offers tab-delimited .txt files.
        chooser.setSelectedFile(new File("miRNA-TargetPairs.txt"));
        int result = chooser.showSaveDialog(window);
        // Cancel or an error returns without exporting.
        if (JFileChooser.APPROVE_OPTION != result) {
            return;
        }
        // The export is handed to ExportPairsWorker with this panel and the chosen file.
        new ExportPairsWorker(this, chooser.getSelectedFile()).execute();
    }
}
