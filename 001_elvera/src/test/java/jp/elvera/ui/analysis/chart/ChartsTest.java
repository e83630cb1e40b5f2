package jp.elvera.ui.analysis.chart;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.chart.ColorByParameterWindow;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.ParameterImpl;
import jp.elvera.ui.analysis.AnalysisGraphToolBar;
import jp.elvera.ui.analysis.AnalysisTestData;
import jp.elvera.ui.component.chart.ColorBlockPanel;
import jp.elvera.ui.datamanager.windows.ProgramDriver;

/**
 * The chart buttons of the Analysis tab show the line graph and the scatter plots of
 * measurements and of samples of a loaded series, and Save Graph Image writes the shown chart as
 * a PNG file. The line graph's colour blocks are painted anew for a new data set.
 */
class ChartsTest {

	@TempDir
	Path dir;

	@Test
	void chartsAreShownAndSavedAsImages() throws Exception {
		ISeries series = AnalysisTestData.series(dir, "an-charts " + System.nanoTime(), "No Normalization*",
				new float[][] { { 1, 2 }, { 4, 3 }, { 8, 16 } });
		AnalysisTestData.select(series);
		JFrame frame = SubioPlatform.getInstance().getMainFrame();
		AnalysisGraphToolBar toolBar = find(frame, AnalysisGraphToolBar.class, t -> true);
		Container view = toolBar.getViewContainer();

		for (String[] chart : new String[][] { { "Scatter Plot (Measurements)", ScatterPlotOfMeasurementsPanel.class.getName() },
				{ "Scatter Plot (Samples)", ScatterPlotOfSamplesPanel.class.getName() },
				{ "Line Graph", LineGraphPanel.class.getName() } }) {
			Component shown = onEdt(() -> {
				tip(toolBar, chart[0]).doClick();
				return view.getComponent(0);
			});
			assertEquals(chart[1], shown.getClass().getName());
			waitFor(() -> shown.getWidth() > 0);
			BufferedImage image = onEdt(() -> (BufferedImage) ((IChartPanel) shown).createChartImage());
			assertTrue(image.getWidth() > 0 && image.getHeight() > 0, chart[0]);
		}

		// Color by Parameter on a data set whose parameters are all hidden offers none and draws
		// nothing, instead of failing
		IDataset dataset = SubioPlatform.getInstance().getSeriesManager().getSelectedDataset();
		assertTrue(dataset.getParameters().length > 0 && dataset.getSampleGroups().length > 0);
		IParameter hidden = onEdt(() -> {
			for (IParameter parameter : dataset.getParameters()) {
				((ParameterImpl) parameter).setVisible(false);
			}
			ColorByParameterWindow window = new ColorByParameterWindow(frame, null);
			window.setDataset(dataset);
			window.dispose();
			for (IParameter parameter : dataset.getParameters()) {
				((ParameterImpl) parameter).setVisible(true);
			}
			return window.getSelectedParameter();
		});
		assertNull(hidden);

		// the line graph is shown: Save Graph Image writes it
		File file = dir.resolve("graph.png").toFile();
		Thread chooser = ProgramDriver.answerNextDialog(file);
		SwingUtilities.invokeLater(() -> tip(toolBar, "Save Graph Image").doClick());
		chooser.join();
		waitFor(() -> file.length() > 0);
		BufferedImage saved = ImageIO.read(file);
		assertEquals(view.getWidth(), saved.getWidth());
	}

	@Test
	void colorBlocksAskForAPaintForANewDataset() throws Exception {
		int[] repaints = { 0 };
		onEdt(() -> {
			ColorBlockPanel panel = new ColorBlockPanel() {
				@Override
				public void repaint(long tm, int x, int y, int width, int height) {
					repaints[0]++;
				}
			};
			panel.setSize(600, 40);
			repaints[0] = 0;
			panel.setDataset(new DatasetImpl("DS1", "dataset1"));
			return null;
		});
		assertTrue(repaints[0] > 0);
	}
}
