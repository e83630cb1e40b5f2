/*
 * Updates the window's reference data from the current selection when the refresh button is
 * pressed.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 参照データ更新ボタンのリスナ。
 *
 */
class RefreshListener implements ActionListener {

  /**
   * 親となるウィンドウへの参照
   */
  final SummarizeWindow window;

  /**
   * コンストラクタ
   *
   * @param window 親となるウィンドウへの参照
   */
  RefreshListener(final SummarizeWindow window) {
    this.window = window;
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    SummarizeWindow.logger.fine("in");
    window.setReferenceFromSelection();
  }
}
