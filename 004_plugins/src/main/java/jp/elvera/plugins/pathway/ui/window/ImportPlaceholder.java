/*
 * Empty class with no fields or methods, so it carries no behaviour.
 */
package jp.elvera.plugins.pathway.ui.window;

class ImportPlaceholder {
}
