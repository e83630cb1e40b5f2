/*
 * Key listener that re-applies the details panel's filter on every key release, so the filter runs
 * again after each keystroke.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * このパネルにアタッチするキーリスナです。
 * <p>Filename: CorrelationKeyListener.java</p>
 *
 */
class CorrelationKeyListener extends KeyAdapter {
    final AbstractCorrelationDetailsPanel panel;
    
    CorrelationKeyListener(AbstractCorrelationDetailsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        panel.applyFilter();
    }
}
