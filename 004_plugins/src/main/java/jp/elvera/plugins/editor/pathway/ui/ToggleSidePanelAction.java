/*
 * Shows or hides the editor's zoom panel, and makes the control panel opaque or transparent to
 * match, following the bound button's selected state.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

final class ToggleSidePanelAction
    extends AbstractAction
{
	final PathwayEditor editor;

	public ToggleSidePanelAction(final PathwayEditor editor)
    {
        super();
        this.editor = editor;
        this.putValue(Action.SELECTED_KEY, true);
    }

    public void actionPerformed(final ActionEvent e)
    {
        // A button bound to this action writes its new selected state into SELECTED_KEY before
        // actionPerformed runs, so this reads the state after the click; it starts true.
        final boolean selected = (Boolean)this.getValue(Action.SELECTED_KEY);
        this.editor.controlPanel.setOpaque(selected);
        this.editor.zoomPanel.setVisible(selected);
        // The layout and repaint are run at once so the panel shows its new visibility straight
        // away.
        this.editor.zoomPanel.doLayout();
        this.editor.zoomPanel.repaint();
    }
}
