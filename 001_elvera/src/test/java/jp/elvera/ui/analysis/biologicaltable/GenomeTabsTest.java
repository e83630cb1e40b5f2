/*
 * Drives the running program through the genome features of the Analysis tab. A BED genome is
 * created for the selected organism and loaded through the biological table manager, and the tests
 * then poll and click through the genome and region tabs, the region-list save window, the
 * chromosome list, and the genome browser's track and dialogs. The program and its selection
 * models are shared singletons, so each test writes its own files under the temporary directory
 * and makes names unique with System.nanoTime. Swing state is read and changed inside onEdt.
 * Clicks that open a window are posted with invokeLater so that the test thread stays free to poll
 * for that window with waitFor.
 */
package jp.elvera.ui.analysis.biologicaltable;

import static jp.elvera.PluginTestSupport.field;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.index;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.selectRegion;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.type;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.viewItem;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.event.ChromSelectionModel;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.SaveRegionWindow;
import jp.elvera.framework.ui.chart.ColorBar;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.Organism;
import jp.elvera.model.ParameterImpl;
import jp.elvera.ui.RegionPanel;
import jp.elvera.ui.analysis.AnalysisGraphToolBar;
import jp.elvera.ui.analysis.AnalysisLowerTabbedPane;
import jp.elvera.ui.analysis.AnalysisTestData;
import jp.elvera.ui.analysis.SelectedCheckBoxDnDList;
import jp.elvera.ui.analysis.chromosome.ChromPanel;
import jp.elvera.ui.analysis.chromosome.ChromosomeTabPanel;
import jp.elvera.ui.analysis.chromosome.SelectableChrom;
import jp.elvera.ui.analysis.chart.genomebrowser.GenomeBrowserPanel;
import jp.elvera.ui.analysis.chart.genomebrowser.ParameterColorBarEditor;
import jp.elvera.ui.analysis.region.RegionTabPanel;
import jp.elvera.ui.component.CheckBoxDnDList;
import jp.elvera.ui.datamanager.windows.DataManagerTestData;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * A genome loaded from the Genome menu adds the Genome and Chromosome tabs to
 * the Analysis tab, the Genome tab lists its entries and saves the selected ones as a region list,
 * which, selected, gets the Regions tab; the genome browser shows the genome.
 */
class GenomeTabsTest {

	/**
	 * JUnit gives each test a fresh temporary directory, and the BED files written here and by
	 * showBrowser go into it.
	 */
	@TempDir
	Path dir;

	@Test
	void loadedGenomeIsListedAndBrowsed() throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		// The organism is selected first because its ID is passed to createGenome below.
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("an-genome"));
		// a BED table of six columns imported as New Genome does
		String id = DataManagerTestData.createGenome("an-genome " + System.nanoTime(), DataManagerTestData.write(dir, "genes.bed",
				"chr1\t100\t200\tgeneA\t0\t+", "chr1\t300\t400\tgeneB\t0\t-", "chr2\t50\t80\tgeneC\t0\t+"), 6,
				organism.getID());

		onEdt(() -> SubioPlatform.getInstance().getBiologicalTableManager().load(id));
		AnalysisLowerTabbedPane tabs = find(frame, AnalysisLowerTabbedPane.class, t -> true);
		// The Genome and Chromosome tabs appear only after the load, so the test polls for both
		// instead of reading the pane at once.
		waitFor(() -> tabs.indexOfTab("Genome") >= 0 && tabs.indexOfTab("Chromosome") >= 0);
		BiologicalTableTabPanel genomeTab = find(frame, BiologicalTableTabPanel.class, p -> true);
		// the entries are listed with the checked column
		JTable entries = onEdt(() -> {
			SelectedCheckBoxDnDList columnList = find(genomeTab, SelectedCheckBoxDnDList.class, l -> true);
			// Only the name column is checked, so the entry table shows it. index finds that
			// column's position in the list's model.
			columnList.setSelectedIndex(index(columnList.getModel(), "name"));
			tip(genomeTab, "Check Selected").doClick();
			// The table is picked by having rows, which passes over any empty table in the panel.
			return find(genomeTab, JTable.class, t -> t.getRowCount() > 0);
		});
		List<Object> names = new ArrayList<>();
		// The test does not rely on row order: each name is read through the column index found
		// from the "name" identifier, and the list is sorted before the comparison.
		for (int row = 0; row < entries.getRowCount(); row++) {
			names.add(entries.getValueAt(row, entries.getColumnModel().getColumnIndex("name")));
		}
		names.sort(null);
		assertEquals(List.of("geneA", "geneB", "geneC"), names);

		// the entries of chr1, selected, are saved as a region list
		onEdt(() -> {
			IBiologicalTable genome = SubioPlatform.getInstance().getBiologicalTableManager().getSelectedElement();
			// Every entry of chr1, here geneA and geneB, becomes the genome's selection, and the
			// save button then stores that selection as a region list.
			genome.getSelectionModel().setSelection(Arrays.stream(genome.getEntries("chr1"))
					.map(BiologicalEntrySelection::new).toArray(BiologicalEntrySelection[]::new));
			return null;
		});
		// The click is posted rather than run through onEdt, so the test thread returns at once
		// and polls for the save window below.
		SwingUtilities.invokeLater(() -> tip(genomeTab, "Save a Region List").doClick());
		waitFor(() -> showing(SaveRegionWindow.class) != null);
		// The nanoTime suffix keeps the region list's name distinct from lists saved by earlier
		// runs in the same program.
		String regions = "an-regions " + System.nanoTime();
		onEdt(() -> {
			Window window = showing(SaveRegionWindow.class);
			type(find(window, JTextField.class, t -> true), regions);
			button(window, "Create").doClick();
			return null;
		});
		// The region panel is taken from the platform's component map by its key. The list
		// returned for the new name must hold only the two chr1 entries, since geneC on chr2 was
		// never selected.
		RegionPanel regionPanel = (RegionPanel) SubioPlatform.getInstance().getComponentMap().get("regionPanel");
		IRegion saved = onEdt(() -> selectRegion(regionPanel, regions));
		assertEquals(List.of("geneA", "geneB"),
				Arrays.stream(saved.getEntries("chr1")).map(IBiologicalEntry::getName).sorted().collect(Collectors.toList()));
		// the selected region list gets the Regions tab, which lists its entries
		waitFor(() -> tabs.indexOfTab("Regions") >= 0);
		RegionTabPanel regionTab = find(frame, RegionTabPanel.class, p -> true);
		assertEquals(2, (int) onEdt(() -> {
			SelectedCheckBoxDnDList columnList = find(regionTab, SelectedCheckBoxDnDList.class, l -> true);
			// Every column in the list is selected and then checked, so the region table gets
			// rows. The count of 2 is the two chr1 entries of the saved list.
			columnList.setSelectionInterval(0, columnList.getModel().getSize() - 1);
			tip(regionTab, "Check Selected").doClick();
			return find(regionTab, JTable.class, t -> t.getRowCount() > 0).getRowCount();
		}));
		// with the Regions tab turned off in the View menu, selecting another region list keeps it off
		String others = "an-regions2 " + System.nanoTime();
		onEdt(() -> {
			// The View item is a toggle. This click turns the Regions tab off, and the second
			// click further down turns it back on.
			viewItem(frame, "Regions Tab").doClick();
			return null;
		});
		SwingUtilities.invokeLater(() -> tip(genomeTab, "Save a Region List").doClick());
		waitFor(() -> showing(SaveRegionWindow.class) != null);
		onEdt(() -> {
			Window window = showing(SaveRegionWindow.class);
			type(find(window, JTextField.class, t -> true), others);
			button(window, "Create").doClick();
			return null;
		});
		// Here -1 means the pane has no Regions tab even though a new region list has just been
		// selected.
		assertEquals(-1, (int) onEdt(() -> {
			selectRegion(regionPanel, others);
			return tabs.indexOfTab("Regions");
		}));
		onEdt(() -> {
			viewItem(frame, "Regions Tab").doClick();
			return null;
		});
		// Turned back on, the tab returns after some delay, so the test polls for it.
		waitFor(() -> tabs.indexOfTab("Regions") >= 0);

		AnalysisGraphToolBar toolBar = find(frame, AnalysisGraphToolBar.class, t -> true);
		// The main tabbed pane is set to its first tab before Genome View is clicked, and the
		// first component of the view container is taken as the chart that is shown.
		Component shown = onEdt(() -> {
			((JTabbedPane) SubioPlatform.getInstance().getComponentMap().get("mainTabbedPane")).setSelectedIndex(0);
			tip(toolBar, "Genome View").doClick();
			return toolBar.getViewContainer().getComponent(0);
		});
		assertTrue(shown instanceof GenomeBrowserPanel);
		// The chart image is made only once layout has given the browser a width, because the
		// image must be exactly that wide.
		waitFor(() -> shown.getWidth() > 0);
		BufferedImage image = onEdt(() -> (BufferedImage) ((IChartPanel) shown).createChartImage());
		assertEquals(shown.getWidth(), image.getWidth());
	}

	@Test
	void chromosomeTabShowsTheCheckedChromosomesAfterTheyAreReordered() throws Exception {
		JFrame frame = ProgramDriver.startProgram();
		Organism organism = onEdt(() -> DataManagerTestData.selectOrganism("an-chrom"));
		String id = DataManagerTestData.createGenome("an-chrom " + System.nanoTime(), DataManagerTestData.write(dir, "chroms.bed",
				"chr1\t100\t200\tgeneA\t0\t+", "chr2\t50\t80\tgeneC\t0\t+"), 6, organism.getID());
		onEdt(() -> SubioPlatform.getInstance().getBiologicalTableManager().load(id));
		AnalysisLowerTabbedPane tabs = find(frame, AnalysisLowerTabbedPane.class, t -> true);
		waitFor(() -> tabs.indexOfTab("Chromosome") >= 0);
		ChromosomeTabPanel chromTab = find(frame, ChromosomeTabPanel.class, p -> true);
		// chr2 unchecked in the chromosome list, then dragged to its top
		List<String> shown = onEdt(() -> {
			// The model is cast to DefaultListModel so its items can be changed and moved in
			// place.
			DefaultListModel<SelectableChrom> chroms = (DefaultListModel<SelectableChrom>) find(chromTab, CheckBoxDnDList.class, l -> true).getModel();
			int i = 0;
			// This is a linear search for chr2. The BED file has a chr2 line, so the loop ends.
			while (!chroms.get(i).getChromPosition().getChrom().equals("chr2")) {
				i++;
			}
			SelectableChrom chr2 = chroms.get(i);
			// Unchecking the item and then setting it back at the same index makes the model
			// report a change there. Removing it and adding it at index 0 then stands in for
			// dragging it to the top.
			chr2.setSelected(false);
			chroms.setElementAt(chr2, i);
			chroms.remove(i);
			chroms.add(0, chr2);
			// Only ChromPanels left visible are counted, so the unchecked chr2 must be hidden even
			// though it now heads the list.
			return ProgramDriver.findAll(chromTab, ChromPanel.class).stream().filter(Component::isVisible)
					.map(p -> p.getChromPosition().getChrom()).collect(Collectors.toList());
		});
		assertEquals(List.of("chr1"), shown);
	}

	@Test
	void colorRangePreviewedAndCancelledIsUndone() throws Exception {
		ISeries series = AnalysisTestData.series(dir, "an-browser " + System.nanoTime(), "No Normalization*",
				new float[][] { { 1, 2 }, { 4, 3 } });
		AnalysisTestData.select(series);
		GenomeBrowserPanel browser = showBrowser("chr1\t100\t200\tgeneA\t0\t+");
		// the sample groups drawn as heat maps, as chosen in a sample group's graph settings
		doubleClick(find(browser, JLabel.class, l -> "Double-click to change graph settings.".equals(l.getToolTipText())));
		onEdt(() -> {
			JDialog settings = dialog("Track Settings");
			// The combo is recognised by Bar Graph being its first item, and index 1 picks the
			// style that follows it.
			find(settings, JComboBox.class, c -> "Bar Graph".equals(String.valueOf(c.getItemAt(0)))).setSelectedIndex(1);
			button(settings, "Save").doClick();
			return null;
		});
		// a new upper value previewed in the color settings and then cancelled
		ColorBar colorBar = find(browser, ColorBar.class, c -> true);
		// This is the colour range before the dialog opens, kept so it can be compared after
		// Cancel.
		IColorRange before = onEdt(colorBar::getModel);
		doubleClick(colorBar);
		IColorRange previewed = onEdt(() -> {
			JDialog settings = dialog("Color Settings");
			// Doubling the upper value makes sure the typed value differs from the current one, so
			// the preview visibly changes the bar's model.
			type(find(settings, JTextField.class, t -> true), String.valueOf(before.getUpperValue() * 2));
			button(settings, "Preview").doClick();
			// The model is read between Preview and Cancel, so it holds the previewed range.
			IColorRange shown = colorBar.getModel();
			button(settings, "Cancel").doClick();
			return shown;
		});
		assertEquals(before.getUpperValue() * 2, previewed.getUpperValue());
		// The restored model is read only once no dialog is showing any more.
		waitFor(() -> dialog(null) == null);
		assertEquals(before, onEdt(colorBar::getModel));
	}

	@Test
	void signalPickedBeforeADataSetIsSelectedIsShown() throws Exception {
		ISeries series = AnalysisTestData.series(dir, "an-signal " + System.nanoTime(), "No Normalization*",
				new float[][] { { 1, 2 }, { 4, 3 } });
		GenomeBrowserPanel browser = showBrowser("chr1\t100\t200\tgeneA\t0\t+");
		// the new series has no data set selected; its raw signal is picked in the browser
		JComboBox<?> signals = find(browser, JComboBox.class, c -> c.getItemAt(0) instanceof SignalKind);
		waitFor(signals::isShowing);
		IColorRange shown = onEdt(() -> {
			signals.setSelectedItem(SignalKind.CH1_RAW_SIGNAL);
			return find(browser, ColorBar.class, c -> true).getModel();
		});
		// With no data set selected, the bar must show the series' own colour range for the
		// channel-1 raw signal.
		assertEquals(series.getSignalColorRangeMap().getColorRange(SignalKind.CH1_RAW_SIGNAL), shown);
	}

	@Test
	void colorSettingsOfADataSetWithAHiddenFirstParameterShowTheOfferedOne() throws Exception {
		DatasetImpl dataset = new DatasetImpl("D1", "d1");
		// Time comes first in the list but is built with false, and Dose with true and marked as
		// coloured, so the editor has to skip past the first parameter.
		ParameterImpl hidden = new ParameterImpl("Time", false);
		ParameterImpl shown = new ParameterImpl("Dose", true);
		shown.setColored(true);
		dataset.getParameterList().addAll(List.of(hidden, shown));
		// the color settings opened without a chosen parameter offer only the shown one
		ParameterColorBarEditor editor = onEdt(() -> new ParameterColorBarEditor(dataset));
		assertEquals(shown, editor.getSelectedParameter());
		// The editor's private colorBar must hold the same parameter in its own selectedParameter
		// field, which field reads by name.
		assertEquals(shown, field(field(editor, "colorBar"), "selectedParameter"));
	}

	@Test
	void zoomingOutWhileATrackIsDrawnShowsTheWiderWindows() throws Exception {
		// The program is started and an organism is selected because showBrowser creates its
		// genome for the selected organism.
		ProgramDriver.startProgram();
		onEdt(() -> DataManagerTestData.selectOrganism("an-zoom"));
		GenomeBrowserPanel browser = showBrowser("chr1\t100\t200\tgeneA\t0\t+");
		// The track is found by its simple class name, since the test refers to it only as a
		// Component.
		Component track = find(browser, Component.class, c -> c.getClass().getSimpleName().equals("BiologicalTableTrack"));
		// The first drawing covers 0–400, a width of 400.
		select(track, new ChromPosition("chr1", 0, 400));
		// panned at the same width, and zoomed out by two once that drawing is finished and its
		// result waits on the event queue
		onEdt(() -> {
			// The pan to 400–800 keeps that width. The nested task is queued behind it and spins
			// on the event thread until the track's worker is done, then sleeps 200 ms. Since the
			// event thread is busy all that time, the worker's completion stays queued, so the
			// zoom-out to 0–800, twice the width, is set while the pan's result is still pending.
			ChromSelectionModel.INSTANCE.setSelected(new ChromPosition("chr1", 400, 800));
			SwingUtilities.invokeLater(() -> {
				SwingWorker<?, ?> worker = (SwingWorker<?, ?>) field(track, "worker");
				while (!worker.isDone()) {
					Thread.onSpinWait();
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				ChromSelectionModel.INSTANCE.setSelected(new ChromPosition("chr1", 0, 800));
			});
			return null;
		});
		// With null, no selection is set, and select only waits for the drawing that the zoom-out
		// started.
		BufferedImage zoomed = select(track, null);
		// the same range drawn afresh, after another chromosome
		select(track, new ChromPosition("chr2", 0, 800));
		BufferedImage fresh = select(track, new ChromPosition("chr1", 0, 800));
		// getRGB over the whole image returns every pixel as an int array. The fresh image's size
		// is used for both images, so the two are compared pixel for pixel.
		assertTrue(Arrays.equals(zoomed.getRGB(0, 0, fresh.getWidth(), fresh.getHeight(), null, 0, fresh.getWidth()),
				fresh.getRGB(0, 0, fresh.getWidth(), fresh.getHeight(), null, 0, fresh.getWidth())));
	}

	/** The genome browser, shown for a new genome of the selected organism with these BED lines. */
	private GenomeBrowserPanel showBrowser(String... bed) throws Exception {
		// Each call writes genes.bed anew and creates a genome, named with nanoTime, for whichever
		// organism is currently selected. OrganismSelectionModel must therefore hold one already.
		String id = DataManagerTestData.createGenome("an-browser " + System.nanoTime(), DataManagerTestData.write(dir,
				"genes.bed", bed), 6, OrganismSelectionModel.INSTANCE.getSelected().getID());
		onEdt(() -> SubioPlatform.getInstance().getBiologicalTableManager().load(id));
		AnalysisGraphToolBar toolBar = find(SubioPlatform.getInstance().getMainFrame(), AnalysisGraphToolBar.class, t -> true);
		// The test polls until Genome View is enabled, since clicking it earlier would not show
		// the browser.
		waitFor(() -> tip(toolBar, "Genome View").isEnabled());
		return onEdt(() -> {
			((JTabbedPane) SubioPlatform.getInstance().getComponentMap().get("mainTabbedPane")).setSelectedIndex(0);
			tip(toolBar, "Genome View").doClick();
			return (GenomeBrowserPanel) toolBar.getViewContainer().getComponent(0);
		});
	}

	/** Selects the position (none for null) and returns the track's image once it is drawn. */
	private static BufferedImage select(Component track, ChromPosition position) throws Exception {
		// A null position sets no selection, and only the wait below runs.
		if (position != null) {
			onEdt(() -> {
				ChromSelectionModel.INSTANCE.setSelected(position);
				return null;
			});
		}
		// A track counts as drawn when it has a cached image and either has no worker or its
		// worker is done. The worker may be null, so it is checked before the cast.
		waitFor(() -> field(track, "cachedImage") != null
				&& (field(track, "worker") == null || ((SwingWorker<?, ?>) field(track, "worker")).isDone()));
		return onEdt(() -> (BufferedImage) field(track, "cachedImage"));
	}

	private static void doubleClick(Component c) throws Exception {
		// The event is a MOUSE_CLICKED at (1, 1) with click count 2 and BUTTON1, posted through
		// invokeLater. The method returns once any dialog is showing.
		SwingUtilities.invokeLater(() -> c.dispatchEvent(
				new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 2, false, MouseEvent.BUTTON1)));
		waitFor(() -> dialog(null) != null);
	}

	/** The showing dialog of that title (any title for null), or null. */
	private static JDialog dialog(String title) {
		// Window.getWindows also returns hidden windows, so isShowing filters them out, and the
		// first match in that order is returned.
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing() && (title == null || title.equals(((JDialog) window).getTitle()))) {
				return (JDialog) window;
			}
		}
		return null;
	}
}
