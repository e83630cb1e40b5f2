package jp.elvera.ui.analysis;

import java.util.EventObject;

/**
 * View Visibility Change Event.
 * 
 * 
 */
public class ViewVisibilityChangeEvent extends EventObject {

    /** key. */
    private final String key;

    /** visible flg. */
    private final boolean visible;

    /**
     * Constructor.
     * @param source event source
     * @param key key
     * @param visible visibility
     */
    public ViewVisibilityChangeEvent(Object source, String key, boolean visible) {
        // EventObject rejects a null source with IllegalArgumentException. The key is stored as
        // given and may be null.
        super(source);
        this.key = key;
        this.visible = visible;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }
}
