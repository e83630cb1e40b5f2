/*
 * Copies the axis editor dialog's current model onto the graph panel's horizontal axis each time
 * the dialog fires a preview action, so the edit shows on the graph before the dialog is closed.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.chart.CorrelationScatterPlotAxisEditor;

/**
 * 軸編集ダイアログのプレビュー時に、横軸のモデルを反映させるリスナークラスです。
 */
class HorizontalAxisPreviewListener implements ActionListener {
    /** 関連するマウスリスナ */
    final AxisEditMouseListener mouseListener;

    /**
     * 関連する{@link AxisEditMouseListener}を指定してインスタンスを初期化します。
     *
     * @param mouseListener 関連する{@link AxisEditMouseListener}
     */
    HorizontalAxisPreviewListener(final AxisEditMouseListener mouseListener) {
        this.mouseListener = mouseListener;
    }


    @Override
    public void actionPerformed(ActionEvent evt) {
        // The event source is cast to the editor dialog, so this listener only works when attached
        // to a CorrelationScatterPlotAxisEditor; AxisEditMouseListener later commits or rolls back
        // the model and removes this listener.
        SignalAxisModel model = ((CorrelationScatterPlotAxisEditor) evt.getSource()).getModel();
        this.mouseListener.panel.setHorizontalAxisModel(model);
    }
}
