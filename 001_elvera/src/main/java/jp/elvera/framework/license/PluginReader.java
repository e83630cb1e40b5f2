/*
 * Scans the plugins folder and builds a PluginInformation for each subfolder from its plugin.xml.
 * It then loads the plugin's entry class from that folder's jar in a fresh class loader, asks
 * ActivationManager for a license, and registers all three with DefaultPluginManager. Each
 * subfolder is handled on its own: any exception is printed and the loop moves on to the next
 * folder. A plugin is registered only when its information and its license are both non-null.
 */
package jp.elvera.framework.license;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.plugin.DefaultPluginManager;
import jp.elvera.framework.plugin.IPluginLoader;
import jp.elvera.framework.plugin.PluginInformation;
import jp.elvera.framework.plugin.PluginLicense;

/**
 * Implementation class for plugins loader.
 */
public class PluginReader
{
    /** Class logger. */
    private static final Logger LOGGER = Logger.getLogger(PluginReader.class.getName());

    private static final String PLUGIN_XML_FILE_NAME = "plugin.xml";


    /**
     * Registers plugins into {@code DefaultPluginManager}.
     *
     * @param defaultPluginManager The {@code DefaultPluginManager} instance
     */
    public void registPlugins(DefaultPluginManager defaultPluginManager)
    {
        // A missing plugins folder is created, so listing it yields an empty array rather than
        // null.
        File pluginsFolder = new File(IOUtils.FOLDER_PLUGINS);

        if (!pluginsFolder.exists())
        {
            pluginsFolder.mkdirs();
        }

        File[] pluginFolders = pluginsFolder.listFiles();
        // listFiles returns null when the path is not a readable directory, for example if mkdirs
        // failed.
        if (pluginFolders == null)
        {
            LOGGER.warning("Cannot read plugins folder: " + pluginsFolder.getPath());
            return;
        }
        for (int i = 0; i < pluginFolders.length; i++)
        {
            File pluginFolder = pluginFolders[i];
            // Plain files at the top level are ignored, because each plugin lives in its own
            // directory.
            if (!pluginFolder.isDirectory())
            {
                continue;
            }

            try
            {
                PluginInformation pluginInformation = readPluginInformation(pluginFolder);
                // A null loader, returned when the jar is absent or loading failed, makes the
                // calls below throw. The catch then prints the exception and skips that plugin.
                IPluginLoader pluginLoaderInterfaceImpl = loadPluginLoader(pluginInformation);
                // The loader's own trial flag, ID and name feed the license lookup, together with
                // the information read from the XML.
                PluginLicense pluginLicense = ActivationManager.getPluginLicense(
                        pluginLoaderInterfaceImpl.isTrialMode(),
                        pluginLoaderInterfaceImpl.getID(),
                        pluginLoaderInterfaceImpl.getName(),
                        pluginInformation);

                // A null license from ActivationManager leaves the plugin unregistered and logs
                // nothing.
                if (pluginInformation != null && pluginLicense != null)
                {
                    defaultPluginManager.addPlugin(pluginLoaderInterfaceImpl, pluginInformation, pluginLicense);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }


    /**
     * Reads plugin.xml and get plugin information.
     *
     * @param pluginFolder The plugin folder which contains plugin.xml.
     *
     * @return The plugin information
     */
    private PluginInformation readPluginInformation(File pluginFolder)
    {
        // Both paths follow a fixed layout: for a folder named foo they are foo/plugin.xml and
        // foo/foo.jar.
        File file = new File(pluginFolder.getPath() + "/" + PLUGIN_XML_FILE_NAME);
        File jarFile = new File(pluginFolder.toString() + "/" + pluginFolder.getName() + ".jar");

        PluginXmlReader pluginXml = new PluginXmlReader(file);

        String[] dependentFileNames = pluginXml.getDependentFileNames();
        File[] dependentFiles = new File[dependentFileNames.length];

        for (int i = 0; i < dependentFiles.length; i++)
        {
            // Dependent file names from the XML are resolved relative to the plugin folder.
            dependentFiles[i] = new File(pluginFolder.getPath() + "/" + dependentFileNames[i]);
        }

        PluginInformation pluginInformation = new PluginInformation(
                pluginXml.getId(),
                pluginXml.getName(),
                pluginXml.getVersion(),
                pluginXml.getClassName(),
                pluginXml.getVendor(),
                pluginXml.getDescription(),
                dependentFiles,
                jarFile);
        return pluginInformation;
    }


    /**
     * Reads plugin's jarFile and instantiate IPluginLoader instance.
     *
     * @param pluginInformation The plugin information
     *
     * @return The instance of IPluginLoader, or {@code null} if it could not be created
     */
    private IPluginLoader loadPluginLoader(PluginInformation pluginInformation)
    {
        File jarFile = pluginInformation.getJarFile();
        Object obj = null;
        // When the jar is missing, the method returns null without creating a class loader.
        if (jarFile.exists())
        {
            URLClassLoader cl = null;
            try
            {
                URL[] urls = new URL[]{jarFile.toURI().toURL()};
                // Each plugin gets its own URLClassLoader over its own jar only, so classes from
                // different plugins load separately.
                cl = new URLClassLoader(urls);
                // The class named in plugin.xml needs an accessible no-argument constructor for
                // newInstance to succeed.
                obj = cl.loadClass(pluginInformation.getClassName()).newInstance();
                if (!(obj instanceof IPluginLoader))
                {
                    // When the object is not an IPluginLoader the loader is closed, but obj is
                    // still returned, so the cast below throws ClassCastException, which the catch
                    // in registPlugins prints.
                    closeLoader(cl);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // cl is still null here if building the URL failed, which is why closeLoader
                // checks for null.
                closeLoader(cl);
            }

        }
        return (IPluginLoader)obj;
    }


    /**
     * Closes the given class loader, if any.
     *
     * @param cl The class loader, may be {@code null}
     */
    private static void closeLoader(URLClassLoader cl)
    {
        if (cl == null)
        {
            return;
        }
        try
        {
            cl.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
