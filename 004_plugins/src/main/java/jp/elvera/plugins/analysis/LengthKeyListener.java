/*
 * Refreshes the preview after each key release in the fringe field, but only when the field's text
 * parses as an integer; the other two key callbacks do nothing.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * フリンジ幅入力変更時リスナー
 */
class LengthKeyListener implements KeyListener {
    final GenomicLocationFilter filter;

    /**
     * フリンジ幅入力変更時リスナーを生成する
     */
    LengthKeyListener(GenomicLocationFilter filter) {
        this.filter = filter;
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        try {
            // The parsed value is discarded. Empty or partial input such as a lone minus sign
            // throws, and the refresh is skipped silently.
            Integer.parseInt(filter.fringeField.getText());
            filter.updatePreview();
        }
        catch (NumberFormatException nfe) {
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
