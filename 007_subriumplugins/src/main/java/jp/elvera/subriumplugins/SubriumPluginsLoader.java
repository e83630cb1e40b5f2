package jp.elvera.subriumplugins;

import java.io.File;

import javax.swing.Icon;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.plugin.AbstractPluginLoader;
import jp.elvera.framework.plugin.IPlugin;
import jp.elvera.framework.preference.IPreference;

/**
 * Subrium Plug-in loader. 
 */
public class SubriumPluginsLoader extends AbstractPluginLoader {
	private static final String VERSION = "1.0";
	private static final String LABEL = "Subrium Plug-in";
	/**
	 * Combines class name and version, e.g. "jp.elvera.subriumplugins.SubriumPluginsLoader_1.0", so
	 * a version change also changes the module name.
	 */
	private static final String pluginName = SubriumPluginsLoader.class.getName() + "_" + VERSION;
	private final String pluginId = "999-01";
	
	/**
	 * The folder name carries VERSION, so raising it moves the plug-in folder and orphans any
	 * settings kept under the old one.
	 */
	public static final String PLUGIN_FOLDER = String.format("%1$s%2$s%3$s", IOUtils.FOLDER_PLUGINS, File.separator, "jp.elvera.subriumplugins_" + VERSION);
	/**
	 * Resolves to PLUGIN_FOLDER/settings.prefs, so it follows any change to VERSION.
	 */
	public static final String SETTINGS_FILE = String.format("%1$s%2$s%3$s", PLUGIN_FOLDER, File.separator, "settings.prefs");
	
	@Override
	public boolean isTrialMode() {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPlugin[] loadPlugins() {
		// Each call builds new plug-in instances.
		return new IPlugin[] {
				new SoftFilePlugin(),
				// more action plugins can be added
			   };
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLabel() {
		return LABEL;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Icon getLabelIcon() {
		return SubriumIcons.getIcon();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPreference getPreference() {
		return null;
	}
	
	/**
	 * Returns the ID of this module.
	 * @return the ID of module
	 */
	@Override
	public String getID() {
		return pluginId;
	}
	
	/**
	 * Returns the name of this module.
	 * @return the name of module
	 */
	@Override
	public String getName() {
		return pluginName;
	}
	

}
