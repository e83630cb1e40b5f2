/*
 * Enables the window's apply and clear actions while at least one list row is highlighted and
 * disables both when none is.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionStateListener implements ListSelectionListener {
    final AnnotateMeasurmentsWindow window;

    SelectionStateListener(AnnotateMeasurmentsWindow window) {
        this.window = window;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips the intermediate events of a drag so the actions update once per finished change.
        if (e.getValueIsAdjusting()) {
            return;
        }
        ListSelectionModel model = (ListSelectionModel) e.getSource();
        boolean selectionEmpty = model.isSelectionEmpty();
        window.applyAction.setEnabled(!selectionEmpty);
        window.clearAction.setEnabled(!selectionEmpty);
    }
}
