/*
 * Draws a region's entries as one genome-browser track and keeps two overlay images up to date,
 * one for the selected entries and one for the active entry. Subclasses place each entry through
 * getBiologicalEntryRects, and both overlay tasks fill the matching rectangles in a highlight
 * colour on a transparent track-sized image. The same tasks run in two ways: through a short-lived
 * SwingWorker started by a selection or active-entry event, which cancels any unfinished
 * predecessor, and inline inside AbstractRegionPrefetchWorker during a prefetch. Each result
 * reaches the track through its cached-image setters, followed by a repaint.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.chart.IChartPanel;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;

/**
 * リージョンを描画するためのトラックです。
 * {@link #getBiologicalEntryRects(ChromPosition)}を実装することによって、
 * リージョンの各生物的実体の描画領域を決めます。
 * 
 * <h3>非同期実行</h3>
 * 選択中およびアクティブな生物的実体の描画は{@link SwingWorker}で非同期に実行します。
 */
abstract class AbstractRegionTrack extends AbstractTrack
    implements BiologicalEntrySelectionListener {


  /**
   * デフォルトの高さを表します。
   */
  private static final int DEFAULT_HEIGHT = 25;


  /**
   * {@link IRegion}が格納されているプロパティキー。
   */
  public static final String REGION_PROPERTY = "region";


  /**
   * entry用ペイント.
   */
  static final Color ENTRY_COLOR = new Color(55, 177, 89);


  /**
   * block用ペイント.
   */
  static final Color BLOCK_COLOR = new Color(55, 177, 89);


  private static final Logger LOGGER = Logger.getLogger(AbstractRegionTrack.class.getName());


  private final IRegion region;


  /**
   * The latest selection worker, kept so that the next selection event can cancel it while it
   * still runs.
   */
  private SelectedEntriesPaintWorker selectedEntriesPaintWorker;


  private ActiveEntryPaintWorker activeEntryPaintWorker;


  /**
   * Minimum and maximum of the entries' non-NaN scores; stays null when the region reports no
   * values or no finite bound was found.
   */
  private Range scoreRange;


  /**
   * 新しいインスタンスを構築します。
   */
  public AbstractRegionTrack(final IRegion region) {

    setPreferredSize(new Dimension(10, DEFAULT_HEIGHT));
    // Non-opaque, so Swing paints whatever lies beneath wherever the track draws nothing.
    setOpaque(false);
    setBackground(Color.WHITE);

    // 引数
    this.region = region;

    if (region.hasValue()) {
      // スコアの範囲を設定
      float min = Float.POSITIVE_INFINITY;
      float max = Float.NEGATIVE_INFINITY;
      for (final IBiologicalEntry entry : region.getEntries()) {
        final float score = entry.getScore();
        if (Float.isNaN(score)) {
          continue;
        } else {
        }
        min = Math.min(min, score);
        max = Math.max(max, score);
      }

      // A bound is still infinite when no entry had a non-NaN score, or when a score was itself
      // infinite; scoreRange then stays null.
      if (!Float.isInfinite(min) && !Float.isInfinite(max)) {
        this.scoreRange = new FloatRange(min, max);
      } else {
        ; // Do nothing.
      }
    } else {
      ; // Do nothing.
    }
  }


  /**
   * The stale overlay is cleared first, then an unfinished worker is cancelled with interruption;
   * its done() sees isCancelled and stores nothing, so only the newest worker's image lands on the
   * track.
   */
  public void selectionChanged(BiologicalEntrySelectionEvent e) {

    // 再ペイント
    setCachedSelectedEntriesImage(null);
    if (this.selectedEntriesPaintWorker != null && !this.selectedEntriesPaintWorker.isDone()) {
      this.selectedEntriesPaintWorker.cancel(true);
    } else {
      ; // Do nothing.
    }

    this.selectedEntriesPaintWorker = new SelectedEntriesPaintWorker(this);
    this.selectedEntriesPaintWorker.execute();
  }


  /**
   * Same sequence as selectionChanged, for the active-entry overlay and its own worker.
   */
  public void activeChanged(BiologicalEntrySelectionEvent e) {

    // アクティブな生物的実体を再描画
    setCachedActiveEntryImage(null);
    if (this.activeEntryPaintWorker != null && !this.activeEntryPaintWorker.isDone()) {
      this.activeEntryPaintWorker.cancel(true);
    } else {
      // Do nothing.
    }

    this.activeEntryPaintWorker = new ActiveEntryPaintWorker(this);
    this.activeEntryPaintWorker.execute();
  }


  /**
   * Nothing is painted, not even the superclass's images, while the track has no region or no
   * chromosome range is selected.
   */
  @Override
  protected void paintComponent(final Graphics g) {

    if (this.region == null) {
      LOGGER.finest("Cannot show view because no region is set.");
      return;
    } else {
    }

    final ChromPosition chromPosition = ChromSelectionModel.INSTANCE.getSelected();
    if (chromPosition == null) {
      LOGGER.finest("Cannot show view because no chromPosition is selected.");
      return;
    } else {
    }

    super.paintComponent(g);
  }


  /**
   * 指定されたpositionでの各生物的実体の描画領域を取得します。
   *
   * @param position 描画領域を求める対象のポジション
   * @return 生物的実体ごとの描画領域
   */
  abstract Map<BiologicalEntrySelection, Rectangle2D> getBiologicalEntryRects(
      final ChromPosition position);


  /**
   * 共通の{@code SignalAxisModel}を作成します。
   * 
   * @return {@code SignalAxisModel}
   */
  static SignalAxisModel createAxis() {

    // Both the linear and the log scale cover 0 to 1000; a new axis model is built on every call.
    return new SignalAxisModel(
        new LinearAxisModel.Builder(new FloatRange(0F, 1000F)).build(),
        new LogAxisModel.Builder(new FloatRange(0F, 1000F)).build(),
        false,
        SignalKind.CH1_RAW_SIGNAL);
  }


  IRegion getRegion() {

    return this.region;
  }


  Range getScoreRange() {

    return this.scoreRange;
  }


  /**
   * Prefetch worker that builds its overlays by calling the paint tasks directly on the prefetch
   * thread, for the position being prefetched, instead of starting separate workers.
   */
  abstract static class AbstractRegionPrefetchWorker extends AbstractPrefetchWorker {


    public AbstractRegionPrefetchWorker(AbstractTrack component) {

      super(component);
    }


    @Override
    Image createSelectedTrackImage(final ChromPosition position) throws Exception {

      final AbstractRegionTrack track = (AbstractRegionTrack) getTrack();
      // The rectangles are computed for the given position here, on the prefetch thread, rather
      // than taken from a snapshot.
      return new SelectedEntriesPaintTask(track, track.getBiologicalEntryRects(position)).call();
    }


    @Override
    Image createActiveTrackImage(final ChromPosition position) throws Exception {

      final AbstractRegionTrack track = (AbstractRegionTrack) getTrack();
      return new ActiveEntryPaintTask(track, track.getBiologicalEntryRects(position)).call();
    }
  }


  /**
   * 選択中のエントリを更新するタスク.
   */
  private static class SelectedEntriesPaintTask implements Callable<Image> {


    private final AbstractRegionTrack track;


    private final Map<BiologicalEntrySelection, Rectangle2D> rects;


    public SelectedEntriesPaintTask(final AbstractRegionTrack track,
        final Map<BiologicalEntrySelection, Rectangle2D> rects) {

      this.track = track;
      this.rects = rects;
    }


    /**
     * Returns null instead of an image when the track's region is not the region manager's
     * selected one, there are no rectangles, the track is hidden, nothing is selected, or the
     * track has no graphics configuration.
     */
    @Override
    public Image call() throws Exception {

      Graphics2D gfx = null;
      try {

        final IRegionManager regionManager = SubioPlatform.getInstance().getRegionManager();
        // ObjectUtils.equals accepts nulls on either side, so this check itself never throws on a
        // missing selected region.
        if (!ObjectUtils.equals(regionManager.getSelectedRegion(), this.track.getRegion())) {
          return null;
        } else {
          ; // Do nothing.
        }

        // 描画対象がない場合は何もしない.
        if (rects.isEmpty()) {
          return null;
        } else {
        }

        // 表示されていない場合は何もしない.
        if (!this.track.isShowing()) {
          return null;
        } else {
        }

        final BiologicalEntrySelectionModel selectionModel = regionManager.getSelectionModel();
        if (selectionModel.isSelectionEmpty()) {
          return null;
        } else {
        }

        final GraphicsConfiguration config = this.track.getGraphicsConfiguration();
        if (config == null) {
          return null;
        } else {
        }

        final int width = this.track.getWidth();
        final int height = this.track.getHeight();
        final BufferedImage image = config.createCompatibleImage(width, height,
            Transparency.TRANSLUCENT);
        gfx = image.createGraphics();

        gfx.setRenderingHints(this.track.getRenderingHints());

        gfx.setPaint(IChartPanel.SELECTED_ITEM_COLOR);
        // Every selected entry is compared by equals with every rectangle's entry, so the cost
        // grows with selections times rectangles, and an entry owning several rectangles has each
        // one filled.
        for (final BiologicalEntrySelection selection : selectionModel.getSelection()) {
          final IBiologicalEntry biologicalEntry = selection.getEntry();
          for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : this.rects.entrySet()) {
            if (biologicalEntry.equals(entry.getKey().getEntry())) {
              final Rectangle2D rect = entry.getValue();
              // アウトライン表示の場合は少し大きめに塗る.
              if (this.track.isOutlined()) {
                // setFrame grows the rectangle held in rects itself by 0.4 on each side: a frame
                // (10, 5, 20, 8) becomes (9.6, 4.6, 20.8, 8.8).
                rect.setFrame(rect.getX() - 0.4F, rect.getY() - 0.4F, rect.getWidth() + 0.8F,
                    rect.getHeight() + 0.8F);
              } else {
                ;// Do nothing.
              }
              gfx.fill(rect);
            } else {
              ; // Do nothing.
            }
          }
        }

        return image;
      } finally {
        // Disposing in finally releases the graphics on every exit after createGraphics, including
        // exceptions; earlier returns leave gfx null.
        if (gfx != null) {
          gfx.dispose();
        } else {
          ; // Do nothing.
        }
      }
    }
  }


  /**
   * Runs one SelectedEntriesPaintTask off the event thread and stores its image on the track when
   * it finishes.
   */
  private static class SelectedEntriesPaintWorker extends SwingWorker<Image, Void> {


    private final AbstractRegionTrack track;


    private final SelectedEntriesPaintTask task;


    public SelectedEntriesPaintWorker(final AbstractRegionTrack track) {

      this.track = track;
      // The rectangles are taken at construction, in the thread that creates the worker, from the
      // range selected at that moment; the background run uses that snapshot even if the range
      // changes meanwhile.
      this.task = new SelectedEntriesPaintTask(track,
          track.getBiologicalEntryRects(ChromSelectionModel.INSTANCE.getSelected()));
    }


    @Override
    protected Image doInBackground() throws Exception {

      return task.call();
    }


    /**
     * A superseded worker is kept out by cancellation alone: selectionChanged cancels any
     * unfinished worker, and a cancelled one returns here before storing anything.
     */
    @Override
    protected void done() {

      // キャンセルされた場合は何もしない.
      if (isCancelled()) {
        return;
      } else {
      }

      // 表示されていない場合は何もしない.
      if (!this.track.isShowing()) {
        return;
      } else {

      }

      Image image = null;
      // The finally block stores the image, still null after a failure, and repaints before the
      // failure is rethrown as RuntimeException.
      try {
        image = get();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      } catch (ExecutionException e) {
        throw new RuntimeException(e);
      } finally {
        // 再ペイント
        this.track.setCachedSelectedEntriesImage(image);
        this.track.repaint();
      }
    }
  }


  /**
   * アクティブになっている生物的実体を描画するタスク.
   */
  private static class ActiveEntryPaintTask implements Callable<Image> {


    private final AbstractRegionTrack track;


    private final Map<BiologicalEntrySelection, Rectangle2D> rects;


    public ActiveEntryPaintTask(final AbstractRegionTrack track,
        final Map<BiologicalEntrySelection, Rectangle2D> rects) {

      this.track = track;
      this.rects = rects;
    }


    /**
     * Same guards as the selected task, except that a missing active entry replaces the
     * empty-selection check; only the active entry's rectangles are filled, in the active colour.
     */
    @Override
    public Image call() throws Exception {

      Graphics2D gfx = null;
      try {

        final IRegionManager regionManager = SubioPlatform.getInstance().getRegionManager();
        if (!ObjectUtils.equals(regionManager.getSelectedRegion(), this.track.getRegion())) {
          return null;
        } else {
          ; // Do nothing.
        }

        // 描画対象がない場合は何もしない.
        if (rects.isEmpty()) {
          return null;
        } else {
        }

        // 表示されていない場合は何もしない.
        if (!this.track.isShowing()) {
          return null;
        } else {
        }

        final BiologicalEntrySelectionModel selectionModel = regionManager.getSelectionModel();
        final BiologicalEntrySelection activeSelection = selectionModel.getActive();
        if (activeSelection == null) {
          return null;
        } else {
        }

        final GraphicsConfiguration config = this.track.getGraphicsConfiguration();
        if (config == null) {
          return null;
        } else {
        }

        final BufferedImage image = config.createCompatibleImage(this.track.getWidth(),
            this.track.getHeight(), Transparency.TRANSLUCENT);
        gfx = image.createGraphics();

        gfx.setRenderingHints(this.track.getRenderingHints());

        gfx.setPaint(IChartPanel.ACTIVE_ITEM_COLOR);
        final IBiologicalEntry biologicalEntry = activeSelection.getEntry();
        for (Map.Entry<BiologicalEntrySelection, Rectangle2D> entry : this.rects.entrySet()) {
          // Every rectangle whose entry equals the active one is filled, not just the first.
          if (biologicalEntry.equals(entry.getKey().getEntry())) {
            final Rectangle2D rect = entry.getValue();
            // アウトライン表示の場合は少し大きめに塗る.
            if (this.track.isOutlined()) {
              // Grows the stored rectangle in place, exactly as the selected task does.
              rect.setFrame(rect.getX() - 0.4F, rect.getY() - 0.4F, rect.getWidth() + 0.8F,
                  rect.getHeight() + 0.8F);
            } else {
              ; // Do nothing.
            }
            gfx.fill(rect);
          } else {
            ; // Do nothing.
          }
        }

        return image;
      } finally {
        if (gfx != null) {
          gfx.dispose();
        } else {
          ; // Do nothing.
        }
      }
    }
  }


  /**
   * Counterpart of SelectedEntriesPaintWorker for the active entry; its rectangles are likewise
   * captured when activeChanged builds it.
   */
  private static class ActiveEntryPaintWorker extends SwingWorker<Image, Void> {


    private final AbstractRegionTrack track;


    private final ActiveEntryPaintTask task;


    public ActiveEntryPaintWorker(final AbstractRegionTrack track) {

      this.track = track;
      this.task = new ActiveEntryPaintTask(track,
          track.getBiologicalEntryRects(ChromSelectionModel.INSTANCE.getSelected()));
    }


    @Override
    protected Image doInBackground() throws Exception {

      return task.call();
    }


    /**
     * Cancelled workers, which activeChanged leaves behind when it supersedes one, return here
     * without touching the track.
     */
    @Override
    protected void done() {

      // キャンセルされた場合は何もしない.
      if (isCancelled()) {
        return;
      } else {
      }

      // 表示されていない場合は何もしない.
      if (!this.track.isShowing()) {
        return;
      } else {
      }

      Image image = null;
      try {
        // A failure still clears the active image and repaints in finally before being rethrown.
        image = get();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      } catch (ExecutionException e) {
        throw new RuntimeException(e);
      } finally {
        // 再ペイント
        this.track.setCachedActiveEntryImage(image);
        this.track.repaint();
      }
    }
  }
}
