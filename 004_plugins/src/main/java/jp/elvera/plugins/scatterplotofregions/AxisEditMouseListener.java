/*
 * Opens an axis editor dialog when an axis bar of the graph panel is double-clicked with the left
 * button, and shows edits on the graph while the dialog is open. The clicked source decides
 * whether the horizontal or the vertical axis is edited. The model in place before the dialog
 * opened is held so that a non-OK close can put it back after previews have replaced it. On OK the
 * dialog's model is set on the panel and saved, and in both cases the preview listener is removed
 * from the dialog at the end.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.chart.CorrelationScatterPlotAxisEditor;

class AxisEditMouseListener extends MouseAdapter {
    /**
     * Graph panel whose axis bars this listener watches and whose axis models it replaces; the
     * preview listeners reach the panel through this field.
     */
    final ScatterPlotOfRegionsGraphPanel panel;

    AxisEditMouseListener(ScatterPlotOfRegionsGraphPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the left button counts; right and middle clicks return at once.
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }

        // Exactly two clicks are needed, so a single click and a triple click both do nothing.
        if (e.getClickCount() != 2) {
            return;
        }

        // 設定前のモデルの一時保持
        SignalAxisModel oldModel;
        ActionListener prevActionListener;
        // Any source other than the horizontal bar is treated as the vertical axis.
        if (e.getSource() == this.panel.horizontalAxisBar) {
            oldModel = this.panel.horizontalAxisModel();
            // A new preview listener is made for each dialog, so none carries over from an earlier
            // edit.
            prevActionListener = new HorizontalAxisPreviewListener(this);
        } else {
            oldModel = this.panel.verticalAxisModel();
            prevActionListener = new VerticalAxisPreviewListener(this);
        }

        // ダイアログの生成
        CorrelationScatterPlotAxisEditor dialog = new CorrelationScatterPlotAxisEditor(oldModel);

        // アクションリスナの設定
        dialog.addPreviewActionListener(prevActionListener);

        // ダイアログの表示
        Component comp = e.getComponent();
        // The dialog is placed to the south of the horizontal bar and to the west of the vertical
        // bar, and its return code picks commit or rollback below.
        int retCode = dialog.showDialog(comp, comp == this.panel.horizontalAxisBar ? SwingConstants.SOUTH
                : SwingConstants.WEST);

        // 結果の反映
        if (retCode == JOptionPane.OK_OPTION) {
            // On OK the setter is called before saveAxisModel, so the model that is saved is the
            // one the panel now holds.
            SignalAxisModel newModel = dialog.getModel();
            boolean isHorizontal;
            if (comp == this.panel.horizontalAxisBar) {
                this.panel.setHorizontalAxisModel(newModel);
                isHorizontal = true;
            } else {
                this.panel.setVerticalAxisModel(newModel);
                isHorizontal = false;
            }

            // モデルの保存
            this.panel.saveAxisModel(newModel, isHorizontal);
        } else {
            // Previews may have already set edited models on the panel, so any result other than
            // OK restores the model taken before the dialog opened.
            if (comp == this.panel.horizontalAxisBar) {
                this.panel.setHorizontalAxisModel(oldModel);
            } else {
                this.panel.setVerticalAxisModel(oldModel);
            }
        }

        // アクションリスナの削除
        dialog.removePreviewActionListener(prevActionListener);
    }
}
