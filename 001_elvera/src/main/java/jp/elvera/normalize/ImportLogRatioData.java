/*
 * Records that the signals in a sample-by-measurement map are already on a log scale. execute
 * keeps each non-null processed value as it is, except that positive or negative infinity becomes
 * NaN. It then stores the log base from the inherited getLogValue on the map, so later steps can
 * read the scale. main opens the plugin's settings component in a frame and prints its label and
 * its initial parameter string.
 */
package jp.elvera.normalize;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizePlugin;

/**
 * Import Log Ratio Data plugin
 */
public class ImportLogRatioData extends ImportLogData {

    /**
     * Run this plugin.
     * @param args not used
     */
    public static void main(final String args[]) {
        JFrame frame = new JFrame();

        // The plugin's name is set by assigning the inherited PLUGIN_NAME field in the
        // constructor.
        INormalizePlugin plugin = new ImportLogRatioData();
        frame.setName(plugin.getLabel());

        System.out.println(plugin.getLabel());

        frame.getContentPane().add(plugin.getComponent());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        frame.pack();
        frame.setVisible(true);

        // This is read as soon as the frame is shown, so it prints the parameters the component
        // started with.
        String parameter = plugin.getParameter();
        System.out.println(parameter);

    }

    /**
     * Constructor of this Import Log Ratio Data.
     *
     */
    public ImportLogRatioData() {
        super();
        PLUGIN_NAME = "Import Log Ratio Data";
    }

    @Override
    public ExperimentType getExperimentType() {
        return ExperimentType.BOTH;
    }

    public void dispose() {
    }

    /*
     * (non-Javadoc)
     *
     * @see jp.elvera.framework.plugin.INormalizePlugin#execute(java.lang.Object)
     */
    @Override
    public void execute(final Object input) {
        // The input must be an ISampleSignalMap; anything else makes this cast throw
        // ClassCastException.
        ISampleSignalMap sampleDataMap = (ISampleSignalMap) input;
        // The chosen base is not applied to the values here; it is only recorded on the map once
        // the loop ends.
        ISampleSignalMap.LogBase logBase = this.getLogValue();

        // sampleList
        final int sampleCount = sampleDataMap.getSampleIDList().size();
        for (int sIndex = 0; sIndex < sampleCount; sIndex++) {

            final int measurementCount = sampleDataMap.getMeasurementIDList().size();
            for (int mIndex = 0; mIndex < measurementCount; mIndex++) {
            	ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
                // Null entries are skipped and left as null.
                if (signal != null) {
                    float processedSignal = signal.getProcessedSignal();
                    // Finite values and NaN pass through unchanged. For example, -Infinity is
                    // stored as NaN, and 2.5 stays 2.5.
                    if(Float.isInfinite(processedSignal)){
                        processedSignal = Float.NaN;
                    }
                    signal.setProcessedSignal(processedSignal);
                }
            }
        }

        // Stored after every value has been cleaned, so readers of getLogBase, such as the cutoff
        // conversion in LowSignalCutoff, treat the data as being in this base.
        sampleDataMap.setLogBase(logBase);

    }

	public String getID() {
        return this.getClass().getName();
	}

}
