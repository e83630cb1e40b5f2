/*
 * Contract for a component that shows or hides one view: callers expand, collapse or toggle it,
 * query its state, and register DisclosureListener observers.
 */
package jp.elvera.framework.ui;

import javax.swing.JComponent;

import jp.elvera.framework.ui.event.DisclosureListener;

public interface DisclosurePane {
	
	public JComponent getView();
	public void setView(JComponent view);
	public void expand();
	public void collapse();
	public void toggle();
	public boolean isExpanded();
	
	public void addDisclosureListener(DisclosureListener listener);
	public void removeDisclosureListener(DisclosureListener listener);

}
