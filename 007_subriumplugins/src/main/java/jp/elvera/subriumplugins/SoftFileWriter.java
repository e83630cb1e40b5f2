/*
 * Writes the selected series to a SOFT file on a SwingWorker background thread and reports the
 * outcome on the event thread. The constructor blocks mouse input on the plug-in's frame.
 * doInBackground writes four text sections in order: dataset header, subsets, sample descriptions,
 * data table, each built as one string from owner.series. done then shows a completion or error
 * dialog and removes the mouse blocker whatever the outcome. Cell values come from
 * owner.getSignalValue, so the exported values follow the kind chosen in the frame.
 */
package jp.elvera.subriumplugins;

import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISetupParameter;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * The plugin processor implementation.
 * IMPORTANT: Please don't touch any UI elements from the background work *DIRECTLY*.
 * 
 */
final class SoftFileWriter extends SwingWorker<Void, Void> {
    /**
     * Source of the series, the parent frame for dialogs and the signal-kind choice.
     */
    final SoftFilePlugin owner;
    private File outputFile;
    
 
    SoftFileWriter(SoftFilePlugin owner, File outputFile) {
        this.owner = owner;
        // Runs in chooseFile on the event thread; the matching hideMouseInterceptor is in done's
        // finally block, so input is restored on success, failure or cancellation.
        FrameworkComponentUtilities.showMouseInterceptor(owner.frame);
        this.outputFile = outputFile;
    }

    /**
     * The Swing worker's invocation target, It cannot access the UI thread directly.
     * @return null
     * @throws Exception 
     */
    protected Void writeInBackground() throws Exception {
        // Any exception from writeFile propagates so that get in done sees it wrapped in an
        // ExecutionException.
        writeFile();
        return null;
    }
    
    /**
     * It is invoked when the task is done. We access the UI thread from this method.
     */
    @Override
    protected void done() {
        // get returns immediately here because done runs only after the background work has
        // finished, and it rethrows how that work ended.
        try {
            get();
            showCompletion();
        } catch (InterruptedException e) {
            showError(e); 
        } catch (ExecutionException e) {
            // The cause is the exception writeFile actually threw, which is what gets logged.
            showError(e.getCause());
        } catch (CancellationException e) {
            // Cancelled by the plug-in's dispose, which closes the frame; nothing is reported.
        } finally {
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }

    private void writeFile() throws Exception {
        BufferedWriter bw = null;
        try {
            // FileWriter truncates an existing file and encodes with the platform default charset.
            bw = new BufferedWriter(new FileWriter(outputFile.getPath()));
            // Sections are written in SOFT order; the ^DATASET line ending buildSubsets must come
            // before the sample descriptions and table.
            bw.write(buildDatasetInfo());
            bw.write(buildSubsets());
            bw.write(buildSampleDescriptions());
            bw.write(buildDataTable());
        } finally {
            // The writer is closed in the finally block whether or not a builder or write fails.
            IOUtils.close(bw);
        }
    }

    private void showCompletion() {
        // Runs on the event thread from done, so the dialog may be shown directly.
        new Audio().loadAndPlayAudio("Sound/complete.wav");
        JOptionPane.showMessageDialog(owner.frame, "Creation completed.", "Create SOFT File", JOptionPane.INFORMATION_MESSAGE);
    }

    private void showError(Throwable e) {
        // Logs the full stack trace, beeps, and names the failed path in the dialog.
        SoftFilePlugin.LOGGER.log(Level.SEVERE, "Unexpected exception occurs", e);
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(owner.frame, "Failed to create \"" + outputFile.getPath() + "\".", "Error", 
                                      JOptionPane.ERROR_MESSAGE);
    }
    
    private String buildDatasetInfo() {
        // LinkedHashMap keeps the header lines in the order they are put.
        Map<String, Object> keyAndValues = new LinkedHashMap<String, Object>();
        keyAndValues.put("dataset_title", owner.series.getName());
        String note = owner.series.getNote();
        // Tabs and line breaks become spaces so the note stays on one header line, e.g.
        // "first\nsecond" becomes "first second"; a null note becomes empty.
        keyAndValues.put("dataset_description", note == null ? "" : note.replaceAll("(\t|\r|\n)", " "));
        keyAndValues.put("dataset_platform", owner.series.getPlatform().getName());
        keyAndValues.put("dataset_title", owner.series.getName());
        // Feature count is the number of rows later written to the data table, which uses the same
        // list.
        keyAndValues.put("dataset_feature_count", owner.series.getMeasurementList("All Measurements").size());
        // Two channels are reported only when channel-2 raw signals are supported, otherwise one.
        keyAndValues.put("dataset_channel_count", owner.series.getSampleSignalMap().isCh2RawSignalSupported() ? 2 : 1);
        keyAndValues.put("dataset_sample_count", owner.series.getSamples().length);
        keyAndValues.put("dataset_reference_series", owner.series.getName());
        // Formats today as an English abbreviated month, an unpadded day and a four-digit year,
        // independent of the default locale.
        keyAndValues.put("dataset_update_date", new SimpleDateFormat("MMM d yyyy", Locale.US).format(new Date()));

        StringBuilder builder = new StringBuilder();
        builder.append("^DATABASE" + " = " + "Subrium").append("\n");
        for (Map.Entry<String, Object> entry: keyAndValues.entrySet()) {
            // Each entry becomes one line, e.g. a series with 12 samples gives
            // "!dataset_sample_count = 12".
            builder.append(String.format("!%s = %s\n", entry.getKey(), entry.getValue().toString()));
        }
        return builder.toString();
    }

    /**
     * Emits one ^SUBSET block per distinct value of each setup parameter, then the ^DATASET line.
     */
    private String buildSubsets() {
        StringBuilder builder = new StringBuilder();
        // The counter runs across all parameters, so subset IDs stay unique, e.g. two parameters
        // with two values each give name_0 to name_3.
        int count = 0;
        for (ISetupParameter param: owner.series.getSetupParameters()) {
            // group samples by same condition(factor).
            Map<Object, List<String>> groups = groupSamplesBy(param);
            // HashMap iteration order decides block order, so subsets need not follow sample
            // order.
            for (Map.Entry<Object, List<String>> group: groups.entrySet()) {
                builder.append(String.format("^SUBSET" + " = %s_%d\n", owner.series.getName(), count++));
                builder.append(String.format("!subset_dataset_id"  + " = %s\n", owner.series.getName()));
                builder.append(String.format("!subset_description" + " = %s\n", group.getKey()));
                // Sample names are joined with commas and no spaces.
                builder.append(String.format("!subset_sample_id" + " = %s\n", StringUtils.join(group.getValue(), ",")));
                builder.append("!subset_type = ").append(param.getName()).append("\n");
            }
        }
        builder.append(String.format("^DATASET" + " = %s\n", owner.series.getName()));

        return builder.toString();
    }
    
    /** Group samples of all by the condition(factor).
     * key: the setup value
     * value: the sample names
     *  */
    private Map groupSamplesBy(ISetupParameter param) {
        // Samples whose values are equal under equals and hashCode share one list.
        Map<Object, List<String>> groups = new HashMap<Object, List<String>>();
        for (ISample sample: owner.series.getSamples()) {
            Object value = sample.getValue(param.getID()); // get setup value
            List<String> samples = groups.get(value);
            if (samples == null) { // non registered value/condition
                samples = new ArrayList<String>();
                groups.put(value, samples);
            }
            // Each list keeps the names in the order getSamples returns them.
            samples.add(sample.getName());
        }
        return groups;
    }
    private String buildSampleDescriptions() {
        ISample[] samples = owner.series.getSamples();
        StringBuilder builder = new StringBuilder();
        builder.append("#ID_REF = Platform reference identifier");
        builder.append("\n");
        builder.append("#IDENTIFIER = identifier");
        builder.append("\n");
        for (ISample sample: samples) {
            // The one argument fills both placeholders, e.g. sample "A1" gives "#A1 = Value for
            // A1: ;".
            builder.append(String.format("#%1$s = Value for %1$s: ;", sample.getName())); 
            builder.append("\n");
        }
        return builder.toString();
    }
    
    private String buildDataTable() {
        ISample[] samples = owner.series.getSamples();
        IMeasurementList measures = owner.series.getMeasurementList("All Measurements");
        ISampleSignalMap sampleSignalMap = owner.series.getSampleSignalMap();
        Map<String, String> geneNameMap = owner.series.getPlatform().getGeneNameMap();
        StringBuilder builder = new StringBuilder();
        builder.append("!dataset_table_begin").append("\n");
        // write header
        builder.append("ID_REF");
        builder.append("\t");
        builder.append("IDENTIFIER");
        for (ISample sample: samples) {
            builder.append("\t");
            builder.append(sample.getName());            
        }
        builder.append("\n");
        // measure && fluorescent values
        for (Iterator iterator = measures.iterator(); iterator.hasNext();) {
            IMeasurement measure = (IMeasurement) iterator.next();
            String measureID = measure.getID();
            builder.append(measureID);
            builder.append("\t");
            // The identifier is the platform's gene name for this measurement ID.
            builder.append(geneNameMap.get(measureID));
            for (ISample sample: samples) {
                builder.append("\t");
                // Samples are walked in the same order as the header, so each value lands under
                // its sample's column.
                ISignal signal = sampleSignalMap.getSignal(sample.getID(), measureID);
                builder.append(owner.getSignalValue(signal));
            }
            builder.append("\n");
        }
        builder.append("!dataset_table_end").append("\n");
        return builder.toString();
    }

    @Override
    protected Void doInBackground() throws Exception {
        // SwingWorker's background entry point; it only delegates to writeInBackground.
        return writeInBackground();
    }

}
