/*
 * Tests the one-way ANOVA plugin over three groups of two samples. The first test checks that only
 * the measurements below P 0.05 are kept, each with a p-value matching Commons Math's OneWayAnova.
 * It then checks the saved list's name and members. The second test checks a group of one sample
 * and expects the plugin to keep nothing.
 */
package jp.elvera.basicplugins.anova;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.math3.stat.inference.OneWayAnova;
import org.junit.jupiter.api.Test;

import jp.elvera.basicplugins.TestSeries;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;

class AnovaPluginTest {

	/** Three groups of two samples; M1 and M3 differ between the groups. */
	private static final float[][] SIGNALS = {
			{ 1, 2, 5, 6, 9, 10 },
			{ 3, 4, 3.5f, 4.5f, 3, 4 },
			{ 1, 1.5f, 1.2f, 1.4f, 5, 6 },
			{ 2, 8, 3, 7, 4, 6 } };

	/**
	 * Recomputes a measurement's ANOVA p-value from its three column pairs, independently of the
	 * plugin, as the reference for both tests.
	 */
	private static double pValue(String measurementId) {
		float[] signals = SIGNALS[TestSeries.row(measurementId)];
		return new OneWayAnova().anovaPValue(Arrays.asList(TestSeries.values(signals, 0, 2),
				TestSeries.values(signals, 2, 4), TestSeries.values(signals, 4, 6)));
	}

	@Test
	void keepsTheMeasurementsBelowTheThresholdAndSavesThem() throws Exception {
		new TestSeries(SIGNALS, 2, 2, 2);
		AnovaPlugin plugin = TestSeries.plugin(AnovaPlugin.class);
		OneWayAnovaPanel[] panel = new OneWayAnovaPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			panel[0] = (OneWayAnovaPanel) plugin.tabbedPane.getComponentAt(0);
			// every group of two samples is checked, so Run is enabled
			panel[0].runButton.doClick();
		});
		// Read straight after invokeAndWait with no polling, so the test relies on the run
		// completing within the click.
		IMeasurementList result = panel[0].getMeasurementList();
		assertEquals(Set.of("M1", "M3"), TestSeries.ids(result));
		for (IMeasurement m : result) {
			assertEquals(pValue(m.getID()), m.get("P-value"), 1e-6);
		}
		// The two rows left out are shown to be at or above 0.05, so the kept set is checked
		// against the threshold from both sides.
		assertEquals(true, pValue("M2") >= 0.05 && pValue("M4") >= 0.05);

		IMeasurementList saved = TestSeries.savedList(
				() -> new ButtonActionListener3(plugin).actionPerformed(new ActionEvent(plugin.saveListButton, 0, "")));
		assertEquals("ANOVA P<0.05 on [D]", saved.getName());
		assertEquals(Set.of("M1", "M3"), TestSeries.ids(saved));
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void keepsNoMeasurementWhenACheckedGroupCannotBeTested() throws Exception {
		// G3 has one sample, which the test cannot use
		new TestSeries(SIGNALS, 2, 2, 1);
		AnovaPlugin plugin = TestSeries.plugin(AnovaPlugin.class);
		OneWayAnovaPanel[] panel = new OneWayAnovaPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			panel[0] = (OneWayAnovaPanel) plugin.tabbedPane.getComponentAt(0);
			// Both fields are reached through TestSeries.field by name, so renaming either field
			// in the panel breaks this test.
			JTable table = (JTable) TestSeries.field(TestSeries.field(panel[0], "variableTablePanel"), "variableTable");
			// Checks the third row of the variable table, the group with one sample, which Run
			// then has to include.
			table.getModel().setValueAt(Boolean.TRUE, 2, VariableTablePanel.COLUMNS_IS_CHECKED);
			panel[0].runButton.doClick();
		});
		// An empty set: one untestable checked group leaves no measurement in the result.
		assertEquals(Set.of(), TestSeries.ids(panel[0].getMeasurementList()));
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
