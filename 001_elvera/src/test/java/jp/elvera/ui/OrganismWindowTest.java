/*
 * Works the Edit Organisms window: two rows are added, named by cell edits and the window closed,
 * then the stored list is read through OrganismDao. A second window deletes one of them, and the
 * test waits until the stored list no longer has it.
 */
package jp.elvera.ui;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.OrganismDao;
import jp.elvera.model.Organism;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * The Edit Organisms window adds, renames and deletes an organism, and refuses a name in use.
 */
class OrganismWindowTest {

	@Test
	void organismIsAddedRenamedAndDeleted() throws Exception {
		DataManagerTestData.selectOrganism("dm-organism");
		// A nanoTime suffix keeps this name apart from organisms left by earlier runs.
		String name = "dm-organism " + System.nanoTime();
		OrganismWindow window = onEdt(() -> new OrganismWindow(null, organisms()));
		JTable table = find(window, JTable.class, t -> true);

		onEdt(() -> {
			button(window, "Add").doClick();
			button(window, "Add").doClick();
			// The two added rows are taken to be the last two rows of the table.
			int row = table.getRowCount() - 2;
			rename(table, row, name);
			rename(table, row + 1, name + " Rat");
			// A name in use is refused, also after a rename.
			rename(table, row + 1, name);
			button(window, "Close").doClick();
			return null;
		});
		assertTrue(organisms().stream().anyMatch(o -> name.equals(o.getName())));
		assertTrue(organisms().stream().anyMatch(o -> (name + " Rat").equals(o.getName())));

		OrganismWindow second = onEdt(() -> new OrganismWindow(null, organisms()));
		JTable secondTable = find(second, JTable.class, t -> true);
		// Started before Delete, because the confirmation dialog is modal and would hold up the
		// event-thread call.
		Thread answer = ProgramDriver.answerNextDialog(null);
		onEdt(() -> {
			for (int row = 0; row < secondTable.getRowCount(); row++) {
				if (name.equals(((Organism) secondTable.getValueAt(row, 0)).getName())) {
					secondTable.setRowSelectionInterval(row, row);
				}
			}
			button(second, "Delete").doClick();
			return null;
		});
		answer.join();
		// Polled, since the stored list may change only after the dialog has been answered.
		waitFor(() -> organisms().stream().noneMatch(o -> name.equals(o.getName())));
		assertFalse(organisms().stream().anyMatch(o -> name.equals(o.getName())));
	}

	private static void rename(JTable table, int row, String name) {
		// Editing through the cell editor and stopCellEditing passes the value to the table as a
		// typed edit does.
		table.editCellAt(row, 0);
		((JTextField) table.getEditorComponent()).setText(name);
		table.getCellEditor().stopCellEditing();
	}

	private static List<Organism> organisms() {
		// A fresh DAO is opened and closed on each call, so every check reads the current stored
		// list.
		OrganismDao dao = DaoFactory.createOrganismDao();
		try {
			dao.open();
			return dao.getOrganismList();
		} finally {
			dao.close();
		}
	}
}
