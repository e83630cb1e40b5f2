/*
 * Draws a bar histogram from a HistogramData into an off-screen image, then copies that image onto
 * the panel. Each paint fills white, draws the full plot counts as translucent bars, and overlays
 * the extracted counts as opaque bars of the same hue. Both sets are scaled against one shared
 * y-axis maximum. Axis labels and ticks go in a 20-pixel strip along the bottom. While the panel
 * is disabled, only the background colour is painted, so data is needed only once the panel is
 * enabled.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 *  ヒストグラムを表示するためのパネルである。
 *  このパネルに、ヒストグラムの元データにあたるHistogramDataをセットしなければ表示されない。
 */
public class HistogramPanel extends JPanel
{
    private static final Logger LOGGER = Logger.getLogger(HistogramPanel.class.getName());
    
    /**
     * Translucent fill for the full distribution, so the opaque extracted bars drawn over it stand
     * out.
     */
    private static final Color GRAPH_COLOR = new Color(140, 145, 230, 120);
    private static final Color EXTRACTED_COLOR = new Color(140, 145, 230);
    
    /**
     * Supplies bins, counts, y-axis maximum and scale settings to every paint; paintComponent
     * reads it whenever the panel is enabled.
     */
    private HistogramData histogramData;
    
    HistogramPanel()
    {
        setBorder(BorderFactory.createLineBorder(Color.black));
    }
    
    /**
     * ヒストグラムとして表示するデータをセットする。
     * @param histogramData ヒストグラムとして表示するデータ
     */
    void setHisgtogaramData(HistogramData histogramData)
    {
        // Repaints straight away so the new data shows without waiting for another event.
        this.histogramData = histogramData;
        repaint();
    }
    
    /**
     * ヒストグラムを描画する。
     */
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        // バッファイメージを作成
        Image bufferImage = createImage(getWidth(), getHeight());
        Graphics2D g2bufer = (Graphics2D)bufferImage.getGraphics();
        
        if(isEnabled())
        {
            g2bufer.setColor(Color.white);
            g2bufer.fillRect(0, 0, getWidth(), getHeight());
            
            // Bars split the full width evenly across all bins, e.g. 400 px over 40 bins gives 10
            // px per bar; bar i starts at x = i * boxWidth.
            float boxWidth = ((float)getWidth()) / histogramData.getBins();
            // The bottom 20 pixels are kept free for the axis line, ticks and labels, so the
            // plotting area ends at this baseline.
            float height = getHeight()-20;
            
            g2bufer.setPaint(GRAPH_COLOR);
            int[] plotData = histogramData.getPlotData();
            int yAxisMax = histogramData.getyAxisMax();
            for (int i=0; i<plotData.length; i++)
            {
                // Counts are scaled linearly against yAxisMax, so a count equal to yAxisMax
                // reaches the top of the panel and a count of half of it reaches half the height;
                // the rectangle is anchored at the baseline and grows upward.
                float boxHeight = ((float)plotData[i]) / yAxisMax * height;
                g2bufer.fill(new Rectangle2D.Float(i*boxWidth, height-boxHeight, boxWidth, boxHeight));
            }
            
            g2bufer.setPaint(EXTRACTED_COLOR);
            int[] extractData = histogramData.getExtractData();
            for (int i=0; i<extractData.length; i++)
            {
                // Uses the same yAxisMax as the full bars so the extracted bars are directly
                // comparable and lie inside them.
                float boxHeight = ((float)extractData[i]) / yAxisMax * height;
                g2bufer.fill(new Rectangle2D.Float(i*boxWidth, height-boxHeight, boxWidth, boxHeight));
            }
            
            // scale
            g2bufer.setColor(Color.black);
            for (int i=0; i<extractData.length; i++)
            {
                // Value at the left edge of bin i, e.g. start 0 and scale 0.5 give 0, 0.5, 1.0 and
                // so on.
                float value = (float)(histogramData.getStartScale() + histogramData.getScale() * i);
                // A label is drawn only every ten bins' worth of value, e.g. a scale of 0.5 gives
                // labels at multiples of 5.
                double scaleStringIntervals = histogramData.getScale() * 10.0;
                double remainder = Math.abs(value % scaleStringIntervals);
                // The tolerance on both sides absorbs floating-point error: 5.0 % 5.0 might come
                // out as 0.0000001 or as 4.9999999, and both count as an exact multiple.
                if (remainder < 0.000001 || scaleStringIntervals - remainder < 0.000001)
                {
                    float x = i*boxWidth;
                    // The text baseline sits 11 px below the axis and is nudged 2 px right of the
                    // tick, inside the reserved strip.
                    g2bufer.drawString(histogramData.getScaleString(value), x+2, height+11);
                    g2bufer.draw(new Line2D.Float(x, height-2, x, height+5));
                }
            }
            g2bufer.draw(new Line2D.Float(0, height, getWidth(), height));
        }
        else // シグナルデータが出てくるまでは無効化状態に見えるように背景色を変更する。
        { 
            g2bufer.setColor(getBackground());
            g2bufer.fillRect(0, 0, getWidth(), getHeight());
        }
        
        g.drawImage(bufferImage, 0, 0, this);
        // The buffer's Graphics is disposed only after the image has been copied to the screen.
        g2bufer.dispose();
    }
    
    /**
     * Stand-alone preview that builds a sample LogHistogramData with both cutoffs disabled and
     * shows it in a 400x300 frame.
     */
    public static void main( final String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                UIManager.getInstalledLookAndFeels();
                
                try
                {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    System.out.println(UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception e) {e.printStackTrace();}
                
                // Replaces every Font in the look-and-feel defaults with the menu font's family,
                // keeping each entry's own style and size.
                Font menuFont = UIManager.getFont("Menu.font");
                Enumeration<Object> enumeration = UIManager.getDefaults().keys();
                while(enumeration.hasMoreElements())
                {
                    Object key = enumeration.nextElement();
                    Object value = UIManager.get(key);
                    if ( value instanceof Font)
                    {
                        Font base = ((Font)value);
                        UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
                    }
                }
                
                JFrame frame = new JFrame();
                
                float[] tempdata = {0.9998005F, 0.199999F, 0.999999F, 0.999999F, 
                        0.9998005F, 0.999999F, 0.999999F, 0.999999F, 0.9998005F};
                HistogramData histogramData = new LogHistogramData(tempdata);
                histogramData.setEnableGreaterCutoff(false);
                histogramData.setEnableLessCutoff(false);
                histogramData.setGreaterCutoff(612);
                histogramData.setLessCutoff(0);
                HistogramPanel panel = new HistogramPanel();
                panel.setHisgtogaramData(histogramData);
                
                frame.getContentPane().add(panel);
                frame.setSize(400, 300);
                frame.setVisible(true);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            }
        });
    }
}
