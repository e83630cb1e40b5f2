/*
 * Disposes the whole region score filter when the user closes its window, the same teardown as the
 * close button.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final RegionScoreFilter filter;


    WindowCloseListener(final RegionScoreFilter filter) {
        this.filter = filter;
    }


    @Override
    public void windowClosing(final WindowEvent e) {
        this.filter.dispose();
    }

}
