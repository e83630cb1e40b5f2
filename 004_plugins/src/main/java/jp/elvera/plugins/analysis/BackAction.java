/*
 * Swing action labelled "< Overview" that calls back() on its correlation details panel each time
 * it is fired.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <p>Overviewに戻るアクションです。</p>
 * 
 */
final class BackAction extends AbstractAction {
    /**
     * Panel whose back() runs on every action event; it is set once in the constructor.
     */
    final AbstractCorrelationDetailsPanel panel;

    public BackAction(AbstractCorrelationDetailsPanel panel) {
        super("< Overview");
        this.panel = panel;
    }

    /**
     * パネルを戻す処理です。
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        panel.back();
        return;
    }

}
