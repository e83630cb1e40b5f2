/*
 * Turns every edit of a text document into a float and hands it to a subclass through setValue,
 * which decides where in the model the number goes. Inserts, removals and attribute changes all
 * reread the whole text, not just the changed part, so the value always reflects the full field.
 */
package jp.elvera.plugins.regionscorefilter;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

abstract class FloatDocumentListener implements DocumentListener {

    final ParameterPanel panel;


    FloatDocumentListener(final ParameterPanel panel) {
        this.panel = panel;
    }


    @Override
    public void changedUpdate(final DocumentEvent e) {
        this.updateFromDocument(e);
    }

    @Override
    public void insertUpdate(final DocumentEvent e) {
        this.updateFromDocument(e);
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
        this.updateFromDocument(e);
    }


    abstract void setValue(float value);


    private void updateFromDocument(final DocumentEvent e) {
        final String text = this.getDocumentText(e);

        try {
            this.setValue(Float.parseFloat(text));
        } catch (final NumberFormatException ex) {
            // Text that is not a number, including empty text or something like "1.5x", yields NaN
            // instead of leaving the previous value in place.
            this.setValue(Float.NaN);
        }

    }


    private String getDocumentText(final DocumentEvent e) {
        final Document doc = e.getDocument();

        try {
            return doc.getText(0, doc.getLength());
        } catch (final BadLocationException ex) {
            // An unreadable document is treated as empty, which the caller then turns into NaN.
            return "";
        }

    }

}
