/*
 * Linear-scale histogram data. It sorts the caller's array in place and initialises only if the
 * array is non-empty; labels drop decimals once scale exceeds 1.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.util.Arrays;

class LinearHistogramData extends HistogramData {
    public LinearHistogramData(float[] data) {
        this.sampleData = data;

        if(this.sampleData.length <= 0) {
            return;
        }

        // Sort data
        Arrays.sort(this.sampleData);
        initalize();
    }

    @Override
    public String getScaleString(float val) {
        if(scale > 1) {
            return String.valueOf((int) val);
        }

        return String.valueOf(val);
    }

}
