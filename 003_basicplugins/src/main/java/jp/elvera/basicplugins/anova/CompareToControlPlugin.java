/*
 * Opens a window that compares one sample group against a control level, measurement by
 * measurement. For each measurement in the chosen list it computes a log2 fold change from the
 * mean signal of the group's samples. When there is more than one sample it also computes a
 * one-sample t-test p-value, optionally turned into BH q-values. It then feeds the results to a
 * volcano plot and a histogram held as cards. execute reads the selection from the platform and
 * shows the frame, and ParameterPanel calls refresh after each setting change. Both paths run
 * updateResults, which rebuilds logFoldChanges and pValues from scratch.
 */
package jp.elvera.basicplugins.anova;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jp.elvera.basicplugins.PluginIcons;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.math.BhFdr;
import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.math.TTestWrapper;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISampleSignalMap.LogBase;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;

/**
 * Volcano plot plug-in. Can do One sample ttest
 */
public class CompareToControlPlugin implements Refreshable, IActionPlugin {

  JFrame frame;
  private static final String TITLE = "Compare to Control";
  JButton previewButton;
  private JButton cancelButton;

  private VolcanoPlot volcanoPanel;
  private FoldChangeHistogram histogramPanel;

  JButton saveImageButton;
  JButton saveListButton;

  /**
   * One log2 fold change per measurement, indexed in the iteration order of measurementList and
   * rebuilt on every updateResults.
   */
  float[] logFoldChanges;
  /**
   * Parallel to logFoldChanges. It holds raw p-values, or q-values once BH correction has replaced
   * them. An entry is NaN when the group has one sample or the test threw.
   */
  float[] pValues;

  /**
   * Inputs for the comparison; execute sets them from the platform selection and dispose clears
   * them, and updateResults does nothing but clear the graphs while either is null.
   */
  IMeasurementList measurementList;
  ISampleGroup sampleGroup = null;

  final static Logger LOGGER = Logger.getLogger(CompareToControlPlugin.class.getName());

  JTextField sampleGroupField;
  JTextField measurementListField;

  ParameterPanel parameterPanel;

  private static final String P_VALUE_LABEL = "P-Value";
  private static final String Q_VALUE_LABEL = "Q-Value";
  private static final String FOLD_CHANGE_LABEL = "Fold Change";

  private static final String VOLCANO_PLOT_CARD = "Volcano Plot";
  private static final String HISTOGRAM_CARD = "Histogram";

  /**
   * Log base of the series' signal map, captured on each updateResults.
   */
  private LogBase logBase;

  private JPanel cardPanel;

  public CompareToControlPlugin() {
    this.buildUi();
  }

  private void buildUi() {
    this.frame = new JFrame();
    this.frame.setIconImage(
            PluginIcons.getIcon().getImage());
    this.frame.setTitle(TITLE);
    this.frame.setAlwaysOnTop(true);

    Container content = frame.getContentPane();
    ((JComponent) content).setBorder(new EmptyBorder(10, 5, 5, 5));
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

    {
      JPanel headerPanel = new JPanel();
      headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));

      {
        JPanel p = new JPanel();
        headerPanel.add(p);

        GroupLayout layout = new GroupLayout(p);
        p.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        JLabel measurementLabel = new JLabel("Measurement List:");
        p.add(measurementLabel);
        measurementListField = new JTextField(" ");
        p.add(measurementListField);
        measurementListField.setEditable(false);

        measurementListField.setTransferHandler(new TreeDropHandler(this));

        JLabel groupLabel = new JLabel("Sample Group:");
        p.add(groupLabel);
        sampleGroupField = new JTextField(" ");
        p.add(sampleGroupField);
        sampleGroupField.setEditable(false);
        sampleGroupField.setTransferHandler(new TreeDropHandler(this));
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();

        hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).
                addComponent(measurementLabel).addComponent(groupLabel));
        hGroup.addGroup(layout.createParallelGroup().
                addComponent(measurementListField).addComponent(sampleGroupField));

        layout.setHorizontalGroup(hGroup);

        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                addComponent(measurementLabel).addComponent(measurementListField));
        vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                addComponent(groupLabel).addComponent(sampleGroupField));

        layout.setVerticalGroup(vGroup);

      }

      headerPanel.add(Box.createRigidArea(new Dimension(2, 5)));

      // Graph panel
      {

        cardPanel = new JPanel(new CardLayout());
        headerPanel.add(cardPanel);
        // A huge preferred size lets the vertical BoxLayout hand the graph cards all spare height,
        // so the header and buttons stay at their natural size.
        cardPanel.setPreferredSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));

        volcanoPanel = new VolcanoPlot();
        cardPanel.add(volcanoPanel, VOLCANO_PLOT_CARD);

        histogramPanel = new FoldChangeHistogram();
        cardPanel.add(histogramPanel, HISTOGRAM_CARD);
      }

      content.add(headerPanel);
    }

    content.add(Box.createRigidArea(new Dimension(5, 5)));

    {
      JPanel p = new JPanel();
      content.add(p);
      p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

      parameterPanel = new ParameterPanel(this, true);
      p.add(parameterPanel);

      parameterPanel.setBorder(new EmptyBorder(0, 20, 0, 0));

      p.add(Box.createRigidArea(new Dimension(2, 5)));

      {
        JPanel buttonPanel = new JPanel();
        p.add(buttonPanel);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        buttonPanel.add(Box.createGlue());

        previewButton = new JButton("Preview");
        previewButton.addActionListener(new PlotActionListener(this));
        buttonPanel.add(previewButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 5)));

        saveImageButton = new JButton("Save Image");
        buttonPanel.add(saveImageButton);
        saveImageButton.addActionListener(new PlotActionListener(this));
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 5)));

        saveListButton = new JButton("Save List");
        buttonPanel.add(saveListButton);
        saveListButton.addActionListener(new PlotActionListener(this));
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 5)));

        cancelButton = new JButton("Cancel");
        buttonPanel.add(cancelButton);
        // dispose hides the JFrame rather than disposing it, so a later execute can show the same
        // frame again.
        cancelButton.addActionListener((e) -> this.dispose());

      }
    }
  }

  @Override
  public void refresh() {
    this.updateResults();
  }

  /**
   * Update log fold changes and P values
   */
  void updateResults() {
    // refresh can arrive from ParameterPanel before any input is chosen, so this guard clears both
    // graphs in that case.
    if (this.sampleGroup == null || this.measurementList == null) {
      // No sample group or measurement list is selected
      this.volcanoPanel.setData(null);
      this.histogramPanel.setData(null);
      return;
    }

    ComparisonParameter parameter = this.parameterPanel.getParameter();

    logFoldChanges = new float[this.measurementList.size()];
    pValues = new float[this.measurementList.size()];

    TTestWrapper test = new TTestWrapper();
    ISampleSignalMap sigMap
            = measurementList.getSeries().getSampleSignalMap();
    logBase = sigMap.getLogBase();
    // base is only used when the signals are logged in a base other than 2; logBaseValue returns
    // 1.0 for NONE and for any unlisted base.
    double base = this.logBaseValue(logBase);
    // Copied into a list for indexed access; index id here matches the index into logFoldChanges,
    // pValues and the DataPoint array.
    List<IMeasurement> measurementSet = new ArrayList<>(measurementList);
    ISample[] sampleList = sampleGroup.getSamples();

    // One boxed array is reused for every measurement; each slot is overwritten on every pass, so
    // no value carries over from the previous measurement.
    Float[] sigArray = new Float[sampleList.length];
    int arraySize = measurementSet.size();
    for (int id = 0; id < arraySize; id++) {

      // Construct signals array
      int sid = 0;
      for (ISample sample : sampleList) {
        ISignal sig = sigMap.getSignal(sample.getID(), measurementSet.get(id).getID());
        // A sample with no signal for this measurement contributes NaN rather than being dropped,
        // so the array length always equals the sample count.
        if (sig == null) {
          sigArray[sid] = Float.NaN;
        } else {
          sigArray[sid] = sig.getProcessedSignal();
        }
        sid++;
      }

      // fold change
      if (logBase == LogBase.NONE) {
        // Unlogged signals are averaged first and then logged, e.g. mean 4 gives log2 4 = 2.
        float meanSig = SubioMath.getMean(sigArray);
        logFoldChanges[id] = SubioMath.log2(meanSig);
      } else {
        // convert the mean of logged signals to log2
        float meanSig = SubioMath.getMean(sigArray);
        // Logged signals are averaged in their own base, undone with pow and re-logged in base 2.
        // For example, a base-10 mean of 1 becomes 10, then log2 10 ≈ 3.32. Base-2 means are used
        // as they are.
        if (logBase != LogBase.BASE_2) {
          meanSig = (float) Math.pow(base, meanSig);
          meanSig = SubioMath.log2(meanSig);
        }
        logFoldChanges[id] = meanSig;
      }

      // P-value
      if (sigArray.length == 1) {
        // A t-test needs at least two values, so a single-sample group gets NaN for every
        // measurement.
        this.pValues[id] = Float.NaN;
      } else {
        try {
          // Passes 0 as the first argument together with this measurement's signals. Any exception
          // leaves NaN and is logged only at FINE level.
          pValues[id] = test.oneSampleTTest(0, sigArray);
        } catch (Exception e) {
          pValues[id] = Float.NaN;
          LOGGER.fine("test.oneSampleTTest:Exception");
        }
      }
    }

    // BHFDR
    boolean bhfdr = false;
    // Only BH_FDR triggers correction; PVALUE or any other method keeps the raw p-values.
    if (parameter.getCorrectionMethod() == CorrectionMethod.BH_FDR) {
      bhfdr = true;
    }


    if (bhfdr) {
      // The q-values replace the pValues field itself, so the data points and the field both hold
      // q-values from here on.
      BhFdr fdr = new BhFdr(pValues);
      this.pValues = fdr.getQValue();
    }

    int n = this.pValues.length;
    DataPoint[] data = new DataPoint[n];
    for (int i = 0; i < n; i++) {
      // The y value is -log10 of the p- or q-value, e.g. 0.01 gives 2. A NaN p gives NaN, and p =
      // 0 gives positive infinity.
      data[i] = new DataPoint(measurementSet.get(i).getID(), this.logFoldChanges[i],
              -1 * (float) Math.log10(this.pValues[i]));
    }

    if (parameter.isFoldChangeEnabled()) {
      // Converted to log2 to match the x axis, e.g. a fold of 2 becomes 1; null tells the panels
      // to draw no fold threshold.
      float foldChange = SubioMath.log2(parameter.getFoldChange());
      this.volcanoPanel.setFoldChange(foldChange);
      this.histogramPanel.setFoldChange(foldChange);
    } else {
      this.volcanoPanel.setFoldChange(null);
      this.histogramPanel.setFoldChange(null);
    }

    if (parameter.isTestEnabled()) {
      // Converted to the same -log10 scale as the y values, e.g. 0.05 becomes about 1.30.
      float cutoff = -1 * (float) Math.log10(parameter.getCutoff());
      this.volcanoPanel.setCutoff(cutoff);
      this.histogramPanel.setCutoff(cutoff);
    } else {
      this.volcanoPanel.setCutoff(null);
      this.histogramPanel.setCutoff(null);
    }
    // The flag tells the volcano plot whether the y values came from q-values.
    this.volcanoPanel.setData(data, bhfdr);
    this.histogramPanel.setData(data);

    // The volcano plot and the test are available only for more than one sample.
    this.parameterPanel.setGraphSelectorEnabled(sampleList.length > 1);
  }

  @Override
  public void setGraphType(GraphType type) {
    // Called through GraphSelectionListener when the radio buttons change; any other type throws.
    if (type == GraphType.VOLCANO_PLOT) {
      ((CardLayout) this.cardPanel.getLayout()).show(cardPanel, VOLCANO_PLOT_CARD);
    } else if (type == GraphType.HISTOGRAM) {
      ((CardLayout) this.cardPanel.getLayout()).show(cardPanel, HISTOGRAM_CARD);
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Obtains measurement selection model on tree view
   *
   * @return Measurement selection model or null if no measurement list is selected
   */
  final MeasurementSelectionModel getSelectionModel() {
    // Comes from the series that owns the measurement list, so it is null until a list is chosen.
    MeasurementSelectionModel model = null;
    if (this.measurementList != null) {
      model = this.measurementList.getSeries()
              .getMeasurementSelectionModel();
    }
    return model;
  }

  private double logBaseValue(LogBase base) {
    double t = 1.0;
    if (base == LogBase.NONE) {
      t = 1.0;
    } else if (base == LogBase.BASE_2) {
      t = 2.0;
    } else if (base == LogBase.BASE_E) {
      t = Math.E;
    } else if (base == LogBase.BASE_10) {
      t = 10.0;
    }
    LOGGER.finest("logBaseValue =" + t);
    return t;
  }

  public void dispose() {
    this.measurementList = null;
    this.sampleGroup = null;
    this.logFoldChanges = null;
    this.pValues = null;
    this.volcanoPanel.dispose();
    this.histogramPanel.dispose();
    this.frame.setVisible(false);
  }

  @Override
  public void execute(Object input) {

    ISeriesManager seriesManager = SubioPlatform.getInstance().getSeriesManager();
    // With no series selected the previous measurementList and sampleGroup are kept as they were.
    ISeries series = seriesManager.getSelectedElement();
    if (series != null) {
      this.measurementList = seriesManager.getSelectedMeasurementList();
      if (this.measurementList != null) {
        this.measurementListField.setText(this.measurementList.getName());
      } else {
        this.measurementListField.setText("");
      }

      this.sampleGroup = seriesManager.getSelectedSampleGroup();
      if (this.sampleGroup != null) {
        this.sampleGroupField.setText(this.sampleGroup.getName());
      } else {
        this.sampleGroupField.setText("");
      }
    }

    if (this.measurementList != null & this.sampleGroup != null) {
      this.updateResults();
    } else {
      // Without both inputs, both panels lose their data and thresholds so no stale result stays
      // on screen.
      this.volcanoPanel.setData(null);
      this.volcanoPanel.setFoldChange(null);
      this.volcanoPanel.setCutoff(null);

      this.histogramPanel.setData(null);
      this.histogramPanel.setFoldChange(null);
      this.histogramPanel.setCutoff(null);
    }

    // The frame is resized to 550 by 550 and packed again on every execute.
    // setLocationRelativeTo(null) centres it on the screen.
    this.frame.setPreferredSize(new Dimension(550, 550));
    this.frame.pack();
    this.frame.setLocationRelativeTo(null);
    this.frame.setVisible(true);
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
    return PluginIcons.getIcon();
  }

  @Override
  public IPreference getPreference() {
    return null;
  }

  @Override
  public String getID() {
    // The fully qualified class name serves as the plugin ID.
    return this.getClass().getName();
  }

  /**
   * Gets currently visible graph panel.
   *
   * @return {@code PlotView} being visible on the panel. NOTE: If there are more than one view
   * available, it returns the first available view.
   */
  final PlotView getVisibleGraph() {
    // CardLayout keeps only the shown card visible, so the first visible PlotView is the graph
    // currently on screen.
    for (Component c : this.cardPanel.getComponents()) {
      if (c.isVisible()) {
        if (c instanceof PlotView) {
          return (PlotView) c;
        }
      }
    }
    // Should not happen
    throw new IllegalStateException("No graph is visible.");
  }

  /**
   * Test me.
   */
  public static void main(String[] args) {
    // The demo runs on the event dispatch thread. A look-and-feel failure is only printed, and the
    // window still opens.
    javax.swing.SwingUtilities.invokeLater(() -> {
      try {
        UIManager.getInstalledLookAndFeels();
        UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Replaces every Font default with one in the Menu.font family, keeping each font's own
      // style and size.
      Font menuFont = UIManager.getFont("Menu.font");
      Enumeration<Object> keys = UIManager.getDefaults().keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        Object value = UIManager.get(key);
        if (value instanceof Font) {
          Font f = (Font) value;
          UIManager.put(
                  key, new Font(menuFont.getName(),
                  f.getStyle(), f.getSize()));
        }
      }
      new CompareToControlPlugin().execute(null);
    });
  }

  /**
   * Returns comparison description can be used for filename, etc.
   *
   * @return The description.
   */
  final String describeComparison() {
    // Expects sampleGroup to be set, since its name is read directly, and a PlotView to be
    // visible. Otherwise getVisibleGraph throws.
    ComparisonParameter param = this.parameterPanel.getParameter();
    PlotView plotView = this.getVisibleGraph();

    // The text is built as an optional fold part, then "@[group]", then an optional test part such
    // as ", P<cutoff (method)".
    StringJoiner s = new StringJoiner("");

    if (param.isFoldChangeEnabled()) {
      s.add("x").add(PluginIcons.formatNumber(param.getFoldChange()));
      // Selected directions are joined with "&", e.g. right and left give "UpDn" with an ampersand
      // between; with none selected the fold part ends right after the number.
      StringJoiner foldDir = new StringJoiner("&");
      if (plotView.isRightSelected()) {
        foldDir.add("Up");
      }
      if (plotView.isLeftSelected()) {
        foldDir.add("Dn");
      }
      if (plotView.isCenterSelected()) {
        foldDir.add("Within");
      }
      s.add(foldDir.toString()).add(" ");
    }

    s.add("@[").add(this.sampleGroup.getName()).add("]");

    if (param.isTestEnabled()) {
      String pValue = "";
      // PVALUE gives "P", BH_FDR gives "Q", and any other method leaves the letter empty.
      switch (param.getCorrectionMethod()) {
        case PVALUE:
          pValue = "P";
          break;
        case BH_FDR:
          pValue = "Q";
          break;
        default:
          break;
      }
      s.add(", ").add(pValue).add("<").
              add(PluginIcons.formatNumber(param.getCutoff())).
              add(" (").add(Objects.toString(param.getTestMethod())).
              add(")");
    }

    return s.toString();
  }

}
