/*
 * Listener told through duplicated when a series duplication event fires.
 */
package jp.elvera.model.event;

import java.util.EventListener;

public interface DuplicateSeriesListener extends EventListener {

    void duplicated(DuplicateSeriesEvent e);
}
