/*
 * Disposes the region object when its window is being closed by the user.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** ウィンドウクローズに関するアダプタ */
class RegionWindowCloseAdapter extends WindowAdapter {

  /** このクラスの親となるオブジェクトへの参照。 */
  final MeasurementToRegion region;

  RegionWindowCloseAdapter(final MeasurementToRegion region) {
    this.region = region;
  }

  @Override
  public void windowClosing(final WindowEvent e) {
    region.dispose();
  }

}
