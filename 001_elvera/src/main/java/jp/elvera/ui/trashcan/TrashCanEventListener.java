package jp.elvera.ui.trashcan;

import java.util.EventListener;
import java.util.List;

/**
 * listener interface for getting notification of removing.
 */
public interface TrashCanEventListener extends EventListener {
    /**
     * object is removed from tree.
     * @param e TrashCanEvent
     */
    void objectRemoved(TrashCanEvent e);
    /**
     * object is restored from TrashCan this listener
     * is added.
     * @param e TrashCanEvent
     */
    void objectRecovered(TrashCanEvent e);
    /**
     * object is deleted from TrashCan this listener
     * is added.
     * @param e TrashCanEvent
     */
    void objectDeleted(TrashCanEvent e);
    /**
     * return supported types.
     * @return list of supported trash types
     */
    List<TrashObject.Type> getTrashTypes();
    
}
