/*
 * Hands out colors from the block color list and keeps a usage count for each one, so every
 * request gets the least-used color. releaseColor and setUsedColor adjust the counts, and reset
 * sets them all back to zero. Callers share the single instance returned by getInstance.
 */
package jp.elvera.ui.analysis.dataset;

import java.awt.Color;

import jp.elvera.framework.ui.ColorUtils;

public class DataSetColorModel {
	private static final DataSetColorModel INSTANCE = new DataSetColorModel();
	

	Color[] reservedColor = (Color[]) ColorUtils.getBlockColorList().toArray(new Color[0]);
	private final int[] count = new int[reservedColor.length];

	static DataSetColorModel getInstance() {
		return INSTANCE;
	}
	
	private DataSetColorModel(){
		intialize();
	}

	private void intialize() {
		for (int i = 0; i < reservedColor.length; i++) {
			count[i] = 0;
		}
	}

	/**
	 * Ties go to the lowest index because the comparison is strict. For example, counts [1,0,0]
	 * give index 1, whose count then becomes 1.
	 */
	Color getColor() {
		int minIndex = 0;
		int minCount = Integer.MAX_VALUE;
		for (int i = 0; i < reservedColor.length; i++) {
			if (minCount > count[i]) {
				minCount = count[i];
				minIndex = i;
			}
		}
		count[minIndex]++;
		return reservedColor[minIndex];
	}

	/**
	 * Every matching entry is decremented and clamped at zero, so releasing a color that is not in
	 * the list, or one already at zero, changes nothing.
	 */
	void releaseColor(Color color) {
		for (int i = 0; i < reservedColor.length; i++) {
			if (color.equals(reservedColor[i])) {
				count[i]--;
				if (count[i] < 0) {
					count[i] = 0;
				}
			}
		}
	}

	void setUsedColor(Color color) {
		for (int i = 0; i < reservedColor.length; i++) {
			if(color.equals(reservedColor[i])){
				count[i]++;
			}
		}
	}

	void reset() {
		intialize();		
	}

}
