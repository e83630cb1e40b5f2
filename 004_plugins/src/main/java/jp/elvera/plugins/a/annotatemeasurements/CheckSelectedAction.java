/*
 * Toolbar action that puts a check mark on each highlighted row of the window's column list,
 * leaving rows that are not highlighted unchanged.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * Check Selected Action
 */
final class CheckSelectedAction extends AbstractAction {
    final AnnotateMeasurmentsWindow window;

    public CheckSelectedAction(AnnotateMeasurmentsWindow window) {
        super("Check Selected");
        this.window = window;
        putValue(Action.SELECTED_KEY, Boolean.FALSE);
        putValue(Action.SHORT_DESCRIPTION, "Check Selected Items");
        putValue(Action.SMALL_ICON, UIManager.getIcon("subio.checkSelectedIcon"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Acts on highlighted list entries, not on checked ones, and skips entries that are not
        // SelectableColumnModel.
        for (Object value : window.columnList.getSelectedValuesList()) {
            if (!(value instanceof SelectableColumnModel)) {
                continue;
            }
            SelectableColumnModel model = (SelectableColumnModel) value;
            model.setSelected(true);
        }
        // The apply button depends on the check marks, and the list is repainted so the new checks
        // are drawn.
        window.updateApplyButton();
        window.columnList.repaint();
    }
}
