/*
 * Keeps the first table column fixed at exactly 20 pixels so the user cannot resize it.
 */
package jp.elvera.plugins.editor.pathway.ui;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class ColumnFixedTable
    extends JTable
{
	final MeasurementPanel owner;

	ColumnFixedTable(final MeasurementPanel owner, final TableModel model)
	{
		super(model);
		this.owner = owner;
	}

    @Override
	public void doLayout()
    {
        // The width limits are set again on every layout pass, before the superclass spreads the
        // remaining width, so a replaced column model is pinned as well; a model with no columns
        // is left as it is.
        final TableColumnModel columnModel = this.getColumnModel();
        if(columnModel != null && 0 < columnModel.getColumnCount())
        {
            final TableColumn column = columnModel.getColumn(0);
            column.setMinWidth(20);
            column.setPreferredWidth(20);
            column.setMaxWidth(20);
            column.setResizable(false);
        }
        super.doLayout();
    }
}
