/*
 * Base for the value-field listeners: every insert, remove or attribute change becomes one
 * callback carrying the document's full current text, so subclasses store whole values rather than
 * edits.
 */
package jp.elvera.basicplugins.filter;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

abstract class ValueDocumentListener implements DocumentListener {

    final ManipulationPanel parent;

    ValueDocumentListener(ManipulationPanel parent) {
	this.parent = parent;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
	this.notifyChange(e);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
	this.notifyChange(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
	this.notifyChange(e);
    }

    /**
     * Calling setText("5") on a field that holds "12" replaces the text as a removal followed by
     * an insertion, so onTextChanged receives "" and then "5".
     */
    private void notifyChange(DocumentEvent de) {
	this.onTextChanged(extractText(de));
    }

    // receives the whole current text of the document
    abstract void onTextChanged(String text);

    /**
     * Reads from offset 0 through the full length; if a BadLocationException occurs, the subclass
     * receives an empty string.
     */
    private String extractText(DocumentEvent e) {
	Document doc = e.getDocument();
	try {
	    return doc.getText(0, doc.getLength());
	} catch (BadLocationException e1) {
	    return "";
	}
    }

}
