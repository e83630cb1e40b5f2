/*
 * Starts the program, then clicks the View menu's Datasheet Tab and Line Graph View items once to
 * hide the Analysis tab's Datasheet tab and Line Graph button, and once more to bring them back.
 * Each round of clicks runs on the event dispatch thread together with its reads, which come back
 * as one list so that a single assertion checks them all.
 */
package jp.elvera.ui.analysis;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.viewItem;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * The View menu's items hide and show the Analysis tab's Datasheet tab and Line
 * Graph button, and the choice is kept in the settings.
 */
class ViewMenuTest {

	@Test
	void viewMenuItemsHideAndShowTheTabAndTheChartButton() throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		AnalysisLowerTabbedPane tabs = find(frame, AnalysisLowerTabbedPane.class, t -> true);
		AbstractButton lineGraph = tip(frame, "Line Graph");

		List<Object> hidden = onEdt(() -> {
			viewItem(frame, "Datasheet Tab").doClick();
			viewItem(frame, "Line Graph View").doClick();
			return List.of(tabs.indexOfTab("Datasheet"), lineGraph.isVisible(),
					ViewVisibilityModel.INSTANCE.isVisible(ViewVisibilityModel.DATASHEET_TAB_ENABLED));
		});
		// indexOfTab gives -1 for a tab the pane no longer holds. The third value comes from the
		// shared ViewVisibilityModel singleton, so the menu click has to reach that model and not
		// only the widgets.
		assertEquals(List.of(-1, false, false), hidden);

		// The same two items act as toggles. Clicked again, they put the tab back at its fixed
		// DATASHEET_INDEX rather than at the end of the pane.
		List<Object> shown = onEdt(() -> {
			viewItem(frame, "Datasheet Tab").doClick();
			viewItem(frame, "Line Graph View").doClick();
			return List.of(tabs.indexOfTab("Datasheet"), lineGraph.isVisible());
		});
		assertEquals(List.of(AnalysisLowerTabbedPane.DATASHEET_INDEX, true), shown);
	}
}
