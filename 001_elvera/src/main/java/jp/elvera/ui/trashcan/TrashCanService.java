/*
 * Keeps one process-wide registry of TrashCanEventListener instances and fans out remove, recover
 * and delete events to them. Each notify method ignores a null event, reads the TrashObject type
 * from the event source, and calls only those listeners whose getTrashTypes contains that type, in
 * registration order.
 */
package jp.elvera.ui.trashcan;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class TrashCanService {
    private final static TrashCanService INSTANCE = new TrashCanService();
    /**
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    private final List<TrashCanEventListener> listeners = new ArrayList<TrashCanEventListener>();
    private final static Logger LOGGER = Logger.getLogger(TrashCanService.class.getName());

    public static TrashCanService getInstance() {
        return INSTANCE;
    }

    public void addTrashCanEventListener(TrashCanEventListener l) {
        // Null listeners are silently ignored.
        if (l != null) {
            listeners.add(l);
        }
    }

    public void removeTrashCanEventListener(TrashCanEventListener l) {
        if (l != null) {
            // ArrayList.remove drops only the first matching entry.
            listeners.remove(l);
        }
    }

    public void notifyRemove(TrashCanEvent e) {
        LOGGER.finer("in");
        LOGGER.fine("listener count is " + listeners.size());

        if (e == null) {
            return;
        }

        // The event source must be a TrashObject, otherwise this cast throws ClassCastException.
        TrashObject.Type type = ((TrashObject)e.getSource()).getType();
        for (final TrashCanEventListener listener : listeners) {
            if (listener.getTrashTypes().contains(type)) {
                listener.objectRemoved(e);
            }
        }
    }

    public void notifyRecover(TrashCanEvent e) {
        LOGGER.finer("in");
        LOGGER.fine("listener count is " + listeners.size());

        if (e == null) {
            return;
        }

        final TrashObject.Type type = ((TrashObject)e.getSource()).getType();
        for (final TrashCanEventListener listener : listeners) {
            if (listener.getTrashTypes().contains(type)) {
                listener.objectRecovered(e);
            }
        }
    }

    public void notifyDelete(TrashCanEvent e) {
        LOGGER.finer("in");
        LOGGER.fine("listener count is " + listeners.size());

        if (e == null) {
            return;
        }

        final TrashObject.Type type = ((TrashObject)e.getSource()).getType();
        for (final TrashCanEventListener listener : listeners) {
            if (listener.getTrashTypes().contains(type)) {
                listener.objectDeleted(e);
            }
        }
    }
}
