/*
 * Turns table cells into strings for sorting or filtering. Column 0 holds measurements and yields
 * the measurement id; other cells use toString.
 */
package jp.elvera.plugins.findcorrelatedregions;

import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

import jp.elvera.framework.model.IMeasurement;

class TableValueConverter extends TableStringConverter {

	final FindCorrelatedRegionsDetailsPanel panel;

	 TableValueConverter(FindCorrelatedRegionsDetailsPanel panel){
		this.panel = panel;
	}

	@Override
	public String toString(TableModel model, int row, int column) {
	    Object value = model.getValueAt(row, column);
	    // Null cells yield null rather than an empty string.
	    if(value == null){
	        return null;
	    }
	    if(column == 0){
	        return ((IMeasurement)value).getID();
	    }
	    return value.toString();
	}


}
