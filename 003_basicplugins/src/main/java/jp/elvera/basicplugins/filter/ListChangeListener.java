/*
 * Callback contract with one no-argument method that signals that a list has changed.
 */
package jp.elvera.basicplugins.filter;

interface ListChangeListener {
    void listChanged();
}
