/*
 * Handles the Cancel button of the tree clustering window. While a run is in progress
 * (plugin.running is true) it cancels the stored worker; otherwise it closes the window through
 * the plugin's dispose.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel Button を押した時、処理中であれば処理中のワーカーをキャンセルし、
 * そうでなければプラグインを破棄する.
 */
class CancelListener2 implements ActionListener {

    /** プラグイン */
    final TreeClusteringPlugin plugin;

    /**
     * コンストラクタ
     *
     * @param plugin プラグイン
     */
    CancelListener2(final TreeClusteringPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        if (this.plugin.running) {
            // WorkerThread にキャンセルを送る
            TreeClusteringPlugin.LOGGER.fine("worker canceled.");
            // With cancel(true) the worker's done skips all result handling but still restores the
            // buttons.
            this.plugin.worker.cancel(true);
        } else {
            this.plugin.dispose();
        }
    }
}
