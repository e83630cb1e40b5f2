package jp.elvera.framework;

/** 
 * ストアインターフェース<br>
 * コレクションの要素の選択に関するメソッドを定義
 */
public interface IStore<E> {
	/**
	 * 選択要素のプロパティ名
	 */
	final String SELECTED_ELEMENT_PROPERTY = "selectedElement";
	/** 
	 * 選択要素を返す
	 * @return 選択要素
	 */
	E getSelectedElement();
	/** 
	 * 選択要素を指定する
	 * @param selectedElement 選択要素
	 */
	void setSelectedElement(E selectedElement);
	/** 
	 * 選択解除をする
	 */
	void clearSelection();
	/**
	 * 次の要素を選択可能かどうかを返す
	 * @return 次の要素を選択可能な場合はtrue、それ以外はfalse
	 */
	boolean canSelectNext();
	/**
	 * 前の要素を選択可能かどうかを返す
	 * @return 前の要素を選択可能な場合はtrue、それ以外はfalse
	 */
	boolean canSelectPrevious();
	/**
	 * 次の要素を選択する
	 */
	void selectNext();
	/**
	 * 前の要素を選択する
	 */
	void selectPrevious();
	/**
	 * 要素を追加したときにその要素を選択されるかどうかを示す
	 * @return 要素を選択する場合はtrue、それ以外はfalse
	 */
	boolean getSelectsInsertedElement();
	/**
	 * 要素の選択状態を返す
	 * @return 要素が選択されていない場合はtrue、それ以外はfalse
	 */
	boolean isSelectionEmpty();
	/**
	 * 要素が選択されているかどうかを示す
	 * @param e 要素
	 * @return 選択されている場合はtrue、それ以外はfalse
	 */
	boolean isSelected(E e);
	
}
