/*
 * Button listener that disposes the whole region score filter when its action fires, the same
 * teardown the window close listener runs.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener {

    final RegionScoreFilter filter;


    CloseListener(final RegionScoreFilter filter) {
        this.filter = filter;
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        this.filter.dispose();
    }

}
