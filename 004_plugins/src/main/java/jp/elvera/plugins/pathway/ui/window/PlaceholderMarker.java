/*
 * Declares an empty class with no fields or methods.
 */
package jp.elvera.plugins.pathway.ui.window;

class PlaceholderMarker {
	
}
