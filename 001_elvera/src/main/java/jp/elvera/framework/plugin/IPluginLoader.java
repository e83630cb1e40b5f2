package jp.elvera.framework.plugin;

import javax.swing.Icon;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;
import jp.elvera.framework.preference.IPreference;

/**
 * The entry class of a plug-in package, named in its plugin.xml and created by
 * {@code PluginReader}. {@link #getID()} is the package's licence ID.
 */
public interface IPluginLoader extends IIdentified, INamed {

	/**
	 * Tells whether the package runs in trial mode.
	 * @return true in trial mode
	 */
	boolean isTrialMode();

	/**
	 * Creates the plug-ins of this package.
	 * @return the plug-ins
	 */
	IPlugin[] loadPlugins();

	/**
	 * Gets the package name shown to the user.
	 * @return the label
	 */
	String getLabel();

	/**
	 * Gets the icon of the package.
	 * @return the icon, or null
	 */
	Icon getLabelIcon();

	/**
	 * Gets the preference of the package.
	 * @return the preference, or null
	 */
	IPreference getPreference();
}
