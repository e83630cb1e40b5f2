/*
 * Starts a region save in response to the save button: it blocks mouse input on the region frame
 * and then runs a RegionSaveWorker.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * 地域保存ボタンのリスナ。
 *
 */
class StartRegionSaveListener implements ActionListener {

  /** ビューへの参照。 */
  final MeasurementToRegion region;

  /**
   * コンストラクタ
   *
   * @param region ビューへの参照
   */
  StartRegionSaveListener(final MeasurementToRegion region) {
    this.region = region;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final RegionSaveWorker task = new RegionSaveWorker(region);
    // The interceptor is shown before execute; RegionSaveWorker.done hides it again once the save
    // dialog has been opened.
    FrameworkComponentUtilities.showMouseInterceptor(region.frame);
    task.execute();
  }

}
