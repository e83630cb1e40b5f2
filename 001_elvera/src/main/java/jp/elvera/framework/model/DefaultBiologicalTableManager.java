/*
 * Tracks one selected biological table and reports changes to it as a "selectedElement" property
 * change. Within this class, setSelectedElement is the only method that assigns the selection, and
 * clearSelection goes through it with null. Loading, unloading and stepping do nothing: load and
 * unload return null, canSelectNext and canSelectPrevious return false, and selectNext and
 * selectPrevious have empty bodies.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;

/**
 * <p>
 * このクラスを使用することで、BiologicalTableを選択することができます。
 * </p>
 * <p>
 * 現在選択されているBiologicalTableは、selectedElement プロパティに格納されています。
 * </p>
 */

public class DefaultBiologicalTableManager extends PropertyChangeObservable
implements IBiologicalTableManager {

	@Override
	public synchronized IBiologicalTable load(String ID) {
		return null;
	}

	@Override
	public synchronized IBiologicalTable unload(String ID) {
		return null;
	}



	/**
	 * 次のIBiologicalTableを選択することが可能な場合、真を返します。
	 * 
	 * @return 次のIBiologicalTableを選択することが可能な場合、真を返します。
	 */
	@Override
	public boolean canSelectNext() {
		return false;
	}

	/**
	 * 前のIBiologicalTableを選択することが可能な場合、真を返します。
	 * 
	 * @return 前のIBiologicalTableを選択することが可能な場合、真を返します。
	 */

	@Override
	public boolean canSelectPrevious() {
		return false;
	}

	/**
	 * 選択されているIBiologicalTableをクリアします。
	 * 
	 */
	@Override
	public void clearSelection() {
		setSelectedElement(null);
	}

	/**
	 * 選択されているIBiologicalTableを返します。
	 * 
	 * @return 選択されているIBiologicalTableを返します。
	 */


	@Override
	public IBiologicalTable getSelectedElement() {
		return this.selectedElement;
	}

	/**
	 * 追加されたIBiologicalTableを自動的に選択状態にするかどうかを表すブール値取得します。
	 * 
	 * @return 追加されたIBiologicalTableを自動的に選択状態にするかどうかを表すブール値取得します。
	 */
	@Override
	public boolean getSelectsInsertedElement() {
		return true;
	}

	/**
	 * IBiologicalTableがこのIBiologicalTableManagerにより選択されている場合、真を返します。
	 * 
	 * @param element
	 *            調べられるIBiologicalTable。
	 * @return IBiologicalTableがこのIBiologicalTableManagerにより選択されている
	 *         場合、真を返します。
	 */
	public boolean isSelected(IBiologicalTable element) {
		// Returns false whenever either side is null, so a null argument never counts as selected;
		// otherwise the selected table's equals decides.
		return selectedElement != null && element != null
		&& selectedElement.equals(element);
	}

	/**
	 * このIBiologicalTableManagerにて、IBiologicalTableが選択されていない場合、真を返します。
	 * 
	 * @return このIBiologicalTableManagerにて、IBiologicalTableが選択されていない場 合、真を返します。
	 */
	@Override
	public boolean isSelectionEmpty() {
		return selectedElement == null;
	}

	/**
	 * 次のIBiologicalTableを選択します。
	 * 
	 */
	@Override
	public void selectNext() {
	}

	/**
	 * 前のIBiologicalTableを選択します。
	 * 
	 */
	@Override
	public void selectPrevious() {
	}

	public void setSelectedElement(IBiologicalTable newElement) {
		IBiologicalTable oldElement = selectedElement;
		selectedElement = newElement;
		// The event is fired after the assignment, so a listener that calls getSelectedElement
		// sees the new value.
		firePropertyChange("selectedElement", oldElement, selectedElement);
	}

	/**
	 * Package-visible: code in the same package that writes this field directly skips the property
	 * change notification.
	 */
	IBiologicalTable selectedElement;
	static final Logger logger = Logger.getLogger(DefaultBiologicalTableManager.class.getName());

	private final transient Object helper = new BiologicalTableManagerHelper(this);

}
