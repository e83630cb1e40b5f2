/*
 * Runs the one-to-all comparison on three groups of two samples, counts the DEGs of each group
 * against G1, then saves the DEG lists and checks the members of G2's list. The calls that touch
 * the frame run on the Swing event thread, and the test polls until results and saved lists
 * appear.
 */
package jp.elvera.basicplugins.allpairs;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.elvera.basicplugins.TestSeries;
import jp.elvera.framework.model.IMeasurementList;

class CompareOneToAllPluginTest {

	@Test
	void comparesEveryGroupWithTheFirstAndSavesTheDegLists() throws Exception {
		TestSeries data = new TestSeries(ComparePairsPluginTest.SIGNALS, 2, 2, 2);
		CompareOneToAllPlugin plugin = TestSeries.plugin(CompareOneToAllPlugin.class);
		// two-fold change in both directions and Student's t-test at P < 0.05
		plugin.useFilter = true;
		plugin.correctionMode = Direction.UP_AND_DOWN;
		plugin.unpairedOnly = true;
		CompareOneToAllFrame[] frame = new CompareOneToAllFrame[1];
		// execute opens the frame, and the run action starts the comparison. The results arrive
		// later, so the await below polls for them.
		SwingUtilities.invokeAndWait(() -> {
			plugin.execute(null);
			frame[0] = showing(CompareOneToAllFrame.class);
			new RunAction2(frame[0]).actionPerformed(null);
		});
		TestSeries.await(() -> frame[0].resultList.size() == 3);

		// G1, the reference, is compared with itself too
		Map<String, Integer> degs = new HashMap<>();
		frame[0].resultList.forEach(r -> degs.put(r.getGroup().getName() + "/" + r.getReferenceGroup().getName(), r.getDegCount()));
		assertEquals(Map.of("G1/G1", 0, "G2/G1", 2, "G3/G1", 1), degs);

		SwingUtilities.invokeAndWait(() -> frame[0].saveDEGListsAction.actionPerformed(new ActionEvent(frame[0], 0, "")));
		// Saving also finishes after the action returns, so the test waits for the added lists
		// before reading them.
		TestSeries.await(() -> data.added.size() == 2);
		IMeasurementList g2 = data.added.stream().filter(l -> l.getName().equals("DEGs @[G2] against [G1]")).findFirst().get();
		assertEquals(Set.of("M1", "M3"), TestSeries.ids(g2));
		// Disposed on the event thread, like the other calls that touch the frame.
		SwingUtilities.invokeAndWait(plugin::dispose);
	}
}
