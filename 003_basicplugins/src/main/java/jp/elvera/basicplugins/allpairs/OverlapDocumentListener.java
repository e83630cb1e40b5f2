/*
 * Forwards every insert, remove or attribute change in a watched document to
 * OverlapModel.updateOverlaps, so the overlap set is recomputed after each edit of a bound field.
 */
package jp.elvera.basicplugins.allpairs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class OverlapDocumentListener implements DocumentListener {
	
	final OverlapModel model;
	
	OverlapDocumentListener(OverlapModel model) {
		this.model = model;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		this.model.updateOverlaps();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		this.model.updateOverlaps();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		this.model.updateOverlaps();
	}
}
