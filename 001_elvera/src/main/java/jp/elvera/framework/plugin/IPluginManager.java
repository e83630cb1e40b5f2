package jp.elvera.framework.plugin;

/**
 * The plug-in loaders registered in the platform.
 */
public interface IPluginManager extends Iterable<IPluginLoader> {

	/**
	 * Gets the plug-ins of a type from the licensed loaders.
	 * @param type the plug-in type
	 * @return an array of that component type, holding the plug-ins of that type
	 */
	Object[] getPlugins(Class<?> type);
}
