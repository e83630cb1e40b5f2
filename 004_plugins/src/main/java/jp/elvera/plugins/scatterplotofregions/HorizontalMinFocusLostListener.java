/*
 * Applies the horizontal minimum field's text to the axis model when the field loses focus
 * permanently.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * 横軸の最小値のテキストフィールドからフォーカスが移ったことをチェックするリスナークラスです。<br>
 * 実際の処理は{@link AxisRangePanel#applyHorizontalMinScope()}に移譲されています。
 *
 * @see AxisRangePanel#applyHorizontalMinScope()
 */
class HorizontalMinFocusLostListener extends FocusAdapter {
    /** テキストフィールドの保持されているクラス */
    final AxisRangePanel settingsPanel;

    /**
     * 関連する {@link AxisRangePanel} を指定してインスタンスを初期化します。
     *
     * @param settingsPanel 関連する {@link AxisRangePanel}
     */
    HorizontalMinFocusLostListener(final AxisRangePanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void focusLost(FocusEvent evt) {
        // Temporary focus losses, such as another window becoming active, are skipped so a
        // half-typed minimum is not committed.
        if (!evt.isTemporary()) {
            this.settingsPanel.applyHorizontalMinScope();
        }
    }
}
