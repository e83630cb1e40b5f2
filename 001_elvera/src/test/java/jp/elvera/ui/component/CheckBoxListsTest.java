package jp.elvera.ui.component;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

/**
 * The check box list of the sample panel's column headers: a click on the box toggles an item and
 * reports a change, a move reports a removal then an insertion (the sample table moves its column
 * by them); and the comparator that sorts table texts by the value of their digits.
 */
class CheckBoxListsTest {

	@Test
	void toggleReportsAChangeAndMoveARemovalThenAnInsertion() throws Exception {
		List<String> events = new ArrayList<>();
		DefaultListModel<SelectableString> model = new DefaultListModel<>();
		for (String name : new String[] { "a", "b", "c", "d" }) {
			model.addElement(new SelectableString(name, true));
		}
		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				events.add("added " + e.getIndex0());
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				events.add("removed " + e.getIndex0());
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				events.add("changed " + e.getIndex0());
			}
		});
		onEdt(() -> {
			CheckBoxDnDList list = new CheckBoxDnDList(model);
			list.setSize(200, 100);
			Rectangle box = list.getCellBounds(1, 1);
			MouseEvent click = new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, box.x + 2, box.y + 2, 1, false);
			for (MouseListener l : list.getMouseListeners()) {
				l.mouseClicked(click);
			}
			// "a" dropped before "d"
			list.moveItems(new int[] { 0 }, 3);
			return null;
		});
		assertTrue(!model.get(0).isSelected() && "b".equals(model.get(0).getText()));
		assertEquals(Arrays.asList("changed 1", "removed 0", "added 2"), events);
		assertEquals("[b, c, a, d]", Arrays.toString(model.toArray()));
	}

	@Test
	void digitsSortByTheirValue() {
		List<String> values = new ArrayList<>(Arrays.asList("gene10", "10", "gene2", "1.5", "2"));
		values.sort(new DigitFormatStringComparator());
		assertEquals(Arrays.asList("1.5", "2", "10", "gene2", "gene10"), values);
	}
}
