package jp.elvera.advancedplugins;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.function.Function;
import java.util.Map;

import javax.swing.JFrame;

import jp.elvera.PluginTestSupport;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.DefaultBiologicalTableManager;
import jp.elvera.framework.model.DefaultSeriesManager;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.plugin.IPlugin;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SaveRegionWindow;
import jp.elvera.plugins.common.PluginConfigWrapper;
import jp.elvera.ui.component.ComponentUtilities;

/**
 * Helpers of the Advanced Plug-in tests (beside those of {@link PluginTestSupport}): the plug-ins
 * the package's loader creates, regions, and the region lists that the plug-ins save.
 */
public final class TestData extends PluginTestSupport {

	/** The regions of the region tree, by ID. */
	private static final Map<Object, IRegion> REGIONS = new HashMap<>();

	/** The folder the tests write into; the package's settings file is in its plugins folder. */
	public static final Path ROOT;

	static {
		try {
			ROOT = Files.createTempDirectory("advancedplugins");
			IOUtils.FOLDER_PLUGINS = ROOT.resolve("plugins").toString();
			IOUtils.FOLDER_TEMPORARY = ROOT.resolve("Temp").toString();
			Files.createDirectories(ROOT.resolve("plugins/jp.elvera.advancedplugins_1.0"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// the save windows show the region tree
		RegionItemTreeNode root = new RegionItemTreeNode(RegionItemTreeNode.Kind.FOLDER, RegionItemTreeNode.REGION_ROOT_NAME);
		SubioPlatform.getInstance().getRegionManager().setRegionTree(fake(IRegionTree.class, Map.of("getRegionTreeNode", root,
				"getRegion", (Function<Object[], Object>) a -> REGIONS.get(a[0]))));
		setPlatformField("biologicalTableManager", new DefaultBiologicalTableManager());
		setPlatformField("seriesManager", new DefaultSeriesManager());
		setPlatformField("mainFrame", new JFrame());
		// the look and feel's icons and colours, as the program installs them at start
		FrameworkComponentUtilities.installDefaults();
		ComponentUtilities.installDefaults();
	}

	private TestData() {
	}

	/**
	 * @return the plug-in of the given class among those the package's loader creates
	 */
	public static <T> T plugin(Class<T> type) {
		for (IPlugin plugin : new AdvancedPluginLoader().loadPlugins()) {
			if (type.isInstance(plugin)) {
				return type.cast(plugin);
			}
		}
		throw new AssertionError(type + " is not loaded");
	}

	/**
	 * @return the package's settings, which the plug-ins the loader creates next read
	 */
	public static PluginConfigWrapper settings() {
		return new PluginConfigWrapper(AdvancedPluginLoader.SETTINGS_PATH);
	}

	/**
	 * @return an entry of chr1 without blocks
	 */
	public static IBiologicalEntry entry(String name, int start, int end, float score, Strand strand) {
		return new BiologicalEntry(name, "chr1", start, end, name, score, strand, new Block[0]);
	}

	/**
	 * @return a region of the entries, in the region tree under its name as ID
	 */
	public static RegionImpl region(String name, boolean valued, IBiologicalEntry... entries) {
		RegionImpl region = new RegionImpl(name, name);
		region.setEntries(entries);
		region.setValued(valued);
		REGIONS.put(name, region);
		return region;
	}

	/**
	 * Runs the action on the event thread and waits for the Save Region window it opens.
	 *
	 * @return the region that the window saves; the window is closed
	 */
	public static IRegion savedRegion(Runnable action) throws Exception {
		return saved(action, SaveRegionWindow.class.getName(), w -> (IRegion) field(w, "region"));
	}
}
