package jp.elvera.ui.datamanager;

import javax.swing.JLabel;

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
		super(setUneditableColor);
	}

	@Override
	protected JLabel createLabel(Object value) {
		return value instanceof FormatModel ? new FormatInformationLabel((FormatModel) value) : new JLabel();
	}
}
