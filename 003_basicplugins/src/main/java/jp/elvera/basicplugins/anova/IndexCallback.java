/*
 * Callback that receives a single int index through onIndex.
 */
package jp.elvera.basicplugins.anova;

public interface IndexCallback {
    void onIndex(int index);
}
