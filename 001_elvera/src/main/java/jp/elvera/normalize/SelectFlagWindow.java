/*
 * Declares the public class SelectFlagWindow with no members.
 */
package jp.elvera.normalize;

public class SelectFlagWindow {
}
