/*
 * Draws a horizontal ruler of base-position ticks and grouped-digit labels for the range currently
 * selected in ChromSelectionModel.INSTANCE. paintComponent shows imageCache when its size matches.
 * If there is no matching cache, or a setter or selection change has raised repaintWithCache, it
 * starts a PaintWorker that renders a fresh image off the event thread. The worker's done stores
 * that image in imageCache and calls repaint, so the following paint only copies the cache. Tick
 * positions come from getTickValues, which relies on getTickInterval for either the fixed
 * tickInterval or one derived from the range width.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import jp.elvera.event.ChromSelectionEvent;
import jp.elvera.event.ChromSelectionListener;
import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.chart.IChartPanel;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;

/**
 * 座標目盛り用パネルです。
 */
class ChromTick extends JComponent implements ChromSelectionListener {
  /**
   * These property names are passed to firePropertyChange by the matching setters, so listeners
   * can tell which setting changed.
   */
  public static final String TICK_INTERVAL_PROPERTY = "tickInterval";

  public static final String TICK_SPACING_PROPERTY = "tickSpacing";

  public static final String LINE_COLOR_PROPERTY = "lineColor";

  public static final String AUTO_CALCULATE_TICK_INTERVAL_PROPERTY = "autoCalculateTickInterval";

  /**
   * Formats labels with the locale's grouping separator, so 31008500 becomes 31,008,500 where
   * commas are used.
   */
  private static final DecimalFormat DECIMAL_FORMAT =
      new DecimalFormat("###,###");

  private static final Logger LOGGER = Logger.getLogger(ChromTick.class
      .getName());

  /**
   * Pixels between a label's baseline and the top of the tick marks; it is also part of the
   * preferred height.
   */
  private static final int LABEL_TICK_GAP = 3;

  /**
   * Fixed interval in bases, used only while autoCalculateTickInterval is false; setTickInterval
   * keeps it above zero.
   */
  private int tickInterval = 500000;

  private boolean autoCalculateTickInterval = true;

  /**
   * Length in pixels of each tick mark at the bottom edge; it is also added to the preferred
   * height.
   */
  private int tickSpacing = 5;

  private Color lineColor = IChartPanel.MAJOR_LINE_COLOR;

  /**
   * Most recently started render; paintComponent cancels it before starting another, so only the
   * newest result reaches imageCache.
   */
  private PaintWorker worker;

  /**
   * Last rendered ruler image, written by PaintWorker.done on the event thread and reset to null
   * on resize.
   */
  private Image imageCache;

  /**
   * When true, the next paint draws the existing cache and still starts a new render;
   * paintComponent clears it after each paint that reaches the worker start.
   */
  private boolean repaintWithCache = false;

  public ChromTick() {
    // パネルを設定します。
    this.setBackground(Color.WHITE);

    // サイズが変更されたときに画像キャッシュをクリアします。
    this.addComponentListener(new ComponentAdapter() {

      @Override
      public void componentResized(ComponentEvent e) {
        imageCache = null;
      }

    });

    // テキストサイズなどを考慮してサイズを更新します。
    this.updatePreferredSize();
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    // 表示対象の染色体情報が存在するときのみ処理を行います。
    ChromPosition chromPosition = ChromSelectionModel.INSTANCE.getSelected();

    // 表示対象の染色体情報が存在しないときはなにもしません。
    if (chromPosition == null) {
      return;
    }

    // サイズを更新します。
    this.updatePreferredSize();

    // サイズを取得します。
    int width = this.getWidth();
    int height = this.getHeight();

    // キャッシュのサイズが現在のサイズと同じならそれを使用します。
    if (this.imageCache != null) {
      // A cache of a different size is ignored and a new render starts, so a resized image is
      // never drawn at the wrong size.
      if ((this.imageCache.getWidth(null) == width)
          && (this.imageCache.getHeight(null) == height)) {
        // キャッシュを描画します。
        g.drawImage(this.imageCache, 0, 0, null);

        // キャッシュ描画の要求がないときは、ここで終了します。
        if (!this.repaintWithCache) {
          // Reached only while the flag is already false: the cache alone answers this paint and
          // no worker starts, which keeps done's repaint from triggering endless renders.
          this.repaintWithCache = false;
          return;
        }
      }
    }

    // 実行中のワーカーを中断します。
    if ((this.worker != null) && (!this.worker.isCancelled())) {
      // cancel(true) interrupts the old render; a cancelled worker's done returns early, so its
      // image never overwrites the cache.
      this.worker.cancel(true);
      this.worker = null;
    }

    // 描画ワーカーを実行します。
    this.worker = new PaintWorker();
    // Runs doInBackground on a worker thread; until it finishes, the component shows only the
    // background or the old cache.
    this.worker.execute();

    // 次回描画時のためにフラグを元に戻します。
    this.repaintWithCache = false;
  }

  /**
   * 指定された染色体情報について、座標目盛り用の値一覧を取得します。
   * 
   * @param chromPosition
   *          染色体情報
   * @return 座標目盛り用の値一覧
   */
  private int[] getTickValues(ChromPosition chromPosition) {
    // Values are multiples of the interval, from the one at or below a non-negative start up to
    // the first at or beyond the end. Example: 31008700–31012854 with interval 500 runs from
    // 31008500 to 31013000, ten values, the first lying left of the range.
    int min = chromPosition.getStart();
    int max = chromPosition.getEnd();
    int interval = this.getTickInterval();

    // 反転しているときは入れ替えます。
    if (max < min) {
      int swap = min;
      min = max;
      max = swap;
    }

    if (interval == 0) {
      // Guards the division below, since auto-calculation returns 0 for range widths of 1 to 4
      // bases.
      interval = 1;
    }

    if (min == max) {
      // With max raised past min, n is below max and the loop runs at least once, so a
      // single-point range still yields two ticks.
      max++;
    }

    List<Integer> tickList = new ArrayList<Integer>();

    int n = (min / interval) * interval;

    tickList.add(n);
    while (n < max) {
      n += interval;
      tickList.add(n);
    }

    Collections.sort(tickList);

    return ArrayUtils.toPrimitive(tickList.toArray(new Integer[0]));
  }

  /**
   * 優先するサイズを更新します。
   */
  private void updatePreferredSize() {
    // 数字の大きさから高さを推定します。
    BufferedImage buff = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    // A 1×1 scratch image supplies a Graphics2D for measuring text before the component is
    // displayed; its default font at 10 points matches the worker's label font.
    Graphics2D g2 = buff.createGraphics();

    g2.setFont(g2.getFont().deriveFont(10.0F));

    Rectangle2D r = FrameworkComponentUtilities.getStringBounds("0", g2);
    // Example: if "0" measures 12.4 pixels high, the preferred height is 12 + 3 + 5 = 20 with the
    // default spacing.
    int height = (int) Math.floor(r.getHeight());

    height += LABEL_TICK_GAP;
    height += this.tickSpacing;

    // Width 10 is nominal; a layout such as BorderLayout.NORTH in main stretches the ruler across
    // the frame.
    this.setPreferredSize(new Dimension(10, height));
  }

  /**
   * 座標目盛り線と座標目盛りの間隔を取得します。
   * 
   * @return 座標目盛り線と座標目盛りの間隔
   */
  public int getTickInterval() {
    if (this.autoCalculateTickInterval) {
      // 表示対象の染色体情報が存在しないときはデフォルト値を返します。
      ChromPosition chromPosition =
          ChromSelectionModel.INSTANCE.getSelected();
      if (chromPosition == null) {
        // This default applies only while nothing is selected; the stored tickInterval is left
        // untouched.
        return 100000;
      }

      int start = chromPosition.getStart();
      int end = chromPosition.getEnd();

      // 範囲の桁数に応じて、間隔を10のべき乗、その1/2、または1/5とします。

      float diff = Math.abs(end - start);

      // 始点と終点が同じときは1を返します。
      if (diff == 0.0F) {
        return 1;
      }

      // 10以上の間は10で除算し、倍率を10倍にします。
      float shift = 1.0F;

      // Scales the width into [1, 10) while shift records the power of ten. Example: 4154 bases
      // become 4.154 with shift 1000, which falls in [2, 5) and gives 500.
      while (10.0F <= diff) {
        diff /= 10.0F;
        shift *= 10.0F;
      }

      if (5.0F <= diff) {
        return (int) shift;
      } else if (2.0F <= diff) {
        return (int) (shift * 0.5);
      } else {
        // For diff in [1, 2) with shift 1, the result truncates to 0.
        // getTickValues handles 0.
        return (int) (shift * 0.2);
      }
    } else {
      return this.tickInterval;
    }
  }

  /**
   * 座標目盛り線と座標目盛りの間隔を変更します。
   * 
   * @param interval
   *          座標目盛り線と座標目盛りの間隔
   */
  public void setTickInterval(int interval) {
    // Zero or negative intervals are rejected here, though auto mode can still yield 0, which
    // getTickValues replaces with 1.
    Validate.isTrue(0 < interval, "interval(value=" + interval + ") <= 0");

    int oldValue = this.tickInterval;

    this.tickInterval = interval;

    // パネルサイズを更新します。
    this.updatePreferredSize();
    // Shows the current cache at once and starts a render; the new interval only appears while
    // auto-calculation is off.
    this.repaintWithCache = true;
    this.repaint();

    LOGGER.finest("tickInterval has changed.");
    this.firePropertyChange(TICK_INTERVAL_PROPERTY, oldValue, interval);
  }

  /**
   * 座標目盛りの間隔を取得します。
   * 
   * @return 座標目盛りの間隔
   */
  public int getTickSpacing() {
    return this.tickSpacing;
  }

  /**
   * 座標目盛りの間隔を変更します。
   * 
   * @param spacing
   *          座標目盛りの間隔
   */
  public void setTickSpacing(int spacing) {
    Validate.isTrue(0 <= spacing, "spacing(value=" + spacing + ") < 0");

    int oldValue = this.tickSpacing;

    this.tickSpacing = spacing;

    // パネルサイズを更新します。
    this.updatePreferredSize();
    // Spacing changes the preferred height, so the size is updated before the cache is shown and
    // re-rendered.
    this.repaintWithCache = true;
    this.repaint();

    LOGGER.finest("tickSpacing has changed.");
    this.firePropertyChange(TICK_SPACING_PROPERTY, oldValue, spacing);
  }

  /**
   * 軸の色を取得します。
   * 
   * @return 軸の色
   */
  public Color getLineColor() {
    return this.lineColor;
  }

  /**
   * 軸の色を変更します。
   * 
   * @param color
   *          軸の色
   */
  public void setLineColor(Color color) {
    Validate.notNull(color, "color is null");

    Color oldValue = this.lineColor;

    this.lineColor = color;

    this.updatePreferredSize();
    // The old cache stays visible until the worker redraws ticks and baseline in the new colour.
    this.repaintWithCache = true;
    this.repaint();

    LOGGER.finest("lineColor has changed.");
    this.firePropertyChange(LINE_COLOR_PROPERTY, oldValue, color);
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);

    // Keeps the preferred height in step, although the measurement uses the scratch image's
    // 10-point font rather than the one set here.
    this.updatePreferredSize();
  }

  /**
   * 座標目盛り線の間隔を自動的に決定するフラグを取得します。
   * 
   * @return 座標目盛り線の間隔を自動的に決定する場合はtrue、 しない場合はfalse
   */
  public boolean getAutoCalculateTickInterval() {
    return this.autoCalculateTickInterval;
  }

  /**
   * 座標目盛り線の間隔を自動的に決定するフラグを設定します。
   * 
   * @param autoCalculateTickInterval
   *          座標目盛り線の間隔を自動的に決定する場合はtrue、 しない場合はfalse
   */
  public void setAutoCalculateTickInterval(boolean autoCalculateTickInterval) {
    boolean oldValue = this.autoCalculateTickInterval;

    this.autoCalculateTickInterval = autoCalculateTickInterval;

    // Switching modes can change the interval, so a render starts while the old cache remains on
    // screen.
    this.repaintWithCache = true;
    this.repaint();

    this.firePropertyChange(AUTO_CALCULATE_TICK_INTERVAL_PROPERTY, oldValue,
        this.autoCalculateTickInterval);
  }

  @Override
  public void chromSelectionChanged(ChromSelectionEvent e) {
    // パネルサイズを更新します。
    this.updatePreferredSize();

    // キャッシュ描画を行います。
    this.repaintWithCache = true;
    // The previous ruler stays visible until the worker finishes the one for the new range.
    this.repaint();
  }

  /**
   * 重い処理をバックグラウンドで行うためのワーカーです。
   */
  private class PaintWorker extends SwingWorker<Image, Object> {

    @Override
    protected Image doInBackground() throws Exception {
      // キャンセルされているときは処理しません。
      if (this.isCancelled()) {
        return null;
      }

      // 表示されていないときはなにもしません。
      if (!isShowing()) {
        return null;
      }

      // 表示対象の染色体情報が存在するときのみ処理を行います。
      ChromPosition chromPosition =
          ChromSelectionModel.INSTANCE.getSelected();

      // 表示対象の染色体情報が存在しないときはなにもしません。
      if (chromPosition == null) {
        // Cancelling makes done skip, leaving any earlier cache in place.
        this.cancel(true);
        return null;
      }

      // サイズを取得します。
      int width = getWidth();
      int height = getHeight();

      // キャッシュを作成します。
      GraphicsConfiguration config = getGraphicsConfiguration();

      if (config == null) {
        // Without a graphics configuration no compatible image can be made, so nothing is drawn.
        return null;
      }

      // 半透明のイメージを作成します。
      BufferedImage image = config.createCompatibleImage(width, height,
          Transparency.TRANSLUCENT);

      // 描画用インスタンスを取得します。
      Graphics2D g2 = image.createGraphics();

      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setFont(g2.getFont().deriveFont(10.0f));

      // 必要なときのみ背景を描画します。
      if (isOpaque()) {
        // 背景色で塗りつぶします。
        g2.setPaint(getBackground());
        g2.fillRect(0, 0, width, height);
      }

      // 染色体のサイズを取得します。
      int start = chromPosition.getStart();
      int end = chromPosition.getEnd();

      // 反転しているときは入れ替えます。
      if (end < start) {
        int swap = start;
        start = end;
        end = swap;
      }

      // Pixels per base follow from this delta. Example: 400 pixels over 4154 bases is about
      // 0.0963, so tick 31008500 lands near (31008500 − 31008700) × 0.0963 ≈ −19.3, off the left
      // edge.
      int delta = end - start;

      // 1塩基あたりのピクセル数を計算します。
      float xAxisRatio = ((float) width) / ((float) delta);

      // 座標目盛り用の値一覧を取得します。
      int[] values = getTickValues(chromPosition);

      // 最後に出力した座標目盛り用のテキストを表す論理矩形を保持しておきます。
      Rectangle2D oldRect = null;

      for (int value : values) {
        // 負の値は描画しません。
        if (value < 0) {
          continue;
        }

        float p = (value - start) * xAxisRatio;

        // 座標目盛り用のテキストの大きさを取得します。
        String label = DECIMAL_FORMAT.format(value);
        Rectangle2D stringBounds =
            FrameworkComponentUtilities.getStringBounds(label, g2);

        // 新たに構築しようとする座標目盛り用のテキストを表す論理矩形を取得します。
        Rectangle2D newRect =
            new Rectangle2D.Float(p - ((float) stringBounds.getWidth()) / 2.0F,
                0.0F, (float) stringBounds.getWidth(),
                (float) stringBounds.getHeight());

        // 一つ前の座標目盛り用のテキストを表す新たな論理矩形との間に重なりがないときのみ、
        // 新たな座標目盛り用のテキストを出力します。
        if ((oldRect == null) || (!newRect.intersects(oldRect))) {
          // 座標目盛り用のテキストを出力します。
          g2.setPaint(getForeground());
          // Labels are centred on their tick. oldRect advances only when a label is drawn, so a
          // skipped label does not block later ones.
          g2.drawString(label, (float) (p - stringBounds.getWidth() / 2.0),
              height - LABEL_TICK_GAP - tickSpacing);

          // 比較用に論理矩形を更新します。
          oldRect = newRect;
        }

        // ラインを出力します。
        g2.setPaint(lineColor);
        // Each tick runs from height − tickSpacing to the bottom edge, whether or not its label
        // was drawn.
        g2.draw(new Line2D.Float(p, height - tickSpacing, p, height));
      }

      // 基準線を出力します。
      g2.setPaint(lineColor);
      g2.drawLine(0, height - 1, width, height - 1);

      // Graphicsインスタンスを解放します。
      g2.dispose();

      return image;
    }

    @Override
    protected void done() {
      // キャンセルされているときは処理しません。
      if (this.isCancelled()) {
        return;
      }

      // 表示されていないときはなにもしません。
      if (!isShowing()) {
        return;
      }

      try {
        // get does not block because done runs after doInBackground has finished, and a failure
        // inside the render arrives as ExecutionException. With repaintWithCache now false, the
        // repaint that follows just copies the new image.
        Image image = this.get();

        // キャッシュにイメージを保存します。
        imageCache = image;

        // 再描画を依頼します。
        ChromTick.this.repaint();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Main関数です。テスト用に各種コンポーネントなどの初期化および表示を行います。
   * 
   * @param args
   *          オプション引数
   */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        // Selects a 4154-base range so both rulers, at the top and bottom of the frame, have ticks
        // to draw.
        ChromSelectionModel.INSTANCE.setSelected(new ChromPosition("chr2",
            31008700, 31012854));

        JFrame frame = new JFrame();

        frame.add(new ChromTick(), BorderLayout.NORTH);
        frame.add(new JPanel(), BorderLayout.CENTER);
        frame.add(new ChromTick(), BorderLayout.SOUTH);

        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(400, 300);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
      }

    });
  }

}
