/*
 * Base for model objects: holds an ID, a name and a dirty flag. The ID and name setters fire
 * property changes, and toString returns only the name.
 */
package jp.elvera.framework.model;

import jp.elvera.framework.PropertyChangeObservable;

/**
 * <p>
 * 各データの抽象クラスを表します。
 * </p>
 * 
 */
public abstract class AbstractModel extends PropertyChangeObservable implements IModel {

	private String	ID;

	private String	name;

	private boolean	dirty;

	@Override
	public String getID() {
		return this.ID;
	}

	public void setID( final String ID ) {
		final String old = this.ID;
		this.ID = ID;
		this.firePropertyChange( "ID", old, this.ID ); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName( final String name ) {
		final String old = this.name;
		this.name = name;
		this.firePropertyChange( "name", old, this.name ); //$NON-NLS-1$
	}

	/**
	 * Sets the flag to true and nothing here clears it.
	 */
	protected void setDirty() {
		this.dirty = true;
	}

	protected boolean isDirty() {
		return this.dirty;
	}

	protected String getNameForLog() {
		// Example: name "A" and ID "x1" give "A(ID=x1)". Unset fields print as "null".
		return String.format( "%s(ID=%s)", this.name, this.ID ); //$NON-NLS-1$
	}

	/**
	 * このオブジェクトを示す文字列を返します。
	 * 
	 * @return このオブジェクトの名前
	 */
	@Override
	public String toString() {
		return this.name;
	}
}
