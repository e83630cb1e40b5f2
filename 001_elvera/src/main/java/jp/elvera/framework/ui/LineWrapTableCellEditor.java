/*
 * Edits table cells in a word-wrapping text area and passes the value, editability, stop and
 * cancel calls to a LineWrapEditorDelegate built around this editor. Key bindings on the text area
 * turn Tab into a move to the next column and Enter into a move to the next row. Alt+Enter gives a
 * line break through NewLineAction.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

/**
 * 文字列の自動改行を行うテーブルセルエディタ。
 *
 */
public class LineWrapTableCellEditor
		extends AbstractCellEditor
		implements TableCellEditor {

	protected	JTextArea 	textArea;
	protected 	LineWrapEditorDelegate 	delegate;
	/**
	 * Defaults to two clicks; within this class it is only stored and returned by the accessors.
	 */
	protected 	int 				clickCountToStart = 2;
	/**
	 * Table from the latest getTableCellEditorComponent call, kept in package scope so classes
	 * here that hold the editor can reach it.
	 */
	JTable table;

	private static final String SELECT_NEXT_COLUMN_CELL = "selectNextColumnCell";
	private static final String SELECT_NEXT_ROW_CELL = "selectNextRowCell";

	/**
	 * コンストラクタ
	 */
	public LineWrapTableCellEditor() {
		textArea = new JTextArea();
		textArea.setDocument(new TabReplacedDocument()); // タブを無効化（編集のみ）
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		delegate = new LineWrapEditorDelegate( this );

		InputMap inputMap = textArea.getInputMap();
		ActionMap actionMap = textArea.getActionMap();

		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0, false), SELECT_NEXT_COLUMN_CELL );
		actionMap.put( SELECT_NEXT_COLUMN_CELL, new SelectNextCellAction( this, SELECT_NEXT_COLUMN_CELL ));

		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, InputEvent.ALT_MASK, false ), "newLine");
		actionMap.put("newLine", new NewLineAction(this));

		// Binding plain Enter here replaces the text area's own line-break key, which is why line
		// breaks need Alt+Enter.
		inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false ), SELECT_NEXT_ROW_CELL);
		actionMap.put( SELECT_NEXT_ROW_CELL, new SelectNextCellAction( this, SELECT_NEXT_ROW_CELL ));
	}

	public Component getComponent() {
		return	textArea;
	}

	public void setClickCountToStart( int count ) {
		clickCountToStart = count;
	}

	public int getClickCountToStart() {
		return	clickCountToStart;
	}

	public Object getCellEditorValue() {
		return	delegate.getCellEditorValue();
	}

	public boolean isCellEditable( EventObject e ) {
		return	delegate.isCellEditable( e );
	}

	public boolean shouldSelectCell( EventObject anEvent ) {
		return	delegate.shouldSelectCell( anEvent );
	}

	public boolean stopCellEditing() {
		return	delegate.stopCellEditing();
	}

	public void cancelCellEditing() {
		delegate.cancelCellEditing();
	}

	public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
		this.table = table;
		delegate.setValue( value );
		// Selecting all text after loading the value lets the first typed key replace the whole
		// old text.
		textArea.selectAll();
		textArea.setFont(table.getFont());
		return	textArea;
	}
}
