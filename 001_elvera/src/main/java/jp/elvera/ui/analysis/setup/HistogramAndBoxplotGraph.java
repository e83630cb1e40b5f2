/*
 * Paints a histogram and a box plot on top of each other in one label, using the zoom, pan and
 * background settings of a ZoomableGraphData. Each repaint draws into an offscreen image and
 * applies a scale-and-translate transform built from the data's zoom factors. It then paints the
 * bars and the box-plot lines through that transform and copies the image to the screen. Both
 * painters size their shapes from the label's current width and height.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

/**
 * ヒストグラム＆箱ひげ図のグラフを表す{@link javax.swing.JLabel JLabel}です.
 * 
 * @see Histogram
 * @see Boxplot
 */
public class HistogramAndBoxplotGraph extends JLabel
{
    // ************************************************************************* constant

    /**
     * {@link java.io.Serializable}に定義されている通り,
     * このクラスのシリアライズ時に必要な番号です.
     */
    private static final long serialVersionUID = 1L;
    
    /** ヒストグラムの表示色 */
    private static final Color HISTOGRAM_BAR_COLOR = new Color(140, 145, 230);
    /** 中央値の線の色 */
    private static final Color BOXPLOT_CENTER_LINE_COLOR = new Color(240, 130, 115);
    /** 外枠やその他線色 */
    private final Color BOXPLOT_LINE_COLOR = new Color(120, 120, 120);

    // ************************************************************************* field

    /** グラフのデータ */
    private ZoomableGraphData graphData;

    // ************************************************************************* method

    /**
     * グラフ表示のためインスタンス化します.
     * 
     * @param graphData グラフのデータ
     * @see Boxplot
     * @see Histogram
     */
    public HistogramAndBoxplotGraph(ZoomableGraphData graphData)
    {
        this.graphData = graphData;
    }

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // Drawing into a fresh offscreen image and copying it once at the end keeps partly drawn
        // frames off the screen.
        Image bufferImage = createImage(getWidth(), getHeight());
        Graphics2D g2buffer = (Graphics2D) bufferImage.getGraphics();
        g2buffer.setColor(graphData.getBackgroundColor());
        g2buffer.fillRect(0, 0, getWidth(), getHeight());

        // 座標変換のためのAffineTransformクラス
        AffineTransform af = new AffineTransform();
        g2buffer.setTransform(af);
        af.scale(graphData.getXScale(), graphData.getYScale());
        // The shift applies before scaling and is in unscaled units. With width 400 and moveX 0.25
        // it moves 100 units left. Vertically it pins the bottom edge: with height 100 and yScale
        // 2 the shift is -50, so y 100 maps to 100 and y 50 maps to 0.
        af.translate(
                -(getWidth() * graphData.getMoveX()),
                -(getHeight() - getHeight() / graphData.getYScale()));
        g2buffer.setTransform(af);

        // 描画処理
        paintHistogram(g2buffer, graphData.getHistogram());
        paintBoxplot(g2buffer, graphData.getBoxplot());
        g2buffer.dispose();

        g.drawImage(bufferImage, 0, 0, this);
    }

    /**
     * ヒストグラムを選択範囲についても描画します.
     * 
     * @param g2 Graphics2D
     * @param histogram ヒストグラム
     */
    private void paintHistogram(Graphics2D g2, Histogram histogram)
    {
        g2.setPaint(HISTOGRAM_BAR_COLOR);
        // 描画は左上を原点とする
        float width = getWidth();
        float height = getHeight();
        int[] histogramData = histogram.getGraphData();
        // Each bin gets an equal share of the width, e.g. 400 pixels over 20 bins gives 20-pixel
        // bars laid left to right.
        float sampleSize = width / histogramData.length;
        float x = 0.0f;
        for (int i = 0; i < histogramData.length; i++)
        {
            // With axisMax 50, count 25 and height 80, the bar is 40 high and drawn up from the
            // bottom edge, spanning y 40 to 80.
            float boxHeight = (float) histogramData[i] / histogram.getAxisMax()
                    * height;
            g2.fill(new Rectangle2D.Float(x, height - boxHeight, sampleSize,
                    boxHeight));
            x += sampleSize;
        }
        g2.setColor(Color.black);
        // Selected counts are painted black over the bars with the full data's bin width, so
        // selected bin i lines up with bin i; the default empty selection draws nothing.
        int[] selectedData = histogram.getSelectedData();
        x = 0.0f;
        for (int i = 0; i < selectedData.length; i++)
        {
            float boxHeight = (float) selectedData[i] / histogram.getAxisMax()
                    * height;
            g2.fill(new Rectangle2D.Float(x, height - boxHeight, sampleSize,
                    boxHeight));
            x += sampleSize;
        }
    }

    /**
     * 箱ひげ図を描画します.
     * 
     * @param g2 Graphics2D
     * @param boxplot 箱ひげ図
     */
    private void paintBoxplot(Graphics2D g2, Boxplot boxplot)
    {
        // Indices 0 to 4 are read as left whisker end, box left edge, median, box right edge and
        // right whisker end, so the array needs at least five entries.
        float[] data = boxplot.getData();
        // dataのそれぞれをスケールに置き換える
        float[] linePoint = new float[data.length];
        for (int i = 0; i < data.length; i++)
        {
            // Maps min-axis to 0 and max-axis to the width; with axis 0 to 10 and width 200, 2.5
            // lands at x 50, and a NaN stays NaN so its line is skipped below.
            linePoint[i] = (data[i] - boxplot.getMinAxis()) * getWidth()
                    / (boxplot.getMaxAxis() - boxplot.getMinAxis());
        }

        // Whisker caps run from 3/4 to 1/4 of the height, while box edges and the median span the
        // full height.
        float centerHeight = getHeight() / 2.0f;

        g2.setColor(BOXPLOT_LINE_COLOR);

        // 左側のひげの端
        if (! Float.isNaN(linePoint[0]))
        {
            g2.draw(new Line2D.Float(linePoint[0], centerHeight * 3.0f / 2.0f,
                    linePoint[0], centerHeight / 2.0f));
        }

        // 左側のひげと箱の左側
        if (! Float.isNaN(linePoint[1]))
        {
            g2.draw(new Line2D.Float(linePoint[0], centerHeight, linePoint[1],
                    centerHeight));
            g2.draw(new Line2D.Float(linePoint[1], 0.0f, linePoint[1],
                    getHeight()));
        }

        // 箱の右側
        if (! Float.isNaN(linePoint[3]))
        {
            g2.draw(new Line2D.Float(linePoint[3], 0.0f, linePoint[3],
                    getHeight()));
        }

        // 右側のひげとその端
        if (! Float.isNaN(linePoint[4]))
        {
            g2.draw(new Line2D.Float(linePoint[3], centerHeight, linePoint[4],
                    centerHeight));
            g2.draw(new Line2D.Float(linePoint[4], centerHeight * 3.0f / 2.0f,
                    linePoint[4], centerHeight / 2.0f));
        }

        // 中央値の線
        if (! Float.isNaN(linePoint[2]))
        {
            // Drawn last and in its own color so the median stays visible over the grey box edges.
            g2.setColor(BOXPLOT_CENTER_LINE_COLOR);
            g2.draw(new Line2D.Float(linePoint[2], 0.0f, linePoint[2],
                    getHeight()));
        }
    }
}
