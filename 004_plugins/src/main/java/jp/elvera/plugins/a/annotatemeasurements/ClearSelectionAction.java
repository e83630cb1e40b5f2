/*
 * Toolbar action that removes the check mark from each highlighted row of the window's column
 * list; the highlight itself is left as it is.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * Clear Selection Action
 */
final class ClearSelectionAction extends AbstractAction {
    final AnnotateMeasurmentsWindow window;

    public ClearSelectionAction(AnnotateMeasurmentsWindow window) {
        super("Clear Selection");
        this.window = window;
        putValue(Action.SELECTED_KEY, Boolean.FALSE);
        putValue(Action.SHORT_DESCRIPTION, "Clear Selection");
        putValue(Action.SMALL_ICON, UIManager.getIcon("subio.clearSelectedIcon"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only highlighted entries of type SelectableColumnModel are unchecked; other entries are
        // skipped.
        for (Object value : window.columnList.getSelectedValuesList()) {
            if (!(value instanceof SelectableColumnModel)) {
                continue;
            }
            SelectableColumnModel model = (SelectableColumnModel) value;
            model.setSelected(false);
        }
        // Refresh the apply button from the changed checks and redraw the list so the cleared
        // marks show.
        window.updateApplyButton();
        window.columnList.repaint();
    }
}
