package jp.elvera.framework.plugin;

/**
 * Base class of plug-in loaders.
 */
public abstract class AbstractPluginLoader implements IPluginLoader {
}
