/*
 * Rename dialog for a genome table that supplies the name check behind AbstractRenameWindow's OK
 * button. It rejects a blank name or one already in nameSet, each time with a warning dialog.
 */
package jp.elvera.ui.biologicaltables;

import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jp.elvera.ui.component.AbstractRenameWindow;

public class RenameBiologicalTable extends AbstractRenameWindow {

	private static final Logger LOGGER = Logger.getLogger(RenameBiologicalTable.class.getName());
	private static final String DIALOG_TITLE = "Rename Genome";
	/**
	 * Names already taken; a new name is accepted only if it is not in this set.
	 */
	private final Set<String> nameSet;

	public RenameBiologicalTable(
			JFrame parent,
			String platformID,
			Set<String> nameSet,
			String selectedName) {
		super(parent, DIALOG_TITLE, selectedName, "Genome Name");
		this.nameSet = nameSet;
		LOGGER.finest(nameSet.toString());
	}

	/**
	 * Returns true, meaning reject, for null, empty or already used names, each after a warning;
	 * returns false only for a non-empty name absent from nameSet. Example: with nameSet {"A"},
	 * "A" returns true and keeps the dialog open, while "B" returns false and is accepted.
	 */
	@Override
	protected boolean isPlatformNameExists(String newPlatformName) {
		boolean result = true;
		if (newPlatformName == null) {
			JOptionPane.showMessageDialog(this,
					"Platform name is blank. Please input platform name.",
					"Input platform name",
					JOptionPane.WARNING_MESSAGE);
		} else if (newPlatformName.isEmpty()) {
			JOptionPane.showMessageDialog(this,
					"Platform name is blank. Please input platform name.",
					"Input platform name",
					JOptionPane.WARNING_MESSAGE);
		} else if (nameSet.contains(newPlatformName)) {
			JOptionPane.showMessageDialog(this,
					newPlatformName + " already exists.",
					"Change platform name",
					JOptionPane.WARNING_MESSAGE);
		} else {
			result = false;
		}
		return result;
	}
}
