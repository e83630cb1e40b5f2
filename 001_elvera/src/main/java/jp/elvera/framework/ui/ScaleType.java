package jp.elvera.framework.ui;

/**
 * Defines scale types, for example, linear and log scales.
 * 
 */
public enum ScaleType {
    /**
     * Defines the linear scale
     */
    LINEAR,
    /**
     * Defines the log scale
     */
    LOG;
}
