/*
 * Checks Create Intervals on a selected four-entry region with a maximum gap of 100.
 */
package jp.elvera.plugins.analysis;

import static jp.elvera.advancedplugins.TestData.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IRegion;

import org.junit.jupiter.api.Test;

/**
 * Create Intervals merges the selected region's entries closer than the maximum gap, per
 * strand, into scored intervals offered for saving.
 */
class CreateIntervalsTest {

	@Test
	void mergesNearbyEntriesOfEachStrand() throws Exception {
		SubioPlatform.getInstance().getRegionManager().setSelectedRegion(TestData.region("peaks", true,
				entry("a", 100, 200, 1, Strand.PLUS), entry("b", 250, 300, 3, Strand.PLUS),
				entry("c", 2000, 2100, 5, Strand.PLUS), entry("d", 150, 160, 7, Strand.MINUS)));
		CreateIntervals plugin = TestData.plugin(CreateIntervals.class);
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			// With a gap of 100, a and b (50 apart) merge into 100-300 with the mean score 2.0, c
			// lies 1700 past b and stays alone, and d stays apart from a because it is on the
			// other strand.
			plugin.maxGapField.setText("100");
		});
		IRegion region = TestData.savedRegion(plugin.runButton::doClick);
		assertEquals("Intervals(peaks)", region.getName());
		// The entry order is not asserted, so entries are sorted by strand in its enum order, then
		// by start.
		List<String> intervals = Arrays.stream(region.getEntries())
				.sorted(Comparator.comparing(IBiologicalEntry::getStrand).thenComparing(IBiologicalEntry::getStart))
				.map(e -> e.getName() + e.getStrand().name() + "=" + e.getScore()).collect(Collectors.toList());
		assertEquals(List.of("chr1:100-300PLUS=2.0", "chr1:2000-2100PLUS=5.0", "chr1:150-160MINUS=7.0"), intervals);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
