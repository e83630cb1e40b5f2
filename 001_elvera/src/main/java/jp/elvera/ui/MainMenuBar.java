/*
 * Builds the application's main menu bar. The Platform, View, Plug-in and Help menus are fixed.
 * The Organism and Genome menus are rebuilt from fresh DAO lookups whenever the shared organism
 * selection or the genome manager's selected table changes. Picking an organism radio item sets
 * OrganismSelectionModel, whose listener rebuilds the Organism menu, may load a remembered genome
 * and then rebuilds the Genome menu. View check boxes write visibility flags into
 * ViewVisibilityModel, using each item's component name as the key. Menu items find their data by
 * matching component names, which are set to IDs or property keys, against freshly fetched lists.
 */
package jp.elvera.ui;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.Subio;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.dao.OrganismDao;
import jp.elvera.dto.NewBiologicalDTO;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.io.TechReportFactory;
import jp.elvera.model.Organism;
import jp.elvera.ui.analysis.ViewVisibilityModel;
import jp.elvera.ui.biologicaltables.BiologicalTablesWindow;
import jp.elvera.ui.datamanager.OrganismArchiveImporter;
import jp.elvera.ui.datamanager.SeriesArchiveImporter;
import jp.elvera.ui.trashcan.TrashCanWindow;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class MainMenuBar extends JMenuBar {
	/**
	 * Pages opened in the system browser by the WebLinkAction entries of the Plug-in and Help
	 * menus.
	 */
	private static final String SUPPORT_URL = "https://www.vendor.example/support?ref=pl";
	private static final String ANALYSIS_GUIDE_URL = "https://www.vendor.example/analysis_guide?ref=pl";
	private static final String DOCUMENTS_URL = "https://www.vendor.example/users_guide?ref=pl";
	private static final String TRIAL_URL = "https://www.vendor.example/products/suite/plug-ins?ref=pl#5-days-free-trial";

	private static final Logger LOGGER = Logger.getLogger(MainMenuBar.class.getName());

	/**
	 * Positions in the bar that follow the add order in the constructor; getMenu looks the rebuilt
	 * menus up by these indexes, so reordering the adds breaks them.
	 */
	private static final int ORGANISM_MENU_INDEX = 1;
	private static final int GENOME_MENU_INDEX = 2;

	private final Window parent;

	/**
	 * Only SELECTED events count, because a ButtonGroup also fires DESELECTED for the item losing
	 * selection. The item's name holds the organism ID and is matched against a freshly fetched
	 * list; if no organism matches, null is passed to the selection model.
	 */
	private final ItemListener organismItemListener = e -> {
		if (ItemEvent.SELECTED != e.getStateChange()) {
			return;
		}

		List<Organism> organismList = getOrganismList();
		Organism organism = organismList.stream().filter(o -> StringUtils.equals(o.getID(), ((Component) e.getSource()).getName())).findFirst().orElse(null);
		OrganismSelectionModel.INSTANCE.setSelected(organism);
	};

	private final Action editOrganismAction = new EditOrganismAction();

	/**
	 * The item's name holds the table ID. An ID no longer in the organism's active list is
	 * ignored; otherwise the manager is asked to load it.
	 */
	private final ItemListener genomeItemListener = e -> {
		if (ItemEvent.SELECTED != e.getStateChange()) {
			return;
		}

		List<NewBiologicalDTO> genomeList = getGenomeList();
		NewBiologicalDTO dto = genomeList.stream().filter(g -> StringUtils.equals(g.getBiologicalTableID(), ((Component) e.getSource()).getName())).findFirst().orElse(null);
		if (dto == null) {
			return;
		}

		SubioPlatform.getInstance().getBiologicalTableManager().load(dto.getBiologicalTableID());
	};

	/**
	 * Does nothing when the manager has no selected table; otherwise it unloads whichever table is
	 * currently selected, whatever the item's name.
	 */
	private final ItemListener unloadGenomeItemListener = e -> {
		if (ItemEvent.SELECTED != e.getStateChange()) {
			return;
		}

		IBiologicalTableManager manager = SubioPlatform.getInstance().getBiologicalTableManager();
		if (manager.isSelectionEmpty()) {
			return;
		}

		IBiologicalTable genome = manager.getSelectedElement();
		manager.unload(genome.getID());
	};

	private final Action editGenomeAction = new EditGenomeAction();

	/**
	 * Runs on both check and uncheck: the item's name is the visibility key, and the flag is true
	 * only when the new state is SELECTED.
	 */
	private final ItemListener viewItemListener = e -> ViewVisibilityModel.INSTANCE.setVisible(((JCheckBoxMenuItem) e.getSource()).getName(), ItemEvent.SELECTED == e.getStateChange());

	private final Action preferencesAction = new PreferencesAction();

	/**
	 * The Organism and Genome menus start empty and are filled only by the selection listener
	 * registered below. If an organism is already selected, selectInitialOrganism raises no event,
	 * and both menus stay empty until the next selection change.
	 */
	public MainMenuBar(Window parent) {
		this.parent = parent;

		add(createPlatformMenu());
		add(new JMenu("Organism"));
		add(new JMenu("Genome"));
		add(createViewMenu());
		add(createPluginMenu());
		add(createHelpMenu());

		// Order matters here: selectInitialGenome may load the remembered table before the Genome
		// menu is built, so the menu's radio state can reflect it.
		OrganismSelectionModel.INSTANCE.addListener(e -> {
			buildOrganismMenu(getMenu(ORGANISM_MENU_INDEX));

			selectInitialGenome();
			buildGenomeMenu(getMenu(GENOME_MENU_INDEX));
		});

		IBiologicalTableManager genomeManager = SubioPlatform.getInstance().getBiologicalTableManager();
		// Rebuilds the Genome menu after any load or unload that changes the selected table,
		// including those started from this menu's own items.
		genomeManager.addPropertyChangeListener("selectedElement", evt -> buildGenomeMenu(getMenu(GENOME_MENU_INDEX)));

		// Runs last so the listener above is already registered and fills the two menus when this
		// sets a selection.
		selectInitialOrganism();
	}

	private JMenu createPlatformMenu() {
		JMenu menu = new JMenu("Platform");
		menu.add(new TrashCanAction());
		menu.addSeparator();
		menu.add(new ImportArchiveAction());
		menu.addSeparator();
		menu.add(preferencesAction);
		menu.addSeparator();
		menu.add(new QuitAction());

		return menu;
	}

	private void buildOrganismMenu(JMenu menu) {
		// Detaches the shared listener from the old items before they are discarded.
		removeSubMenus(menu, organismItemListener);

		ButtonGroup group = new ButtonGroup();
		List<Organism> organismList = getOrganismList();
		Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
		String selectedID = selectedOrganism == null ? null : selectedOrganism.getID();

		organismList.forEach(organism -> {
			JRadioButtonMenuItem organismItem = new JRadioButtonMenuItem(organism.getName());
			organismItem.setName(organism.getID());
			menu.add(organismItem);
			group.add(organismItem);
			// The selection is set before the listener is attached, so building the menu does not
			// fire organismItemListener, which would set the model and start another rebuild. An
			// organism with a null ID or no selection leaves every item unchecked.
			organismItem.setSelected(StringUtils.equals(organism.getID(), selectedID));
			organismItem.addItemListener(organismItemListener);
		});

		menu.addSeparator();
		menu.add(editOrganismAction);
	}

	private void buildGenomeMenu(JMenu menu) {
		// Same pattern as the Organism menu: clear, list the organism's active tables, mark the
		// selected table, then attach listeners.
		removeSubMenus(menu, genomeItemListener);

		ButtonGroup group = new ButtonGroup();
		List<NewBiologicalDTO> genomeList = getGenomeList();
		IBiologicalTable selectedGenome = SubioPlatform.getInstance().getBiologicalTableManager().getSelectedElement();
		String selectedID = selectedGenome == null ? null : selectedGenome.getID();

		genomeList.forEach(genome -> {
			JRadioButtonMenuItem genomeItem = new JRadioButtonMenuItem(genome.getBiologicalTableName());
			genomeItem.setName(genome.getBiologicalTableID());
			menu.add(genomeItem);
			group.add(genomeItem);
			// Selection is applied before the listener is added, so marking the loaded table does
			// not ask the manager to load it again.
			genomeItem.setSelected(StringUtils.equals(genome.getBiologicalTableID(), selectedID));
			genomeItem.addItemListener(genomeItemListener);
		});

		// The Unload item appears only while a table is selected, and it stays outside the
		// ButtonGroup.
		if (selectedGenome != null) {
			menu.addSeparator();
			JRadioButtonMenuItem item = new JRadioButtonMenuItem("Unload Genome");
			menu.add(item);
			item.addItemListener(unloadGenomeItemListener);
		}

		menu.addSeparator();
		menu.add(editGenomeAction);
	}

	private JMenu createViewMenu() {
		JMenu menu = new JMenu("View");

		ViewVisibilityModel visibilityModel = ViewVisibilityModel.INSTANCE;

		// A LinkedHashMap keeps the entries in insertion order, so items appear as listed. Each
		// key is both the component name and the ViewVisibilityModel key, and each value is the
		// label. Every item starts checked or unchecked from the model.
		new LinkedHashMap<String, String>() {{
			put("jp.elvera.views.lineGraphViewEnabled", "Line Graph View");
			put("jp.elvera.views.scatterPlotOfMeasurementsViewEnabled", "Scatter Plot (Measurements) View");
			put("jp.elvera.views.treeViewEnabled", "Tree View");
			put("jp.elvera.views.pathwayViewEnabled", "Pathway View");
			put("jp.elvera.views.genomeViewEnabled", "Genome View");
			put("jp.elvera.views.scatterPlotOfSamplesViewEnabled", "Scatter Plot (Samples) View");
		}}.entrySet().forEach(pair -> {
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(pair.getValue(), visibilityModel.isVisible(pair.getKey()));
			menu.add(menuItem);
			menuItem.setName(pair.getKey());
			menuItem.addItemListener(viewItemListener);
		});

		menu.addSeparator();

		new LinkedHashMap<String, String>() {{
			put("jp.elvera.views.datasheetTabEnabled", "Datasheet Tab");
			put("jp.elvera.views.annotationsTabEnabled", "Annotations Tab");
			put("jp.elvera.views.regionsTabEnabled", "Regions Tab");
			put("jp.elvera.views.genomeTabEnabled", "Genome Tab");
			put("jp.elvera.views.chromosomeTabEnabled", "Chromosome Tab");
		}}.entrySet().forEach(pair -> {
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(pair.getValue(), visibilityModel.isVisible(pair.getKey()));
			menu.add(menuItem);
			menuItem.setName(pair.getKey());
			menuItem.addItemListener(viewItemListener);
		});

		menu.addSeparator();

		JCheckBoxMenuItem item = new JCheckBoxMenuItem("Histogram in Setup Series Tab", visibilityModel.isVisible("jp.elvera.views.histogramInSetupSeriesTabEnabled"));
		menu.add(item);
		item.setName("jp.elvera.views.histogramInSetupSeriesTabEnabled");
		item.addItemListener(viewItemListener);
		// Only this item follows the model's later changes, so it stays in sync when the histogram
		// flag is changed somewhere other than this menu.
		visibilityModel.addListener(e -> {
			if ("jp.elvera.views.histogramInSetupSeriesTabEnabled".equals(e.getKey())) {
				item.setSelected(e.isVisible());
			}
		});

		return menu;
	}

	private JMenu createPluginMenu() {
		JMenu menu = new JMenu("Plug-in");

		menu.add(new WebLinkAction("Free Trial", TRIAL_URL));
		menu.addSeparator();
		menu.add(new PluginManagerAction());
		menu.addSeparator();
		// The Plug-in and Platform menus share one preferencesAction instance, so both entries
		// share its name and enabled state.
		menu.add(preferencesAction);

		return menu;
	}

	private JMenu createHelpMenu() {
		JMenu menu = new JMenu("Help");

		menu.add(new WebLinkAction("Analysis Guide", ANALYSIS_GUIDE_URL));
		menu.add(new SearchUserForumAction());
		menu.add(new WebLinkAction("Online Support & Demonstration", SUPPORT_URL));
		menu.add(new WebLinkAction("Documents", DOCUMENTS_URL));
		menu.addSeparator();
		menu.add(new TechReportAction());
		menu.addSeparator();
		menu.add(new CheckUpdateAction());
		menu.addSeparator();
		menu.add(new AboutAction());

		return menu;
	}

	private void removeSubMenus(JMenu menu, ItemListener listenerToRemove) {
		// Only radio items are visited, and only the given listener is removed before removeAll
		// empties the menu.
		Arrays.stream(menu.getMenuComponents()).filter(c -> c instanceof JRadioButtonMenuItem).forEach(c -> ((JRadioButtonMenuItem) c).removeItemListener(listenerToRemove));
		menu.removeAll();
	}

	private List<Organism> getOrganismList() {
		// Opens a new DAO on each call and closes it in finally, even if the query throws, so
		// every caller sees current data.
		OrganismDao dao = DaoFactory.createOrganismDao();
		try {
			dao.open();
			return dao.getOrganismList();
		} finally {
			dao.close();
		}
	}

	private void selectInitialOrganism() {
		Organism selected = OrganismSelectionModel.INSTANCE.getSelected();
		if (selected != null) {
			return;
		}

		List<Organism> organismList = getOrganismList();
		if (organismList.isEmpty()) {
			return;
		}

		Configuration config = Subio.getConfiguration();
		String selectedID = config.getString("jp.elvera.lastLoadedOrganism");
		// Prefers the organism stored under lastLoadedOrganism and otherwise takes the first. For
		// example, with list [A, B] and stored ID B the result is B; with no stored ID, or an ID X
		// not in the list, it is A.
		selected = organismList.stream().filter(o -> StringUtils.equals(selectedID, o.getID())).findFirst().orElse(organismList.get(0));

		OrganismSelectionModel.INSTANCE.setSelected(selected);
	}

	private List<NewBiologicalDTO> getGenomeList() {
		Organism organism = OrganismSelectionModel.INSTANCE.getSelected();
		// With no organism selected there is nothing to query, so an empty list is returned and
		// the Genome menu gets no table items.
		if (organism == null) {
			return new ArrayList<>();
		}

		NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
		try {
			dao.open();
			// Only tables the DAO reports as active for the selected organism are returned.
			return dao.findActive(organism.getID());
		} finally {
			dao.close();
		}
	}

	private void selectInitialGenome() {
		IBiologicalTableManager manager = SubioPlatform.getInstance().getBiologicalTableManager();
		IBiologicalTable selected = manager.getSelectedElement();
		if (selected != null) {
			return;
		}

		// Unlike the organism choice there is no fallback: a table is loaded only if the
		// remembered ID is among the current organism's active tables. Otherwise nothing is
		// loaded.
		List<NewBiologicalDTO> genomeList = getGenomeList();
		if (genomeList.isEmpty()) {
			return;
		}

		Configuration config = Subio.getConfiguration();
		String selectedID = config.getString("jp.elvera.lastLoadedBiologicalTable");
		NewBiologicalDTO dto = genomeList.stream().filter(g -> StringUtils.equals(selectedID, g.getBiologicalTableID())).findFirst().orElse(null);
		if (dto != null) {
			manager.load(selectedID);
		}
	}

	private class EditOrganismAction extends AbstractAction {
		public EditOrganismAction() {
			super("Edit...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The cast requires the bar to sit inside a JFrame. The window gets a fresh organism
			// list, and the menu is rebuilt after showWindow returns only if the window reports
			// edits.
			OrganismWindow window = new OrganismWindow((JFrame) SwingUtilities.getWindowAncestor(MainMenuBar.this), getOrganismList());
			window.showWindow();

			if (window.isEdited()) {
				buildOrganismMenu(getMenu(ORGANISM_MENU_INDEX));
			}
		}
	}

	private class EditGenomeAction extends AbstractAction {
		public EditGenomeAction() {
			super("Edit...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Same flow as organism editing: the Genome menu is rebuilt only when the tables
			// window reports that something changed.
			BiologicalTablesWindow window = new BiologicalTablesWindow((JFrame) SwingUtilities.getWindowAncestor(MainMenuBar.this));
			window.showWindow();
			if (window.isEdited()) {
				buildGenomeMenu(getMenu(GENOME_MENU_INDEX));
			}
		}
	}

	private static class TrashCanAction extends AbstractAction {
		private TrashCanWindow trashCanWindow;

		public TrashCanAction() {
			super("Trash Can...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A window is reused only while it is showing. Closing disposes it, so the next
			// click creates a fresh one.
			if (trashCanWindow == null || !trashCanWindow.isVisible()) {
				trashCanWindow = new TrashCanWindow();
				trashCanWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				// A new window opens at 800x600, centred on the screen because the location is
				// relative to null.
				trashCanWindow.setPreferredSize(new Dimension(800, 600));
				trashCanWindow.pack();
				trashCanWindow.setLocationRelativeTo(null);
				trashCanWindow.setVisible(true);
			}
		}
	}

	private static class ImportArchiveAction extends AbstractAction {
		public ImportArchiveAction() {
			super("Import Archive...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			AdvancedFileChooser fileChooser = new AdvancedFileChooser();
			// With the accept-all filter disabled, the chooser offers only the .soa/.ssa filter.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("subio archive file(*.soa;*.ssa)", "soa", "ssa"));

			if (JFileChooser.APPROVE_OPTION != fileChooser.showOpenDialog(null)) {
				return;
			}

			File selectedFile = fileChooser.getSelectedFile();
			String filePath = selectedFile.getPath();

			// The suffix check ignores case, and any path ending neither in .soa nor .ssa is
			// silently ignored.
			if (filePath.toLowerCase().endsWith(".soa")) {
				// A .soa path starts the organism importer and a .ssa path starts the series
				// importer, each with the platform's main frame as parent.
				new OrganismArchiveImporter(selectedFile, SubioPlatform.getInstance().getMainFrame()).start();

			} else if (filePath.toLowerCase().endsWith(".ssa")) {
				new SeriesArchiveImporter(selectedFile, SubioPlatform.getInstance().getMainFrame()).start();
			}
		}
	}

	private static class QuitAction extends AbstractAction {
		public QuitAction() {
			super("Quit");
			// The accelerator is Alt+F4. The action ends the JVM at once with status 0, without
			// disposing windows first.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt pressed F4"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.exit(0);
		}
	}

	private class PluginManagerAction extends AbstractAction {
		public PluginManagerAction() {
			super("Plug-in Manager...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Uses the JFrame holding this bar as the parent of the plug-in manager window.
			new ManagePluginsWindow((JFrame) SwingUtilities.getWindowAncestor(MainMenuBar.this));
		}
	}

	private class AboutAction extends AbstractAction {
		public AboutAction() {
			super("About Subio Platform");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Window window = SwingUtilities.windowForComponent(MainMenuBar.this);
			// Casts the bar's window to Frame for the dialog's owner.
			AboutDialog.showDialog((Frame) window);
		}
	}

	private class TechReportAction extends AbstractAction {
		private static final String ARCHIVE_EXTENSION = "zip";

		public TechReportAction() {
			super("Export Tech Report...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A null result means the user cancelled or the export failed; the success message
			// appears only for a saved file.
			File savedFile = exportTechReport();
			if (savedFile != null) {
				showMessage(parent, "Please send the " + savedFile.getName() + " to support@vendor.example.");
			}
		}

		/**
		 * 技術レポートのエクスポートを行う。
		 *
		 * @return 保存したファイル。
		 */
		private File exportTechReport() {
			// Stays null until a file is chosen; the catch block below uses it in its log line and
			// dialog text.
			File outFile = null;
			try {
				outFile = chooseOutFile(parent, null);
				if (outFile == null) {
					return null;
				}

				// The report is written to the chosen path, and the File returned by the factory
				// becomes the method's result.
				return TechReportFactory.create(outFile.getAbsolutePath());
			} catch (Exception e) {
				// Any failure is logged as a warning and shown in a dialog, and the method then
				// returns null.
				LOGGER.log(Level.WARNING, "Failed to export: " + outFile.getPath(), e);
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(MainMenuBar.this), "The tech report could not be saved as \"" + outFile.getName() + "\".", "Error", JOptionPane.WARNING_MESSAGE);
			}

			return null;
		}

		/**
		 * 出力ファイルを選択する。
		 *
		 * @param target     親コンポーネント
		 * @param directory  ディレクトリ
		 * @return 選択したファイル
		 */
		private File chooseOutFile(Component target, File directory) {
			AdvancedFileChooser fileChooser = new AdvancedFileChooser();
			if (directory != null) {
				fileChooser.setCurrentDirectory(directory);
			}
			fileChooser.setAcceptAllFileFilterUsed(false);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("ZIP Archive File(*.zip)", ARCHIVE_EXTENSION);
			fileChooser.addChoosableFileFilter(filter);
			// Presumably makes the chooser enforce the .zip extension when saving, with
			// subio_tech_report.zip as the suggested name.
			fileChooser.setExtensionFilterRequiredOnSaving(filter);
			fileChooser.setSelectedFile(new File("subio_tech_report." + ARCHIVE_EXTENSION));

			if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(null)) {
				File selectedFile = fileChooser.getSelectedFile();
				try {
					// Creating the file tests that the name is usable. If the file already exists,
					// createNewFile returns false without throwing, so an existing file is
					// accepted too.
					selectedFile.createNewFile();
					return selectedFile;
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(fileChooser, "The file name is not valid.", fileChooser.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
				}

				// After an invalid name the dialog reopens with the same directory and repeats
				// until the user picks a usable file or cancels, which returns null.
				return chooseOutFile(parent, directory);
			}

			return null;
		}

		/**
		 * メッセージダイアログを表示する。
		 */
		private void showMessage(Component target, String message) {
			// Shows a plain information dialog owned by the given component.
			JOptionPane.showMessageDialog(target, message);
		}
	}

	private static class WebLinkAction extends AbstractAction {
		private final String url;

		public WebLinkAction(String name, String url) {
			super(name);
			this.url = url;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			Desktop desktop = Desktop.getDesktop();
			try {
				// Opens the URL in the default browser. A malformed URL or a browser launch
				// failure only prints a stack trace, and the user sees nothing.
				desktop.browse(new URI(url));
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	private class PreferencesAction extends AbstractAction {
		public PreferencesAction() {
			super("Preferences...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Uses the window holding this bar as the owner of the preferences window.
			new PreferenceWindow(SwingUtilities.windowForComponent(MainMenuBar.this));
		}
	}

	private class SearchUserForumAction extends AbstractAction {
		public SearchUserForumAction() {
			super("Troubleshooting...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Opens the troubleshooting window with the bar's window as its owner.
			new SearchUserForumWindow(SwingUtilities.windowForComponent(MainMenuBar.this));
		}
	}

	private class CheckUpdateAction extends AbstractAction {
		public CheckUpdateAction() {
			super("Check for Updates...");
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// The update dialog is made visible here, owned by the bar's window.
			new UpdaterDialog(SwingUtilities.windowForComponent(MainMenuBar.this)).setVisible(true);
		}
	}

	public static void main(String[] args) {
		// A standalone launch that builds the bar on the Swing event thread inside a bare frame.
		// The constructor still reaches the platform singletons, the DAOs and the configuration.
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame();
			frame.setJMenuBar(new MainMenuBar(frame));
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}
}
