/*
 * Normalizes each sample's processed signals against the control samples of its own group. It
 * divides by the control mean or median for linear data, or subtracts that value when the data are
 * log-transformed. The plug-in panel holds the Mean/Median choice and a button that opens a
 * dialog. In the dialog, samples of the selected series move from a left list into a center table,
 * get ticked as controls, and are collected as groups in a right summary panel. Groups are
 * serialized into a '//'-separated parameter string and rebuilt from it. execute rebuilds the
 * groups from the summary panel on every run and writes the results back into the signals.
 */
package jp.elvera.normalize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISetupParameter;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.ColumnHideTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Acts both as the plug-in and as the listener for the two radio buttons and the select button.
 * The whole UI is built once by the constructor. The shared fields sampleData and headerNames stay
 * null until getSampleList loads a series, and the inner classes read them directly.
 */
public class RatioToControlSamples implements INormalizePlugin, ActionListener {

    private static final Dimension ARROW_BUTTON_PANEL_SIZE = new Dimension(34, 32);

    /**
     * Used both as the plug-in label returned by getLabel and as the title of the selection
     * dialog.
     */
    private final String PLUGIN_NAME = "Ratio to Control Samples";
    private static final Logger LOGGER = Logger.getLogger(RatioToControlSamples.class.getName());

    private static final Dimension ARROW_BUTTON_SIZE = new Dimension(32, 28);
    private static final Insets ARROW_BUTTON_MARGIN = new Insets(2, 2, 2, 2);

    // This constant is used for dividing parameter string.
    private static final String PARAMETER_SEPARATOR = "//";
    /**
     * Opens the modal selection dialog through actionPerformed, which reloads the series before
     * showing it.
     */
    private JButton selectSamplesButton;
    /**
     * Specifies using median.
     *
     */
    private JRadioButton medianButton;
    /**
     * Specifies using mean.
     *
     */
    private JRadioButton meanButton;
    /**
     * Stays null until setNormalizeObserver is called; parameterChanged checks for null before
     * notifying.
     */
    private INormalizeObserver normalizeObserver;
    private JPanel panel;
    /**
     * Non-null only while the dialog is open; the OK and Cancel handlers hide it, dispose it and
     * null it.
     */
    private JDialog window;
    /**
     * Built once and added again to every new dialog, so the three tables keep their content
     * between openings of the dialog.
     */
    private JPanel windowPanel;

    /**
     * Left table listing every sample of the series; rows moved elsewhere stay in it but are
     * flagged disabled and greyed.
     */
    private SampleTablePanel sampleListTable;
    /**
     * Center work table in which one group is assembled and its control samples are ticked.
     */
    private SampleTablePanel selectControlSamplesTable;
    /**
     * Right panel holding one inner table per finished group; execute and parameterChanged read
     * their groups from it.
     */
    private MultipleTablesPanel summaryTable;

    /**
     * an item list of column combo box.
     */
    private final DefaultComboBoxModel<ISetupParameter> pairColumnComboBoxModel = new DefaultComboBoxModel<>();
    /**
     * an item list of control column combo box.
     */
    private final DefaultComboBoxModel<ISetupParameter> controlColumnComboBoxModel = new DefaultComboBoxModel<>();
    /**
     * an item list of control value combo box.
     */
    private final DefaultComboBoxModel<Object> controlValueComboBoxModel = new DefaultComboBoxModel<>();

    // A header names of sample data table.
    private Object[] headerNames;
    // A sample data of all sample.
    private Object[][] sampleData;
    // Specifies if 'median' is selected.
    private boolean isMedian;
    // Specifies if dialog-OK button is clicked.
    private boolean selectedNewSampleGroups;
    // sample group cache
    private SampleGroups sampleGroups;

    /**
     * コンストラクタ.
     *
     */
    public RatioToControlSamples() {
        // headerNames and sampleData are still null while the UI is built, so every table starts
        // without columns until getSampleList supplies them.
        initialize();
    }

    /**
     * initialize.
     *
     */
    private void initialize() {

        // Clean sample group cache.
        sampleGroups = new SampleGroups();
        // Reset sample selection flag.
        selectedNewSampleGroups = false;

        // create panel.
        panel = new JPanel();
        panel.setBackground(Color.white);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));

        // Add 'median' radio button. 
        this.medianButton = new JRadioButton();
        panel.add(this.medianButton);
        this.medianButton.setText("Median");
        this.medianButton.setOpaque(false);

        // Add 'mean' radio button. 
        this.meanButton = new JRadioButton();
        panel.add(this.meanButton);
        this.meanButton.setText("Mean");
        this.meanButton.setOpaque(false);
        this.meanButton.setSelected(true);
        // Make default 'mean' selected.
        this.isMedian = false;

        // Only one radio can be selected within the group. Both radios report to actionPerformed,
        // which compares the new state with isMedian to decide whether anything changed.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.medianButton);
        buttonGroup.add(this.meanButton);

        this.medianButton.addActionListener(this);
        this.meanButton.addActionListener(this);
        // Create 'select sample' button.
        this.selectSamplesButton = new JButton("Select Control Samples");
        this.selectSamplesButton.setMargin(new Insets(2, 4, 2, 4));
        JPanel selectSamplesButtonPanel = new TransparentPanel(this.selectSamplesButton);
        panel.add(selectSamplesButtonPanel);

        this.selectSamplesButton.addActionListener(this);

        // initialize dialog window.
        // Create top level panel.
        this.windowPanel = new JPanel(new BorderLayout());
        JPanel mainPanel = new JPanel();
        this.windowPanel.add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Add sample list table at left column.
        int[] hideColumns = {0, 1, 2};
        // Columns 0, 1 and 2 are the disabled flag, the control check and the sample id, so only
        // the name and parameter columns are visible here.
        this.sampleListTable = new SampleTablePanel("Select Samples in A Group", this.headerNames, hideColumns);
        mainPanel.add(this.sampleListTable);
        // sampleData is null at this point, so setData only replaces the panel's model field with
        // an empty one and leaves the JTable as it is.
        this.sampleListTable.setData(this.sampleData);

        JPanel centerPanel = new JPanel(new BorderLayout());
        mainPanel.add(centerPanel);

        JPanel centerCenterPanel = new JPanel();
        centerPanel.add(centerCenterPanel, BorderLayout.CENTER);
        centerCenterPanel.setLayout(new BoxLayout(centerCenterPanel, BoxLayout.X_AXIS));

        // Add arrow button to 1st arrow button.
        JPanel buttonPanel = new JPanel();
        centerCenterPanel.add(buttonPanel);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setPreferredSize(ARROW_BUTTON_PANEL_SIZE);
        buttonPanel.setMaximumSize(new Dimension(ARROW_BUTTON_PANEL_SIZE.width, Integer.MAX_VALUE));
        buttonPanel.setMinimumSize(ARROW_BUTTON_PANEL_SIZE);

        buttonPanel.add(Box.createVerticalGlue());

        // Arrow column between the left and center tables. '>' and '>>' move the selected or all
        // enabled samples to the center, and '<' and '<<' return the selected or all center
        // samples.
        JButton addButton = new JButton(new AddSamplesAction());
        buttonPanel.add(addButton);
        addButton.setPreferredSize(ARROW_BUTTON_SIZE);
        addButton.setMaximumSize(ARROW_BUTTON_SIZE);
        addButton.setMargin(ARROW_BUTTON_MARGIN);

        buttonPanel.add(Box.createVerticalStrut(5));

        JButton addAllButton = new JButton(new AddAllSamplesAction());
        buttonPanel.add(addAllButton);
        addAllButton.setPreferredSize(ARROW_BUTTON_SIZE);
        addAllButton.setMaximumSize(ARROW_BUTTON_SIZE);
        addAllButton.setMargin(ARROW_BUTTON_MARGIN);

        buttonPanel.add(Box.createVerticalStrut(15));

        JButton removeButton = new JButton(new RemoveSamplesAction());
        buttonPanel.add(removeButton);
        removeButton.setPreferredSize(ARROW_BUTTON_SIZE);
        removeButton.setMaximumSize(ARROW_BUTTON_SIZE);
        removeButton.setMargin(ARROW_BUTTON_MARGIN);

        buttonPanel.add(Box.createVerticalStrut(5));

        JButton removeAllButton = new JButton(new RemoveAllSamplesAction());
        buttonPanel.add(removeAllButton);
        removeAllButton.setPreferredSize(ARROW_BUTTON_SIZE);
        removeAllButton.setMaximumSize(ARROW_BUTTON_SIZE);
        removeAllButton.setMargin(ARROW_BUTTON_MARGIN);

        buttonPanel.add(Box.createVerticalGlue());

        JPanel selectControlSamplesPanel = new JPanel();
        centerCenterPanel.add(selectControlSamplesPanel);
        selectControlSamplesPanel.setLayout(new BoxLayout(selectControlSamplesPanel, BoxLayout.Y_AXIS));

        // Here only the disabled flag and the sample id are hidden, so the check column stays
        // visible for ticking controls; the final true turns on the toolbar with the check and
        // clear buttons.
        int[] controlHideColumns = {0, 2};
        this.selectControlSamplesTable = new SampleTablePanel("Select Control Samples in The Group", this.headerNames, controlHideColumns, true);
        selectControlSamplesPanel.add(this.selectControlSamplesTable);

        // Add arrow button.
        JPanel controlButtonPanel = new JPanel();
        centerCenterPanel.add(controlButtonPanel);
        controlButtonPanel.setLayout(new BoxLayout(controlButtonPanel, BoxLayout.Y_AXIS));
        controlButtonPanel.setPreferredSize(ARROW_BUTTON_PANEL_SIZE);
        controlButtonPanel.setMaximumSize(new Dimension(ARROW_BUTTON_PANEL_SIZE.width, Integer.MAX_VALUE));
        controlButtonPanel.setMinimumSize(ARROW_BUTTON_PANEL_SIZE);

        controlButtonPanel.add(Box.createVerticalGlue());

        // Second arrow column: '>' turns the whole center table into one group in the summary, and
        // '<' brings one summary group back into the center for editing.
        JButton addGroupButton = new JButton(new AddGroupAction());
        controlButtonPanel.add(addGroupButton);
        addGroupButton.setPreferredSize(ARROW_BUTTON_SIZE);
        addGroupButton.setMaximumSize(ARROW_BUTTON_SIZE);
        addGroupButton.setMargin(ARROW_BUTTON_MARGIN);

        controlButtonPanel.add(Box.createVerticalStrut(15));

        JButton removeGroupButton = new JButton(new RemoveGroupAction());
        controlButtonPanel.add(removeGroupButton);
        removeGroupButton.setPreferredSize(ARROW_BUTTON_SIZE);
        removeGroupButton.setMaximumSize(ARROW_BUTTON_SIZE);
        removeGroupButton.setMargin(ARROW_BUTTON_MARGIN);
        controlButtonPanel.add(Box.createVerticalGlue());

        JPanel centerSouthPanel = new JPanel();
        centerPanel.add(centerSouthPanel, BorderLayout.SOUTH);
        centerSouthPanel.setLayout(new BoxLayout(centerSouthPanel, BoxLayout.X_AXIS));

        // add bulk panel
        JPanel bulkPanel = new JPanel();
        centerSouthPanel.add(bulkPanel);
        bulkPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 0, 0, 0),
                BorderFactory.createTitledBorder("Define Groups by Parameters")));

        GroupLayout layout = new GroupLayout(bulkPanel);
        bulkPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        JLabel pairColumnLabel = new JLabel("A Param. to Group Samples");
        JComboBox<ISetupParameter> pairColumnComboBox = new JComboBox<>(this.pairColumnComboBoxModel);
        // A selection change also fires a DESELECTED event for the previous item, so only SELECTED
        // is acted on. A new pair column first refills the control columns, which exclude it, and
        // then the control values.
        pairColumnComboBox.addItemListener(e -> {
            if (ItemEvent.SELECTED != e.getStateChange()) {
                return;
            }
            fillControlColumnComboBox();
            fillControlValueComboBox();
        });

        JLabel controlColumnLabel = new JLabel("A Param. of Control Value");
        JComboBox<ISetupParameter> controlColumnComboBox = new JComboBox<>(this.controlColumnComboBoxModel);
        // Changing only the control column keeps the pair list and refills just the distinct
        // values of the new column.
        controlColumnComboBox.addItemListener(e -> {
            if (ItemEvent.SELECTED != e.getStateChange()) {
                return;
            }
            fillControlValueComboBox();
        });
        JLabel controlValueLabel = new JLabel("A Value of Control Samples");
        JComboBox<Object> controlValueComboBox = new JComboBox<>(this.controlValueComboBoxModel);

        // Labels form the first horizontal column and combo boxes the second; each vertical row
        // aligns one label with its combo box on the text baseline.
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        hGroup.addGroup(layout.createParallelGroup()
                .addComponent(pairColumnLabel)
                .addComponent(controlColumnLabel)
                .addComponent(controlValueLabel));
        hGroup.addGroup(layout.createParallelGroup()
                .addComponent(pairColumnComboBox)
                .addComponent(controlColumnComboBox)
                .addComponent(controlValueComboBox));
        layout.setHorizontalGroup(hGroup);

        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pairColumnLabel).addComponent(pairColumnComboBox));
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(controlColumnLabel).addComponent(controlColumnComboBox));
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(controlValueLabel).addComponent(controlValueComboBox));
        layout.setVerticalGroup(vGroup);

        // add arrow button for bulk operation.
        JPanel groupButtonPanel = new JPanel();
        centerSouthPanel.add(groupButtonPanel);
        groupButtonPanel.setLayout(new BoxLayout(groupButtonPanel, BoxLayout.Y_AXIS));
        groupButtonPanel.setPreferredSize(ARROW_BUTTON_PANEL_SIZE);
        groupButtonPanel.setMaximumSize(new Dimension(ARROW_BUTTON_PANEL_SIZE.width, Integer.MAX_VALUE));
        groupButtonPanel.setMinimumSize(ARROW_BUTTON_PANEL_SIZE);

        groupButtonPanel.add(Box.createVerticalGlue());

        // Bulk arrows: '>>' builds every group at once from the three parameter choices, and '<<'
        // dissolves all groups.
        JButton addAllGroupsButton = new JButton(new AddAllGroupsAction());
        groupButtonPanel.add(addAllGroupsButton);
        addAllGroupsButton.setPreferredSize(ARROW_BUTTON_SIZE);
        addAllGroupsButton.setMaximumSize(ARROW_BUTTON_SIZE);
        addAllGroupsButton.setMargin(ARROW_BUTTON_MARGIN);

        groupButtonPanel.add(Box.createVerticalStrut(15));

        JButton removeAllGroupsButton = new JButton(new RemoveAllGroupsAction());
        groupButtonPanel.add(removeAllGroupsButton);
        removeAllGroupsButton.setPreferredSize(ARROW_BUTTON_SIZE);
        removeAllGroupsButton.setMaximumSize(ARROW_BUTTON_SIZE);
        removeAllGroupsButton.setMargin(ARROW_BUTTON_MARGIN);

        groupButtonPanel.add(Box.createVerticalGlue());

        // Add summary table.
        JPanel summaryPanel = new JPanel();
        mainPanel.add(summaryPanel);
        summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.Y_AXIS));

        int[] summaryHideColumns = {0, 1, 2};
        // Each inner group table hides the two flag columns and the sample id. Its column names
        // are null here and arrive later through setColumnNames.
        this.summaryTable = new MultipleTablesPanel("Groups And Control Samples", this.headerNames, summaryHideColumns);
        summaryPanel.add(this.summaryTable);

        JPanel dialogButtonPanel = new JPanel();
        this.windowPanel.add(dialogButtonPanel, BorderLayout.SOUTH);
        dialogButtonPanel.setLayout(new BoxLayout(dialogButtonPanel, BoxLayout.X_AXIS));
        dialogButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

        dialogButtonPanel.add(Box.createHorizontalGlue());

        JButton okButton = new JButton("OK");
        dialogButtonPanel.add(okButton);
        // The flag must be set before the dialog is hidden. actionPerformed reads it right after
        // the blocking setVisible(true) returns, and that call returns once the dialog goes away.
        okButton.addActionListener((evt) -> {
            LOGGER.fine("ok button is clicked.");
            this.selectedNewSampleGroups = true;

            this.window.setVisible(false);
            this.window.dispose();
            this.window = null;
        });

        dialogButtonPanel.add(Box.createHorizontalStrut(5));

        JButton cancelButton = new JButton("Cancel");
        dialogButtonPanel.add(cancelButton);
        // Leaves the flag false, so actionPerformed does not call parameterChanged and the saved
        // groups stay as they were.
        cancelButton.addActionListener((evt) -> {
            LOGGER.fine("cancel button is clicked.");
            this.selectedNewSampleGroups = false;

            this.window.setVisible(false);
            this.window.dispose();
            this.window = null;
        });

    }

    /**
     * Refills the control column candidates with all parameters except the
     * selected pair column.
     */
    private void fillControlColumnComboBox() {
        // Both selections are read before the list is cleared, because removeAllElements also
        // drops the model's selected item.
        Object selectedPairedColumn = this.pairColumnComboBoxModel.getSelectedItem();
        Object selectedControlColumn = this.controlColumnComboBoxModel.getSelectedItem();
        this.controlColumnComboBoxModel.removeAllElements();
        // The pair model holds every parameter, so the control list becomes every parameter except
        // the one that groups the samples.
        for (int i = 0; i < this.pairColumnComboBoxModel.getSize(); i++) {
            ISetupParameter sp = this.pairColumnComboBoxModel.getElementAt(i);
            if (ObjectUtils.equals(selectedPairedColumn, sp)) {
                // Skip control column when it also a paired column.
                continue;
            }
            this.controlColumnComboBoxModel.addElement(sp);
        }

        // After the refill, DefaultComboBoxModel has already selected the first element added,
        // because the model was empty with no selection. The previous control choice replaces that
        // only when it existed and is not the same object as the pair column. Example: parameters
        // [age, dose, time] with pair dose and previous control dose give [age, time] with age
        // selected.
        if (null != selectedControlColumn && selectedControlColumn != selectedPairedColumn) {
            this.controlColumnComboBoxModel.setSelectedItem(selectedControlColumn);
        }
    }

    /**
     * Refills the control value candidates with the distinct values of the
     * selected control column.
     */
    private void fillControlValueComboBox() {
        // With no control column, for example before any series is loaded, the value list is left
        // unchanged.
        ISetupParameter sp = (ISetupParameter) this.controlColumnComboBoxModel.getSelectedItem();
        if (null == sp) {
            return;
        }

        // Values come from enabled rows only, so samples already placed in a group do not add
        // choices. findColumn compares the name against each column name, which DefaultTableModel
        // takes from the identifier's toString.
        SampleListTableModel tableModel = this.sampleListTable.getAllRows();
        int column = tableModel.findColumn(sp.getName());
        Stream<Object> stream = IntStream.range(0, tableModel.getRowCount())
                .mapToObj((row) -> tableModel.getValueAt(row, column))
                .filter(value -> null != value)
                .distinct();
        // Numerical parameters sort by parsed value, so the distinct values "10", "2" and "10"
        // list as 2 then 10 instead of the text order 10 then 2. Other parameters use natural
        // ordering.
        if (sp.isNumerical()) {
            stream = stream.sorted(new NumericalComparator());
        } else {
            stream = stream.sorted();
        }

        // The stream is lazy, so the values are read from the table only here, after the old
        // entries are removed.
        this.controlValueComboBoxModel.removeAllElements();
        stream.forEach(this.controlValueComboBoxModel::addElement);
    }

    /**
     * Checks that all options for defining groups by parameters are chosen.
     *
     * @return true if pair column, control column and control value are selected.
     */
    private boolean validateBulkOptions() {
        // The value list is empty, and so has no selection, when no enabled row holds a value in
        // the control column.
        return null != this.pairColumnComboBoxModel.getSelectedItem()
                && null != this.controlColumnComboBoxModel.getSelectedItem()
                && null != this.controlValueComboBoxModel.getSelectedItem();
    }

    /**
     * Loads the samples of the selected series into the tables.
     *
     * @return always true.
     */
    private boolean getSampleList() {
        // Uses the series currently selected in the platform's series manager; every table load
        // goes through this method.
        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();
        ISeries seriesModel = seriesManager.getSelectedElement();

        // With no series selected, every table is left untouched and the method still reports
        // success.
        if (null == seriesModel) {
            return true;
        }

        ISetupParameter[] setupParameters = seriesModel.getSetupParameters();
        ISample[] samples = seriesModel.getSamples();

        // Each row is [sample id, name, parameter values in header order], so it is two wider than
        // the parameter list; a value missing for a sample stays null.
        Object[][] newSampleData = new Object[samples.length][setupParameters.length + 2];

        // Copy setup parameter values.
        for (int i = 0, n = samples.length; i < n; i++) {
            ISample sample = samples[i];

            //
            // Creating sample data start.
            //
            newSampleData[i][0] = sample.getID();
            newSampleData[i][1] = sample.getName();

            for (int j = 0, m = setupParameters.length; j < m; j++) {
                Object value = sample.getValue(setupParameters[j].getID());
                if (null != value) {
                    newSampleData[i][j + 2] = value;
                }
            }
        }

        // Only logs whether the newly read data equal the previous load; the result is not used
        // otherwise.
        LOGGER.finer(">" + Arrays.deepEquals(this.sampleData, newSampleData));

        // Set header names.
        this.headerNames = new Object[setupParameters.length + 2];
        LOGGER.fine("setupParameters.length=" + setupParameters.length);
        // The two leading headers are plain strings. The rest are the ISetupParameter objects
        // themselves, so the row sorter can ask isNumerical and the cast below succeeds.
        this.headerNames[0] = "sample id";
        this.headerNames[1] = "name";
        for (int i = 0, n = setupParameters.length; i < n; i++) {
            this.headerNames[i + 2] = setupParameters[i];
        }
        // Column names go in before data, because setData sizes each row from the panel's column
        // names; each panel adds its own two flag columns in front. When the names are unchanged,
        // a panel keeps its model.
        this.sampleListTable.setColumnNames(headerNames);
        this.selectControlSamplesTable.setColumnNames(headerNames);
        this.summaryTable.setColumnNames(headerNames);

        // setData replaces the left model, so every disabled flag is back to false and every check
        // is cleared at this point.
        this.sampleData = newSampleData;
        this.sampleListTable.setData(this.sampleData);

        // Skipping the two string headers leaves exactly the setup parameters in series order as
        // the pair candidates.
        ISetupParameter[] columns = Arrays.stream(this.headerNames)
                .skip(2L)
                .map(h -> (ISetupParameter) h)
                .toArray(ISetupParameter[]::new);

        // Refilling selects the first parameter as the pair column, and the two dependent lists
        // are then rebuilt from that choice.
        this.pairColumnComboBoxModel.removeAllElements();
        Arrays.stream(columns).forEach(this.pairColumnComboBoxModel::addElement);
        fillControlColumnComboBox();
        fillControlValueComboBox();

        // The center is emptied on each load, so samples moved there but not yet grouped reappear
        // as enabled rows in the new left list.
        this.selectControlSamplesTable.removeAllRows();

        // Rebuild all sample grouped table models.
        this.sampleGroups.buildSampleGroupTableModels();

        // disable grouped samples.
        this.sampleListTable.disableSampleGroupedRows();
        // The order matters. The group tables are rebuilt from the new sampleData and placed in a
        // new list owned by sampleGroups, grouped samples are disabled again because setData
        // cleared every flag, and only then does the summary clear its own list and show those
        // tables.
        this.summaryTable.showSampleGroup();

        // Every path returns true, so the failure branch in actionPerformed is not reached.
        return true;
    }

    /**
     * Returns {@code String} value which is a plug-in dependent parameter of
     * the plug-in.
     *
     * @return a plug-in dependent parameter for session.
     * @see INormalizePlugin#getParameter()
     */
    @Override
    public String getParameter() {
        // Example with two groups and Mean selected:
        // "medianButton=false//meanButton=true//groupCount=2//groupInfo=S1:1,S2:0;S3:1,S4:0;". A
        // group is a comma list of id:flag pairs and ends with ';'.
        LOGGER.finer("in");
        String parameter = "medianButton=" + this.medianButton.isSelected();
        parameter += PARAMETER_SEPARATOR;
        parameter += "meanButton=" + this.meanButton.isSelected();
        // sampleGroups holds the groups saved by the last parameterChanged or setParameter, not
        // the current summary content.
        if (null != this.sampleGroups && 1 <= this.sampleGroups.getGroupCount()) {
            int groupCount = this.sampleGroups.getGroupCount();
            LOGGER.fine("group count=" + groupCount);
            parameter += PARAMETER_SEPARATOR;
            parameter += "groupCount=" + groupCount;
            parameter += PARAMETER_SEPARATOR;
            parameter += "groupInfo=" + this.sampleGroups.toString();
        } else {
            parameter += PARAMETER_SEPARATOR;
            parameter += "groupCount=0";
            parameter += PARAMETER_SEPARATOR;
            parameter += "groupInfo=";
        }
        LOGGER.fine("parameter>>" + parameter);
        return parameter;
    }

    /**
     * Plug-in dependent parameter is restored to the plug-in by this method.
     *
     * @param parameter a plug-in dependent parameter.
     * @see INormalizePlugin#setParameter(String)
     */
    @Override
    public void setParameter(String parameter) {
        LOGGER.finer("in");

        LOGGER.info("param=" + parameter);
        // set parameter to a options.
        String[] setting = parameter.split(PARAMETER_SEPARATOR);
        LOGGER.fine("setting length=" + setting.length);

        for (String set : setting) {
            // "groupInfo=" with no groups splits into just the key, so its length is 1 and it is
            // skipped; sampleGroups then keeps whatever it held before.
            String[] parameters = set.split("=");
            if (parameters.length >= 2) {
                LOGGER.finer("key=" + parameters[0] + " value=" + parameters[1]);

                switch (parameters[0]) {
                    case "medianButton":
                        // Inside a ButtonGroup, setSelected(false) on the selected button is
                        // ignored, so it is the true value of the other key that actually moves
                        // the selection between the radios.
                        this.isMedian = Boolean.parseBoolean(parameters[1]);
                        this.medianButton.setSelected(this.isMedian);
                        LOGGER.fine("isMedian=" + this.isMedian);
                        break;
                    case "meanButton":
                        boolean isMean = Boolean.parseBoolean(parameters[1]);
                        this.meanButton.setSelected(isMean);
                        LOGGER.fine("isMean=" + isMean);
                        break;
                    case "groupCount":
                        // The count is only logged; the real number of groups comes from parsing
                        // groupInfo. A malformed number throws NumberFormatException out of this
                        // method.
                        int groupCount = Integer.parseInt(parameters[1]);
                        LOGGER.fine("groupCount=" + groupCount);
                        break;
                    case "groupInfo":
                        // Group tables are built first from whatever sampleData is loaded,
                        // possibly none. getSampleList then reloads the series, rebuilds those
                        // tables, disables the grouped samples and fills the summary.
                        this.sampleGroups = new SampleGroups(parameters[1]);
                        LOGGER.fine("sampleGroups=" + this.sampleGroups.toString());
                        // get sample ids
                        getSampleList();
                        break;
                }
            }
        }

    }

    /**
     * Plug-in dependent parameter is reset, and initializing the parameter by
     * this method.
     *
     * @see INormalizePlugin#resetParameter()
     */
    @Override
    public void resetParameter() {
        // Selecting Mean also clears Median through the ButtonGroup. The reload empties the
        // summary and re-enables every left row, but only if a series is selected; otherwise the
        // tables keep their content.
        this.isMedian = false;
        this.meanButton.setSelected(true);
        this.sampleGroups = new SampleGroups();
        this.selectedNewSampleGroups = false;
        getSampleList();
    }

    /**
     * Rebuilds the sample groups from the summary table and notifies the
     * normalize observer when there is at least one group.
     *
     * @see jp.elvera.framework.plugin.INormalizeObserver#parameterChanged()
     */
    private void parameterChanged() {
        //
        // 各ラジオボタンの選択を取得
        LOGGER.finer("in");
        // The radio state is committed here, so later clicks in actionPerformed are compared with
        // the value execute will use.
        this.isMedian = this.medianButton.isSelected();

        // Groups are rebuilt from the summary panel, including any control ticks changed inside
        // its inner tables, and become the state written by getParameter.
        if (null != this.sampleGroups) {
            this.sampleGroups = new SampleGroups(this.summaryTable);
            // The observer hears about changes only when at least one group exists, so switching
            // Mean and Median with no groups triggers nothing.
            if (0 < this.sampleGroups.getGroupCount()) {
                LOGGER.fine("will execute()");
                if (this.normalizeObserver != null) {
                    this.normalizeObserver.parameterChanged();
                }
            } else {
                LOGGER.fine("won't execute() cos sampleGroup is null");
            }
        } else {
            LOGGER.fine("won't execute() cos sample group is now selected");
        }

    }

    /**
     * Handles the radio buttons and the 'select samples' button, and calls
     * {@link #parameterChanged()} when the setting has changed.
     *
     * @param e an action event of a button.
     * @see #parameterChanged()
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        //
        // どのボタンがクリックされたかチェック
        LOGGER.finer("in");
        LOGGER.fine("event=" + e);

        boolean statusChanged;
        // ラジオボタンがクリックされた場合
        if (e.getSource().equals(this.medianButton)
                || e.getSource().equals(this.meanButton)) {

            // Clicking the radio that is already selected leaves it equal to isMedian, so nothing
            // is recomputed.
            if (this.isMedian != this.medianButton.isSelected()) {
                LOGGER.fine("radio button was changed");
                statusChanged = true;
            } else {
                // 前回選択時と変化していない場合は
                LOGGER.fine("radio button was not changed");
                statusChanged = false;
            }
        } else if (e.getSource().equals(this.selectSamplesButton)) {
            // Reloading before showing rebuilds the summary from the saved groups, resets the left
            // list and empties the center, so the dialog matches the current series.
            if (!getSampleList()) {
                LOGGER.info("failed to get sample list. process will continue");
            }

            java.awt.Frame parent = (java.awt.Frame) SwingUtilities.windowForComponent(this.panel);
            LOGGER.config("parent=" + parent);
            // DOCUMENT_MODAL makes setVisible(true) below block until the dialog is hidden by OK,
            // Cancel, Escape or the window close box.
            this.window = new JDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL);
            this.window.setTitle(PLUGIN_NAME);
            FrameworkComponentUtilities.makeClosableWithEscapeKey(this.window);

            // The fixed 1000 by 700 size is set as both preferred and actual size, and a null
            // location reference centers the dialog on the screen.
            Dimension windowSize = new Dimension(1000, 700);
            this.window.setPreferredSize(windowSize);
            this.window.setSize(windowSize);
            this.window.setLocationRelativeTo(null);
            this.window.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
            this.window.pack();

            java.awt.Container container = this.window.getContentPane();
            ((JComponent) container).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
            // The same windowPanel goes into each new dialog, which is why group edits survive
            // between openings.
            this.window.add(this.windowPanel);

            LOGGER.finer("show window");
            // The flag is cleared before showing, so a result left over from an earlier opening
            // cannot count for this one.
            this.selectedNewSampleGroups = false;
            this.window.setVisible(true);

            LOGGER.finer("window closed");

            // Set by the OK and Cancel handlers. Closing the dialog any other way leaves it
            // false.
            statusChanged = this.selectedNewSampleGroups;
        } else {
            // Any other source is ignored; only the radios and the select button are registered
            // with this listener.
            statusChanged = false; // do nothing
        }

        if (statusChanged) {
            parameterChanged();
        }
    }

    /**
     * Sets the preferred width of each column to fit its cells and header.
     *
     * @param table the table to adjust.
     */
    private void adjustColumnPreferredWidths(JTable table) {

        // Each column becomes as wide as its widest rendered cell plus 6 pixels, or its header
        // plus 6 if that is wider. Example: widest cell 54 and header 70 give 60 first and then
        // 76.
        TableColumnModel columnModel = table.getColumnModel();

        for (int col = 0; col < table.getColumnCount(); col++) {
            int maxWidth = 0;
            for (int row = 0; row < table.getRowCount(); row++) {
                TableCellRenderer rend = table.getCellRenderer(row, col);
                Object value = table.getValueAt(row, col);
                // Cells are measured as unselected and unfocused, so selection styling does not
                // affect the width.
                Component comp = rend.getTableCellRendererComponent(table, value, false, false, row, col);
                maxWidth = Math.max(comp.getPreferredSize().width, maxWidth);
            }
            maxWidth += 6;

            TableColumn column = columnModel.getColumn(col);
            column.setPreferredWidth(maxWidth);
            // A column without its own header renderer is measured with the table header's default
            // renderer.
            TableCellRenderer headerRenderer = column.getHeaderRenderer();

            if (null == headerRenderer) {
                headerRenderer = table.getTableHeader().getDefaultRenderer();
            }
            Object headerValue = column.getHeaderValue();
            Component headerComp = headerRenderer.getTableCellRendererComponent(table, headerValue, false, false, 0, col);
            maxWidth = Math.max(maxWidth, headerComp.getPreferredSize().width + 6);
            column.setPreferredWidth(maxWidth);
        }

    }

    /**
     * Returns a category of the plug-in. Each plug-in has a category of where
     * it executed. Category is a constant value defined in interface
     * {@link INormalizePlugin.Category}.
     *
     * @return category of plug-in.
     * @see INormalizePlugin#getCategory()
     */
    @Override
    public INormalizePlugin.Category getCategory() {
        LOGGER.finer("in");
        return INormalizePlugin.Category.MAKING_RATIO;
    }

    /**
     * Add samples.
     *
     */
    private class AddSamplesAction extends AbstractAction {

        /**
         * Creates action.
         *
         */
        AddSamplesAction() {
            // The arrow text is the button label and the description becomes its tooltip; the same
            // pattern holds for every arrow action below.
            super(">");
            putValue(Action.SHORT_DESCRIPTION, "Add samples");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // getSelectedRows returns copies and leaves out disabled rows, so a sample already
            // moved cannot be added to the center twice.
            SampleListTableModel model = sampleListTable.getSelectedRows();
            if (0 == model.getRowCount()) {
                JOptionPane.showMessageDialog(windowPanel, "No samples are selected.", "Alert", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // move from left table to center table.
            sampleListTable.setDisableRows(model, true);
            // The left rows are greyed but kept, so they can be re-enabled by sample id when
            // samples come back.
            selectControlSamplesTable.addRows(model);
            sampleListTable.clearSelection();
        }
    }

    /**
     * Add all samples.
     *
     */
    private class AddAllSamplesAction extends AbstractAction {

        /**
         * Creates action.
         *
         */
        AddAllSamplesAction() {
            super(">>");
            putValue(Action.SHORT_DESCRIPTION, "Add all samples");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Takes every enabled row; if all rows are already disabled the warning is shown and
            // nothing moves.
            SampleListTableModel model = sampleListTable.getAllRows();
            if (0 == model.getRowCount()) {
                JOptionPane.showMessageDialog(windowPanel, "No samples are selected.", "Alert", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // move from left table to center table.
            sampleListTable.setDisableRows(model, true);
            selectControlSamplesTable.addRows(model);
            sampleListTable.clearSelection();
        }
    }

    /**
     * Remove samples.
     *
     */
    private class RemoveSamplesAction extends AbstractAction {

        /**
         * Creates action.
         *
         */
        RemoveSamplesAction() {
            super("<");
            putValue(Action.SHORT_DESCRIPTION, "Remove samples");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Only the selected center rows return. Each is re-enabled in the left list by sample
            // id, and every center row with that id is deleted.
            SampleListTableModel model = selectControlSamplesTable.getSelectedRows();
            if (0 == model.getRowCount()) {
                JOptionPane.showMessageDialog(windowPanel, "No samples are selected.", "Alert", JOptionPane.WARNING_MESSAGE);
                return;
            }

            sampleListTable.setDisableRows(model, false);
            selectControlSamplesTable.removeRows(model);
            selectControlSamplesTable.clearSelection();
        }
    }

    private class RemoveAllSamplesAction extends AbstractAction {

        RemoveAllSamplesAction() {
            super("<<");
            putValue(Action.SHORT_DESCRIPTION, "Remove all samples");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Every center row goes back and the center ends empty.
            SampleListTableModel model = selectControlSamplesTable.getAllRows();
            if (0 == model.getRowCount()) {
                JOptionPane.showMessageDialog(windowPanel, "No samples are selected.", "Alert", JOptionPane.WARNING_MESSAGE);
                return;
            }

            sampleListTable.setDisableRows(model, false);
            selectControlSamplesTable.removeRows(model);
            selectControlSamplesTable.clearSelection();
        }
    }

    /**
     * Add group.
     *
     */
    private class AddGroupAction extends AbstractAction {

        /**
         * Creates action.
         *
         */
        AddGroupAction() {
            super(">");
            putValue(Action.SHORT_DESCRIPTION, "Add group");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A group needs at least one ticked control, otherwise execute would have nothing to
            // divide by and would skip it.
            if (!selectControlSamplesTable.isChecked()) {
                JOptionPane.showMessageDialog(windowPanel, "No samples are selected.", "Alert", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Center rows always have a false disabled flag, since they are copies taken from
            // enabled rows, so getAllRows returns all of them as one group.
            SampleListTableModel model = selectControlSamplesTable.getAllRows();
            // Add all rows in center table to summary(right) panel.
            summaryTable.addRow(model);
            // The grouped samples stay disabled in the left list because they now belong to a
            // group.
            selectControlSamplesTable.removeAllRows();
        }
    }

    /**
     * Remove group.
     *
     */
    private class RemoveGroupAction extends AbstractAction {

        /**
         * Creates action.
         *
         */
        RemoveGroupAction() {
            super("<");
            putValue(Action.SHORT_DESCRIPTION, "Remove group");
        }

        /**
         * {@inheritDoc}
         *
         * @param e the event to be processed
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            //
            // 右パネルから選択したテーブルを取得
            //
            SampleListTableModel right = summaryTable.getSelectedTable(true);
            // The selected group, or the last one when nothing is selected, has already been
            // removed from the summary when this returns.
            if (null == right || 0 == right.getRowCount()) {
                JOptionPane.showMessageDialog(windowPanel, "There are no groups to remove.", "Alert", JOptionPane.WARNING_MESSAGE);
                LOGGER.fine("right table returns null.");
                return;
            }

            // Any rows being assembled in the center go back to the left list first, so the center
            // holds only the group brought back.
            SampleListTableModel middle = selectControlSamplesTable.getAllRows();
            if (null != middle && 0 < middle.getRowCount()) {
                sampleListTable.setDisableRows(middle, false);
                selectControlSamplesTable.removeRows(middle);
                selectControlSamplesTable.clearSelection();
            }
            // Control ticks return with the group, since the copied rows include column 1. The
            // samples stay disabled in the left list while they sit in the center.
            selectControlSamplesTable.addRows(right);
        }
    }

    /**
     * Add all groups action.
     *
     */
    private class AddAllGroupsAction extends AbstractAction {

        /**
         * The same position as the control check column of the panel tables.
         */
        private static final int CONTROL_SAMPLE_COLUMN = 1;

        /**
         * Creates action.
         *
         */
        AddAllGroupsAction() {
            super(">>");
            putValue(Action.SHORT_DESCRIPTION, "Add all groups");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // check options.
            if (!validateBulkOptions()) {
                JOptionPane.showMessageDialog(windowPanel, "Choose options first.", "Alert", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // collect paired group.
            SampleListTableModel tableModel = sampleListTable.getAllRows();

            // find 'pair column' index.
            int pairColumnIndex = tableModel.findColumn(((ISetupParameter) pairColumnComboBoxModel.getSelectedItem()).getName());
            // find 'control column' index.
            int controlColumnIndex = tableModel.findColumn(((ISetupParameter) controlColumnComboBoxModel.getSelectedItem()).getName());
            // find 'control value'.
            Object controlValue = controlValueComboBoxModel.getSelectedItem();
            // paired data
            MultiValueMap<Object, Object[]> map = new MultiValueMap<>();
            // Records are keyed by their pair column value, so every sample with the same value in
            // that column becomes one candidate group.
            int colCount = tableModel.getColumnCount();
            // Only enabled rows are grouped, and samples already in a group stay where they are.
            // Each row copy is marked as control when its control column equals the chosen value
            // (null-safe equals), and the left table's own flags are not changed.
            IntStream.range(0, tableModel.getRowCount()).forEach(row -> {
                // Skip disabled row.
                if ((Boolean) tableModel.getValueAt(row, SampleListTable.COLUMN_IS_DISABLED)) {
                    return;
                }

                // add row data to group tuple.
                Object[] record = IntStream.range(0, colCount).mapToObj((col) -> tableModel.getValueAt(row, col)).toArray();
                // Set 'Control' to true if control value is matched.
                if (ObjectUtils.equals(controlValue, record[controlColumnIndex])) {
                    record[CONTROL_SAMPLE_COLUMN] = true;
                }

                // Example: control value "ctrl" with rows A (pair X, ctrl), B (X, drug) and C (Y,
                // drug) gives group X = [A as control, B]. Group Y has no control and is skipped
                // below, so C stays enabled.
                map.put(record[pairColumnIndex], record);
            });

            // construct column names.
            Object[] columnNames = new Object[tableModel.getColumnCount()];
            // The identifiers, including the ISetupParameter objects, are copied so each group
            // table has the same columns as the left table.
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = tableModel.getColumnIdentifier(i);
            }

            List<Object[]> recordsToBeDisabled = new ArrayList<>();
            map.keySet().forEach(key -> {
                Collection<Object[]> values = map.getCollection(key);
                // skip the group when no control sample is found.
                if (0 == values.stream().filter(record -> (Boolean) record[CONTROL_SAMPLE_COLUMN]).count()) {
                    return;
                }
                // Move to right table.
                Object[][] records = values.toArray(new Object[0][0]);
                // Each surviving group becomes its own summary table. All grouped records are then
                // disabled in the left list in one call after the loop.
                summaryTable.addRow(new SampleListTableModel(records, columnNames));
                // Add to disabled row list.
                Collections.addAll(recordsToBeDisabled, records);
            });
            // Disable rows.
            sampleListTable.setDisableRows(new SampleListTableModel(recordsToBeDisabled.toArray(new Object[0][0]), columnNames), true);
        }
    }

    private class RemoveAllGroupsAction extends AbstractAction {

        RemoveAllGroupsAction() {
            super("<<");
            putValue(Action.SHORT_DESCRIPTION, "Remove all groups");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Every group's samples are re-enabled in the left list before the summary is cleared.
            // Rows in the center are left where they are.
            List<SampleListTableModel> models = summaryTable.getInnerTableModels();
            if (models.isEmpty()) {
                JOptionPane.showMessageDialog(windowPanel, "There are no groups to remove.", "Alert", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Bring back to original state.
            models.forEach((model) -> sampleListTable.setDisableRows(model, false));

            summaryTable.removeAllRows();
        }
    }

    /**
     * Sample data information.
     *
     */
    private static class SampleDataInfo {

        /**
         * One entry has the form "id:flag", where the flag is 1 for a control and 0 otherwise.
         */
        private static final String SEPARATOR = ":";
        /**
         * The raw text is kept as given and returned unchanged by toString, so serializing repeats
         * exactly what was parsed or built.
         */
        private String sampleInfo;
        //
        private String sampleID = null;
        private boolean control = false;

        /**
         * Creates a sample data information.
         *
         * @param sampleID sample ID.
         * @param control if control.
         */
        SampleDataInfo(String sampleID, boolean control) {
            // Example: ("S1", true) becomes "S1:1" and ("S2", false) becomes "S2:0".
            this(sampleID + SEPARATOR + (control ? "1" : "0"));
        }

        /**
         * Creates a sample data information.
         *
         * @param sampleInfo sample information.
         */
        SampleDataInfo(String sampleInfo) {
            this();
            this.sampleInfo = sampleInfo;
            // Text without ':' leaves the id null and the flag false. Any second field other than
            // "0" counts as control, so "S3:1" and "S3:x" are both controls.
            if (null != sampleInfo && sampleInfo.contains(SEPARATOR)) {
                String[] param = sampleInfo.split(SEPARATOR);
                this.sampleID = param[0];
                this.control = !param[1].equals("0");
            } else {
                LOGGER.info("invalid parameter");
            }
        }

        /**
         * for internal use.
         */
        SampleDataInfo() {
        }

        /**
         * Sample id get method.
         *
         * @return sample id.
         */
        public String getSampleID() {
            return this.sampleID;
        }

        /**
         * Is control get method.
         *
         * @return true if the sample is control.
         */
        public boolean isControl() {
            return this.control;
        }

        @Override
        public String toString() {
            return this.sampleInfo;
        }
    }

    /**
     * One group: its entries joined with ',' for serialization, plus a table model built from the
     * loaded sample data.
     */
    private class SampleGroupInfo {

        private static final String SEPARATOR = ",";
        private SampleListTableModel sampleGroupTableModel;
        private SampleDataInfo[] sampleDataInfo;
        private String string;

        /**
         * コンストラクタ.
         *
         */
        SampleGroupInfo() {
            LOGGER.finer("in");
            this.sampleGroupTableModel = null;
            this.sampleDataInfo = null;
            this.string = null;
        }

        /**
         * Built from a summary table when saving. Only the string is made here; the table model
         * stays null until buildTableModel runs.
         */
        SampleGroupInfo(SampleDataInfo[] samples) {
            this();

            this.sampleDataInfo = samples;
            LOGGER.fine("sampleDataInfo=" + Arrays.toString(this.sampleDataInfo));
            // Each entry's toString is used, so samples "S1:1" and "S2:0" give "S1:1,S2:0".
            this.string = StringUtils.join(samples, ",");
            LOGGER.fine("generated string=" + this.string);
        }

        /**
         * コンストラクタ.
         *
         */
        SampleGroupInfo(String groupInfo) {
            // Built from saved text. Entries are parsed and the table model is built at once from
            // whatever sampleData is currently loaded.
            this();

            this.string = groupInfo;
            LOGGER.fine("param=" + groupInfo);
            if (null == groupInfo) {
                LOGGER.info("invalid parameter");
                return;
            }

            String[] sampleInfos = groupInfo.split(SEPARATOR);

            this.sampleDataInfo = new SampleDataInfo[sampleInfos.length];
            LOGGER.fine("sampleDataInfo=" + Arrays.toString(this.sampleDataInfo));

            for (int i = 0; i < this.sampleDataInfo.length; i++) {
                try {
                    this.sampleDataInfo[i] = new SampleDataInfo(sampleInfos[i]);

                } catch (PatternSyntaxException ex) {
                    LOGGER.log(Level.SEVERE, "invalid sample data=" + sampleInfos[i], ex);
                    this.sampleDataInfo = null;
                    return;
                }
            }

            buildTableModel();
        }

        /**
         * Reads the outer sampleData and headerNames. Before a series is loaded the model stays
         * null, and getSampleList calls this again once data exist.
         */
        private void buildTableModel() {
            LOGGER.finer("in");
            if (null == sampleData || 1 > sampleData.length) {
                LOGGER.info("data of field is not set");
                this.sampleGroupTableModel = null;
                return;
            }

            if (null == headerNames || 1 > headerNames.length) {
                LOGGER.info("headers of field is not set");
                this.sampleGroupTableModel = null;
                return;
            }

            // prepare sample data of the group.
            SampleListTableModel model = new SampleListTableModel(headerNames, 0);
            // Rows are taken in series order, not in the order of the saved text. Saved ids with
            // no sample in the series produce no row.
            for (Object[] record : sampleData) {
                if (isExists(record[0])) {
                    // add sample group
                    model.addRow(record);
                }
            }

            // avoid duplicate logic.
            SampleListTable table = new SampleListTable();
            // setModelEx passes the rows through setData, which puts two false flag columns in
            // front. The group model thus has the panel layout: flag at 0, control at 1, sample id
            // at 2.
            table.setColumnNames(headerNames);
            table.setModelEx(model);
            this.sampleGroupTableModel = (SampleListTableModel) table.getModel();

            // Set 'Control' flag to table model from sample data info.
            for (SampleDataInfo sdi : sampleDataInfo) {

                // Every row whose sample id matches a saved control entry gets its control flag
                // set; other rows keep false.
                for (int j = 0; j < this.sampleGroupTableModel.getRowCount(); j++) {
                    // is same sample id ?
                    if (sdi.getSampleID().equals(this.sampleGroupTableModel.getValueAt(j, 2))) {
                        // if 'Control'
                        if (sdi.isControl()) {
                            // then change to control.
                            this.sampleGroupTableModel.setValueAt(true, j, 1);
                        }
                    }
                }
            }
        }

        /**
         * Linear scan over the saved entries, comparing the id with the row's id as text.
         */
        private boolean isExists(Object target) {
            for (SampleDataInfo sample : sampleDataInfo) {
                if (sample.getSampleID().equals(target.toString())) {
                    return true;
                }
            }
            return false;
        }

        public SampleListTableModel getTableModel() {
            return this.sampleGroupTableModel;
        }

        /**
         * Ids come from the saved entries, including entries with no matching sample in the
         * current series.
         */
        public String[] getSampleIDs() {
            String[] idList = new String[this.sampleDataInfo.length];
            for (int i = 0; i < this.sampleDataInfo.length; i++) {
                idList[i] = this.sampleDataInfo[i].getSampleID();
            }
            return idList;
        }

        @Override
        public String toString() {
            return string;
        }

    }

    /**
     * Sample group data cache.
     *
     */
    private class SampleGroups {

        /**
         * Groups are joined with ';' and each group is followed by one, so even a single group
         * contains the separator.
         */
        private static final String SEPARATOR = ";";

        /**
         * groupCount must match the length of both sampleGroupInfo and sampleGroupTableModels; the
         * getters index these by group number.
         */
        private int groupCount;
        private List<SampleListTableModel> sampleGroupTableModels;
        private SampleGroupInfo[] sampleGroupInfo;
        private String string;

        SampleGroups() {
            LOGGER.finer("in");
            this.sampleGroupTableModels = null;
            this.sampleGroupInfo = null;
            this.groupCount = 0;
            this.string = null;
            LOGGER.fine("clean class info");
        }

        /**
         * The model list is the summary's own live list, so control ticks edited in the summary
         * are seen through it. The id:flag text is derived from it right away.
         */
        SampleGroups(MultipleTablesPanel panel) {
            this();

            LOGGER.finer("in");
            // Get group table models from the summary panel.
            this.sampleGroupTableModels = panel.getInnerTableModels();
            this.groupCount = this.sampleGroupTableModels.size();

            buildSampleGroupInfo();
            buildString();
        }

        /**
         * Example: "S1:1,S2:0;S3:1;" yields two groups. Text without ';' yields none, and the
         * empty piece after the last ';' is skipped.
         */
        SampleGroups(String sampleGroupInfo) {
            this();

            LOGGER.fine("param=" + sampleGroupInfo);

            this.string = sampleGroupInfo;
            // get models for summary table
            if (!sampleGroupInfo.contains(SEPARATOR)) {
                LOGGER.info("invalid parameter=" + sampleGroupInfo);
                return;
            }

            String[] groups = sampleGroupInfo.split(SEPARATOR);
            List<SampleGroupInfo> sampleGroupInfoList = new ArrayList<>();
            for (String group : groups) {
                if (null != group && !group.isEmpty()) {
                    SampleGroupInfo info = new SampleGroupInfo(group);
                    sampleGroupInfoList.add(info);
                    LOGGER.finer(">>" + info);
                }
            }
            this.groupCount = sampleGroupInfoList.size();
            this.sampleGroupInfo = sampleGroupInfoList.toArray(new SampleGroupInfo[0]);

            // Set copied sample models to table.
            buildSampleGroupTableModels();
        }

        /**
         * Replaces the model list with a new one built from the group entries. This detaches it
         * from the summary's list and picks up the current sampleData.
         */
        void buildSampleGroupTableModels() {
            LOGGER.finer("in");
            if (null == this.sampleGroupInfo) {
                LOGGER.fine("group info is null");
                return;
            }

            this.sampleGroupTableModels = new ArrayList<>();
            for (SampleGroupInfo sgi : this.sampleGroupInfo) {
                sgi.buildTableModel();
                SampleListTableModel model = sgi.getTableModel();
                this.sampleGroupTableModels.add(model);
            }
        }

        /**
         * The sample id is read from column 2 as a String and the control flag from column 1 as a
         * Boolean, the panel layout. The array is sized by groupCount, which the constructor sets
         * to the list size.
         */
        void buildSampleGroupInfo() {
            LOGGER.finer("in");
            if (null == this.sampleGroupTableModels
                    || this.sampleGroupTableModels.isEmpty()) {
                LOGGER.fine("table models are null or have no contains");
                return;
            }
            LOGGER.fine("models count is " + this.sampleGroupTableModels.size());
            this.sampleGroupInfo = new SampleGroupInfo[this.groupCount];
            for (int i = 0; i < this.sampleGroupTableModels.size(); i++) {
                SampleListTableModel model = this.sampleGroupTableModels.get(i);

                int rowCount = model.getRowCount();
                SampleDataInfo[] samples = new SampleDataInfo[rowCount];
                for (int row = 0; row < model.getRowCount(); row++) {
                    String sampleID = (String) model.getValueAt(row, 2);
                    Boolean control = (Boolean) model.getValueAt(row, 1);

                    samples[row] = new SampleDataInfo(sampleID, control);
                }
                this.sampleGroupInfo[i] = new SampleGroupInfo(samples);
            }

        }

        /**
         * Example: groups "S1:1,S2:0" and "S3:1" give "S1:1,S2:0;S3:1;".
         */
        void buildString() {
            StringBuilder sb = new StringBuilder();
            this.string = "";
            for (int i = 0; i < this.groupCount; i++) {
                sb.append(this.sampleGroupInfo[i].toString()).append(SEPARATOR);
            }
            this.string = sb.toString();
            LOGGER.fine(this.string);
        }

        /**
         * Returns group count.
         *
         * @return group count.
         */
        public int getGroupCount() {
            return this.groupCount;
        }

        /**
         * Returns the rebuilt or summary model for one group; showSampleGroup calls it once per
         * group.
         */
        SampleListTableModel getTableModel(int group) {
            if (null == this.sampleGroupTableModels || this.groupCount < group) {
                LOGGER.info("no table models");
                return null;
            }
            return this.sampleGroupTableModels.get(group);
        }

        /**
         * Collects the ids of every group into one array, which disableSampleGroupedRows uses to
         * grey grouped samples.
         */
        Object[] getAllSampleIDs() {
            List<String> allSampleIDs = new ArrayList<>();

            for (int group = 0; group < this.groupCount; group++) {

                /* Add all sample IDs */
                String[] ids = getSampleIDs(group);
                Collections.addAll(allSampleIDs, ids);
            }

            return allSampleIDs.toArray();
        }

        /**
         * Return sample id list at the specific group.
         *
         * @param group group index.
         * @return sample ids, or null if the group does not exist.
         */
        String[] getSampleIDs(int group) {
            // An index at or beyond the count gives null, which execute treats as an empty group.
            String[] sampleIDs = null;
            if (group < groupCount) {
                sampleIDs = this.sampleGroupInfo[group].getSampleIDs();
            }
            return sampleIDs;
        }

        /**
         * Returns control sample id list at the specific group.
         *
         * @param group group index.
         * @return control sample ids, or null if the group does not exist.
         */
        String[] getControlSampleIDs(int group) {
            // Controls are read from the table model's flags, not from the saved entries, so ticks
            // changed in the summary count. Example: rows (S1, true) and (S2, false) give ["S1"].
            String[] controlSampleIDs = null;
            if (group < groupCount) {
                // 1. get table
                SampleListTableModel model = this.sampleGroupTableModels.get(group);
                // 2. get ids from table model
                List<Object> controls = new ArrayList<>();
                for (int i = 0; i < model.getRowCount(); i++) {
                    if ((Boolean) model.getValueAt(i, 1)) {
                        controls.add(model.getValueAt(i, 2));
                    }
                }
                Object[] idObject = controls.toArray();
                controlSampleIDs = new String[idObject.length];
                for (int i = 0; i < controlSampleIDs.length; i++) {
                    controlSampleIDs[i] = (String) idObject[i];

                }
            }
            return controlSampleIDs;
        }

        @Override
        public String toString() {
            return this.string;
        }

    }

    /**
     * Table renderer for sample list table.
     *
     */
    private static class SampleListTableRenderer extends DefaultTableCellRenderer {

        /**
         * Draws the plain cells of every sample table. Rows flagged disabled in column 0 get grey
         * text, and when highlighting is on, control rows get a light blue background.
         */
        private static final long serialVersionUID = -2380767534014715722L;
        private final Color HIGHLIGHT_BACKGROUND_COLOR = new Color(0x88, 0xcc, 0xff);
        private final Color DISABLED_FOREGROUND_COLOR = new Color(0x80, 0x80, 0x80);
        private final Color SELECTED_FOREGROUND_COLOR = new Color(0xff, 0xff, 0xff);
        private boolean isHighlight = false;

        /**
         * Creates a renderer.
         *
         */
        SampleListTableRenderer() {
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass sets the default look first. The text is then re-read from the model
            // row behind the view row, which matters once the row sorter has reordered the rows.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            int modelRowIndex = table.convertRowIndexToModel(row);
            setValue(table.getModel().getValueAt(modelRowIndex, column));
            if (isSelected) {
                // A disabled row keeps grey text even while selected, so it still looks
                // unavailable.
                if (table.getValueAt(row, 0) instanceof Boolean) {
                    if ((boolean) table.getValueAt(row, 0)) {
                        setForeground(DISABLED_FOREGROUND_COLOR);
                    } else {
                        setForeground(SELECTED_FOREGROUND_COLOR);
                    }
                } else {
                    setForeground(SELECTED_FOREGROUND_COLOR);
                }
                setBackground(table.getSelectionBackground());
            } else {
                // A table whose column 0 holds no Boolean does not follow the flag layout and is
                // drawn with the table's own colors.
                if (!(table.getValueAt(row, 0) instanceof Boolean)) {
                    setForeground(table.getForeground());
                    setBackground(table.getBackground());
                } else {
                    if ((boolean) table.getValueAt(row, 0)) {
                        setForeground(DISABLED_FOREGROUND_COLOR);
                    } else {
                        setForeground(table.getForeground());
                    }
                    // Highlighting is turned on only for the inner tables of the summary panel,
                    // where it marks the control samples of each group.
                    if ((boolean) table.getValueAt(row, 1) && isHighlight) {
                        setBackground(HIGHLIGHT_BACKGROUND_COLOR);
                    } else {
                        setBackground(table.getBackground());
                    }
                }
            }
            // Numbers are right-aligned and everything else left-aligned, based on the cell value
            // passed in.
            setHorizontalAlignment((value instanceof Number) ? RIGHT : LEFT);
            return this;
        }

        void setHighlight(boolean enabled) {
            LOGGER.finer("set highlight " + enabled);
            this.isHighlight = enabled;
        }
    }

    /**
     * Table model for sample list table.
     *
     */
    private static class SampleListTableModel extends DefaultTableModel {

        private static final long serialVersionUID = 2629570635403344559L;
        /**
         * Only the two flag columns can be edited; parameter values are read-only.
         */
        private final int[] editableColumns = {0, 1}; // 列インデックス(開始値は0)

        SampleListTableModel(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }

        SampleListTableModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            boolean isEditable = false;
            for (int editableColumn : editableColumns) {
                if (column == editableColumn) {
                    isEditable = true;
                    break;
                }
            }
            return isEditable;
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public Class getColumnClass(int col) {

            // An empty model still reports Boolean for the flag columns, so they are shown as
            // check boxes even before rows exist.
            if (1 > this.getRowCount()) {
                switch (col) {
                    case SampleListTable.COLUMN_IS_DISABLED:
                    case SampleListTable.COLUMN_IS_CHECKED:
                        return Boolean.valueOf(false).getClass();
                    default:
                        return String.class;
                }
            }

            // With rows present, the class of the first row's value is used, so numeric parameters
            // get numeric rendering and sorting. A null in the first row gives Object.
            Class c = null;
            // With rows, the first row decides the class, for example Float for a numeric
            // parameter. A null there gives Object, and any exception while reading gives null.
            try {
                if (null == this.getValueAt(0, col)) {
                    return Object.class;
                } else {
                    c = this.getValueAt(0, col).getClass();
                }

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return c;
        }

        /**
         * Exposes DefaultTableModel's protected identifiers. This lets the sorter and the bulk
         * grouping reach the ISetupParameter objects instead of their names.
         */
        Object getColumnIdentifier(int column) {
            return this.columnIdentifiers.elementAt(column);
        }
    }

    /**
     * A titled panel with one sorted sample table. Samples are matched by the id in column 2,
     * never by row position, when they are disabled, removed or copied between panels.
     */
    private class SampleTablePanel extends JPanel implements MouseListener {

        private static final long serialVersionUID = -7560818197007605922L;
        private JScrollPane scrollPane;
        private JTable sampleTable;
        // Renderer object reference.
        private SampleListTableRenderer renderer;
        /**
         * Replaced wholesale by setData and setColumnNames; every other method reads through this
         * field.
         */
        private SampleListTableModel tableModel;
        // A header names of sample data table.
        private Object[] columnNames;
        // Column index of disable column.
        static final int COLUMN_IS_DISABLED = 0;
        // Column index of checked column.
        static final int COLUMN_IS_CHECKED = 1;
        // Column index of sample id column.
        static final int COLUMN_SAMPLE_ID = 2;
        // Explicite column list to hide.
        private final int[] hideColumns;
        // Additional column count.
        private static final int ADDITIONAL_COLUMN_COUNT = 2;

        /**
         * Only the center table is created with true, so the check and clear toolbar appears there
         * alone.
         */
        private final boolean showToolBar;

        SampleTablePanel(String name, Object[] columnNames, int[] hideColumns) {
            this(name, columnNames, hideColumns, false);
        }

        SampleTablePanel(String name, Object[] columnNames, int[] hideColumns, boolean showToolBar) {
            setName(name);

            // Without an explicit list, all three leading columns (disabled flag, control check,
            // sample id) are hidden.
            if (null == hideColumns) {
                this.hideColumns = new int[]{
                    COLUMN_IS_DISABLED, // disabled column.
                    COLUMN_IS_CHECKED, // checked column.
                    COLUMN_SAMPLE_ID,}; // sample ID column.
            } else {
                this.hideColumns = hideColumns;
            }
            if (null != columnNames) {
                setColumnNames(columnNames);
            }

            this.showToolBar = showToolBar;

            initialize();
        }

        private void initialize() {
            setLayout(new BorderLayout());
            // The toolbar takes the space above the table, so the inner top margin is dropped when
            // it is shown.
            int topMargin = showToolBar ? 0 : 5;
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(getName()),
                    BorderFactory.createEmptyBorder(topMargin, 5, 5, 5)));

            JPanel headerPanel = new JPanel();
            headerPanel.setLayout(new BorderLayout());
            add(headerPanel, BorderLayout.NORTH);

            // The toolbar is always built, so the action fields exist, but it is only made visible
            // for the center table.
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.setVisible(showToolBar);
            headerPanel.add(toolBar, BorderLayout.SOUTH);

            // The disabled icons come from UIManager keys; a missing key yields null and the
            // button falls back to its default disabled look.
            JButton checkSelectedButton = toolBar.add(new CheckSelectedAction());
            checkSelectedButton.setHideActionText(true);
            checkSelectedButton.setDisabledIcon(UIManager.getIcon("subio.checkSelectedDisabledIcon"));
            checkSelectedButton.setBorderPainted(false);

            JButton clearSelectedButton = toolBar.add(new ClearSelectedAction());
            clearSelectedButton.setHideActionText(true);
            clearSelectedButton.setDisabledIcon(UIManager.getIcon("subio.clearSelectedDisabledIcon"));
            clearSelectedButton.setBorderPainted(false);

            this.tableModel = new SampleListTableModel(columnNames, 0);
            this.sampleTable = new JTable(this.tableModel);
            this.sampleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            this.sampleTable.getTableHeader().setReorderingAllowed(false);

            // set renderer.
            this.renderer = new SampleListTableRenderer();
            // The custom renderer is registered for Object, Float and String only. Boolean flag
            // columns therefore keep JTable's check box renderer and editor.
            this.sampleTable.setDefaultRenderer(Object.class, this.renderer);
            this.sampleTable.setDefaultRenderer(Float.class, this.renderer);
            this.sampleTable.setDefaultRenderer(String.class, this.renderer);

            this.sampleTable.addMouseListener(this);
            // Both toolbar buttons are enabled only while at least one row is selected;
            // intermediate events during a drag are ignored.
            this.sampleTable.getSelectionModel().addListSelectionListener(e -> {
                if (e.getValueIsAdjusting()) {
                    // Ignore extra messages.
                    return;
                }

                ListSelectionModel model = (ListSelectionModel) e.getSource();
                boolean empty = model.isSelectionEmpty();

                checkSelectedButton.setEnabled(!empty);
                clearSelectedButton.setEnabled(!empty);
            });

            this.sampleTable.setColumnSelectionAllowed(false);
            this.sampleTable.setRowSelectionAllowed(true);

            // The small preferred size lets the panels share the dialog width; the scroll bars
            // appear when the content is larger.
            this.scrollPane = new JScrollPane(this.sampleTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.scrollPane.setViewportView(this.sampleTable);
            this.scrollPane.setPreferredSize(new Dimension(320, 80));

            add(this.scrollPane, BorderLayout.CENTER);
        }

        /**
         * データを更新し、テーブルの行を再設定.
         *
         * @param data
         */
        public void setData(Object[][] data) {

            LOGGER.finer("in");
            try {
                // For null data only the model field is replaced; the JTable keeps showing its
                // previous model.
                if (null == data) {
                    LOGGER.fine("drop table.");
                    this.tableModel = new SampleListTableModel(this.columnNames, 0);
                    return;
                }
                Object[][] newData;
                // Rows are as wide as the panel columns. With three parameters the columns are
                // flag, check, id, name and three values, so each incoming row of five values is
                // copied from position 2 on.
                newData = new Object[data.length][columnNames.length];
                for (int row = 0; row < data.length; row++) {
                    // Set as enabled.
                    newData[row][0] = Boolean.FALSE;
                    // Set as uncontrol sample.
                    newData[row][1] = Boolean.FALSE;
                    System.arraycopy(data[row], 0, newData[row], 2, columnNames.length - 2);
                }
                this.tableModel = new SampleListTableModel(newData, columnNames);
                this.sampleTable.setModel(this.tableModel);

                // Setting a model makes JTable create fresh columns, so the sorter and the
                // hidden-column widths have to be applied again each time.
                this.sampleTable.setRowSorter(new MyTableRowSorter(this.tableModel));
                // Widths are measured before hiding. Hidden columns keep zero width anyway,
                // because TableColumn clamps a preferred width to its maximum.
                adjustColumnPreferredWidths(this.sampleTable);
                doHideColumns();

                LOGGER.fine("data were set");

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

        /**
         * カラム名を設定.
         *
         * @param columnNames
         */
        void setColumnNames(Object[] columnNames) {
            // Example: names [sample id, name, dose] become [disabled, " ", sample id, name,
            // dose].
            LOGGER.finer("in");
            if (null == columnNames) {
                LOGGER.fine("parameter is null");
                return;
            }
            Object[] columnWithFlag = new Object[columnNames.length + ADDITIONAL_COLUMN_COUNT];
            // Add disable column.
            columnWithFlag[COLUMN_IS_DISABLED] = "disabled";

            // Add control column index.
            columnWithFlag[COLUMN_IS_CHECKED] = " ";

            System.arraycopy(columnNames, 0, columnWithFlag, ADDITIONAL_COLUMN_COUNT,
                    columnWithFlag.length - ADDITIONAL_COLUMN_COUNT);

            LOGGER.finer(Arrays.toString(this.columnNames));
            LOGGER.finer(Arrays.toString(columnWithFlag));
            LOGGER.finer(">" + Arrays.deepEquals(this.columnNames, columnWithFlag));

            // When the names are equal, the current model and its rows are kept; otherwise the
            // model is replaced with an empty one and every row is dropped.
            if (null != this.columnNames && Arrays.deepEquals(this.columnNames, columnWithFlag)) {
                LOGGER.fine("no need to set");
                return;
            }

            // There are no match, refresh column names.
            LOGGER.fine("setting new column names");
            this.columnNames = columnWithFlag;

            // Update table model and row sorter.
            this.tableModel = new SampleListTableModel(this.columnNames, 0);
            this.sampleTable.setModel(this.tableModel);

            this.sampleTable.setRowSorter(new MyTableRowSorter(this.tableModel));

            doHideColumns();
        }

        /**
         * Set disable samples.
         *
         * @param model
         * @param disabled
         */
        void setDisableRows(SampleListTableModel model, boolean disabled) {
            // Compares every incoming sample id with every row of this table, so the cost grows
            // with the product of the two row counts; ids not present here are ignored.
            LOGGER.finer("in");
            for (int row = 0; row < model.getRowCount(); row++) {
                String source = (String) model.getValueAt(row, SampleListTable.COLUMN_SAMPLE_ID);
                LOGGER.finer(source);
                for (int thisRow = 0; thisRow < this.tableModel.getRowCount(); thisRow++) {
                    String target = (String) this.tableModel.getValueAt(thisRow, SampleListTable.COLUMN_SAMPLE_ID);
                    if (source.equals(target)) {
                        // set disable.
                        this.tableModel.setValueAt(disabled, thisRow, SampleListTable.COLUMN_IS_DISABLED);
                    }
                }
            }
            this.sampleTable.repaint();
        }

        /**
         * Disable samples in all sample groups.
         *
         */
        void disableSampleGroupedRows() {
            // The ids come from the saved groups, so this must run after the group tables are
            // rebuilt and the left data are reloaded.
            Object[] groupedSampleIDs = sampleGroups.getAllSampleIDs();

            for (int row = 0; row < this.tableModel.getRowCount(); row++) {

                // For each group samples, disable the same row.
                for (Object id : groupedSampleIDs) {
                    // Both sides are compared as text, so an id stored as a non-String still
                    // matches its string form.
                    if (id.toString().equals(this.tableModel.getValueAt(row, SampleListTable.COLUMN_SAMPLE_ID).toString())) {
                        this.tableModel.setValueAt(true, row, SampleListTable.COLUMN_IS_DISABLED);
                    }
                }
            }
            this.sampleTable.repaint();
        }

        /**
         * Add specified rows to main table.
         *
         * @param model
         */
        void addRows(SampleListTableModel model) {
            // Appends copies of the rows without checking for ids already present. Callers avoid
            // duplicates by only moving rows that are enabled in the source.
            LOGGER.finer("in");

            try {
                Object[][] data = new Object[model.getRowCount()][model.getColumnCount()];

                for (int row = 0; row < model.getRowCount(); row++) {
                    for (int col = 0; col < model.getColumnCount(); col++) {
                        data[row][col] = model.getValueAt(row, col);
                    }
                    tableModel.addRow(data[row]);
                }

                // Widths are recomputed for the new content. Hidden columns stay at zero width
                // because their maximum width is zero.
                adjustColumnPreferredWidths(this.sampleTable);
                sampleTable.revalidate();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }

        }

        void removeAllRows() {
            LOGGER.finer("in");
            // Rows are removed from the end, so each removal leaves the indices still to be
            // visited unchanged.
            for (int row = this.sampleTable.getRowCount() - 1; 0 <= row; row--) {
                this.tableModel.removeRow(row);
            }
        }

        /**
         * 指定されたテーブルから、自テーブル内で重複する行を削除.
         *
         * @param model
         */
        void removeRows(SampleListTableModel model) {
            LOGGER.finer("in");
            for (int row = 0; row < model.getRowCount(); row++) {
                String source = (String) model.getValueAt(row, SampleListTable.COLUMN_SAMPLE_ID);
                LOGGER.finer("searching id=" + source);
                // The inner loop runs backwards, so deleting a row does not skip the row that
                // moves into its place; every row with a matching id is removed.
                for (int thisRow = this.tableModel.getRowCount() - 1; 0 <= thisRow; thisRow--) {
                    String target = (String) this.tableModel.getValueAt(thisRow, SampleListTable.COLUMN_SAMPLE_ID);
                    if (source.equals(target)) {
                        this.tableModel.removeRow(thisRow);
                    }
                }
            }

        }

        /**
         * Returns copies of the enabled rows only, in model order, with this panel's column names.
         */
        SampleListTableModel getAllRows() {
            LOGGER.finer("in");
            List<Object> list = new ArrayList<>();
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                if (!(boolean) tableModel.getValueAt(row, SampleListTable.COLUMN_IS_DISABLED)) {
                    list.add(row);
                }
            }
            Object[] rowIndex = list.toArray();
            Object[][] rows = new Object[rowIndex.length][tableModel.getColumnCount()];
            for (int i = 0; i < rowIndex.length; i++) {
                for (int col = 0; col < tableModel.getColumnCount(); col++) {
                    rows[i][col] = tableModel.getValueAt((int) rowIndex[i], col);
                }
            }
            return new SampleListTableModel(rows, this.columnNames);
        }

        /**
         * 選択された行を返す.
         *
         * @return selected rows.
         */
        public SampleListTableModel getSelectedRows() {
            // Selected indices refer to the sorted view, so each is converted to its model index
            // before the values are read.
            int[] selected = sampleTable.getSelectedRows();

            int[] modelRows = new int[selected.length];
            LOGGER.fine("selected=" + selected.length);
            for (int i = 0; i < selected.length; i++) {
                modelRows[i] = sampleTable.convertRowIndexToModel(selected[i]);
                LOGGER.finer("table:model=" + selected[i] + ":" + modelRows[i]);
            }
            LOGGER.fine(">" + Arrays.toString(modelRows));

            List<Object> list = new ArrayList<>();
            SampleListTableModel model = (SampleListTableModel) this.sampleTable.getModel();

            for (int i = 0; i < modelRows.length; i++) {
                // A selected but disabled row is left out, so moving a selection cannot copy a
                // sample that was already moved.
                if ((boolean) model.getValueAt(modelRows[i], SampleListTable.COLUMN_IS_DISABLED)) {
                    // skip disabled row.
                    LOGGER.fine("skip row " + modelRows[i]);
                } else {
                    list.add(modelRows[i]);
                    LOGGER.fine("row=" + i + ">" + modelRows[i]);
                }
            }

            Object[] rowList = list.toArray();
            Object[][] data = new Object[rowList.length][this.tableModel.getColumnCount()];

            for (int row = 0; row < rowList.length; row++) {
                for (int col = 0; col < model.getColumnCount(); col++) {
                    data[row][col] = model.getValueAt((int) rowList[row], col);
                }
            }

            return new SampleListTableModel(data, this.columnNames);
        }

        /**
         * True as soon as any row has its control check set; an empty table gives false.
         */
        public boolean isChecked() {
            if (null == this.tableModel) {
                return false;
            }
            for (int row = 0; row < this.tableModel.getRowCount(); row++) {
                if ((boolean) this.tableModel.getValueAt(row, COLUMN_IS_CHECKED)) {
                    return true;
                }
            }
            return false;
        }

        public void clearSelection() {
            // Clear visual selection and index anchor.
            this.sampleTable.clearSelection();
            this.sampleTable.setFocusable(false);
            this.sampleTable.setFocusable(true);

        }

        /**
         * The view row indices go to JTable.setValueAt, which converts them to model rows. Column
         * 1 stays valid because column reordering is turned off.
         */
        public void checkSelected() {
            int[] selectedRows = this.sampleTable.getSelectedRows();
            for (int row : selectedRows) {
                this.sampleTable.setValueAt(true, row, COLUMN_IS_CHECKED);
            }
        }

        void clearSelected() {
            int[] selectedRows = this.sampleTable.getSelectedRows();
            for (int row : selectedRows) {
                this.sampleTable.setValueAt(false, row, COLUMN_IS_CHECKED);
            }
        }

        /**
         * Hidden columns stay in the column model with zero width. When the check column is not
         * hidden, it is fixed at 20 pixels so the check box stays narrow.
         */
        private void doHideColumns() {
            LOGGER.finer("in");

            boolean isHideCheckColumn = false;
            TableColumnModel columnModel = this.sampleTable.getColumnModel();
            try {
                // Hide specified columns.
                for (int hideColumn : this.hideColumns) {
                    // An index beyond the column count throws, and the catch below logs it and
                    // stops hiding the remaining columns.
                    LOGGER.fine("hiding column " + hideColumn + " " + columnModel.getColumn(hideColumn).getHeaderValue());
                    columnModel.getColumn(hideColumn).setPreferredWidth(0);
                    columnModel.getColumn(hideColumn).setMinWidth(0);
                    columnModel.getColumn(hideColumn).setMaxWidth(0);
                    columnModel.getColumn(hideColumn).setResizable(false);

                    if (hideColumn == COLUMN_IS_CHECKED) {
                        isHideCheckColumn = true;
                    }
                }
                if (!isHideCheckColumn) {
                    // Set 'check column' to smaller size.
                    LOGGER.fine("set width of check column to 20");
                    columnModel.getColumn(COLUMN_IS_CHECKED).setPreferredWidth(20);
                    columnModel.getColumn(COLUMN_IS_CHECKED).setMinWidth(20);
                    columnModel.getColumn(COLUMN_IS_CHECKED).setMaxWidth(20);
                    columnModel.getColumn(COLUMN_IS_CHECKED).setResizable(false);
                }

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Do nothing
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Do nothing
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Do nothing
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Do nothing
        }

        /**
         * Disable clicked cell selection.
         *
         * @param e
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            // Selecting a disabled row is undone as soon as the mouse is released, so greyed rows
            // cannot remain selected.
            int row = sampleTable.getSelectedRow();
            if (0 <= row && (boolean) (sampleTable.getValueAt(row, 0))) {
                // Remove selection
                clearSelection();
            }
        }

        /**
         * Starts disabled; the selection listener in initialize enables it once rows are selected.
         */
        private final class CheckSelectedAction extends AbstractAction {

            CheckSelectedAction() {
                super("Check Selected");
                putValue(Action.SELECTED_KEY, Boolean.FALSE);
                putValue(Action.SHORT_DESCRIPTION, "Check Selected Items");
                putValue(Action.SMALL_ICON, UIManager.getIcon("subio.checkSelectedIcon"));
                setEnabled(false);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                checkSelected();
            }
        }

        private final class ClearSelectedAction extends AbstractAction {

            ClearSelectedAction() {
                super("Clear Selection");
                putValue(Action.SELECTED_KEY, Boolean.FALSE);
                putValue(Action.SHORT_DESCRIPTION, "Clear Selected");
                putValue(Action.SMALL_ICON, UIManager.getIcon("subio.clearSelectedIcon"));
                setEnabled(false);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                clearSelected();
            }
        }
    }

    /**
     * A one-column table whose cells each hold a whole group model. The list innerTableModels has
     * the same order as these rows, and every add and remove keeps both in step.
     */
    private class MultipleTablesPanel extends JPanel {

        private JScrollPane scrollPane;
        // Table which has a column and it contains mainTable.
        private SingleColumnTableModel mainTableModel;
        // Renderer of mainTableModel.
        private SingleColumnTableCellRenderer cellRenderer;
        // Editor of mainTableModel.
        private SingleColumnTableCellEditor cellEditor;
        // Affiliation table.
        private ColumnHideTable mainTable;
        // Column definition of main (affiliation) table.
        private final Object[] mainTableColumns = {"tables"};
        // Inner table model.
        private ArrayList<SampleListTableModel> innerTableModels;
        // Alias of inner table.
        private SampleListTableModel innerTableModel;
        // Column definition of inner table.
        private Object[] innerTableColumns;
        // Additional column count.
        private static final int ADDITIONAL_COLUMN_COUNT = 2;
        // Column index of disable column.
        static final int COLUMN_IS_DISABLED = 0;
        static final int COLUMN_SAMPLE_ID = 1;
        static final int COLUMN_IS_CHECKED = 2;

        private final int[] hideColumns;

        /**
         * Without an explicit list, the indices declared just above are hidden in each inner
         * table.
         */
        MultipleTablesPanel(String name, Object[] columnNames, int[] hideColumns) {
            setName(name);

            if (null == hideColumns) {
                this.hideColumns = new int[]{
                    COLUMN_IS_DISABLED,
                    COLUMN_SAMPLE_ID, COLUMN_IS_CHECKED,};
            } else {
                this.hideColumns = hideColumns;
            }
            // store column names to column definition of inner table.
            setColumnNames(columnNames);
            // Create empty inner table model.
            this.innerTableModel = new SampleListTableModel(this.innerTableColumns, 0);

            initialize();
        }

        private void initialize() {
            LOGGER.finer("in");
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(getName()),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            // Create empty inner table list.
            this.innerTableModels = new ArrayList<>();

            // Create main table.
            this.mainTableModel = new SingleColumnTableModel(this.mainTableColumns, 0);
            // The main table is a SampleListTable. Its own isCellEditable accepts column 0 and
            // overrides the model's refusal, so clicking a group opens the cell editor below.
            this.mainTable = new SampleListTable(this.mainTableModel);
            this.mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            this.mainTable.getTableHeader().setReorderingAllowed(false);
            this.mainTable.setAutoscrolls(true);
            this.mainTable.setRowResizable(false);
            // Single selection makes getSelectedTable pick exactly one group.
            this.mainTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.mainTable.getColumnModel().getColumn(0).setPreferredWidth(320);

            if (null == this.innerTableModel) {
                LOGGER.config("inner table model is not set. set to default.");
                this.innerTableModel = new SampleListTableModel(this.innerTableColumns, 0);
            }

            // Create main table renderer.
            this.cellRenderer = new SingleColumnTableCellRenderer(this.innerTableModel, hideColumns);
            this.mainTable.setDefaultRenderer(Object.class, this.cellRenderer);

            // Create main table editor.
            this.cellEditor = new SingleColumnTableCellEditor(this.innerTableModel, hideColumns);
            this.mainTable.setDefaultEditor(Object.class, this.cellEditor);

            // Create main panel and add the table.
            JPanel tablePanel = new JPanel();
            // The main table sits in a plain panel, not directly in the scroll pane, so
            // JScrollPane does not add its header and only the groups show.
            tablePanel.add(this.mainTable);

            // Create scroll pane and add main panel to it.
            this.scrollPane = new JScrollPane();
            this.scrollPane = new JScrollPane(tablePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.scrollPane.setPreferredSize(new Dimension(320, 80));

            // Add scroll pane to top level panel.
            add(this.scrollPane, BorderLayout.CENTER);
        }

        /**
         * Only stores the widened names, which are used for the empty inner model; the groups
         * bring their own column names.
         */
        void setColumnNames(Object[] columnNames) {
            LOGGER.finer("in");
            if (null == columnNames) {
                LOGGER.fine("parameter is null");
                return;
            }
            Object[] columnWithFlag = new Object[columnNames.length + ADDITIONAL_COLUMN_COUNT];
            // Add disable column.
            columnWithFlag[COLUMN_IS_DISABLED] = "disabled";

            // Add control column index.
            columnWithFlag[COLUMN_IS_CHECKED] = " ";

            System.arraycopy(columnNames, 0, columnWithFlag, ADDITIONAL_COLUMN_COUNT,
                    columnWithFlag.length - ADDITIONAL_COLUMN_COUNT);

            if (null != this.innerTableColumns && Arrays.deepEquals(this.innerTableColumns, columnWithFlag)) {
                LOGGER.fine("no need to set");
                return;
            }

            LOGGER.fine("setting new column names");
            this.innerTableColumns = columnWithFlag;
        }

        /**
         * Returns the selected (or else the last) inner table model.
         *
         * @param willRemove if true, the table is removed from the panel.
         * @return specified inner table model.
         */
        SampleListTableModel getSelectedTable(boolean willRemove) {
            // Example: with three groups and no selection, the last group, index 2, is returned.
            LOGGER.finer("in");
            int selectedRow = this.mainTable.getSelectedRow();
            LOGGER.fine("selected row index=" + selectedRow);
            if (0 > selectedRow) {
                // Nothing is selected.
                if (1 > this.mainTable.getRowCount()) {
                    // Table has no rows.
                    LOGGER.fine("table contains no rows.");
                    return null; // There are no tables to remove.
                }
                // Get latest table.
                selectedRow = this.mainTable.getRowCount() - 1;
            }
            Object[] models;

            try {
                // The array is taken before removal, so the returned model is still found at the
                // same index afterwards.
                models = this.innerTableModels.toArray();

                LOGGER.fine("innerTableModels count=" + models.length);
                if (willRemove) {
                    LOGGER.fine("remove");
                    // Remove corresponding inner table model.
                    this.innerTableModels.remove(models[selectedRow]);
                    // Remove row in main table.
                    this.mainTableModel.removeRow(selectedRow);
                }

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
                return null;
            }
            LOGGER.fine(">>" + this.innerTableModels);
            return (SampleListTableModel) models[selectedRow];
        }

        void addRow(SampleListTableModel model) {
            LOGGER.finer("in");

            // The table is built only to measure the row height and header height the group needs.
            SampleListTable table = new SampleListTable(model);

            // Add the model to the array of internal table models.
            this.innerTableModels.add(model);

            // Main table has only 1 column which contains a table model.
            Object[] row = new Object[1];
            // Store table in inner table model.
            row[0] = model;
            this.mainTableModel.addRow(row);

            // Example: four rows of height 16 with a header of 20 give a main row of 4 × 16 + 20 =
            // 84 pixels, enough to show the whole group.
            int rowHeight = table.getRowCount() * table.getRowHeight() + table.getTableHeader().getPreferredSize().height;
            int thisRow = this.mainTable.getRowCount() - 1;

            this.mainTable.setRowHeight(thisRow, rowHeight);
            this.mainTable.revalidate();
        }

        /**
         * Clears the list object itself. A SampleGroups built from this panel would see the list
         * empty unless it has rebuilt its own list first.
         */
        void removeAllRows() {
            this.innerTableModels.clear();

            for (int row = this.mainTableModel.getRowCount() - 1; 0 <= row; row--) {
                this.mainTableModel.removeRow(row);
            }
        }

        /**
         * Rebuilds the main table from the saved groups, one row per group model.
         */
        void showSampleGroup() {
            LOGGER.finer("in");

            // Clear main table.
            removeAllRows();

            int groupCount = sampleGroups.getGroupCount();
            if (null == sampleGroups || 0 == groupCount) {
                LOGGER.fine("sampleGroup is null or contains no groups");
                return;
            }

            for (int i = 0; i < groupCount; i++) {
                addRow(sampleGroups.getTableModel(i));
            }
        }

        /**
         * The live list is returned, not a copy, so callers see later additions and removals.
         */
        List<SampleListTableModel> getInnerTableModels() {
            return this.innerTableModels;
        }

        /**
         * The cell model refuses edits, but the main table's own isCellEditable decides, and
         * JTable checks that one before opening the editor.
         */
        public class SingleColumnTableModel extends DefaultTableModel {

            SingleColumnTableModel(Object[] columnNames, int rowCount) {
                super(columnNames, rowCount);
            }

            /**
             * セル編集 true-可能 false-不可.
             *
             * @param row
             * @param column
             * @return
             */
            @Override
            public boolean isCellEditable(int row, int column) {
                // Main table cells are not editable.
                return false;
            }
        }

        /**
         * One inner JTable is reused as a stamp. For every cell painted, its model is switched to
         * that cell's group and the scroll pane around it is returned.
         */
        private class SingleColumnTableCellRenderer implements TableCellRenderer {

            // Columns to hide.
            private int[] hideColumns = null;
            // Renderer table.
            private final SampleListTable table;
            // scroll pane of inner table.
            private final JScrollPane scrollPane;

            SingleColumnTableCellRenderer(SampleListTable table, int[] hideColumns) {
                LOGGER.finer("in");
                this.hideColumns = hideColumns;
                // Create alias of parameter.
                this.table = table;
                this.scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                initialize();
            }

            SingleColumnTableCellRenderer(SampleListTableModel model, int[] hideColumns) {
                this(new SampleListTable(model), hideColumns);
            }

            /**
             * Common initialize method for renderer and editor.
             */
            private void initialize() {
                // Create cell renderer.
                SampleListTableRenderer renderer = new SampleListTableRenderer();
                renderer.setHighlight(true);
                // Shallow copy table default renderer.
                this.table.setDefaultRenderer(Object.class, renderer);
                this.table.setDefaultRenderer(Float.class, renderer);

                // Prohibit column reordering and row resizing.
                this.table.getTableHeader().setReorderingAllowed(false);
                this.table.setAutoscrolls(true);
                this.table.setRowResizable(false);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                if (null == value) {
                    LOGGER.fine("value is null.");
                    return null;
                }

                // Set renderer cell value.
                this.table.setModel((SampleListTableModel) value);
                // Widths are recomputed and the columns hidden again on every paint, because
                // setModel recreates the inner table's columns.
                adjustColumnPreferredWidths(this.table);

                doHideColumns();

                // The border takes the selection color when the group is selected and the grid
                // color otherwise.
                if (isSelected) {
                    this.scrollPane.setBorder(BorderFactory.createLineBorder(table.getSelectionBackground()));
                } else {
                    this.scrollPane.setBorder(BorderFactory.createLineBorder(table.getGridColor()));
                }

                // Set viewport for inner table.
                this.scrollPane.getViewport().setView(this.table);
                return this.scrollPane;
            }

            private void doHideColumns() {
                if (null != this.hideColumns) {
                    for (int hideColumn : this.hideColumns) {
                        // An index is skipped when the inner table has fewer columns than it
                        // names.
                        if (hideColumn < this.table.getColumnCount()) {
                            this.table.hideColumn(hideColumn);
                        }
                    }
                }
            }
        }

        /**
         * Like the renderer, but the inner table is live, so the flag cells inside a group can be
         * clicked.
         */
        private class SingleColumnTableCellEditor extends AbstractCellEditor implements TableCellEditor {

            // Columns to hide.
            private int[] hideColumns = null;
            // Editor table.
            private final SampleListTable table;
            // scroll pane of inner table.
            private final JScrollPane scrollPane;

            SingleColumnTableCellEditor(SampleListTable table, int[] hideColumns) {
                LOGGER.finer("in");
                this.hideColumns = hideColumns;
                // Create alias of parameter.
                this.table = table;
                this.scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                initialize();
            }

            SingleColumnTableCellEditor(SampleListTableModel model, int[] hideColumns) {
                this(new SampleListTable(model), hideColumns);
            }

            /**
             * Common initialize method for renderer and editor.
             */
            private void initialize() {
                // Create cell renderer.
                SampleListTableRenderer renderer = new SampleListTableRenderer();
                renderer.setHighlight(true);
                // Shallow copy table default renderer.
                this.table.setDefaultRenderer(Object.class, renderer);
                this.table.setDefaultRenderer(Float.class, renderer);

                // Prohibit column reordering and row resizing.
                this.table.getTableHeader().setReorderingAllowed(false);
                this.table.setAutoscrolls(true);
                this.table.setRowResizable(false);
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

                if (null == value) {
                    LOGGER.fine("value is null");
                    return null;
                }

                // Set renderer cell value.
                this.table.setModel((SampleListTableModel) value);
                // The editor also gets a sorter, so the open group can be sorted by its columns.
                this.table.setRowSorter(new MyTableRowSorter((SampleListTableModel) value));
                adjustColumnPreferredWidths(this.table);

                doHideColumns();

                // Set viewport for inner table.
                this.scrollPane.setBorder(BorderFactory.createLineBorder(table.getSelectionBackground()));
                this.scrollPane.getViewport().setView(this.table);
                return this.scrollPane;
            }

            @Override
            public Object getCellEditorValue() {
                // The value written back when editing stops is the same group model object, so
                // ticks changed in the inner table stay in the model held by innerTableModels.
                return this.table.getModel();
            }

            private void doHideColumns() {
                LOGGER.finer("in");
                if (null != this.hideColumns) {
                    for (int hideColumn : this.hideColumns) {
                        if (hideColumn < this.table.getColumnCount()) {
                            this.table.hideColumn(hideColumn);
                        }
                    }
                }
            }
        }
    }

    /**
     * A sample table that can widen column names and wrap copied rows with the two leading flag
     * columns; SampleGroupInfo uses it to build group models.
     */
    private static class SampleListTable extends ColumnHideTable {

        // A header names of sample data table.
        private Object[] columnNames;
        // Column index of disable column.
        static final int COLUMN_IS_DISABLED = 0;
        // Column index of checked column.
        static final int COLUMN_IS_CHECKED = 1;
        // Column index of sample id column.
        static final int COLUMN_SAMPLE_ID = 2;
        SampleListTableModel tableModel;
        // Additional column count.
        static final int ADDITIONAL_COLUMN_COUNT = 2;
        // Explicite column list to hide.
        private int[] hideColumns;
        // 列インデックス(開始値は0)
        private final int[] editableColumns = {0, 1, 2};

        /**
         * The no-argument form, used when building group models, hides the flag columns and the
         * sample id.
         */
        SampleListTable() {
            this.hideColumns = new int[]{
                COLUMN_IS_DISABLED, // disabled column.
                COLUMN_IS_CHECKED, // checked column.
                COLUMN_SAMPLE_ID, // sample ID column.
            };
        }

        SampleListTable(TableModel dm) {
            super(dm);
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            // Flags and the sample id are editable through this table, independent of what the
            // model allows.
            boolean isEditable = false;
            for (int editableColumn : editableColumns) {
                if (column == editableColumn) {
                    isEditable = true;
                    break;
                }
            }
            return isEditable;
        }

        /**
         * カラム名を設定.
         *
         * @param columnNames
         */
        void setColumnNames(Object[] columnNames) {
            // Example: [sample id, name, dose] become [disabled, " ", sample id, name, dose];
            // there is no equality check and no model change here.
            LOGGER.finer("in");
            if (null == columnNames) {
                return;
            }
            try {
                this.columnNames = new Object[columnNames.length + ADDITIONAL_COLUMN_COUNT];
                // add disable column.
                this.columnNames[COLUMN_IS_DISABLED] = "disabled";

                // add checked column index.
                this.columnNames[COLUMN_IS_CHECKED] = " ";

                System.arraycopy(columnNames, 0, this.columnNames, ADDITIONAL_COLUMN_COUNT, this.columnNames.length - ADDITIONAL_COLUMN_COUNT);

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

        /**
         * データを更新し、テーブルの行を再設定.
         *
         * @param data
         */
        public void setData(Object[][] data) {

            // Same layout as the panel version. Both flags start false and columnNames.length - 2
            // values are copied from each row starting at position 2.
            LOGGER.finer("in");
            try {
                if (null == data) {
                    LOGGER.fine("drop table.");
                    this.tableModel = new SampleListTableModel(this.columnNames, 0);
                    return;
                }

                Object[][] newData;
                newData = new Object[data.length][columnNames.length];
                for (int row = 0; row < data.length; row++) {
                    // Set as enabled.
                    newData[row][0] = Boolean.FALSE;
                    // Set as uncontrol sample.
                    newData[row][1] = Boolean.FALSE;
                    System.arraycopy(data[row], 0, newData[row], 2, columnNames.length - 2);
                }
                this.tableModel = new SampleListTableModel(newData, columnNames);
                this.setModel(this.tableModel);
                doHideColumns();

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

        /**
         * Copies the rows of the given model into a new table model.
         *
         * @param model
         */
        void setModelEx(SampleListTableModel model) {
            // Copies the model's values, so the rows set into this table do not share arrays with
            // the source model.
            if (null == model) {
                LOGGER.fine("invalid parameter");
                return;
            }

            Object[][] data = new Object[model.getRowCount()][model.getColumnCount()];
            for (int row = 0; row < model.getRowCount(); row++) {
                for (int col = 0; col < model.getColumnCount(); col++) {
                    data[row][col] = model.getValueAt(row, col);
                }
            }
            setData(data);
        }

        /**
         * Called after each new model, because setModel recreates the columns and their widths.
         */
        private void doHideColumns() {
            LOGGER.finer("in");
            boolean isHideCheckColumn = false;
            TableColumnModel columnModel = this.getColumnModel();
            try {
                // Hide specified columns.
                for (int hideColumn : this.hideColumns) {
                    columnModel.getColumn(hideColumn).setPreferredWidth(0);
                    columnModel.getColumn(hideColumn).setMinWidth(0);
                    columnModel.getColumn(hideColumn).setMaxWidth(0);
                    columnModel.getColumn(hideColumn).setResizable(false);

                    if (hideColumn == COLUMN_IS_CHECKED) {
                        isHideCheckColumn = true;
                    }
                }
                if (!isHideCheckColumn) {
                    // Set 'check column' to smaller size.
                    LOGGER.fine("set width of check column to 20");
                    columnModel.getColumn(COLUMN_IS_CHECKED).setPreferredWidth(20);
                    columnModel.getColumn(COLUMN_IS_CHECKED).setMinWidth(20);
                    columnModel.getColumn(COLUMN_IS_CHECKED).setMaxWidth(20);
                    columnModel.getColumn(COLUMN_IS_CHECKED).setResizable(false);
                }

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Logs the header values on one comma-separated line at FINER level.
     */
    private void dumpHeaders(Object[] headers) {
        try {
            StringBuilder dump = new StringBuilder();
            dump.append("dump start >>>\n");
            for (int col = 0; col < headers.length; col++) {
                dump.append(headers[col]).append(",");
            }
            dump.append("\ndump<<<");
            LOGGER.finer(dump.toString());

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Every row is printed using the width of the first row.
     */
    private void dumpData(Object[][] data) {
        try {
            StringBuilder dump = new StringBuilder();
            dump.append("dump start >>>\n");
            for (int row = 0; row < data.length; row++) {
                dump.append("row:").append(row).append("> ");
                for (int col = 0; col < data[0].length; col++) {
                    dump.append(data[row][col]).append(",");
                }
                dump.append("\n");
            }
            dump.append("<<< dump end");
            LOGGER.finer(dump.toString());

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Logs the column headers as seen by the column model, then the model rows; the model must be
     * a DefaultTableModel.
     */
    public void dumpTable(JTable table) {
        try {
            TableColumnModel columnModel = table.getColumnModel();
            Object[] columns = new Object[columnModel.getColumnCount()];
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                columns[i] = columnModel.getColumn(i).getHeaderValue();
            }
            dumpHeaders(columns);
            dumpModel((DefaultTableModel) table.getModel());

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Logs every model row at FINER level, one line per row.
     */
    private void dumpModel(DefaultTableModel model) {
        try {
            StringBuilder dump = new StringBuilder();
            dump.append("dump start >>>\n");
            for (int row = 0; row < model.getRowCount(); row++) {
                dump.append("row:").append(row).append("> ");
                for (int col = 0; col < model.getColumnCount(); col++) {
                    dump.append(model.getValueAt(row, col)).append(",");
                }
                dump.append("\n");
            }
            dump.append("<<< dump end");
            LOGGER.finer(dump.toString());

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }

    }

    /**
     * 処理対象のデータタイプを返す.
     *
     */
    @Override
    public INormalizePlugin.ExperimentType getExperimentType() {
        // Declares that the plug-in takes part for both experiment types of the platform.
        return INormalizePlugin.ExperimentType.BOTH;
    }

    /**
     * set normalize observer to plugin.
     *
     * @param observer
     */
    @Override
    public void setNormalizeObserver(INormalizeObserver observer) {
        LOGGER.finer("in");
        this.normalizeObserver = observer;
        // The observer is used in a string immediately, so a null argument throws here.
        LOGGER.finer("normalizeObserver=" + this.normalizeObserver.toString());
    }

    /**
     * Dispose resource.
     */
    public void dispose() {
        // Do nothing.
    }

    @Override
    public void execute(Object obj) {
        // The argument must be an ISampleSignalMap; its signals are changed in place and nothing
        // is returned.
        ISampleSignalMap sampleDataMap = (ISampleSignalMap) obj;
        LOGGER.finer("in");

        boolean isLogTransformed = false;
        // Only a log base other than NONE switches to subtraction; a null base is treated as
        // linear data.
        if (null != sampleDataMap.getLogBase()) {
            // Check if the data is log transformed data.
            if (sampleDataMap.getLogBase() != ISampleSignalMap.LogBase.NONE) {
                // The data is log transformed.
                isLogTransformed = true;
            }
        }

        // For store each m-value per group.
        Map<String, Float> mValueMap = new HashMap<>();

        // Get sample grouping info.
        SampleGroups sampleGroups = new SampleGroups(this.summaryTable);

        // Groups are read from the summary panel as it is now, not from the saved sampleGroups,
        // and a local variable shadows that field.
        for (int group = 0; group < sampleGroups.getGroupCount(); group++) {
            LOGGER.fine("processing group " + group);

            // get affiliated sample ids
            String[] sampleIDs = sampleGroups.getSampleIDs(group);
            // There is no samples in the group.
            if (null == sampleIDs || 1 > sampleIDs.length) {
                // Groups without samples or without controls are skipped, and their signals are
                // left unchanged.
                LOGGER.fine("group " + group + " has no sample ids");
                // go next to.
                continue;
            }

            // get control samples
            String[] controlSampleIDs = sampleGroups.getControlSampleIDs(group);
            // there is no control samples in the group.
            if (null == controlSampleIDs || 1 > controlSampleIDs.length) {
                LOGGER.fine("group " + group + " has no control sample ids");
                // go next to.
                continue;
            }

            // Valid processed signals of the control samples per measurement ID.
            Map<String, List<Float>> controlSampleMap = new HashMap<>();
            // For every measurement, the valid processed signals of all controls are collected;
            // missing signals and NaN values add nothing. Example: controls with 2.0 and 4.0 for
            // one measurement give the list [2.0, 4.0].
            for (String controlSampleID : controlSampleIDs) {
                LOGGER.fine(" processing sample id " + controlSampleID);
                for (String measurementID : sampleDataMap.getMeasurementIDList()) {
                    // Get ISignal instance for the target sample.
                    ISignal signal = sampleDataMap.getSignal(controlSampleID, measurementID);
                    if (null == signal) {
                        continue;
                    }

                    // Get processed signal.
                    float data = signal.getProcessedSignal();
                    // check if the data is valid.
                    if (Float.isNaN(data)) {
                        continue;
                    }

                    if (controlSampleMap.containsKey(measurementID)) {
                        // add to list
                        controlSampleMap.get(measurementID).add(data);
                    } else {
                        // create new list
                        List<Float> dataList = new ArrayList<>();
                        dataList.add(data);
                        controlSampleMap.put(measurementID, dataList);
                    }
                }
            }

            // Drop the values of the previous group.
            mValueMap.clear();

            // calculate mean (or median) of paired control samples
            for (Map.Entry<String, List<Float>> controlSampleEntry : controlSampleMap.entrySet()) {
                String measurementID = controlSampleEntry.getKey();
                List<Float> dataList = controlSampleEntry.getValue();

                Float mValue;
                // The platform math helper reduces each list to one reference value; with the
                // mean, [2.0, 4.0] gives 3.0.
                if (this.isMedian) {
                    // Use median
                    mValue = SubioMath.getMedian(dataList.toArray(new Float[0]));
                } else {
                    // Use mean
                    mValue = SubioMath.getMean(dataList.toArray(new Float[0]));
                }

                mValueMap.put(measurementID, mValue);
            }

            // Every sample of the group is rescaled, the controls included, and every reference
            // value was computed before any signal changed.
            for (String sampleID : sampleIDs) {
                LOGGER.fine("normalizing:" + sampleID);
                for (String measurementID : sampleDataMap.getMeasurementIDList()) {
                    // Get ISignal instance for sampleID x measurementID.
                    ISignal signal = sampleDataMap.getSignal(sampleID, measurementID);
                    if (null == signal) {
                        continue;
                    }

                    // Get processed signal.
                    float processedSignal = signal.getProcessedSignal();
                    // A measurement with no valid control value has no reference, and the sample's
                    // signal becomes NaN. Example: 6.0 with reference 3.0 becomes 2.0 for linear
                    // data and 3.0 for log data.
                    Float value = mValueMap.get(measurementID);
                    // check if the data is valid. if the specified id is not exist, value will be null.
                    if (null != value) {
                        // compute m-value
                        if (isLogTransformed) {
                            // The data is log-transformed.
                            processedSignal -= value;
                        } else {
                            // The data is not log-transformed.
                            processedSignal /= value;
                        }

                    } else {
                        // Set invalid.
                        processedSignal = Float.NaN;
                    }
                    // Division by a zero reference, such as 5.0 / 0.0, gives an infinite value,
                    // which is turned into NaN.
                    if (Float.isInfinite(processedSignal)) {
                        processedSignal = Float.NaN;
                    }

                    // Update processed signal.
                    signal.setProcessedSignal(processedSignal);
                }
            }
        }
    }

    /**
     * プラグイン画面用UIコンポーネントを返す.
     *
     */
    @Override
    public java.awt.Component getComponent() {
        LOGGER.finer("in");
        // The same panel instance is returned on every call, and it is built once in the
        // constructor.
        return this.panel;
    }

    /**
     * プラグイン名を返す.
     *
     */
    @Override
    public String getLabel() {
        LOGGER.finer("in");
        // The label is the fixed plug-in name, also used as the dialog title.
        return PLUGIN_NAME;
    }

    /**
     * プラグイン画面表示用アイコンを返す(nullを返してもよい).
     *
     * @return always null.
     */
    public Icon getLabelIcon() {
        // No icon is supplied for the plug-in label.
        return null;
    }

    /**
     * @return always null.
     */
    public IPreference getPreference() {
        // The plug-in exposes no preference object.
        return null;
    }

    /**
     * @return the class name of this plug-in.
     */
    public String getID() {
        // The fully qualified class name serves as the plug-in's identifier.
        return this.getClass().getName();
    }

    /**
     * Orders values by their text parsed as a double; it is used for numerical parameters in the
     * value list and the table sorters.
     */
    private static class NumericalComparator implements Comparator<Object> {

        NumericalComparator() {

        }

        @Override
        public int compare(Object o1, Object o2) {
            Double d1;
            try {
                d1 = Double.parseDouble(o1.toString());
            } catch (NumberFormatException e) {
                // Text that is not a number compares as Double.MIN_VALUE, the smallest positive
                // double. It sorts after zero and negative numbers and before any larger positive
                // value.
                d1 = Double.MIN_VALUE;
            }

            Double d2;
            try {
                d2 = Double.parseDouble(o2.toString());
            } catch (NumberFormatException e) {
                d2 = Double.MIN_VALUE;
            }

            // Example: "10" against "9" compares 10.0 with 9.0 and returns a positive result, so 9
            // sorts first.
            return d1.compareTo(d2);
        }
    }

    private static class MyTableRowSorter extends TableRowSorter<SampleListTableModel> {

        MyTableRowSorter(SampleListTableModel model) {
            super(model);
        }

        @Override
        public Comparator<?> getComparator(int column) {
            // Columns whose identifier is a numerical setup parameter sort by numeric value. Other
            // columns fall back to the sorter's default comparator for their class.
            SampleListTableModel model = getModel();
            Object columnItem = model.getColumnIdentifier(column);
            if (columnItem instanceof ISetupParameter) {
                ISetupParameter parameter = (ISetupParameter) columnItem;
                if (parameter.isNumerical()) {
                    return new NumericalComparator();
                }

            }
            return super.getComparator(column);
        }
    }
}
