/*
 * Holds an ArrayList-backed list together with one selected element, and keeps that selection
 * consistent as elements are added, removed, replaced or cleared. Each change of selection is
 * reported to listeners as the selected-element property through the inherited property-change
 * support. The selection is stored as an element, not an index. Its index is found again with
 * indexOf each time, so with duplicate elements the first equal one counts. Every public method is
 * synchronized on the store.
 */
package jp.elvera.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

/** 
 * 抽象リストストア<br>
 * IListStoreの実装クラスで共通するメソッドを定義<br>
 * 基本的にはこのクラスを継承することを推奨<br>
 */
abstract public class AbstractListStore<E> extends PropertyChangeObservable implements IListStore<E> {

	static final Logger LOGGER = Logger.getLogger(AbstractListStore.class.getName());
	//
	//プロパティ
	//
	///リスト要素
	protected List list;
	/// 選択要素
	Object selectedElement;
	/// 挿入された要素を選択するかどうか
	private boolean selectsInsertedElement;
	
	/**
	 * 非シリアライズ対象のオブジェクト
	 */
	private final transient Object lock = new ListStoreHelper(this);
	/**
	 * コンストラクタ
	 */
	public AbstractListStore() {
		this.list = new ArrayList();
		this.selectedElement = null;
	}

	//
	//インターフェースの実装
	//
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public synchronized E getSelectedElement() {
		// Unchecked because setSelectedElement accepts any Object, so the stored value need not be
		// an E.
		return (E) selectedElement;
	}
	/**
	 * The selection may be any object, even one not in the list. In that case getSelectedIndex
	 * returns -1 and isSelectionEmpty reports true.
	 */
	public synchronized void setSelectedElement(Object newSelectedElement) {
		Object oldSelectedElement = this.selectedElement;
		this.selectedElement = newSelectedElement;
		firePropertyChange(IStore.SELECTED_ELEMENT_PROPERTY, 
			oldSelectedElement, this.selectedElement);
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean getSelectsInsertedElement() {
		return selectsInsertedElement;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized int getSelectedIndex() {
		// Compares with equals and returns the first match, or -1 when nothing is selected or the
		// selection is not in the list.
		return list.indexOf(selectedElement);
	}
	public synchronized void setSelectedIndex(int i) {
		// An empty list leaves the selection as it is. On a non-empty list, an index outside
		// 0..size-1 makes list.get throw IndexOutOfBoundsException.
		if (!isEmpty()) {
			setSelectedElement(list.get(i));
		}		
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean canSelectNext() {
		// With no selection the index is -1. For size 3 this gives -1 < 2, so selectNext selects
		// index 0. On an empty list it gives -1 < -1, which is false.
		return getSelectedIndex() < list.size() - 1;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean canSelectPrevious() {
		// With no selection the index is -1, so this is false and selectPrevious does nothing.
		return 0 < getSelectedIndex();
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized void clearSelection() {
		setSelectedElement(null);
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized void selectNext() {
		if (!canSelectNext()) {
			return;
		}
		// Example: size 3 with index 2 selected gives 2 < 2, which is false, so selectNext returns
		// without changing anything.
		setSelectedIndex(getSelectedIndex() + 1);
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized void selectPrevious() {
		if (!canSelectPrevious()) {
			return;
		}
		setSelectedIndex(getSelectedIndex() - 1);
	}
	/**
	 * 挿入された要素を選択されるように設定する
	 * @param selectsInsertedElement 挿入された要素を選択する場合はtrue
	 */
	public synchronized void setSelectInsertedElement(boolean selectsInsertedElement) {
		this.selectsInsertedElement = selectsInsertedElement;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean isSelectionEmpty() {
		// A non-null selection that is not in the list also counts as empty here.
		return getSelectedIndex() == -1;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean isSelected(Object e) {
		if (e == null) {
			throw new NullPointerException("e is null");
		}
		return e.equals(selectedElement);
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean add(E e) {
		// Selection is skipped when the backing list reports that nothing was added.
		if (!list.add(e)) {
			return false;
		}
		if (getSelectsInsertedElement()) {
			setSelectedElement(e);
		}
		return true;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized void add(int index, E element) {
		list.add(index, element);
		if (getSelectsInsertedElement()) {
			setSelectedElement(element);
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean addAll(Collection<? extends E> c) {
		if (!list.addAll(c)) {
			return false;
		}
		if (getSelectsInsertedElement()) {
			// addAll appends at the end, so the last element of the list is the last one inserted.
			setSelectedElement(list.get(list.size() - 1));
		}		
		return true;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean addAll(int index, Collection<? extends E> c) {
		if (!list.addAll(index, c)) {
			return false;
		}
		if (getSelectsInsertedElement()) {
			// Example: inserting 3 elements at index 2 places them at 2, 3 and 4, so index 4 (2 +
			// 3 - 1) is selected.
			setSelectedElement(list.get(index + c.size() - 1));
		}
		return true;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized void clear() {
		list.clear();
		// Clearing the list also fires a selection change to null.
		clearSelection();
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean contains(Object o) {
		return list.contains(o);
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean containsAll(Collection c) {
		return list.containsAll(c);
	}
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public synchronized E get(int index) {
		return (E) list.get(index);
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized int indexOf(Object o) {
		return list.indexOf(o);
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean isEmpty() {
		return list.isEmpty();
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized Iterator iterator() {
		// Changes made through this iterator, the list iterators or subList go directly to the
		// backing list, so the selection is not adjusted for them.
		return list.iterator();
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized int lastIndexOf(Object o) {
		return list.lastIndexOf(o);
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized ListIterator listIterator() {
		return list.listIterator();
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized ListIterator listIterator(int index) {
		return list.listIterator(index);
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean remove(Object o) {
		boolean result = list.remove(o);
		// o must be non-null because equals is called on it. The selection is cleared whenever o
		// equals it, even if nothing was removed or an equal element is still in the list.
		if (o.equals(getSelectedElement())) {
			clearSelection();
		}
		return result;
	}
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public synchronized E remove(int index) {
		Object removed = list.remove(index);
		// The removed element must be non-null because equals is called on it.
		if (removed.equals(getSelectedElement())) {
			clearSelection();
		}
		return (E) removed;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean removeAll(Collection c) {
		boolean result = list.removeAll(c);
		if (c.contains(getSelectedElement())) {
			clearSelection();
		}
		return result;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean retainAll(Collection c) {
		boolean result = list.retainAll(c);
		// The selection survives only if the retained collection contains it.
		if (!c.contains(getSelectedElement())) {
			clearSelection();
		}
		return result;
	}
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public synchronized E set(int index, E element) {
		E old = (E) list.set(index, element);
		// The replaced element must be non-null. When it was selected, the selection moves to the
		// new element, so the selected index stays the same.
		if (old.equals(getSelectedElement())) {
			setSelectedElement(element);
		}
		return old;
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized int size() {
		return list.size();
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized List subList(int fromIndex, int toIndex) {
		return list.subList(fromIndex, toIndex);
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized Object[] toArray() {
		return list.toArray();
	}
	/**
	 * {@inheritDoc}
	 */
	public synchronized Object[] toArray(Object[] a) {
		return list.toArray(a);
	}
}
