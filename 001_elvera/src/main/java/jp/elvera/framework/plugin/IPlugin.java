package jp.elvera.framework.plugin;

import java.awt.Component;

import javax.swing.Icon;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.preference.IPreference;

/**
 * A plug-in handed to the platform by a plug-in loader or built into the program.
 */
public interface IPlugin extends IIdentified {

	/**
	 * Gets the name shown to the user.
	 * @return the label
	 */
	String getLabel();

	/**
	 * Gets the icon shown beside the label.
	 * @return the icon, or null
	 */
	Icon getLabelIcon();

	/**
	 * Gets the component of this plug-in.
	 * @return the component, or null
	 */
	Component getComponent();

	/**
	 * Gets the preference of this plug-in.
	 * @return the preference, or null
	 */
	IPreference getPreference();

	/**
	 * Runs this plug-in.
	 * @param input the input of the plug-in, or null
	 */
	void execute(Object input);

	/**
	 * Releases what the last run opened.
	 */
	void dispose();
}
