/*
 * Builds the controls for graph choice, a fold-change threshold and a statistical-test cutoff, and
 * keeps a ComparisonParameter in step with them. Checkbox and combo changes arrive through
 * itemStateChanged, and text edits arrive through the DocumentListener methods. Each path updates
 * the parameter and then calls the observer's refresh, so the owner recomputes on every change.
 * Graph choice goes separately through GraphSelectionListener to setGraphType. In one-sample mode
 * the test method is fixed to ONESAMPLE and the test combo is never shown. After each recompute
 * the owner calls setGraphSelectorEnabled to disable the choices that need more than one sample.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.elvera.framework.ui.FloatDocument;

public class ParameterPanel extends JPanel
        implements ItemListener, DocumentListener {
  private JCheckBox foldCheckBox;

  private JTextField foldField;
  private JCheckBox testCheckBox;
  private JComboBox testComboBox;

  private JComboBox valueComboBox;
  /**
   * Options for the value combo; whichever is chosen becomes the parameter's correction method.
   */
  private final CorrectionMethod[] bhfdrComboData = {CorrectionMethod.PVALUE, CorrectionMethod.BH_FDR};
  private final TestMethod[] testComboData
          = {TestMethod.STUDENT, TestMethod.WELCH, TestMethod.MANN_WHITNEY};

  private JTextField cutoffTextField;
  private static final int LABEL_WIDTH = 130;
  private static final int FIELD_WIDTH = 50;

  /**
   * May be null; notifyObserver and GraphSelectionListener both check before calling it.
   */
  final Refreshable observer;

  private final boolean oneSample;

  /**
   * Settings of the comparison
   */
  private ComparisonParameter parameter;

  /**
   * Select a graph to display
   */
  JRadioButton volcanoButton;
  private JRadioButton histogramButton;

  ParameterPanel(Refreshable observer) {
    this(observer, false);
  }

  /**
   * oneSample fixes the test method and changes which test controls initialize builds.
   */
  ParameterPanel(Refreshable observer, boolean oneSample) {
    this.observer = observer;
    this.oneSample = oneSample;

    if (oneSample) {
      // The parameter is seeded here because the widget setups below run before their listeners
      // are attached, so they never write to it.
      parameter = new ComparisonParameter(true, 2.0f, false, TestMethod.ONESAMPLE,
              CorrectionMethod.PVALUE, 0.05f);
    } else {
      parameter = new ComparisonParameter(true, 2.0f, false, TestMethod.STUDENT,
              CorrectionMethod.PVALUE, 0.05f);
    }

    initialize();
  }

  void initialize() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // Start of Graph Selector Panel
    {
      JPanel p = new JPanel();
      this.add(p);
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

      p.add(Box.createHorizontalStrut(5));

      JLabel graphLabel = new JLabel("Graph :");
      p.add(graphLabel);

      GraphSelectionListener graphSelectionListener = new GraphSelectionListener(this);

      ButtonGroup graphBtnGroup = new ButtonGroup();
      // Selected before its listener is added, so no item event fires at construction; the volcano
      // card is also the first card added to the owner's CardLayout.
      volcanoButton = new JRadioButton("Volcano Plot", true);
      volcanoButton.addItemListener(graphSelectionListener);
      p.add(volcanoButton);
      graphBtnGroup.add(volcanoButton);

      histogramButton = new JRadioButton("Histogram");
      histogramButton.addItemListener(graphSelectionListener);
      p.add(histogramButton);
      graphBtnGroup.add(histogramButton);

      p.add(Box.createHorizontalGlue());
    }
    // End of Graph Selector Panel

    this.add(Box.createVerticalStrut(5));

    // Start of Fold-Change Panel
    {
      JPanel p = new JPanel();
      this.add(p);
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

      foldCheckBox = new JCheckBox("Fold Change");

      // Checked before the listener is attached, so construction triggers no refresh.
      foldCheckBox.setSelected(true);
      p.add(foldCheckBox);
      // Pinned to LABEL_WIDTH so the field lines up with the test checkbox below, which gets the
      // same width outside one-sample mode.
      foldCheckBox.setMinimumSize(new Dimension(LABEL_WIDTH, foldCheckBox.getMinimumSize().height));
      foldCheckBox.setMaximumSize(new Dimension(LABEL_WIDTH, foldCheckBox.getMaximumSize().height));
      foldCheckBox.addItemListener(this);


      JLabel foldLabel = new JLabel("x");
      p.add(foldLabel);

      p.add(Box.createRigidArea(new Dimension(5, 10)));

      foldField = new JTextField();
      p.add(foldField);
      foldField.setMaximumSize(new Dimension(FIELD_WIDTH, foldField.getPreferredSize().height));
      foldField.setMinimumSize(new Dimension(FIELD_WIDTH, foldField.getMinimumSize().height));
      FloatDocument foldDocument = new FloatDocument();
      foldField.setDocument(foldDocument);
      // Set before the document listener is added, so the initial text neither parses into the
      // parameter nor notifies the observer.
      foldField.setText("2");
      foldField.setHorizontalAlignment(SwingConstants.RIGHT);
      foldField.getDocument().addDocumentListener(this);

      // The very wide rigid area soaks up spare width and keeps the controls packed to the left.
      p.add(Box.createRigidArea(new Dimension(32767, 10)));
    }
    // End of Fold-Change Panel

    this.add(Box.createRigidArea(new Dimension(5, 5)));

    // Start of Statistical Test Panel
    {
      JPanel p = new JPanel();
      this.add(p);
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

      if (oneSample) {
        testCheckBox = new JCheckBox("One Sample T-Test");
        p.add(testCheckBox);
        testCheckBox.addItemListener(this);

        // In one-sample mode the combo is created but never added or listened to. It must still
        // exist, because itemStateChanged and the test checkbox toggle call setEnabled on it.
        testComboBox = new JComboBox(testComboData);
      } else {
        testCheckBox = new JCheckBox("Statistical Test");

        p.add(testCheckBox);
        testCheckBox.setMinimumSize(new Dimension(LABEL_WIDTH, testCheckBox.getMinimumSize().height));
        testCheckBox.setMaximumSize(new Dimension(LABEL_WIDTH, testCheckBox.getMaximumSize().height));
        testCheckBox.addItemListener(this);

        testComboBox = new JComboBox(testComboData);
        p.add(testComboBox);
        testComboBox.setMaximumSize(new Dimension(testComboBox.getMaximumSize().width,
                testComboBox.getPreferredSize().height));
        testComboBox.addItemListener(this);
        // Test controls start disabled to match the unchecked test checkbox.
        testComboBox.setEnabled(false);
      }

      p.add(Box.createRigidArea(new Dimension(5, 5)));

      valueComboBox = new JComboBox(bhfdrComboData);
      p.add(valueComboBox);
      valueComboBox.setMaximumSize(new Dimension(valueComboBox.getMaximumSize().width,
              valueComboBox.getPreferredSize().height));
      valueComboBox.addItemListener(this);
      valueComboBox.setEnabled(false);

      p.add(Box.createRigidArea(new Dimension(5, 5)));

      JLabel pLabel = new JLabel("<");
      p.add(pLabel);

      p.add(Box.createRigidArea(new Dimension(5, 5)));

      cutoffTextField = new JTextField();
      p.add(cutoffTextField);
      cutoffTextField.setMaximumSize(new Dimension(FIELD_WIDTH, cutoffTextField.getPreferredSize().height));
      cutoffTextField.setMinimumSize(new Dimension(FIELD_WIDTH, cutoffTextField.getMinimumSize().height));
      FloatDocument pdocument = new FloatDocument();
      cutoffTextField.setDocument(pdocument);
      cutoffTextField.setText("0.05");
      cutoffTextField.setHorizontalAlignment(SwingConstants.RIGHT);
      cutoffTextField.getDocument().addDocumentListener(this);

      p.add(Box.createRigidArea(new Dimension(32767, 10)));
      cutoffTextField.setEnabled(false);
    }
  }

  /**
   * Test Me
   */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(new ParameterPanelDemo());
  }

  public void itemStateChanged(ItemEvent e) {
    boolean modified = false;
    // Checkbox events are handled on both select and deselect, each time enabling or disabling the
    // matching input fields.
    if (e.getSource() == foldCheckBox) {
      if (foldCheckBox.isSelected()) {
        parameter.setFoldChangeEnabled(true);
        foldField.setEnabled(true);
      } else {
        parameter.setFoldChangeEnabled(false);
        foldField.setEnabled(false);
      }
      modified = true;
    } else if (e.getSource() == testCheckBox) {

      boolean newState = testCheckBox.isSelected();

      parameter.setTestEnabled(newState);
      testComboBox.setEnabled(newState);
      valueComboBox.setEnabled(newState);
      cutoffTextField.setEnabled(newState);
      modified = true;
    } else if (e.getSource() == testComboBox) {
      // A combo change fires DESELECTED for the old item and SELECTED for the new one; reacting
      // only to SELECTED gives one refresh per choice.
      if (e.getStateChange() == ItemEvent.SELECTED) {

        TestMethod testMethod = null;
        if (oneSample) {
          testMethod = TestMethod.ONESAMPLE;
        } else {
          testMethod = (TestMethod) testComboBox.getSelectedItem();
        }
        parameter.setTestMethod(testMethod);
        modified = true;
      }
    } else if (e.getSource() == valueComboBox) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
        CorrectionMethod newMethod = (CorrectionMethod) valueComboBox.getSelectedItem();
        parameter.setCorrectionMethod(newMethod);
        modified = true;
      }
    }


    if (modified) {
      notifyObserver();
    }
  }

  /**
   * Runs the owner's full recompute; the observer is not called when it is null.
   */
  private void notifyObserver() {
    if (observer != null) {
      this.observer.refresh();
    }
  }

  public ComparisonParameter getParameter() {
    return parameter;
  }

  private void updateParameterFromFields() {
    float fold = 0;
    // Empty fold text with the box checked returns before anything is stored. Empty text with the
    // box unchecked stores 0. Text that Float.parseFloat rejects also returns early, which skips
    // the cutoff update as well.
    if (!foldField.getText().isEmpty()) {
      try {
        fold = Float.parseFloat(foldField.getText());
      } catch (NumberFormatException nfe) {
        // when the input is not appropriate
        return;
      }
    } else if (foldCheckBox.isSelected()) {
      return;
    }
    parameter.setFoldChange(fold);

    float cutoff = 0;
    // Same rules as the fold field, keyed on the test checkbox: empty and checked stores nothing,
    // empty and unchecked stores 0.
    if (!cutoffTextField.getText().isEmpty()) {
      try {
        cutoff = Float.parseFloat(cutoffTextField.getText());
      } catch (NumberFormatException nfe) {
        // when the input is not appropriate
        return;
      }
    } else if (testCheckBox.isSelected()) {
      return;
    }
    parameter.setCutoff(cutoff);
  }

  /**
   * Every edit reparses both fields and recomputes; setText on these fields fires a remove and
   * then an insert, so it triggers two refreshes.
   */
  public void changedUpdate(DocumentEvent e) {
    updateParameterFromFields();
    notifyObserver();
  }

  public void insertUpdate(DocumentEvent e) {
    updateParameterFromFields();
    notifyObserver();
  }

  public void removeUpdate(DocumentEvent e) {
    updateParameterFromFields();
    notifyObserver();
  }

  public void setGraphSelectorEnabled(boolean enabled) {
    volcanoButton.setEnabled(enabled);
    testCheckBox.setEnabled(enabled);

    // If the test box was checked, unchecking it fires an item event that calls refresh, so the
    // owner recomputes once more. On that second pass both controls are already set and nothing
    // else fires.
    if (!enabled) {
      // Switch to Histogram if the graph is not compatible with the selection
      histogramButton.setSelected(true);
      // Uncheck if comparison cannot be performed
      testCheckBox.setSelected(false);
    }
  }
}
