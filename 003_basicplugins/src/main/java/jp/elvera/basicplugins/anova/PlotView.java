/*
 * Graph contract: callers feed in data points, fold-change and cutoff thresholds, then read back
 * the selected measurement IDs, the selected regions and an image.
 */
package jp.elvera.basicplugins.anova;

import java.awt.image.BufferedImage;
import java.util.Set;

/**
 * 比較結果を表示するグラフのインタフェース.<br>
 */
interface PlotView {
	
	void setData(DataPoint[] data);
	
	void setData(DataPoint[] data, boolean flag);
	
	void setFoldChange(Float fc);
	
	void setCutoff(Float cutoff);
	
	BufferedImage getImage();
	
	Set<String> getSelectedMeasurementIDSet();

	boolean isRightSelected();
	
	boolean isLeftSelected();
	
	boolean isCenterSelected();
}
