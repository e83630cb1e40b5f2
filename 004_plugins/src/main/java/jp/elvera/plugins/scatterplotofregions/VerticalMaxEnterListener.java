package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 縦軸の最大値の編集が行われた際に動作を開始させるリスナークラスです。<br>
 * <p>
 * 実際の反映処理は{@link AxisRangePanel#applyVerticalMaxScope()}に移譲されています。
 *
 * @see AxisRangePanel#applyVerticalMaxScope()
 */
class VerticalMaxEnterListener implements ActionListener {
    /** テキストフィールドの保持されているクラス */
    final AxisRangePanel settingsPanel;

    /**
     * 関連する {@link AxisRangePanel} を指定してインスタンスを初期化します。
     *
     * @param settingsPanel 関連する {@link AxisRangePanel}
     */
    VerticalMaxEnterListener(final AxisRangePanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    /**
     * This fires when Enter is pressed in the field. A later permanent focus loss applies the same
     * text again through the focus listener.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        this.settingsPanel.applyVerticalMaxScope();
    }
}
