/*
 * Listener told through changed when a samples change event fires.
 */
package jp.elvera.model.event;

import java.util.EventListener;

public interface SamplesChangeListener extends EventListener {

    void changed(SamplesChangeEvent e);
}
