/*
 * Selects all text in a field when it gains focus permanently, so new typing replaces the old
 * value.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * フォーカスが移ってきた際に、値を全選択させるリスナークラスです。
 */
class SelectAllOnFocusListener extends FocusAdapter {

    final AxisRangePanel settingsPanel;

    SelectAllOnFocusListener(final AxisRangePanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void focusGained(final FocusEvent evt) {
        // The cast requires every component this listener is attached to to be a JTextField, which
        // holds for the four axis fields it is added to.
        if (!evt.isTemporary()) {
            ((JTextField) evt.getComponent()).selectAll();
        }
    }
}
