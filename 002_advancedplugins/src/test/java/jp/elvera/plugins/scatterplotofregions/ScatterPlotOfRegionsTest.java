/*
 * Drives Scatter Plot of Regions with two region lists named in the saved settings. Each case
 * clicks Run and reads the points from the graph panel once it holds any. One case pairs entries
 * by overlap. The other pairs them by the Downstream position within a saved distance, and puts
 * those settings back afterwards.
 */
package jp.elvera.plugins.scatterplotofregions;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.advancedplugins.TestData.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.plugins.common.PluginConfigWrapper;

import org.junit.jupiter.api.Test;

/**
 * Scatter Plot of Regions plots, for each entry of the first region list, its score
 * against the scores of the overlapping entries of the second.
 */
class ScatterPlotOfRegionsTest {

	@Test
	void plotsTheScoresOfOverlappingEntries() throws Exception {
		TestData.region("A", true, entry("a1", 100, 200, 1, Strand.PLUS), entry("a2", 500, 600, 2, Strand.PLUS),
				entry("a3", 900, 950, 3, Strand.PLUS));
		// b1 overlaps a1, and b2 overlaps a2 even though it is on the minus strand. b3 overlaps
		// nothing and a3 has no partner, so two points are expected.
		TestData.region("B", true, entry("b1", 150, 160, 10, Strand.PLUS), entry("b2", 550, 560, 20, Strand.MINUS),
				entry("b3", 2000, 2100, 30, Strand.PLUS));
		PluginConfigWrapper config = TestData.settings();
		config.setProperty("scatterPlotOfRegions.region1", "A");
		config.setProperty("scatterPlotOfRegions.region2", "B");
		ScatterPlotOfRegions plugin = TestData.plugin(ScatterPlotOfRegions.class);
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		ScatterPlotOfRegionsWindow window = (ScatterPlotOfRegionsWindow) TestData.field(plugin, "window");
		SwingUtilities.invokeAndWait(() -> button(window, "Run").doClick());
		TestData.await(() -> window.graphPanel.entries != null && !window.graphPanel.entries.isEmpty());
		// Each point is written as its two names and x,y, where x is the region-1 score and y the
		// region-2 score. Sorting makes the check independent of plot order.
		List<String> points = window.graphPanel.entries.stream()
				.map(p -> p.getRegion1Entry().getName() + "-" + p.getRegion2Entry().getName() + "=" + p.x + "," + p.y)
				.sorted().collect(Collectors.toList());
		assertEquals(List.of("a1-b1=1.0,10.0", "a2-b2=2.0,20.0"), points);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}

	@Test
	void downstreamFindsALongEntryWithinTheSavedDistance() throws Exception {
		TestData.region("A", true, entry("a1", 100, 200, 1, Strand.PLUS));
		// a1 ends at 200, so the window reaches 100 past it. b1 starts at 400, beyond the window,
		// and b3 starts further still. b2 starts before a1's end but spans the window, so only b2
		// is found.
		TestData.region("B", true, entry("b1", 400, 450, 10, Strand.PLUS), entry("b2", 150, 5000, 20, Strand.PLUS),
				entry("b3", 900, 950, 30, Strand.PLUS));
		PluginConfigWrapper config = TestData.settings();
		config.setProperty("scatterPlotOfRegions.region1", "A");
		config.setProperty("scatterPlotOfRegions.region2", "B");
		config.setProperty("scatterPlotOfRegions.relativePosition", "Downstream");
		config.setProperty("scatterPlotOfRegions.distance", 100);
		try {
			ScatterPlotOfRegions plugin = TestData.plugin(ScatterPlotOfRegions.class);
			SwingUtilities.invokeAndWait(() -> plugin.execute(null));
			ScatterPlotOfRegionsWindow window = (ScatterPlotOfRegionsWindow) TestData.field(plugin, "window");
			SwingUtilities.invokeAndWait(() -> button(window, "Run").doClick());
			TestData.await(() -> window.graphPanel.entries != null && !window.graphPanel.entries.isEmpty());
			assertEquals(List.of("b2"), window.graphPanel.entries.stream().map(p -> p.getRegion2Entry().getName())
					.collect(Collectors.toList()));
			SwingUtilities.invokeAndWait(plugin::dispose);
		} finally {
			config.setProperty("scatterPlotOfRegions.relativePosition", "Overlapping");
			config.setProperty("scatterPlotOfRegions.distance", 1000);
		}
	}
}
