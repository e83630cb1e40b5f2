/*
 * Checks Summarize with the overlapping filter and with the downstream filter.
 */
package jp.elvera.plugins.analysis;

import static jp.elvera.advancedplugins.TestData.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IRegion;
import jp.elvera.plugins.common.TrackLabel;

import org.junit.jupiter.api.Test;

/**
 * Summarize gives each reference entry the mean score of the query entries overlapping
 * it.
 */
class SummarizeTest {

	@Test
	void meanOfOverlappingQueryScores() throws Exception {
		Summarize plugin = TestData.plugin(Summarize.class);
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		SummarizeWindow window = (SummarizeWindow) TestData.field(plugin, "window");
		SwingUtilities.invokeAndWait(() -> {
			// A gets q1 and q2, mean (2+4)/2 = 3.0, B gets q3 alone, 10.0, and q4 overlaps
			// neither.
			window.filterCombo.setSelectedItem(FilterKind.OVERLAPPING);
			((TrackLabel) TestData.field(window, "referenceTrack")).setTrack(TestData.region("genes", false,
					entry("A", 100, 200, Float.NaN, Strand.PLUS), entry("B", 500, 600, Float.NaN, Strand.PLUS)));
			((TrackLabel) TestData.field(window, "queryTrack")).setTrack(TestData.region("peaks", true,
					entry("q1", 150, 160, 2, Strand.PLUS), entry("q2", 180, 190, 4, Strand.PLUS),
					entry("q3", 550, 560, 10, Strand.PLUS), entry("q4", 900, 950, 1, Strand.PLUS)));
			window.updateRunButton();
		});
		// Clicking run leads to the summarised region being offered for saving, which savedRegion
		// captures.
		IRegion region = TestData.savedRegion(((JButton) TestData.field(window, "runButton"))::doClick);
		List<String> entries = Arrays.stream(region.getEntries()).sorted(Comparator.comparingInt(IBiologicalEntry::getStart))
				.map(e -> e.getStart() + "-" + e.getEnd() + ":" + e.getScore()).collect(Collectors.toList());
		// In this mode the entries keep the reference coordinates.
		assertEquals(List.of("100-200:3.0", "500-600:10.0"), entries);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void downstreamFindsLongQueryEndingAfterAnother() throws Exception {
		Summarize plugin = TestData.plugin(Summarize.class);
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		SummarizeWindow window = (SummarizeWindow) TestData.field(plugin, "window");
		SwingUtilities.invokeAndWait(() -> {
			// q2 starts inside A and ends after q1, so it overlaps the downstream window while q1
			// at 3000 lies past it; the result is the window itself, not A, scored with q2's 7.0.
			window.filterCombo.setSelectedItem(FilterKind.DOWNSTREAM);
			((TrackLabel) TestData.field(window, "referenceTrack")).setTrack(TestData.region("genes2", false,
					entry("A", 100, 200, Float.NaN, Strand.PLUS)));
			((TrackLabel) TestData.field(window, "queryTrack")).setTrack(TestData.region("peaks2", true,
					entry("q1", 3000, 3010, 2, Strand.PLUS), entry("q2", 150, 5000, 7, Strand.PLUS)));
			window.updateRunButton();
		});
		IRegion region = TestData.savedRegion(((JButton) TestData.field(window, "runButton"))::doClick);
		// One entry is expected, so no sort is needed.
		List<String> entries = Arrays.stream(region.getEntries())
				.map(e -> e.getStart() + "-" + e.getEnd() + ":" + e.getScore()).collect(Collectors.toList());
		// The default distance of 2000 gives the window 201..2200; only q2 overlaps it.
		assertEquals(List.of("201-2200:7.0"), entries);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
