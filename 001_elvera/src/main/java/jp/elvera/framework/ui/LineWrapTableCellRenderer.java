/*
 * Draws table cells with a word-wrapping text area and takes the selection, drop-target and focus
 * colours from the look and feel. Its preferred height is one text line. A border computed from
 * the table's row height pads the text vertically inside the row.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * 文字列の自動改行を行うテーブルセルレンダラ。
 *
 */
public class LineWrapTableCellRenderer
		extends JTextArea
		implements TableCellRenderer {

	protected static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	/**
	 * コンストラクタ
	 */
	public LineWrapTableCellRenderer() {
		super();
		setOpaque( true );
		setBorder( EMPTY_BORDER );
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	protected void setValue( Object value ) {
		setText( ( value == null ) ? "" : value.toString() );
	}

	/**
	 * テキストの1行分の高さを返す。
	 */
	@Override
	public Dimension getPreferredSize() {
		// The width comes from the text area, but the height is one line, so wrapped lines do not
		// add to the preferred size.
		Dimension sup = super.getPreferredSize();
		return new Dimension(sup.width, getRowHeight());
	}

	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
		Color fg = null;
		Color bg = null;

		JTable.DropLocation dropLocation = table.getDropLocation();
		if( dropLocation != null
				&& !dropLocation.isInsertRow()
				&& !dropLocation.isInsertColumn()
				&& dropLocation.getRow() == row
				&& dropLocation.getColumn() == column ) {

			fg = UIManager.getColor("Table.dropCellForeground");
			bg = UIManager.getColor("Table.dropCellBackground");

			// A drop onto this exact cell, not between rows or columns, is drawn as selected,
			// using the drop colours when they exist.
			isSelected = true;
		}

		if( isSelected ) {
			setForeground( ( fg == null ) ? table.getSelectionForeground() : fg );
			setBackground( ( bg == null ) ? table.getSelectionBackground() : bg );
		}
		else {
			setForeground( table.getForeground() );
			setBackground( table.getBackground() );
		}

		setFont( table.getFont() );

		if( hasFocus )
		{
			Border border = null;
			if( isSelected )
			{
				border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
			}
			if( border == null )
			{
				border = UIManager.getBorder("Table.focusCellHighlightBorder");
			}
			setBorder( border );

			// The focus border and focus colours are kept only for a cell that is unselected and
			// editable; otherwise the border just set is replaced by the padding border.
			if( !isSelected && table.isCellEditable(row, column) ) {
				Color col;
				col = UIManager.getColor("Table.focusCellForeground");
				if( col != null ) {
					setForeground( col );
				}
				col = UIManager.getColor("Table.focusCellBackground");
				if( col != null ) {
					setBackground( col );
				}
			}else{
				setBorder(getVerticalPaddingBorder(table, row));
			}
		}
		else
		{
			setBorder( getVerticalPaddingBorder(table, row));
		}

		setValue( value );

		return	this;
	}

	private Border getVerticalPaddingBorder(JTable table, int row) {
		int pad = table.getRowHeight(row) - getRowHeight();

		// For a 20 pixel row and a 15 pixel line, pad is 5, top is 2 and bottom is 3. Bottom is
		// passed as the top inset, so 3 pixels go above the text and 2 below.
		int top = (int)(pad/2d);

		int bottom = pad - top;

		return BorderFactory.createEmptyBorder(bottom, 0, top, 0);
	}
}
