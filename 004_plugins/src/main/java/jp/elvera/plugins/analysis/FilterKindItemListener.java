/*
 * Reacts to a new choice in the filter combo box: it stores the chosen FilterKind in the window
 * and then refreshes the coverage icon, the parameter fields and the run button.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * フィルタ種選択リスナ。
 *
 */
class FilterKindItemListener implements ItemListener {

  /**
   * 親ウィンドウへの参照
   */
  final SummarizeWindow window;

  /**
   * コンストラクタ
   *
   * @param window ウィンドウへの参照
   */
  FilterKindItemListener(final SummarizeWindow window) {
    this.window = window;
  }

  @Override
  public void itemStateChanged(final ItemEvent event) {
    // A change of selection fires DESELECTED for the old item and SELECTED for the new one;
    // handling only SELECTED makes the refresh happen once per change.
    if (event.getStateChange() == ItemEvent.SELECTED) {
      SummarizeWindow.logger.fine("in");
      window.filterKind = (FilterKind) window.filterCombo.getSelectedItem();
      window.updateCoverageIcon();
      window.updateParameterFields();
      window.updateRunButton();
    }
  }
}
