/*
 * Reloads the query track through the shared window when the second Reload button is pressed,
 * first logging entry and the current frame size at FINE level.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reloadボタン押下時リスナー（第二）
 */
class ReloadSecondTrackListener implements ActionListener {
    final GenomicLocationFilter filter;

    /**
     * Reloadボタン押下時リスナーを生成する
     */
    ReloadSecondTrackListener(GenomicLocationFilter filter) {
        this.filter = filter;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        GenomicLocationFilter.logger.fine("in");
        GenomicLocationFilter.logger.fine("size=" + filter.frame.getSize());
        filter.reloadTrack(filter.queryTrack);
    }
}
