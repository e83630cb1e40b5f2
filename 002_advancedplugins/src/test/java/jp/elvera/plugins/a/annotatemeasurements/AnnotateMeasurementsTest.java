/*
 * Checks that Annotate Measurements, run on a three-measurement series with a three-gene genome
 * table selected, adds one annotation column holding each measurement's gene symbol.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import static jp.elvera.advancedplugins.TestData.entry;
import static jp.elvera.advancedplugins.TestData.fake;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jp.elvera.advancedplugins.TestData;
import jp.elvera.advancedplugins.TestSeries;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.model.PlatformInformationData;
import jp.elvera.model.PlatformInformationDataMap;

import org.junit.jupiter.api.Test;

/**
 * Annotate Measurements adds to the platform a column holding, for each measurement, the
 * chosen genome column of the genome entries it lies in or up to 2000 bases upstream of.
 */
class AnnotateMeasurementsTest {

	@Test
	void annotatesTheMeasurementsNearGenomeEntries() throws Exception {
		// M1..M3 lie at 1000..1099, 2000..2099 and 3000..3099 on chr1, with one sample in one
		// group and no platform columns.
		TestSeries data = new TestSeries(new float[3][1], Map.of(), 1);
		// M1 and M2 lie before the plus-strand g1 and g3, within 2000 bases of their starts, and
		// M3 overlaps g2, giving TP53, TP53 and MYC; g1 and g3 share a symbol, so M2, near both,
		// still gets one value.
		IBiologicalEntry[] genes = { entry("g1", 2500, 2600, Float.NaN, Strand.PLUS),
				entry("g2", 3050, 3060, Float.NaN, Strand.MINUS), entry("g3", 2550, 2560, Float.NaN, Strand.PLUS) };
		PlatformInformationData symbols = new PlatformInformationData("Symbol");
		symbols.putAll(Map.of("g1", "TP53", "g2", "MYC", "g3", "TP53"));
		// The table returns all three genes for any chromosome and offers one column, id "sym"
		// shown as "Symbol", whose data is keyed by gene name.
		IBiologicalTable genome = fake(IBiologicalTable.class, Map.of("getName", "genome",
				"getChroms", new String[] { "chr1" }, "getEntries", (Function<Object[], Object>) a -> genes,
				"getColumns", new SelectableColumnModel[] { new SelectableColumnModel("sym", "Symbol", false) },
				"getColumnDataMap", (Function<Object[], Object>) a -> {
					ColumnDataMap map = new PlatformInformationDataMap();
					map.put("sym", symbols);
					return map;
				}));
		// The genome table is chosen through the platform's table manager before the plugin opens.
		SubioPlatform.getInstance().getBiologicalTableManager().setSelectedElement(genome);
		AnnotateMeasurments plugin = TestData.plugin(AnnotateMeasurments.class);
		SwingUtilities.invokeAndWait(() -> plugin.execute(null));
		AnnotateMeasurmentsWindow window = (AnnotateMeasurmentsWindow) TestData.field(plugin, "window");
		SwingUtilities.invokeAndWait(() -> {
			((SelectableColumnModel) window.columnList.getModel().getElementAt(0)).setSelected(true);
			window.updateApplyButton();
		});
		// the message that the annotation is complete
		TestData.saved(((JButton) TestData.field(window, "applyButton"))::doClick, "javax.swing.JDialog", w -> null);
		// TestSeries records each addAnnotations call, so exactly one call was made, and its
		// column is keyed by the column id.
		assertEquals(1, data.annotations.size());
		assertEquals(Map.of("M1", "TP53", "M2", "TP53", "M3", "MYC"), data.annotations.get(0).get("sym"));
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
