/*
 * Saves the -Xmx option as the user preference key Xmx under a fixed node and flushes it so it
 * reaches the backing store at once. A failed flush is only logged, so callers never see an error.
 */
package jp.elvera.config;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

class MacOsXmxWriter implements IXmxWriter {
	private static final Logger LOGGER = Logger.getLogger(MacOsXmxWriter.class.getName());

	@Override
	public void write() {
		Preferences preferences = Preferences.userRoot().node("/jp/elvera/subioplatform/JVMOptions");
		String xmxVmOption = this.getXmxVmOption();
		preferences.put("Xmx", xmxVmOption);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			LOGGER.log(Level.WARNING, "Failed to write Xmx", e);
		}
	}
}
