/*
 * Draws the coefficients as dots, one evenly spaced column per point in plotData's ascending
 * order, over a zero line across the middle. It then shades in a translucent colour the left and
 * right ranges whose points lie beyond the thresholds, mirroring ThresholdPanel's selection.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

//graph panel
class PlotPanel extends JPanel {

    private final Color DEFAULT_COLOR = new Color(101, 81, 239);

    private final Color SELECTION_FILL_COLOR = new Color(240, 30, 220, 100);

    private static final float POINT_SIZE = 3f;

    final ThresholdPanel owner;

    public PlotPanel(ThresholdPanel owner) {
        super();
        this.owner = owner;
        setBackground(Color.white);
        setBorder(BorderFactory.createLineBorder(Color.black, 1));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (owner.plotData == null || owner.plotData.length == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        final int width = getWidth();
        final int height = getHeight();
        g2d.drawLine(0, height / 2, width, height / 2);
        final float centerY = height / 2f;
        final float columnWidth = width / (float) owner.plotData.length;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(DEFAULT_COLOR);
        final int length = owner.plotData.length;
        for (int i = 0; i < length; i++) {
            final float x = columnWidth * i;
            // maxAxisValue maps to the top edge, 0 to the centre and -maxAxisValue to the bottom:
            // with height 200 and max 1, a coefficient of 0.5 gives y = 100 * 0.5 = 50.
            final float y = centerY * (1 - owner.plotData[i].getCoefficient() / owner.maxAxisValue);
            g2d.fill(new Ellipse2D.Float(x - POINT_SIZE / 2, y, POINT_SIZE, POINT_SIZE));
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.setColor(SELECTION_FILL_COLOR);
        // If even the largest coefficient is below the lower threshold, or the smallest is above
        // the upper one, every point is selected and the whole area is shaded.
        if (owner.plotData[owner.plotData.length - 1].getCoefficient() < owner.lowerThreshold
                || owner.plotData[0].getCoefficient() > owner.upperThreshold) {
            g2d.fill(new Rectangle2D.Float(0, 0, width, height));
            return;
        }
        for (int i = 0, l = owner.plotData.length; i < l; i++) {
            // Scans up from the smallest coefficient for the first point above the lower
            // threshold; with columnWidth 20 and i = 3 the fill covers x 0 to 40.
            if (owner.plotData[i].getCoefficient() > owner.lowerThreshold) {
                // lower
                g2d.fill(new Rectangle2D.Float(0, 0, columnWidth * (i - 1), height));
                break;
            }
        }
        for (int i = owner.plotData.length - 1; i >= 0; i--) {
            // Scans down for the last point below the upper threshold; the fill starts one column
            // to its right and runs off the right edge.
            if (owner.plotData[i].getCoefficient() < owner.upperThreshold) {
                // upper
                g2d.fill(new Rectangle2D.Float(columnWidth * (i + 1), 0, width, height));
                break;
            }
        }
    }
}
