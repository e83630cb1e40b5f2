/*
 * Observable store of biological tables that can load and unload a table by string key.
 */
package jp.elvera.framework.model;

import jp.elvera.framework.IPropertyChangeObservable;
import jp.elvera.framework.IStore;

public interface IBiologicalTableManager extends IPropertyChangeObservable, IStore<IBiologicalTable> {

	public IBiologicalTable load(String key);

	public IBiologicalTable unload(String key);

}
