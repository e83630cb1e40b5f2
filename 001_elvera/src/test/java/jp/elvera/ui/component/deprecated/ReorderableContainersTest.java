package jp.elvera.ui.component.deprecated;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The reorderable containers: a subclass takes a child out through the internal removal, and a
 * child added to another container moves there.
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
	}
}
