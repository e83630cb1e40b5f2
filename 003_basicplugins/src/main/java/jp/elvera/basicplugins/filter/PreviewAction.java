/*
 * Base for the Preview buttons: it replaces the selection of the currently selected series with
 * the subclass's ID set so the user sees which measurements a save would take; with no series
 * selected it does nothing.
 */
package jp.elvera.basicplugins.filter;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;

import jp.elvera.framework.event.MeasurementSelectionModel;

abstract class PreviewAction extends AbstractAction {

    final FilterPlugin plugin;

    PreviewAction(FilterPlugin plugin) {
        super("Preview");
        this.plugin = plugin;
    }

    abstract Set getTargetMeasurementIDSet();

    @Override
    public void actionPerformed(ActionEvent e) {
        MeasurementSelectionModel selectionModel = plugin.getSelectionModel();
        if (selectionModel != null) {
            selectionModel.replaceSelection(getTargetMeasurementIDSet());
        }
    }
}
