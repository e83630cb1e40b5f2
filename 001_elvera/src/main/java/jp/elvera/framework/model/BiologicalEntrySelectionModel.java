package jp.elvera.framework.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;

import org.apache.commons.lang.Validate;

/**
 * A user interface model to manage a biological-enry selection.
 *
 *
 */
public class BiologicalEntrySelectionModel
{

	final static Logger LOGGER = Logger.getLogger(BiologicalEntrySelectionModel.class.getName());

	EventListenerList listeners;
	Set selections;
	BiologicalEntrySelection active;

	// transient field
	private final transient Object silver = new Object()
	{
		@Override
		public String toString()
		{
			return getSelection().length + " selected; " + active;
		}
	};

	/** Creates a new empty model. */
	public BiologicalEntrySelectionModel()
	{
		listeners = new EventListenerList();
		selections = new HashSet();

		active = null;

	}

	/**
	 * Gets the entry set as current user selections.
	 *
	 * @return an array of entry sets as the current user selection
	 */
	public BiologicalEntrySelection[] getSelection()
	{
		// All access to the set is synchronized on the set itself; toArray returns a new array
		// that callers may keep.
		synchronized (selections)
		{
			return (BiologicalEntrySelection[]) selections.toArray(new BiologicalEntrySelection[0]);
		}
	}

	/**
	 * Sets current user selection.
	 *
	 * @param selections
	 *            an array or entry sets which user are interested in now
	 */
	public void setSelection(final BiologicalEntrySelection[] selections)
	{
		Validate.notNull(selections, "selections is null");

		// The set is replaced in one locked step, so readers see either the old set or the new
		// one, never a partial one. An event fires even when the contents stay the same.
		synchronized (this.selections)
		{
			this.selections.clear();
			this.selections.addAll(Arrays.asList(selections));
		}
		// Listeners are notified after the lock is released, so they can call back into this
		// model.
		fireSelectionChanged(new BiologicalEntrySelectionEvent(this));
	}

	/** Clears user selection. This removes all entry sets from current user selections. */
	public void clearSelection()
	{
		// Clearing an already empty selection fires no event.
		if (isSelectionEmpty())
		{
			return;
		}
		synchronized (selections)
		{
			selections.clear();
		}
		fireSelectionChanged(new BiologicalEntrySelectionEvent(this));
	}

	/**
	 * Adds a set of entries to the current user selection.
	 *
	 * @param selection
	 *            an entry set
	 */
	public void addSelection(final BiologicalEntrySelection selection)
	{
		Validate.notNull(selection, "selection is null");

		boolean added;
		synchronized (selections)
		{
			// Duplicates are ignored, and the event fires only when the set actually changed.
			added = selections.add(selection);
		}
		if (added)
		{
			fireSelectionChanged(new BiologicalEntrySelectionEvent(this));
		}
	}

	/**
	 * Removes a set of entries from current user selection.
	 *
	 * @param selection
	 *            an existing entry set
	 */
	public void removeSelection(final BiologicalEntrySelection selection)
	{
		Validate.notNull(selection, "selection is null");

		boolean removed;
		synchronized (selections)
		{
			// Removing an entry set that is not present fires no event.
			removed = selections.remove(selection);
		}
		if (removed)
		{
			fireSelectionChanged(new BiologicalEntrySelectionEvent(this));
		}
	}

	/**
	 * Returns currently active entry set.
	 *
	 * @return set of entries to focus on (のはず)
	 */
	public BiologicalEntrySelection getActive()
	{
		return active;
	}

	/**
	 * set of entries to focus on (のはず)
	 *
	 * @param active
	 *            set of entries which user interest in now
	 */
	public void setActive(final BiologicalEntrySelection active)
	{
		final BiologicalEntrySelection previous = this.active;
		this.active = active;
		// Fires on any change, including to or from null; setting an equal value fires nothing.
		// The field is updated before listeners run.
		if ((previous != null && !previous.equals(active)) || (previous == null && active != null))
		{
			fireActiveChanged(new BiologicalEntrySelectionEvent(this));
		}
	}

	/**
	 * Returns whether or not current user selection is empty.
	 *
	 * @return cuurent user selection is empty
	 * @see #getSelection()
	 */
	public boolean isSelectionEmpty()
	{
		synchronized (selections)
		{
			return selections.isEmpty();
		}
	}

	/**
	 * Checks if the specified entry set is in the current user selection.
	 *
	 * @param selection
	 *            an entry set
	 * @return the entry set is in the current user selection
	 */
	public boolean isSelected(final BiologicalEntrySelection selection)
	{
		synchronized (selections)
		{
			return selections.contains(selection);
		}
	}

	/**
	 * Checks if tne specified entry set is to focus on.
	 *
	 * @param selection
	 *            an entry set
	 * @return the entry set is to focus on
	 */
	public boolean isActive(final BiologicalEntrySelection selection)
	{
		// A null argument is never active, even while no entry set is active.
		return (active != null && selection != null && active.equals(selection));
	}

	/**
	 * Adds a listener.
	 *
	 * @param listener
	 *            a <tt>BiologicalEntrySelectionListener</tt>
	 */
	public void addSelectionListener(final BiologicalEntrySelectionListener listener)
	{
		// A listener already registered (by identity) is not added twice.
		if (hasSelectionListener(listener))
		{
			return;
		}

		listeners.add(BiologicalEntrySelectionListener.class, listener);
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener
	 *            an existing <tt>BiologicalEntrySelectionListener</tt>
	 */
	public void removeSelectionListener(final BiologicalEntrySelectionListener listener)
	{
		listeners.remove(BiologicalEntrySelectionListener.class, listener);
	}

	/**
	 * Returns the selection listeners.
	 *
	 * @return an array of <tt>BiologicalEntrySelectionListener</tt>s
	 */
	public BiologicalEntrySelectionListener[] getSelectionListeners()
	{
		return listeners.getListeners(BiologicalEntrySelectionListener.class);
	}

	/**
	 * Checks if the listener is in this model.
	 *
	 * @param listener
	 *            a <tt>BiologicalEntrySelectionListener</tt>
	 * @return <code>true</code> if the listener exists; otherwise a
	 *         value <code>false</code>
	 */
	public boolean hasSelectionListener(final BiologicalEntrySelectionListener listener)
	{
		// EventListenerList stores flat pairs of class and listener, so the loop steps by two and
		// reads the listener at i + 1.
		final Object[] listenerList = listeners.getListenerList();
		for (int i = listenerList.length - 2; 0 <= i; i -= 2)
		{
			if (listenerList[i] == BiologicalEntrySelectionListener.class)
			{
				if (listenerList[i + 1] == listener)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Notifies a <tt>BiologicalEntrySelectionEvent</tt> to registored listeners.
	 *
	 * @param e
	 *            a <tt>BiologicalEntrySelectionEvent</tt>.
	 */
	protected void fireSelectionChanged(final BiologicalEntrySelectionEvent e)
	{
		Validate.notNull(e, "e is null");

		final Object[] listenerList = listeners.getListenerList();
		BiologicalEntrySelectionEvent cse = null;
		// Listeners are walked from the last added to the first. One event is built, only if a
		// listener exists, and shared by all listeners; it carries the source of the event that
		// was passed in.
		for (int i = listenerList.length - 2; 0 <= i; i -= 2)
		{
			if (listenerList[i] == BiologicalEntrySelectionListener.class)
			{
				if (cse == null)
				{
					// lazy creation without locks
					cse = new BiologicalEntrySelectionEvent(e.getSource());
				}
				((BiologicalEntrySelectionListener) listenerList[i + 1]).selectionChanged(cse);
			}
		}
	}

	/**
	 * Notifies a <tt>BiologicalEntrySelectionEvent</tt> to registored listeners.
	 *
	 * @param e
	 *            a <tt>BiologicalEntrySelectionEvent</tt>.
	 */
	protected void fireActiveChanged(final BiologicalEntrySelectionEvent e)
	{
		Validate.notNull(e, "e is null");

		final Object[] listenerList = listeners.getListenerList();
		BiologicalEntrySelectionEvent cse = null;
		// Listeners are walked from the last added to the first. One event is built, only if a
		// listener exists, and shared by all listeners; it carries the source of the event that
		// was passed in.
		for (int i = listenerList.length - 2; 0 <= i; i -= 2)
		{
			if (listenerList[i] == BiologicalEntrySelectionListener.class)
			{
				if (cse == null)
				{
					// lazy creation without locks
					cse = new BiologicalEntrySelectionEvent(e.getSource());
				}
				((BiologicalEntrySelectionListener) listenerList[i + 1]).activeChanged(cse);
			}
		}
	}

}
