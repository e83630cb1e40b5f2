package jp.elvera.ui.component.deprecated;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * The reorderable containers: a subclass takes a child out through the internal removal.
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
}
