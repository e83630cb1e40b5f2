/*
 * Read-only Swing table model for a correlation details panel that keeps the panel it belongs to.
 * Columns 2 and 3 report Float; other columns take their class from row 0's value, falling back to
 * the default.
 */
package jp.elvera.plugins.analysis;

import javax.swing.table.DefaultTableModel;

class DetailsTableModel extends DefaultTableModel {
	
	final AbstractCorrelationDetailsPanel panel;
	DetailsTableModel( final AbstractCorrelationDetailsPanel panel, final Object[][] tableData, final Object[] columnNames ){
		super( tableData, columnNames );
		this.panel = panel;
	}
	
	/** 編集不可 */
	@Override public boolean isCellEditable( final int row, final int col ){
		return false;
	}
	
	@Override public Class getColumnClass( final int col ){
		if( col == 2 ||	col == 3 )
			return Float.class;
		
		if( getColumnCount() > col && getRowCount() > 0 )
			return getValueAt( 0, col ).getClass();
		
		return super.getColumnClass( col );
	}
}
