/*
 * Keeps the Run button current: each change to a track label's track property makes the window
 * update its Run button, and every other property event is ignored.
 */
package jp.elvera.plugins.analysis;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.plugins.common.TrackLabel;

/**
 * {@link TrackLabel#TRACK_PROPERTY}
 * の変化を捕捉する{@link PropertyChangeListener}の実装クラスである．
 * トラックの選択が変わった場合に <b>Run</b> ボタンの状態を更新するために用いられる．
 * 
 */
class SummarizeTrackListener implements PropertyChangeListener {
  final SummarizeWindow window;

  /**
   * コンストラクタ．
   * 
   * @param w
   *          トラックを選択している{@link SummarizeWindow}のオブジェクト
   */
  SummarizeTrackListener(SummarizeWindow w) {
    window = w;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (TrackLabel.TRACK_PROPERTY.equals(evt.getPropertyName())) {
      window.updateRunButton();
    }
  }
}
