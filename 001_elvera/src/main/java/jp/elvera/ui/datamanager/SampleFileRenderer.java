/*
 * Draws the same file-list cell when it is not being edited, building a new component on every
 * call. A null value gives an empty opaque label. Any other value must be a DefaultListModel of
 * File objects and becomes a row of FileLabel components in a borderless pane that scrolls only
 * sideways. Both branches choose the selection background or the normal table background from
 * isSelected.
 */
package jp.elvera.ui.datamanager;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Sampleテーブルにおいて、Fileカラムを表すセルレンダラー。
 */
public class SampleFileRenderer implements TableCellRenderer {
	/*
	 *(non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		DefaultListModel listModel = (DefaultListModel) value;
		if (listModel == null) {
			JLabel label = new JLabel();
			// Without opaque, JLabel does not paint its background, so the colour set below would
			// not show.
			label.setOpaque(true);
			if (isSelected) {

				label.setBackground(table.getSelectionBackground());
			}
			else {
				label.setBackground(table.getBackground());
			}
			return label;
		}
		
		JScrollPane scrollPane = new JScrollPane();
		JPanel contentPanel = new JPanel();
		scrollPane.setViewportView(contentPanel);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		
		// 背景色
		if (isSelected) {
			contentPanel.setBackground(table.getSelectionBackground());
		}
		else {
			contentPanel.setBackground(table.getBackground());
		}
		
		// ファイルの数だけ、ラベルを格納するパネルを作成
		int n = listModel.size();
		for (int i = 0; i < n; i++) {
			contentPanel.add(new FileLabel((File) listModel.get(i)));
		}
		
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		JScrollBar bar = scrollPane.getHorizontalScrollBar();
		// A 5-pixel height keeps the horizontal bar inside the row height.
		bar.setPreferredSize(new Dimension(bar.getPreferredSize().width, 5));
		scrollPane.setBorder(null);
		
		return scrollPane;
	}
}
