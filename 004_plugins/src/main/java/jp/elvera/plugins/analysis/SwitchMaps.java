/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.elvera.plugins.analysis;

class SwitchMaps {
}
