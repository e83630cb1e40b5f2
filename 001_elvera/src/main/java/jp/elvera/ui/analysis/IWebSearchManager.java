package jp.elvera.ui.analysis;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Webブラウザの検索機能のためのインターフェイス.
 *
 */
public interface IWebSearchManager {
    
    /**
     * 
     * 検索リストを返す.
     * @param method 検索設定ファイル
     * @return 検索リスト
     */
    List<WebSearchProperty> getSearchList(File method);
    
    
    /**
     * 選んだ検索項目をパラメータとして外部ファイルへ保存する.
     * @param method 保存先ファイル
     * @param searchList 検索項目
     * @throws IOException IOException
     */
    void saveSearchList(File method, List<WebSearchProperty> searchList) throws IOException;
   
    
    /**
     * 検索対象であるWebを設問するためのコンフィグファイルを取得する.
     * @return ファイル
     */
    File getSearchFile();
    
    /**
     * Analysisテーブル上のColumn名リストを返す. 
     * @return Column名リスト
     */
    List<String> getColumnNameList();
    
    /**
     * 置換処理.
     * @param input 入力文字列
     * @param columnName カラム名
     * @return 置換後文字列
     */
    String replaceColumnField(String input, String columnName);
}
