package jp.elvera.ui.component;

import java.io.Serializable;

import jp.elvera.framework.model.ISelectable;

/**
 * A string with a check state, for the check box lists. It shows as its text.
 */
public class SelectableString implements ISelectable, Serializable {

	private static final long serialVersionUID = 1L;

	private final String text;

	private boolean selected;

	/**
	 * Creates an unchecked entry.
	 * @param text the text
	 */
	public SelectableString(String text) {
		this(text, false);
	}

	/**
	 * @param text the text
	 * @param selected the check state
	 */
	public SelectableString(String text, boolean selected) {
		this.text = text;
		this.selected = selected;
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return text;
	}
}
