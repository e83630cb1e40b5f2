/*
 * A plain text document that replaces each tab in inserted text with one space before storing it.
 * Lengths therefore stay the same: the characters a, tab, b are stored as a, space, b.
 */
package jp.elvera.framework.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang.StringUtils;

/**
 * タブ文字をスペースに置き換えるテキストドキュメントです。
 */
public class TabReplacedDocument extends PlainDocument {

    private static final long serialVersionUID = 1072962937681812971L;

    /*
     * (非 Javadoc)
     * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
     */
    @Override
    public void insertString(final int offset, final String str, final AttributeSet attrSet) {
        try {
            // A null string stays null through StringUtils.replace and is passed on unchanged.
            super.insertString(offset, StringUtils.replace(str, "\t", " "), attrSet);
        } catch (final BadLocationException e) {
            // The checked BadLocationException is rethrown as it is, not wrapped, even though this
            // override does not declare it.
            throw TabReplacedDocument.<RuntimeException>sneakyThrow(e);
        }
    }

    // 検査例外を宣言せずにそのまま送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object is thrown. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
