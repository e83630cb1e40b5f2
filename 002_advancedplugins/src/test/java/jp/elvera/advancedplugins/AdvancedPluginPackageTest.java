package jp.elvera.advancedplugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.plugin.IPlugin;
import jp.elvera.framework.plugin.IPluginLoader;
import jp.elvera.pluginmanagement.OrderManagedPluginManager;
import jp.elvera.plugins.b.GetSequence;
import jp.elvera.plugins.common.PluginConfigWrapper;
import jp.elvera.plugins.enrichment.EnrichmentAnalysis;

import org.junit.jupiter.api.Test;

/**
 * The Advanced Plug-in package, laid out as the build does it (plugin.xml and one jar of the 002,
 * 004, 005 and 006 classes), is read by the program's plug-in reader unlicensed, and its loader
 * creates the fourteen plug-ins.
 */
class AdvancedPluginPackageTest {

	@Test
	void thePackageLoadsWithItsFourteenPlugins() throws Exception {
		// the classes of 002, 004, 005 and 006
		OrderManagedPluginManager manager = TestData.registerPackage(TestData.ROOT, "jp.elvera.advancedplugins_1.0",
				AdvancedPluginLoader.class, EnrichmentAnalysis.class, GetSequence.class, PluginConfigWrapper.class);
		assertEquals(1, manager.size());
		IPluginLoader loader = manager.get(0);
		assertEquals("Advanced Plug-in", loader.getLabel());
		assertFalse(manager.getPluginLicense(loader.getID()).getLicensed());
		assertEquals(0, ((IActionPlugin[]) manager.getPlugins(IActionPlugin.class)).length);
		List<String> labels = Arrays.stream(loader.loadPlugins()).map(IPlugin::getLabel).collect(Collectors.toList());
		assertEquals(List.of("Enrichment Analysis", "Pathway Edit Tool", "Genes Tied in Parameter",
				"Genomic Location Filter", "Measurement to Region", "Summarize", "Create Intervals", "Region Score Filter",
				"Get Sequence", "Find Regions from Seq", "Find miRNA Targets", "Find Correlated Regions",
				"Scatter Plot of Regions", "Annotate Measurements"), labels);
	}
}
