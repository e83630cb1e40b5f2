/*
 * Keeps the single application-wide record of which platform is selected, as an ID and a name, and
 * notifies two separate listener groups. setSelectedPlatform stores both values and then tells the
 * selection listeners, while update only tells the update listeners and changes nothing.
 */
package jp.elvera.model;

import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import jp.elvera.event.PlatformSelectionListener;
import jp.elvera.event.PlatformUpdateListener;

public enum PlatformSelectionModel {
	INSTANCE;

	private String ID;
	private String name;

	private EventListenerList selectionListenerList;
	private EventListenerList updateListenerList;

	private static final Logger LOGGER = Logger.getLogger(PlatformSelectionModel.class.getName());

	@SuppressWarnings("unused")
	private final transient Object finalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {
			LOGGER.finest(PlatformSelectionModel.this + " is going to be finalized.");
			selectionListenerList = null;
			updateListenerList = null;

		}
	};

	PlatformSelectionModel() {
		selectionListenerList = new EventListenerList();
		updateListenerList = new EventListenerList();
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	/**
	 * Both fields are written before any listener runs, so listeners reading getID and getName
	 * from the passed model see the new selection.
	 */
	public void setSelectedPlatform(String ID, String name) {
		this.ID = ID;
		this.name = name;
		// getListeners builds a new array on each call, so a listener added or removed during the
		// loop affects only later notifications.
		for (PlatformSelectionListener l : selectionListenerList.getListeners(PlatformSelectionListener.class)) {
			l.selectionChanged(this);
		}
	}

	public void addSelectionListener(PlatformSelectionListener l) {
		selectionListenerList.add(PlatformSelectionListener.class, l);
	}

	public void removeSelectionListener(PlatformSelectionListener l) {
		selectionListenerList.remove(PlatformSelectionListener.class, l);
	}

	public void addUpdateListener(PlatformUpdateListener l) {
		updateListenerList.add(PlatformUpdateListener.class, l);
	}

	public void removeUpdateListener(PlatformUpdateListener l) {
		updateListenerList.remove(PlatformUpdateListener.class, l);
	}

	public void update() {
		for (PlatformUpdateListener l : updateListenerList.getListeners(PlatformUpdateListener.class)) {
			l.updated(this);
		}
	}

}
