/*
 * Swing action labelled "Preview" that calls preview() on its correlation details panel each time
 * it is fired.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <p>Filename: PreviewAction.java</p>
 *
 */
final class PreviewAction extends AbstractAction {
    final AbstractCorrelationDetailsPanel panel;

    public PreviewAction(AbstractCorrelationDetailsPanel panel) {
        super("Preview");
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.preview();
        return;
    }
}
