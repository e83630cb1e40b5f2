/*
 * Passes the new value of each property change to the editor's setPathway, so the editor shows
 * whichever pathway becomes selected.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.IPathway;

/**
 * Shows the pathway that becomes selected in the series.
 */
class SelectedPathwayListener implements PropertyChangeListener {

	final PathwayEditor editor;

	SelectedPathwayListener(final PathwayEditor editor) {
		this.editor = editor;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// A new value that is not an IPathway throws ClassCastException here.
		this.editor.setPathway((IPathway) evt.getNewValue());
	}
}
