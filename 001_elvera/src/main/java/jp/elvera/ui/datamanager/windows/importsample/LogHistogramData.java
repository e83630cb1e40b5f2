/*
 * Histogram data on a log10 scale. The constructor keeps only positive values, sorts them and
 * stores their base-10 logarithms, so inherited computations work in log units. Axis bounds are
 * widened to whole decades. Cutoffs given in linear units are converted to log10 before they reach
 * the superclass, and labels turn log values back into linear numbers.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

class LogHistogramData extends HistogramData {
    private static final Logger LOGGER = Logger.getLogger(LogHistogramData.class.getName());

    public LogHistogramData(float[] data) {
        // Remove 0 or minus data
        List<Float> dataList = new ArrayList<Float>();
        // log10 is undefined for zero and negative values, so they are dropped: {-1, 0, 10, 100}
        // becomes {1.0, 2.0}.
        for(float d : data) {
            if(d > 0.0f) {
                dataList.add(d);
            }
        }
        Collections.sort(dataList);

        this.sampleData = new float[dataList.size()];
        final int n = this.sampleData.length;

        // Log transform
        for(int i=0; i<n; ++i) {
            this.sampleData[i] = (float) Math.log10(dataList.get(i));
        }

        // If no positive value remains, initalize is skipped and sampleData stays empty.
        if(this.sampleData.length <= 0) {
            return;
        }

        initalize();
    }

    @Override
    protected float getCorrectedMinVal() {
        float minVal = this.sampleData[0];

        if(minVal > 0) {
            minVal = 0.0f;
        } else {
            // A positive minimum is lowered to 0. Otherwise truncation toward zero minus one gives
            // the next lower integer: -2.3 becomes -3.
            minVal = (int)minVal - 1;
        }

        return minVal;
    }

    @Override
    protected float getCorrectedMaxVal() {
        float maxVal = this.sampleData[this.sampleData.length - 1];

        if(maxVal < 0)  {
            maxVal = 0.0f;
        } else {
            // This mirrors the minimum: 3.7 becomes 4, and a negative maximum becomes 0.
            maxVal = (int)maxVal + 1;
        }

        return maxVal;
    }

    @Override
    public void setGreaterCutoff(float greaterCutoff) {
        // This calls the two-argument override below, so the cutoff is converted to log10 exactly
        // once.
        setGreaterCutoff(isEnableGreaterCutoff(), greaterCutoff);
    }

    @Override
    public void setGreaterCutoff(boolean enableGreaterCutoff, float greaterCutoff) {
        super.setGreaterCutoff(enableGreaterCutoff, (float)Math.log10(greaterCutoff));
    }

    @Override
    public void setLessCutoff(float lessCutoff) {
        setLessCutoff(isEnableLessCutoff(), lessCutoff);
    }

    @Override
    public void setLessCutoff(boolean enableLessCutoff, float lessCutoff) {
        if(lessCutoff < 0.0f) {
            // Float.MIN_VALUE is the smallest positive float, so log10 stays finite for a negative
            // cutoff.
            lessCutoff = Float.MIN_VALUE;
        }

        super.setLessCutoff(enableLessCutoff, (float) Math.log10(lessCutoff));
    }

    @Override
    public void setCutoff(boolean enableGreaterCutoff, float greaterCutoff, boolean enableLessCutoff, float lessCutoff) {
        super.setCutoff(enableGreaterCutoff, (float) Math.log10(greaterCutoff), enableLessCutoff, (float) Math.log10(lessCutoff));
    }

    @Override
    public String getScaleString(float val) {
        if(val < -4.0f || val > 4.0f) {
            // Beyond four decades the label is written as a power of ten: 5.7 gives "1.0E+5" and
            // -6.2 gives "1.0E-6".
            return "1.0E" + String.format("%s%s", (val >= 0.0f ? "+" : ""), (int)val);
        }

        double value = Math.pow(10, val);
        // Inside that range the value is converted back to linear: 2.5 gives 316.2..., shown as
        // "316", while values below 1 keep their decimals.
        if(value >= 1.0) {
            return String.valueOf((int)value);
        } else {
            return String.valueOf(value);
        }
    }
}
