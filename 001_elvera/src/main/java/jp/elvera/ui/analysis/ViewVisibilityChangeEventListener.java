package jp.elvera.ui.analysis;

import java.util.EventListener;

/**
 * View Visibility Change listener.
 * 
 * 
 */
public interface ViewVisibilityChangeEventListener extends EventListener {

    /**
     * event.
     * 
     * @param event view visibility changed event.
     */
    void visibilityChanged(ViewVisibilityChangeEvent event);
}
