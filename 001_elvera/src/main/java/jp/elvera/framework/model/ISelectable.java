/*
 * Exposes a read-write selected flag for objects that can be picked.
 */
package jp.elvera.framework.model;

public interface ISelectable
{
	public boolean isSelected();
	public void setSelected(boolean isSelected);
}
