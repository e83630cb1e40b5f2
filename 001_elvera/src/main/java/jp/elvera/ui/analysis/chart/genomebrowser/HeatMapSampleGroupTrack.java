/*
 * Draws a sample group as one horizontal band. Each measurement inside the visible chromosome
 * range becomes a rectangle coloured by the mean of the chosen signal kind over the group's
 * samples. getMeasurementRects maps measurement IDs to pixel rectangles, prepareGraphics paints
 * the background and centre baseline, and createWorker supplies a PrefetchWorker whose
 * createTrackImage renders the band off the event thread. The rectangle map and the renderer share
 * the same range normalisation and base-to-pixel mapping, so their rectangles coincide. Changing
 * the colour range clears the cached images so the band is rendered again.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.model.ChromMeasurement;
import jp.elvera.model.SeriesImpl;

import org.apache.commons.lang.Validate;

/**
 * ヒートマップ表示を行うサンプルグループトラックです。
 */
class HeatMapSampleGroupTrack extends AbstractSampleGroupTrack {
  /**
   * Property name fired by setColorRange.
   */
  public static final String COLOR_RANGE_PROPERTY = "colorRange";

  /**
   * Turns an averaged signal into a fill colour; while it is null, every drawn measurement is
   * filled white.
   */
  private IColorRange colorRange;

  /**
   * サンプルグループトラックを初期化します。
   * 
   * @param sampleGroup
   *          サンプルグループ
   */
  HeatMapSampleGroupTrack(ISampleGroup sampleGroup) {
    super(sampleGroup);

    // Height is 15 pixels by default; the width is left to the layout.
    this.setPreferredSize(new Dimension(10, 15));
  }

  @Override
  Map<String, Rectangle2D> getMeasurementRects(ChromPosition position) {
    // Maps measurement ID to its rectangle in component pixels; each early return below yields an
    // empty map rather than an error.
    Map<String, Rectangle2D> map = new HashMap<String, Rectangle2D>();

    // 表示されていないときは空の集合を返します。
    if (!this.isShowing()) {
      return map;
    }

    // 染色体位置が指定されていないときは空の集合を返します。
    if (position == null) {
      return map;
    }

    // サンプルグループが存在しないときは空の集合を返します。
    if (this.sampleGroup == null) {
      return map;
    }

    // サンプルグループに関連付けられたシリーズが存在しないときは空の集合を返します。
    SeriesImpl series = (SeriesImpl) this.sampleGroup.getSeries();
    if (series == null) {
      return map;
    }

    // 染色体位置から測定対象一覧を取得します。
    IMeasurementList measurementList =
        series.getMeasurementInChromPosition(position);

    // 取得できなかった場合は空の集合を返します。
    if (measurementList == null) {
      return map;
    }

    int width = this.getWidth();
    int height = this.getHeight();
    int start = position.getStart();
    int end = position.getEnd();

    // 反転しているときは一度反転を戻します。
    if (end < start) {
      int swap = start;
      start = end;
      end = swap;
    }

    for (IMeasurement m : measurementList) {
      ChromMeasurement cm = (ChromMeasurement) m;

      int entryStart = cm.getStart();

      // A start or end of -1 leaves the measurement out of the map.
      if (entryStart == -1) {
        continue;
      }

      int entryEnd = cm.getEnd();

      if (entryEnd == -1) {
        continue;
      }

      if (entryEnd == entryStart) {
        // A zero-length entry is widened to one base so it still maps to a positive span.
        entryEnd++;
      } else if (entryEnd < entryStart) {
        int entrySwap = entryStart;
        entryStart = entryEnd;
        entryEnd = entrySwap;
      }

      // Bases map linearly to pixels. Example: range 1000–2000 at width 500 and entry 1200–1300
      // give left 100 and right 150, a 50-pixel rectangle.
      float left = ((float) (entryStart - start) / (float) (end - start))
          * (float) width;

      float right = ((float) (entryEnd - start) / (float) (end - start))
          * (float) width;

      // Width is at least one pixel so narrow entries still occupy a column; height spans the
      // whole track.
      map.put(m.getID(), new Rectangle2D.Float(left, 0, Math.max(right - left,
          1.0F), height));
    }

    return map;
  }

  @Override
  boolean isOutlined() {
    return false;
  }

  @Override
  AbstractSampleGroupPrefetchWorker createWorker() {
    // Each call makes a new worker bound to this track, which createTrackImage later casts back to
    // read the colour range.
    return new PrefetchWorker(this);
  }

  @Override
  void prepareGraphics(Graphics2D gfx) {
    int width = this.getWidth();
    int height = this.getHeight();
    float centerHeight = height / 2.0f;

    // ヒントを反映します。
    gfx.setRenderingHints(this.getRenderingHints());

    // 必要なときのみ背景を描画します。
    if (this.isOpaque()) {
      // 背景色で塗りつぶします。
      gfx.setPaint(this.getBackground());
      gfx.fillRect(0, 0, width, height);
    }

    // 基準線を出力します。
    gfx.setPaint(BASELINE_COLOR);

    // The previous stroke is restored so LINE_STROKE does not carry over to the caller.
    Stroke backupStroke = gfx.getStroke();

    gfx.setStroke(LINE_STROKE);
    gfx.draw(new Line2D.Float(0, centerHeight, width, centerHeight));
    gfx.setStroke(backupStroke);
  }

  /**
   * カラーレンジを取得します。
   * 
   * @return カラーレンジ
   */
  IColorRange getColorRange() {
    return this.colorRange;
  }

  /**
   * カラーレンジを変更します。
   * 
   * @param colorRange
   *          カラーレンジ
   */
  void setColorRange(IColorRange colorRange) {
    IColorRange oldValue = this.colorRange;

    this.colorRange = colorRange;

    this.firePropertyChange(COLOR_RANGE_PROPERTY, oldValue, colorRange);

    // 画像キャッシュをクリアします。
    this.setCachedImages(null);

    // Both cache setters receive null and a repaint is requested, so the next paint renders with
    // the new colours instead of reusing old ones.
    this.setCachedImage(null);
    this.repaint();
  }

  /**
   * トラック画像を非同期で作成するワーカーです。
   */
  private static class PrefetchWorker extends AbstractSampleGroupPrefetchWorker {

    /**
     * ワーカーを初期化します。
     * 
     * @param track
     *          サンプルグループトラック
     */
    public PrefetchWorker(AbstractSampleGroupTrack track) {
      super(track);
    }

    @Override
    Image createTrackImage(ChromPosition position) throws Exception {
      Validate.notNull(position, "position is null");

      // One exception instance is created up front and thrown at every cancellation point.
      InterruptedException e = new InterruptedException();

      // すでにキャンセルされているときは中断します。
      if (this.isCancelled()) {
        throw e;
      }

      AbstractSampleGroupTrack track =
          (AbstractSampleGroupTrack) this.getTrack();

      // A hidden track or one without a graphics configuration gets null and no drawing.
      if (!track.isShowing()) {
        return null;
      }

      GraphicsConfiguration config = track.getGraphicsConfiguration();

      if (config == null) {
        return null;
      }

      int width = track.getWidth();
      int height = track.getHeight();

      // 半透明のイメージを作成します。
      BufferedImage image = config.createCompatibleImage(width, height,
          Transparency.TRANSLUCENT);

      // 描画用インスタンスを取得します。
      Graphics2D gfx = image.createGraphics();

      // グラフィックスの初期化をします。
      track.prepareGraphics(gfx);

      // 補助線などの描画に使用されるストロークを正規化します。
      gfx.setStroke(LINE_STROKE);

      // サンプルグループを取得します。
      ISampleGroup sampleGroup = track.getSampleGroup();

      // シリーズを取得します。
      SeriesImpl series = (SeriesImpl) sampleGroup.getSeries();

      // サンプルと信号値の対応表を取得します。
      ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();

      // 染色体の領域にある測定対象を取得します。
      IMeasurementList measurementList =
          series.getMeasurementInChromPosition(position);

      // 表示範囲を取得します。
      int start = position.getStart();
      int end = position.getEnd();

      // 反転しているときは再び元に戻します。
      if (end < start) {
        int swap = start;
        start = end;
        end = swap;
      }

      // サンプル一覧を取得します。
      ISample[] samples = sampleGroup.getSamples();

      SignalKind signalKind = track.getSignalKind();
      // The cast holds for workers made by this class's createWorker, which passes this track.
      IColorRange colorRange = ((HeatMapSampleGroupTrack) track).getColorRange();
      int cancelCounter = 0;

      // The finally block disposes gfx on every exit, including the early return and a
      // cancellation throw.
      try {
      // 測定対象が取得できなかったときは基準線のみの画像を返します。
      if (measurementList == null) {
        // image already holds the background and baseline drawn by prepareGraphics.
        return image;
      }

      // 測定対象の数だけ繰り返します。
      for (IMeasurement m : measurementList) {
        // キャンセルされたときは中断します。
        if ((cancelCounter++ % 100 == 0) && (this.isCancelled())) {
          // The post-increment checks cancellation before the 1st, 101st, 201st measurement and so
          // on, keeping isCancelled calls rare.
          throw e;
        }

        ChromMeasurement cm = (ChromMeasurement) m;

        int entryStart = cm.getStart();

        if (entryStart == -1) {
          continue;
        }

        int entryEnd = cm.getEnd();

        if (entryEnd == -1) {
          continue;
        }

        if (entryEnd == entryStart) {
          entryEnd++;
        } else if (entryEnd < entryStart) {
          int entrySwap = entryStart;
          entryStart = entryEnd;
          entryEnd = entrySwap;
        }

        // 論理X位置に変換します。
        float left = ((float) (entryStart - start) / (float) (end - start))
            * (float) width;

        float right = ((float) (entryEnd - start) / (float) (end - start))
            * (float) width;

        // サンプル数分の信号値を取得します。
        float sum = 0;
        int count = 0;

        for (ISample sample : samples) {
          String sampleID = sample.getID();

          // Samples with no signal for this measurement are skipped and do not count toward the
          // average.
          ISignal signal = sampleSignalMap.getSignal(sampleID, m.getID());

          // 信号値が存在しないときは無視します。
          if (signal == null) {
            continue;
          }

          // Only the field chosen by signalKind is summed; any other kind aborts the whole render.
          switch (signalKind) {
          case PROCESSED_SIGNAL:
            sum += signal.getProcessedSignal();
            count++;
            break;
          case CH1_RAW_SIGNAL:
            sum += signal.getCh1RawSignal();
            count++;
            break;
          case CH1_RESERVED:
            sum += signal.getCh1Reserved();
            count++;
            break;
          case CH2_RAW_SIGNAL:
            sum += signal.getCh2RawSignal();
            count++;
            break;
          case CH2_RESERVED:
            sum += signal.getCh2Reserved();
            count++;
            break;
          default:
            throw new IllegalStateException("Unknown SignalKind is set");
          }
        }
        
        // When no sample had a signal, nothing is drawn and the baseline shows through.
        if (count == 0) {
          continue;
        }

        // 信号値の平均を取得します。
        float value = sum / count;

        // 信号値が不正な値のときは無視します。
        if (Float.isNaN(value)) {
          // Mean example: 2.0 and 4.0 with a third sample missing give 6 / 2 = 3.0; a NaN signal
          // makes the mean NaN and the cell is skipped.
          continue;
        }
        
        if (colorRange == null) {
          gfx.setPaint(Color.WHITE);
        } else {
          gfx.setPaint(colorRange.valueToColor(value));
        }
        
        // Uses the same geometry as getMeasurementRects: at least one pixel wide and the full
        // track height.
        Rectangle2D rect = new Rectangle2D.Float(left, 0, Math.max(right
            - left, 1), height);
        
        // 背景を塗りつぶします。
        gfx.fill(rect);
        
        // 中心線を描画します。
        gfx.setPaint(ENTRY_BASELINE_COLOR);
        // The fill covers the baseline from prepareGraphics, so a centre line is drawn again
        // across each cell.
        gfx.draw(new Line2D.Float((float) rect.getMinX(), (float) rect
            .getCenterY(), (float) rect.getMaxX(), (float) rect
            .getCenterY()));
      }

      } finally {
        // Graphicsインスタンスを解放します。
        gfx.dispose();
      }

      return image;
    }
  }

}
