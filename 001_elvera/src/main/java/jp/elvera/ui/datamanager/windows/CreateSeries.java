/*
 * Dialog that registers a new series for a platform from a set of sample IDs, or replaces a stored
 * series of the same name, then loads it and starts normalization in the analysis view. The
 * constructor sets the platform; callers then call setSampleIDs to fill the normalization choices
 * and setFlagSets to fill the flag set list. Each key release in the name field checks the typed
 * name against the names stored for the platform and the names of loaded series, which decides
 * whether Create, Overwrite or neither is enabled. A button press locks the controls and starts a
 * worker whose done() deletes any old series, writes the new one and closes the dialog.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jp.elvera.dao.AssociativeSampleSeriesDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.IFlagSetDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.TabReplacedDocument;
import jp.elvera.io.filesystem.PersistentChannelSignals;
import jp.elvera.io.filesystem.PersistentProcessedSignals;
import jp.elvera.model.FlagColumn;
import jp.elvera.model.FlagSet;
import jp.elvera.model.FlagType;
import jp.elvera.model.PlatformSelectionModel;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.analysis.AnalysisLowerTabbedPane;
import jp.elvera.ui.analysis.setup.NormalizationProcess;
import jp.elvera.ui.analysis.setup.NormalizationProcessManager;
import jp.elvera.ui.analysis.setup.SetupPreviewPanel;
import jp.elvera.ui.datamanager.SamplePanel;
import jp.elvera.ui.trashcan.TrashCanFacade;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.beansbinding.PropertyResolutionException;

public class CreateSeries extends JDialog {

	private static final String DIALOG_TITLE = "Create Series";

	/**
	 * Assigned only by main; instances built through the constructor leave it unset.
	 */
	private static CreateSeries dialog;

	private static final Logger LOGGER = Logger.getLogger(CreateSeries.class.getName());

	static {
		// Lets FINER and FINEST records pass this logger; whether they are printed still depends
		// on the installed handlers.
		LOGGER.setLevel(Level.ALL);
	}

	/**
	 * Standalone launcher that builds and shows the dialog on the event dispatch thread with no
	 * owner frame, using the system look and feel when it can be set.
	 */
	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog = new CreateSeries(null, DIALOG_TITLE);
				dialog.setLocationRelativeTo(null);
				dialog.setTitle(DIALOG_TITLE);
				dialog.setVisible(true);
			}
		});
	}

	private JPanel basePanel;
	private JButton cancelButton;
	private JButton createButton;
	private JButton overwriteButton;
	private JTextField seriesText;

	private JPanel upperPanel;
	private JPanel lowerPanel;

	/**
	 * Key returned by insertData in createSeriesData; the worker's failure path passes it to the
	 * trash can, so it is still null there if the insert never returned.
	 */
	private String seriesID;
	private String seriesName;
	private String platformID;
	private String[] sampleIDs;
	/**
	 * Names of series stored for the current platform; a typed name found here means Overwrite
	 * rather than Create.
	 */
	private Object[] activeSeriesNames;
	/**
	 * Names of series held by the series manager when the dialog was built; a typed name found
	 * here disables both buttons.
	 */
	private List<Object> loadedSeriesNameList;
	/**
	 * Recomputed by changeButtonsEnabled for a non-empty name; read by the Enter handler,
	 * buttonAction and the worker to choose the overwrite path.
	 */
	private boolean overwrite;

	private InputMap inputMap;
	private final String inputMapKey = "close-by-escape";

	/**
	 * True from buttonAction until the worker's done() finishes; while it is set, the window close
	 * box does nothing.
	 */
	private boolean running = false;
	private JComboBox normalizeComboBox;
	private JComboBox<FlagSet> flagSetComboBox;

	/**
	 * Reloads the stored names for the platform; the buttons are not re-evaluated until the next
	 * key release in the name field.
	 */
	public void setPlatformID(String platformID) {
		this.platformID = platformID;
		getDisplayedSeriesNames();
	}

	/**
	 * initialize must come first, because it creates the loaded-name list and the empty
	 * active-name array that changeButtonsEnabled reads.
	 */
	public CreateSeries(JFrame frame, String platformID) {
		super(frame, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		initialize();
		setPlatformID(platformID);
	}

	@SuppressWarnings("unchecked")
	private void initialize() {
		// Read once here, so series loaded after the dialog opens are not taken into account.
		loadedSeriesNameList = getLoadedSeriesName();
		activeSeriesNames = new Object[0];

		// The default close is turned off so that every close goes through the listener, which
		// ignores the close box while a creation is running.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				if (!running)
					closeDialog();
			}
		});
		basePanel = new JPanel();
		BorderLayout basePanelLayout = new BorderLayout();
		basePanel.setLayout(basePanelLayout);
		getContentPane().add(basePanel, BorderLayout.CENTER);
		basePanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		upperPanel = new JPanel();
		basePanel.add(upperPanel, BorderLayout.CENTER);
		upperPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		GroupLayout layout = new GroupLayout(upperPanel);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		upperPanel.setLayout(layout);

		JLabel seriesLabel = new JLabel();
		upperPanel.add(seriesLabel);
		seriesLabel.setText("Name");

		seriesText = new JTextField();
		upperPanel.add(seriesText);
		seriesText.setDocument(new TabReplacedDocument());

		JLabel normalizationLabel = new JLabel("Normalization");
		upperPanel.add(normalizationLabel);

		normalizeComboBox = new JComboBox();
		normalizeComboBox.setVisible(normalizationLabel.isVisible());
		upperPanel.add(normalizeComboBox);

		final JLabel flagSetLabel = new JLabel("Flag Set");
		upperPanel.add(flagSetLabel);

		this.flagSetComboBox = new JComboBox<>();
		upperPanel.add(flagSetComboBox);

		// Two columns: the labels aligned to the right, then their input fields; the vertical
		// group puts each label on the same baseline as its field.
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(seriesLabel).addComponent(normalizationLabel).addComponent(flagSetLabel));
		hGroup.addGroup(layout.createParallelGroup().addComponent(seriesText).addComponent(normalizeComboBox)
				.addComponent(flagSetComboBox));
		layout.setHorizontalGroup(hGroup);

		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(seriesLabel).addComponent(seriesText));
		vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(normalizationLabel).addComponent(normalizeComboBox));
		vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(flagSetLabel).addComponent(flagSetComboBox));
		layout.setVerticalGroup(vGroup);

		lowerPanel = new JPanel();
		BoxLayout lowerPanelLayout = new BoxLayout(lowerPanel, javax.swing.BoxLayout.X_AXIS);
		lowerPanel.setLayout(lowerPanelLayout);
		basePanel.add(lowerPanel, BorderLayout.SOUTH);
		lowerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// The glue takes up the spare width, so the three buttons sit at the right edge.
		lowerPanel.add(Box.createHorizontalGlue());

		overwriteButton = new JButton();
		lowerPanel.add(overwriteButton);
		overwriteButton.setText("Overwrite");
		overwriteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Both buttons share one handler; the overwrite flag, not the button that was
				// pressed, decides whether the old series is deleted first.
				buttonAction();
			}
		});

		lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));

		createButton = new JButton();
		lowerPanel.add(createButton);
		createButton.setText("Create");
		createButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				buttonAction();
			}
		});

		lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));

		cancelButton = new JButton();
		lowerPanel.add(cancelButton);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				closeDialog();
			}
		});

		// The name field is empty at this point, so both buttons start out disabled.
		changeButtonsEnabled();

		// Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work while
		// any child has focus; the action for this key is put into the action map below.
		inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), inputMapKey);

		installEnterKeyListener();

		getRootPane().getActionMap().put(inputMapKey, new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(ActionEvent e) {
				CreateSeries.this.closeDialog();
			}
		});
	}

	/**
	 * One listener is shared by the name field and the normalization box. Every key release
	 * re-evaluates the buttons. Enter is handled on key press, which comes before that key's
	 * release, so it acts on the overwrite flag left by the previous release.
	 */
	private void installEnterKeyListener() {
		KeyListener enterKeyListener = new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				changeButtonsEnabled();
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (overwrite)
						overwriteButton.doClick();
					else
						createButton.doClick();
				}
			}
		};
		seriesText.addKeyListener(enterKeyListener);
		normalizeComboBox.addKeyListener(enterKeyListener);
	}

	/**
	 * Returns true as soon as any sample has a channel-2 raw signal file, and false for none, so
	 * sampleIDs must already be set. For sample S1 the path checked is the absolute sample folder,
	 * a separator, S1, a separator, then the CH2_RAW_SIGNAL kind followed by ".signals".
	 */
	private boolean is2Color() {
		for (String sampleID : sampleIDs) {
			File ch2RawSignalFile = new File(String.format("%1$s%2$s%3$s%2$s%4$s.%5$s",
					new File(IOUtils.FOLDER_SAMPLE).getAbsolutePath(), File.separator, sampleID,
					SignalKind.CH2_RAW_SIGNAL, "signals"));
			if (ch2RawSignalFile.exists())
				return true;
		}
		return false;
	}

	/**
	 * Resetting the array first means it stays empty if the query throws; the DAO is closed in
	 * either case.
	 */
	private void getDisplayedSeriesNames() {
		activeSeriesNames = new Object[0];

		SeriesDao dao = DaoFactory.createSeriesDao();
		try {
			dao.open();
			activeSeriesNames = dao.selectDisplaySeriesNames(platformID);
		} finally {
			dao.close();
		}

		LOGGER.finer("activeSeriesNames=" + Arrays.deepHashCode(activeSeriesNames));
		for (Object o : activeSeriesNames)
			LOGGER.finer(">" + o);
	}

	private List<Object> getLoadedSeriesName() {
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();
		List<Object> loadedSeriesNameList = new ArrayList<Object>();

		int n = seriesManager.size();
		for (int i = 0; i < n; i++) {
			loadedSeriesNameList.add(seriesManager.get(i).getName());
		}

		LOGGER.finer("loadedSeriesNameList=" + Arrays.deepToString(loadedSeriesNameList.toArray()));
		return loadedSeriesNameList;
	}

	/**
	 * An empty name disables both buttons and leaves overwrite unchanged. Otherwise a stored name
	 * enables only Overwrite, a new name enables only Create, and the name of a loaded series
	 * disables both. Example: with A and B stored and B loaded, typing A enables Overwrite, C
	 * enables Create and B enables neither.
	 */
	private void changeButtonsEnabled() {
		String seriesName = seriesText.getText();
		if (seriesName.length() == 0) {
			overwriteButton.setEnabled(false);
			createButton.setEnabled(false);
			return;
		}

		overwrite = false;
		for (Object o : activeSeriesNames) {
			if (seriesName.equals(o)) {
				overwrite = true;
				break;
			}
		}

		boolean loaded = false;
		for (Object o : loadedSeriesNameList) {
			if (seriesName.equals(o)) {
				loaded = true;
				break;
			}
		}

		overwriteButton.setEnabled(overwrite & !loaded);
		createButton.setEnabled(!overwrite & !loaded);
	}

	/**
	 * An overwrite of a series that the manager holds and that is locked is refused with a
	 * message. Otherwise the inputs are disabled, running is set and the worker starts. The sample
	 * panel's imported sample is cleared straight after execute, without waiting for the worker.
	 */
	private void buttonAction() {
		seriesName = seriesText.getText();
		if (seriesName == null || seriesName.length() == 0)
			return;

		if (overwrite) {
			LOGGER.finer("checking locked " + seriesName);
			SubioPlatform platform = SubioPlatform.getInstance();
			ISeriesManager seriesManager = platform.getSeriesManager();
			for (ISeries series : seriesManager) {
				LOGGER.finest("checking " + series.getName() + " locked=" + series.isLocked());
				if (series.getName().equals(seriesName) && series.isLocked()) {
					String message = "Cannot overwrite. " + seriesName + " was locked.";
					JOptionPane.showMessageDialog(this, message);
					return;
				}
			}
		}

		// Paired with hideMouseInterceptor in the worker's done().
		FrameworkComponentUtilities.showMouseInterceptor(cancelButton);

		// done() restores the plain DIALOG_TITLE.
		setTitle(getTitle() + " Running...");
		Component[] components = { seriesText, overwriteButton, createButton, cancelButton };
		for (Component c : components)
			c.setEnabled(false);
		running = true;

		SwingWorker<Object, Object> worker = new CreateSeriesWorker();
		worker.execute();

		SubioPlatform platform = SubioPlatform.getInstance();
		ComponentMap map = platform.getComponentMap();
		SamplePanel samplePanel = (SamplePanel) map.get("DMsamplePanel");
		samplePanel.setImportedSample(null);
	}

	/**
	 * Must be called before a creation starts, because is2Color and createSeriesData iterate
	 * sampleIDs. Each call appends another set of processes to the combo box without clearing the
	 * earlier ones.
	 */
	public void setSampleIDs(String[] sampleIDs) {
		this.sampleIDs = sampleIDs;
		setNormalizeComboBoxItems();
	}

	/**
	 * Lists the processes for two channels when any sample has a channel-2 file and for one
	 * channel otherwise, then preselects the no-normalization entry.
	 */
	private void setNormalizeComboBoxItems() {
		boolean twoColor = is2Color();
		for (NormalizationProcess process : NormalizationProcessManager.INSTANCE.getNormalizationProcessList(twoColor
				? 2
				: 1)) {
			normalizeComboBox.addItem(process);
		}
		normalizeComboBox.setSelectedItem(NormalizationProcessManager.INSTANCE.getNoNormalization());
	}

	/**
	 * The order of steps matters. The series row is inserted to obtain seriesID, the samples are
	 * linked to it, and the processed signals are written before the manager loads the series by
	 * that ID. The selected flag set then decides which loaded flag columns are selected. If
	 * loading succeeds, the UI switches to the first main and lower tabs, copies the chosen
	 * normalization into the analysis process box and clicks its normalize button.
	 */
	private void createSeriesData() throws Throwable {
		ISeries series = null;
		SeriesDao seriesDao = DaoFactory.createSeriesDao();
		try {
			seriesDao.open();
			seriesID = seriesDao.insertData(platformID, seriesName);
		} finally {
			seriesDao.close();
		}

		AssociativeSampleSeriesDao associativeSampleSeriesDao = DaoFactory.createAssociativeSampleSeriesDao();
		try {
			associativeSampleSeriesDao.open();
			associativeSampleSeriesDao.createSeries(seriesID, sampleIDs);
		} finally {
			associativeSampleSeriesDao.close();
		}

		// Seeds each sample's processed signals for this series from its channel-1 raw signals,
		// with LogBase.NONE.
		for (String sampleID : sampleIDs) {
			PersistentProcessedSignals processedSignals = new PersistentProcessedSignals(ISampleSignalMap.LogBase.NONE);
			processedSignals.putAll(PersistentChannelSignals.deserialize(sampleID, SignalKind.CH1_RAW_SIGNAL));
			processedSignals.serialize(seriesID, sampleID);
		}

		final FlagSet flagSet = (FlagSet) this.flagSetComboBox.getSelectedItem();
		boolean unmatchedFlagItemExists = false;

		final SubioPlatform platform = SubioPlatform.getInstance();
		final ISeriesManager seriesManager = platform.getSeriesManager();
		try {
			series = seriesManager.load(seriesID);

			if (flagSet != null) {
				final Set<FlagSet.Item> items = flagSet.getItems();

				final List<FlagColumn> flagColumnList = ((SeriesImpl) series).getFlagColumnList();
				// True when some flag set item names no column of the loaded series, which
				// triggers the warning further down. Example: items X and Y against columns X and
				// Z gives true, because Y has no column.
				unmatchedFlagItemExists = items.parallelStream().anyMatch(
						item -> flagColumnList.parallelStream().noneMatch(
								flagColumn -> StringUtils.equals(item.getName(), flagColumn.getName())));
				((SeriesImpl) series).replaceFlagColumnList(flagColumnList.stream().map(flagColumn -> {
					// A column is selected when an item with the same name exists, and its
					// numerical flag follows that item's type; a column with no matching item is
					// deselected. StringUtils.equals treats two null names as equal.
					final Optional<FlagSet.Item> first = items.stream().filter(
							item -> StringUtils.equals(item.getName(), flagColumn.getName())).findFirst();
					if (first.isPresent()) {
						flagColumn.setSelected(true);
						flagColumn.setNumerical(FlagType.NUMERICAL == first.get().getType());
					} else {
						flagColumn.setSelected(false);
					}
					return flagColumn;
				}).collect(Collectors.toList()));
			}
		} catch (OutOfMemoryError e) {
			// If memory runs out while loading, a series that was already returned is removed from
			// the manager and set to null, so the UI steps below are skipped. No exception leaves
			// this method, so the worker's failure path does not run.
			OutOfMemoryErrorDialog.showDialog(this, "There is not enough memory to load this series.");
			if (series != null) {
				seriesManager.remove(series);
				series = null;
			}
		}
		if (series != null) {
			ComponentMap componentMap = platform.getComponentMap();
			JTabbedPane mainTabbedPane = (JTabbedPane) componentMap.get("mainTabbedPane");
			mainTabbedPane.setSelectedIndex(0);
			JTabbedPane lowerTabbedPane = (JTabbedPane) componentMap.get(AnalysisLowerTabbedPane.class.getName());
			lowerTabbedPane.setSelectedIndex(0);
			JComboBox processSelectionBox = (JComboBox) componentMap.get("processSelectionBox");
			// Normalization runs through the analysis panel's own button, using the process chosen
			// in this dialog.
			processSelectionBox.setSelectedItem(normalizeComboBox.getSelectedItem());
			JButton doNormalizeButton = (JButton) componentMap.get("doNormalizeButton");
			doNormalizeButton.doClick();

			// 選択中フラグセットの不整合をチェック
			if (flagSet != null && unmatchedFlagItemExists) {
				String message = MessageFormat
						.format("Some columns defined in \"{0}\" flag set do not exist.\nPlease select flag columns properly.\n\nDo you want to edit flag columns?",
								flagSet.getName());
				// Yes clicks the edit flag columns button of the setup preview panel.
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, message, "Invalid Flag Columns",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
					((JButton) componentMap.get(SetupPreviewPanel.class.getName() + "#editFlagColumnsButton"))
							.doClick();
				}
			}
		} else
			LOGGER.info("series is null");
	}

	/**
	 * Deletes the stored series that match both the platform ID and the typed name, passed as two
	 * separate where clauses. String.valueOf turns a null value into the text null rather than
	 * throwing; a name such as O'Brien becomes 'O''Brien'.
	 */
	private void deleteSeriesData() {
		SeriesDao seriesDao = DaoFactory.createSeriesDao();
		// SQLリテラル内のシングルクォートをエスケープ
		Object[] where = { "PlatformID='" + String.valueOf(platformID).replace("'", "''") + "'",
				"SeriesName='" + String.valueOf(seriesName).replace("'", "''") + "'" };
		try {
			seriesDao.open();
			seriesDao.deleteData(where);
		} finally {
			seriesDao.close();
		}
	}

	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	/**
	 * doInBackground does nothing, so all of the work happens in done(), which Swing runs on the
	 * event dispatch thread. This lets createSeriesData change components and show dialogs
	 * directly.
	 */
	private class CreateSeriesWorker extends SwingWorker<Object, Object> {

		/**
		 * The same controls that buttonAction disabled; done() enables them again.
		 */
		Component[] components = { seriesText, overwriteButton, createButton, cancelButton };

		@Override
		protected Object doInBackground() throws Exception {
			return null;
		}

		@Override
		protected void done() {
			// When overwriting, the stored series with this name is deleted before the new one is
			// inserted.
			if (overwrite)
				deleteSeriesData();

			try {
				createSeriesData();
			} catch (Throwable e1) {
				Throwable ex = e1;
				LOGGER.log(Level.WARNING, "createSeriesData failed.", ex);

				// 途中まで登録されたシリーズを削除しておく。
				final TrashCanFacade trashCanfacade = new TrashCanFacade();
				final Object[] seriesIDs = { seriesID };
				trashCanfacade.removeSeries(seriesIDs);
				trashCanfacade.deleteSeries(seriesIDs);

				{
					// Unwraps binding and reflection wrappers, logging each layer, so that the
					// check below sees the underlying cause, such as an OutOfMemoryError thrown
					// inside a reflective call. If a wrapper has no cause, ex becomes null and the
					// generic error message is shown.
					while (ex instanceof PropertyResolutionException || ex instanceof InvocationTargetException) {
						LOGGER.log(Level.WARNING, "Catch Exception", ex);
						ex = ex.getCause();
					}
				}

				LOGGER.log(Level.WARNING, "Catch Exception", ex);

				if (ex instanceof OutOfMemoryError) {
					OutOfMemoryErrorDialog.showDialog(CreateSeries.this, "There is not enough memory to create this series.");
				} else {
					JOptionPane.showMessageDialog(CreateSeries.this, "Problems occurred and abort creating Series.", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			// Runs after both success and failure: it restores the title and controls, clears the
			// name, resets running and the interceptor, refreshes the platform selection model and
			// closes the dialog.
			CreateSeries.this.setTitle(DIALOG_TITLE);

			for (Component c : components)
				c.setEnabled(true);
			seriesText.setText("");
			running = false;
			FrameworkComponentUtilities.hideMouseInterceptor();

			PlatformSelectionModel.INSTANCE.update();

			closeDialog();
			// Only requests a collection once the dialog has been disposed; the JVM may ignore the
			// request.
			System.gc();
		}
	}

	/**
	 * Puts a leading null entry first, which createSeriesData reads as no flag set, followed by
	 * every set the DAO lists; try-with-resources closes the DAO. A load failure is logged and
	 * rethrown as an unchecked exception, and repeated calls append again.
	 */
	public void setFlagSets() {
		flagSetComboBox.addItem(null);
		try {
			try (IFlagSetDao dao = DaoFactory.createFlagSetDao()) {
				dao.open();
				dao.list().forEach(fs -> flagSetComboBox.addItem(fs));
			}
		} catch (Exception exception) {
			final String message = "Failed to load Flag Sets.";
			LOGGER.log(Level.SEVERE, message, exception);
			throw new RuntimeException(message, exception);
		}
	}
}
