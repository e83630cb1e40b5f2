/*
 * A Map from String keys to values that also carries a settable name.
 */
package jp.elvera.framework.model;

import java.util.Map;

/**
 * <p>
 * 分類用カラムを値リストを保持するインターフェースを表します。
 * </p>
 * 
 */
public interface ColumnData extends Map<String, Object> {

	String getName();
	void setName(String name);

}
