/*
 * Builds a fake series from a matrix of processed signals and a list of group sizes, installs a
 * series manager and preferences in the platform, and records each measurement list that the code
 * under test adds. The groups, dataset and series refer to each other, so their fakes are linked
 * through one-element holder arrays that are filled in after creation. The static block points the
 * plug-in and temporary folders at a new temporary directory before any instance is built.
 */
package jp.elvera.basicplugins;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.tree.TreePath;

import jp.elvera.PluginTestSupport;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.plugin.IPlugin;
import jp.elvera.framework.preference.IPlatformPreference;
import jp.elvera.framework.preference.IPreferenceManager;

/**
 * A small series for the plug-in tests, selected in the platform: samples S1.., measurements
 * M1.. (all in the selected list "ML"), sample groups G1.. of consecutive samples in the selected
 * dataset "D", and the processed signal signals[m][s] (NaN: no signal).
 */
public final class TestSeries extends PluginTestSupport {

	public final ISeries series;
	public final IDataset dataset;
	public final ISampleGroup[] groups;
	public final DefaultMeasurementList list;
	public final MeasurementSelectionModel selection;
	/** The lists added to the series. */
	public final List<IMeasurementList> added = new ArrayList<>();

	static {
		// The package's settings file and the comparison caches go to a temporary folder.
		try {
			// Static initializers cannot throw checked exceptions, so a failure to create the
			// folders is rethrown as UncheckedIOException and fails class loading.
			Path root = Files.createTempDirectory("basicplugins");
			IOUtils.FOLDER_PLUGINS = root.resolve("plugins").toString();
			IOUtils.FOLDER_TEMPORARY = root.resolve("Temp").toString();
			Files.createDirectories(Paths.get(BasicPluginsLoader.PLUGIN_FOLDER));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Row m of signals belongs to measurement M(m+1). Each row needs at least as many entries as
	 * the group sizes add up to, or getSignal throws for a later sample.
	 */
	public TestSeries(float[][] signals, int... groupSizes) {
		String[] ids = new String[signals.length];
		list = new DefaultMeasurementList("ML", "ML");
		for (int m = 0; m < signals.length; m++) {
			ids[m] = "M" + (m + 1);
			list.add(new DefaultMeasurement(ids[m]));
		}
		selection = new MeasurementSelectionModel(ids);
		// getSignal reads a[0] as the sample and a[1] as the measurement, so sample "S2" of "M3"
		// reads signals[2][1]. A NaN entry gives null, and the signal fake answers both
		// getProcessedSignal and get with the same value.
		ISampleSignalMap signalMap = fake(ISampleSignalMap.class, Map.of(
				"getLogBase", ISampleSignalMap.LogBase.NONE,
				"isSignalSupported", (Function<Object[], Object>) a -> a[0] == SignalKind.PROCESSED_SIGNAL,
				"getSignal", (Function<Object[], Object>) a -> {
					float v = signals[index(a[1])][index(a[0])];
					return Float.isNaN(v) ? null : fake(ISignal.class, Map.of("getProcessedSignal", v, "get", v));
				}));
		// The group and dataset lambdas read these holders only when called, so they return the
		// series and dataset assigned further down.
		ISeries[] holder = new ISeries[1];
		groups = new ISampleGroup[groupSizes.length];
		IDataset[] datasetHolder = new IDataset[1];
		// s keeps counting across groups, so sample IDs run on from group to group: sizes 2, 2, 3
		// give G1 = S1, S2, then G2 = S3, S4, then G3 = S5 to S7.
		int s = 0;
		for (int g = 0; g < groupSizes.length; g++) {
			ISample[] samples = new ISample[groupSizes[g]];
			for (int i = 0; i < samples.length; i++, s++) {
				samples[i] = fake(ISample.class, Map.of("getID", "S" + (s + 1), "getName", "S" + (s + 1),
						"getValue", "G" + (g + 1)));
			}
			groups[g] = fake(ISampleGroup.class, Map.of("getID", "G" + (g + 1), "getName", "G" + (g + 1),
					"getSamples", samples, "getSeries", (Function<Object[], Object>) a -> holder[0],
					"getDataset", (Function<Object[], Object>) a -> datasetHolder[0]));
		}
		// one visible parameter, the group of each sample
		IParameter[] parameters = { fake(IParameter.class, Map.of("getName", "Group", "isVisible", true,
				"getSetupParameterID", "group")) };
		dataset = fake(IDataset.class, Map.of("getID", "D", "getName", "D", "getSampleGroups", groups,
				"getParameters", parameters,
				"getSeries", (Function<Object[], Object>) a -> holder[0]));
		datasetHolder[0] = dataset;
		// The answers are copied into a HashMap so that the tree roots and the add answer can be
		// put in after it is built.
		Map<String, Object> answers = new HashMap<>(Map.of("getID", "SE", "getName", "SE",
				"getSampleSignalMap", signalMap, "getSelectedMeasurementList", list,
				"getSelectedDataset", dataset, "getMeasurementSelectionModel", selection,
				"getDataset", dataset, "getMeasurementList", list));
		// the roots of the series tree the save windows show
		String[][] roots = { { "MeasurementList", SeriesItemTreeNode.MEASUREMENT_LIST_ROOT_NAME },
				{ "Profile", SeriesItemTreeNode.PROFILE_ROOT_NAME }, { "Dataset", SeriesItemTreeNode.DATASET_ROOT_NAME },
				{ "Tree", SeriesItemTreeNode.TREE_ROOT_NAME } };
		for (String[] root : roots) {
			answers.put("get" + root[0] + "TreeNode", new SeriesItemTreeNode(SeriesItemTreeNode.Kind.FOLDER, root[1]));
		}
		((SeriesItemTreeNode) answers.get("getDatasetTreeNode")).add(new SeriesItemTreeNode(SeriesItemTreeNode.Kind.DATASET, "D", "D"));
		// add(folder name or list, path of the parent folder) adds under the measurement lists
		SeriesItemTreeNode listRoot = (SeriesItemTreeNode) answers.get("getMeasurementListTreeNode");
		// Walks the measurement list tree depth first and keeps the last node whose path string
		// equals a[1]. If no node matches, the item goes under the root. A list is also recorded
		// in added; any other first argument is taken as a folder name.
		answers.put("add", (Function<Object[], Object>) a -> {
			SeriesItemTreeNode parent = listRoot;
			for (Enumeration<?> e = listRoot.depthFirstEnumeration(); e.hasMoreElements();) {
				SeriesItemTreeNode node = (SeriesItemTreeNode) e.nextElement();
				if (AbstractSeries.createPathString(new TreePath(node.getPath())).equals(a[1])) {
					parent = node;
				}
			}
			if (a[0] instanceof IMeasurementList) {
				added.add((IMeasurementList) a[0]);
				parent.add(new SeriesItemTreeNode(SeriesItemTreeNode.Kind.MEASUREMENT_LIST, ((IMeasurementList) a[0]).getName()));
			} else {
				parent.add(new SeriesItemTreeNode(SeriesItemTreeNode.Kind.FOLDER, (String) a[0]));
			}
			return null;
		});
		series = fake(ISeries.class, answers);
		holder[0] = series;
		// The list can point back to the series only once the series fake exists.
		list.setSeries(series);

		ISeriesManager manager = fake(ISeriesManager.class, Map.of("getSelectedElement", series,
				"getSelectedDataset", dataset, "getSelectedMeasurementList", list,
				"getSelectedSampleGroup", groups[0]));
		IPlatformPreference preference = fake(IPlatformPreference.class,
				Map.of("getUpperColor", Color.RED, "getLowerColor", Color.GREEN));
		IPreferenceManager preferences = fake(IPreferenceManager.class, Map.of("getPlatformPreference", preference));
		// Code that asks the platform for the selected series, dataset, list or sample group gets
		// these fakes, with the first group as the selected group.
		setPlatformField("seriesManager", manager);
		setPlatformField("preferenceManager", preferences);
	}

	/** "S3" and "M3" give 2. */
	private static int index(Object id) {
		// Drops the leading letter and parses the rest, so "M10" gives 9. An ID whose remainder is
		// not a number throws NumberFormatException.
		return Integer.parseInt(id.toString().substring(1)) - 1;
	}

	/**
	 * @return the plug-in of the given class among those the package's loader creates
	 */
	public static <T> T plugin(Class<T> type) {
		// Each call loads the plug-ins anew and returns the first one that is an instance of the
		// type, in load order.
		for (IPlugin plugin : new BasicPluginsLoader().loadPlugins()) {
			if (type.isInstance(plugin)) {
				return type.cast(plugin);
			}
		}
		throw new AssertionError(type + " is not loaded");
	}


	/**
	 * @return the row of a measurement ID: "M3" gives 2
	 */
	public static int row(String measurementId) {
		return index(measurementId);
	}

	/**
	 * @return signals[from..to) of one measurement as doubles
	 */
	public static double[] values(float[] signals, int from, int to) {
		// from equal to to gives an empty array, and a range outside the row throws
		// ArrayIndexOutOfBoundsException.
		double[] values = new double[to - from];
		for (int i = from; i < to; i++) {
			values[i - from] = signals[i];
		}
		return values;
	}


}
