package jp.elvera.framework.plugin;

import java.io.File;

/**
 * What the plugin.xml of a plug-in package tells.
 */
public class PluginInformation {

	private final String className;
	private final String providerName;
	private final String description;
	private final File jarFile;

	/**
	 * The ID, name, version and dependent files are not kept: nothing reads them.
	 *
	 * @param id the package ID
	 * @param name the package name
	 * @param version the package version
	 * @param className the class name of the loader
	 * @param providerName the vendor
	 * @param description the description (HTML or plain text)
	 * @param dependentFiles files the package needs beside its jar
	 * @param jarFile the jar of the package
	 */
	public PluginInformation(String id, String name, String version, String className, String providerName,
			String description, File[] dependentFiles, File jarFile) {
		this.className = className;
		this.providerName = providerName;
		this.description = description;
		this.jarFile = jarFile;
	}

	public String getClassName() {
		return className;
	}

	public String getProviderName() {
		return providerName;
	}

	public String getDescription() {
		return description;
	}

	public File getJarFile() {
		return jarFile;
	}

	/**
	 * Gets the page where the package is sold. plugin.xml names none, so Purchase stays off.
	 * @return the page, empty when none
	 */
	public String getPluginsPage() {
		return "";
	}
}
