/*
 * Toggle action that switches the edited pathway to large element size and repaints the editor.
 * PathwayEditor places it in a ButtonGroup with the small-size action.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IPathway.SizeVariant;

final class LargeSizeAction extends AbstractAction {
    final PathwayEditor editor;

    public LargeSizeAction(final PathwayEditor editor) {
        super("Large");
        this.editor = editor;
        this.putValue(Action.SHORT_DESCRIPTION, "Large Size");
        // Marks large as selected at first; PathwayEditor.setPathway selects large or small to
        // match each pathway it loads.
        this.putValue(Action.SELECTED_KEY, Boolean.TRUE);
        this.putValue(Action.SMALL_ICON, editor.loadIcon("icons/LargeGraph_hvr.png"));
    }

    /**
     * The cast relies on setPathway storing every non-null pathway as a DefaultPathway, and the
     * action is disabled while no pathway is set.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        ((DefaultPathway) editor.getPathway()).setElementSize(SizeVariant.LARGE);
        // Repaint so that the new element size is drawn at once.
        editor.repaint();
    }
}
