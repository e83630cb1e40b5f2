package jp.elvera.ui.analysis;

/**
 * Search listener.
 * 
 * 
 */
public interface SearchListener {

    /**
     * @param regex Regular expression
     * @param caseSensitive case sensitive or not
     * @return 検索結果があるかどうか. あればtrue
     */
    boolean find(String regex, boolean caseSensitive);

}
