package jp.elvera.framework.model;

import java.util.Map;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.IPropertyChangeObservable;

public interface IPlatform extends IIdentified, IPropertyChangeObservable
{
	/**
	 * Names the property behind getGeneNameMap.
	 */
	public static final String GENE_NAME_MAP_PROPERTY = "geneNameMap";
	public Map<String, String> getGeneNameMap();
	/**
	 * Takes an array of gene names and returns their platform column data as one map.
	 */
	public ColumnDataMap getPlatformColumnDataMap(String gene[]);
	public SelectableColumnModel[] getPlatformColumns();
	public SelectableColumnModel[] getColumns();
	public String getName();
	public void addAnnotations(ColumnDataMap addMap);
	/**
	 * Returns the column name containing gene names.
	 *
	 * @return The column name containing gene names.
	 */
	public String getGeneNameColumnName();
}
