/*
 * Draws a histogram of the data points' fold changes over the range -xAxisMax to xAxisMax, with
 * five bins per axis unit. processData rebuilds the bin counts and the tallest count. drawYAxis
 * and createBar use that count to scale the count axis, and plotData fills one bar for each
 * nonzero bin. Points with a NaN or infinite fold change, or with significance below a set cutoff,
 * are left out. changeAreaInfo sorts the points into down, unchanged and up groups around the
 * fold-change threshold, and calcRects lays out the three matching screen areas.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Fold Changeのヒストグラムを描画するパネル.<br>
 */
public class FoldChangeHistogram extends AbstractPlotPanel {
	
	/**
	 * バーの色.
	 */
	private static final Color BAR_COLOR = new Color(140, 145, 230);
	
	/**
	 * 1単位あたりのビン数.
	 */
	private static final int BINS_PER_UNIT = 5;
	
	/**
	 * 最小のbar幅.
	 */
	private static final int MIN_BAR_WIDTH = 1;

	/**
	 * Y AXIS MAX.
	 */
	private int yAxisMax = 1;
	
	/**
	 * ヒストグラムの各ビンの度数.
	 */
	private int[] histogramCounts = new int[0];
	
	/**
	  * Constructor.
	  */
	FoldChangeHistogram(){
		super();
		yAxisTitle = "Count";
	}
	
	@Override
	protected void drawYAxis(final Graphics2D g) {
		yAxisTickWidth = (float)getStringBounds(g,String.valueOf(yAxisMax)).getWidth();
		// For yAxisMax 37, niceStep gives 5, so ticks sit at 0, 5, ..., 35; the loop stops before
		// any tick at or above yAxisMax.
		final double niceDelta = niceStep(0, yAxisMax);

		// draw grid
		yAxisWidth = 5.0F + yAxisTitleWidth + 10.0F + yAxisTickWidth;
		for (int i = 0;; i++) {
			if (i * niceDelta >= yAxisMax) { 
				break;
			}
			// Maps a count to screen y below the 20-pixel top margin: yAxisHeight 200, yAxisMax 40
			// and tick 10 give y = 20 + 200 - 50 = 170.
			float y = 20.0F + (float)(yAxisHeight - (yAxisHeight / yAxisMax * i * niceDelta));
			final float x1 = yAxisWidth - 5;
			final float x2 = yAxisWidth;
			g.draw(new Line2D.Float(x1, y, x2, y));

			String axisLabel = String.valueOf((int)(i * niceDelta));
			double width = getStringBounds(g, axisLabel).getWidth();
			
			g.drawString(axisLabel,
					(int)(yAxisTitleWidth + 10.0F + yAxisTickWidth - width),
			             (int)y);
		}
		
		

		// y軸タイトルを描く．

		// 座標系を変える．
		final AffineTransform af = g.getTransform();
		final AffineTransform tmpaf = (AffineTransform)af.clone();
		af.rotate(-Math.PI / 2.0);
		g.setTransform(af);
		// After the -90 degree rotation, x runs up the panel as negative values, so this centres
		// the title on the plot's height above the x-axis area.
		final int ox = (int)(-((getHeight() - xAxisHeight) * 1.0f / 2.0) - (int)(getStringBounds(g,yAxisTitle).getWidth()) / 2.0);
		g.drawString(yAxisTitle, ox,(int)(getStringBounds(g,yAxisTitle).getHeight()));

		af.rotate(Math.PI / 2.0);
		// 座標系を元に戻す．
		g.setTransform(tmpaf);
	}
	
	
	/**
	 * Returns null for an empty bin so that plotData skips it. Bar length is count / yAxisMax of
	 * yAxisHeight: count 10 of 40 with height 200 gives a 50-pixel bar whose top is at 170. Bar i
	 * starts i fifths of a tick margin right of the y axis.
	 */
	private Rectangle2D createBar(int val, int count) {
		if (count == 0) {
			return null;
		}

		final float x = yAxisWidth + val * xTickMargin / BINS_PER_UNIT;
		final float barHeight = ((float) (yAxisMax - count) / (float) yAxisMax);
		final float length = (1.0f - (barHeight)) * yAxisHeight;

		final float y = 20.0F + yAxisHeight - length;

		return new Rectangle2D.Float(x, y, xTickMargin / BINS_PER_UNIT, length);
	}

	@Override
	protected void plotData(final Graphics2D g) {
		g.setColor(BAR_COLOR);
		for (int i = 0, nbins = histogramCounts.length; i < nbins; i++) {
			Rectangle2D rect = createBar(i, histogramCounts[i]);
			if (rect != null) {
				g.fill(rect);
			}
		}
	}

	@Override
	public void processData() {
		computeHistogram();
	}
	
	
	private void computeHistogram() {
		yAxisMax = 1;

		// Two sides of xAxisMax units at five bins each: xAxisMax 3 gives 30 bins.
		final int nbins = xAxisMax * BINS_PER_UNIT * 2;
		histogramCounts = new int[nbins];

		// With no data the bins stay empty, and the axis maximum stays 1 so scaling divides by a
		// nonzero value.
		if (dataToPlot == null) {
			return;
		}

		final Float cutoff = getCutoff();

		for (final DataPoint dp : dataToPlot) {
			final float value = dp.getFoldChange();
			if (Float.isNaN(value) || Float.isInfinite(value)
					|| (cutoff != null && dp.getSignificance() < cutoff)) {
				continue;
			}

			// [-xAxisMax, xAxisMax] の値をビン番号に写す
			final int index = Math.min(nbins - 1, (int) (((xAxisMax + value)) / (2.0f * xAxisMax)
					* nbins));
			// For example, xAxisMax 3, nbins 30 and value 1.1 give bin 20. Float rounding can map a
			// value just below xAxisMax to nbins, so it is counted in the last bin.
			final int count = ++histogramCounts[index];
			// The tallest bin sets the count-axis scale used by drawYAxis and createBar.
			yAxisMax = Math.max(yAxisMax, count);
		}
	}
	
	@Override
	protected void calcRects() {
		// The three areas exist only after changeAreaInfo has built them with a non-null fold
		// change, which the getPointX calls below need.
		if (areaInfoList.size() != 3) {
			return;
		}
		final Float fc = getFoldChange();
		final float length = getHeight() - xAxisHeight - 20.0F;
		// The left area runs from the y axis to -fc, the middle from -fc to fc, and the right from
		// fc to 30 pixels short of the panel edge; all three share the top margin and height.
		areaInfoList.get(0).setBounds(
				new Rectangle2D.Float(yAxisWidth,
						20.0F,
						getPointX(-fc) - yAxisWidth, length));
		areaInfoList.get(1).setBounds(
				new Rectangle2D.Float(getPointX(-fc),
						20.0F,
						getPointX(fc) - getPointX(-fc), length));
		areaInfoList.get(2).setBounds(
				new Rectangle2D.Float(getPointX(fc),
						20.0F, getWidth() - 30
								- getPointX(fc), length));

	}
	
	@Override
	protected void changeAreaInfo() {
		// Cleared first, so a missing dataset or threshold leaves no stale groups and calcRects
		// then does nothing.
		areaInfoList.clear();

		final Float fc = getFoldChange();
		if (dataToPlot == null || fc == null) {
			return;
		}
		final TreeItem downRegulatedGenes = new TreeItem(Direction.LEFT, true);
		areaInfoList.add(downRegulatedGenes);
		final TreeItem nonRegulatedGenes = new TreeItem(Direction.CENTER, false);
		areaInfoList.add(nonRegulatedGenes);
		final TreeItem upRegulatedGenes = new TreeItem(Direction.RIGHT, true);
		areaInfoList.add(upRegulatedGenes);

		final Float cutoff = getCutoff();

		for (final DataPoint dp : dataToPlot) {
			if (cutoff != null && dp.getSignificance() < cutoff) {
				continue;
			}
			final float value = dp.getFoldChange();
			// The bounds are asymmetric: with fc 1, -1 is down-regulated but 1 is unchanged. A NaN
			// fold change fails both tests and lands in the middle group.
			if (value <= -fc) {
				downRegulatedGenes.addLabel(dp.getMeasurementId());
			} else if (value > fc) {
				upRegulatedGenes.addLabel(dp.getMeasurementId());
			} else {
				nonRegulatedGenes.addLabel(dp.getMeasurementId());
			}
		}

		calcRects();
		
	}	
	
	/**
	 * Left empty, so this panel draws no cutoff of its own.
	 */
	@Override
	protected void drawCutoff(final Graphics2D g) {
	}

	/**
	 * Scales the range into [1,10) by powers of ten, then returns the whole unit when the scaled
	 * range is 5 or more, else half of it: range 1 gives 0.5 and 37 gives 5. A zero range never
	 * leaves the second loop, so max must exceed min.
	 */
	private double niceStep(double min, double max) {
		double delta = max - min;
		double baseUnit = 1.0;
		while (delta >= 10) {
			delta /= 10;
			baseUnit *= 10;
		}
		while (delta < 1) {
			delta *= 10;
			baseUnit /= 10;
		}
		if (delta >= 5) {
			return baseUnit;
		} else if (delta >= 1) {
			return baseUnit * 0.5;
		} else {
			return baseUnit * 0.2;
		}
	}
}
