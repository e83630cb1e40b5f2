package jp.elvera.model;

import java.util.LinkedHashMap;

import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;

/**
 * Annotation columns ({@link PlatformInformationData}) by column ID, in the order they were added.
 */
public class PlatformInformationDataMap extends LinkedHashMap<String, ColumnData> implements ColumnDataMap {

	private static final long serialVersionUID = 1L;
}
