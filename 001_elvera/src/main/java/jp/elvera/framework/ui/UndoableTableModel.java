/*
 * Extends Swing's DefaultTableModel so that cell writes, column inserts, adds and deletes, and row
 * inserts and deletes each report an undoable edit object to registered UndoableEditListener
 * instances after the change is applied. Each of these operations has an overload with a
 * makeUndoableEdit flag: false performs the same change without an event, and the flagless
 * overloads, including the DefaultTableModel overrides a JTable calls, pass true. Cell writes with
 * the flag on first convert the input to the class of the column's first non-null value, falling
 * back to getSafeValueFor when parsing fails. Column inserts and deletes rebuild the whole data
 * vector through setDataVector rather than editing it in place.
 */
package jp.elvera.framework.ui;

import java.math.BigDecimal;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;

/**
 * 独自の{@link UndoableEdit}（Undo可能なオペレーション）に対応した{@link javax.swing.table.TableModel}です。
 * <table border="1" cellspacing="0">
 * <tr>
 *   <th align="left">項目</th><th align="left">内容</th>
 * </tr>
 * <tr>
 *   <th align="left">ソースパス</th><td>jp.elvera.framework.ui</td>
 * </tr>
 * </table>
 */
public class UndoableTableModel extends DefaultTableModel {

    /**
     * Used only when a cell conversion fails and the fallback value differs from the current one.
     */
    private static final Logger LOGGER = Logger.getLogger(UndoableTableModel.class.getName());

    /**
     * デフォルトのコンストラクタ。
     * 行数、列数共に0のテーブルモデルが生成されます。
     */
    public UndoableTableModel() {
        super();
    }

    /**
     * 値をセットするコンストラクタ。<br>
     * @see DefaultTableModel#DefaultTableModel(Object[][], Object[])
     *
     * @param data 指定の値數のデータがセットされます
     * @param columnNames 指定の列数の名前がセットされます
     */
    public UndoableTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    /**
     * 指定の行数、列数のテーブルモデルを生成するコンストラクタ。<br>
     * @see DefaultTableModel#DefaultTableModel(int, int)
     *
     * @param rowCount 行に対する値の数
     * @param columnCount 列に対する値の数
     */
    public UndoableTableModel(int rowCount, int columnCount) {
        super(rowCount, columnCount);
    }

    /**
     * 指定の列名で、行数、列数のテーブルモデルを生成するコンストラクタ。<br>
     * @see DefaultTableModel#DefaultTableModel(Object[], int)
     *
     * @param columnNames 必要な列数だけインデックスに持つオブジェクト配列からなる配列
     * @param rowCount 行の数
     */
    public UndoableTableModel(Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    /**
     * @see DefaultTableModel#getColumnClass(int)
     */
    @Override
    public Class getColumnClass(int column) {

        // The column class comes from the data, not from a declaration: the first non-null cell,
        // scanning from row 0, decides it. A column holding null, Integer 5, "x" reports Integer.
        // An empty or all-null column reports Object, which makes convertValue keep strings as
        // typed. The answer can change as cells are edited, and each call rescans rows until it
        // finds a value.
        for(int row = 0; row < getRowCount(); row++) {

            Object o = getValueAt(row, column);
            if(o != null) {
                return o.getClass();
            }

        }
        return Object.class;

    }

    /**
     * The identifier of the column (its header value).
     *
     * @param column 列
     * @return 識別子
     */
    public Object getColumnIdentifier(int column) {
        // Reads the identifier vector directly, so the raw identifier object comes back rather
        // than the text getColumnName builds from it; an index outside the vector throws
        // ArrayIndexOutOfBoundsException.
        return this.columnIdentifiers.get(column);
    }

    /**
     * Replaces the identifier of the column without a table event, so the table's columns keep
     * their order, widths and header values.
     *
     * @param column 列
     * @param identifier 識別子
     */
    public void setColumnIdentifier(int column, Object identifier) {
        // Vector.set only replaces an existing slot; nothing is appended for an index past the
        // end.
        this.columnIdentifiers.set(column, identifier);
    }

    /**
     * @see javax.swing.table.DefaultTableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        // Overriding the three-argument form sends every edit made through a JTable editor into
        // the converting, undo-reporting path.
        this.setValueAt(value, row, column, true);
    }

    /**
     * {@link UndoableEdit}をフルサポートします。
     * @see javax.swing.table.DefaultTableModel#setValueAt(java.lang.Object, int, int)
     *
     * @param value 値
     * @param row 設定する行
     * @param column 設定する列
     * @param makeUndoableEdit Undoをサポートするかどうか
     */
    public void setValueAt(Object value, int row, int column, boolean makeUndoableEdit) {

        // Undo listeners share the inherited listenerList with TableModelListeners and are read
        // back by class; with none registered the array is empty, so conversion still runs and
        // only the notification loop does nothing.
        UndoableEditListener[] listeners = this.getListeners(UndoableEditListener.class);

        // With the flag off the value is stored exactly as given, with no conversion and no event.
        if(makeUndoableEdit && listeners != null) {

            // The old value is captured before the write so the edit can carry both sides of the
            // change.
            Object oldValue = this.getValueAt(row, column);

            Object newValue = null;
            // Example: in a column whose first value is an Integer, input "12" stores Integer 12,
            // while "abc" makes parseInt throw and lands in the catch; so does "" for a numeric
            // column, since parsing runs before convertValue's empty-string check.
            try {

                // 値を正しく加工
                newValue = this.convertValue(value, this.getColumnClass(column));

            } catch(Exception e) {

                // コンバートに失敗した場合、代替の値を取得
                newValue = getSafeValueFor(oldValue, value, row, column);

                // With the default getSafeValueFor the fallback is the old value, so a failed
                // conversion returns here without writing, logging or firing an edit; a subclass
                // fallback that differs is written and reported like any other edit.
                if(ObjectUtils.equals(oldValue, newValue)) {
                    // 変わらなければ何もしない
                    return ;
                }

                // ログを出す(デバッグ用)
                LOGGER.log(Level.WARNING, "Failed to set value. value=" + value + ", row=" + row + ", column=" + column + ". " + newValue + " is set instead.", e);

            }

            // 実際に値をセット
            super.setValueAt(newValue, row, column);
            // The edit is built from the converted value, not the raw input, after the model
            // already holds it; one event instance is then shared by all listeners.
            UndoableCellEdit undoableEdit = new UndoableCellEdit(this, oldValue, newValue, row, column);
            UndoableEditEvent event = new UndoableEditEvent(this, undoableEdit);

            // リスナーに通知
            for(UndoableEditListener listener: listeners) {
                listener.undoableEditHappened(event);
            }

        } else {

            super.setValueAt(value, row, column);

        }

    }

    /**
     * 入力されたときの値から、カラムのクラスにあわせて値を変換します。<br>
     * 文字列またはBigDecimalからの入力の場合のみ変換を行います。<br>
     * 変換後の値が空文字の場合はnullを返します。
     *
     * @param value 値
     * @param columnType カラムのクラス
     * @return 変換後の値
     */
    private Object convertValue(Object value, Class columnType) {

        // A null input skips conversion and is stored as null, clearing the cell.
        if(value != null) {

            // Strings are parsed only for non-String columns; a column whose class is not one of
            // convertString's six types, such as Boolean or Object, also keeps the text unchanged.
            if(value instanceof String && !columnType.getName().equals("java.lang.String")) {

                // 文字列からの入力で、カラムがString以外の場合、valueを各型に変換する
                value = convertString(columnType, (String)value);

            } else if(value instanceof BigDecimal) {

                // BigDecimalの場合は共通の方法で
                value = convertDecimal(columnType, (BigDecimal)value);

            }
            // After conversion the value may be a number, so this matches only an empty string
            // that stayed a string, which happens in a String column or a column of an unlisted
            // class; that blank is stored as null.
            if(value.equals("")) {

                // 空文字の場合は、nullに変換
                value = null;

            }

        }

        return value;
    }

    // 文字列をからの入力の場合の変換処理
    private Object convertString(Class columnType, String value) {

        // The unchanged string is the result for any column class not named below.
        Object ans = value;

        String className = columnType.getName();
        // Matching by class name covers only the six boxed wrapper types; primitive classes such
        // as int have other names and fall through. Parse errors, for example "3.5" for Integer or
        // "300" for Byte, propagate as NumberFormatException to setValueAt's catch.
        if(className.equals("java.lang.Integer")) {
            ans = Integer.parseInt(value);
        } else if(className.equals("java.lang.Byte")) {
            ans = Byte.parseByte(value);
        } else if(className.equals("java.lang.Double")) {
            ans = Double.parseDouble(value);
        } else if(className.equals("java.lang.Float")) {
            ans = Float.parseFloat(value);
        } else if(className.equals("java.lang.Long")) {
            ans = Long.parseLong(value);
        } else if(className.equals("java.lang.Short")) {
            ans = Short.parseShort(value);
        }

        return ans;

    }

    // BigDecimal型の入力を各型に変換
    private Object convertDecimal(Class columnType, BigDecimal value) {

        // Unlike the string path this never throws: the narrowing methods drop the fraction and
        // keep only low-order bits, so 12.7 becomes Integer 12 and 300 becomes Byte 44, while
        // other column classes keep the BigDecimal itself.
        Number ans = value;

        String className = columnType.getName();
        if(className.equals("java.lang.Integer")) {
            ans = value.intValue();
        } else if(className.equals("java.lang.Byte")) {
            ans = value.byteValue();
        } else if(className.equals("java.lang.Double")) {
            ans = value.doubleValue();
        } else if(className.equals("java.lang.Float")) {
            ans = value.floatValue();
        } else if(className.equals("java.lang.Long")) {
            ans = value.longValue();
        } else if(className.equals("java.lang.Short")) {
            ans = value.shortValue();
        }

        return ans;

    }

    /**
     * {@link UndoableColumnEdit}をフルサポートします。
     *
     * @param columnIndex 指定列か、末尾、先頭の場合はインデックスをカラム数に変換します(例えば-1は、getColumnCount()に変換されます)
     * @param data 設定する値の配列
     * @param columnName 追加する列名
     */
    public void insertColumn(int columnIndex, Object[] data, Object columnName) {
        this.insertColumn(columnIndex, data, columnName, true);
    }

    /**
     * {@link UndoableColumnEdit}をフルサポートします。
     *
     * @param columnIndex 指定列か、末尾、先頭の場合はインデックスをカラム数に変換します(例えば-1は、getColumnCount()に変換されます)
     * @param data 設定する値の配列
     * @param columnName 追加する列名
     * @param makeUndoableEdit Undoをサポートするかどうか
     */
    public void insertColumn(int columnIndex, Object[] data, Object columnName, boolean makeUndoableEdit) {

        // あらたに追加する場所を決定
        if(columnIndex < 0 || columnIndex >= this.getColumnCount()) {
            // Any index outside 0..count-1 appends, so -1 or 99 on a three-column model becomes 3;
            // an in-range index places the new column before the column that was there.
            columnIndex = this.getColumnCount();
        }

        // Both arrays are sized for the current model plus one column; data must hold at least
        // getRowCount() entries or the fill loop below throws ArrayIndexOutOfBoundsException,
        // while extra entries are ignored.
        Object[][] newData = new Object[this.getRowCount()][this.getColumnCount() + 1];
        Object[] newColumnNames = new Object[this.getColumnCount() + 1];

        int col = 0; // 追加前の列
        int newCol = 0; // 追加後の列

        // 追加する列以外のデータをセットする
        while(col < this.getColumnCount()) {

            // Trace with three columns and columnIndex 1: old column 0 goes to 0, old column 1
            // meets the gap and goes to 2, old column 2 goes to 3, leaving slot 1 for the new
            // column. When appending, newCol reaches the count only after the last copy, so no gap
            // opens inside the loop.
            if(newCol == columnIndex) {
                // 追加位置の場合は1つ進める(追加列のため、既存データはコピーしない)
                newCol++;
            }

            // The rebuilt header takes getColumnName's text for each existing column, so
            // identifiers that are not strings come back as that text.
            newColumnNames[newCol] = this.getColumnName(col);
            for(int row = 0; row < this.getRowCount(); row++) {
                newData[row][newCol] = this.getValueAt(row, col);
            }

            col++;
            newCol++;

        }

        // 追加する列の情報をセットする
        newColumnNames[columnIndex] = columnName;
        for(int row = 0; row < this.getRowCount(); row++) {
            newData[row][columnIndex] = data[row];
        }

        // データをセット
        this.setDataVector(newData, newColumnNames);

        // リスナーに通知
        UndoableEditListener[] listeners = this.getListeners(UndoableEditListener.class);
        // setDataVector has already replaced the whole model and fired a structure change to table
        // listeners; only then do undo listeners get one edit naming the final column position.
        if(listeners != null && makeUndoableEdit) {

            // ArrayUtils.clone hands the edit a shallow copy, so later changes to the caller's
            // array do not alter the recorded column; the last argument is false in every insert
            // and add path and true in deleteColumn.
            UndoableColumnEdit undoableEdit = new UndoableColumnEdit(this, ArrayUtils.clone(data), columnName, columnIndex, false);
            UndoableEditEvent event = new UndoableEditEvent(this, undoableEdit);

            for(UndoableEditListener listener: listeners) {
                listener.undoableEditHappened(event);
            }

        }

    }

    /**
     * 複数列を指定位置にセットします。<br>
     *
     * {@link UndoableColumnEdit}をフルサポートします。
     * @see #insertColumn(int, Object[], Object)
     *
     * @param columnIndex 指定列か、末尾、先頭の場合はインデックスをカラム数に変換します(例えば-1は、getColumnCount()に変換されます)
     * @param data 設定する値の配列（行 x 列）
     * @param columnNames 追加する列名
     */
    public void insertColumns(int columnIndex, Object[][] data, Object[] columnNames) {
        this.insertColumns(columnIndex, data, columnNames, true);
    }

    /**
     * 複数列を指定位置にセットします。<br>
     *
     * {@link UndoableColumnEdit}をフルサポートします。
     * @see #insertColumn(int, Object[], Object, boolean)
     *
     * @param columnIndex 指定列か、末尾、先頭の場合はインデックスをカラム数に変換します(例えば-1は、getColumnCount()に変換されます)
     * @param data 設定する値の配列（行 x 列）
     * @param columnNames 追加する列名
     * @param makeUndoableEdit Undoをサポートするかどうか
     */
    public void insertColumns(int columnIndex, Object[][] data, Object[] columnNames, boolean makeUndoableEdit) {

        // あらたに追加する場所を決定
        if(columnIndex < 0 || columnIndex >= this.getColumnCount()) {
            // Same clamping as insertColumn: out-of-range indices append.
            columnIndex = this.getColumnCount();
        }

        // 追加する列数
        int addSize = columnNames.length;

        Object[][] newData = new Object[this.getRowCount()][this.getColumnCount() + addSize];
        Object[] newColumnNames = new Object[this.getColumnCount() + addSize];

        int col = 0; // 追加前の列
        int newCol = 0; // 追加後の列

        // 追加する列以外のデータをセットする
        while(col < this.getColumnCount()) {

            // With two columns, columnIndex 1 and addSize 2, old column 0 stays at 0 and old
            // column 1 jumps to 3, leaving slots 1 and 2 for the new columns.
            if(newCol == columnIndex) {
                // 追加位置の場合はsize分スキップ(スペースを空ける)
                newCol += addSize;
            }

            newColumnNames[newCol] = this.getColumnName(col);
            for(int row = 0; row < this.getRowCount(); row++) {
                newData[row][newCol] = this.getValueAt(row, col);
            }

            col++;
            newCol++;

        }

        // 追加する列の情報をセットする
        for(int i = 0; i < addSize; i++) {

            int index = i + columnIndex;
            newColumnNames[index] = columnNames[i];

            for(int row = 0; row < this.getRowCount(); row++) {
                // A null row, or one with fewer than i+1 values, yields null here; a data row
                // {"a"} with two new columns fills "a" then null.
                if(data[row] == null || data[row].length <= i) {
                    // 値が不足している行はnullで埋める
                    newData[row][index] = null;
                } else {
                    newData[row][index] = data[row][i];
                }
            }

        }

        // データをセット
        this.setDataVector(newData, newColumnNames);

        // リスナーに通知
        UndoableEditListener[] listeners = this.getListeners(UndoableEditListener.class);
        if(listeners != null && makeUndoableEdit) {

            // Each added column is reported as its own edit, left to right, with values read back
            // from newData so padded nulls are recorded as stored.
            for(int i = 0; i < addSize; i++) {

                final int index = i + columnIndex;
                // Collects cell index from every row of newData into an array as long as the row
                // count.
                Object[] values = Stream.of(newData).map(row -> row[index]).toArray(value -> new Object[value]);
                UndoableColumnEdit undoableEdit = new UndoableColumnEdit(this, values, columnNames[i], index, false);
                UndoableEditEvent event = new UndoableEditEvent(this, undoableEdit);

                for(UndoableEditListener listener: listeners) {
                    listener.undoableEditHappened(event);
                }

            }

        }

    }

    /**
     * {@link UndoableColumnEdit}をフルサポートします。
     * @see javax.swing.table.DefaultTableModel#addColumn(java.lang.Object)
     *
     * @param columnName ヘッダ名
     */
    @Override
    public void addColumn(Object columnName) {
        // The null Vector makes the inherited addColumn create a column of nulls.
        this.addColumn(columnName, (Vector)null, true);
    }

    /**
     * {@link UndoableColumnEdit}をフルサポートします。
     * @see javax.swing.table.DefaultTableModel#addColumn(java.lang.Object, java.util.Vector)
     *
     * @param columnName ヘッダ名
     * @param columnData 列データ
     */
    @Override
    public void addColumn(Object columnName, Vector columnData) {
        this.addColumn(columnName, columnData, true);
    }

    /**
     * {@link UndoableColumnEdit}をフルサポートします。
     * @see javax.swing.table.DefaultTableModel#addColumn(java.lang.Object, java.util.Vector)
     *
     * @param columnName ヘッダ名
     * @param columnData 列データ
     * @param makeUndoableEdit Undoをサポートするかどうか
     */
    public void addColumn(Object columnName, Vector columnData, boolean makeUndoableEdit) {

        // テーブルに値をセット
        super.addColumn(columnName, columnData);

        // リスナーに通知
        UndoableEditListener[] listeners = this.getListeners(UndoableEditListener.class);
        if(listeners != null && makeUndoableEdit) {

            // With no column data the edit records an all-null array the row count long; the new
            // column is always last, hence getColumnCount() - 1 read after the add.
            UndoableColumnEdit undoableEdit = new UndoableColumnEdit(this, columnData != null ? columnData.toArray() : new Object[this.getRowCount()], columnName
                                                                   , this.getColumnCount() - 1, false
                                                                     );
            UndoableEditEvent event = new UndoableEditEvent(this, undoableEdit);

            for(UndoableEditListener listener: listeners) {
                listener.undoableEditHappened(event);
            }

        }

    }

    /**
     * {@link UndoableColumnEdit}をフルサポートします。
     * @see javax.swing.table.DefaultTableModel#addColumn(java.lang.Object, Object[])
     *
     * @param columnName ヘッダ名
     * @param columnData 列データ
     */
    @Override
    public void addColumn(Object columnName, Object[] columnData) {
        // 更新通知はVector型の更新処理内で行う
        this.addColumn(columnName, this.convertToVector(columnData));
    }

    /**
     * {@link UndoableColumnEdit}をフルサポートします。
     *
     * @param columnIndex 削除する列
     */
    public void deleteColumn(int columnIndex) {
        this.deleteColumn(columnIndex, true);
    }

    /**
     * {@link UndoableColumnEdit}をフルサポートします。
     *
     * @param columnIndex 削除する列
     * @param makeUndoableEdit Undoをサポートするかどうか
     */
    public void deleteColumn(int columnIndex, boolean makeUndoableEdit) {

        // Arrays are sized before the index is clamped, one column smaller than now; a model with
        // no columns gives size -1 and NegativeArraySizeException, so at least one column is
        // required.
        Object[][] data = new Object[this.getRowCount()][this.getColumnCount() - 1];
        String[] columnNames = new String[this.getColumnCount() - 1];
        Object[] values = new Object[this.getRowCount()];
        String columnName = "";

        // 削除する場所を決定
        if(columnIndex < 0 || columnIndex >= this.getColumnCount()) {
            // Out-of-range indices remove the last column: -1 or 9 on a three-column model deletes
            // column 2.
            columnIndex = this.getColumnCount() - 1;
        }

        int col = 0; // 削除前の列
        int newCol = 0; // 削除後の列

        while(col < this.getColumnCount()) {

            // One pass splits the model: the chosen column's name and cells are saved for the
            // edit, and every other column is compacted left into data.
            if(col == columnIndex) {

                // 削除する列の値をセット
                columnName = this.getColumnName(col);
                for(int row = 0; row < this.getRowCount(); row++) {
                    values[row] = this.getValueAt(row, col);
                }

            } else {

                // 削除後の列のデータをセット
                columnNames[newCol] = this.getColumnName(col);
                for(int row = 0; row < this.getRowCount(); row++) {
                    data[row][newCol] = this.getValueAt(row, col);
                }
                newCol++;

            }

            col++;

        }

        // データをセット
        this.setDataVector(data, columnNames);

        // リスナーに通知
        UndoableEditListener[] listeners = this.getListeners(UndoableEditListener.class);
        if(listeners != null && makeUndoableEdit) {

            // The edit receives the removed cells, the name and the clamped index, with the flag
            // true where the insert paths pass false.
            UndoableColumnEdit undoableEdit = new UndoableColumnEdit(this, values, columnName, columnIndex, true);
            UndoableEditEvent event = new UndoableEditEvent(this, undoableEdit);

            for(UndoableEditListener listener: listeners) {
                listener.undoableEditHappened(event);
            }

        }

    }

    /**
     * {@link UndoableRowEdit}をフルサポートします。
     *
     * @param row 指定行か、末尾、先頭の場合はインデックスを行数に変換します(例えば-1は、getRowCount()に変換されます)
     *            テーブルの各セルには、初期値としてnullが設定されます。
     */
    public void insertRow(int row) {

        // An all-null row sized to the current column count.
        Object[] data = new Object[this.getColumnCount()];
        for(int col = 0; col < data.length; col++) {
            data[col] = null;
        }
        this.insertRow(row, data, true);

    }

    /**
     * {@link UndoableRowEdit}をフルサポートします。
     * @see javax.swing.table.DefaultTableModel#insertRow(int, Object[])
     *
     * @param row 指定行か、末尾、先頭の場合はインデックスを行数に変換します(例えば-1は、getRowCount()に変換されます)
     * @param data 設定する値の配列
     * @param makeUndoableEdit Undoをサポートするかどうか
     *
     */
    public void insertRow(int row, Object[] data, boolean makeUndoableEdit) {

        // 挿入する場所を決定
        if(row < 0 || row >= this.getRowCount()) {
            // Out-of-range rows append, so -1 on a five-row model inserts at 5.
            row = this.getRowCount();
        }

        // Row values are stored as given, with no convertValue step; the model row is a new
        // Vector, while the edit receives the caller's own array.
        super.insertRow(row, this.convertToVector(data));

        // リスナーに通知
        UndoableEditListener[] listeners = this.getListeners(UndoableEditListener.class);
        if(listeners != null && makeUndoableEdit) {

            UndoableRowEdit undoableEdit = new UndoableRowEdit(this, data, row, false);
            UndoableEditEvent event = new UndoableEditEvent(this, undoableEdit);

            for(UndoableEditListener listener: listeners) {
                listener.undoableEditHappened(event);
            }

        }

    }

    /**
     * {@link UndoableRowEdit}をフルサポートします。
     * @see javax.swing.table.DefaultTableModel#insertRow(int, java.util.Vector)
     *
     * @param row 指定行か、末尾、先頭の場合はインデックスを行数に変換します(例えば-1は、getRowCount()に変換されます)
     * @param data 設定する値のVector
     */
    @Override
    public void insertRow(int row, Vector data) {
        // Vectorを配列に変換して内部のinsertRowを呼び出す
        this.insertRow(row, data.toArray(), true);
    }

    /**
     * {@link UndoableRowEdit}をフルサポートします。<br>
     * @see javax.swing.table.DefaultTableModel#insertRow(int, Object[])
     *
     * @param row 指定行か、末尾、先頭の場合はインデックスを行数に変換します(例えば-1は、getRowCount()に変換されます)
     * @param data 設定する値
     */
    @Override
    public void insertRow(int row, Object[] data) {
        this.insertRow(row, data, true);
    }

    /**
     * {@link UndoableRowEdit}をフルサポートします。　
     * @see javax.swing.table.DefaultTableModel#removeRow(int)
     *
     * @param row 指定行か、末尾、先頭の場合はインデックスを最終行に変換します(例えば-1は、getRowCount() - 1に変換されます)
     */
    public void deleteRow(int row) {
        this.deleteRow(row, true);
    }

    /**
     * {@link UndoableRowEdit}をフルサポートします。
     * @see javax.swing.table.DefaultTableModel#removeRow(int)
     *
     * @param row 指定行か、末尾、先頭の場合はインデックスを最終行に変換します(例えば-1は、getRowCount() - 1に変換されます)
     * @param makeUndoableEdit Undoをサポートするかどうか。
     */
    public void deleteRow(int row, boolean makeUndoableEdit) {

        // 行を削除する場所を決定
        if(row < 0 || row >= this.getRowCount()) {
            // Out-of-range rows delete the last row; on an empty model this gives -1 and the read
            // or removeRow below fails, so at least one row is needed.
            row = this.getRowCount() - 1;
        }

        // The row is copied before removeRow so the edit still has its values after the model
        // drops them.
        Object[] values = new Object[this.getColumnCount()];
        for(int col = 0; col < this.getColumnCount(); col++) {
            values[col] = this.getValueAt(row, col);
        }

        this.removeRow(row);

        // リスナーに通知
        UndoableEditListener[] listeners = this.getListeners(UndoableEditListener.class);
        if(listeners != null && makeUndoableEdit) {

            UndoableRowEdit undoableEdit = new UndoableRowEdit(this, values, row, true);
            UndoableEditEvent event = new UndoableEditEvent(this, undoableEdit);

            for(UndoableEditListener listener: listeners) {
                listener.undoableEditHappened(event);
            }

        }

    }

    /**
     * {@link UndoableEdit}のリスナーを登録します。
     *
     * @param listener リスナー
     */
    public void addUndoableEditListener(UndoableEditListener listener) {
        // Stored under UndoableEditListener.class in the inherited listenerList, which is where
        // every mutator above finds them through getListeners.
        this.listenerList.add(UndoableEditListener.class, listener);
    }

    /**
     * {@link UndoableEdit}のリスナーを除去します。
     *
     * @param listener リスナー
     */
    public void removeUndoableEditListener(UndoableEditListener listener) {
        this.listenerList.remove(UndoableEditListener.class, listener);
    }

    /**
     * 値の変換に失敗した場合に代わりにセットする値を返します。
     *
     * @param value 現在セルにセットされている値
     * @param baseValue 入力された値
     * @param row 行
     * @param column 列
     * @return 安全な値（デフォルトでは変化しない）
     */
    protected Object getSafeValueFor(Object value, Object baseValue, int row, int column) {
        // The default keeps the current cell value, which makes setValueAt skip the write;
        // subclasses may compute another value from the current value, the raw input and the cell
        // position, and a differing result is stored, logged and reported as an edit.
        return value;
    }
}
