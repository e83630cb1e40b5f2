/*
 * Checks that Measurement to Region builds one region per sample group from a two-measurement
 * series.
 */
package jp.elvera.plugins.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.advancedplugins.TestSeries;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;

import org.junit.jupiter.api.Test;

/**
 * Measurement to Region makes one region per sample group of the selected data set, whose
 * entries are the located measurements of the selected list scored with the group's mean signal.
 */
class MeasurementToRegionTest {

	@Test
	void oneRegionPerSampleGroupScoredWithTheGroupMean() throws Exception {
		// G1 holds S1, S2 and G2 S3, S4: M1's means are (1+3)/2 = 2 and (10+20)/2 = 15, M2's are 2
		// and 6, the NaN in S3 being left out of G2's mean; the Gene Symbol column names the
		// entries.
		new TestSeries(new float[][] { { 1, 3, 10, 20 }, { 2, 2, Float.NaN, 6 } },
				Map.of("Gene Symbol", new String[] { "TP53", "MYC" }), 2, 2);
		MeasurementToRegion plugin = TestData.plugin(MeasurementToRegion.class);
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		// The save window's region list is read instead of saving, one line per region with its
		// entries by start.
		List<String> regions = TestData.saved(plugin.saveButton::doClick, "jp.elvera.framework.ui.SaveRegionWindow",
				w -> {
					List<String> result = new ArrayList<>();
					for (Object region : (List<?>) TestData.field(w, "regionList")) {
						result.add(((IRegion) region).getName() + Arrays.stream(((IRegion) region).getEntries())
								.sorted(Comparator.comparingInt(IBiologicalEntry::getStart))
								.map(e -> " " + e.getName() + "@" + e.getStart() + "=" + e.getScore())
								.collect(Collectors.joining()));
					}
					return result;
				});
		assertEquals(List.of("G1 TP53@1000=2.0 MYC@2000=2.0", "G2 TP53@1000=15.0 MYC@2000=6.0"), regions);
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
