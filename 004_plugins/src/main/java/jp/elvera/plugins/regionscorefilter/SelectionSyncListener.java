/*
 * Feeds the platform selection into the histogram maker each time it changes, reading the
 * selection from the model that sent the event. Changes of the active entry are ignored.
 */
package jp.elvera.plugins.regionscorefilter;

import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;

class SelectionSyncListener implements BiologicalEntrySelectionListener {

    final RegionScoreFilter filter;


    SelectionSyncListener(final RegionScoreFilter filter) {
        this.filter = filter;
    }


    @Override
    public void selectionChanged(final BiologicalEntrySelectionEvent e) {
        // The event source must be the selection model; any other source fails the cast.
        final BiologicalEntrySelectionModel model = (BiologicalEntrySelectionModel)e.getSource();

        this.filter.histogramMaker.setBiologicalEntrySelction(model.getSelection());

    }


    @Override
    public void activeChanged(final BiologicalEntrySelectionEvent e) {
        // do nothing
    }

}
