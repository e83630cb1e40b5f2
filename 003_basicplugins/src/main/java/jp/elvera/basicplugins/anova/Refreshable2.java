package jp.elvera.basicplugins.anova;

/**
 * 更新処理を持つインタフェース.<br>
 */
public interface Refreshable2 {

	/**
	 * 更新する.<br>
	 */
	void refresh();
}
