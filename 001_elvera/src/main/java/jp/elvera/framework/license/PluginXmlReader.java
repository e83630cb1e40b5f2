package jp.elvera.framework.license;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * Reads the plugin.xml of a plug-in package:
 * <pre>
 * &lt;plugin&gt;
 *   &lt;id&gt;305-01&lt;/id&gt;
 *   &lt;name&gt;jp.elvera.advancedplugins.AdvancedPluginLoader_1.0&lt;/name&gt;
 *   &lt;version&gt;1.0&lt;/version&gt;
 *   &lt;class&gt;jp.elvera.advancedplugins.AdvancedPluginLoader&lt;/class&gt;
 *   &lt;vendor&gt;...&lt;/vendor&gt;
 *   &lt;description&gt;...&lt;/description&gt;
 *   &lt;dependencies&gt;&lt;file&gt;...&lt;/file&gt;&lt;/dependencies&gt;  (optional)
 * &lt;/plugin&gt;
 * </pre>
 */
public class PluginXmlReader
{
    private final XMLConfiguration config = new XMLConfiguration();

    /**
     * Reads the file.
     *
     * @param file The plugin.xml file
     * @throws IllegalArgumentException if the file cannot be read
     */
    public PluginXmlReader(File file)
    {
        config.setDelimiterParsingDisabled(true);
        try
        {
            config.load(file);
        }
        catch (ConfigurationException e)
        {
            throw new IllegalArgumentException("Cannot read " + file, e);
        }
    }

    public String getId()
    {
        return config.getString("id");
    }

    public String getName()
    {
        return config.getString("name");
    }

    public String getVersion()
    {
        return config.getString("version");
    }

    public String getClassName()
    {
        return config.getString("class");
    }

    public String getVendor()
    {
        return config.getString("vendor", "");
    }

    public String getDescription()
    {
        return config.getString("description", "");
    }

    /**
     * Gets the names of the files the package needs beside its jar, relative to its folder.
     *
     * @return The file names, empty when none
     */
    public String[] getDependentFileNames()
    {
        return config.getStringArray("dependencies.file");
    }
}
