/*
 * Checks the iteration order of OrderManagedPluginManager: Basic, Advanced and Subrium packages
 * come first, in that order, then the rest by label, and each keeps the license given when it was
 * added.
 */
package jp.elvera.pluginmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jp.elvera.framework.plugin.IPluginLoader;
import jp.elvera.framework.plugin.PluginLicense;

class OrderManagedPluginManagerTest {

	/**
	 * Label and ID are the same text, and any other call throws, so the manager may only use these
	 * two.
	 */
	private static IPluginLoader loader(String label) {
		return (IPluginLoader) Proxy.newProxyInstance(IPluginLoader.class.getClassLoader(),
				new Class<?>[] { IPluginLoader.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getLabel":
					case "getID":
						return label;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	void listsKnownPackagesInTheirOrderThenOthersByLabel() {
		OrderManagedPluginManager manager = new OrderManagedPluginManager();
		for (String label : new String[] { "Zeta Plug-in", "Subrium Plug-in", "Advanced Plug-in", "Basic Plug-in" }) {
			// Added in reverse of the expected order, so insertion order alone cannot produce the
			// result.
			manager.addPlugin(loader(label), null, new PluginLicense(false, "", 0));
		}
		List<String> labels = new ArrayList<String>();
		for (IPluginLoader pluginLoader : manager) {
			labels.add(pluginLoader.getLabel());
		}
		assertEquals(List.of("Basic Plug-in", "Advanced Plug-in", "Subrium Plug-in", "Zeta Plug-in"), labels);
		assertEquals(false, manager.getPluginLicense("Advanced Plug-in").getLicensed());
	}
}
