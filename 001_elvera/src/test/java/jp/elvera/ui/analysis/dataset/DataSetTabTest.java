package jp.elvera.ui.analysis.dataset;

import static jp.elvera.ui.datamanager.windows.ProgramDriver.button;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.find;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.onEdt;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.showing;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.tip;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.type;
import static jp.elvera.ui.datamanager.windows.ProgramDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.model.SampleImpl;
import jp.elvera.ui.analysis.AnalysisTestData;
import jp.elvera.ui.analysis.SelectedCheckBoxDnDList;
import jp.elvera.ui.analysis.setup.CombinedTablePanel;
import jp.elvera.ui.analysis.setup.EditParametersWindow;
import jp.elvera.ui.component.DnDTable;

/**
 * A parameter added in Edit Parameters makes the sample groups of the Data Set tab
 * once the other parameter is unchecked in its priority list, the tab shows its table, and the data
 * set is saved by name.
 */
class DataSetTabTest {

	@TempDir
	Path dir;

	@Test
	void sampleGroupsOfTheCheckedParameterAreSavedAsADataSet() throws Exception {
		ISeries series = AnalysisTestData.series(dir, "an-dataset " + System.nanoTime(), "No Normalization*",
				new float[][] { { 1, 2, 3, 4 } });
		JFrame frame = SubioPlatform.getInstance().getMainFrame();

		// Edit Parameters: a categorical parameter "Group", A for S1 and S2, B for S3 and S4
		SwingUtilities.invokeLater(() -> tip(frame, "Edit Parameters").doClick());
		waitFor(() -> showing(EditParametersWindow.class) != null);
		onEdt(() -> {
			Window window = showing(EditParametersWindow.class);
			CombinedTablePanel table = find(window, CombinedTablePanel.class, t -> true);
			Object[] groups = Arrays.stream(table.getLowerData())
					.map(row -> row[0].toString().startsWith("S1.") || row[0].toString().startsWith("S2.") ? "A" : "B").toArray();
			table.insertColumn("", new Object[] { "", "Group", "Categorical", "" }, groups);
			button(window, "OK").doClick();
			return null;
		});
		waitFor(() -> showing(EditParametersWindow.class) == null);

		// the Data Set tab groups by the checked parameters: check "Group", uncheck "ID", save
		DataSetTabPanel tab = find(frame, DataSetTabPanel.class, t -> true);
		onEdt(() -> {
			SelectedCheckBoxDnDList priority = find(tab, SelectedCheckBoxDnDList.class, l -> true);
			DefaultListModel<?> items = (DefaultListModel<?>) priority.getModel();
			for (int i = 0; i < items.size(); i++) {
				priority.setSelectedIndex(i);
				if (items.get(i).toString().equals("ID")) {
					priority.clearSelected();
				} else {
					priority.checkSelected();
				}
			}
			((JTabbedPane) tab.getParent()).setSelectedComponent(tab);
			return null;
		});
		// the tab is shown and paints the table of "Group", each column with its own renderer
		waitFor(() -> find(tab, DnDTable.class, t -> t.isShowing() && t.getHeight() > 0) != null);
		onEdt(() -> {
			DnDTable table = find(tab, DnDTable.class, t -> true);
			table.paint(new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			SaveDataSetPanel save = find(tab, SaveDataSetPanel.class, p -> true);
			type(find(save, JTextField.class, t -> true), "an-groups");
			button(save, "Create").doClick();
			return null;
		});
		// the saved data set is in the series' tree of data sets
		IDataset dataset = onEdt(() -> {
			for (Enumeration<?> e = series.getDatasetTreeNode().children(); e.hasMoreElements();) {
				SeriesItemTreeNode node = (SeriesItemTreeNode) e.nextElement();
				if (node.getName().equals("an-groups")) {
					return series.getDataset(node.getID());
				}
			}
			return null;
		});
		List<List<String>> groups = Arrays.stream(dataset.getSampleGroups())
				.map(g -> Arrays.stream(g.getSamples()).map(ISample::getName).sorted().collect(Collectors.toList()))
				.collect(Collectors.toList());
		assertEquals(List.of(List.of("S1.txt", "S2.txt"), List.of("S3.txt", "S4.txt")), groups);

		// two samples of one name (as files of one name from two folders give) keep their own IDs
		// through Edit Parameters
		List<String> ids = onEdt(() -> {
			((SampleImpl) AnalysisTestData.sample(series, 3)).setName("S3.txt");
			return Arrays.stream(series.getSamples()).map(ISample::getID).sorted().collect(Collectors.toList());
		});
		SwingUtilities.invokeLater(() -> tip(frame, "Edit Parameters").doClick());
		waitFor(() -> showing(EditParametersWindow.class) != null);
		onEdt(() -> {
			Window window = showing(EditParametersWindow.class);
			find(window, CombinedTablePanel.class, t -> true).insertColumn("", new Object[] { "", "Batch", "Categorical", "" },
					new Object[] { "1", "1", "1", "1" });
			button(window, "OK").doClick();
			return null;
		});
		waitFor(() -> showing(EditParametersWindow.class) == null);
		assertEquals(ids, Arrays.stream(series.getSamples()).map(ISample::getID).sorted().collect(Collectors.toList()));
	}
}
