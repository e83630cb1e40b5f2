package jp.elvera.basicplugins;

import java.io.File;

import javax.swing.Icon;

import jp.elvera.basicplugins.allpairs.CompareOneToAllPlugin;
import jp.elvera.basicplugins.allpairs.ComparePairsPlugin;
import jp.elvera.basicplugins.anova.AnovaPlugin;
import jp.elvera.basicplugins.anova.Compare2GroupsPlugin;
import jp.elvera.basicplugins.anova.CompareToControlPlugin;
import jp.elvera.basicplugins.anova.FindSimilarPatternsPlugin;
import jp.elvera.basicplugins.anova.PcaPlugin;
import jp.elvera.basicplugins.anova.TreeClusteringPlugin;
import jp.elvera.basicplugins.filter.FilterPlugin;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.plugin.AbstractPluginLoader;
import jp.elvera.framework.plugin.IPlugin;
import jp.elvera.framework.preference.IPreference;

/**
 * Loads the Basic Plug-in package: filter, group comparisons, ANOVA, PCA, clustering and pattern
 * search.
 */
public class BasicPluginsLoader extends AbstractPluginLoader {

	private static final String VERSION = "1.0";

	private static final String LABEL = "Basic Plug-in";

	/** Class name and version, e.g. "jp.elvera.basicplugins.BasicPluginsLoader_1.0". */
	private static final String NAME = BasicPluginsLoader.class.getName() + "_" + VERSION;

	private static final String ID = "303-01";

	/** The folder of this package under the plug-in folder. */
	public static final String PLUGIN_FOLDER = String.format("%1$s%2$s%3$s", IOUtils.FOLDER_PLUGINS,
			File.separator, "jp.elvera.basicplugins_" + VERSION);

	/** Full path of the settings file, PLUGIN_FOLDER/settings.prefs. */
	public static final String instance = String.format("%1$s%2$s%3$s", PLUGIN_FOLDER, File.separator,
			"settings.prefs");

	@Override
	public boolean isTrialMode() {
		return false;
	}

	/**
	 * Each call builds new plug-in instances.
	 */
	@Override
	public IPlugin[] loadPlugins() {
		return new IPlugin[] {
				new FilterPlugin(),
				new Compare2GroupsPlugin(),
				new CompareToControlPlugin(),
				new AnovaPlugin(),
				new ComparePairsPlugin(),
				new CompareOneToAllPlugin(),
				new PcaPlugin(),
				new TreeClusteringPlugin(),
				new FindSimilarPatternsPlugin(),
		};
	}

	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public Icon getLabelIcon() {
		return PluginIcons.getIcon();
	}

	@Override
	public IPreference getPreference() {
		return null;
	}

	/**
	 * @return the licence ID of this package
	 */
	@Override
	public String getID() {
		return ID;
	}

	/**
	 * @return the name of this package including its version
	 */
	@Override
	public String getName() {
		return NAME;
	}
}
