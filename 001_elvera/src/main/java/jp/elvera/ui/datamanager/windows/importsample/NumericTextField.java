/*
 * A right-aligned text field. Every constructor except the three-argument one ends up there with a
 * new FloatDocument, so the field uses a different document model only when a caller passes its
 * own.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

import jp.elvera.framework.ui.FloatDocument;

public class NumericTextField extends JTextField {
    public NumericTextField() {
        this(null, 0);
        initialize();
    }
    public NumericTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        initialize();
    }
    public NumericTextField(int columns) {
        this(null, columns);
        initialize();
    }
    public NumericTextField(String text) {
        this(text, 0);
        initialize();
    }
    public NumericTextField(String text, int columns) {
        this(new FloatDocument(), text, columns);
        initialize();
    }

    private void initialize() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
}
