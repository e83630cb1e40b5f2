package jp.elvera.ui.datamanager.windows;

import javax.swing.JLabel;

import jp.elvera.model.SampleImportInformation;
import jp.elvera.ui.datamanager.InformationCellRenderer;
import jp.elvera.ui.datamanager.SampleImportInformationLabel;

/**
 * Draws a sample import information cell as the label that
 * {@link SampleImportInformationCellEditor} shows.
 */
public class SampleImportInformatioinCellRenderer extends InformationCellRenderer {

	public SampleImportInformatioinCellRenderer() {
		this(false);
	}

	/**
	 * @param setUneditableColor whether unselected cells take the colour of uneditable columns
	 */
	public SampleImportInformatioinCellRenderer(boolean setUneditableColor) {
		super(setUneditableColor);
	}

	@Override
	protected JLabel createLabel(Object value) {
		return value instanceof SampleImportInformation
				? new SampleImportInformationLabel((SampleImportInformation) value) : new JLabel();
	}
}
