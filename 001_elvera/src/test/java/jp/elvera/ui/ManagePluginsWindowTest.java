/*
 * Drives the plug-in manager set-up of SubioPlatform and the Manage Plug-ins window, which needs a
 * display. One test checks that the platform's private initPluginManager builds the manager class
 * given to the setter. The other writes a package folder with plugin.xml and a jar holding Loader,
 * and points the plug-in and activation-key folders at a temporary directory. It then rebuilds the
 * manager, opens the window against a local license server, and expects the package to be listed
 * unlicensed and an entered key to be refused without leaving a key file.
 */
package jp.elvera.ui;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.findAll;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.license.ActivationManager;
import jp.elvera.framework.plugin.AbstractPluginLoader;
import jp.elvera.framework.plugin.IPlugin;
import jp.elvera.framework.plugin.IPluginLoader;
import jp.elvera.framework.plugin.IPluginManager;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.pluginmanagement.OrderManagedPluginManager;
import stubs.license.LicenseServer;

class ManagePluginsWindowTest {

	/** The loader of the package laid out below. */
	public static class Loader extends AbstractPluginLoader {
		public boolean isTrialMode() { return false; }
		/**
		 * An AssertionError here marks any attempt to load the plug-ins of the unlicensed package.
		 */
		public IPlugin[] loadPlugins() { throw new AssertionError("an unlicensed package is not loaded"); }
		public String getLabel() { return "Test Plug-in"; }
		public Icon getLabelIcon() { return null; }
		public IPreference getPreference() { return null; }
		/**
		 * ID and name match the id and name elements of the plugin.xml written by the test.
		 */
		public String getID() { return "900-01"; }
		public String getName() { return "test_1.0"; }
	}

	/** A plug-in manager of its own, not derived from the default one. */
	public static class OwnPluginManager implements IPluginManager {
		/**
		 * Empty: the startup test only checks which class the platform instantiated.
		 */
		public Iterator<IPluginLoader> iterator() { return Collections.emptyIterator(); }
		public Object[] getPlugins(Class<?> type) { return new Object[0]; }
	}

	@TempDir
	Path dir;

	/** Waits (up to 10 s) for the shown dialog of the title and gives its components of the type. */
	private static <T extends Component> List<T> await(String title, Class<T> type) throws Exception {
		List<T> found = new ArrayList<T>();
		// The search is repeated on each poll, and earlier hits are cleared, because the dialog
		// may not be shown yet.
		waitFor(10, () -> {
			found.clear();
			for (Window window : Window.getWindows()) {
				// Only a showing JDialog with exactly this title counts, so hidden or disposed
				// dialogs from earlier steps are skipped.
				if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
					found.addAll(findAll(window, type));
				}
			}
			return !found.isEmpty();
		});
		return found;
	}

	@Test
	void startupTakesAPluginManagerThatTheSetterAccepted() throws Exception {
		SubioPlatform platform = SubioPlatform.getInstance();
		platform.setPluginManagerClass(OwnPluginManager.class);
		// initPluginManager is private, so it is reached by reflection once the class has been
		// set.
		Method init = SubioPlatform.class.getDeclaredMethod("initPluginManager");
		init.setAccessible(true);
		init.invoke(platform);
		assertTrue(platform.getPluginManager() instanceof OwnPluginManager);
	}

	@Test
	void listsThePackageUnlicensedAndShowsTheRefusedActivation() throws Exception {
		Path folder = Files.createDirectories(dir.resolve("plugins/test_1.0"));
		Files.writeString(folder.resolve("plugin.xml"), "<plugin><id>900-01</id><name>test_1.0</name><version>1.0</version>"
				+ "<class>" + Loader.class.getName() + "</class><vendor>Tester</vendor><description>A test package</description></plugin>");
		// The entry path is the class's binary name with slashes, and the bytes come from the
		// test's own class path.
		String entry = Loader.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.resolve("test_1.0.jar")))) {
			jar.putNextEntry(new ZipEntry(entry));
			jar.write(Loader.class.getClassLoader().getResourceAsStream(entry).readAllBytes());
		}
		// These folders are set before the manager is rebuilt, so it can find the package written
		// above.
		IOUtils.FOLDER_PLUGINS = dir.resolve("plugins").toString();
		IOUtils.FOLDER_ACTIVATION_KEYS = dir.resolve("activationkeys").toString();
		// The plug-in manager as the program's start makes it.
		SubioPlatform platform = SubioPlatform.getInstance();
		platform.setPluginManagerClass(OrderManagedPluginManager.class);
		Method init = SubioPlatform.class.getDeclaredMethod("initPluginManager");
		init.setAccessible(true);
		init.invoke(platform);

		try (LicenseServer server = new LicenseServer(0)) {
			// The activation request goes to the local server through this property, and the
			// finally block clears it so later tests do not inherit it.
			System.setProperty(ActivationManager.ACTION_URL_PROPERTY, server.getActionURL());
			// The window is created later on the event thread; the awaits below poll until it
			// shows.
			SwingUtilities.invokeLater(() -> new ManagePluginsWindow(null));
			JList<?> list = await("Manage Plug-ins", JList.class).get(0);
			List<JTextField> fields = await("Manage Plug-ins", JTextField.class);
			List<JButton> buttons = await("Manage Plug-ins", JButton.class);
			// The Activate button is found now and clicked only after the key has been typed.
			JButton activate = buttons.stream().filter(b -> b.getText().equals("Activate")).findFirst().get();
			onEdt(() -> {
				// One package is listed; field 0 shows the vendor from plugin.xml, field 1 shows
				// n/a, and field 2 is where the key is typed.
				assertEquals(1, list.getModel().getSize());
				assertEquals("Tester", fields.get(0).getText());
				assertEquals("n/a", fields.get(1).getText());
				assertEquals("", fields.get(2).getText());
				assertFalse(buttons.stream().filter(b -> b.getText().equals("Preferences...")).findFirst().get().isEnabled());
				fields.get(2).setText("ABCD-1234");
				return null;
			});
			// Clicked through invokeLater, so the test thread stays free to wait for the modal
			// error dialog that follows.
			SwingUtilities.invokeLater(activate::doClick);
			JOptionPane refusal = await("An Error Has Occurred.", JOptionPane.class).get(0);
			assertTrue(refusal.getMessage().toString().startsWith("An error has occurred on Activation."));
			// Setting the pane's value closes its dialog, as pressing OK does.
			onEdt(() -> { refusal.setValue(JOptionPane.OK_OPTION); return null; });
			// The activation log may be saved; cancelled here.
			JFileChooser chooser = await("Save", JFileChooser.class).get(0);
			onEdt(() -> { chooser.cancelSelection(); return null; });
			// A refused key must leave no file; a missing folder counts as zero files.
			assertEquals(0, dir.resolve("activationkeys").toFile().exists() ? dir.resolve("activationkeys").toFile().list().length : 0);
			onEdt(() -> { SwingUtilities.getWindowAncestor(list).dispose(); return null; });
		} finally {
			System.clearProperty(ActivationManager.ACTION_URL_PROPERTY);
		}
	}
}
