package jp.elvera.framework.plugin;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The list of registered plug-in loaders, with the information and licence of each, keyed by
 * loader ID. Plug-ins are handed out only from loaders whose licence is granted.
 */
public class DefaultPluginManager extends Vector<IPluginLoader> implements IPluginManager {

	private static final long serialVersionUID = 1L;

	private final Map<String, PluginInformation> informationMap = new HashMap<String, PluginInformation>();
	private final Map<String, PluginLicense> licenseMap = new HashMap<String, PluginLicense>();

	/**
	 * Registers a loader. The loader is added through {@link #add(Object)}, so a subclass that
	 * orders the list keeps its order.
	 * @param loader the loader
	 * @param information the information read from its plugin.xml
	 * @param license its licence
	 */
	public synchronized void addPlugin(IPluginLoader loader, PluginInformation information, PluginLicense license) {
		informationMap.put(loader.getID(), information);
		licenseMap.put(loader.getID(), license);
		add(loader);
	}

	public synchronized PluginInformation getPluginInformation(String id) {
		return informationMap.get(id);
	}

	public synchronized PluginLicense getPluginLicense(String id) {
		return licenseMap.get(id);
	}

	/**
	 * Creates the plug-ins of the licensed loaders, in list order, and keeps those of the type.
	 * A loader whose licence is not granted gives none.
	 */
	@Override
	public synchronized Object[] getPlugins(Class<?> type) {
		List<Object> plugins = new ArrayList<Object>();
		for (IPluginLoader loader : this) {
			PluginLicense license = licenseMap.get(loader.getID());
			if (license == null || !license.getLicensed()) {
				continue;
			}
			for (IPlugin plugin : loader.loadPlugins()) {
				if (type.isInstance(plugin)) {
					plugins.add(plugin);
				}
			}
		}
		return plugins.toArray((Object[]) Array.newInstance(type, plugins.size()));
	}
}
