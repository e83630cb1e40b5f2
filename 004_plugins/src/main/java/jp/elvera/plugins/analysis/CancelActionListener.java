/*
 * Closes the summarize window when Cancel is pressed. If the window's worker has started, it is
 * first cancelled with interruption; a worker that is still pending or already done is left alone.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingWorker;

/**
 * <b>Cancel</b> ボタンのイベントに応答するクラスである．
 * 
 */
class CancelActionListener implements ActionListener {

  final SummarizeWindow window;

  CancelActionListener(SummarizeWindow w) {
    window = w;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (window.worker != null) {
      if (window.worker.getState() == SwingWorker.StateValue.STARTED) {
        window.worker.cancel(true);
        SummarizeWindow.logger.fine("worker is canceled");
      }
    }
    window.dispose();
  }
}
