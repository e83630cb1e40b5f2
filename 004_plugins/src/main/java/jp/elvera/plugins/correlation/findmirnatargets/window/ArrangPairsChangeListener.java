/*
 * Refreshes the arrange-pairs window when a watched property changes. It recounts the validated
 * and combined miRNA-target pairs from the window's setting and works out again which buttons are
 * enabled.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ArrangPairsChangeListener implements PropertyChangeListener {
    final ArrangPairsWindow window;

    ArrangPairsChangeListener(ArrangPairsWindow window) {
        this.window = window;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Counts come from array lengths, so each event recomputes them in full.
        window.validatedLabel.setCount(window.setting.getValidationMiRNAGenePairs().length);
        window.combinedLabel.setCount(window.setting.getMiRNAGenePairs().length);
        window.updateButtonsEnabled(window.validatedButtons, window.setting.getValidationDatabases());
        window.updateCombinedEnabled();
    }
}
