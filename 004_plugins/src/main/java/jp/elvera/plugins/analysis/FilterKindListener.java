/*
 * When a filter kind is selected in the combo box, this listener stores it on the shared window,
 * refreshes the preview and then calls updateControls with true and false.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * フィルタ種別選択変更リスナー
 */
class FilterKindListener implements ItemListener {
    final GenomicLocationFilter filter;

    /**
     * フィルタ種別選択変更リスナーを生成する
     */
    FilterKindListener(GenomicLocationFilter filter) {
        this.filter = filter;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // 選択された場合
        if (e.getStateChange() == 1) {
            GenomicLocationFilter.logger.fine("in");
            filter.filterKind = (FilterKind) filter.filterKindBox
                    .getSelectedItem();
            filter.updatePreview();
            filter.updateControls(true, false);
        }
    }
}
