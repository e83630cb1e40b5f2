/*
 * Checks Region Score Filter through its window. A selected region's entries are filtered on
 * score, the kept count is shown as kept/total, and the Select button saves the kept entries as a
 * new region. A second case checks that the log10 histogram is built when no score is above one
 * tenth.
 */
package jp.elvera.plugins.regionscorefilter;

import static jp.elvera.advancedplugins.TestData.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IRegion;

import org.junit.jupiter.api.Test;

/**
 * Region Score Filter keeps the entries of the selected region whose score passes the
 * condition (by default greater than 1) and offers them for saving.
 */
class RegionScoreFilterTest {

	@Test
	void extractsTheEntriesScoringAboveTheCutoff() throws Exception {
		// The scores are 0.5, 2, 20 and 1. Only b and c are strictly above 1, so d, at exactly 1,
		// shows that the default condition excludes equality.
		SubioPlatform.getInstance().getRegionManager().setSelectedRegion(TestData.region("peaks", true,
				entry("a", 100, 200, 0.5f, Strand.PLUS), entry("b", 300, 400, 2, Strand.PLUS),
				entry("c", 500, 600, 20, Strand.MINUS), entry("d", 700, 800, 1, Strand.PLUS)));
		RegionScoreFilter plugin = TestData.plugin(RegionScoreFilter.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			((JButton) TestData.field(plugin, "runButton")).doClick();
		});
		JLabel keep = (JLabel) TestData.field(plugin, "keepCountLabel");
		// The label reads kept/total, here 2 of 4, once the run finishes. Waiting on it keeps the
		// save from reading a partial result.
		TestData.await(() -> keep.getText().equals("2/4"));
		IRegion region = TestData.savedRegion(((JButton) TestData.field(plugin, "selectButton"))::doClick);
		// Names are sorted because the order of entries in the saved region is not asserted.
		List<String> names = Arrays.stream(region.getEntries()).map(IBiologicalEntry::getName).sorted()
				.collect(Collectors.toList());
		assertEquals(List.of("b", "c"), names);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void drawsTheLogHistogramWhenNoScoreIsAboveOneTenth() throws Exception {
		// Both scores, 0.1 and 0.01, are at most one tenth, yet the log10 scale must still yield
		// histogram data.
		SubioPlatform.getInstance().getRegionManager().setSelectedRegion(TestData.region("low", true,
				entry("a", 100, 200, 0.1f, Strand.PLUS), entry("b", 300, 400, 0.01f, Strand.PLUS)));
		RegionScoreFilter plugin = TestData.plugin(RegionScoreFilter.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			((JRadioButton) TestData.field(plugin, "log10Button")).doClick();
		});
		assertNotNull(plugin.histogramMaker.getHistogramData());
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
