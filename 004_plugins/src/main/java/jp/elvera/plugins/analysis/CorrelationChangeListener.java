/*
 * Change listener that makes the details panel re-apply its filter on every change event from the
 * component it is attached to, so the shown rows follow the control's current setting.
 */
package jp.elvera.plugins.analysis;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CorrelationChangeListener implements ChangeListener {
    final AbstractCorrelationDetailsPanel panel;

    CorrelationChangeListener(AbstractCorrelationDetailsPanel panel) {
        this.panel = panel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent
     * )
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        panel.applyFilter();
    }
}
