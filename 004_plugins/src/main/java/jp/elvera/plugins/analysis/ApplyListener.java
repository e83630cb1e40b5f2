/*
 * Starts a filter run when the Apply button is clicked by calling startFilter on the shared
 * window; this listener keeps no state beyond that window reference.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applyボタン押下時リスナー
 */
class ApplyListener implements ActionListener {
    final GenomicLocationFilter filter;

    /**
     * Applyボタン押下時リスナーを生成する
     */
    ApplyListener(GenomicLocationFilter filter) {
        this.filter = filter;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        filter.startFilter();
    }
}
