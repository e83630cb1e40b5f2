package jp.elvera.plugins.enrichment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.advancedplugins.TestSeries;

import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.junit.jupiter.api.Test;

/**
 * Enrichment Analysis counts, for each token of the chosen annotation column, the
 * measurements carrying it and those of the selected list, and tests the list's share against the
 * platform's with Fisher's exact test (one-sided: odds ratio of {{in category, overlaps}, {not in
 * category, selected not overlapping}} below 1).
 */
class EnrichmentAnalysisTest {

	/** P(n11 <= inCategory) for the table's margins. */
	private static double expected(int all, int inCategory, int selected, int overlaps) {
		return new HypergeometricDistribution(all + selected, all, inCategory + overlaps).cumulativeProbability(inCategory);
	}

	@Test
	void testsEachTokenOfTheColumn() throws Exception {
		TestSeries data = new TestSeries(new float[6][2],
				Map.of("GO", new String[] { "a///b", "A", "a", "a", "b", "c" }), 2);
		data.list.removeIf(m -> Integer.parseInt(m.getID().substring(1)) > 3);
		EnrichmentAnalysis plugin = TestData.plugin(EnrichmentAnalysis.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			plugin.runButton.doClick();
		});
		TestData.await(() -> plugin.runButton.getText().equals("Run") && plugin.table.getModel().getRowCount() == 3);
		Map<String, String> rows = new TreeMap<>();
		TableModel model = plugin.table.getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			rows.put((String) model.getValueAt(i, 0), model.getValueAt(i, 1) + " " + model.getValueAt(i, 2) + " "
					+ model.getValueAt(i, 3));
		}
		assertEquals(Map.of("a", "4 3 " + (float) expected(6, 4, 3, 3), "b", "2 1 " + (float) expected(6, 2, 3, 1),
				"c", "1 0 " + (float) expected(6, 1, 3, 0)), rows);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
