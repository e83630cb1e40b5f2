package jp.elvera.basicplugins.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.elvera.basicplugins.TestSeries;
import jp.elvera.framework.filter.Sign;
import jp.elvera.framework.model.IMeasurementList;

class FilterPluginTest {

	/** Measurements M1..M4 over G1 = {S1, S2} and G2 = {S3, S4}. */
	private static final float[][] SIGNALS = {
			{ 10, 12, 1, 1 },
			{ 1, 12, 1, 2 },
			{ 20, 30, 30, 40 },
			{ Float.NaN, 4, 5, 6 } };

	private static void run(FilterPlugin plugin) throws Exception {
		SelectionSets before = plugin.selections;
		SwingUtilities.invokeAndWait(() -> new RunAction(plugin).actionPerformed(null));
		TestSeries.await(() -> plugin.selections != before);
	}

	@Test
	void extractsByGroupStatisticsAndSavesTheList() throws Exception {
		new TestSeries(SIGNALS, 2, 2);
		FilterPlugin plugin = TestSeries.plugin(FilterPlugin.class);
		ManipulationPanel[] form = new ManipulationPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			form[0] = (ManipulationPanel) ((BorderLayout) plugin.frame.getContentPane().getLayout())
					.getLayoutComponent(BorderLayout.NORTH);
		});
		// "Processed Signal > 5", mean of each group, passing at 2/2 groups (all of the dataset)
		SwingUtilities.invokeAndWait(() -> {
			form[0].signComboBox.setSelectedItem(Sign.GREATER);
			((JTextField) ((JPanel) form[0].conditionPanel.getComponent(0)).getComponent(0)).setText("5");
		});
		run(plugin);
		// only M3: M4's G1 mean is 4, its NaN left out
		assertEquals(Set.of("M3"), plugin.selections.getExtractIDSet());
		assertEquals(Set.of("M1", "M2", "M4"), plugin.selections.getFilterOutIDSet());

		IMeasurementList saved = TestSeries.savedList(() -> new ExtractAction(plugin).actionPerformed(null));
		assertEquals("Extract if mean of ProcessedSignals >5 @2/2 in [D]", saved.getName());
		assertEquals(Set.of("M3"), TestSeries.ids(saved));

		// at 1/2 groups: all (M2's G1 mean is 6.5, M4's G2 mean 5.5)
		SwingUtilities.invokeAndWait(() -> form[0].passingSampleGroupsField.setText("1"));
		run(plugin);
		assertEquals(Set.of("M1", "M2", "M3", "M4"), plugin.selections.getExtractIDSet());

		// more than 50 % of the samples of a group: M2's G1 (1, 12) and M4's G2 (5, 6) have only
		// half, M4's G1 (NaN, 4) none
		SwingUtilities.invokeAndWait(() -> form[0].passingRadio.setSelected(true));
		run(plugin);
		assertEquals(Set.of("M1", "M3"), plugin.selections.getExtractIDSet());
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
