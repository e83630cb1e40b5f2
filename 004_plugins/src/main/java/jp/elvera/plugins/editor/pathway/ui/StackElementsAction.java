/*
 * Asks the pathway view to stack the selected elements at one position. The action starts
 * disabled, so it runs only once other code enables it.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

final class StackElementsAction
    extends AbstractAction
{
	final PathwayEditor editor;

	public StackElementsAction(final PathwayEditor editor)
    {
        super("Stack"); //$NON-NLS-1$
        this.editor = editor;
        this.putValue(Action.SHORT_DESCRIPTION, "Stack Selected Elements at the Same Position."); //$NON-NLS-1$
        this.putValue(Action.SMALL_ICON, editor.loadIcon("icons/ArrangeSame_hvr.png")); //$NON-NLS-1$
        this.setEnabled(false);
    }

    public void actionPerformed(final ActionEvent e)
    {
        this.editor.pathwayView.stackSelectedElements();
    }
}
