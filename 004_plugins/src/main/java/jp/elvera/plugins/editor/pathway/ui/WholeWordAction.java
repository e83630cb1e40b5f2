package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Holds the whole-word flag for the search toolbar. The bound check box flips SELECTED_KEY, which
 * starts false, and SearchAction reads it to wrap the input in word boundaries; triggering the
 * action does nothing.
 */
final class WholeWordAction
    extends AbstractAction
{
	final SearchToolBar toolBar;

	public WholeWordAction(final SearchToolBar toolBar)
    {
        super("Whole Word"); //$NON-NLS-1$
        this.toolBar = toolBar;
        this.putValue(Action.SELECTED_KEY, false);
    }

    public void actionPerformed(final ActionEvent e)
    {
        // intentional
    }
}
