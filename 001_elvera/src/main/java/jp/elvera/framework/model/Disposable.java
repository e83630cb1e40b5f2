/*
 * Single-method contract for objects that can be told to dispose().
 */
package jp.elvera.framework.model;

public interface Disposable {
	public abstract void dispose();
}
