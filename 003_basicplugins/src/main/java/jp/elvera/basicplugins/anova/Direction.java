package jp.elvera.basicplugins.anova;

/**
 * This enum is used to represent
 * direction for processing TreeItem.
 */
enum Direction {
    /**
     * VolcanoPlot gives areas LEFT, CENTER or RIGHT by fold change, or null for cutoff-only areas.
     */
    UP, 
    DOWN, 
    LEFT, 
    CENTER, 
    RIGHT;
}
