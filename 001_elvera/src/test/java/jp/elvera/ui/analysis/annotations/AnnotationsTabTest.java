package jp.elvera.ui.analysis.annotations;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.index;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.analysis.AnalysisTestData;
import jp.elvera.ui.analysis.WebSearchMenu;
import jp.elvera.ui.analysis.WebSearchProperty;
import jp.elvera.ui.analysis.information.InformationTabPanel;
import jp.elvera.ui.analysis.information.NotesFilesPanel;
import jp.elvera.ui.analysis.SelectedCheckBoxDnDList;

/**
 * The Annotations tab lists the platform's annotation of the series' measurements,
 * a web search of the platform is offered for a row with the row's values in its address, and the
 * notes typed in the Information tab are kept with the series.
 */
class AnnotationsTabTest {

	@TempDir
	Path dir;

	@Test
	void annotationsWebSearchAndNotes() throws Exception {
		ISeries series = AnalysisTestData.series(dir, "an-annotations " + System.nanoTime(), "No Normalization*",
				new float[][] { { 1 }, { 2 } }, "g1", "g2");
		AnalysisTestData.select(series);
		JFrame frame = SubioPlatform.getInstance().getMainFrame();

		// check the platform's "Gene" column
		AnnotationsTabPanel annotations = find(frame, AnnotationsTabPanel.class, p -> true);
		JTable table = onEdt(() -> {
			SelectedCheckBoxDnDList columns = find(annotations, SelectedCheckBoxDnDList.class, l -> index(l.getModel(), "Gene") >= 0);
			columns.setSelectedIndex(index(columns.getModel(), "Gene"));
			tip(annotations, "Check Selected").doClick();
			return find(annotations, JTable.class, t -> t.getRowCount() > 0);
		});
		assertEquals(List.of("P1 g1", "P2 g2"), List.of(table.getValueAt(0, 1) + " " + table.getValueAt(0, 2),
				table.getValueAt(1, 1) + " " + table.getValueAt(1, 2)));

		// a search of the platform, as the Edit window stores it, is offered in the row's menu
		// and gets the row's gene in its address
		AnnotationsWebSearchManager manager = new AnnotationsWebSearchManager(((SeriesImpl) series).getPlatformID());
		manager.saveSearchList(manager.getSearchFile(), List.of(new WebSearchProperty("Gene search", "http://localhost/q=[Gene]")));
		WebSearchMenu menu = onEdt(() -> new WebSearchMenu(manager, "P2"));
		assertNotNull(find(menu, JMenuItem.class, i -> "Gene search".equals(i.getText())));
		assertEquals("http://localhost/q=g2", manager.replaceColumnField("http://localhost/q=[Gene]", "P2"));

		// notes typed in the Information tab are stored when the field loses the focus
		InformationTabPanel information = find(frame, InformationTabPanel.class, p -> true);
		onEdt(() -> {
			JTextComponent notes = find(find(information, NotesFilesPanel.class, p -> true), JTextComponent.class, t -> true);
			notes.setText("an notes");
			for (FocusListener l : notes.getFocusListeners()) {
				l.focusLost(new FocusEvent(notes, FocusEvent.FOCUS_LOST));
			}
			return null;
		});
		assertEquals("an notes", series.getNote());
	}
}
