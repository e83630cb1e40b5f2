/*
 * Toolbar action that lines up the elements selected in the editor's pathway view in a horizontal
 * line by delegating to PathwayView.arrangeHorizontally.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

final class ArrangeHorizontallyAction extends AbstractAction {
    final PathwayEditor editor;

    public ArrangeHorizontallyAction(final PathwayEditor editor) {
        super("Arrange Horizontally");
        this.editor = editor;
        this.putValue(Action.SHORT_DESCRIPTION, "Arrange Selected Elements in a Horizontal Line.");
        this.putValue(Action.SMALL_ICON, editor.loadIcon("icons/ArrangeHorizontally_hvr.png"));
        // Created disabled, and this class never enables itself.
        this.setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        editor.pathwayView.arrangeHorizontally();
    }
}
