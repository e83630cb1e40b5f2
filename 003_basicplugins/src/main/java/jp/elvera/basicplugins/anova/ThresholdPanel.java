/*
 * Shows one profile's coefficients as a plot with editable lower and upper thresholds above a
 * sortable table. It keeps a set of selected IDs whose coefficient lies at or below the lower
 * threshold or at or above the upper one. setProfile copies the profile into plotData sorted
 * ascending, seeds the thresholds from that order, then fills the table. The threshold fields are
 * bound to the threshold properties, whose change events run updateSelection. The plot, axis,
 * renderer and button actions read plotData, the thresholds and selectedIDSet directly from this
 * panel's package-level fields.
 */
package jp.elvera.basicplugins.anova;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.IProfileCoefficient;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FloatDocument;
import jp.elvera.framework.ui.text.FloatFormat;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;

/**
 * Coefficient list and threshold selection panel of PCA.
 * The table at the bottom lists all the IDs in the profile and their coefficients.
 * At the top, you can set upper/lower thresholds for the selection.
 */
@SuppressWarnings("unchecked")
public class ThresholdPanel extends JPanel {

    /*
     * Constants
     */
    private static final String[] COLUMN_NAMES = {"Measurement ID", "Coefficient"};

    private static final int COEFFICIENT_COLUMN = 1;

    private static final String UPPER_THRESHOLD_PROPERTY = "upperThreshold";

    private static final String LOWER_THRESHOLD_PROPERTY = "lowerThreshold";

    private static final int AXIS_WIDTH = 40;

    static final FloatFormat FORMAT = new FloatFormat();

    /**
     * Profiles of at most this many points get quartile-based default thresholds; larger ones use
     * EDGE_INDEX instead.
     */
    private static final int SMALL_SET_SIZE = 100;

    /**
     * Number of points at each end that the default thresholds select in a larger profile, ties
     * aside.
     */
    private static final int EDGE_INDEX = 50;

    /*
     * GUI
     */
    private JTable table;

    private IProfile profile;

    /**
     * Profile entries sorted by ascending coefficient; null before setProfile and after clear,
     * which PlotPanel checks before drawing.
     */
    MeasurementPoint[] plotData;

    /**
     * Coefficient drawn at the top edge of the plot, with its negative at the bottom edge;
     * setMaxAxisValue only accepts positive values.
     */
    float maxAxisValue;

    /**
     * Points at or above this are selected; NaN turns the upper side off.
     */
    float upperThreshold;

    /**
     * Points at or below this are selected; NaN turns the lower side off.
     */
    float lowerThreshold;

    private JTextField lowerThresholdField;

    private JTextField upperThresholdField;

    /**
     * Shows selected over total, such as "12/40"; AxisLabelPanel also uses its height to place the
     * bottom axis label.
     */
    JLabel ratioLable;

    /**
     * Row holding the two threshold fields; AxisLabelPanel uses its height as the y of the plot's
     * top edge.
     */
    JPanel thresholdPanel;

    /**
     * IDs currently selected by the thresholds; rebuilt by updateSelection and read by the
     * renderer and the Preview and Save List actions.
     */
    final Set selectedIDSet = new HashSet();

    PcaPlugin pca;

    private JLabel profileNameLabel;

    /**
     *  Constructor.
     *
     *  @param pca PcaPlugin instance
     */
    public ThresholdPanel(PcaPlugin pca) {
        this.pca = pca;
        buildLayout();
    }

    /**
     *  Sets a profile and updates the UI.
     *
     *  @param profile profile to be assigned
     */
    public void setProfile(final IProfile profile) {
        // Order matters here. plotData must be built and sorted before thresholds are derived from
        // it. Setting the thresholds triggers updateSelection only when a value changes, so it is
        // called again for the new plotData.
        this.profile = profile;
        profileNameLabel.setText(profile.getName());
        buildPlotData();
        updateThresholds();
        updateSelection();
        fillTable();
        refresh();
    }

    /**
     *  Sets max axis value.
     *
     *  @param maxAxisValue max axis value. must be greater than 0.
     */
    public void setMaxAxisValue(float maxAxisValue) {
        // Zero is refused too, since PlotPanel divides coefficients by this value.
        if (maxAxisValue <= 0) {
            throw new IllegalArgumentException("maxAxisValue must be greater than 0.");
        }
        this.maxAxisValue = maxAxisValue;
    }

    /**
     *  Clears the panel.
     */
    public void clear() {
        profile = null;
        // PlotPanel stops drawing once plotData is null; the thresholds and selectedIDSet keep
        // their last values.
        plotData = null;
        ((DefaultTableModel) table.getModel()).setRowCount(0);
    }

    /**
     *  Sets upper threshold.
     *
     *  @param upperThreshold upper threshold
     */
    public void setUpperThreshold(float upperThreshold) {
        float oldValue = this.upperThreshold;
        this.upperThreshold = upperThreshold;
        // Both the bound text field and the ThresholdChangeListener react to this event.
        firePropertyChange(UPPER_THRESHOLD_PROPERTY, oldValue, upperThreshold);
    }

    /**
     *  Returns upper threshold.
     *
     *  @return upper threshold value
     */
    public float getUpperThreshold() {
        return upperThreshold;
    }

    /**
     *  Sets lower threshold.
     *
     *  @param lowerThreshold lower threshold
     */
    public void setLowerThreshold(float lowerThreshold) {
        float oldValue = this.lowerThreshold;
        this.lowerThreshold = lowerThreshold;
        firePropertyChange(LOWER_THRESHOLD_PROPERTY, oldValue, lowerThreshold);
    }

    /**
     *  Returns lower threshold.
     *
     *  @return lower threshold value
     */
    public float getLowerThreshold() {
        return lowerThreshold;
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        // Plot and thresholds on top, table below, with the divider starting 180 pixels down.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createThresholdPanel(), createTablePanel());
        splitPane.setDividerLocation(180);
        splitPane.setDividerSize(2);
        splitPane.setBackground(new Color(180, 180, 180));
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        add(splitPane);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(Box.createHorizontalGlue());
        // The glue was added first, so once BoxLayout lays the row out left to right it pushes the
        // buttons to the right edge.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(new JButton(new PreviewAction(this)));
        buttonPanel.add(new JButton(new SaveListAction(this)));
        buttonPanel.add(new JButton(new OverviewAction(this)));
        // Registers updateSelection for both threshold properties; bindFields then ties those
        // properties to the two text fields.
        addListeners();
        bindFields();
    }

    private void fillTable() {
        // Rows follow the profile's own entry order; the row sorter below reorders them for
        // display only.
        Object[][] rowData = new Object[profile.size()][2];
        int i = 0;
        for (Map.Entry<String, IProfileCoefficient> e
                : (Set<Map.Entry<String, IProfileCoefficient>>) (Set) profile.entrySet()) {
            rowData[i][0] = e.getKey();
            rowData[i][1] = e.getValue().getCoefficient();
            i++;
        }
        ((DefaultTableModel) table.getModel()).setDataVector(rowData, COLUMN_NAMES);
        // sort
        table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(COEFFICIENT_COLUMN, SortOrder.DESCENDING)));
    }

    private void refresh() {
        repaint();
    }

    private void buildPlotData() {
        // Same entries as the table, copied into points and sorted ascending, the order that
        // updateThresholds and PlotPanel's shading rely on.
        plotData = new MeasurementPoint[profile.size()];
        int i = 0;
        for (Map.Entry<String, IProfileCoefficient> e
                : (Set<Map.Entry<String, IProfileCoefficient>>) (Set) profile.entrySet()) {
            plotData[i++] = new MeasurementPoint(this, e.getKey(), e.getValue().getCoefficient());
        }
        Arrays.sort(plotData, new PointComparator(this));
    }

    private void updateThresholds() {
        // Small sets use a quarter of the count as the index: with 20 points the lower threshold
        // is plotData[5] and the upper plotData[14], selecting 6 points at each end when values
        // are distinct.
        if (plotData.length <= SMALL_SET_SIZE) {
            int index = plotData.length / 4;
            setLowerThreshold(plotData[index].getCoefficient());
            setUpperThreshold(plotData[plotData.length - 1 - index].getCoefficient());
        } else {
            // Larger sets: with 1000 points the thresholds are plotData[49] and plotData[950],
            // selecting the 50 lowest and 50 highest when values are distinct.
            setLowerThreshold(plotData[EDGE_INDEX - 1].getCoefficient());
            setUpperThreshold(plotData[plotData.length - EDGE_INDEX].getCoefficient());
        }
    }

    private void bindFields() {
        BindingGroup bindingGroup = new BindingGroup();
        UpdateStrategy strategy = UpdateStrategy.READ_WRITE;
        // Beans Binding text property that syncs on Enter or focus loss rather than on each
        // keystroke, so a half-typed number is not parsed.
        BeanProperty textProp = BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST");
        BeanProperty upperProp = BeanProperty.create(UPPER_THRESHOLD_PROPERTY);
        BeanProperty lowerProp = BeanProperty.create(LOWER_THRESHOLD_PROPERTY);
        // READ_WRITE copies each threshold into its field when bound, and writes parsed field text
        // back through the setter, whose event then updates the selection.
        Binding<?, ?, ?, ?> b = Bindings.createAutoBinding(strategy, this, upperProp, upperThresholdField, textProp);
        b.setConverter(new FloatConverter());
        bindingGroup.addBinding(b);
        b = Bindings.createAutoBinding(strategy, this, lowerProp, lowerThresholdField, textProp);
        b.setConverter(new FloatConverter());
        bindingGroup.addBinding(b);
        bindingGroup.bind();
    }

    private void addListeners() {
        ThresholdChangeListener thresholdChangeListener = new ThresholdChangeListener(this);
        addPropertyChangeListener(LOWER_THRESHOLD_PROPERTY, thresholdChangeListener);
        addPropertyChangeListener(UPPER_THRESHOLD_PROPERTY, thresholdChangeListener);
    }

    final void updateSelection() {
        // The set is final and read through the owner field elsewhere, so it is emptied and
        // refilled rather than replaced.
        selectedIDSet.clear();
        for (MeasurementPoint p : plotData) {
            if (isInSelection(p.getCoefficient())) {
                selectedIDSet.add(p.getId());
            }
        }
        ratioLable.setText(String.format("%s/%s",
                FORMAT.format(selectedIDSet.size()),
                FORMAT.format(plotData.length)));
        refresh();
    }

    private boolean isInSelection(float x) {
        // With lower -0.5 and upper 0.5, values -0.7 and 0.5 are selected and 0.1 is not; with
        // lower NaN only x >= 0.5 counts, and with both NaN nothing does.
        if (Float.isNaN(lowerThreshold)) {
            if (Float.isNaN(upperThreshold)) {
                return false;
            }
            return x >= upperThreshold;
        } else {
            if (Float.isNaN(upperThreshold)) {
                return x <= lowerThreshold;
            }
        }
        return (x <= lowerThreshold) || (x >= upperThreshold);
    }

    // threshold panel construction

    private JPanel createThresholdPanel() {
        // Builds the top half. The profile name sits above, the axis labels on the left, and the
        // centre stacks the threshold row, the plot and the selected/total label from top to
        // bottom.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(3, 5, 10, 5));

        profileNameLabel = new JLabel();
        profileNameLabel.setHorizontalAlignment(JLabel.CENTER);
        profileNameLabel.setFont(profileNameLabel.getFont().deriveFont(Font.BOLD));
        profileNameLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
        panel.add(profileNameLabel, BorderLayout.NORTH);
        JPanel axisLabelPanel = new AxisLabelPanel(this);
        panel.add(axisLabelPanel, BorderLayout.WEST);
        // Fixes the axis strip at AXIS_WIDTH pixels wide while keeping its preferred height.
        axisLabelPanel.setPreferredSize(new Dimension(AXIS_WIDTH, axisLabelPanel.getPreferredSize().height));
        JPanel otherPanel = new JPanel();
        otherPanel.setLayout(new BorderLayout());
        panel.add(otherPanel, BorderLayout.CENTER);
        thresholdPanel = new JPanel();
        thresholdPanel.setLayout(new BoxLayout(thresholdPanel, BoxLayout.X_AXIS));
        otherPanel.add(thresholdPanel, BorderLayout.NORTH);
        thresholdPanel.add(new JLabel("Min to "));
        lowerThresholdField = new JTextField("", 5);
        // A maximum width keeps BoxLayout from stretching the field; the glue after it pushes the
        // upper field to the far right.
        lowerThresholdField.setMaximumSize(new Dimension(30, lowerThresholdField.getPreferredSize().height));
        lowerThresholdField.setDocument(new FloatDocument());
        lowerThresholdField.setHorizontalAlignment(JTextField.RIGHT);
        thresholdPanel.add(lowerThresholdField);
        thresholdPanel.add(Box.createHorizontalGlue());
        upperThresholdField = new JTextField("", 5);
        upperThresholdField.setMaximumSize(new Dimension(30, upperThresholdField.getPreferredSize().height));
        upperThresholdField.setDocument(new FloatDocument());
        upperThresholdField.setHorizontalAlignment(JTextField.RIGHT);
        thresholdPanel.add(upperThresholdField);
        thresholdPanel.add(new JLabel(" to Max"));
        otherPanel.add(new PlotPanel(this), BorderLayout.CENTER);
        JPanel bottomPanel = new JPanel();
        otherPanel.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(Box.createHorizontalGlue());
        ratioLable = new JLabel("0/0");
        bottomPanel.add(ratioLable);
        return panel;
    }

    // table construction

    private JPanel createTablePanel() {
        table = new DefaultTable(new CoefficientTableModel(this));
        // Needed so fillTable can call getRowSorter to set the sort key.
        table.setAutoCreateRowSorter(true);
        // Fixed column order keeps view column 0 as the ID, which SelectionCellRenderer reads to
        // choose the row colour.
        table.getTableHeader().setReorderingAllowed(false);
        // Object covers the ID column and Float the coefficient column, per
        // CoefficientTableModel.getColumnClass.
        table.setDefaultRenderer(Object.class, new SelectionCellRenderer(this));
        table.setDefaultRenderer(Float.class, new SelectionCellRenderer(this));
        JScrollPane scrollPane = new JScrollPane(table);
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(scrollPane);
        tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
        return tablePanel;
    }
}
