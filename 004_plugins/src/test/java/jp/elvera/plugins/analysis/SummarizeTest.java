package jp.elvera.plugins.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Comparator;

import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.plugins.common.SearchModeKind;

import org.junit.jupiter.api.Test;

/**
 * Job 40: Summarize gives each reference entry the mean score of the query entries overlapping
 * it.
 */
class SummarizeTest {

	@Test
	void meanOfOverlappingQueryScores() {
		RegionImpl reference = region(entry("A", 100, 200, Float.NaN), entry("B", 500, 600, Float.NaN));
		RegionImpl query = region(entry("q1", 150, 160, 2f), entry("q2", 180, 190, 4f), entry("q3", 550, 560, 10f),
				entry("q4", 900, 950, 1f));
		RegionSummarizer summarizer = new RegionSummarizer(FilterKind.OVERLAPPING, reference, query, false, null,
				"query", SearchModeKind.WHOLE, 0, 0, SummaryMethod.MEAN, false, StrandTreat.IGNORE, 0);
		IRegion result = summarizer.buildOverlapRegion();
		IBiologicalEntry[] entries = result.getEntries();
		Arrays.sort(entries, Comparator.comparingInt(IBiologicalEntry::getStart));
		assertEquals(2, entries.length);
		assertEquals("100-200:3.0", entries[0].getStart() + "-" + entries[0].getEnd() + ":" + entries[0].getScore());
		assertEquals("500-600:10.0", entries[1].getStart() + "-" + entries[1].getEnd() + ":" + entries[1].getScore());
	}

	private static IBiologicalEntry entry(String name, int start, int end, float score) {
		return new BiologicalEntry(name, "chr1", start, end, name, score, Strand.PLUS, new Block[0]);
	}

	private static RegionImpl region(IBiologicalEntry... entries) {
		RegionImpl region = new RegionImpl("r", "r");
		region.setEntries(entries);
		return region;
	}
}
