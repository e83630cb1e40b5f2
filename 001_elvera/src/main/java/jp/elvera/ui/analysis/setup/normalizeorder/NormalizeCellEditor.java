/*
 * Edits a normalize step in place by showing a NormalizeDisplayPanel and animating the row's
 * height when the panel is expanded or collapsed. getTableCellEditorComponent records the table
 * and row and loads the cell's model into a single panel, which is created on first use and reused
 * for every cell. The panel's disclosure events reach DisclosureHandler. It runs a Swing Timer
 * that changes the model's height and the row height by 64 px per tick until the target is
 * reached.
 */
package jp.elvera.ui.analysis.setup.normalizeorder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;

/**
 * 展開／畳み込み処理をサポートするセルエディタ。
 * 
 * <p>
 * 展開・縮小時にはタイマーで行の高さを段階的に変化させる。
 * </p>
 *
 */
public class NormalizeCellEditor extends AbstractCellEditor implements
        TableCellEditor {

    /**
     * 直列化 ID
     */
    private static final long serialVersionUID = -435233363661133012L;
    /**
     * Created on the first edit and reused afterwards; getCellEditorValue depends on it already
     * existing.
     */
    private NormalizeDisplayPanel panel;
    /**
     * A single handler instance, attached once, when the panel is created.
     */
    private final DisclosureListener disclosureListener = new DisclosureHandler();

    /**
     * 展開・縮小の動作に用いるタイマー
     */
    private Timer timer;

    /**
     * 編集対象の表
     */
    private JTable table;

    /**
     * 編集対象の行
     */
    private int editingRow;

    /**
     * Timer の動作ステップ。ピクセル単位
     */
    private static final int RESIZING_STEP = 64;

    /**
     * 指定したセルの編集を開始する。
     * 
     * <p>
     * 編集対象の表と行を保持し、セル値のモデルを設定したパネルを返す。
     * </p>
     * 
     * @param table テーブル
     * @param value セル値
     * @param isSelected 選択状態にあるか
     * @param row 編集対象行
     * @param column 編集対象列
     * @return 編集状態にあるコンポーネント
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        // These are saved so the timer callbacks, which read these fields on each tick, resize the
        // row being edited.
        this.table = table;
        editingRow = row;

        final NormalizeDisplayModel model = (NormalizeDisplayModel) value;

        // The null check ensures the listener is added to the panel only once.
        if (panel == null) {
            panel = new NormalizeDisplayPanel();
            this.panel.addDisclosureListener(disclosureListener);
        }
        panel.setNormalizeDisplayModel(model);
        // A one-pixel border in the selection color marks a selected cell; otherwise the border
        // matches the table background.
        panel.setBorder(BorderFactory.createLineBorder(
                isSelected ? table.getSelectionBackground() : table
                        .getBackground(), 1));
        return panel;
    }

    /**
     * セル値を得る。
     * 
     * @return パネルが保持するモデル
     */
    public Object getCellEditorValue() {
        // Returns the model shown in the panel; the panel exists only after
        // getTableCellEditorComponent has run.
        return this.panel.getNormalizeDisplayModel();

    }

    /**
     * 展開／縮小の制御処理が行われるリスナ実装
     */
    private final class DisclosureHandler implements DisclosureListener {

        /**
         * {@inheritDoc}
         */
        public void disclosureCollapsed(DisclosureEvent e) {
            // Do nothing.
        }

        /**
         * {@inheritDoc}
         */
        public void disclosureCollapsing(
                DisclosureEvent e) {
            // get actual minimum height
            final int minHeight = table
                    .getEditorComponent().getMinimumSize().height;

            // A running expand or collapse is stopped first, so two timers never resize the same
            // row at the same time.
            if (timer != null && timer.isRunning()) {
                timer.stop();
            }
            // A delay of 0 makes the timer fire as often as the event queue allows, and it repeats
            // until it stops itself. Example with height 200 and minimum 50: the steps give 136,
            // then 72; then 72 - 64 = 8 is at or below 50, so the height is set to 50 and the
            // timer stops.
            timer = new Timer(0, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    NormalizeDisplayModel model = panel
                            .getNormalizeDisplayModel();
                    int height = model.getHeight();
                    if ((height - RESIZING_STEP) <= minHeight) {
                        model.setHeight(minHeight);
                        table.setRowHeight(editingRow, minHeight);
                        timer.stop();
                    } else {
                        height = height - RESIZING_STEP;
                        model.setHeight(height);
                        table.setRowHeight(editingRow, height);
                    }
                }
            });
            timer.start();

            // The expanded flag changes immediately, before the animation finishes.
            panel.getNormalizeDisplayModel().setExpanded(false);
        }

        /**
         * {@inheritDoc}
         */
        public void disclosureExpanded(
                DisclosureEvent e) {
            // Do nothing.
        }

        /**
         * {@inheritDoc}
         */
        public void disclosureExpanding(
                DisclosureEvent e) {
            // get actual preferred height
            final int preferredHeight = table
                    .getEditorComponent().getPreferredSize().height;
            if (timer != null && timer.isRunning()) {
                timer.stop();
            }
            // Example with height 50 and preferred 200: the steps give 114, then 178; then 178 +
            // 64 = 242 exceeds 200, so the height is set to 200 and the timer stops. A step that
            // lands exactly on the target needs one more tick before the timer stops.
            timer = new Timer(0, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    NormalizeDisplayModel model = panel
                            .getNormalizeDisplayModel();
                    int height = model.getHeight();
                    if (preferredHeight < (height + RESIZING_STEP)) {
                        model.setHeight(preferredHeight);
                        table.setRowHeight(editingRow, preferredHeight);
                        timer.stop();
                    } else {
                        height = height + RESIZING_STEP;
                        model.setHeight(height);
                        table.setRowHeight(editingRow, height);
                    }
                }
            });
            timer.start();
            panel.getNormalizeDisplayModel().setExpanded(true);
        }
    }
}
