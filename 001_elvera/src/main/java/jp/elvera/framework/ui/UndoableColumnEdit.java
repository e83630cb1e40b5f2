/*
 * Records one column insertion or deletion on an UndoableTableModel, together with that column's
 * data, name and index. undo applies the opposite operation and redo repeats the recorded one.
 * Both replay calls pass false as the last argument to the model.
 */
package jp.elvera.framework.ui;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undo,Redo可能なテーブルのカラム編集を表わすクラスです。<br>
 * <br>
 * 
 */
public class UndoableColumnEdit extends AbstractUndoableEdit {

    /**
     * DELETE and INSERT are the values to pass as isDeleted.
     */
    public static final boolean DELETE = true;

    public static final boolean INSERT = false;

    protected UndoableTableModel tableModel;

    /**
     * The array is held by reference, and the same array is reinserted on every replay.
     */
    protected Object[] columnData;

    protected Object columnName;

    /**
     * Replay uses this index unchanged, so the model's columns must be back in the state they had
     * at recording time. For that reason, edits have to be undone in the reverse of their
     * recording order.
     */
    protected int column;

    protected boolean isDeleted;

    /**
     * インスタンスを構築します。
     * 
     * @param tableModel
     *            UndoableTableModel
     * @param columnData
     *            オリジナルのカラムのデータ
     * @param columnName
     *            カラム名
     * @param column
     *            編集が行われたカラム
     * @param isDeleted
     *            編集がデリートかインサートか
     */
    public UndoableColumnEdit(final UndoableTableModel tableModel, final Object[] columnData, final Object columnName,
            final int column, final boolean isDeleted) {
        super();
        this.tableModel = tableModel;
        this.columnData = columnData;
        this.columnName = columnName;
        this.column = column;
        this.isDeleted = isDeleted;
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.undo.AbstractUndoableEdit#undo()
     */
    public void undo() {
        // super.undo throws CannotUndoException when the edit cannot be undone, for example when
        // it is already undone, so the model is not touched in that case.
        super.undo();

        // For example, if column 2 was deleted, undo inserts the saved data and name back as
        // column 2.
        if (this.isDeleted) {
            // 削除されたらインサートしなおす.
            this.tableModel.insertColumn(this.column, this.columnData, this.columnName, false);
        } else if (!this.isDeleted) {
            // インサートされたらデリートしなおす
            this.tableModel.deleteColumn(this.column, false);
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.undo.AbstractUndoableEdit#redo()
     */
    public void redo() {
        // super.redo throws CannotRedoException unless the edit is currently undone.
        super.redo();

        if (this.isDeleted) {
            // 削除されたらデリートしなおす.
            this.tableModel.deleteColumn(this.column, false);
        } else if (!this.isDeleted) {
            // インサートされたらインサートし直す
            this.tableModel.insertColumn(this.column, this.columnData, this.columnName, false);
        }
    }
}
