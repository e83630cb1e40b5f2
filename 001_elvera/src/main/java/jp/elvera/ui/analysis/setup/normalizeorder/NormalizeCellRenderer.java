/*
 * Renders each normalize step by setting up one shared NormalizeDisplayPanel and returning it. The
 * row is sized to the panel's preferred height when the step is expanded and to its minimum height
 * when it is collapsed.
 */
package jp.elvera.ui.analysis.setup.normalizeorder;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 展開／畳み込み処理をサポートするセルレンダラ。
 * 
 * <p>
 * 表の行高さは、セルに描かれたコンポーネントのサイズに合わせられる。このレンダラは
 * NormalizeDisplayPanel をそのままセルの描画
 * コンポーネントとして提供する。選択状態は枠線の色を変更することで表す。
 * </p>
 *
 */
public class NormalizeCellRenderer extends NormalizeDisplayPanel implements
        TableCellRenderer {

    /**
     * 直列化 ID
     */
    private static final long serialVersionUID = 4377842365091233452L;

    /**
     * {@inheritDoc}
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        final NormalizeDisplayModel model = (NormalizeDisplayModel) value;

        // The same instance is reused for every cell, so the model and border have to be reset on
        // each call.
        this.setNormalizeDisplayModel(model);
        this.setBorder(BorderFactory.createLineBorder(
                isSelected ? table.getSelectionBackground() : table
                        .getBackground(), 1));

        if (model.isExpanded()) {
            // setRowHeight resizes and repaints the table, so it is called only when the height
            // actually differs; this keeps painting from triggering further repaints.
            if (this.getPreferredSize().height != table.getRowHeight(row)) {
                table.setRowHeight(row, this.getPreferredSize().height);
            }
        }
        else {
            if (this.getMinimumSize().height != table.getRowHeight(row)) {
                table.setRowHeight(row, this.getMinimumSize().height);
            }
        }
        return this;
    }

}
