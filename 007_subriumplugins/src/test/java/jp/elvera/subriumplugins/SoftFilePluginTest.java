/*
 * Checks the SOFT file plug-in from package to written file. The package is registered in a temp
 * folder, and the test checks its single loader, its provider and its unlicensed state. The
 * plug-in is then loaded straight from the loader and run against a small series built from proxy
 * fakes. The fakes answer model methods by name from a map, so each expected SOFT line traces back
 * to one of those answers. A second test cancels a writer on the event thread and passes as long
 * as nothing is thrown.
 */
package jp.elvera.subriumplugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.PluginTestSupport;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IPlatform;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISetupParameter;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.plugin.IPluginLoader;
import jp.elvera.framework.plugin.PluginLicense;
import jp.elvera.pluginmanagement.OrderManagedPluginManager;

class SoftFilePluginTest {

	@TempDir
	Path dir;

	/** A model object answering the named methods only; a Function answer gets the call's arguments. */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		// Any method not in the map throws, so an unexpected call by the plug-in fails the test.
		// This includes toString, equals and hashCode, which a proxy also routes through this
		// handler. Answers are keyed by name alone, so overloads share one answer.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (!answers.containsKey(method.getName())) {
				throw new UnsupportedOperationException(method.getName());
			}
			Object answer = answers.get(method.getName());
			// For a method without parameters the proxy passes null args, which the iterator
			// answer below simply ignores.
			return answer instanceof Function ? ((Function<Object[], Object>) answer).apply(args) : answer;
		}));
	}

	private static ISignal signal(float value) {
		return fake(ISignal.class, Map.of("getProcessedSignal", value));
	}

	private static ISample sample(String id, String condition) {
		// Only setup parameter "7", the ID of the single "Condition" parameter given to the
		// series, yields a value. So s2 gives "treated", which the test later expects as a subset
		// description.
		return fake(ISample.class, Map.of("getID", id, "getName", "Sample " + id,
				"getValue", (Function<Object[], Object>) args -> "7".equals(args[0]) ? condition : null));
	}

	@Test
	void thePackageLoadsUnlicensedAndItsPluginWritesTheSeriesAsSoft() throws Exception {
		// The package laid out as the build does it.
		OrderManagedPluginManager manager = PluginTestSupport.registerPackage(dir, "jp.elvera.subriumplugins_1.0", SoftFilePlugin.class);
		assertEquals(1, manager.size());
		IPluginLoader loader = manager.get(0);
		assertEquals("Subrium Plug-in", loader.getLabel());
		assertEquals("Elvera", manager.getPluginInformation(loader.getID()).getProviderName());
		PluginLicense license = manager.getPluginLicense(loader.getID());
		assertFalse(license.getLicensed());
		assertEquals("", license.getSerialNumber());
		assertEquals(0, license.getExpiryTime());
		// The package is unlicensed, so the manager is expected to expose none of its action
		// plug-ins.
		assertEquals(0, ((IActionPlugin[]) manager.getPlugins(IActionPlugin.class)).length);

		// Behind the licence check: the package's plug-in created and run with a small series.
		ISample[] samples = { sample("s1", "control"), sample("s2", "treated") };
		IMeasurement m1 = fake(IMeasurement.class, Map.of("getID", "m1"));
		IMeasurement m2 = fake(IMeasurement.class, Map.of("getID", "m2"));
		Map<String, ISignal> signals = Map.of("s1/m1", signal(1.5f), "s2/m1", signal(2.5f), "s1/m2", signal(-0.25f));
		// Signals are keyed "sample/measurement", and s2/m2 is absent, so getSignal gives null
		// there. The test expects an empty last cell in the m2 row for it. Only channel 1 raw
		// signal is reported as supported, beside the expected channel count of 1.
		ISampleSignalMap signalMap = fake(ISampleSignalMap.class, Map.of("isCh1RawSignalSupported", true,
				"isCh1ReservedSupported", false, "isCh2RawSignalSupported", false, "isCh2ReservedSupported", false,
				"getSignal", (Function<Object[], Object>) args -> signals.get(args[0] + "/" + args[1])));
		SoftFilePlugin plugin = (SoftFilePlugin) loader.loadPlugins()[0];
		// The note's tab and newline are expected to come out as spaces ("two lines of note").
		// Each iterator call builds a fresh iterator, so the measurements can be walked more than
		// once.
		plugin.series = fake(ISeries.class, Map.of("getName", "S1", "getNote", "two\tlines\nof note",
				"getPlatform", fake(IPlatform.class, Map.of("getName", "P1", "getGeneNameMap", Map.of("m1", "GeneA", "m2", "GeneB"))),
				"getMeasurementList", fake(IMeasurementList.class, Map.of("size", 2,
						"iterator", (Function<Object[], Object>) args -> List.of(m1, m2).iterator())),
				"getSampleSignalMap", signalMap, "getSamples", samples,
				"getSetupParameters", new ISetupParameter[] { fake(ISetupParameter.class, Map.of("getID", "7", "getName", "Condition")) }));
		// createFrame is private, so it is reached by reflection. The frame is set before the
		// writer is made, as in the second test.
		Method createFrame = SoftFilePlugin.class.getDeclaredMethod("createFrame");
		createFrame.setAccessible(true);
		plugin.frame = (JFrame) createFrame.invoke(plugin);
		Path soft = dir.resolve("S1.soft");
		// Calling doInBackground directly writes on the test thread, so the file is complete when
		// it is read below.
		new SoftFileWriter(plugin, soft.toFile()).doInBackground();
		plugin.dispose();

		List<String> lines = Files.readAllLines(soft);
		assertEquals(List.of("^DATABASE = Subrium", "!dataset_title = S1", "!dataset_description = two lines of note",
				"!dataset_platform = P1", "!dataset_feature_count = 2", "!dataset_channel_count = 1",
				"!dataset_sample_count = 2", "!dataset_reference_series = S1"), lines.subList(0, 8));
		// The update date varies from run to run, so only its prefix is checked.
		assertTrue(lines.get(8).startsWith("!dataset_update_date = "));
		assertTrue(lines.contains("!subset_sample_id = Sample s1"));
		assertTrue(lines.contains("!subset_description = treated"));
		assertTrue(lines.contains("!subset_type = Condition"));
		assertEquals("^DATASET = S1", lines.get(lines.indexOf("#ID_REF = Platform reference identifier") - 1));
		assertTrue(lines.contains("#Sample s2 = Value for Sample s2: ;"));
		int table = lines.indexOf("!dataset_table_begin");
		// The table has a header row, then one row per measurement in list order, with values such
		// as 1.5 and -0.25. The end marker must be the file's last line.
		assertEquals(List.of("ID_REF\tIDENTIFIER\tSample s1\tSample s2", "m1\tGeneA\t1.5\t2.5", "m2\tGeneB\t-0.25\t",
				"!dataset_table_end"), lines.subList(table + 1, lines.size()));
	}

	@Test
	void aWriteCancelledByDisposeEndsQuietly() throws Exception {
		// dispose cancels on the event thread, where done() runs at once; an exception from it would
		// reach the platform's handler, which exits the program.
		SoftFilePlugin plugin = new SoftFilePlugin();
		plugin.frame = new JFrame();
		// invokeAndWait blocks until the cancel has run on the event thread. The writer was never
		// started, and the test passes only if nothing is thrown there.
		SwingUtilities.invokeAndWait(() -> new SoftFileWriter(plugin, dir.resolve("S1.soft").toFile()).cancel(true));
		plugin.frame.dispose();
	}
}
