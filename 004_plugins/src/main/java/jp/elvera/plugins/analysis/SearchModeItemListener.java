/*
 * Sets the window's search mode from the selected mode button and refreshes the coverage icon.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

import jp.elvera.plugins.common.SearchModeKind;

/**
 * 検索モード選択リスナ
 *
 */
class SearchModeItemListener implements ItemListener {

  /**
   * 親ウィンドウへの参照
   */
  final SummarizeWindow window;

  /**
   * コンストラクタ
   *
   * @param window ウィンドウへの参照
   */
  SearchModeItemListener(final SummarizeWindow window) {
    this.window = window;
  }

  @Override
  public void itemStateChanged(final ItemEvent event) {
    // Only SELECTED events are handled, so the deselection of the previous button causes no
    // update.
    if (event.getStateChange() == ItemEvent.SELECTED) {
      final AbstractButton item = (AbstractButton) event.getItemSelectable();
      final SearchModeKind[] kinds = SearchModeKind.values();
      for (final SearchModeKind kind : kinds) {
        // The button text is compared with each SearchModeKind value, and the first kind that
        // matches wins. If no kind matches, searchMode keeps its old value and the icon is not
        // refreshed.
        if (kind.getValue().equals(item.getText())) {
          window.searchMode = kind;
          SummarizeWindow.logger.fine("selected=" + window.searchMode.toString());
          window.updateCoverageIcon();
          return;
        }
      }
    }
  }
}
