/*
 * Action labelled Preview that makes the entries supplied by a subclass the platform region
 * manager's selection. Each entry is wrapped in a selection object and collected in a set, and the
 * whole set then replaces the current selection in a single call.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.IBiologicalEntry;

abstract class PreviewSelectionAction extends AbstractAction {

    final RegionScoreFilter filter;


    PreviewSelectionAction(final RegionScoreFilter filter) {
        super("Preview");

        this.filter = filter;
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        final BiologicalEntrySelectionModel model = SubioPlatform.getInstance().getRegionManager().getSelectionModel();
        final Set selectionSet = new HashSet();
        for (final IBiologicalEntry bioentry : (Set<IBiologicalEntry>)this.getEntries()) {
            selectionSet.add(new BiologicalEntrySelection(bioentry));
        }

        // Without a selection model the wrapped entries are built and then dropped.
        if (model != null) {
            model.setSelection((BiologicalEntrySelection[])selectionSet.toArray(new BiologicalEntrySelection[0]));
        }

    }


    /**
     * Must return a set of IBiologicalEntry, since the loop casts it without checking.
     */
    abstract Set getEntries();

}
