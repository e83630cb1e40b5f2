/*
 * Closes the PCA window through plugin.dispose, which cancels a running worker and clears the
 * selection and results.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel button
 */
class CancelListener implements ActionListener {

    final PcaPlugin plugin;

    CancelListener(PcaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        plugin.dispose();
    }
}
