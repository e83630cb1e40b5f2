/*
 * Scans every float array in a map once to find the overall minimum and maximum, ignoring NaN, and
 * the smallest positive value as a threshold. For {-0.5, 0.2, 0.8, NaN} the range is [-0.5, 0.8]
 * and the threshold 0.2.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.math.FloatRange;

class RangeCalculator {

    private FloatRange range;

    private float threshold;

    final FindCorrelatedRegionsDetailsModel model;

    RangeCalculator(FindCorrelatedRegionsDetailsModel model, Map map){
        this.model = model;
        computeRange(map);
    }

    /**
     * The starting values are extremes, so any real value replaces them; the threshold starts at
     * Float.MAX_VALUE as a "none found" marker.
     */
    private void computeRange(Map map) {
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        threshold = Float.MAX_VALUE;
        for (Iterator i = map.values().iterator(); i
            .hasNext();) {
            float[] array = (float[]) i.next();
            for (int j = 0; j < array.length; j++) {
                if(Float.isNaN(array[j])) {
                    continue;
                }
                max = Math.max(max, array[j]);
                min = Math.min(min, array[j]);
                // Only strictly positive values can set the threshold; zero and negatives never
                // do.
                if(array[j] > 0) {
                    threshold = Math.min(threshold, array[j]);
                }
            }
        }
        range = new FloatRange(min, max);
        // With no positive value, including an empty map, the threshold falls back to 0.1.
        if(threshold == Float.MAX_VALUE) {
            threshold = 0.1f; //no positive value found
        }
    }

    /**
     * @return range
     */
    public FloatRange getRange() {
        return range;
    }

    /**
     * @return threshold
     */
    public float getThreshold() {
        return threshold;
    }


}
