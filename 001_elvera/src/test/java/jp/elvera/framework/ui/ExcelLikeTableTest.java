/*
 * Drives ExcelLikeTable over an UndoableTableModel whose edits go to a Swing UndoManager. Each
 * operation acts on the cell chosen by changeSelection, so a cell is selected before every call.
 * split and countValues insert columns after the selected one, find moves the selection, and
 * replaceAll edits matching cells. A sorted table with a protected row shows that edits reach the
 * model row behind each view row.
 */
package jp.elvera.framework.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;

/**
 * The sheet editing of the platform and sample editors: splitting a column, counting values,
 * find and replace, each undoable.
 */
class ExcelLikeTableTest {

	@Test
	void splitsCountsFindsAndReplaces() {
		UndoableTableModel model = new UndoableTableModel(new Object[][] { { "a;b", "x" }, { "a", "y" }, { "a;b", "z" } },
				new Object[] { "c1", "c2" });
		UndoManager undo = new UndoManager();
		model.addUndoableEditListener(undo);
		ExcelLikeTable table = new ExcelLikeTable(model);

		table.changeSelection(0, 0, false, false);
		// Splitting column 0 on ";" inserts one column for the second parts, which is empty where
		// a cell had no separator, and moves c2 to index 2.
		table.split(";");
		assertEquals(3, model.getColumnCount());
		assertEquals("b", model.getValueAt(0, 1));
		assertEquals("", model.getValueAt(1, 1));
		assertEquals("a", model.getValueAt(0, 0));

		table.changeSelection(0, 1, false, false);
		// The counts go into a newly inserted column at index 2, pushing c2 further right.
		table.countValues();
		// "b" twice, the empty cell not counted.
		assertEquals("2", model.getValueAt(0, 2));
		assertEquals("", model.getValueAt(1, 2));

		table.changeSelection(0, 0, false, false);
		// With false, the search for Y matches the lower-case y, and the selection jumps there.
		assertTrue(table.find("Y", false));
		assertEquals(1, table.getSelectedRow());
		assertEquals(model.findColumn("c2"), table.getSelectedColumn());
		// With true the pattern is a regular expression, so only cells that are exactly a are
		// changed.
		table.replaceAll("^a$", "A", true);
		assertEquals("A", model.getValueAt(1, 0));

		assertEquals("A", model.getValueAt(2, 0));
		// The replacement is registered with the UndoManager, so one undo brings back the original
		// a.
		undo.undo();
		assertEquals("a", model.getValueAt(2, 0));
	}

	@Test
	void splitInASortedTableKeepsTheProtectedRowAsShown() {
		UndoableTableModel model = new UndoableTableModel(new Object[][] { { "a;b" }, { "c;d" } }, new Object[] { "c1" });
		// isRowEditable receives the row as shown, so only view row 0 is protected whatever the
		// sort.
		ExcelLikeTable table = new ExcelLikeTable(model) {
			@Override
			protected boolean isRowEditable(int row) {
				return row != 0;
			}
		};
		table.setAutoCreateRowSorter(true);
		// sorted down, "c;d" is shown in the protected first row
		table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.DESCENDING)));

		// Sorted descending, view row 0 shows model row 1, so the split leaves c;d alone and
		// splits a;b, shown at view row 1.
		table.changeSelection(0, 0, false, false);
		table.split(";");
		assertEquals("a", model.getValueAt(0, 0));
		assertEquals("c;d", model.getValueAt(1, 0));
	}

	@Test
	void deletingAColumnOutOfRangeDeletesTheLastOne() {
		UndoableTableModel model = new UndoableTableModel(new Object[][] { { "a", "b", "c" } }, new Object[] { "c1", "c2", "c3" });
		UndoManager undo = new UndoManager();
		model.addUndoableEditListener(undo);

		// An index below zero deletes the last column, c3.
		model.deleteColumn(-1);
		assertEquals(2, model.getColumnCount());
		assertEquals("c2", model.getColumnName(1));
		// An index past the end also deletes the last column, now c2.
		model.deleteColumn(5);
		assertEquals(1, model.getColumnCount());
		assertEquals("a", model.getValueAt(0, 0));
		// Undo restores c2 together with its cell value b.
		undo.undo();
		assertEquals("c2", model.getColumnName(1));
		assertEquals("b", model.getValueAt(0, 1));
	}
}
