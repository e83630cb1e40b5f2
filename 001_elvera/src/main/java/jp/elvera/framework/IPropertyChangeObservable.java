package jp.elvera.framework;

import java.beans.PropertyChangeListener;

/**
 * プロパティ変更の監視インターフェース
 */
public interface IPropertyChangeObservable {
	/**
	 * すべてのプロパティ変更イベントを受け取るリスナーを登録する
	 * @param listener リスナー
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);
	/**
	 * すべてのプロパティ変更イベントを受け取るリスナーを削除する
	 * @param listener リスナー
	 */
	void removePropertyChangeListener(PropertyChangeListener listener);
	/**
	 * すべてのプロパティ変更イベントを受け取るリスナーのリストを取得する
	 * @return すべての状態変更イベントのリスナー
	 */
	PropertyChangeListener[] getPropertyChangeListeners();
	/**
	 * 指定したプロパティ変更イベントを受け取るリスナーを登録する
	 * @param propertyName プロパティの名前
	 * @param listener リスナー
	 */
	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
	/**
	 * 指定したプロパティ変更イベントを受け取るリスナーを削除する
	 * @param propertyName プロパティの名前
	 * @param listener リスナー
	 */
	void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
	/**
	 * 指定したプロパティ変更イベントを受け取るリスナーのリストを取得する
	 * @param propertyName プロパティの名前
	 * @return すべての指定したプロパティ変更イベントの受信リスナー
	 */
	PropertyChangeListener[] getPropertyChangeListeners(String propertyName);
}
