package jp.elvera.ui.analysis.windows;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * Model object for VennDiagram.<br />
 * This object have data for VennDiagram.<br />
 * 
 */
public class VennModel {

	/**
	 * Fixed number of slots set in the constructor. A null slot counts as empty.
	 */
	protected Object[] dataArray;

	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Constructor.<br />
	 * 
	 * @param dataSize
	 *            (int) data size.
	 */
	public VennModel(int dataSize) {
		super();
		dataArray = new Object[dataSize];
	}

	/**
	 * Set data into data array.<br />
	 * 
	 * @param data
	 *            (Object) Data that will be registered.<br />
	 *            If data was null, the data in the position is cleared.<br />
	 * @param idx
	 *            (int) index for dataArray.<br />
	 */
	public void setData(Object data, int idx) {
		// Valid indices run from 0 to length - 1. Any other index throws before the data or the
		// listeners are touched.
		if (idx < 0 || idx > dataArray.length - 1) {
			throw new IllegalArgumentException();
		}
		dataArray[idx] = data;
		// Listeners are told about every set, even when the value is unchanged or null.
		// EventListenerList returns an empty array, not null, when nothing is registered.
		VennModelListener[] listeners = getListeners(VennModelListener.class);
		if (listeners != null) {
			for (VennModelListener listener : listeners) {
				listener.fireModelDataChanged(idx);
			}
		}
	}

	/**
	 * Clear all data set to this model.<br />
	 */
	public void clearAllData() {
		// Sends one change event per slot: a model of size 3 fires 3 events, even for slots that
		// were already empty.
		for (int i = 0; i < dataArray.length; i++) {
			setData(null, i);
		}
	}
	
	/**
	 * Get data set to this model.<br />
	 * 
	 * @param idx
	 *            (int) index for dataArray.<br />
	 * @return (Object)
	 */
	public Object getData(int idx) {
		if (idx < 0 || idx > dataArray.length - 1) {
			throw new IllegalArgumentException();
		}
		return dataArray[idx];
	}

	/**
	 * Get data size.<br />
	 * This method return the number of data that was not null.<br />
	 * 
	 * @return (int)
	 */
	public int getDataCount() {
		// Counts only the non-null slots, not the array length. A model of size 3 with one slot
		// set returns 1.
		int count = 0;
		for (int idx = 0; idx < dataArray.length; idx++) {
			if (dataArray[idx] != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Add VennModelListener into listener list.<br />
	 * 
	 * @param listener
	 *            (VennModelListener)
	 */
	public void addVennModelListener(VennModelListener listener) {
		listenerList.add(VennModelListener.class, listener);
	}

	/**
	 * Remove listener from listener list.<br />
	 * 
	 * @param listener
	 *            (VennModelListener)
	 */
	public void removeVennModelListener(VennModelListener listener) {
		listenerList.remove(VennModelListener.class, listener);
	}

	/**
	 * Get specified type of listeners.
	 * @param listenerType (Class)
	 */
	public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
		return listenerList.getListeners(listenerType);
	}
}
