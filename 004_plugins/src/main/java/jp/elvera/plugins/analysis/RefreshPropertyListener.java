/*
 * Calls the owner's refresh on every property change it receives; the event's property name and
 * values are ignored.
 */
package jp.elvera.plugins.analysis;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class RefreshPropertyListener implements PropertyChangeListener
{
    final GenesTiedInParameter owner;

    /**
     * @param owner
     */
    RefreshPropertyListener(final GenesTiedInParameter owner)
    {
        super();
        this.owner = owner;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        this.owner.refresh();
    }
}
