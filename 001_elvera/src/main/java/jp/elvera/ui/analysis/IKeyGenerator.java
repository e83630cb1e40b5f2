package jp.elvera.ui.analysis;

/**
 * Keyを新規作成するためのインターフェイス.
 * 
 * 
 */
public interface IKeyGenerator {
    
    /**
     * 
     * Keyを新規作成する.
     * @return key
     */
    String generate();
    
}
