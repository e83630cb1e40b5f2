package jp.elvera.ui.component.deprecated;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The reorderable containers: a subclass takes a child out through the internal removal, a child
 * added to another container moves there, and in the pane a press on an unselected handle after a
 * drag only selects it.
 */
class ReorderableContainersTest {

	@Test
	void internalRemovalTakesTheChildOut() throws Exception {
		onEdt(() -> {
			AbstractReorderableContainer container = new AbstractReorderableContainer() {
			};
			JLabel a = new JLabel("a");
			container.addInternal(a);
			container.addInternal(new JLabel("b"));
			container.removeInternal(a);
			assertEquals(1, container.getComponentCount());
			assertNull(a.getParent());
			return null;
		});
	}

	@Test
	void aChildMovesToANewParent() throws Exception {
		onEdt(() -> {
			JPanel other = new JPanel();
			AbstractReorderableContainer container = new AbstractReorderableContainer() {
			};
			JLabel a = new JLabel("a");
			container.addInternal(a);
			other.add(a);
			assertEquals(0, container.getComponentCount());
			assertSame(other, a.getParent());

			ReorderablePane pane = new ReorderablePane();
			Block b = new Block("b");
			pane.add((ReorderablePane.Element) b);
			other.add(b);
			assertEquals(0, pane.getElements().length);
			assertSame(other, b.getParent());
			return null;
		});
	}

	@Test
	void aHandleJustSelectedAfterADragMovesNothing() throws Exception {
		Block a = new Block("a"), b = new Block("b"), c = new Block("c");
		JFrame frame = onEdt(() -> paneAfterADrag(a, b, c));
		try {
			onEdt(() -> {
				// the press only selects b, so neither the drag nor the release moves anything
				b.dispatchEvent(mouse(b, MouseEvent.MOUSE_PRESSED, 5));
				b.dispatchEvent(mouse(b, MouseEvent.MOUSE_DRAGGED, 40));
				b.dispatchEvent(mouse(b, MouseEvent.MOUSE_RELEASED, 40));
				return null;
			});
			assertTrue(b.isSelected());
			assertEquals(List.of(b, c, a), List.of(((ReorderablePane) b.getParent()).getElements()));
		} finally {
			onEdt(() -> {
				frame.dispose();
				return null;
			});
		}
	}

	/** Shows a, b and c in a pane and drags the selected a below c, giving b, c, a. */
	private static JFrame paneAfterADrag(Block a, Block b, Block c) {
		ReorderablePane pane = new ReorderablePane();
		for (Block block : new Block[] { a, b, c }) {
			pane.add((ReorderablePane.Element) block);
		}
		JFrame frame = new JFrame();
		frame.add(pane);
		frame.pack();
		frame.setVisible(true);
		a.setSelected(true);
		a.dispatchEvent(mouse(a, MouseEvent.MOUSE_PRESSED, 5));
		a.dispatchEvent(mouse(a, MouseEvent.MOUSE_DRAGGED, pane.getHeight() + 10));
		a.dispatchEvent(mouse(a, MouseEvent.MOUSE_RELEASED, pane.getHeight() + 10));
		assertEquals(List.of(b, c, a), List.of(pane.getElements()));
		return frame;
	}

	private static MouseEvent mouse(JComponent source, int id, int y) {
		return new MouseEvent(source, id, 0, MouseEvent.BUTTON1_DOWN_MASK, 5, y, 1, false);
	}

	/** An element that is its own handle, unselected at first. */
	private static class Block extends JLabel implements ReorderablePane.Element {
		private boolean selected;

		Block(String text) {
			super(text);
		}

		@Override
		public JComponent getHandleComponent() {
			return this;
		}

		@Override
		public JComponent getComponent() {
			return this;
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
			return getText();
		}
	}
}
