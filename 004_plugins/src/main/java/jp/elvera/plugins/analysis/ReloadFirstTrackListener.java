/*
 * Reloads the reference track through the shared window when the first Reload button is pressed,
 * after logging entry at FINE level.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reloadボタン押下時リスナー（第一）
 */
class ReloadFirstTrackListener implements ActionListener {
    final GenomicLocationFilter filter;

    /**
     * Reloadボタン押下時リスナーを生成する
     */
    ReloadFirstTrackListener(GenomicLocationFilter filter) {
        this.filter = filter;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        GenomicLocationFilter.logger.fine("in");
        filter.reloadTrack(filter.referenceTrack);
    }
}
