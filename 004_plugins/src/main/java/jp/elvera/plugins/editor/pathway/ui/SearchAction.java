/*
 * Runs a search from the toolbar text. It turns the input into a regular expression and notifies
 * every registered SearchListener, passing the case-sensitivity flag from the toolbar.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;

final class SearchAction
    extends AbstractAction
{
	final SearchToolBar toolBar;

	public SearchAction(final SearchToolBar toolBar)
    {
        super("Search"); //$NON-NLS-1$
        this.toolBar = toolBar;
        this.putValue("ToolTipText", this.getValue(Action.NAME)); //$NON-NLS-1$
        this.putValue(Action.SMALL_ICON, UIManager.getIcon("subio.findIcon"));
    }

    /**
     * Action event handler.
     * @param e event
     */
    public void actionPerformed(final ActionEvent e)
    {
        final String input = this.toolBar.searchField.getText();
        // A null or empty input sends no notification.
        if(StringUtils.isEmpty(input))
        {
            return;
        }

        String pattern = null;
        // The input is inserted as is, so any regex metacharacters in it keep their meaning. With
        // whole word on, "abc" becomes .*\babc\b.*; without it, .*abc.*.
        if((Boolean)this.toolBar.wholeWordAction.getValue(Action.SELECTED_KEY))
        {
            pattern = ".*" + "\\b" + input + "\\b"+ ".*";
        }
        else
        {
            pattern = ".*" + input + ".*";
        }

        final Object[] listeners = this.toolBar.getListenerList();
        // The list holds class and listener pairs, so it is walked two at a time from the end, and
        // the listener added last is notified first.
        for(int i = listeners.length - 2; 0 <= i; i-=2)
        {
            if(listeners[i] == SearchListener.class)
            {
                ((SearchListener)listeners[i + 1]).search(pattern, (Boolean)this.toolBar.caseSensitiveAction.getValue(Action.SELECTED_KEY));
            }
        }
    }
}
