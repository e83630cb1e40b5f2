/*
 * Defines three constants, ALL, ACTIVE and INACTIVE, with ordinals 0, 1 and 2.
 */
package jp.elvera.dao;

public enum ActiveFlag {

    /**
     * All
     */
    ALL,
    /**
     * Active
     */
    ACTIVE,
    /**
     * inactive
     */
    INACTIVE;
}
