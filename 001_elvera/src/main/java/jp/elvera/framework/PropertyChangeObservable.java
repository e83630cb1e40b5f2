/*
 * Gives subclasses property-change notification by delegating every listener operation to one
 * PropertyChangeSupport built in the constructor. Listeners can register for all properties or for
 * a single named property, and getPropertyChangeListeners returns them in the same two groups.
 * Subclasses report changes through the protected firePropertyChange overloads, which pass the old
 * and new values to the support object unchanged.
 */
package jp.elvera.framework;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * プロパティ変更を監視するクラス
 */
public abstract class PropertyChangeObservable implements IPropertyChangeObservable {
	//
	//プロパティ
	//
	/// 変更箇所通知サポート
	private final PropertyChangeSupport changeSupport;
	
	/**
	 * コンストラクタ
	 */
	public PropertyChangeObservable() {
		// The support object is given this instance, so events delivered to listeners name the
		// observable subclass as their source.
		changeSupport = new ObservableChangeSupport(this);
	}

	//
	//インターフェースの実装
	//
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
		return changeSupport.getPropertyChangeListeners(propertyName);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public PropertyChangeListener[] getPropertyChangeListeners() {
		return changeSupport.getPropertyChangeListeners();
	}
	
	//
	//フレームワーク
	//
	/**
	 * Object型のプロパティ値が変更された時に呼び出すメソッド
	 * このイベントを受け取る側では参照であることを考慮
	 * @param propertyName プロパティの名前
	 * @param oldValue 旧プロパティ値
	 * @param newValue 新プロパティ値
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Listeners receive the old and new references themselves, so they see the current state
		// of the objects rather than a snapshot.
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	/**
	 * int型のプロパティ値が変更された時に呼び出すメソッド
	 * @param propertyName プロパティの名前
	 * @param oldValue 旧プロパティ値
	 * @param newValue 新プロパティ値
	 */
	protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
		// The int and boolean overloads let subclasses report primitive values without boxing them
		// first.
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	/**
	 * boolean型のプロパティ値が変更された時に呼び出すメソッド
	 * @param propertyName プロパティの名前
	 * @param oldValue 旧プロパティ値
	 * @param newValue 新プロパティ値
	 */
	protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
