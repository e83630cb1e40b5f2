/*
 * Checks Genes Tied in Parameter on four samples in two groups of two.
 */
package jp.elvera.plugins.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.advancedplugins.TestSeries;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;

import org.junit.jupiter.api.Test;

/**
 * Genes Tied in Parameter correlates each measurement's group mean signals with the group
 * means of a numerical sample parameter and saves those above the threshold (0.9).
 */
class GenesTiedInParameterTest {

	@Test
	void savesTheMeasurementsCorrelatedWithTheParameter() throws Exception {
		// Dose means are 1.5 for G1 and 3.5 for G2; M1's group means 1.5 and 4.5 rise with them
		// for a correlation of 1, while M2 (4.5, 1.5) and M3 (5, 2.5) fall, so only M1 passes 0.9.
		TestSeries data = new TestSeries(new float[][] { { 1, 2, 4, 5 }, { 5, 4, 2, 1 }, { 1, 9, 2, 3 } }, Map.of(),
				2, 2);
		GenesTiedInParameter plugin = TestData.plugin(GenesTiedInParameter.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			plugin.measurementListSelector.setMeasurementList(data.list);
			plugin.datasetSelector.setDataset(data.dataset);
			((JButton) TestData.field(plugin, "runButton")).doClick();
		});
		JButton save = (JButton) TestData.field(plugin, "saveButton");
		// The run ends off the event thread, so the test waits for the save button to enable.
		TestData.await(save::isEnabled);
		IMeasurementList saved = TestData.savedList(save::doClick);
		assertEquals("Tied to dose(>0.9)", saved.getName());
		assertEquals(1, saved.size());
		IMeasurement tied = saved.iterator().next();
		assertEquals("M1", tied.getID());
		assertEquals(1f, tied.get("Correlation"), 1e-6);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
