package jp.elvera.ui.datamanager.windows;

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
		// The label's information is only used on a double click, which a renderer never gets.
		super(setUneditableColor, SampleImportInformation.class, new SampleImportInformationLabel(null));
	}
}
