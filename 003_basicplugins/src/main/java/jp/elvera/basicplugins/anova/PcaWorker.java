/*
 * Runs the PCA off the event thread. doInBackground calls computePca, which averages each
 * measurement's processed signals per sample group into a groups-by-measurements matrix and
 * decomposes it. done, back on the event thread, turns the result into profiles and table rows on
 * the plugin. measurementIds is written by computePca and read by done to name each coefficient,
 * so done relies on computePca having run in the same worker.
 */
package jp.elvera.basicplugins.anova;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.DefaultProfileCoefficient;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.stat.descriptive.moment.Mean;

/**
 * Computes the PCA of the group means in the background and fills the result table.
 */
class PcaWorker extends SwingWorker<Object, Object> {

    /**
     * Measurement IDs in the order their rows were kept. Index i names column i of the matrix and
     * row i of the loadings in done.
     */
    private List<Object> measurementIds;

    final PcaPlugin plugin;

    PcaWorker(PcaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds a groups-by-measurements matrix of mean signals and decomposes it. Returns null when
     * the dataset has no sample groups, the list is empty or no measurement is kept.
     */
    protected PrincipalComponentAnalysis computePca() {

        // signal map

        ISampleSignalMap sampleSignalMap = plugin.selectedMeasurementList.getSeries().getSampleSignalMap();

        // group by dataset

        ISampleGroup[] sampleGroups = plugin.selectedDataset.getSampleGroups();

        if (ArrayUtils.isEmpty(sampleGroups) || plugin.selectedMeasurementList.isEmpty()) {
            PcaPlugin.logger.warning("sampleGroups or measurementList is empty.");
            return null;
        }

        List<Double[]> rawList = new ArrayList<Double[]>();

        measurementIds = new ArrayList<Object>();

        Mean mean = new Mean();

        for (IMeasurement measurement : plugin.selectedMeasurementList) {

            String measurementId = measurement.getID();

            List<Double> list = new ArrayList<Double>();

            for (ISampleGroup sampleGroup : sampleGroups) {

                ISample[] samples = sampleGroup.getSamples();

                // The array is sized for every sample, but only the first i slots hold usable
                // values, since null signals and NaN are skipped. E.g. signals 2.0, NaN and 4.0
                // leave {2.0, 4.0, 0.0} with i = 2, giving a mean of 3.0.
                double[] values = new double[samples.length];

                int i = 0;

                for (ISample sample : samples) {

                    ISignal signal = sampleSignalMap.getSignal(sample.getID(), measurementId);

                    if (signal != null) {

                        float data = signal.getProcessedSignal();

                        if (!Float.isNaN(data)) {
                            values[i++] = data;
                        }
                    }
                }

                // A group with no usable value drops this measurement's row; later groups are not
                // read for it.
                if (i == 0) {
                    list.clear();
                    break;
                }

                double m;

                // A single value is used as it is; otherwise Mean averages only the filled prefix
                // of length i.
                if (i == 1) {
                    m = values[0];
                } else {
                    m = mean.evaluate(values, 0, i);
                }

                list.add(Double.valueOf(m));
            }

            // A measurement with any group that has no usable value is left out entirely, along with
            // its ID.
            if (!list.isEmpty()) {
                rawList.add(list.toArray(new Double[0]));
                measurementIds.add(measurementId);
            }
        }

        if (rawList.isEmpty()) {
            PcaPlugin.logger.warning("no measurement has a usable signal in every sample group.");
            return null;
        }

        // Every kept row has one mean per sample group, because a partial row is cleared, so all
        // rows have the same width.
        Double[][] raw = rawList.toArray(new Double[][] {});

        // convert to double[][] (transposed)

        int maxCol = 0;

        // The widest row sets the number of groups.
        for (int i = 0; i < raw.length; i++) {
            if (raw[i].length > maxCol) {
                maxCol = raw[i].length;
            }
        }

        // Transposed: one row per sample group and one column per kept measurement, so three
        // measurements over four groups give a 4 x 3 matrix.
        double[][] rawData = new double[maxCol][raw.length];

        // convert

        for (int i = 0, size = raw.length; i < size; i++) {

            for (int j = 0, jsize = raw[i].length; j < jsize; j++) {
                rawData[j][i] = raw[i][j];
            }
        }

        PcaPlugin.logger.finest("rawData.length=" + rawData.length);

        PcaPlugin.logger.finest("rawData[0].length=" + rawData[0].length);

        // rawData has at least one row and one column here, since both the group count and the
        // kept-measurement count are non-zero.
        PrincipalComponentAnalysis pca = new PrincipalComponentAnalysis(rawData);

        pca.decompose();

        return pca;
    }

    @Override
    protected void done() {

        try {

            // A cancelled run returns without touching the results, and the finally block still
            // hides the interceptor. Otherwise get returns computePca's value, or throws its
            // failure wrapped in an ExecutionException.
            if (isCancelled()) {
                return;
            }

            // result

            PrincipalComponentAnalysis pca = (PrincipalComponentAnalysis) get();

            // delete
            plugin.clearResults();

            // delete
            if (pca == null) {
                // Results are cleared before the null check, so a run with no usable data leaves
                // an empty table and disabled result buttons.
                return;
            }

            double[][] score = pca.getScores().getArrayCopy();

            PcaPlugin.logger.finest("score.length=" + score.length);

            PcaPlugin.logger.finest("score[0].length=" + score[0].length);

            double[] percentageVariance = pca.getVariancePercent();

            PcaPlugin.logger.finest("percentageVariance.length=" + percentageVariance.length);

            double[] cumulativePercentage = pca.getCumulativePercent();

            PcaPlugin.logger.finest("cumulativePercentage.length=" + cumulativePercentage.length);

            // Loadings are used here as [measurement][component]: rows pair with measurementIds,
            // and columns pair with the variance arrays.
            double[][] pcaMatrix = pca.getPcaArray();

            boolean noFurtherProfile = false;

            double currentSumOfVariance = 0;

            // Starts at -Float.MAX_VALUE so that the first absolute coefficient always replaces
            // it.
            plugin.maxAbsCoefficient = -Float.MAX_VALUE;

            PcaPlugin.logger.finest("pcaMatrix.length=" + pcaMatrix.length);

            PcaPlugin.logger.finest("pcaMatrix[0].length=" + pcaMatrix[0].length);

            // at most 10 components; the axis maximum only covers components until 50% variance is reached

            for (int x = 0, xSize = pcaMatrix[0].length; (x < xSize) && (x < 10); x++) {

                // Variance is added before the profile is built, but the flag that stops the
                // maximum is set only afterwards, so the component that reaches 50% still counts.
                // E.g. for variances 30, 25 and 20, PC1 (sum 30) and PC2 (sum 55) feed
                // maxAbsCoefficient, and PC3 does not.
                currentSumOfVariance += percentageVariance[x];

                // profile name

                String varianceString = PcaPlugin.oneDecimalFormat.format(percentageVariance[x]);

                // E.g. x = 0 with 42.37% variance gives the name "PC1(42.4%)".
                String profileIdName = "PC" + (x + 1) + '(' + varianceString + "%)";

                IProfile aProfile = new DefaultProfile(null, profileIdName);

                for (int y = 0, ySize = pcaMatrix.length; y < ySize; y++) {

                    double coefficient = pcaMatrix[y][x];

                    // Each loading is stored as a float coefficient keyed by its measurement ID.
                    aProfile.put((String) measurementIds.get(y), new DefaultProfileCoefficient((float) coefficient));

                    if (!noFurtherProfile) {
                        plugin.maxAbsCoefficient = Math.max(plugin.maxAbsCoefficient, Math.abs(coefficient));
                    }
                }

                plugin.profiles.add(aProfile);

                noFurtherProfile = !(currentSumOfVariance < 50.0);

            }

            // make table

            if (percentageVariance.length > 0) {

                // Builds at most ten rows, each holding the label, the variance and the cumulative
                // variance, e.g. "PC1", "42.3700%", "42.3700%". The first row is then selected so
                // Details has a profile to open.
                int numberOfComponentsToDisplay = Math.min(10, percentageVariance.length);

                Object[][] data = new Object[numberOfComponentsToDisplay][3];

                for (int i = 0; i < numberOfComponentsToDisplay; i++) {

                    data[i][0] = "PC" + (i + 1);

                    String s = PcaPlugin.preciseFormat.format(percentageVariance[i]);
                    data[i][1] = s + "%";

                    s = PcaPlugin.preciseFormat.format(cumulativePercentage[i]);
                    data[i][2] = s + "%";
                }

                ((DefaultTableModel) plugin.table.getModel()).setDataVector(data, PcaPlugin.COLUMN_NAMES);

                // select 1st row

                plugin.table.getSelectionModel().setSelectionInterval(0, 0);
            }

        } catch (InterruptedException eInterruption) {

            // An interruption while waiting is rethrown unchecked.
            throw new RuntimeException(eInterruption);

        } catch (ExecutionException eExecution) {

            // get failed before clearResults was reached, so the previous results stay in the
            // table. The cause is logged and the user sees a warning dialog.
            Throwable exception = eExecution.getCause();

            PcaPlugin.logger.log(Level.WARNING, "", exception);

            JOptionPane.showMessageDialog(
                SwingUtilities.windowForComponent(plugin.frame),
                "A problem occured while computing PCA.",
                "Error",
                JOptionPane.WARNING_MESSAGE);

            return;

        } finally {

            // Runs on every path, including the cancelled return and after an error.
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }

    @Override
    protected Object doInBackground() {
        // Runs on a background thread; its return value is what get yields in done.
        return computePca();
    }
}
