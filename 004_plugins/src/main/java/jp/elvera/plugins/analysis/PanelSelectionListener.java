/*
 * Passes cell selection changes in a correlation details panel to the panel's setSelection.
 */
package jp.elvera.plugins.analysis;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** このパネルにおけるセル選択に関するイベントリスナ */
class PanelSelectionListener implements ListSelectionListener {
  /** このクラスの親となるオブジェクトへの参照。 */
  final AbstractCorrelationDetailsPanel panel;

  PanelSelectionListener(final AbstractCorrelationDetailsPanel panel) {
    this.panel = panel;
  }

  @Override
  public void valueChanged(final ListSelectionEvent event) {
    // Intermediate events while the user is still dragging the selection are ignored, so
    // setSelection runs once when the selection settles.
    if (event.getValueIsAdjusting()) {
      return;
    }
    panel.setSelection();
  }
}
