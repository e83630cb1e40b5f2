/*
 * Holds the five summary values of a box plot and the integer axis range to draw them against. The
 * DATA_INDEX constants give each value's position in the data array, from minimum through the
 * quartiles to maximum.
 */
package jp.elvera.ui.analysis.setup;

public class Boxplot {
    private final float[] data;
    private final int minAxis;
    private final int maxAxis;
    final static int DATA_INDEX_MIN = 0;
    final static int DATA_INDEX_25PERCENTILE = 1;
    final static int DATA_INDEX_50PERCENTILE = 2;
    final static int DATA_INDEX_75PERCENTILE = 3;
    final static int DATA_INDEX_MAX = 4;

    public Boxplot(float[] data, int minAxis, int maxAxis) {
        this.data = data;
        this.minAxis = minAxis;
        this.maxAxis = maxAxis;
    }

    public float[] getData() {
        return data;
    }

    public int getMinAxis() {
        return minAxis;
    }

    public int getMaxAxis() {
        return maxAxis;
    }

}
