/*
 * Renders a track's images on a background thread for the selected chromosome range and its
 * neighbours, then hands them to the track on the event thread. The constructor borrows the
 * track's window cache. doInBackground trims that cache to the windows named by getKeyLocations,
 * renders missing windows through createTrackImage, and stitches the overlapping ones into one
 * track-sized composite. It then adds the selected and active overlays from the other two abstract
 * hooks. done() stores the cache and the three images back on the track and repaints, but only
 * while the track still names this object as its worker.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;

import org.apache.commons.lang.Validate;

/**
 * {@link AbstractTrack}の画像をプリフェッチするためのクラスです。
 */
abstract class AbstractPrefetchWorker extends SwingWorker<PaintResult, Void> {


  private static final Logger LOGGER = Logger.getLogger(AbstractPrefetchWorker.class.getName());


  /*
   * 選択中の場所を中心に左右にプリフェッチするキャッシュ用画像の数.
   */
  static final int PREFETCH_CACHE_SIZE = 2;


  /*
   * タスクを中断出来るかを確認する頻度.
   */
  static final int CANCELING_FREQUENCY = 100;


  private final AbstractTrack track;


  /**
   * Maps each window's start position to its rendered image. It is taken from the track once,
   * filled in by doInBackground off the event thread, and handed back to the track in done() while
   * this is still the track's worker.
   */
  private final Map<Integer, Image> cachedImages;


  /**
   * コンストラクタ.
   */
  public AbstractPrefetchWorker(AbstractTrack track) {

    // Validate.notNull throws IllegalArgumentException, so a worker never exists without both a
    // track and its cache map.
    Validate.notNull(track, "track is null");
    this.track = track;
    this.cachedImages = track.getCachedImages();
    Validate.notNull(cachedImages, "track.cachedImages is null");
  }


  /*
   * Backgroundで表示中の場所よりも左右PREFETCH_CACHE_SIZE個分の場所のキャッシュを作成.
   */
  @Override
  protected final PaintResult doInBackground() throws Exception {

    // One exception object is built up front and thrown at every cancellation checkpoint below;
    // done() returns before reading the outcome of a cancelled worker.
    final InterruptedException e = new InterruptedException();
    if (isCancelled()) {
      throw e;
    } else {
      final AbstractTrack track = getTrack();
      if (!track.isShowing()) {
        // An all-null result still reaches done(), which stores it like any other and so clears
        // the track's composite, selected and active images.
        return new PaintResult(null, null, null);
      } else {

        final ChromPosition chromPosition = ChromSelectionModel.INSTANCE.getSelected();
        if (chromPosition == null) {
          return new PaintResult(null, null, null);
        } else {

          final Map<Integer, Image> cachedImages = getCachedImages();
          final List<Integer> locationList = getKeyLocations(chromPosition);

          // Drop windows whose start is not in the current key list, so the cache never outgrows
          // the prefetch range. The track empties the cache on a new zoom width, whose keys can
          // repeat old ones.
          for (Iterator<Integer> it = cachedImages.keySet().iterator(); it.hasNext();) {
            if (!locationList.contains(it.next())) {
              it.remove();
            } else {
              ; // Do nothing.
            }
          }

          final String chrom = chromPosition.getChrom();
          final int start = chromPosition.getStart();
          final int end = chromPosition.getEnd();
          // Every cached window has the width of the selected range, so a zoom change alters both
          // interval and the key positions.
          final int interval = end - start;

          for (Integer location : locationList) {

            if (isCancelled()) {
              throw e;
            } else {
              ; // Do nothing.
            }

            // Only windows missing from the map are rendered, so panning within the range reuses
            // earlier tiles; each new window spans location to location + interval.
            if (!cachedImages.containsKey(location)) {
              final ChromPosition pos =
                  new ChromPosition(chrom, location.intValue(), location.intValue() + interval);
              cachedImages.put(location, createTrackImage(pos));
            } else {
              ; // Do nothing.
            }
          }

          final GraphicsConfiguration config = track.getGraphicsConfiguration();
          if (config == null) {
            return new PaintResult(null, null, null);
          } else {

            final int width = track.getWidth();
            final BufferedImage newImage =
                config.createCompatibleImage(width, track.getHeight(), Transparency.TRANSLUCENT);
            final Graphics2D gfx = newImage.createGraphics();
            track.prepareGraphics(gfx);

            for (Map.Entry<Integer, Image> entry : cachedImages.entrySet()) {

              if (isCancelled()) {
                throw e;
              } else {
                // Do nothing.
              }

              final Integer location = entry.getKey();
              final Image image = entry.getValue();
              // Inclusive overlap test against the selected range: with start 1200 and end 1700
              // (interval 500), tiles at 1000 and 1500 are drawn, while 500 and 2000 are skipped.
              if (end >= location.intValue() && location.intValue() + interval >= start) {
                // Tile offset from start is scaled to pixels: with width 1000, the tile at 1000
                // lands at x = round(-200 / 500 * 1000) = -400 and the one at 1500 at x = 600.
                final int x = Math.round((float) (location.intValue() - start) / interval * width);
                gfx.drawImage(image, x, 0, null);
              } else {
                ; // Do nothing.
              }
            }

            if (isCancelled()) {
              throw e;
            } else {
              gfx.dispose();
            }

            final Image selectedImage = createSelectedTrackImage(chromPosition);

            if (isCancelled()) {
              throw e;
            } else {
              ; // Do nothing.
            }

            final Image activeImage = createActiveTrackImage(chromPosition);

            if (isCancelled()) {
              throw e;
            } else {
              ; // Do nothing.
            }

            return new PaintResult(newImage, selectedImage, activeImage);
          }
        }
      }
    }
  }


  /**
   * The finally block also runs after the early returns in the catch clauses, so the trimmed cache
   * is given back and the track repainted even after an interruption or an out-of-memory failure;
   * the three images are replaced only when get() returned a result.
   */
  @Override
  protected void done() {

    // キャンセルされた場合は何もしない. Nor when the track has since dropped or replaced this
    // worker: its images may be of another width.
    if (isCancelled() || getTrack().getWorker() != this) {
      return;
    } else {
    }

    // 表示されていない場合は何もしない.
    final AbstractTrack track = getTrack();
    if (!track.isShowing()) {
      return;
    } else {
    }

    PaintResult result = null;

    try {
      result = get();
    } catch (InterruptedException e) {
      LOGGER.log(Level.INFO, "Prefetching interrupted", e);
      return;
    } catch (ExecutionException e) {
      final Throwable cause = e.getCause();
      // SwingWorker delivers an OutOfMemoryError from rendering wrapped in ExecutionException; it
      // is shown to the user, while any other failure is logged and rethrown once the finally
      // block has run.
      if (cause instanceof OutOfMemoryError) {
        final Window parent = SwingUtilities.windowForComponent(track);
        OutOfMemoryErrorDialog.showDialog(parent,
            "There is not enough memory to correctly display Genome View.");
        return;
      } else {
        LOGGER.log(Level.SEVERE, "Failed to prefetch", cause);
        throw new RuntimeException(cause);
      }
    } finally {
      // 再描画
      track.setCachedImages(getCachedImages());
      if (result != null) {
        track.setCachedImage(result.getImage());
        track.setCachedSelectedEntriesImage(result.getSelectedImage());
        track.setCachedActiveEntryImage(result.getActiveImage());
      }
      track.repaint();
    }
  }


  /**
   * プリフェッチ画像を作成するキーとなる位置の一覧を取得する.
   * 
   * @param position 基準となる位置
   * @return 位置の一覧
   */
  final List<Integer> getKeyLocations(ChromPosition position) {

    if (position == null) {
      return new ArrayList<>();
    } else {
    }

    final int start = position.getStart();
    final int end = position.getEnd();
    final int interval = end - start;

    final int min = start - interval * PREFETCH_CACHE_SIZE;
    final int max = end + interval * PREFETCH_CACHE_SIZE;

    final List<Integer> locationList = new ArrayList<>();
    // Keys are multiples of interval counted from 0, not from start, from the first at or above
    // min up to the first at or past max; e.g. start 1200, end 1700 gives min 200 and max 2700,
    // hence 500, 1000, ..., 3000, six windows.
    for (int l = 0; true; l += interval) {
      if (min <= l) {
        locationList.add(l);
      } else {
        ; // Do nothing.
      }
      if (max <= l) {
        break;
      } else {
      }
    }

    return locationList;
  }


  /**
   * Called on the background thread; an exception thrown here ends the run and surfaces in done()
   * through get().
   */
  abstract Image createTrackImage(final ChromPosition position) throws Exception;


  abstract Image createSelectedTrackImage(final ChromPosition position) throws Exception;


  abstract Image createActiveTrackImage(final ChromPosition position) throws Exception;


  final AbstractTrack getTrack() {

    return this.track;
  }


  final Map<Integer, Image> getCachedImages() {

    return this.cachedImages;
  }
}
