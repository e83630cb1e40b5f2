/*
 * Runs the filter's current task off the event thread: doInBackground calls task.apply through
 * loadEntries. done, which SwingWorker runs on the event dispatch thread, then reports the
 * finished task and re-enables the controls.
 */
package jp.elvera.plugins.analysis;

import java.util.List;

import javax.swing.SwingWorker;

class LoadEntriesWorker extends SwingWorker {
  
  /** 親ウィンドウへの参照 */
  final GenomicLocationFilter filter;
  
  LoadEntriesWorker(final GenomicLocationFilter filter) {
    super();
    this.filter = filter;
  }
  
  protected List loadEntries() {
    filter.task.apply();
    // The worker's result is never read, so null is returned.
    return null;
  }
  
  @Override
  protected void done() {
    filter.finishLoading(filter.task);
    filter.updateControls(true, true);
  }
  
  @Override
  protected Object doInBackground() {
    return loadEntries();
  }
  
}
