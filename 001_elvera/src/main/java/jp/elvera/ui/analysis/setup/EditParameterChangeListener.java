/*
 * Callback for parameter edits that reports whether the change can be undone.
 */
package jp.elvera.ui.analysis.setup;

public interface EditParameterChangeListener {
	void parameterChanged(boolean isUndoable);
}
