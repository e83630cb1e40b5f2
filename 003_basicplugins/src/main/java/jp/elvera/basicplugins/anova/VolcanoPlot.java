/*
 * Draws a volcano-style scatter of fold change against a significance score. The y axis has five
 * ticks for significance 0 to 4, labelled 1.0 down to 0.0001, with an optional horizontal cutoff
 * line. changeAreaInfo sorts points by the fold-change and cutoff thresholds into two, three or
 * six TreeItem areas, each holding measurement IDs. calcRects then gives each area its pixel
 * bounds, choosing its layout by the area count, so both methods must keep the same order. Every y
 * position goes through toYCoordinate, which uses the yTickMargin stored by the most recent
 * drawYAxis call.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

class VolcanoPlot extends AbstractPlotPanel {

    /**
     * The pattern prints at least one and at most eight decimals, so 1 prints "1.0" and 10^-4
     * prints "0.0001".
     */
    protected static final DecimalFormat MAJOR_TICK_FORMAT = new DecimalFormat("0.0#######");
    /**
     * Diameter of each plotted point in pixels.
     */
    protected static final float plotSize = 3;
    private static final Color POINT_COLOR = Color.black;
    private static final String P_VALUE_LABEL = "P-Value";
    private static final String Q_VALUE_LABEL = "Q-Value";
    /**
     * Number of unit intervals on the y axis, which gives five ticks. It is also the largest
     * significance value that gets plotted.
     */
    private static final int TICK_COUNT = 4;
    /**
     * Pixel height of one significance unit, written by drawYAxis and read by toYCoordinate.
     */
    private float yTickMargin;

    @Override
    protected void drawYAxis(Graphics2D g2d) {
        // For example, a yAxisHeight of 200 gives 50 pixels per unit.
        yTickMargin = yAxisHeight / TICK_COUNT;
        // The tick width comes from the label at 10^-4, "0.0001", and every label is right-aligned
        // to that width.
        Rectangle2D bounds = getStringBounds(g2d, MAJOR_TICK_FORMAT.format(Math.pow(10, -TICK_COUNT)));
        yAxisTickWidth = (float) bounds.getWidth();
        // The axis width is 5 of padding, then the title, a gap of 10, and the tick labels; the
        // plot area starts at this x.
        yAxisWidth = 5f + yAxisTitleWidth + 10f + yAxisTickWidth;

        for (int i = 0; i <= TICK_COUNT; i++) {
            // Tick i sits at 20 + (4 - i) * margin. With a margin of 50, tick 0 is at y=220 and
            // tick 4 is at y=20, the top margin.
            float ty = 20f + (TICK_COUNT - i) * yTickMargin;
            final float x1 = yAxisWidth - 5f;
            final float x2 = yAxisWidth;
            Line2D line = new Line2D.Float(x1, ty, x2, ty);
            g2d.draw(line);
            String tickLabel = MAJOR_TICK_FORMAT.format(Math.pow(10, -i));
            bounds = getStringBounds(g2d, tickLabel);
            // Subtracting each label's width from the shared right edge right-aligns the labels
            // against the tick marks.
            g2d.drawString(tickLabel, (int) (yAxisTitleWidth + 10f + yAxisTickWidth - bounds.getWidth()), (int) ty);
        }

        // draw axis title
        AffineTransform at = g2d.getTransform();
        // keep a copy to restore the original transform
        AffineTransform cat = (AffineTransform) at.clone();
        // Rotating by -90 degrees draws the title from bottom to top. In the rotated space, x runs
        // along negative screen y.
        at.rotate(-Math.PI / 2);
        g2d.setTransform(at);

        bounds = getStringBounds(g2d, yAxisTitle);
        // This negative x centres the title over the area above the x axis: minus half of (height
        // - xAxisHeight), minus half the title width.
        int negativeYDecimalRatio = (int) (-(getHeight() - xAxisHeight) * 1f / 2.0 - (int) bounds.getWidth() / 2.0);
        g2d.drawString(yAxisTitle, negativeYDecimalRatio, (int) bounds.getHeight());

        at.rotate(Math.PI / 2);
        // Restoring the saved copy returns g2d to its unrotated transform for later drawing.
        g2d.setTransform(cat);
    }

    /**
     * This follows the tick formula. With a margin of 50, significance 2 maps to 20 + 2 * 50 =
     * 120, the tick labelled 0.01.
     */
    private float toYCoordinate(float qValue) {
        return 20f + (TICK_COUNT - qValue) * yTickMargin;
    }

    @Override
    protected void drawCutoff(Graphics2D g2d) {
        Float cutoff = getCutoff();
        if (cutoff != null) {
            // The cutoff is clamped to 0..4 so the line stays on the axis; a cutoff of 6 is drawn
            // at the top tick.
            if (cutoff > TICK_COUNT) {
                cutoff = (float) TICK_COUNT;
            }
            if (cutoff < 0) {
                cutoff = 0f;
            }
            float ty = toYCoordinate(cutoff);
            g2d.setColor(SEPARATOR_COLOR);
            Line2D line = new Line2D.Float(yAxisWidth, ty, yAxisWidth + xAxisWidth, ty);
            g2d.draw(line);
        }
    }

    @Override
    protected void plotData(Graphics2D g2d) {
        // Nothing is drawn until setData has supplied points.
        if (dataToPlot == null) {
            return;
        }

        g2d.setColor(POINT_COLOR);

        for (DataPoint point : dataToPlot) {
            float tx = getPointX(point.getFoldChange());
            float qValue = point.getSignificance();

            // Points outside 0..4 are skipped rather than clamped. NaN is skipped too, because the
            // test is negated.
            if (!(qValue <= TICK_COUNT && qValue >= 0)) {
                continue;
            }

            float ty = toYCoordinate(qValue);

            Ellipse2D ellipse = new Ellipse2D.Float(tx - plotSize / 2, ty - plotSize / 2, plotSize, plotSize);
            g2d.fill(ellipse);
        }
    }
    
    @Override
    public void processData() {
        
    }

    @Override
    public void setData(DataPoint[] data, boolean isQValue) {
        // The y-axis title follows the flag: Q-Value when isQValue is true, P-Value otherwise.
        super.setData(data, isQValue);
        if (isQValue) {
            yAxisTitle = Q_VALUE_LABEL;
        } else {
            yAxisTitle = P_VALUE_LABEL;
        }
    }

    @Override
    protected void calcRects() {
        Float foldChange = getFoldChange();
        Float cutoff = getCutoff();

        // The branch is chosen by list size, matching changeAreaInfo's layouts. If the size
        // matches none of them, such as an empty list, no bounds are set. Unlike drawCutoff, this
        // method does not clamp the cutoff.
        if (foldChange != null && cutoff != null && areaInfoList.size() == 6) {
            // The upper areas run from the top margin down to the cutoff line and hold points with
            // significance at or above the cutoff.
            float upperHeight = toYCoordinate(cutoff) - 20f;
            // up left
            areaInfoList.get(0).setBounds(new Rectangle2D.Float(yAxisWidth, 20f, getPointX(-foldChange) - yAxisWidth, upperHeight));
            // up center
            areaInfoList.get(1).setBounds(new Rectangle2D.Float(getPointX(-foldChange), 20f, getPointX(foldChange) - getPointX(-foldChange), upperHeight));
            // up right
            areaInfoList.get(2).setBounds(new Rectangle2D.Float(getPointX(foldChange), 20f, getWidth() - 30 - getPointX(foldChange), upperHeight));

            // The lower areas run from the cutoff line down to the top of the x axis.
            float downHeight = getHeight() - xAxisHeight - toYCoordinate(cutoff);
            // down left
            areaInfoList.get(3).setBounds(new Rectangle2D.Float(yAxisWidth, toYCoordinate(cutoff), getPointX(-foldChange) - yAxisWidth, downHeight));
            // down center
            areaInfoList.get(4).setBounds(new Rectangle2D.Float(getPointX(-foldChange), toYCoordinate(cutoff), getPointX(foldChange) - getPointX(-foldChange), downHeight));
            // down right
            areaInfoList.get(5).setBounds(new Rectangle2D.Float(getPointX(foldChange), toYCoordinate(cutoff), getWidth() - 30 - getPointX(foldChange), downHeight));
        } else if (cutoff != null && areaInfoList.size() == 2) {
            // up
            areaInfoList.get(0).setBounds(new Rectangle2D.Float(yAxisWidth, 20f, getWidth() - 30 - yAxisWidth, toYCoordinate(cutoff) - 20f));
            // down
            areaInfoList.get(1).setBounds(new Rectangle2D.Float(yAxisWidth, toYCoordinate(cutoff), getWidth() - 30 - yAxisWidth, getHeight() - xAxisHeight - toYCoordinate(cutoff)));
        } else if (foldChange != null && areaInfoList.size() == 3) {
            // Without a cutoff, the three columns span from the top margin down to significance 0,
            // the bottom tick.
            float upperHeight = toYCoordinate(0) - 20f;
            // up left
            areaInfoList.get(0).setBounds(new Rectangle2D.Float(yAxisWidth, 20f, getPointX(-foldChange) - yAxisWidth, upperHeight));
            // up center
            areaInfoList.get(1).setBounds(new Rectangle2D.Float(getPointX(-foldChange), 20f, getPointX(foldChange) - getPointX(-foldChange), upperHeight));
            // up right
            areaInfoList.get(2).setBounds(new Rectangle2D.Float(getPointX(foldChange), 20f, getWidth() - 30 - getPointX(foldChange), upperHeight));
        }
    }

    @Override
    protected void changeAreaInfo() {
        // The list is cleared first, so with no data there are no areas and clicks find nothing.
        areaInfoList.clear();

        if (dataToPlot == null) {
            return;
        }

        Float foldChange = getFoldChange();
        Float cutoff = getCutoff();

        // The six areas are added as up-left, up-center, up-right, then down-left, down-center,
        // down-right. calcRects sizes them by this index order.
        if (foldChange != null && cutoff != null) {
            // generate six areas
            TreeItem leftUp = new TreeItem(Direction.LEFT, true);
            areaInfoList.add(leftUp);
            TreeItem centerUp = new TreeItem(Direction.CENTER, false);
            areaInfoList.add(centerUp);
            TreeItem rightUp = new TreeItem(Direction.RIGHT, true);
            areaInfoList.add(rightUp);
            TreeItem leftDown = new TreeItem(Direction.LEFT, false);
            areaInfoList.add(leftDown);
            TreeItem centerDown = new TreeItem(Direction.CENTER, false);
            areaInfoList.add(centerDown);
            TreeItem rightDown = new TreeItem(Direction.RIGHT, false);
            areaInfoList.add(rightDown);

            for (DataPoint point : dataToPlot) {
                float measurementValue = point.getFoldChange();
                float qValue = point.getSignificance();

                // The left test is inclusive and the right test is strict. With foldChange 1, a
                // value of -1 goes left, 1 goes to the center, and 1.01 goes right. A significance
                // equal to the cutoff counts as up.
                if (measurementValue <= -foldChange) {
                    if (qValue >= cutoff) {
                        leftUp.addLabel(point.getMeasurementId());
                    } else {
                        leftDown.addLabel(point.getMeasurementId());
                    }
                } else if (measurementValue > foldChange) {
                    if (qValue >= cutoff) {
                        rightUp.addLabel(point.getMeasurementId());
                    } else {
                        rightDown.addLabel(point.getMeasurementId());
                    }
                } else {
                    if (qValue >= cutoff) {
                        centerUp.addLabel(point.getMeasurementId());
                    } else {
                        centerDown.addLabel(point.getMeasurementId());
                    }
                }
            }
        } else if (cutoff != null) {
            // decide from only cutoff
            TreeItem up = new TreeItem(null, true);
            areaInfoList.add(up);
            TreeItem down = new TreeItem(null, false);
            areaInfoList.add(down);

            for (DataPoint point : dataToPlot) {
                float qValue = point.getSignificance();

                if (qValue >= cutoff) {
                    up.addLabel(point.getMeasurementId());
                } else {
                    down.addLabel(point.getMeasurementId());
                }
            }
        } else if (foldChange != null) {
            // generate three areas
            TreeItem left = new TreeItem(Direction.LEFT, true);
            areaInfoList.add(left);
            TreeItem center = new TreeItem(Direction.CENTER, false);
            areaInfoList.add(center);
            TreeItem right = new TreeItem(Direction.RIGHT, true);
            areaInfoList.add(right);

            for (DataPoint point : dataToPlot) {
                float measurementValue = point.getFoldChange();

                if (measurementValue <= -foldChange) {
                    left.addLabel(point.getMeasurementId());
                } else if (measurementValue > foldChange) {
                    right.addLabel(point.getMeasurementId());
                } else {
                    center.addLabel(point.getMeasurementId());
                }
            }
        }

        // Bounds are recomputed at once so the click areas match the areas just built.
        calcRects();
    }
}
