package jp.elvera.advancedplugins;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.plugin.IPlugin;
import jp.elvera.framework.plugin.IPluginLoader;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.plugins.analysis.CreateIntervals;
import jp.elvera.plugins.analysis.GenesTiedInParameter;
import jp.elvera.plugins.analysis.GenomicLocationFilter;
import jp.elvera.plugins.analysis.MeasurementToRegion;
import jp.elvera.plugins.analysis.Summarize;
import jp.elvera.plugins.a.annotatemeasurements.AnnotateMeasurments;
import jp.elvera.plugins.enrichment.EnrichmentAnalysis;
import jp.elvera.plugins.findcorrelatedregions.FindCorrelatedRegions;
import jp.elvera.plugins.findmirnatargets.FindMiRNATargets;
import jp.elvera.plugins.a.pathway.PathwayEditToolPlugin;
import jp.elvera.plugins.regionscorefilter.RegionScoreFilter;
import jp.elvera.plugins.scatterplotofregions.ScatterPlotOfRegions;
import jp.elvera.plugins.b.FindRegionsFromSequence;
import jp.elvera.plugins.b.GetSequence;
import jp.elvera.plugins.common.PluginConfigWrapper;

/**
 * Loads Advanced Plug-in Package.
 */
public class AdvancedPluginLoader implements IPluginLoader {
	/** The current version of this jar */
	private static final String VERSION = "1.0";
	/** Name of the plug-in */
	private static final String LABEL = "Advanced Plug-in";
	/** The name of this plug-in */
	private static final String NAME = AdvancedPluginLoader.class.getName() + "_" + VERSION;
	/** The id for Advanced Plug-in */
	private final String id = "305-01";
	/** The icon of this plug-in */
	private ImageIcon icon;
	/** The path to the directory this plug-in uses */
	private static final String PLUGIN_DIR = String.format("%1$s%2$s%3$s", IOUtils.FOLDER_PLUGINS, File.separator,
			"jp.elvera.advancedplugins_" + VERSION);
	/**
	 * Full path to the settings file.
	 */
	public static final String SETTINGS_PATH = String.format("%1$s%2$s%3$s", PLUGIN_DIR, File.separator,
			"settings.prefs");

	/**
	 * Initializes AdvancedPluginLoader.
	 */
	public AdvancedPluginLoader() {
	}

	/**
	 * Indicates whether Sub-IO is running in Trial mode.
	 * @return true if we are running in Trial mode; false otherwise.
	 */
	@Override
	public boolean isTrialMode() {
		return false;
	}

	/**
	 * Loads the Advanced Plug-in.
	 * @return the array of the IPlugin interface objects
	 */
	@Override
	public IPlugin[] loadPlugins() {
		// Load the icon
		icon = new ImageIcon(AdvancedPluginLoader.class.getClassLoader().getResource("icons/Icon_AdvancedPlugin_16.png"));
		// One wrapper is shared by every plug-in that takes one, so they all read and write the
		// same settings file under the plug-in directory.
		final PluginConfigWrapper wrapper = new PluginConfigWrapper(SETTINGS_PATH);
		// Each call builds new plug-in instances, all holding the same icon object.
		return new IPlugin[] { 
				new EnrichmentAnalysis(icon), 
				new PathwayEditToolPlugin(icon),
				new GenesTiedInParameter(icon), 
				new GenomicLocationFilter(icon),
				new MeasurementToRegion(icon),
				new Summarize(icon),
				new CreateIntervals(icon),
				new RegionScoreFilter(icon, wrapper),
				new GetSequence(icon, wrapper),
				new FindRegionsFromSequence(icon, wrapper),
				new FindMiRNATargets(icon, wrapper),
				new FindCorrelatedRegions(icon, wrapper),
				new ScatterPlotOfRegions(icon, wrapper),
				new AnnotateMeasurments(icon),
				};
	}

	/**
	 * Gets the user friendly name of the Advanced Plug-in.
	 * @return the label of the Advanced Plug-in.
	 */
	@Override
	public String getLabel() {
		return LABEL;
	}

	/**
	 * Gets the user friendly icon for Advanced Plug-in.
	 * @return the icon for Advanced Plug-in
	 */
	@Override
	public Icon getLabelIcon() {
		// Null until loadPlugins has run, because the icon is only assigned there; a later call to
		// loadPlugins replaces it with a new icon object.
		return icon;
	}

	/**
	 * Gets plug-in preference.
	 * @return preference object for Advanced Plug-in, or null.
	 */
	@Override
	public IPreference getPreference() {
		// Always null here; the plug-ins that store settings do so through the wrapper given to
		// them.
		return null;
	}

	/**
	 * Gets the system name of this plug-in.
	 * @return the system name of this plug-in including its version
	 */
	public String getName() {
		// Built from the class name and VERSION, giving
		// "jp.elvera.advancedplugins.AdvancedPluginLoader_1.0". VERSION also names the plug-in
		// directory "jp.elvera.advancedplugins_1.0", so changing it moves SETTINGS_PATH away from
		// earlier saved settings.
		return NAME;
	}

	/**
	 * Gets the id for Advanced Plug-in.
	 * @return the id for Advanced Plug-in
	 */
	public String getID() {
		return id;
	}
}
