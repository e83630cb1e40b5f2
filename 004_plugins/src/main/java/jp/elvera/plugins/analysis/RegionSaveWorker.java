/*
 * Opens the region save dialog after StartRegionSaveListener has shown the mouse interceptor.
 * doInBackground does no work, so all region building happens in done on the event dispatch
 * thread. The interceptor is hidden at the end.
 */
package jp.elvera.plugins.analysis;

import java.util.List;

import javax.swing.SwingWorker;

import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SaveRegionWindow;

class RegionSaveWorker extends SwingWorker {
  
  /** ウィンドウへの参照。 */
  final MeasurementToRegion region;
  
  RegionSaveWorker(final MeasurementToRegion region) {
    super();
    this.region = region;
  }
  
  @Override
  protected Object doInBackground() {
    return null;
  }
  
  @Override
  protected void done() {
    // Dataset mode builds a list of regions and a title from the dataset name, the selected score
    // item and the measurement list name. For example, "A", "X" and "L" give "A (X) L".
    // Sample-group mode builds a single region instead.
    if (region.datasetMode) {
      final List<IRegion> regions = region.buildRegions();
      final String title = region.dataset.getName() + " (" + region.scoreBox.getSelectedItem() + ") " + region.measurementList.getName();
      final SaveRegionWindow saveRegionWindow = new SaveRegionWindow(region.frame, regions, title);
      saveRegionWindow.showWindow();
    } else {
      final IRegion sampleRegion = region.buildRegion();
      final SaveRegionWindow saveRegionWindow = new SaveRegionWindow(region.frame, sampleRegion);
      saveRegionWindow.showWindow();
    }
    // This hides the interceptor that StartRegionSaveListener showed before starting the worker.
    FrameworkComponentUtilities.hideMouseInterceptor();
  }
}
