/*
 * Builds a fake series for plugin tests and installs it in the platform as the selected one. The
 * constructor makes the measurements and both lists first, then a signal map that reads the
 * signals array, then the sample groups and data set, the platform with its columns, and last the
 * series. The earlier fakes reach the series and data set through one-element holders that are
 * filled afterwards. It ends by replacing the platform's series and preference managers, so each
 * new instance replaces the one made before it, and plugins should be created after it.
 */
package jp.elvera.advancedplugins;

import static jp.elvera.advancedplugins.TestData.fake;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IPlatform;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISetupParameter;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.preference.IPlatformPreference;
import jp.elvera.framework.preference.IPreferenceManager;
import jp.elvera.model.ChromMeasurement;
import jp.elvera.model.PlatformInformationData;
import jp.elvera.model.PlatformInformationDataMap;

/**
 * A small series, selected in the platform: measurements M1.. on chr1 (Mi at i*1000..i*1000+99,
 * plus strand), all in "All Measurements" and in the selected list "ML"; samples S1.. in sample
 * groups G1.. of the selected dataset "D" (its visible parameter "Group"); processed signals
 * signals[m][s]; one numerical setup parameter "dose" whose value for sample Si is i; and the platform columns given as column name
 * to values of M1...
 */
public final class TestSeries {

	public final ISeries series;
	public final IDataset dataset;
	/**
	 * One group per groupSizes entry, in order; groups[0] is the group the series manager reports
	 * as selected.
	 */
	public final ISampleGroup[] groups;
	/**
	 * All samples in group order, one per column of signals; the group sizes must add up to that
	 * column count, since a larger sum overruns this array and a smaller one leaves trailing
	 * nulls.
	 */
	public final ISample[] samples;
	/**
	 * Holds the same measurement objects as list; the series answers with this for the name "All
	 * Measurements" and with list for any other name.
	 */
	public final DefaultMeasurementList all;
	public final DefaultMeasurementList list;
	public final MeasurementSelectionModel selection;
	/** The annotation columns added to the platform (copies: the caller empties its map). */
	public final List<Map<String, ColumnData>> annotations = new ArrayList<>();
	/**
	 * Each sample's value for this parameter is its 1-based number as text, so S3 answers "3".
	 */
	public final ISetupParameter dose = fake(ISetupParameter.class, Map.of("getID", "dose", "getName", "dose",
			"isNumerical", true));

	static {
		// TestData's static part sets the platform up (a series manager of its own among others): it
		// runs first, so that the series manager that a TestSeries sets stays. (fake and
		// setPlatformField are PluginTestSupport's: calling them does not initialise TestData.)
		Objects.requireNonNull(TestData.ROOT);
	}

	/**
	 * Rows of signals are measurements and columns are samples; at least one row is needed because
	 * the sample count comes from signals[0]. Each array in columns gives that column's values for
	 * M1, M2 and on by position, and must not be longer than signals.
	 */
	public TestSeries(float[][] signals, Map<String, String[]> columns, int... groupSizes) {
		all = new DefaultMeasurementList("All Measurements", "All Measurements");
		list = new DefaultMeasurementList("ML", "ML");
		String[] ids = new String[signals.length];
		for (int m = 0; m < signals.length; m++) {
			ids[m] = "M" + (m + 1);
			// Each measurement starts at its 1-based number times 1000 and spans 100 bases: M1 is
			// 1000..1099, M3 3000..3099.
			ChromMeasurement measurement = new ChromMeasurement(ids[m], "chr1", (m + 1) * 1000, (m + 1) * 1000 + 99,
					Strand.PLUS);
			all.add(measurement);
			list.add(measurement);
		}
		selection = new MeasurementSelectionModel(ids);
		ISampleSignalMap signalMap = fake(ISampleSignalMap.class, Map.of(
				"getLogBase", ISampleSignalMap.LogBase.NONE,
				"isSignalSupported", (Function<Object[], Object>) a -> true,
				"getSignal", (Function<Object[], Object>) a -> {
					// The first argument gives the column (sample) and the second the row
					// (measurement), each made 0-based by index.
					float v = signals[index(a[1])][index(a[0])];
					// A NaN cell answers null instead of a signal; otherwise the same value serves
					// as both the processed and the plain signal.
					return Float.isNaN(v) ? null : fake(ISignal.class, Map.of("getProcessedSignal", v, "get", v));
				}));
		// The group and data set fakes are built before the series and data set they return, so
		// their answers read these holders when called; calling them earlier gives null.
		ISeries[] holder = new ISeries[1];
		IDataset[] datasetHolder = new IDataset[1];
		groups = new ISampleGroup[groupSizes.length];
		samples = new ISample[signals[0].length];
		// s runs on across groups, so sizes 2, 2 give G1 = {S1, S2} and G2 = {S3, S4}.
		int s = 0;
		for (int g = 0; g < groupSizes.length; g++) {
			ISample[] members = new ISample[groupSizes[g]];
			for (int i = 0; i < members.length; i++, s++) {
				// Per-sample locals for the lambda: getValue gives the dose for "dose" and the
				// group name for any other id, which covers the data set's "group" parameter.
				String dose = String.valueOf(s + 1);
				String group = "G" + (g + 1);
				members[i] = fake(ISample.class, Map.of("getID", "S" + (s + 1), "getName", "S" + (s + 1),
						"getValue", (Function<Object[], Object>) a -> "dose".equals(a[0]) ? dose : group));
				samples[s] = members[i];
			}
			groups[g] = fake(ISampleGroup.class, Map.of("getID", "G" + (g + 1), "getName", "G" + (g + 1),
					"getSamples", members, "getSeries", (Function<Object[], Object>) a -> holder[0],
					"getDataset", (Function<Object[], Object>) a -> datasetHolder[0]));
		}
		// getSampleGroup drops the name's first character, so "G2" gives groups[1]; the one
		// visible parameter "Group" is answered by each sample's group name.
		dataset = fake(IDataset.class, Map.of("getID", "D", "getName", "D", "getSampleGroups", groups,
				"getParameters", new IParameter[] { fake(IParameter.class,
						Map.of("getName", "Group", "isVisible", true, "getSetupParameterID", "group")) }, "getSeries", (Function<Object[], Object>) a -> holder[0], "getSampleGroup",
				(Function<Object[], Object>) a -> groups[Integer.parseInt(a[0].toString().substring(1)) - 1]));
		datasetHolder[0] = dataset;

		// Only a column named "Gene Symbol" feeds the platform's gene name map.
		Map<String, String> geneNames = new HashMap<>();
		SelectableColumnModel[] columnModels = new SelectableColumnModel[columns.size()];
		Map<String, ColumnData> columnData = new LinkedHashMap<>();
		int c = 0;
		for (Map.Entry<String, String[]> column : columns.entrySet()) {
			columnModels[c++] = new SelectableColumnModel(column.getKey(), column.getKey(), false);
			PlatformInformationData data = new PlatformInformationData(column.getKey());
			for (int m = 0; m < column.getValue().length; m++) {
				data.put(ids[m], column.getValue()[m]);
				if (column.getKey().equals("Gene Symbol")) {
					geneNames.put(ids[m], column.getValue()[m]);
				}
			}
			columnData.put(column.getKey(), data);
		}
		// addAnnotations keeps a copy of each annotation map; getPlatformColumnDataMap builds a
		// fresh map by looking each requested column name up in columnData.
		IPlatform platform = fake(IPlatform.class, Map.of("getID", "P", "getName", "P", "getGeneNameMap", geneNames,
				"getColumns", columnModels, "getPlatformColumns", columnModels,
				"addAnnotations", (Function<Object[], Object>) a -> annotations.add(new LinkedHashMap<>((ColumnDataMap) a[0])),
				"getPlatformColumnDataMap", (Function<Object[], Object>) a -> {
					ColumnDataMap map = new PlatformInformationDataMap();
					for (String id : (String[]) a[0]) {
						map.put(id, columnData.get(id));
					}
					return map;
				}));

		// Map.of takes at most ten pairs, so these ten go into a mutable copy and the rest are put
		// one by one.
		Map<String, Object> answers = new HashMap<>(Map.of("getID", "SE", "getName", "SE",
				"getSampleSignalMap", signalMap, "getSelectedMeasurementList", list, "getSelectedDataset", dataset,
				"getMeasurementSelectionModel", selection, "getPlatform", platform, "getSamples", samples,
				"getSetupParameters", new ISetupParameter[] { dose },
				"getMeasurementList", (Function<Object[], Object>) a -> "All Measurements".equals(a[0]) ? all : list));
		answers.put("getDataset", dataset);
		// the roots of the series tree the save windows show
		answers.put("getMeasurementListTreeNode",
				new SeriesItemTreeNode(SeriesItemTreeNode.Kind.FOLDER, SeriesItemTreeNode.MEASUREMENT_LIST_ROOT_NAME));
		answers.put("getPathwayTreeNode",
				new SeriesItemTreeNode(SeriesItemTreeNode.Kind.FOLDER, SeriesItemTreeNode.PATHWAY_ROOT_NAME));
		series = fake(ISeries.class, answers);
		holder[0] = series;
		all.setSeries(series);
		list.setSeries(series);

		ISeriesManager manager = fake(ISeriesManager.class, Map.of("getSelectedElement", series,
				"getSelectedDataset", dataset, "getSelectedMeasurementList", list, "getSelectedSampleGroup", groups[0]));
		IPlatformPreference preference = fake(IPlatformPreference.class,
				Map.of("getUpperColor", Color.RED, "getLowerColor", Color.GREEN));
		// Plugins created from here on see this series through the manager, and the red and green
		// colours through the preference.
		TestData.setPlatformField("seriesManager", manager);
		TestData.setPlatformField("preferenceManager", fake(IPreferenceManager.class,
				Map.of("getPlatformPreference", preference)));
	}

	/** "S3" and "M3" give 2. */
	private static int index(Object id) {
		return Integer.parseInt(id.toString().substring(1)) - 1;
	}
}
