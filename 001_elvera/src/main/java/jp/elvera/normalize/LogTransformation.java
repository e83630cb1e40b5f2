/*
 * A normalization plugin that converts every processed signal in a sample-by-measurement map to
 * logarithms. The base comes from the inherited getLogValue. Non-positive inputs end up as NaN,
 * because a log of zero is changed from -Infinity to NaN and a log of a negative number is already
 * NaN. Once every value is converted, the base is stored on the map, so later steps such as the
 * cutoff plugin read values on the new scale. main shows the settings component and prints the
 * label and the initial parameter string.
 */
package jp.elvera.normalize;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizePlugin;

/**
 * Log Transformation plugin
 */
public class LogTransformation extends ImportLogData {

    /**
     * Run this plugin.
     * @param args not used
     */
    public static void main(final String args[]) {
        JFrame frame = new JFrame();

        INormalizePlugin plugin = new LogTransformation();
        frame.setName(plugin.getLabel());

        System.out.println(plugin.getLabel());

        frame.getContentPane().add(plugin.getComponent());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        frame.pack();
        frame.setVisible(true);

        String parameter = plugin.getParameter();
        System.out.println(parameter);

    }

    /**
     * Constructor of this Log Transformation.
     *
     */
    public LogTransformation() {
        super();
        // The plugin's name is set through the PLUGIN_NAME field inherited from ImportLogData.
        PLUGIN_NAME = "Log Transformation";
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
        ISampleSignalMap sampleDataMap = (ISampleSignalMap) input;
        // This is read once before the loop, so every value is converted with the same base.
        ISampleSignalMap.LogBase logBase = this.getLogValue();

        // sampleList
        final int sampleCount = sampleDataMap.getSampleIDList().size();
        for (int sIndex = 0; sIndex < sampleCount; sIndex++) {

            final int measurementCount = sampleDataMap.getMeasurementIDList().size();
            for (int mIndex = 0; mIndex < measurementCount; mIndex++) {
            	ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
                // Null signals are skipped and left as null.
                if (signal != null) {
                    float processedSignal = signal.getProcessedSignal();

                    switch (logBase) {
                        case BASE_2:
                            // Base 2 is computed as ln(x)/ln(2). For example, 8 becomes 3.0 and
                            // 0.5 becomes -1.0.
                            processedSignal = (float) (Math.log(processedSignal) / Math.log(2.0d));
                            break;
                        case BASE_E:
                            processedSignal = (float) Math.log(processedSignal);
                            break;
                        case BASE_10:
                            processedSignal = (float) Math.log10(processedSignal);
                            break;
                        // Any other base, NONE included, leaves the value as it is, although
                        // infinity is still turned into NaN below.
                        default:
                            break;
                    }
                    // Math.log(0) gives -Infinity, which is stored as NaN. A negative input
                    // already gives NaN.
                    if(Float.isInfinite(processedSignal)){
                        processedSignal = Float.NaN;
                    }
                    signal.setProcessedSignal(processedSignal);

                }
            }
        }

        // Setting the base after the loop marks the map as log-scaled for later plugins, which
        // convert their thresholds to match.
        sampleDataMap.setLogBase(logBase);

    }

    public String getID() {
        return this.getClass().getName();
    }

}
