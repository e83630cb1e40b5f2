/*
 * Builds a support archive. create writes a text report into the temporary folder and zips it with
 * the .log files of the log folder to the given path. The report covers host, JVM and plugin
 * details and the currently selected series, biological table and region. The temporary report is
 * deleted whether or not zipping succeeds. Everything is read from platform singletons, so the
 * report reflects what is loaded at call time. Two helpers count tree nodes whose kind matches any
 * of a list of kinds.
 */
package jp.elvera.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.RuntimeMXBean;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import jp.elvera.Subio;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.license.HostIdentifier;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.plugin.DefaultPluginManager;
import jp.elvera.framework.plugin.IPluginLoader;
import jp.elvera.framework.plugin.PluginLicense;

/**
 * 技術資料ファイルを作成します。
 * 
 */
public class TechReportFactory {
	/** 環境情報が記録されたファイルの名前を表します。 */
	private static final String ENVIRONMENT_TXT_FILE = "environment.txt";
	/** ログファイルの拡張子を表します。 */
	private static final String LOG_FILE_SUFFIX = ".log";
	/** 技術資料ファイルのデフォルトの名前を表します。 */
	public static final String DEFAULT_FILE_NAME = "subio_tech_report.zip";

	/**
	 * Creates a new TechReportFactory.
	 */
	private TechReportFactory() {
	}

	/** 技術資料ファイルを作成します。 */
	public static File create(final String destination) throws IOException {
		// Declared outside the try so the finally can delete the report even when archiving
		// throws.
		File environmentFile = null;
		try {
			environmentFile = createEnvironmentFile();

			final File out = new File(destination);
			// A relative log folder path is resolved against the working directory.
			final File logDirectory = new File(IOUtils.FOLDER_LOGS).getAbsoluteFile();
			archive(out, logDirectory, environmentFile);
			return out;
		} finally {
			if (environmentFile != null) {
				environmentFile.delete();
			}
		}
	}

	/**
	 * Writes to a fixed name in the temporary folder, so each call overwrites the previous report.
	 * The series, biological table and region sections appear only when something is selected or
	 * loaded.
	 */
	private static File createEnvironmentFile() throws IOException {
		final File file = new File(new File(IOUtils.FOLDER_TEMPORARY).getAbsoluteFile(), ENVIRONMENT_TXT_FILE);

		BufferedWriter bw = null;
		try {
			// No charset is given, so the writer uses the platform default encoding.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));

			final String lineSeparator = System.getProperty("line.separator");

			final String format1 = "%1$s: %2$s" + lineSeparator;
			bw.write(String.format("%1$s%2$s", "=== System Information ===", lineSeparator));
			final HostIdentifier identifier = HostIdentifier.getInstance();
			bw.write(String.format(format1, "CPU Name", identifier.getCpuName()));
			bw.write(String.format(format1, "Clock Frequency", identifier.getCpuClock()));
			bw.write(String.format(format1, "MAC Address", identifier.getMacAddresses()));
			bw.write(String.format(format1, "RAM", identifier.getPhysicalMemory()));
			final Runtime runtime = Runtime.getRuntime();
			// Megabytes are truncated by integer division, and the bytes are printed with
			// grouping. For example, 268435456 bytes prints as 256 MB (268,435,456 B) in an
			// English locale.
			final String format2 = "\t%1$s: %2$,d MB (%3$,d B)" + lineSeparator;

			long value = runtime.freeMemory();
			bw.write(String.format(format2, "Free", Long.valueOf(value / (1024 * 1024)), Long.valueOf(value)));
			value = runtime.totalMemory();
			bw.write(String.format(format2, "Total", Long.valueOf(value / (1024 * 1024)), Long.valueOf(value)));
			value = runtime.maxMemory();
			bw.write(String.format(format2, "Max", Long.valueOf(value / (1024 * 1024)), Long.valueOf(value)));
			bw.write(String.format(format1, "Serial Number", identifier.getSerialNumber()));
			bw.write(String.format("%1$s: %2$s %3$s%4$s", "OS", System.getProperty("os.name"), System.getProperty("os.version"), lineSeparator));
			bw.write(String.format(format1, "Java", System.getProperty("java.runtime.version")));
			bw.write(String.format(format1, "Subio Platform", Subio.getFullVersion()));
			bw.write(String.format(format1, "Installed Path", System.getProperty("user.dir")));

			// This header has no trailing separator; each plugin block writes its own separator
			// first.
			bw.write(String.format("%1$s%2$s", lineSeparator, "=== Plugin Information ==="));
			// Cast because iteration and getPluginLicense are used on the manager; any other
			// manager type throws ClassCastException here.
			final DefaultPluginManager manager = (DefaultPluginManager) SubioPlatform.getInstance().getPluginManager();
			final String format3 = "\t%1$s: %2$s" + lineSeparator;
			final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
			for (final IPluginLoader loader : manager) {
				final PluginLicense license = manager.getPluginLicense(loader.getID());
				bw.write(lineSeparator);
				// Writes the plugin name followed by ": " and an empty value, then the license
				// fields indented by a tab.
				bw.write(String.format(format1, loader.getName(), ""));
				bw.write(String.format(format3, "Licensed", license.getLicensed() ? "Yes" : "No"));
				bw.write(String.format(format3, "Serial Number", license.getSerialNumber()));
				// The expiry time is treated as seconds since the epoch. The long literal 1000L
				// keeps the multiplication in long arithmetic whatever type the getter returns.
				bw.write(String.format(format3, "Expiry Date", dateFormat.format(new Date(license.getExpiryTime() * 1000L))));
			}

			final ISeriesManager seriesManager = SubioPlatform.getInstance().getSeriesManager();
			// Only the selected series is reported; with no selection the whole section is left
			// out.
			if (!seriesManager.isSelectionEmpty()) {
				bw.write(String.format("%1$s%2$s%1$s", lineSeparator, "=== Series Information ==="));
				final String format4 = "%1$s: %2$,d" + lineSeparator;
				final ISeries series = seriesManager.getSelectedElement();

				bw.write(String.format(format1, "ID", series.getID()));
				bw.write(String.format(format1, "Name", series.getName()));
				bw.write(String.format(format4, "Sample Count", Integer.valueOf(series.getSamples().length)));
				// The count comes from the measurement list named "All Measurements".
				bw.write(String.format(format4, "Measurement Count", Integer.valueOf(series.getMeasurementList("All Measurements").size())));
				final ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();
				final List<SignalKind> supportedSignals = new ArrayList<SignalKind>();
				// Processed signal is always listed; each channel signal is added only when the
				// sample map reports it as supported.
				supportedSignals.add(SignalKind.PROCESSED_SIGNAL);
				if (sampleSignalMap.isCh1RawSignalSupported()) {
					supportedSignals.add(SignalKind.CH1_RAW_SIGNAL);
				}
				if (sampleSignalMap.isCh1ReservedSupported()) {
					supportedSignals.add(SignalKind.CH1_RESERVED);
				}
				if (sampleSignalMap.isCh2RawSignalSupported()) {
					supportedSignals.add(SignalKind.CH2_RAW_SIGNAL);
				}
				if (sampleSignalMap.isCh2ReservedSupported()) {
					supportedSignals.add(SignalKind.CH2_RESERVED);
				}
				bw.write(String.format(format1, "Supported Signals", supportedSignals));
				// Plain and valued measurement lists are counted together.
				bw.write(String.format(format4, "MeasurementList Count", Integer.valueOf(getSeriesItemCount(series.getMeasurementListTreeNode(), Kind.MEASUREMENT_LIST, Kind.VALUED_MEASUREMENT_LIST))));
				bw.write(String.format(format4, "Dataset Count", Integer.valueOf(getSeriesItemCount(series.getDatasetTreeNode(), Kind.DATASET))));
				bw.write(String.format(format4, "Profile Count", Integer.valueOf(getSeriesItemCount(series.getProfileTreeNode(), Kind.PROFILE))));

				// Tree なら count
				int treeCount = 0;
				// Each DATASET node's ID selects its own tree node through getTreeTreeNode. The
				// TREE and TREE2D nodes found there are summed.
				final Enumeration<SeriesItemTreeNode> enumeration = (Enumeration) series.getDatasetTreeNode().depthFirstEnumeration();
				while (enumeration.hasMoreElements()) {
					SeriesItemTreeNode itemNode = enumeration.nextElement();
					if (itemNode.getKind() == Kind.DATASET) {
						treeCount += getSeriesItemCount(series.getTreeTreeNode(itemNode.getID()), Kind.TREE, Kind.TREE2D);
					}
				}
				bw.write(String.format(format4, "Tree Count", Integer.valueOf(treeCount))); // ツリーすべてのカウントではなく
																							// dataset
																							// 内のカウントを表示
			}
			
			final IBiologicalTableManager biologicalTableManager = SubioPlatform.getInstance().getBiologicalTableManager();
			// Mirrors the series section: written only when a biological table is selected.
			if (!biologicalTableManager.isSelectionEmpty()) {
				bw.write(String.format("%1$s%2$s%1$s", lineSeparator, "=== BiologicalTable Information ==="));
				final String format4 = "%1$s: %2$,d" + lineSeparator;
				final IBiologicalTable biologicalTable = biologicalTableManager.getSelectedElement();

				bw.write(String.format(format1, "ID", biologicalTable.getID()));
				bw.write(String.format(format1, "Name", biologicalTable.getName()));
				bw.write(String.format(format4, "Entry Count", Integer.valueOf(biologicalTable.getEntries().length)));
			}

			final IRegionManager regionManager = SubioPlatform.getInstance().getRegionManager();
			final IRegionTree regionModel = regionManager.getRegionTree();
			// The region count needs a region tree. The loaded-region subsection additionally
			// needs a selected region.
			if (regionModel != null) {
				bw.write(String.format("%1$s%2$s%1$s", lineSeparator, "=== Region Information ==="));
				final String format4 = "%1$s: %2$,d" + lineSeparator;

				bw.write(String.format(format4, "Region Count", Integer.valueOf(getRegionItemCount(regionModel.getRegionTreeNode(), RegionItemTreeNode.Kind.REGION, RegionItemTreeNode.Kind.VALUED_REGION))));
				final IRegion region = regionManager.getSelectedRegion();
				if (region != null) {
					bw.write(String.format("%1$s%2$s%1$s", lineSeparator, "=== Loaded Region Information ==="));
					bw.write(String.format(format1, "ID", region.getID()));
					bw.write(String.format(format1, "Name", region.getName()));
					bw.write(String.format(format4, "Entry Count", Integer.valueOf(region.getEntries().length)));
				}
			}

			bw.write(String.format("%1$s%2$s%1$s", lineSeparator, "===Memory Information==="));

			MemoryMXBean mbean = ManagementFactory.getMemoryMXBean(); // ファイナライゼーションが保留中のオブジェクトの数、ヒープ・非ヒープメモリのメモリ使用量を取得する
			// Heap and non-heap usage print through MemoryUsage's string form.
			bw.write(String.format(format1, "object pending finalization count", mbean.getObjectPendingFinalizationCount()));
			bw.write(String.format(format1, "heap memory usage", mbean.getHeapMemoryUsage()));
			bw.write(String.format(format1, "non heap memory usag", mbean.getNonHeapMemoryUsage()));

			bw.write(String.format("%1$s%2$s%1$s", lineSeparator, "===Runtime Information==="));
			RuntimeMXBean rbean = ManagementFactory.getRuntimeMXBean(); // 現在の Java 仮想マシンに関するシステム属性を取得する
			bw.write(String.format(format1, "input arguments", rbean.getInputArguments()));

			bw.write(String.format("%1$s%2$s%1$s", lineSeparator, "===GarbageCollector Information==="));
			List<GarbageCollectorMXBean> gcbeans = ManagementFactory.getGarbageCollectorMXBeans(); // 現在の Java
																									// 仮想マシンにおける
																									// garbage
																									// collector(s)
																									// を取得する

			for (GarbageCollectorMXBean gcbean : gcbeans) {
				// Each collector gets five lines, with no separator between collectors.
				bw.write(String.format(format1, "collection count", Long.valueOf(gcbean.getCollectionCount())));
				// Collection time is in milliseconds. The bean returns -1 for a count or time it
				// does not provide.
				bw.write(String.format(format1, "collection time", Long.valueOf(gcbean.getCollectionTime())));
				bw.write(String.format(format1, "name", gcbean.getName()));
				bw.write(String.format(format1, "is valid", Boolean.valueOf(gcbean.isValid())));
				bw.write(String.format(format1, "memory pool names", Arrays.toString(gcbean.getMemoryPoolNames())));
			}

			final String format5 = "%1$s=%2$s" + lineSeparator;

			bw.write(String.format("%1$s%2$s%1$s", lineSeparator, "=== System Properties ==="));

			final Properties props = System.getProperties();
			final Enumeration<Object> keys = props.keys();
			// Keys are copied into a TreeSet so properties print sorted. This works while all keys
			// are mutually comparable, as String keys are.
			final Set<Object> keySet = new TreeSet<Object>();
			while (keys.hasMoreElements()) {
				keySet.add(keys.nextElement());
			}

			for (final Object key : keySet) {
				bw.write(String.format(format5, key, props.get(key)));
			}
		} finally {
			// Closing flushes the buffered text. An IOException from closing is printed rather
			// than thrown, so the file is still returned.
			if (bw != null) {
				try {
					bw.flush();
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return file;
	}

	/**
	 * The environment file comes first in the path list, then log files in listFiles order. The
	 * log folder must exist, since listFiles returns null otherwise and the loop iterates over
	 * that result.
	 */
	private static void archive(final File destination, final File logDirectory, final File environmentFile) throws IOException {
		final List<String> paths = new ArrayList<String>();
		paths.add(environmentFile.getAbsolutePath());
		for (File logFile : logDirectory.listFiles(new LogFilenameFilter())) {
			paths.add(logFile.getAbsolutePath());
		}

		final ZipUtils archiver = new ZipUtils();
		// The zip is built from absolute paths.
		archiver.createZip(destination.getAbsolutePath(), paths.toArray(new String[0]));
	}

	/**
	 * Counts each node of the depth-first walk at most once; the break stops a repeated kind from
	 * counting it twice. For example, with kinds MEASUREMENT_LIST and VALUED_MEASUREMENT_LIST, two
	 * plain lists, one valued list and one node of another kind give 3.
	 */
	private static int getSeriesItemCount(final SeriesItemTreeNode targetNode, final Kind... kinds) {
		int count = 0;
		final Enumeration<SeriesItemTreeNode> enumeration = (Enumeration) targetNode.depthFirstEnumeration();

		while (enumeration.hasMoreElements()) {
			SeriesItemTreeNode itemNode = enumeration.nextElement();

			for (final Kind kind : kinds) {
				if (itemNode.getKind() == kind) {
					++count;
					break;
				}
			}
		}

		return count;
	}

	/**
	 * Same walk and counting rule as getSeriesItemCount, applied to region tree nodes.
	 */
	private static int getRegionItemCount(final RegionItemTreeNode targetNode, final RegionItemTreeNode.Kind... kinds) {
		int count = 0;
		final Enumeration<RegionItemTreeNode> enumeration = (Enumeration) targetNode.depthFirstEnumeration();

		while (enumeration.hasMoreElements()) {
			RegionItemTreeNode itemNode = enumeration.nextElement();

			for (final RegionItemTreeNode.Kind kind : kinds) {
				if (itemNode.getKind() == kind) {
					++count;
					break;
				}
			}
		}

		return count;
	}

	/**
	 * Matches by suffix, case-sensitively: app.log is kept, while app.LOG and app.log.1 are
	 * skipped.
	 */
	private static class LogFilenameFilter implements FilenameFilter {
		/**
		 * Accepts log files only.
		 */
		public boolean accept(final File dir, final String name) {
			return name.endsWith(LOG_FILE_SUFFIX);
		}
	}
}
