/*
 * Runs the one-way ANOVA when Run is clicked on a OneWayAnovaPanel. It reads the panel's screen
 * parameters and target sample groups, and stops unless at least two groups are selected. For each
 * target measurement it then tests the processed signals of every selected group. When the value
 * type is BH_FDR, the p-values are replaced by BhFdr q-values. Measurements whose value falls
 * below the threshold go into the owner's testedMeasurementIDs and selectedMeasurementList. Their
 * count is shown in the owner's ResultPanel.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import jp.elvera.framework.math.BhFdr;
import jp.elvera.framework.math.OneWayAnova;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISignal;

class RunActionListener implements ActionListener {

  final OneWayAnovaPanel owner;

  /**
   * Constructor.
   *
   * @param owner
   *          panel object.
   */
  public RunActionListener(OneWayAnovaPanel owner) {
    this.owner = owner;
  }

  /**
   * Invoked when "Run" is clicked.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {

    // Start Run button.

    OneWayAnovaPanel.logger.info("clicked Run button. >" + evt.toString());

    // Get screen parameters.

    if (!owner.getScreenParameters()) {
      // Each early return leaves the owner's previous result lists and table untouched.
      OneWayAnovaPanel.logger.warning("failed to get screen parameters");
      return;
    }

    // Get sample groups.
    if (!owner.getTargetSampleGroups()) {
      OneWayAnovaPanel.logger.warning("failed to get sample groups");
      return;
    }

    // Check number of sample groups.

    if (owner.targetSampleGroups.size() < 2) {
      final String msg = "Need to select 2 or more sample groups.";
      JOptionPane.showMessageDialog(owner.getParent(), msg,
          "No selections", JOptionPane.INFORMATION_MESSAGE);

      OneWayAnovaPanel.logger.info(msg);
      return;
    }

    // Compute statistics.

    float[] pValues = new float[owner.targetMeasurements.size()];
    // One test object is reused. Each measurement adds one intensity array per selected group, in
    // targetSampleGroups order, before calcPValue.
    OneWayAnova oneWayA = new OneWayAnova();

    final int n = owner.targetMeasurements.size();

    for (int i = 0; i < n; i++) {

      for (ISampleGroup g : owner.targetSampleGroups) {

        ISample[] samples = g.getSamples();
        float[] intensities = new float[samples.length];

        int m = samples.length;
        for (int j = 0; j < m; j++) {

          final ISample sample = samples[j];
          ISignal signal = owner.sampleDataMap.getSignal(sample.getID(),
              ((IMeasurement) owner.targetMeasurements.get(i)).getID());
          // A sample with no signal keeps Java's default 0 in its slot, so it enters the test as
          // zero. For example, samples s1, s2 and s3 with s2 missing give {v1, 0, v3}.
          if (signal != null) {
            intensities[j] = signal.getProcessedSignal();
          }
        }

        oneWayA.add(intensities);
      }

      // On failure, pValues[i] is set to NaN so the measurement is neither selected nor counted in
      // the FDR. The finally block empties the test so the next measurement starts fresh.
      try {
        pValues[i] = (float) oneWayA.calcPValue();
      } catch (Exception ex) {
        pValues[i] = Float.NaN;
        OneWayAnovaPanel.logger.log(Level.WARNING, "Exception", ex);
      } finally {
        oneWayA.clear();
      }
    }

    // The q-values are read below by the same index i as targetMeasurements.
    if (owner.valueType == ValueType.BH_FDR) {
      final BhFdr bh = new BhFdr(pValues);
      pValues = bh.getQValue();
    }

    // Both result lists are replaced on every completed run, so nothing from an earlier run is
    // kept.
    owner.testedMeasurementIDs = new ArrayList<>();
    owner.selectedMeasurementList = new DefaultMeasurementList();

    for (int i = 0; i < pValues.length; i++) {
      // Strict comparison: with threshold 0.05, a value of exactly 0.05 is not kept.
      if (pValues[i] < owner.threshold) {

        String measID = ((IMeasurement) owner.targetMeasurements.get(i)).getID();

        owner.testedMeasurementIDs.add(measID);

        DefaultMeasurement tmpMeas = new DefaultMeasurement(measID);
        // The stored column name follows the value type, so a BH_FDR run stores Q-value.
        String col = owner.valueType.equals(ValueType.P_VALUE) ? "P-value" : "Q-value";
        tmpMeas.put(col, pValues[i]);

        owner.selectedMeasurementList.add(tmpMeas);
      }
    }

    OneWayAnovaPanel.logger.info("result=" + owner.selectedMeasurementList.size());

    // The result table shows a single cell, the number of kept measurements.
    Object[] columns = new Object[] { "#Measurements" };
    Object[][] data = new Object[1][1];

    try {
      data[0][0] = owner.selectedMeasurementList.size();
    } catch (ClassCastException ex) {
      data[0][0] = owner.selectedMeasurementList.size();
      OneWayAnovaPanel.logger.log(Level.WARNING, "ClassCastException", ex);
    }

    ResultPanel resultPanel = (ResultPanel) owner.rightPanel;
    resultPanel.setResult(columns, data);
  }
}
