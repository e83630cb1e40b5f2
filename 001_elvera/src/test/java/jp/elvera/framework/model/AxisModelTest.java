package jp.elvera.framework.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import jp.elvera.framework.io.IOUtils;

import org.apache.commons.lang.math.FloatRange;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The axes of the charts: where values land, which ticks are drawn, which scope ends follow the
 * data, and the axis of each signal kept in the series settings.
 */
class AxisModelTest {

	@Test
	void linearAxisMapsTheScopeAndTicksAtRoundSteps() {
		LinearAxisModel axis = new LinearAxisModel.Builder(new FloatRange(0, 100)).build();
		assertEquals(0.25f, axis.valueToLocation(25), 1e-6f);
		assertEquals(75f, axis.locationToValue(0.75f), 1e-4f);
		// Span 100 gives a major step of 20 and a minor step of 10.
		assertArrayEquals(new float[] { 0, 20, 40, 60, 80, 100 }, axis.getMajorTickValues(), 1e-4f);
		assertEquals(10f, axis.getMinorTicksInterval(), 1e-6f);
		// A free end keeps the scope given; a pinned end takes the data range.
		LinearAxisModel scoped = new LinearAxisModel.Builder(new FloatRange(1, 100)).scope(new FloatRange(50, 80))
				.maxUsed(false).build();
		assertEquals(1f, scoped.getScopeMin(), 0f);
		assertEquals(80f, scoped.getScopeMax(), 0f);
		scoped.setScope(new FloatRange(10, 50));
		assertEquals(1f, scoped.getScopeMin(), 0f);
		assertEquals(50f, scoped.getScopeMax(), 0f);
		// Equal ends are widened by one.
		assertEquals(4f, new LinearAxisModel.Builder(new FloatRange(5, 5)).build().getMin(), 0f);
	}

	@Test
	void aNarrowLinearAxisGetsItsFineTicks() {
		// Span 0.003 gives a minor step of 0.00025, finer than three decimals.
		LinearAxisModel axis = new LinearAxisModel.Builder(new FloatRange(0, 0.003f)).build();
		float[] minor = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> axis.getMinorTickValues());
		assertEquals(0.00025f, minor[1], 1e-7f);
		assertEquals(0.003f, minor[minor.length - 1], 1e-7f);
	}

	@Test
	void logAxisTicksStayInsideTheScope() {
		LogAxisModel axis = new LogAxisModel.Builder(new FloatRange(1, 1000)).scope(new FloatRange(50, 1000))
				.minUsed(false).maxUsed(false).build();
		assertArrayEquals(new float[] { 50, 100, 1000 }, axis.getMajorTickValues(), 1e-3f);
	}

	@Test
	void logAxisMapsDecades() {
		LogAxisModel axis = new LogAxisModel.Builder(new FloatRange(0.1f, 1000)).build();
		assertEquals(0.5f, axis.valueToLocation(10), 1e-5f);
		assertArrayEquals(new float[] { 0.1f, 1, 10, 100, 1000 }, axis.getMajorTickValues(), 1e-3f);
		// Equal ends are widened by a decade on each side.
		LogAxisModel single = new LogAxisModel.Builder(new FloatRange(10, 10)).build();
		assertEquals(1f, single.getMin(), 1e-5f);
		assertEquals(100f, single.getMax(), 1e-4f);
	}

	@Test
	void signalAxisSwitchesScaleAndKeepsTheOtherOne() {
		SignalAxisModel axis = new SignalAxisModel(new LinearAxisModel.Builder(new FloatRange(-2, 2)).build(),
				new LogAxisModel.Builder(new FloatRange(1, 100)).build(), false, "t");
		assertEquals(0.5f, axis.valueToLocation(0), 1e-6f);
		axis.setLog(true);
		assertEquals(0.5f, axis.valueToLocation(10), 1e-5f);
		axis.setLog(false);
		assertEquals(-2f, axis.getMin(), 0f);
		assertTrue(axis.equals(axis.clone()));
	}

	@Test
	void theAxisOfASignalIsKeptInTheSeriesSettings(@TempDir Path dir) throws Exception {
		String folder = IOUtils.FOLDER_SERIES;
		IOUtils.FOLDER_SERIES = dir.toString() + "/";
		try {
			ISeries series = (ISeries) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ISeries.class },
					(proxy, method, args) -> "getID".equals(method.getName()) ? "SE1" : null);
			SignalAxisMap map = new SignalAxisMap(series);
			// Raw signals start on a log axis, a processed signal on a linear one unless unlogged.
			assertTrue(map.getAxis(SignalKind.CH1_RAW_SIGNAL).isLog());
			SignalAxisModel axis = map.getAxis(SignalKind.PROCESSED_SIGNAL);
			axis.setLog(false);
			axis.setMinUsed(false);
			axis.setScope(new FloatRange(-3, 2));
			new SignalAxisSaver(map, SignalKind.PROCESSED_SIGNAL).run();
			assertTrue(Files.exists(dir.resolve("SE1").resolve(IOUtils.FILE_SERIES_SETTINGS)));

			SignalAxisModel read = new SignalAxisMap(series).getAxis(SignalKind.PROCESSED_SIGNAL);
			assertFalse(read.isLog());
			assertFalse(read.isMinUsed());
			assertEquals(-3f, read.getScopeMin(), 1e-6f);
		} finally {
			IOUtils.FOLDER_SERIES = folder;
		}
	}
}
