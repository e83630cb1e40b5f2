package jp.elvera.ui.analysis;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NormalizeParameterDao;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.model.Organism;
import jp.elvera.ui.analysis.setup.NormalizeParameter;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * A loaded series for the Analysis tests (GUI: needs a display), made the way a user makes it: the
 * program started, a platform of measurements P1.., one-colour samples S1.. imported, and the
 * series created in the Create Series window with a normalisation process, which loads it into
 * the Analysis tab and runs the process there.
 */
public final class AnalysisTestData {

	private AnalysisTestData() {
	}

	/**
	 * @param signals the signal of measurement P(m+1) in sample S(s+1) at [m][s]
	 * @param annotation the platform's annotation column "Gene" of each measurement
	 * @return the loaded series, selected in the series manager
	 */
	public static ISeries series(Path dir, String name, String normalization, float[][] signals, String... annotation)
			throws Exception {
		return series(dir, name, normalization, signals, null, annotation);
	}

	/**
	 * @param calls when not null, the sample files get a column "Call" (not a signal of the
	 *            format, so it can be a flag column) with the value of P(m+1) in S(s+1) at [m][s]
	 */
	public static ISeries series(Path dir, String name, String normalization, float[][] signals, String[][] calls,
			String... annotation) throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("an"));
		List<String> platform = new ArrayList<>();
		platform.add("ID\tGene");
		for (int m = 0; m < signals.length; m++) {
			platform.add("P" + (m + 1) + "\t" + (m < annotation.length ? annotation[m] : ""));
		}
		String platformID = DataManagerTestData.createPlatform(name,
				DataManagerTestData.write(dir, "platform.txt", platform.toArray(new String[0])), 1, organism.getID());
		String[] sampleIDs = DataManagerTestData.importSignalSamples(platformID, name, sampleFiles(dir, signals, calls));

		ISeries series = ProgramDriver.createSeries(frame, platformID, sampleIDs, name, normalization);
		// Do Normalize stores the process last, when it has replaced the series' signals.
		waitFor(() -> !normalizeParameters(series.getID()).isEmpty());
		return series;
	}

	/**
	 * Selects the first data set of the series and its "All Measurements" list, as a click on them
	 * in the series' tree does.
	 */
	public static void select(ISeries series) throws Exception {
		onEdt(() -> {
			SeriesItemTreeNode node = (SeriesItemTreeNode) series.getDatasetTreeNode().getChildAt(0);
			((AbstractSeries) series).setSelectedDataset(series.getDataset(node.getID()));
			((AbstractSeries) series).setSelectedMeasurementList(series.getMeasurementList("All Measurements"));
			return null;
		});
	}

	private static java.io.File[] sampleFiles(Path dir, float[][] signals, String[][] calls) throws IOException {
		java.io.File[] files = new java.io.File[signals[0].length];
		for (int s = 0; s < files.length; s++) {
			String[] lines = new String[signals.length + 1];
			lines[0] = "ID\tSignal" + (calls == null ? "" : "\tCall");
			for (int m = 0; m < signals.length; m++) {
				lines[m + 1] = "P" + (m + 1) + "\t" + signals[m][s] + (calls == null ? "" : "\t" + calls[m][s]);
			}
			files[s] = DataManagerTestData.write(dir, "S" + (s + 1) + ".txt", lines);
		}
		return files;
	}

	/** The labels of the normalisation steps stored for the series. */
	public static List<String> normalizeParameters(String seriesID) {
		NormalizeParameterDao dao = DaoFactory.createNormalizeParameterDao();
		List<String> labels = new ArrayList<>();
		try {
			dao.open();
			for (NormalizeParameter parameter : dao.selectNormalizeParameter(seriesID)) {
				labels.add(parameter.getName());
			}
		} finally {
			dao.close();
		}
		return labels;
	}

	/** The processed signals of the series at [m][s], read by the sample and measurement IDs. */
	public static float[][] processed(ISeries series) {
		int samples = series.getSamples().length;
		int measurements = series.getSampleSignalMap().getMeasurementIDList().size();
		float[][] values = new float[measurements][samples];
		for (int m = 0; m < measurements; m++) {
			for (int s = 0; s < samples; s++) {
				ISignal signal = series.getSampleSignalMap().getSignal(sample(series, s).getID(), "P" + (m + 1));
				values[m][s] = signal == null ? Float.NaN : signal.getProcessedSignal();
			}
		}
		return values;
	}

	/** Sample S(s+1) of the series: its name is that of its file. */
	public static ISample sample(ISeries series, int s) {
		for (ISample sample : series.getSamples()) {
			if (sample.getName().startsWith("S" + (s + 1) + ".")) {
				return sample;
			}
		}
		throw new AssertionError("no sample S" + (s + 1));
	}
}
