/*
 * Joins identity, naming and property-change observation into one common model base type.
 */
package jp.elvera.framework.model;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;
import jp.elvera.framework.IPropertyChangeObservable;

public interface IModel extends IIdentified, INamed, IPropertyChangeObservable
{}
