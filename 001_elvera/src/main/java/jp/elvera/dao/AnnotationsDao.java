package jp.elvera.dao;

import jp.elvera.framework.model.ColumnDataMap;

/**
 * The connection is explicit: open() and close() wrap the getAnnotations and addAnnotations calls
 * on each instance.
 */
public interface AnnotationsDao {

    //////////////////////////////
    // Connection Operation
    //
    void open();

    void close();

    /**
     * 指定された条件に合致する Annotation 情報をデータベースから取得します。
     * 
     * @param filter
     *            Annotation の抽出条件を表す式。
     * @param columns
     *            取得対象とする列名。
     * @return Columns の項目を取得対象に含めた Annotation の情報データ。
     */
    ColumnDataMap getAnnotations(String filter, String[] columns);

    /**
     * 指定された Annotation 情報をデータベースに登録します。
     * 
     * @param platform
     *            登録対象とするプラットフォーム ID
     * @param annotations
     *            登録対象とする Annotation 情報。
     */
    void addAnnotations(String platform, ColumnDataMap annotations);
}
