/*
 * Table of biological entries exposing its selection model, column models and per-column score
 * data.
 */
package jp.elvera.framework.model;

public interface IBiologicalTable extends IGenomeTable, IModel {
	
	public BiologicalEntrySelectionModel getSelectionModel();
	public ColumnModel[] getColumns();
	public ColumnDataMap getColumnDataMap(String[] scoreColumns);

}
