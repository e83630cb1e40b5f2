/*
 * Reacts when a coverage radio button is selected: it finds the CoverageKind whose value equals
 * the button's text, stores it on the shared window and refreshes the preview. The overlap checks
 * in EntryArrayFilter read the stored kind later.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

/**
 * 被覆種別選択変更時リスナー
 */
class CoverageListener implements ItemListener {
    final GenomicLocationFilter filter;

    /**
     * 被覆種別選択変更時リスナーを生成する
     */
    CoverageListener(GenomicLocationFilter filter) {
        this.filter = filter;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // 選択された場合
        if (e.getStateChange() == 1) {
            AbstractButton source = (AbstractButton) e.getItemSelectable();
            // 被覆種別を保持
            for (CoverageKind coverage : CoverageKind.values()) {
                // The match is made on the displayed label, so a label that equals no CoverageKind
                // value leaves the previous kind in place and skips the preview refresh.
                if (coverage.getValue().equals(source.getText())) {
                    filter.coverageKind = coverage;
                    GenomicLocationFilter.logger.fine("selected="
                            + filter.coverageKind.toString());

                    // プレビューを更新する
                    filter.updatePreview();
                    return;
                }
            }
        }
    }
}
