/*
 * When a search mode radio button is selected, this listener finds the SearchModeKind whose value
 * equals the button's text, stores it on the shared window and refreshes the preview.
 * EntryArrayFilter.apply later reads the stored mode to choose between the whole-entry and block
 * passes.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

import jp.elvera.plugins.common.SearchModeKind;

/**
 * 検索モード選択変更時リスナー
 */
class SearchModeListener implements ItemListener {
    final GenomicLocationFilter filter;

    /**
     * 検索モード選択変更時リスナーを生成する
     */
    SearchModeListener(GenomicLocationFilter filter) {
        this.filter = filter;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // 選択された場合
        if (e.getStateChange() == 1) {
            AbstractButton source = (AbstractButton) e.getItemSelectable();
            // 検索モードを保持
            for (SearchModeKind sMode : SearchModeKind.values()) {
                // A label that equals no SearchModeKind value leaves searchMode unchanged and
                // skips the refresh.
                if (sMode.getValue().equals(source.getText())) {
                    filter.searchMode = sMode;
                    GenomicLocationFilter.logger.fine("selected="
                            + filter.searchMode.toString());

                    // プレビューを更新
                    filter.updatePreview();
                    return;
                }
            }
        }
    }
}
