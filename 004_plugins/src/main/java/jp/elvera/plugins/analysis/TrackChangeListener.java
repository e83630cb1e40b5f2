/*
 * Watches track changes on the window. For a change of the track property it refreshes the run
 * button, and it clears the set-table toggle when the reference track is no longer a table.
 */
package jp.elvera.plugins.analysis;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.plugins.common.TrackLabel;

/**
 * トラック変更リスナ。
 *
 */
class TrackChangeListener implements PropertyChangeListener {

  /**
   * 親ウィンドウへの参照
   */
  final SummarizeWindow window;

  /**
   * コンストラクタ
   *
   * @param window ウィンドウへの参照
   */
  TrackChangeListener(final SummarizeWindow window) {
    this.window = window;
  }

  @Override
  public void propertyChange(final PropertyChangeEvent event) {
    // Only changes to TrackLabel.TRACK_PROPERTY are handled; all other property events are
    // ignored.
    if (TrackLabel.TRACK_PROPERTY.equals(event.getPropertyName())) {
      window.updateRunButton();
      // instanceof is false for null too, so a reference track that was removed also clears the
      // toggle.
      if (!(window.getReferenceTrack() instanceof IBiologicalTable)) {
        window.setTableButton.setSelected(false);
      }
    }
  }
}
