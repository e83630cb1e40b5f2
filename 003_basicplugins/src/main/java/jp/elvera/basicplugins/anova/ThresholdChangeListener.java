/*
 * Recomputes the panel's selection whenever a threshold property changes; ThresholdPanel registers
 * one instance for both the lower and the upper threshold.
 */
package jp.elvera.basicplugins.anova;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ThresholdChangeListener implements PropertyChangeListener {
    final ThresholdPanel panel;

    ThresholdChangeListener(ThresholdPanel panel) {
        this.panel = panel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        panel.updateSelection();
    }
}
