package jp.elvera.ui.component.wizard;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The page flow of the Import Samples Wizard: Next and Import ask the page they leave and remember
 * it for Back, the buttons follow each page, Cancel tells the cancel listeners.
 */
class WizardTest {

	/** A page that names its next and import pages and may refuse to be left. */
	private static final class Page extends WizardPanelDescriptor {
		final Object next;
		final Object importPage;
		final boolean back;
		boolean leave = true;

		Page(String id, Object next, Object importPage, boolean back) {
			super(id, new JPanel());
			this.next = next;
			this.importPage = importPage;
			this.back = back;
		}

		@Override
		public Object getNextPanelDescriptor() {
			return next;
		}

		@Override
		public Object getImportPanelDescriptor() {
			return importPage;
		}

		@Override
		public boolean canBack() {
			return back;
		}

		@Override
		public boolean aboutToHidePanel() {
			return leave;
		}
	}

	@Test
	void pagesFollowNextImportAndBack() throws Exception {
		boolean[] canceled = new boolean[1];
		Page a = new Page("A", "B", null, false);
		Page b = new Page("B", "C", "C", true);
		Page c = new Page("C", null, null, true);
		Wizard wizard = onEdt(() -> {
			Wizard w = new Wizard();
			w.setTitle("wizard test");
			for (Page page : new Page[] { a, b, c }) {
				w.registerWizardPanel(page.getPanelDescriptorIdentifier(), page);
			}
			w.addCancelListener(() -> canceled[0] = true);
			w.setCurrentPanel("A");
			return w;
		});
		JDialog dialog = (JDialog) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JDialog && "wizard test".equals(((JDialog) w).getTitle())).findFirst().get();
		assertEquals("FTF", onEdt(() -> states(dialog)));

		click(dialog, Wizard.NEXT_TEXT);
		assertEquals(b, wizard.getModel().getCurrentPanelDescriptor());
		assertEquals("A", b.getBackPanelDescriptor());
		assertEquals("TTT", onEdt(() -> states(dialog)));

		// a page that refuses to be left keeps the wizard on it
		b.leave = false;
		click(dialog, Wizard.IMPORT_TEXT);
		assertEquals(b, wizard.getModel().getCurrentPanelDescriptor());
		b.leave = true;
		click(dialog, Wizard.IMPORT_TEXT);
		assertEquals(c, wizard.getModel().getCurrentPanelDescriptor());
		assertEquals("B", c.getBackPanelDescriptor());
		assertEquals("TFF", onEdt(() -> states(dialog)));

		click(dialog, Wizard.BACK_TEXT);
		assertEquals(b, wizard.getModel().getCurrentPanelDescriptor());

		assertFalse(canceled[0]);
		click(dialog, Wizard.CANCEL_TEXT);
		assertTrue(canceled[0]);
		assertFalse(dialog.isDisplayable());
	}

	private static void click(JDialog dialog, String text) throws Exception {
		onEdt(() -> {
			button(dialog, text).doClick();
			return null;
		});
	}

	/** The enabled states of Back, Next and Import, as T or F. */
	private static String states(JDialog dialog) {
		StringBuilder states = new StringBuilder();
		for (String text : new String[] { Wizard.BACK_TEXT, Wizard.NEXT_TEXT, Wizard.IMPORT_TEXT }) {
			states.append(button(dialog, text).isEnabled() ? 'T' : 'F');
		}
		return states.toString();
	}
}
