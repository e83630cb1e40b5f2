/*
 * Paints the vertical axis title "Number of Measurements" near the panel's right edge. The text is
 * turned a quarter turn counter-clockwise and centred along the panel's height.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/**
 * Measurement Number ラベル
 */
class MeasurementCountLabel extends JPanel {

    /**
     * プラグイン
     */
    final FindSimilarPatternsPlugin plugin;


    /**
     * コンストラクタ
     */
    public MeasurementCountLabel(final FindSimilarPatternsPlugin plugin) {
        super();
        this.plugin = plugin;
    }


    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2d = (Graphics2D) g;
        // まずは回転の設定
        final AffineTransform trans = g2d.getTransform();
        trans.rotate(-Math.PI / 2d);
        g2d.setTransform(trans);

        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setFont(this.getFont().deriveFont(12f));
        // 中心からもってくるので、自分で幅（＝回転後の高さ）を指定して中心を算出
        final String label = "Number of Measurements";
        // AffineTransform使うと中心が変わるので注意
        final int width = g2d.getFontMetrics().stringWidth(label);
        // After the rotation, negative x runs down the screen. With height 300 and text width 140,
        // x = -220 spans screen y 220 to 80, centred at 150; y = width - 5 keeps 5 px from the
        // right edge.
        g2d.drawString(label, -(this.getHeight() + width) / 2f, this.getWidth() - 5);
    }

}
