/*
 * Paints the horizontal scale under the correlation histogram. It draws ten ticks labelled -1.0 to
 * 0.8 in steps of 0.2, then a last tick labelled 1.0, with the word Correlations centred at the
 * bottom. The axis spans the panel width minus a 15 px margin on each side.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.JPanel;

/**
 * Correlationヒストグラムの下に表示するScaleのJPanel
 */
class CorrelationScalePanel extends JPanel {

    /**
     * 目盛りの長さ
     */
    private static final int TICK_LENGTH = 3;

    /**
     * プラグイン
     */
    final FindSimilarPatternsPlugin plugin;


    /**
     * コンストラクタ
     */
    public CorrelationScalePanel(final FindSimilarPatternsPlugin plugin) {
        super();
        this.plugin = plugin;
        // 高さは 15 px くらい
        this.setPreferredSize(new Dimension(5, TICK_LENGTH + 12));
    }


    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setFont(g2d.getFont().deriveFont(12f));
        g2d.setColor(Color.black);
        // ラベルの垂直位置はフォントのアセントから自前で計算する
        final int aest = g2d.getFontMetrics().getAscent();

        // 軸を10分割して、目盛りとラベルを描く
        final int range = this.getWidth() - 30;
        final int height = this.getHeight();
        for (int i = 0; i < 10; i++) {
            // Tick i sits at 15 + range*i/10. With a 230 px wide panel, range is 200 and tick 3
            // lands at x = 75.
            final float pos = range * (i / 10f);
            final float base = 15f + pos;
            g2d.draw(new Line2D.Float(base, 0, base, TICK_LENGTH));
            // The double sum is cast to float before printing, so -1.0 + 0.6 prints as -0.4 and i
            // = 5 prints 0.0.
            final String label = Float.toString((float) (-1.0 + (0.2 * i)));
            // Each label is centred on its tick using the width from measureString, rounded to
            // whole pixels. The baseline TICK_LENGTH + ascent + 1 puts the text just below the
            // tick.
            final float x = Math.round(15f + pos - (FindSimilarPatternsPlugin.measureString(label, g2d).getWidth() / 2));
            g2d.drawString(label, x, TICK_LENGTH + aest + 1);
        }
        // 右端の目盛りとラベル
        g2d.draw(new Line2D.Float(15 + range - 1, 0, 15 + range - 1, TICK_LENGTH));
        final String label = "1.0";
        final float x = Math.round(15 + range - (FindSimilarPatternsPlugin.measureString(label, g2d).getWidth() / 2));
        g2d.drawString(label, x, TICK_LENGTH + aest + 1);

        // 文字列の書き込み
        final String corr = "Correlations";
        // Centred over the axis span, with its baseline on the bottom edge of the panel.
        final float s = Math.round(15 + ((range - FindSimilarPatternsPlugin.measureString(corr, g2d).getWidth()) / 2));
        g2d.drawString(corr, s, height);
    }
}
