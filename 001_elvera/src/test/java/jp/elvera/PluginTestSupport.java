package jp.elvera;

import java.awt.Window;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.swing.SwingUtilities;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.license.PluginReader;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SaveMeasurementListWindow;
import jp.elvera.pluginmanagement.OrderManagedPluginManager;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * Helpers of the plug-in packages' tests (002, 003 and 007 take them through this module's test
 * jar): fake model objects, waiting for the event thread and for the windows that plug-ins open,
 * the platform's fields, and a plug-in package laid out and registered.
 */
public class PluginTestSupport {

	protected PluginTestSupport() {
	}

	/**
	 * Waits until the condition, tested on the event thread, holds (a background job and its done
	 * step have run).
	 */
	public static void await(BooleanSupplier condition) throws Exception {
		ProgramDriver.waitFor(10, condition::getAsBoolean);
	}

	/**
	 * Waits until the mouse block that a window shows while it calculates is taken down.
	 */
	public static void awaitMouseUnblocked() throws Exception {
		Field shown = FrameworkComponentUtilities.class.getDeclaredField("interceptorShown");
		shown.setAccessible(true);
		await(() -> {
			try {
				return !shown.getBoolean(null);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Sets a field of the platform (its series, table or preference manager).
	 */
	public static void setPlatformField(String name, Object value) {
		try {
			Field field = SubioPlatform.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(SubioPlatform.getInstance(), value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the showing window of the class (by name: the plug-ins' own classes), once there is
	 *         one (up to 10 s)
	 */
	public static Window window(String windowClass) throws Exception {
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window.getClass().getName().equals(windowClass)) {
					return window;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError(windowClass + " did not open");
	}

	/**
	 * Runs the action on the event thread and waits for the modal window of the class that it
	 * opens.
	 *
	 * @return the function of the window, applied on the event thread before the window is closed
	 */
	public static <T> T saved(Runnable action, String windowClass, Function<Window, T> read) throws Exception {
		SwingUtilities.invokeLater(action);
		Window window = window(windowClass);
		Object[] value = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			value[0] = read.apply(window);
			window.dispose();
		});
		@SuppressWarnings("unchecked")
		T result = (T) value[0];
		return result;
	}

	/**
	 * Runs the action on the event thread and waits for the Save Measurement List window it opens.
	 *
	 * @return the list that the window saves; the window is closed
	 */
	public static IMeasurementList savedList(Runnable action) throws Exception {
		return saved(action, SaveMeasurementListWindow.class.getName(), w -> (IMeasurementList) field(w, "measurementList"));
	}

	/**
	 * @return the value of the object's field of that name (declared in its class or a super class)
	 */
	public static Object field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * @return the IDs of the measurements of the list
	 */
	public static Set<String> ids(IMeasurementList list) {
		return list.stream().map(IMeasurement::getID).collect(Collectors.toSet());
	}

	/**
	 * Lays out a plug-in package in root/plugins/folder as the build does (the module's
	 * src/main/plugin/plugin.xml and folder.jar of the class folders or jars that hold the classes),
	 * and registers the packages of root/plugins as the program's plug-in reader does.
	 *
	 * @return the plug-in manager that the packages are registered in
	 */
	public static OrderManagedPluginManager registerPackage(Path root, String folder, Class<?>... classes) throws Exception {
		Path packageFolder = Files.createDirectories(root.resolve("plugins").resolve(folder));
		Files.copy(Path.of("src/main/plugin/plugin.xml"), packageFolder.resolve("plugin.xml"));
		Set<String> names = new HashSet<>();
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(packageFolder.resolve(folder + ".jar")))) {
			for (Class<?> type : classes) {
				Path location = Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
				if (Files.isDirectory(location)) {
					try (Stream<Path> files = Files.walk(location)) {
						for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
							String name = location.relativize(file).toString().replace('\\', '/');
							if (names.add(name)) {
								jar.putNextEntry(new ZipEntry(name));
								Files.copy(file, (OutputStream) jar);
							}
						}
					}
				} else {
					try (JarInputStream in = new JarInputStream(Files.newInputStream(location))) {
						for (JarEntry entry = in.getNextJarEntry(); entry != null; entry = in.getNextJarEntry()) {
							if (!entry.isDirectory() && names.add(entry.getName())) {
								jar.putNextEntry(new ZipEntry(entry.getName()));
								in.transferTo(jar);
							}
						}
					}
				}
			}
		}
		IOUtils.FOLDER_PLUGINS = root.resolve("plugins").toString();
		IOUtils.FOLDER_ACTIVATION_KEYS = root.resolve("activationkeys").toString();
		OrderManagedPluginManager manager = new OrderManagedPluginManager();
		new PluginReader().registPlugins(manager);
		return manager;
	}

	/**
	 * An implementation of the interface that answers a method by its name: a value, or a function
	 * of the arguments; other methods give null, false or 0.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return String.valueOf(answers.getOrDefault("getName", type.getSimpleName()));
			default:
				break;
			}
			Object answer = answers.get(method.getName());
			if (answer instanceof Function) {
				return ((Function<Object[], Object>) answer).apply(args);
			}
			if (answer != null) {
				return answer;
			}
			Class<?> r = method.getReturnType();
			if (!r.isPrimitive() || r == void.class) {
				return null;
			}
			return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : (Object) 0f;
		});
	}
}
