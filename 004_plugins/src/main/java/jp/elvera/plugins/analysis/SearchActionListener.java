/*
 * Starts a summary when Run is pressed. It marks the window as running, builds a RegionSummarizer
 * from the window's settings, and picks a list worker or a single-region worker. The worker is
 * stored in window.worker, where Cancel can reach it, before it is executed.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <b>Run</b> ボタンのイベントに応答するクラスである．
 * 
 */
class SearchActionListener implements ActionListener {
  final SummarizeWindow window;

  /**
   * コンストラクタ．
   * 
   * @param w
   *          このクラスを生成するウインドウ
   */
  SearchActionListener(SummarizeWindow w) {
    window = w;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    window.markRunning();

    RegionSummarizer summarizer = window.buildParameters();
    if (summarizer.isMultiple()) {
      window.worker = new RegionListWorker(window, summarizer);
    } else {
      window.worker = new RegionWorker(window, summarizer);
    }
    window.worker.execute();
  }
}
