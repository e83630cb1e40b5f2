package jp.elvera.framework;

import java.util.List;

/**
 * リスト状のストア
 */
public interface IListStore<E> extends List<E>, IStore<E>, IPropertyChangeObservable {
	/**
	 * 選択インデックスのプロパティ名
	 */
	final String SELECTED_INDEX_PROPERTY = "selectedIndex";
	/**
	 * 選択要素のインデックスを返す
	 * @return 選択要素のインデックス
	 */
	int getSelectedIndex();
	/**
	 * インデックスを指定して要素の選択を設定する
	 * @param index 要素のインデックス
	 */
	void setSelectedIndex(int index);
}
