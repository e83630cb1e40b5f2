/*
 * Applies the vertical maximum field's text to the axis model when the field loses focus
 * permanently.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * 縦軸の最大値のテキストフィールドからフォーカスが移ったことをチェックするリスナークラスです。<br>
 * 実際の処理は{@link AxisRangePanel#applyVerticalMaxScope()}に移譲されています。
 *
 * @see AxisRangePanel#applyVerticalMaxScope()
 */
class VerticalMaxFocusLostListener extends FocusAdapter {
    /** テキストフィールドの保持されているクラス */
    final AxisRangePanel settingsPanel;

    /**
     * 関連する {@link AxisRangePanel} を指定してインスタンスを初期化します。
     *
     * @param settingsPanel 関連する {@link AxisRangePanel}
     */
    VerticalMaxFocusLostListener(final AxisRangePanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void focusLost(FocusEvent evt) {
        // Temporary focus losses, such as another window becoming active, are skipped so a
        // half-typed maximum is not committed.
        if (!evt.isTemporary()) {
            this.settingsPanel.applyVerticalMaxScope();
        }
    }
}
