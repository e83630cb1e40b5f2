/*
 * Sets the histogram scale in the filter settings to linear when the linear button is selected and
 * to base-10 log otherwise, so any other selection means log.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.filter.histogram.Scale;

class ScaleToggleListener implements ActionListener {

    final RegionScoreFilter filter;


    ScaleToggleListener(final RegionScoreFilter filter) {
        this.filter = filter;
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        if (this.filter.linearButton.isSelected()) {
            this.filter.settings.setScale(Scale.LINEAR);
        } else {
            this.filter.settings.setScale(Scale.LOG10);
        }

    }

}
