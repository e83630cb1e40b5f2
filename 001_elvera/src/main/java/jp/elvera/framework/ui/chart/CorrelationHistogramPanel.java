/*
 * Builds a correlation histogram view with threshold inputs and a count display around an
 * AbstractCorrelationHistogramModel. A vertical y-axis label sits left of a column that holds, top
 * to bottom, a "-1 to [lower] ... [upper] to 1" form, a CorrelationHistogramView and the x-axis
 * label; a "selected/total" count sits below. The panel registers itself as a property listener on
 * the model and rewrites the count on every model event. setModel moves that registration to the
 * new model and copies its thresholds into the text fields. dispose drops the registration.
 */
package jp.elvera.framework.ui.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jp.elvera.framework.model.ICorrelationHistogramModel;
import jp.elvera.framework.ui.FloatDocument;

public class CorrelationHistogramPanel extends JPanel
        implements PropertyChangeListener {

    private static final int VALUE_1 = 10;
    private static final int RIGHT_MARGIN = 20;
    private static final int LEFT_MARGIN = 5;
    private static final int VALUE_4 = 5;
    private static final int VALUE_5 = 20;

    /**
     * Alpha 100 of 255, so the color is translucent over whatever lies beneath it.
     */
    public final static Color SELECTION_FILL_COLOR = new Color(240, 30, 220, 100);

    /**
     * Grayの色定義.
     */
    static Color DEFAULT_GRAY
            = new Color(153, 153, 153);
    AbstractCorrelationHistogramModel model;
    private JLabel countLabel;
    private JTextField lowerField;
    private JTextField upperField;
    private String xAxisLabelText;
    private String yAxisLabelText;

    public CorrelationHistogramPanel(
            AbstractCorrelationHistogramModel model, String xAxisLabelText, String yAxisLabelText) {
        this.model = model;
        this.xAxisLabelText = xAxisLabelText;
        this.yAxisLabelText = yAxisLabelText;

        initComponents();
        addListeners();
    }

    public void setModel(AbstractCorrelationHistogramModel newModel) {
        // The current model must be non-null, since it is unsubscribed without a check.
        this.model.removePropertyChangeListener(this);

        this.model = newModel;

        // Thresholdの値の引き継ぎ
        Float lower = newModel.getLowerThreshold();
        // A null threshold shows as an empty field; e.g. 0.5 shows as "0.5".
        String lowerText = (lower != null) ? String.valueOf(lower) : "";
        this.lowerField.setText(lowerText);

        Float upper = newModel.getUpperThreshold();
        String upperText = (upper != null) ? String.valueOf(upper) : "";
        this.upperField.setText(upperText);

        newModel.addPropertyChangeListener(this);

        updateCountLabel();
        this.repaint();
    }

    public ICorrelationHistogramModel getModel() {
        return model;
    }

    private void initComponents() {
        //Layoutの設定
        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);

        JLabel labelY = new VerticalLabel(yAxisLabelText);
        // The vertical label's width is fixed at 30 pixels while its height follows its own
        // preferred size.
        labelY.setPreferredSize(new Dimension(30, labelY.getPreferredSize().height));

        JPanel histPanel = new JPanel();
        histPanel.setLayout(new BorderLayout());

        {
            // threshold input form
            JPanel formPanel = new JPanel();
            histPanel.add(formPanel, BorderLayout.NORTH);

            formPanel.setLayout(new BoxLayout(formPanel, BoxLayout.X_AXIS));

            // start margin(formPanel)
            formPanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
            formPanel.add(new JLabel("-1 to "));

            // -1 to
            lowerField = new JTextField(3);
            // lower point field
            JTextField tf = lowerField;
            // Capping the maximum size at the preferred size stops BoxLayout from stretching the
            // field across the row.
            tf.setMaximumSize(
                    new Dimension(tf.getPreferredSize().width,
                            tf.getPreferredSize().height));
            formPanel.add(tf);
            // The FloatDocument is installed before setText, so the initial threshold text goes
            // through that document.
            tf.setDocument(new FloatDocument());
            Float lower = model.getLowerThreshold();
            String lowerText = (lower != null) ? String.valueOf(lower) : "";
            tf.setText(lowerText);
            tf.setHorizontalAlignment(SwingConstants.RIGHT);
            // Glue between the two fields pushes the upper field and " to 1" to the right edge.
            formPanel.add(Box.createHorizontalGlue());
            upperField = new JTextField(3);
            // upper point field
            tf = upperField;
            tf.setMaximumSize(
                    new Dimension(tf.getPreferredSize().width,
                            tf.getPreferredSize().height));
            formPanel.add(tf);
            tf.setDocument(new FloatDocument());
            Float upper = model.getUpperThreshold();
            String upperText = (upper != null) ? String.valueOf(upper) : "";
            tf.setText(upperText);
            tf.setHorizontalAlignment(SwingConstants.RIGHT);

            formPanel.add(new JLabel(" to 1"));

            // end margin(formPanel)
            formPanel.add(Box.createHorizontalStrut(RIGHT_MARGIN));

            // The view is built with this panel and added at CENTER, so it takes the space left
            // between the form and the x label.
            histPanel.add(new CorrelationHistogramView(this));
        }

        JLabel labelX = new JLabel(xAxisLabelText);
        labelX.setFont(getFont().deriveFont(12.0f));
        labelX.setHorizontalAlignment(SwingConstants.CENTER);
        histPanel.add(labelX, BorderLayout.SOUTH);

        // Initial text is unformatted; updateCountLabel later applies grouping and the "not found"
        // case.
        countLabel = new JLabel(model.getSelectedCount() + "/" + model.getDataCount());
        countLabel.setBorder(BorderFactory.createEmptyBorder(
                0, 0, 0, RIGHT_MARGIN));
        countLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        //GridBagConstraintsの定義
        GridBagConstraints c = new GridBagConstraints();

        //ラベルの設定
        c.gridx = 0;
        // A single constraints object is reused, so values not reset carry over; histPanel keeps
        // gridy 0 and lands beside the y label.
        c.gridy = 0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(labelY, c);
        this.add(labelY);

        //ヒストグラムの設定
        c.gridx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        // Only the histogram cell takes extra width and height when the panel grows.
        c.weightx = 1.0;
        c.weighty = 1.0;
        layout.setConstraints(histPanel, c);
        this.add(histPanel);

        //カウント表示ラベルの設定
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(countLabel, c);
        this.add(countLabel);

    }

    private void addListeners() {

        // Each threshold field gets its own key listener class, built around this panel.
        lowerField.addKeyListener(new LowerThresholdKeyListener(this));
        upperField.addKeyListener(new UpperThresholdKeyListener(this));

        model.addPropertyChangeListener(this);
    }

    //公開メソッド
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Any property event from the model rewrites the count, whatever property changed.
        updateCountLabel();
    }

    private void updateCountLabel() {
        // A model with no data shows "not found" in red instead of a 0/0 count.
        if (model.getDataCount() == 0) {
            countLabel.setText("not found");
            countLabel.setForeground(Color.red);
        } else {
            // Counts use grouping separators of the default locale; e.g. 1234 of 56789 shows as
            // "1,234/56,789" in an English locale.
            countLabel.setText(
                    String.format("%,d", model.getSelectedCount())
                    + "/"
                    + String.format("%,d", model.getDataCount()));
            countLabel.setForeground(Color.black);
        }

        this.repaint();

    }

    public void dispose() {
        // Unsubscribes from the model, then clears the field. setModel, updateCountLabel and
        // propertyChange all dereference model afterwards.
        if (model != null) {
            model.removePropertyChangeListener(this);
        }
        model = null;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new CorrelationHistogramPanelLauncher());
    }
}
