/*
 * Builds the editor for a file-list cell. The value, a DefaultListModel of File objects, is stored
 * in a field and shown as a left-to-right row of FileLabel components in a borderless pane that
 * scrolls sideways. getCellEditorValue hands back that same stored model, so it reflects the most
 * recent getTableCellEditorComponent call. The background is always the table's selection colour.
 */
package jp.elvera.ui.datamanager;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Sampleテーブルにおいて、Fileカラムを表すセルエディタ。
 */
public class SampleFileCellEditor extends AbstractCellEditor implements TableCellEditor {
	/**
	 * ロガー。
	 */
	@SuppressWarnings("unused")
	private static final Logger LOGGER = Logger.getLogger(SampleFileCellEditor.class.getName());
	
	/**
	 * 値を保持するモデル
	 */
	private DefaultListModel listModel;
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The value must be null or a DefaultListModel whose elements are File objects.
		listModel = (DefaultListModel) value;
		
		JScrollPane scrollPane = new JScrollPane();
		JPanel contentPanel = new JPanel();
		scrollPane.setViewportView(contentPanel);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		
		// 背景色
		contentPanel.setBackground(table.getSelectionBackground());
		
		// ファイルの数だけ、ラベルを格納するパネルを作成
		int n = listModel == null ? 0 : listModel.size();
		// A null value gives n of 0, so the editor shows an empty row instead of failing.
		for (int i = 0; i < n; i++) {
			contentPanel.add(new FileLabel((File) listModel.get(i)));
		}
		
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		JScrollBar bar = scrollPane.getHorizontalScrollBar();
		// Keeps the default width but forces a 5-pixel height so the scroll bar fits inside the
		// row.
		bar.setPreferredSize(new Dimension(bar.getPreferredSize().width, 5));
		scrollPane.setBorder(null);
		
		return scrollPane;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	@Override
	public Object getCellEditorValue() {
		return listModel;
	}
}
