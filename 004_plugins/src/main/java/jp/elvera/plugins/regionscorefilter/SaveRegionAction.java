/*
 * Builds a new region from the entries a subclass supplies and opens a save window for it over the
 * filter's frame. The region is marked valued when at least one entry has a real score: scores NaN
 * and 2.0 give valued, while all NaN or no entries give not valued.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.ui.SaveRegionWindow;

abstract class SaveRegionAction extends AbstractAction {

    final RegionScoreFilter filter;


    SaveRegionAction(final RegionScoreFilter filter, final String label) {
        super(label);

        this.filter = filter;
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        final RegionImpl result = new RegionImpl();

        boolean isValued = false;
        final Set<IBiologicalEntry> entrySet = this.getEntries();
        for (final IBiologicalEntry entry : entrySet) {
            if (!Float.isNaN(entry.getScore())) {
                isValued = true;
                // One scored entry is enough, so the scan stops at the first.
                break;
            }
        }

        result.setEntries(entrySet.toArray(new IBiologicalEntry[0]));
        result.setValued(isValued);


        final SaveRegionWindow win = new SaveRegionWindow(this.filter.frame, result);
        win.showWindow();

    }


    abstract Set getEntries();

}
