/*
 * Action listener that calls dispose on its GenesTiedInParameter owner whenever an action fires,
 * closing that window.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisposeActionListener implements ActionListener
{
    /**
     * Held only so dispose can be called on it; the listener keeps no other state.
     */
    final GenesTiedInParameter owner;

    /**
     * Ctor.
     */
    DisposeActionListener(final GenesTiedInParameter owner)
    {
    	this.owner = owner;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Close window.
        owner.dispose();
    }
}
