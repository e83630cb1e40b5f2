/*
 * Closes the region window when the cancel button is pressed, by hiding the frame and then
 * disposing the owning region object.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** キャンセルボタンのハンドラ */
class CloseRegionWindowListener implements ActionListener {

  /** このクラスの親となるオブジェクトへの参照。 */
  final MeasurementToRegion region;

  CloseRegionWindowListener(final MeasurementToRegion region) {
    this.region = region;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The frame is hidden first so it is no longer shown while dispose runs.
    region.frame.setVisible(false);
    region.dispose();
  }
}
