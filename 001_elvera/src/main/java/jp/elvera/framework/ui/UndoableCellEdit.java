package jp.elvera.framework.ui;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undo,Redo可能なテーブルのセル編集を表わすクラスです。
 */
public class UndoableCellEdit extends AbstractUndoableEdit {

    protected UndoableTableModel tableModel;

    protected Object oldValue;

    protected Object newValue;

    protected int row;

    protected int column;

    /**
     * インスタンスを構築します。
     *
     * @param tableModel UndoableTableModel
     * @param oldValue 編集前の値
     * @param newValue 編集後の値
     * @param row 編集が行われた行
     * @param column 編集が行われた列
     */
    public UndoableCellEdit(final UndoableTableModel tableModel, final Object oldValue, final Object newValue,
            final int row, final int column) {
        super();
        this.tableModel = tableModel;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.row = row;
        this.column = column;
    }

    @Override
    public void undo() {
        super.undo();
        this.tableModel.setValueAt(this.oldValue, this.row, this.column, false);
    }

    @Override
    public void redo() {
        super.redo();
        this.tableModel.setValueAt(this.newValue, this.row, this.column, false);
    }
}
