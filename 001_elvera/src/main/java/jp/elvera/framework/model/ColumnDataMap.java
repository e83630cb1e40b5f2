package jp.elvera.framework.model;

import java.util.Map;

/**
 * <p>
 * 分類用カラムを値リストを保持するインターフェースを表します。
 * </p>
 * 
 */
public interface ColumnDataMap extends Map<String, ColumnData> {
}
