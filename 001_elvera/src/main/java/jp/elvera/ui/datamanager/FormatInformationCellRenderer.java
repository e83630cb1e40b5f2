package jp.elvera.ui.datamanager;

import jp.elvera.model.FormatModel;

/**
 * Draws a format information cell as the label that {@link FormatInformationCellEditor} shows.
 */
public class FormatInformationCellRenderer extends InformationCellRenderer {

	public FormatInformationCellRenderer() {
		this(false);
	}

	/**
	 * @param setUneditableColor whether unselected cells take the colour of uneditable columns
	 */
	public FormatInformationCellRenderer(boolean setUneditableColor) {
		// The label's model is only used on a double click, which a renderer never gets.
		super(setUneditableColor, FormatModel.class, new FormatInformationLabel(null));
	}
}
