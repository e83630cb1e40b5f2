/*
 * An empty package-private class with no members.
 */
package jp.elvera.plugins.editor.pathway.ui;

class UiPlaceholder {

}
