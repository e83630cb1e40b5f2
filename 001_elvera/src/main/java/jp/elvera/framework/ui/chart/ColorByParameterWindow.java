/*
 * Modal dialog that lists a dataset's visible parameters in a combo box and previews the colors of
 * the selected one. The constructor builds the widgets, fills the combo box from the dataset and
 * draws the first preview, in that order, since refresh reads the combo selection. For a numerical
 * parameter, refresh builds an RGBColorRange from the smallest to the largest sample-group value,
 * anchored at the median, and shows it in a ColorBar. For a categorical parameter, it shows the
 * parameter's values in a CategoricalColorPanel. The two previews are cards of one CardLayout.
 * setDataset fires a "dataset" property change that the dialog receives itself, which repopulates
 * and refreshes it. Hiding the dialog without saved set restores the selection it had when shown.
 */
package jp.elvera.framework.ui.chart;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.RGBColorRange;
import jp.elvera.framework.ui.ScaleType;

public class ColorByParameterWindow extends JDialog implements PropertyChangeListener {

    private static final long serialVersionUID = -3119914187725390231L;
    static final Logger LOGGER = Logger.getLogger(ColorByParameterWindow.class.getName());
    private final String FRAME_TITLE = "Color by Parameter";
    final ColorByParameterWindow window = this;
    private CardLayout cardLayout;
    private JPanel colorSettingPanel;
    private JPanel colorViewPanel;
    private JPanel numericalSettingPanel;
    private CategoricalColorPanel categoricalSettingPanel;
    private JComboBox parameterComboBox;
    private ColorBar colorBar;
    private RGBColorRange colorRange;
    JButton okButton;
    JButton cancelButton;
    private IDataset dataset;
    private IParameterValue[] categoricalParameterValues;
    private boolean numerical;
    /**
     * Reset to false each time the dialog is shown; setVisible(false) reads it to decide whether
     * to roll back the selection.
     */
    boolean saved;
    /**
     * Combo index recorded at show time, used to roll back on hide.
     */
    private int initialSelectedParameterIndex;

    public ColorByParameterWindow(JFrame parentFrame, IDataset dataset) {
        super(parentFrame, Dialog.ModalityType.DOCUMENT_MODAL);
        this.dataset = dataset;
        initComponents();
        populateParameters();
        refresh();
    }

    private void initComponents() {
        this.setSize(200, 300);
        this.setTitle(FRAME_TITLE);
        this.setLocationRelativeTo(null);
        this.numerical = true;
        this.saved = false;

        // The dialog listens to its own property changes, which is how setDataset reaches
        // populateParameters and refresh.
        addPropertyChangeListener(this);

        Container cp = getContentPane();
        ((JComponent) cp).setBorder(new EmptyBorder(8, 4, 4, 4));
        cp.setLayout(new BorderLayout());

        Object[] parameters = {"hoge", "fuga"};
        // These initial items are not IParameter instances, so getSelectedParameter returns null
        // until populateParameters replaces the model.
        parameterComboBox = new JComboBox(parameters);
        cp.add(parameterComboBox, BorderLayout.NORTH);
        parameterComboBox.addItemListener(new ColorByParameterComboBoxListener(this));

        GridBagLayout layout = new GridBagLayout();
        colorSettingPanel = new JPanel(layout);
        cp.add(colorSettingPanel, java.awt.BorderLayout.CENTER);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.gridheight = 3;
        c.weighty = 1.0;
        c.weightx = 0;
        c.fill = GridBagConstraints.BOTH;

        // card panel switching between numerical and categorical views
        colorViewPanel = new JPanel();
        colorSettingPanel.add(colorViewPanel);
        colorViewPanel.setPreferredSize(new Dimension(40, 100));
        colorViewPanel.setMaximumSize(new Dimension(100, 400));
        colorViewPanel.setMinimumSize(new Dimension(40, 100));

        cardLayout = new CardLayout();
        colorViewPanel.setLayout(cardLayout);

        numericalSettingPanel = new JPanel(new BorderLayout());
        numericalSettingPanel.setName("Numerical");
        colorViewPanel.add(numericalSettingPanel, numericalSettingPanel.getName());
        // Spans the whole float range until refresh replaces it; refresh reuses only its scale
        // type.
        colorRange = new RGBColorRange(-Float.MAX_VALUE, Color.RED, Float.MAX_VALUE, Color.BLUE, ScaleType.LINEAR);
        colorRange.setAnchorValue(60.0f);
        colorBar = new ColorBar(colorRange);
        numericalSettingPanel.add(colorBar, BorderLayout.CENTER);
        colorBar.setPreferredSize(new Dimension(40, 100));
        colorBar.setMaximumSize(new Dimension(100, 400));
        colorBar.setMinimumSize(new Dimension(40, 100));
        // false means the categorical preview draws bars without value names.
        categoricalSettingPanel = new CategoricalColorPanel(false);
        categoricalSettingPanel.setName("Categorical");
        colorViewPanel.add(categoricalSettingPanel, categoricalSettingPanel.getName());

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;
        // One cell with gridheight 3 and weighty 1 lets the preview stretch vertically to fill the
        // center.
        layout.setConstraints(colorViewPanel, c);

        // buttons
        JPanel buttonPanel = new JPanel();
        cp.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(new EmptyBorder(5, 0, 5, 0));

        Dimension d = new Dimension(5, 5);
        buttonPanel.add(Box.createGlue());

        okButton = new JButton("OK");
        buttonPanel.add(okButton);
        // OK and Cancel each get their own instance of the same listener class, built around this
        // dialog.
        okButton.addActionListener(new ColorByParameterButtonListener(this));

        buttonPanel.add(Box.createRigidArea(d));
        cancelButton = new JButton("Cancel");
        buttonPanel.add(cancelButton);
        cancelButton.addActionListener(new ColorByParameterButtonListener(this));
    }

    private void populateParameters() {
        if (dataset == null) {
            LOGGER.fine("dataset is null");
            return;
        }

        IParameter[] parameters = dataset.getParameters();
        List<IParameter> visibles = new ArrayList<IParameter>();

        // Hidden parameters are left out of the combo box, so their colors can never be previewed
        // here.
        for (IParameter pr : parameters) {
            if (pr.isVisible()) {
                visibles.add(pr);
            }
        }
        Object[] values = visibles.toArray();
        parameterComboBox.setModel(new DefaultComboBoxModel(values));

        // OK is enabled only when at least one visible parameter exists.
        if (values.length == 0) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }

    }

    /**
     * Updates the color view for the currently selected parameter.
     */
    final void refresh() {
        if (dataset == null) {
            LOGGER.info("dataset is null");
            return;
        }

        // The first sample group is logged only when one exists, so the index 0 access is guarded.
        if (dataset.getSampleGroups().length > 0) {
            LOGGER.finer(">" + dataset.getSampleGroups()[0]);
        }
        ISampleGroup[] sampleGroups = dataset.getSampleGroups();
        // A dataset with no sample groups leaves the current preview unchanged.
        if (sampleGroups.length < 1) {
            LOGGER.info("dataset contains less two sampleGroups");
            return;
        }

        // Nothing is drawn until populateParameters has filled the combo box with a parameter.
        IParameter selectedParam = getSelectedParameter();
        if (selectedParam == null) {
            LOGGER.info("no parameter selected");
            return;
        }
        this.numerical = selectedParam.isNumerical();
        LOGGER.fine("selectedParam=" + selectedParam + " isNumerical=" + numerical);
        if (this.numerical) {
            // set constraints of limit value
            Color maxColor;
            Color minColor;
            float max;
            float min;

            try {
                // Group 0 seeds both extremes, so when all values are equal, both ends take group
                // 0's color.
                maxColor = sampleGroups[0].getParameterValue(selectedParam).getColor();
                minColor = maxColor;

                max = Float.parseFloat(
                        sampleGroups[0]
                        .getParameterValue(selectedParam)
                        .toString());
                min = max;

                //中点
                float anchor;

                {
                    Float[] values = new Float[sampleGroups.length];

                    int i = 0;

                    for (ISampleGroup group : sampleGroups) {
                        IParameterValue tmpValue = group.getParameterValue(selectedParam);

                        // Every value must parse as a float. A value that does not, such as a
                        // missing one shown as "null", is logged by the handler below.
                        float tmp = Float.parseFloat(tmpValue.toString());

                        values[i] = tmp;

                        // Strict comparisons keep the color of the first group that reaches an
                        // extreme when later groups tie it.
                        if (max < tmp) {
                            max = tmp;
                            maxColor = tmpValue.getColor();
                        }

                        if (min > tmp) {
                            min = tmp;
                            minColor = tmpValue.getColor();
                        }

                        i++;
                    }

                    // E.g. values 2, 5 and 9 give min 2, max 9 and anchor SubioMath.getMedian of
                    // {2, 5, 9}, with the colors of the groups holding 2 and 9.
                    anchor = SubioMath.getMedian(values);
                }

                // The scale type of the range being replaced is carried over; the range is
                // rebuilt, not edited, and then handed to the ColorBar, which moves its listener
                // onto it.
                colorRange = new RGBColorRange(min, minColor, max, maxColor, colorRange.getScaleType());
                colorRange.setAnchorValue(anchor);
                colorBar.setModel(colorRange);
                cardLayout.show(colorViewPanel, numericalSettingPanel.getName());
            } catch (NullPointerException | NumberFormatException ex) {
                // On failure, colorRange, the ColorBar and the shown card all keep their previous
                // state.
                LOGGER.log(Level.WARNING, "value is missing or not a number", ex);
            }

        } else {
            //category
            this.setCategoricalParameterValues(selectedParam.getValues());
            // The array is shared with the panel, which repaints on receipt.
            categoricalSettingPanel.setCategoricalParameterValues(getCategoricalParameterValues());

            cardLayout.show(colorViewPanel, categoricalSettingPanel.getName());
        }

        this.repaint();
    }

    @Override
    public void setVisible(boolean b) {
        LOGGER.finer("in " + "saved=" + this.saved + " setVisible=" + b);
        if (b) {
            saved = false;
            // The index is recorded only when items exist; otherwise the earlier value, initially
            // 0, is kept.
            if (parameterComboBox != null && 0 < parameterComboBox.getItemCount()) {
                initialSelectedParameterIndex = parameterComboBox.getSelectedIndex();
            }
        } else {
            if (!saved) {
                // restore the selection made before the dialog was shown
                if (parameterComboBox.getItemCount() > 0) {
                    parameterComboBox.setSelectedIndex(initialSelectedParameterIndex);
                    refresh();
                }
            }
        }
        super.setVisible(b);
    }

    public IDataset getDataset() {
        return dataset;
    }

    public void setDataset(IDataset readData) {
        LOGGER.finer("in");
        // A null dataset is ignored and the current one kept.
        if (readData == null) {
            return;
        }
        IDataset oldDataset = this.dataset;
        this.dataset = readData;

        // Delivered to propertyChange below, which repopulates the combo box and refreshes.
        firePropertyChange("dataset", oldDataset, readData);
    }

    public IParameter getSelectedParameter() {
        Object item = parameterComboBox.getSelectedItem();
        return item instanceof IParameter ? (IParameter) item : null;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isNumerical() {
        return numerical;
    }

    public RGBColorRange getColorRange() {
        return colorRange;
    }

    public IParameterValue[] getCategoricalParameterValues() {
        return categoricalParameterValues;
    }

    private void setCategoricalParameterValues(IParameterValue[] value) {
        categoricalParameterValues = value;
    }

    public CategoricalColorPanel getCategoricalColorPanel() {
        return categoricalSettingPanel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String event = e.getPropertyName();
        LOGGER.finer("e=" + event);

        if (event.equals("dataset")) {
            // An event whose new dataset equals the old one causes no reload.
            if (e.getNewValue().equals(e.getOldValue())) {
                return;
            }

            populateParameters();
            refresh();
        }

    }

    public static void main(String[] args) {
        // The launcher is scheduled on the Swing event thread.
        SwingUtilities.invokeLater(new ColorByParameterWindowLauncher());
    }
}
