/*
 * Paints the axis to the left of the coefficient plot. It right-aligns maxAxisValue at the plot's
 * top edge, 0 at its middle and -maxAxisValue at its bottom edge, then draws "Coefficient" rotated
 * to read upward. This panel sits beside the plot column in the same BorderLayout, so it shares
 * that column's height. The plot's top is taken from the owner's thresholdPanel height (the strip
 * above the plot), and its bottom from ratioLable's height (the strip below).
 */
package jp.elvera.basicplugins.anova;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

class AxisLabelPanel extends JPanel {
    private static final int PADDING = 2;
    final ThresholdPanel owner;
    AxisLabelPanel(ThresholdPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        final int axisY = owner.thresholdPanel.getHeight();
        Font font = getFont();
        font = font.deriveFont(10f);
        g2d.setFont(font);
        FontMetrics fm = g2d.getFontMetrics();
        String s;
        s = String.valueOf(owner.maxAxisValue);
        g2d.drawString(s, getWidth() - PADDING - fm.stringWidth(s),
                (float)(axisY + fm.getAscent() / 2.));
        s = "0";
        g2d.drawString(s, getWidth() - PADDING - fm.stringWidth(s),
                (float)((getHeight() + axisY - owner.ratioLable.getHeight() + fm.getAscent()) / 2.));
        s = String.valueOf(-owner.maxAxisValue);
        g2d.drawString(s, getWidth() - PADDING - fm.stringWidth(s),
                (float)(getHeight() - owner.ratioLable.getHeight() + fm.getAscent() / 2.));
        AffineTransform transform = g2d.getTransform();
        transform.rotate(-Math.PI / 2);
        g2d.setTransform(transform);
        font = font.deriveFont(12f);
        g2d.setFont(font);
        fm = g2d.getFontMetrics();
        s = "Coefficient";
        int width = fm.stringWidth(s);
        // After the -90° rotation a point (x, y) lands at screen (y, -x), so this x centres the
        // text on the plot's vertical midpoint and y sets its baseline one line height in from the
        // left edge.
        g2d.drawString(s, -(getHeight() + axisY - owner.ratioLable.getHeight() + width) / 2f,
                fm.getHeight());
    }
}
