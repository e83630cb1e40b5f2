/*
 * Records one row insertion or deletion on an UndoableTableModel, together with the row's data and
 * index. undo applies the opposite change and redo repeats the recorded one, and both replay calls
 * pass false as the model's last argument.
 */
package jp.elvera.framework.ui;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undo,Redo可能なテーブルの行編集を表わすクラスです。<br>
 * <br>
 * 
 */
public class UndoableRowEdit extends AbstractUndoableEdit {

    public static final boolean DELETE = true;

    public static final boolean INSERT = false;

    protected UndoableTableModel tableModel;

    /**
     * The array is held by reference, so the same array goes back in each time the row is
     * restored.
     */
    protected Object[] rowData;

    /**
     * The index is used unchanged on replay, so edits must be undone in the reverse of their
     * recording order.
     */
    protected int row;

    protected boolean isDeleted;

    /**
     * インスタンスを構築します。
     * 
     * @param tableModel
     *            UndoableTableModel
     * @param rowData
     *            オリジナルの行のデータ
     * @param row
     *            編集が行われた行
     * @param isDeleted
     *            編集が削除かインサートか
     */
    public UndoableRowEdit(final UndoableTableModel tableModel, final Object[] rowData, final int row,
            final boolean isDeleted) {
        super();
        this.tableModel = tableModel;
        this.rowData = rowData;
        this.row = row;
        this.isDeleted = isDeleted;
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.undo.AbstractUndoableEdit#undo()
     */
    public void undo() {
        // super.undo throws CannotUndoException unless the edit can currently be undone, and the
        // model stays unchanged in that case.
        super.undo();

        // For example, if row 5 was deleted, undo reinserts the saved data as row 5.
        if (this.isDeleted) {
            // 削除されたらインサートしなおす.
            this.tableModel.insertRow(this.row, this.rowData, false);
        } else if (!this.isDeleted) {
            // インサートされたらデリートしなおす
            this.tableModel.deleteRow(this.row, false);
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.undo.AbstractUndoableEdit#redo()
     */
    public void redo() {
        // super.redo throws CannotRedoException unless the edit was undone first.
        super.redo();

        if (this.isDeleted) {
            // 削除されたら削除しなおす.
            this.tableModel.deleteRow(this.row, false);
        } else if (!this.isDeleted) {
            // インサートされたらインサートし直す
            this.tableModel.insertRow(this.row, this.rowData, false);
        }
    }
}
