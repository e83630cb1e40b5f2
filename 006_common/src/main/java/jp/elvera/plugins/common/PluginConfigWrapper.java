/*
 * Wraps a properties file as an auto-saving configuration: the constructor creates the file if it
 * is absent, then loads it, and from then on every property change is written back. The getters
 * that take a default store the resolved value, so reading a missing key with a default persists
 * that default. Setup failures surface as RuntimeException.
 */
package jp.elvera.plugins.common;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class PluginConfigWrapper {

    private static final Logger LOGGER = Logger.getLogger(PluginConfigWrapper.class.getName());
    private final PropertiesConfiguration config;

    public PluginConfigWrapper(String prefFilePath) {
        // Rejects null or empty paths with IllegalArgumentException before any file access.
        Validate.notEmpty(prefFilePath, "prefFilePath is null or empty.");
        Path path = Paths.get(prefFilePath);
        if (Files.notExists(path)) {
            try {
                Files.createFile(path);
                Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rw-rw-r--"));
            } catch (UnsupportedOperationException e) {
                // Reached when the file system lacks POSIX permissions; the file was already
                // created, so loading continues.
                LOGGER.log(Level.FINE, "Non POSIX environment");
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed to create " + path, e);
                throw new RuntimeException(e);
            }
        }
        try {
            config = new PropertiesConfiguration(path.toUri().toURL());
        } catch (MalformedURLException | ConfigurationException e) {
            throw new RuntimeException(e);
        }
        // From here on, each setProperty call, including those inside the getters below, saves the
        // file.
        config.setAutoSave(true);
    }

    public PropertiesConfiguration getConfig() {
        return config;
    }

    public void setProperty(String key, Object value) {
        config.setProperty(key, value);
    }
    
    public Object getProperty(String key) {
       return config.getProperty(key);
    }

    public String getString(String key) {
        return config.getString(key);
    }

    public String getString(String key, String def) {
        String result = config.getString(key, def);
        config.setProperty(key, result);
        return result;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getList(String key) {
        List result = config.getList(key);
        // Removes null and empty-string elements in place from the returned list; for example [a,
        // "", b] yields [a, b].
        CollectionUtils.filter(result, o -> o != null && StringUtils.isNotEmpty(o.toString()));
        return result;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getList(String key, List defaultValue) {
        List result = config.getList(key, defaultValue);
        // Writes the value back even when the key already existed, so with auto-save each call
        // rewrites the file.
        config.setProperty(key, result);
        return result;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        boolean result = config.getBoolean(key, defaultValue);
        config.setProperty(key, result);
        return result;
    }
}
