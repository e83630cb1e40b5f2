package jp.elvera.advancedplugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.license.PluginReader;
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
		Path folder = TestData.ROOT.resolve("plugins/jp.elvera.advancedplugins_1.0");
		Files.copy(Path.of("src/main/plugin/plugin.xml"), folder.resolve("plugin.xml"));
		Set<String> names = new HashSet<>();
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.resolve("jp.elvera.advancedplugins_1.0.jar")))) {
			for (Class<?> type : List.of(AdvancedPluginLoader.class, EnrichmentAnalysis.class, GetSequence.class,
					PluginConfigWrapper.class)) {
				Path classes = Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
				if (Files.isDirectory(classes)) {
					try (Stream<Path> files = Files.walk(classes)) {
						for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
							String name = classes.relativize(file).toString().replace('\\', '/');
							if (names.add(name)) {
								jar.putNextEntry(new ZipEntry(name));
								Files.copy(file, (OutputStream) jar);
							}
						}
					}
				} else {
					try (JarInputStream in = new JarInputStream(Files.newInputStream(classes))) {
						for (JarEntry entry = in.getNextJarEntry(); entry != null; entry = in.getNextJarEntry()) {
							if (!entry.isDirectory() && names.add(entry.getName())) {
								jar.putNextEntry(new ZipEntry(entry.getName()));
								in.transferTo(jar);
							}
						}
					}
				}
			}
		}
		IOUtils.FOLDER_ACTIVATION_KEYS = TestData.ROOT.resolve("activationkeys").toString();

		OrderManagedPluginManager manager = new OrderManagedPluginManager();
		new PluginReader().registPlugins(manager);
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
