/*
 * HashMap from column ID to ColumnData that collects the annotation results for each column.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.util.HashMap;

import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;

class AnnotationColumnDataMap extends HashMap<String, ColumnData> implements ColumnDataMap {

	AnnotationColumnDataMap() {
		
	}
}
