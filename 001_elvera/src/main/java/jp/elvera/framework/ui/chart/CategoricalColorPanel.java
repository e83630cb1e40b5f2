/*
 * Paints one filled horizontal bar per categorical parameter value, stacked top to bottom and
 * filled with that value's color, optionally with the value's text centered on each bar. Callers
 * hand over the values through setCategoricalParameterValues, which stores them and triggers a
 * repaint. paintComponent then divides the current panel height evenly among the stored values on
 * every paint.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

import javax.swing.JPanel;

import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.ui.ColorUtils;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

public class CategoricalColorPanel extends JPanel {

    private static final Logger LOGGER = Logger.getLogger(CategoricalColorPanel.class.getName());
    /**
     * Gap in pixels, used as the left margin, the top margin and the space above each bar.
     */
    private final double BLANK = 3;
    private IParameterValue[] categoricalParameterValues;
    /**
     * Captured once from the panel's font at construction so that every label starts its size
     * adjustment from the same font.
     */
    private final Font DEFAULT_FONT;
    private final boolean drawName;

    public CategoricalColorPanel(boolean drawName) {
        categoricalParameterValues = null;
        DEFAULT_FONT = getFont();
        this.drawName = drawName;
    }

    public void setCategoricalParameterValues(IParameterValue[] values) {
        // A null array is ignored and the previously stored values stay on screen; an empty array
        // is stored and paints nothing.
        if (values == null) {
            return;
        }
        LOGGER.fine("value len=" + values.length);
        categoricalParameterValues = values;
        this.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (categoricalParameterValues == null || categoricalParameterValues.length < 1) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();

        final int CATEGORY_NUM = categoricalParameterValues.length;

        double barWidth = width - BLANK;
        // Each bar gets an equal share of the height after one gap per bar; e.g. height 100 with 3
        // values gives (100 - 9) / 3 = 30.33 per bar.
        double barHeight = (height - BLANK * CATEGORY_NUM) / CATEGORY_NUM;

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color color;
        Rectangle2D.Double bar;
        for (int i = 0; i < CATEGORY_NUM; i++) {

            // Bar i starts below i earlier bars and i + 1 gaps; with the numbers above, tops are
            // at 3, 36.33 and 69.67, so the last bar ends at 100.
            double y = (BLANK + barHeight) * i + BLANK;

            color = categoricalParameterValues[i].getColor();
            // A value without a color is drawn in dark gray so the bar stays visible.
            if (color == null) {
                LOGGER.warning("getColor() returns null");
                color = new Color(80, 80, 80);
            }
            g2.setPaint(color);

            bar = new Rectangle2D.Double(BLANK, y, barWidth, barHeight);

            g2.fill(bar);

            if (drawName) {
                // Resetting the font here keeps the size chosen for one bar's label from carrying
                // into the next bar's adjustment.
                g2.setFont(DEFAULT_FONT);
                String name = categoricalParameterValues[i].toString();
                FrameworkComponentUtilities.adjustFontSize(g2, name, barHeight);
                name = FrameworkComponentUtilities.getOmittedString(name, g2, bar.width);
                Rectangle2D r = measureString(name, g2);
                // Centers the text in the bar width; e.g. a 197-wide bar and 57-wide text give x =
                // 3 + 140 / 2 = 73.
                int strX = (int) (BLANK + ((int) (bar.width - r.getWidth())) / 2.0);
                // Baseline is placed so the text's visible height, minus its descent, sits
                // vertically centered in the bar.
                int strY = (int) (y + (bar.height + r.getHeight() - g2.getFontMetrics().getDescent()) / 2.0);
                // Text color is derived from the bar color so that it contrasts with it.
                g2.setColor(ColorUtils.createReadableForegroundFor(color));
                g2.drawString(name, strX, strY);
            }

        }

    }

    private Rectangle2D measureString(String str, Graphics2D g2) {
        FontRenderContext frc = g2.getFontRenderContext();
        Font font = g2.getFont();
        return font.getStringBounds(str, frc);
    }
}
