/*
 * Builds the settings screen for finding correlated regions: a parameter form on top, a
 * correlation histogram in the centre and Preview, Save List and Details buttons at the bottom.
 * Every form control starts from the values held by the shared parameter object, and separate
 * listener classes are handed this panel so they can react to user input. The constructor must
 * build the components first, then attach the listeners, then run updateRunState. updateRunState
 * checks the parameter in a fixed order and enables Run only when at least two complete sample
 * group and region list pairs exist; dispose releases the panel's references.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.CorrelationsMethod;
import jp.elvera.framework.model.Disposable;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SignalType;
import jp.elvera.framework.ui.DatasetDropLabel;
import jp.elvera.framework.ui.DefaultSetTextFieldFocusListener;
import jp.elvera.framework.ui.IntegerDocument;
import jp.elvera.framework.ui.MeasurementListDropLabel;
import jp.elvera.framework.ui.chart.CorrelationHistogramPanel;
import jp.elvera.plugins.analysis.StrandTreat;
import jp.elvera.plugins.common.PluginConfigWrapper;

/**
 * Implements Disposable so the owner can release this panel's references and the histogram panel
 * when the window closes.
 */
public class FindCorrelatedRegionsOverviewPanel extends JPanel implements Disposable {

    /**
     * Used only by dispose, for a finest-level trace message.
     */
    private static final Logger logger = Logger
            .getLogger(FindCorrelatedRegionsOverviewPanel.class.getName());

    /**
     * Package-private, like the other unmodified fields, so other classes in this package can
     * reach it.
     */
    FindCorrelatedRegionsWindow window;
    FindCorrelatedRegionsModel model;

    MeasurementListDropLabel measurementListLabel;
    JComboBox signalTypeCombo;
    DatasetDropLabel datasetLabel;
    JButton associateButton;
    JComboBox correlationCombo;
    /**
     * Supplies the starting value of every form control, is what updateRunState validates, and
     * gets a PanelRefreshListener in registerListeners.
     */
    FindCorrelatedRegionsParameter parameter;

    private JLabel messageLabel;
    private JButton runButton;
    private JButton previewButton;
    private JButton saveListButton;
    private JButton detailsButton;
    /**
     * Created in buildLayout and disposed in dispose before its reference is cleared.
     */
    CorrelationHistogramPanel histogramPanel;
    JComboBox positionCombo;
    JLabel positionImageLabel;

    JRadioButton considerRadio;
    private JRadioButton ignoreRadio;
    JTextField distanceField;
    JTextField fringeField;

    /**
     * Passed to the histogram model when the histogram panel is built.
     */
    PluginConfigWrapper pluginConfig;

    /**
     * This title and PAIRS_AXIS_TITLE are the two caption strings given to the
     * CorrelationHistogramPanel constructor.
     */
    private static final String CORRELATIONS_TITLE = "Correlations"; //$NON-NLS-1$

    private static final String PAIRS_AXIS_TITLE = "Number of Pairs"; //$NON-NLS-1$

    public FindCorrelatedRegionsOverviewPanel(
            FindCorrelatedRegionsWindow window,
            FindCorrelatedRegionsModel model,
            FindCorrelatedRegionsParameter parameter,
            PluginConfigWrapper pluginConfig) {
        super();
        this.window = window;
        this.model = model;
        this.parameter = parameter;

        this.pluginConfig = pluginConfig;

        // Must run before the next two calls, because they dereference the components created
        // here; calling them earlier would throw NullPointerException.
        buildLayout();

        registerListeners();

        // Sets the initial message, red highlighting and Run state from the parameter's starting
        // values, so an empty parameter immediately shows "Measurement List is not set.".
        updateRunState();
    }

    /**
     * コンポーネントの配置
     *
     */
    private void buildLayout() {
        // BorderLayout gives the centre histogram all leftover space, while the north form and
        // south buttons keep their preferred heights.
        setLayout(new BorderLayout());

        add(createParameterPanel(), BorderLayout.NORTH);

        // The histogram model is built from the plugin config so the chart shares the plugin's
        // settings.
        histogramPanel = new CorrelationHistogramPanel(
                new FindCorrelatedRegionsHistogramModel(this.pluginConfig),
                CORRELATIONS_TITLE, PAIRS_AXIS_TITLE);
        add(histogramPanel, BorderLayout.CENTER);

        add(createButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * パラメータパネルの生成
     *
     * @return パラメータパネル
     */
    private JPanel createParameterPanel() {
        // Wraps the grid form in the centre with a separator along its bottom edge.
        JPanel parameterPanel = new JPanel();
        parameterPanel.setLayout(new BorderLayout());

        JPanel formPanel = new JPanel();
        parameterPanel.add(formPanel, BorderLayout.CENTER);
        formPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
        GridBagLayout gridBagLayout = new GridBagLayout();
        formPanel.setLayout(gridBagLayout);
        // One constraints object is reused for every cell, and each field keeps its last value
        // until it is set again. Every row must therefore reset gridx, anchor, fill and insets as
        // needed: for example, the HORIZONTAL fill set for the measurement list cell stays in
        // force until the values row sets NONE.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // A 1-pixel bottom inset spaces the rows apart.
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);

        // Measurement List Label
        JLabel measurementListLabelTitle = new JLabel(
                "Measurement List:"); //$NON-NLS-1$
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagLayout.setConstraints(measurementListLabelTitle,
                gridBagConstraints);
        formPanel.add(measurementListLabelTitle);

        this.measurementListLabel = new MeasurementListDropLabel(
                this.parameter.getMeasurementList());
        this.measurementListLabel.setPlaceholder(
                "Drop a Measurement List."); //$NON-NLS-1$
        // Fixes the preferred width at 200 pixels and keeps the label's own preferred height.
        this.measurementListLabel.setPreferredSize(new Dimension(200,
                this.measurementListLabel.getPreferredSize().height));
        gridBagConstraints.gridx++;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 1, 0);
        // weightx 1 lets this column take all extra horizontal width; it is reset to 0 right after
        // so later cells do not also claim width.
        gridBagConstraints.weightx = 1;
        gridBagLayout.setConstraints(this.measurementListLabel,
                gridBagConstraints);
        formPanel.add(this.measurementListLabel);
        gridBagConstraints.weightx = 0;

        gridBagConstraints.gridx++;
        // A rigid area the size of a button labelled "Dummy" fills the empty third cell of the
        // first row.
        Component dummy = Box.createRigidArea(new JButton(
                "Dummy").getPreferredSize()); //$NON-NLS-1$
        gridBagLayout.setConstraints(dummy, gridBagConstraints);
        formPanel.add(dummy);
        gridBagConstraints.weightx = 0;
        // Restores the default insets after the 2-pixel left gap used for the drop label.
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);

        // Values to calculate ComboBox
        JLabel valuesLabel = new JLabel(
                "Values to Caluculate:"); //$NON-NLS-1$
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        // NONE keeps the combo at its preferred width instead of stretching with column 1.
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagLayout.setConstraints(valuesLabel, gridBagConstraints);
        formPanel.add(valuesLabel);

        // Options depend on the currently selected series. If the parameter's signal type is not
        // among them, an uneditable JComboBox leaves its current selection unchanged.
        this.signalTypeCombo = new JComboBox(createSignalTypeModel());
        this.signalTypeCombo.setSelectedItem(this.parameter.getSignalType());
        gridBagConstraints.gridx++;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagLayout.setConstraints(this.signalTypeCombo, gridBagConstraints);
        formPanel.add(this.signalTypeCombo);

        // DataSet
        JLabel datasetLabelTitle = new JLabel("DataSet:"); //$NON-NLS-1$
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagLayout.setConstraints(datasetLabelTitle, gridBagConstraints);
        formPanel.add(datasetLabelTitle);

        this.datasetLabel = new DatasetDropLabel(this.parameter.getDataset());
        this.datasetLabel.setPlaceholder("Drop a DataSet."); //$NON-NLS-1$
        gridBagConstraints.gridx++;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Same 2-pixel left gap and horizontal fill as the measurement list drop label, so the two
        // drop targets line up.
        gridBagConstraints.insets = new Insets(0, 2, 1, 0);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagLayout.setConstraints(this.datasetLabel, gridBagConstraints);
        formPanel.add(this.datasetLabel);

        // associateボタン
        this.associateButton = new JButton(
                "Associate with Region List..."); //$NON-NLS-1$
        gridBagConstraints.gridx++;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagLayout
                .setConstraints(this.associateButton, gridBagConstraints);
        formPanel.add(this.associateButton);
        // Enabled only if a dataset is already set when the panel is built.
        this.associateButton.setEnabled(this.parameter.getDataset() != null);

        // Position of regions
        JLabel positionLabel = new JLabel(
                "Position of Regions:"); //$NON-NLS-1$

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagLayout.setConstraints(positionLabel, gridBagConstraints);
        formPanel.add(positionLabel);

        this.positionCombo = new JComboBox(new DefaultComboBoxModel());
        // Items are added in the order copyValues returns them.
        for (RegionPosition position : RegionPosition.copyValues()) {
            this.positionCombo.addItem(position);
        }

        this.positionCombo.setSelectedItem(this.parameter
                .getPositionOfRegions());
        gridBagConstraints.gridx++;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagLayout.setConstraints(this.positionCombo, gridBagConstraints);
        formPanel.add(this.positionCombo);

        // Goes in column 1 of its own row, directly below the position combo; gridx is set to 1
        // instead of 0 because this row has no caption.
        this.positionImageLabel = new JLabel(this.parameter.getPositionImage());
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy++;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagLayout
                .setConstraints(this.positionImageLabel, gridBagConstraints);
        formPanel.add(this.positionImageLabel);

        // Distance
        JLabel distanceLabel = new JLabel(
                "Distance:"); //$NON-NLS-1$
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagLayout.setConstraints(distanceLabel, gridBagConstraints);
        formPanel.add(distanceLabel);

        this.distanceField = new JTextField(8);
        this.distanceField.setHorizontalAlignment(SwingConstants.RIGHT);
        // The focus listener gets the distance as text at construction time; later parameter
        // changes do not update this default.
        this.distanceField.addFocusListener(new DefaultSetTextFieldFocusListener(String.valueOf(this.parameter.getDistance())));
        // setDocument replaces the field's content, so the text must be set after it; setting it
        // first would lose the value and leave the field empty.
        this.distanceField.setDocument(new IntegerDocument());
        this.distanceField.setText(String.valueOf(this.parameter.getDistance()));
        // Distance applies only to non-overlapping positions, so the field starts disabled when
        // the position is OVERLAPPING.
        this.distanceField.setEnabled(this.parameter.getPositionOfRegions() != RegionPosition.OVERLAPPING);
        gridBagConstraints.gridx++;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagLayout.setConstraints(this.distanceField, gridBagConstraints);
        formPanel.add(this.distanceField);

        // Fringe
        JLabel fringeLabel = new JLabel("Fringe:"); //$NON-NLS-1$
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagLayout.setConstraints(fringeLabel, gridBagConstraints);
        formPanel.add(fringeLabel);

        this.fringeField = new JTextField(8);
        this.fringeField.setHorizontalAlignment(SwingConstants.RIGHT);
        this.fringeField.addFocusListener(new DefaultSetTextFieldFocusListener(String.valueOf(this.parameter.getFringe())));
        // As with distance, the integer document is installed before setText so the starting value
        // is not discarded.
        this.fringeField.setDocument(new IntegerDocument());
        this.fringeField.setText(String.valueOf(this.parameter.getFringe()));
        gridBagConstraints.gridx++;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagLayout.setConstraints(this.fringeField, gridBagConstraints);
        formPanel.add(this.fringeField);

        // Strand Treat
        JLabel strandTreatLabel = new JLabel("Strand Treat:"); //$NON-NLS-1$
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagLayout.setConstraints(strandTreatLabel, gridBagConstraints);
        formPanel.add(strandTreatLabel);

        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
        this.considerRadio = new JRadioButton(StrandTreat.CONSIDER.toString());
        this.ignoreRadio = new JRadioButton(StrandTreat.IGNORE.toString());
        ButtonGroup strandTreatRadio = new ButtonGroup();
        // The ButtonGroup makes the two radios mutually exclusive, and the panel lays them out
        // side by side.
        for (JRadioButton radio : new JRadioButton[] { this.considerRadio,
                this.ignoreRadio }) {
            radioPanel.add(radio);
            strandTreatRadio.add(radio);
        }
        // Any value other than CONSIDER, including null, selects the ignore radio.
        if (this.parameter.getStrandTreat() == StrandTreat.CONSIDER) {
            this.considerRadio.setSelected(true);
        } else {
            this.ignoreRadio.setSelected(true);
        }
        gridBagConstraints.gridx++;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagLayout.setConstraints(radioPanel, gridBagConstraints);
        formPanel.add(radioPanel);

        // Correlation
        JLabel correlationLabel = new JLabel("Correlation:"); //$NON-NLS-1$
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagLayout.setConstraints(correlationLabel, gridBagConstraints);
        formPanel.add(correlationLabel);

        this.correlationCombo = new JComboBox(new DefaultComboBoxModel());
        // Lists every CorrelationsMethod constant in declaration order.
        for (CorrelationsMethod cm : CorrelationsMethod.values()) {
            this.correlationCombo.addItem(cm);
        }
        this.correlationCombo.setSelectedItem(this.parameter
                .getCorrelationsMethod());

        gridBagConstraints.gridx++;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagLayout
                .setConstraints(this.correlationCombo, gridBagConstraints);
        formPanel.add(this.correlationCombo);

        // メッセージ欄とRunボタン
        JPanel runPanel = new JPanel();
        runPanel.setLayout(new BoxLayout(runPanel, BoxLayout.X_AXIS));
        runPanel.add(Box.createHorizontalGlue());

        // Red text, empty at first; updateRunState fills it with the first problem it finds.
        this.messageLabel = new JLabel(""); //$NON-NLS-1$
        this.messageLabel.setForeground(Color.red);
        runPanel.add(this.messageLabel);

        this.runButton = new JButton("Run"); //$NON-NLS-1$
        // Stays disabled until updateRunState finds at least two complete pairs.
        this.runButton.setEnabled(false);
        runPanel.add(this.runButton);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        // gridwidth 3 spans all three form columns; the leading glue pushes the message and Run
        // button to the right edge.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagLayout.setConstraints(runPanel, gridBagConstraints);
        formPanel.add(runPanel);

        parameterPanel.add(new JSeparator(), BorderLayout.SOUTH);

        return parameterPanel;
    }

    /**
     * Creates the Horizontal ButtonPanel
     *
     */
    private JPanel createButtonPanel() {

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        buttonPanel.add(Box.createHorizontalGlue());

        this.previewButton = new JButton(
                "Preview"); //$NON-NLS-1$
        this.saveListButton = new JButton(
                "Save List"); //$NON-NLS-1$
        this.detailsButton = new JButton(
                "Details >"); //$NON-NLS-1$

        buttonPanel.add(this.detailsButton);
        // Every button's maximum width becomes Preview's preferred width, so BoxLayout never
        // widens any button past that value; their heights still follow each button's own maximum.
        for (JButton button : new JButton[] { this.previewButton,
                this.saveListButton, this.detailsButton }) {
            button.setMaximumSize(new Dimension(
                    this.previewButton.getPreferredSize().width, button
                        .getMaximumSize().height));
            buttonPanel.add(button);
        }
        // ボタンを抑制する
        setButtonsEnabled(false);

        return buttonPanel;
    }

    /**
     * 変更の追跡
     * 
     *
     */
    private void registerListeners() {
        // parameterへのリスナ登録
        this.parameter.addPropertyChangeListener(new PanelRefreshListener(this));

        // Measurement List Label
        this.measurementListLabel.addPropertyChangeListener(
                "measurementListDropLabel.region", //$NON-NLS-1$
                new MeasurementListChangeListener(this));

        // ComboBox Values to Calculate
        this.signalTypeCombo.addItemListener(new SignalTypeListener(this));

        // DataSet
        this.datasetLabel.addPropertyChangeListener("datasetDropLabel.dataset", //$NON-NLS-1$
                new DatasetChangeListener(this));

        // Associate Label
        this.associateButton.addActionListener(new SampleGroupListener(this));

        // CorrelationsMethod
        this.correlationCombo.addItemListener(new CorrelationsMethodListener(
                this));

        // Position of Region
        this.positionCombo.addItemListener(new PositionListener(this));

        // Strand Treat
        StrandTreatListener strandTreatListener = new StrandTreatListener(this);
        // One listener instance is shared by both radios. Switching the selection fires a
        // DESELECTED event on one radio and a SELECTED event on the other, so it is called twice
        // per change.
        this.considerRadio.addItemListener(strandTreatListener);
        this.ignoreRadio.addItemListener(strandTreatListener);

        // Distance
        this.distanceField.addKeyListener(new DistanceKeyListener(this));

        // Fringe
        this.fringeField.addKeyListener(new FringeKeyListener(this));

        // runボタン
        this.runButton.addActionListener(new RecalculateListener(this));

        // previewボタン
        this.previewButton.addActionListener(new SelectMeasurementsListener(
                this));

        // saveListボタン
        this.saveListButton.addActionListener(new SaveListListener(this));

        // detailsボタン
        this.detailsButton.addActionListener(new ShowDetailsListener(this));
    }

    /**
     * ボタン群の有効無効を切り替える
     * 
     * @param onOff ボタンを有効にするか否か
     */
    final void setButtonsEnabled(boolean onOff) {
        // The three result buttons are always switched together; they start disabled from
        // createButtonPanel.
        this.previewButton.setEnabled(onOff);
        this.saveListButton.setEnabled(onOff);
        this.detailsButton.setEnabled(onOff);
    }

    /**
     * 信号種別コンボボックスのモデルクラスを生成する。現在選択されているシリーズに依存する。
     * 
     * @return 信号種別コンボボックスのモデル
     */
    private ComboBoxModel createSignalTypeModel() {
        // Returns an empty model when there is no series manager or no selected series, which
        // leaves the signal type combo with no entries.
        DefaultComboBoxModel ret = new DefaultComboBoxModel();
        ISeriesManager seriesManager = SubioPlatform.getInstance()
                .getSeriesManager();
        if (seriesManager == null) {
            return ret;
        }
        ISeries series = seriesManager.getSelectedElement();
        if (series == null) {
            return ret;
        }
        ISampleSignalMap signalMap = series.getSampleSignalMap();

        // Whenever a series is selected, PROCESSEDSIGNAL is always the first entry, and channel
        // types follow in fixed order only if the map supports them. For example, a map supporting
        // only ch1 raw and ch2 raw gives three entries: processed, ch1 raw, ch2 raw.
        ret.addElement(SignalType.PROCESSEDSIGNAL);

        if (signalMap.isCh1RawSignalSupported()) {
            ret.addElement(SignalType.CH1RAWSIGNAL);
        }
        if (signalMap.isCh1ReservedSupported()) {
            ret.addElement(SignalType.CH1RESERVED);
        }
        if (signalMap.isCh2RawSignalSupported()) {
            ret.addElement(SignalType.CH2RAWSIGNAL);
        }
        if (signalMap.isCh2ReservedSupported()) {
            ret.addElement(SignalType.CH2RESERVED);
        }
        return ret;
    }

    /**
     * runボタンの有効無効と、未設定の入力欄の強調表示を更新する
     * 
     */
    final void updateRunState() {
        // 無条件にrunボタンを無効にし、OKになった時だけ有効にする
        this.runButton.setEnabled(false);

        // Measurement List
        this.measurementListLabel.setBackground(getBackground());
        // Each call first clears earlier red highlighting; non-opaque labels do not paint their
        // background, so the red shows only while opaque is true.
        this.measurementListLabel.setOpaque(false);

        // DataSet
        this.datasetLabel.setBackground(getBackground());
        this.datasetLabel.setOpaque(false);

        // Associate Label
        this.associateButton.setForeground(Color.black);

        // Becomes false while the distance or fringe field has focus, so validation triggered
        // during typing does not pull focus away from that field.
        boolean isMainThread = true;

        // distance欄かfringe欄にフォーカスがあるときはフォーカスを移さない
        if (this.distanceField.hasFocus() || this.fringeField.hasFocus()) {
            isMainThread = false;
        }
        // The checks run in priority order, and only the first failing one sets the message,
        // highlight and focus. With neither a measurement list nor a dataset set, only the
        // measurement list is reported.
        if (this.parameter.getMeasurementList() == null) {
            // Measurement Listが指定されていないとき
            this.messageLabel.setText("Measurement List is not set."); //$NON-NLS-1$
            this.measurementListLabel.setBackground(Color.red);
            this.measurementListLabel.setOpaque(true);
            if (isMainThread) {
                this.measurementListLabel.requestFocusInWindow();
            }
        } else if (this.parameter.getDataset() == null) {
            // DataSetが指定されていないとき
            this.messageLabel.setText("DataSet is not set."); //$NON-NLS-1$
            this.datasetLabel.setBackground(Color.red);
            this.datasetLabel.setOpaque(true);
            if (isMainThread) {
                this.datasetLabel.requestFocusInWindow();
            }
        }
        // ペアが無いとき
        else if (this.parameter.getSampleGroupRegionPairs().size() <= 0) {
            // An empty pair map is reported here; the Associate button's text turns red, since it
            // has no opaque highlight.
            this.messageLabel.setText("Sample Groups and Region Lists are not associated."); //$NON-NLS-1$
            this.associateButton.setForeground(Color.red);
            if (isMainThread) {
                this.associateButton.requestFocusInWindow();
            }
        } else {
            // ペアが2以上あるかチェックする
            int count = 0;
            // Only entries with both a non-null key and a non-null value count, and the loop stops
            // at the second one. A map of three entries where one value is null still has two
            // complete pairs, so Run is enabled. A map of two entries with one null value fails.
            boolean ok = false;
            for (Map.Entry entry : (Set<Map.Entry>) this.parameter
                    .getSampleGroupRegionPairs().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    count++;
                    if (count >= 2) {
                        this.messageLabel.setText(""); //$NON-NLS-1$
                        this.runButton.setEnabled(true);
                        ok = true;
                        break;
                    }
                }
            }
            // Reached when fewer than two complete pairs exist, including a non-empty map whose
            // entries all contain a null.
            if (!ok) {
                // ペアが2つ未満の場合
                this.messageLabel.setText("Sample Group and Region List pairs must be at least 2."); //$NON-NLS-1$
                this.associateButton.setForeground(Color.red);
                if (isMainThread) {
                    this.associateButton.requestFocusInWindow();
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Clears references so the listener-held objects and parameter can be garbage-collected
        // after the window closes.
        logger.finest("dispose in"); //$NON-NLS-1$

        this.model = null;
        this.parameter = null;
        this.measurementListLabel = null;
        this.signalTypeCombo = null;
        this.datasetLabel = null;
        this.associateButton = null;
        this.correlationCombo = null;
        this.messageLabel = null;
        this.runButton = null;
        this.previewButton = null;
        this.saveListButton = null;
        // The null check lets dispose run even when the histogram panel was never created or was
        // already released.
        if (this.histogramPanel != null) {
            this.histogramPanel.dispose();
        }
        this.histogramPanel = null;
    }

}
