/*
 * Enables the run button only while the filter settings hold a region, rechecking on every
 * property change no matter which property fired.
 */
package jp.elvera.plugins.regionscorefilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SelectionEnableListener implements PropertyChangeListener {

    final RegionScoreFilter filter;


    SelectionEnableListener(final RegionScoreFilter filter) {
        this.filter = filter;
    }


    @Override
    public void propertyChange(final PropertyChangeEvent e) {
        this.filter.runButton.setEnabled(this.filter.settings.getRegion() != null);
    }

}
