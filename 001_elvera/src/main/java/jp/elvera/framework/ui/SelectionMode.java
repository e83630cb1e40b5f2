package jp.elvera.framework.ui;

/**
 * Defines SelectionMode types.
 * 
 */
public enum SelectionMode {
    /**
     * Defines the add mode
     */
    ADD,
    /**
     * Defines the invert mode
     */
    INVERT,
    /**
     * Defines the replace mode
     */
    REPLACE;
}
