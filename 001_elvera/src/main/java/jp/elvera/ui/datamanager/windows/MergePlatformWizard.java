/*
 * Runs a modal wizard that merges one or more CHILD platforms of the currently selected organism
 * into a chosen PARENT platform. The first card pairs a radio-button PARENT table with a check-box
 * CHILD table, and checkSelectedPlatform keeps the two aligned row by row. Next, Back and Help go
 * through actionPerformed, which disables the buttons and hands the click to MergePlatformWorker;
 * its done method then moves between cards, builds the detail table and finally calls
 * savePlatform. The current card number lives as text in a hidden label. Per-child options from
 * the Advanced Options dialog are shared through the platformList map.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.model.Organism;
import jp.elvera.ui.component.UnEditableTableModel;

import org.apache.commons.lang.WordUtils;

/**
 *
 * this class is wizard that merges the platform between PARENT and CHILD.
 * 
 *
 */
public class MergePlatformWizard extends JDialog implements
		ActionListener {
	private static final Logger LOGGER = Logger.getLogger(MergePlatformWizard.class.getName());
	private final String FRAME_TITLE = "Merge Platform";
	private final Dimension BUTTON_SIZE = new Dimension(100, 25);
	private final Dimension ADVANCED_BUTTON_SIZE = new Dimension(150, 25);
	private final Border EMPTY_BORDER = new EmptyBorder(5, 5, 5, 5);

	private JPanel centerRight1;
	private JPanel centerLeft1;
	private JPanel centerNorth1;
	/**
	 * Every platform-ID lookup, summary query and the final merge go through this single facade
	 * instance.
	 */
	private final MergePlatformFacade facade = new MergePlatformFacade();
	/**
	 * Switches upperPanel between the selection card and the detail card; the card shown is
	 * tracked separately as text in hiddenLabel.
	 */
	private CardLayout basePanel1Layout = null;
	private JLabel hiddenLabel;
	private JButton cancelButton;
	private JButton nextButton;
	private JButton prevButton;
	private JButton advanceButton;
	private ParentTable parentTable;
	private ChildTable childTable;
	private JLabel parentPlatform;
	private JButton helpButton;
	private JPanel lowerPanel;
	private JPanel upperPanel;
	private UnEditableTableModel dispDetailTableModel;
	private DefaultTableModel selectedChildTableModel;
	/**
	 * Enabled states saved by setComponentDisabled under fixed names and restored by
	 * setButtonStatus, so both methods must use the same keys.
	 */
	private final Map<String, Boolean> buttonMap = new HashMap<>();
	private Component[] components;
	/**
	 * Per-child merge options keyed by child platform ID; this map is handed to the Advanced
	 * Options dialog, then read by setDetailTableModel and savePlatform, where a missing entry
	 * means both columns and measurements are merged.
	 */
	final Map<String, MergePlatformOptions.PlatformDetail> platformList = new HashMap<>();
	private DefaultTable detailTable;
	/**
	 * Read once at construction; every name-to-ID lookup in the wizard uses this organism's ID, so
	 * a later organism change does not affect an open wizard.
	 */
	private Organism selectedOrganism;

	// Table index for detailTable
	private static int DETAIL_TABLE_INDEX_CHILD_PLATFORM = 0;
	/**
	 * These positions must match the column order of the columns array built in
	 * setDetailTableModel.
	 */
	private static int DETAIL_TABLE_INDEX_COLUMNS = 1;
	private static int DETAIL_TABLE_INDEX_MEASUREMENTS = 2;
	private static int DETAIL_TABLE_INDEX_SAMPLES = 3;
	private static int DETAIL_TABLE_INDEX_SERIES = 4;

	/**
	 * Launch the application, for the test.
	 */
	public static void main(final String[] argv) {
		// Builds and shows the dialog on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(() -> {
            try {
                UIManager.getInstalledLookAndFeels();
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            MergePlatformWizard window = new MergePlatformWizard(null);
            final SortedSet<String> set = new TreeSet<>();
            set.add("PL1");
            set.add("PL2");
            set.add("PL3");
            // The same sorted set feeds both tables, so row i names the same platform in each.
            window.setPlatforms(set);
            window.setLocationRelativeTo(null);
            window.setVisible(true);
        });
	}

	/**
	 * Sets the platforms shown in the PARENT and CHILD tables.
	 * 
	 * @param platformList Platforms
	 */
	public void setPlatforms(SortedSet<String> platformList) {
        // parent and child table
        parentTable.setPlatforms(platformList, 0);
        childTable.setPlatforms(platformList);
        // Needed here because the parent listener fired during parentTable.setPlatforms before
        // either table had rows, so the CHILD row of the default PARENT was not yet disabled.
        checkSelectedPlatform();
    }

	/**
	 * Builds a fresh three-column model with one row per checked CHILD name, both flags starting
	 * as true; the Advanced Options dialog receives this model each time it opens.
	 */
	private void setSelectedModel() {
		String[] columnIdentifiers = new String[] { "CHILD platform", "Columns", "Measurements" };
		selectedChildTableModel = new DefaultTableModel();
		selectedChildTableModel.setColumnIdentifiers(columnIdentifiers);

		for (String platformName : childTable.getSelectedPlatforms()) {
			Object[] data = new Object[3];
			data[0] = platformName;
			data[1] = true;
			data[2] = true;
			selectedChildTableModel.addRow(data);
		}
	}

	/**
	 * Fills the detail table for the second card. It asks the facade for summary rows of the
	 * selected parent and children, then overwrites the columns, measurements and samples cells
	 * using platformList and the merge sets.
	 */
	private void setDetailTableModel() {
		final String IGNORE = "Ignore";

		// Set merged information of platform to the detail table.
		String[] columns = new String[] { "CHILD platform", "Columns", "Measurements", "Samples", "Series" };
		String parent = parentTable.getSelectedPlatform();
		// A null parent name (no radio button selected) is passed on to the facade as is.
		String parentID = facade.getPlatformID(parent, selectedOrganism.getID());
		List<String> childIDs = new ArrayList<>();
		for (String platformName : childTable.getSelectedPlatforms()) {
			childIDs.add(facade.getPlatformID(platformName, selectedOrganism.getID()));
		}
		// Each returned row starts with a CHILD platform name in column 0, which the loop below
		// turns back into an ID for the map lookups.
		Object[][] data = facade.getPlatformInformation(parentID, childIDs.toArray(new String[childIDs.size()]));

		// Overriding no need data.
		Map<String, Set<String>> mlMap = facade.getMergeMeasurements(parentID,
				childIDs.toArray(new String[childIDs.size()]));
		Map<String, Set<String>> smMap = facade.getMergeSamples(parentID, childIDs.toArray(new String[childIDs.size()]));

		// Example: if a child's detail has columns false and measurements true, with 12 merge
		// measurement IDs and 3 merge samples, its row becomes [name, "Ignore", 12, 3, series as
		// returned].
		for (int i = 0, n = data.length; i < n; i++) {
			String childID = facade.getPlatformID(data[i][DETAIL_TABLE_INDEX_CHILD_PLATFORM].toString(),
					selectedOrganism.getID());
			Set<String> mergeMIDs = mlMap.get(childID);
			Set<String> mergeSMs = smMap.get(childID);

			MergePlatformOptions.PlatformDetail detail = platformList.get(childID);
			if (detail != null) {
				// Comparing against the Boolean false keeps the facade's original columns value
				// whenever the option is true.
				if (detail.columns.equals(false)) {
					data[i][DETAIL_TABLE_INDEX_COLUMNS] = IGNORE;
				}
				if (detail.measurements.equals(false)) {
					data[i][DETAIL_TABLE_INDEX_MEASUREMENTS] = IGNORE;
				} else {
					// The measurements cell always ends up as either the merge-set size or
					// "Ignore"; the raw value from the facade is never kept.
					data[i][DETAIL_TABLE_INDEX_MEASUREMENTS] = mergeMIDs.size();
				}
			} else {
				data[i][DETAIL_TABLE_INDEX_MEASUREMENTS] = mergeMIDs.size();
			}
			// The Series column is the only one left exactly as getPlatformInformation returned
			// it.
			data[i][DETAIL_TABLE_INDEX_SAMPLES] = mergeSMs.size();

		}
		// A new model replaces the old one on each call, so going back and pressing Next again
		// rebuilds the table from current selections.
		dispDetailTableModel = new UnEditableTableModel(data, columns);

		detailTable.setModel(dispDetailTableModel);
	}

	/**
	 * Constructor
	 * 
	 * @param owner Parent JFrame
	 */
	public MergePlatformWizard(final JFrame owner) {
		// DOCUMENT_MODAL blocks input to the owner's window hierarchy while the wizard is open.
		super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
		initialize();
	}

	/**
	 * Initialize the components and configuration for this dialog.
	 */
	private void initialize() {
		// The organism is fixed before any component is built, because both table setups and later
		// ID lookups depend on it.
		selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();

		try {
			BorderLayout thisLayout = new BorderLayout();

			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			setTitle(FRAME_TITLE);
			getContentPane().setLayout(thisLayout);
			{
				Container container = getContentPane();
				container.setLayout(new BorderLayout());
				{
					upperPanel = new JPanel();
					container.add(upperPanel, BorderLayout.CENTER);
					// CardLayout treats the BorderLayout strings passed to add as card names; only
					// the order in which cards are added matters for next and previous.
					basePanel1Layout = new CardLayout();
					upperPanel.setLayout(basePanel1Layout);
					{
						JPanel mergePlatformWizard1 = new JPanel();
						JPanel mergePlatformWizard3 = new JPanel();
						{
							// Added first, so this selection card is the one shown initially (card
							// 0).
							upperPanel.add(mergePlatformWizard1, BorderLayout.CENTER);
							mergePlatformWizard1.setLayout(new BorderLayout());
							mergePlatformWizard1.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
							{
								// Added second, so CardLayout.next reaches this detail card (card
								// 1).
								upperPanel.add(mergePlatformWizard3, BorderLayout.WEST);
								mergePlatformWizard3.setLayout(new BorderLayout());
								mergePlatformWizard3.setBorder(EMPTY_BORDER);
								{
									JPanel centerPanel1 = new JPanel();
									mergePlatformWizard1.add(centerPanel1, BorderLayout.CENTER);
									centerPanel1.setLayout(new BorderLayout());
									{
										centerNorth1 = new JPanel();
										centerNorth1.setBorder(EMPTY_BORDER);
										centerPanel1.add(centerNorth1, BorderLayout.NORTH);
										BoxLayout centerLayout = new BoxLayout(centerNorth1, BoxLayout.X_AXIS);
										centerNorth1.setLayout(centerLayout);
										{
											JLabel displayMessage1 = new JLabel(
													"Select the PARENT platform and CHILD platforms.");
											centerNorth1.add(displayMessage1);
										}
										centerNorth1.add(Box.createHorizontalGlue());
										{
											advanceButton = new JButton("Advanced Options");
											centerNorth1.add(advanceButton);
											// This button uses its own lambda rather than
											// actionPerformed, so opening the options dialog
											// neither disables buttons nor changes cards.
											advanceButton.setActionCommand("Advanced");
											advanceButton.setPreferredSize(ADVANCED_BUTTON_SIZE);
											// Builds the selected-child model just before the
											// dialog opens, so it lists the CHILD boxes checked at
											// that moment.
											advanceButton.addActionListener(evt -> {
                                                // Set data for advanced window.
                                                setSelectedModel();

                                                // display advanced window
                                                MergePlatformOptions option = new MergePlatformOptions(
                                                        (JFrame) SwingUtilities.getWindowAncestor(MergePlatformWizard.this));
                                                // The dialog receives the wizard's own map instance,
                                                // so whatever it stores there is what
                                                // setDetailTableModel and savePlatform read later.
                                                option.setPlatformDetail(platformList);
                                                option.setPlatform(selectedChildTableModel);
                                                option.setLocationRelativeTo(null);
                                                option.setVisible(true);
                                            });
										}

									}
									{
										JPanel centerCenter1 = new JPanel();
										centerPanel1.add(centerCenter1, BorderLayout.CENTER);
										centerCenter1.setLayout(new GridLayout(1, 2));
										{
											centerLeft1 = new JPanel();
											centerCenter1.add(centerLeft1);
											BoxLayout centerLeft1Layout = new BoxLayout(centerLeft1, BoxLayout.Y_AXIS);
											centerLeft1.setLayout(centerLeft1Layout);
											centerLeft1.setBorder(EMPTY_BORDER);
											{
												JLabel lblParentPlatform = new JLabel();
												centerLeft1.add(lblParentPlatform);
												lblParentPlatform.setText("The PARENT platform");
												lblParentPlatform.setAlignmentX(Component.LEFT_ALIGNMENT);
											}
											{
												JScrollPane displayScrollPane = new JScrollPane(
														ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
														ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
												centerLeft1.add(displayScrollPane);
												displayScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
												{
													// Rows are filled later by setPlatforms; until then
													// the table is empty.
													parentTable = new ParentTable();
													displayScrollPane.setViewportView(parentTable);
												}
											}
										}
										{
											centerRight1 = new JPanel();
											BoxLayout centerRight1Layout = new BoxLayout(centerRight1,
													BoxLayout.Y_AXIS);
											centerRight1.setLayout(centerRight1Layout);
											centerCenter1.add(centerRight1);
											centerRight1.setBorder(EMPTY_BORDER);
											{
												JLabel lblChildPlatform = new JLabel();
												centerRight1.add(lblChildPlatform);
												lblChildPlatform.setText("CHILD platforms");
												lblChildPlatform.setAlignmentX(Component.LEFT_ALIGNMENT);
											}
											{
												JScrollPane displayScrollPane = new JScrollPane(
														ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
														ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
												centerRight1.add(displayScrollPane);
												displayScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
												{
													childTable = new ChildTable();
													displayScrollPane.setViewportView(childTable);
												}
											}
										}
									}
								}
							}
						}
						{
							JPanel centerPanel3 = new JPanel();
							centerPanel3.setLayout(new BorderLayout());
							centerPanel3.setBorder(EMPTY_BORDER);
							{
								JPanel centerNorthPanel3 = new JPanel();
								BoxLayout centerNorthPanel3Layout = new BoxLayout(centerNorthPanel3,
										BoxLayout.Y_AXIS);
								centerNorthPanel3.setLayout(centerNorthPanel3Layout);
								centerPanel3.add(centerNorthPanel3, BorderLayout.NORTH);
								{
									JLabel displayMessage = new JLabel("Please click \"Finish\" to save merge platform.");
									    centerNorthPanel3.add(displayMessage);
										displayMessage.setAlignmentX(Component.LEFT_ALIGNMENT);
								}
								centerNorthPanel3.add(Box.createVerticalStrut(10));
								{
									JPanel labelPanel = new JPanel();
									centerNorthPanel3.add(labelPanel);
									labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
									{
										labelPanel.add(new JLabel("The PARENT platform :  "));
										parentPlatform = new JLabel();
										labelPanel.add(parentPlatform);
										labelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
									}

								}
								centerNorthPanel3.add(Box.createVerticalStrut(10));
								{
									JLabel detailsLabel = new JLabel("Merged details ");
									detailsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
									centerNorthPanel3.add(new JLabel("Merged details "));
								}
							}
							{
								JScrollPane displayScrollPane =  new JScrollPane(
										ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
										ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
								centerPanel3.add(displayScrollPane, BorderLayout.CENTER);
								{
									// dispDetailTableModel is still unset here; the real model is
									// attached by setDetailTableModel when Next is first pressed.
									detailTable = new DefaultTable(dispDetailTableModel);
									displayScrollPane.setViewportView(detailTable);
								}
							}
							mergePlatformWizard3.add(centerPanel3, BorderLayout.CENTER);
						}
					}
				}
				{
					lowerPanel = new JPanel();
					container.add(lowerPanel, BorderLayout.SOUTH);
					BoxLayout basePanel2Layout = new BoxLayout(lowerPanel, BoxLayout.X_AXIS);
					lowerPanel.setLayout(basePanel2Layout);
					lowerPanel.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(160, 160, 160)),
							BorderFactory.createEmptyBorder(5, 0, 5, 0)));
					{
						lowerPanel.add(Box.createHorizontalGlue());
						// Invisible label whose text holds the current card number: 0 for
						// selection, 1 for detail, 2 when Finish has been pressed.
						hiddenLabel = new JLabel();
						lowerPanel.add(hiddenLabel);
						hiddenLabel.setText("0");
						hiddenLabel.setVisible(false);
						helpButton = new JButton("Help");
						lowerPanel.add(helpButton);
						// Help is registered with actionPerformed but stays disabled and hidden,
						// so it never starts a worker in this file.
						helpButton.setEnabled(false);
						helpButton.addActionListener(this);
						helpButton.setActionCommand("Help");
						helpButton.setPreferredSize(BUTTON_SIZE);
						helpButton.setVisible(false);
						{
							lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
							prevButton = new JButton("< Back");
							lowerPanel.add(prevButton);
							prevButton.addActionListener(this);
							prevButton.setActionCommand("Prev");
							prevButton.setPreferredSize(BUTTON_SIZE);
							// Back starts disabled because the wizard opens on card 0.
							prevButton.setEnabled(false);
						}
						{
							lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
							nextButton = new JButton("Next >");
							lowerPanel.add(nextButton);
							nextButton.addActionListener(this);
							nextButton.setActionCommand("Next");
							nextButton.setPreferredSize(BUTTON_SIZE);
							// Next stays disabled until checkSelected sees at least one checked
							// CHILD box.
							nextButton.setEnabled(false);
						}
						{
							lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
							cancelButton = new JButton("Cancel");
							lowerPanel.add(cancelButton);
							cancelButton.setActionCommand("Cancel");
							cancelButton.setPreferredSize(BUTTON_SIZE);
							// Cancel closes the dialog directly instead of going through the
							// worker, so it works without any card bookkeeping.
							cancelButton.addActionListener(evt -> {
                                setVisible(false);
                                dispose();
                            });
							lowerPanel.add(Box.createHorizontalStrut(10));
						}
						// disable the following buttons on processing.
						components = new Component[] { nextButton, helpButton, cancelButton, advanceButton };
					}
				}
			}
			pack();
			// The fixed size applied after pack overrides the packed preferred size.
			setSize(500, 405);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges each selected CHILD platform into the PARENT platform.
	 *
	 * @return true if every merge succeeded
	 */
	private boolean savePlatform() {
		// Resolves the parent and every checked child to IDs, then merges the children one by one
		// in checked order, stopping at the first failure.
		String parent = parentTable.getSelectedPlatform();
		String parentID = facade.getPlatformID(parent, selectedOrganism.getID());
		List<String> childIDs = new ArrayList<>();
		for (String platform : childTable.getSelectedPlatforms()) {
			childIDs.add(facade.getPlatformID(platform, selectedOrganism.getID()));
		}

		boolean result = true;
		for (int i = 0; i < childIDs.size(); i++) {
			// Both updates default to true when the child has no entry in platformList.
			boolean isUpdateColumns = true;
			boolean isUpdateMeasurements = true;

			MergePlatformOptions.PlatformDetail detail = platformList.get(childIDs.get(i));
			if (detail != null) {
				isUpdateColumns = detail.isColumns();
				isUpdateMeasurements = detail.isMeasurements();
			}
			// Row i of the detail table is taken to belong to childIDs.get(i), so this relies on
			// the facade returning rows in the order of the child IDs it was given. Only the
			// Integer 0 matches here; "Ignore" or a nonzero count leaves the flag as it was.
			if (detailTable.getValueAt(i, DETAIL_TABLE_INDEX_COLUMNS).equals(0)) {
				isUpdateColumns = false;
			}
			if (detailTable.getValueAt(i, DETAIL_TABLE_INDEX_MEASUREMENTS).equals(0)) {
				isUpdateMeasurements = false;
			}

			// When a merge fails, the loop breaks with result false; merges already done in
			// earlier iterations are not undone here.
			result = facade.savePlatform(parentID, childIDs.get(i), isUpdateColumns, isUpdateMeasurements);
			if (!result) {
				break;
			}
		}
		return result;	
	}

	/**
	 * Disable the components.
	 *
	 */
	private void setComponentDisabled() {
		// Saves each button's enabled state before disabling the buttons, so setButtonStatus can
		// restore them exactly after the worker finishes.
		setTitle(getTitle() + " Running...");
		buttonMap.put("nextButton", nextButton.isEnabled());
		buttonMap.put("prevButton", prevButton.isEnabled());
		buttonMap.put("helpButton", helpButton.isEnabled());
		buttonMap.put("cancelButton", cancelButton.isEnabled());
		buttonMap.put("advanceButton", advanceButton.isEnabled());

		// prevButton is absent from the components array, so it keeps its state while a worker
		// runs.
		for (Component c : components) {
			c.setEnabled(false);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		// Shared handler for Next, Back and Help; the button state and mouse interceptor must be
		// in place before the worker starts, because done undoes both.
		setComponentDisabled();
		FrameworkComponentUtilities.showMouseInterceptor(this);
		// The event source is cast to JButton, so only buttons may register this handler.
		SwingWorker<Object, Object> worker = new MergePlatformWorker((JButton) e.getSource());
		worker.execute();
	}

	/**
	 * <pre>
	 * [Description]
	 * This inner class handles push event of button.
	 * </pre>
	 * 
	 */
	private class MergePlatformWorker extends SwingWorker<Object, Object> {
		@SuppressWarnings("hiding")
		private final Component component;

		public MergePlatformWorker(final Component component) {
			this.component = component;
		}

		/**
		 * No background work is done; using the worker only makes done run later on the event
		 * dispatch thread, after the interceptor is shown.
		 */
		@Override
		protected Object doInBackground() throws Exception {
			// Do nothing.
			return null;
		}

		@Override
		protected void done() {

			// The card number is read back from the hidden label, so it must always hold a valid
			// integer string.
			try {
				// 0 = first page, 1 = center page, 2 = final(end) page
				int cardNo = Integer.parseInt(hiddenLabel.getText());

				if (this.component.equals(nextButton)) {
					// after push "Next" button.
					if (cardNo == 0) {
						// The detail table is built only when leaving card 0, so its rows match
						// the selections made on that card.
						setDetailTableModel();
					}

					if (cardNo < 2) {
						// A merge is refused while any loaded Series uses the parent or a checked
						// child. This check runs on both Next from card 0 and Finish from card 1.
						List<ISeries> loadedSeriesIDList = getLoadedSeries();
						for (String platformID : getPlatformIDs()) {
							for (ISeries series : loadedSeriesIDList) {
								if (series.getPlatform().getID().equals(platformID)) {
									JOptionPane.showMessageDialog(
											MergePlatformWizard.this, "Process aborted. " +
											"Please unload the current Series, and then try again.",
											FRAME_TITLE, JOptionPane.WARNING_MESSAGE);
									// Restores the buttons for the unchanged card and returns
									// before the card number changes; the finally block still
									// hides the interceptor.
									setButtonStatus(cardNo);
									return;
								}
							}
						}

						// Example: Next on card 0 makes cardNo 1 and relabels the button "Finish";
						// Finish on card 1 makes cardNo 2, which leads to the confirm-and-save
						// branch.
						cardNo++;
						if (cardNo == 1) {
							nextButton.setText("Finish");
						} else if (cardNo == 2) {

							// Choosing Yes merges the platforms and closes on success; choosing No
							// closes the wizard without merging.
							if (JOptionPane.showConfirmDialog(MergePlatformWizard.this,
									WordUtils.wrap("This process is not reversible. "
											+ "Are you sure you want to continue?", 60),
									"", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
								boolean result = savePlatform();

								if (!result) {
									JOptionPane.showMessageDialog(MergePlatformWizard.this,
											"Problems occurred while merging platforms.",
											"Error", JOptionPane.ERROR_MESSAGE);
									// Passing cardNo - 1 keeps the wizard on the detail card, so
									// Back and Finish stay usable after the error.
									setButtonStatus(cardNo - 1);
									return;
								} else {
									// After dispose the code still runs the card switch and button
									// updates below, but they act on a closed dialog.
									setVisible(false);
									dispose();
								}
							} else {
								setVisible(false);
								dispose();
							}
						}
						// next is called only after the checks pass, so the visible card and the
						// hidden label advance together.
						basePanel1Layout.next(upperPanel);
						hiddenLabel.setText(String.valueOf(cardNo));
						prevButton.setEnabled(true);
					}

				} else if (this.component.equals(prevButton)) {

					// after push "Previous" button.
					if (cardNo > 0) {
						// previous and the decremented label move together, and the button goes
						// back to "Next >" because Finish only applies on the detail card.
						basePanel1Layout.previous(upperPanel);
						cardNo--;
						hiddenLabel.setText(String.valueOf(cardNo));
						nextButton.setText("Next >");
						if (cardNo == 0) {
							prevButton.setEnabled(false);
						}
					} else {
						prevButton.setEnabled(false);
					}

				} else if (this.component.equals(cancelButton)) {
					// after push "Cancel" button.
				} else if (this.component.equals(helpButton)) {
					// after push "Help" button.
				}
				// Applies to every path that does not return early, restoring saved states and
				// then setting Back from the final card number.
				setButtonStatus(cardNo);
			} finally {
				// Runs on every path, including the early returns, so the mouse interceptor is
				// always removed.
				FrameworkComponentUtilities.hideMouseInterceptor();
			}
		}
	}

	/**
	 * Set the status of buttons
	 * 
	 * @param cardNo Current card No
	 */
	private void setButtonStatus(int cardNo) {
		// Resets the title that setComponentDisabled suffixed with " Running...".
		setTitle(FRAME_TITLE);

		// Each get unboxes a saved Boolean, so setComponentDisabled must have run first; a missing
		// key would throw NullPointerException.
		nextButton.setEnabled(buttonMap.get("nextButton"));
		prevButton.setEnabled(buttonMap.get("prevButton"));
		helpButton.setEnabled(buttonMap.get("helpButton"));
		cancelButton.setEnabled(buttonMap.get("cancelButton"));
		advanceButton.setEnabled(buttonMap.get("advanceButton"));

		// Back's state depends only on the card number and overrides the value just restored: on
		// for cards 1 and up, off on card 0.
		if (cardNo > 0) {
			prevButton.setEnabled(true);
		} else {
			prevButton.setEnabled(false);
		}
	}

	/**
	 * Checking the selection of platform.
	 * 
	 * - If check box does not be selected nextButton will be disabled.
	 * 
	 */
	private void checkSelected() {
		// Called by every CHILD check-box item change, including those caused by
		// checkSelectedPlatform unchecking the PARENT's row.
		nextButton.setEnabled(this.childTable.hasSelectedPlatforms());
	}

	/**
	 * This method returns loaded Series instances.
	 * 
	 * @return List of loaded Series
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<ISeries> getLoadedSeries() {
		// Takes a snapshot of the Series currently held by the platform's series manager; the raw
		// cast retypes the stream result as ISeries.
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();

		List<ISeries> list = (List) seriesManager.stream().collect(Collectors.toList());

		return list;
	}

	/**
	 * This method returns platform ID in displayed parent-child platform table.
	 * 
	 * @return Parent and child platform ID
	 */
	private Set<String> getPlatformIDs() {
		// A TreeSet drops duplicate IDs, for example if the parent and a child resolve to the same
		// ID.
		Set<String> platformIDs = new TreeSet<>();

		String parent = this.parentTable.getSelectedPlatform();
		String parentID = this.facade.getPlatformID(parent, this.selectedOrganism.getID());
		platformIDs.add(parentID);
		for (String platformName : this.childTable.getSelectedPlatforms()) {
			platformIDs.add(this.facade.getPlatformID(platformName, this.selectedOrganism.getID()));
		}

		return platformIDs;
	}

	/**
	 * <pre>
	 * [Description]
	 * This inner class permits setting a background color on table cells.
	 * </pre>
	 * 
	 */
	class MergePlatformCellRenderer implements TableCellRenderer {

		@SuppressWarnings("hiding")
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			// Cells hold the actual JCheckBox or JRadioButton, so rendering only recolors and
			// returns that stored component.
			Component comp = (Component) value;

			if (isSelected) {
				comp.setBackground(table.getSelectionBackground());
				comp.setForeground(table.getSelectionForeground());
			} else {
				comp.setBackground(table.getBackground());
				comp.setForeground(table.getForeground());
			}

			return comp;
		}
	}

	/**
	 * 
	 * [Description] This inner class is the table of 'Child' platforms shown as check boxes.
	 * 
	 */
	private class ChildTable extends DefaultMergePlatformTable {

		private ChildTable() {
			// Do nothing.
		}

		/**
		 * 
		 * @param platformSet platforms to show
		 */
		void setPlatforms(final Set<String> platformSet) {

			// One listener is shared by all boxes, so any check or uncheck re-evaluates whether
			// Next can be enabled.
			ItemListener listener = e -> checkSelected();

			// One row per platform in the set's iteration order; for a SortedSet that is sorted
			// order, matching the PARENT table.
			Object[][] data = new Object[platformSet.size()][1];
			int i = 0;
			for (String platform : platformSet) {
				JCheckBox checkBox = new JCheckBox(platform);
				// Opaque so the background colors set by the renderer and editor are actually
				// painted.
				checkBox.setOpaque(true);
				checkBox.addItemListener(listener);
				data[i][0] = checkBox;
				i++;
			}

			String[] header = new String[] { " " };
			// The header is a single space; DefaultMergePlatformTable hides it by giving it zero
			// height.
			this.setModel(new DefaultTableModel(data, header));
		}

		/**
		 * 
		 * @return names of the checked platforms
		 */
		String[] getSelectedPlatforms() {
			// Returns the checked names in row order; the result is empty, never null, when
			// nothing is checked.
			List<String> list = new ArrayList<>();
			for (int i = 0, n = this.getRowCount(); i < n; i++) {
				JCheckBox checkBox = (JCheckBox) this.getValueAt(i, 0);
				if (checkBox.isSelected()) {
					list.add(checkBox.getText());
				}
			}
			return list.toArray(new String[list.size()]);
		}

		/**
		 * 
		 * @return true if any platform is checked
		 */
		boolean hasSelectedPlatforms() {
			// Returns on the first checked box; an empty table gives false.
			for (int i = 0, n = this.getRowCount(); i < n; i++) {
				JCheckBox checkBox = (JCheckBox) this.getValueAt(i, 0);
				if (checkBox.isSelected()) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * 
	 * [Description]
	 * This inner class is the table of 'Parent' platforms shown as
	 * radio buttons.
	 * 
	 */
	private class ParentTable extends DefaultMergePlatformTable {

		/**
		 * Replaced on every setPlatforms call, so radio buttons from an earlier call are not tied
		 * to the new ones.
		 */
		private ButtonGroup group;
		private String selectedPlatform;

		private ParentTable() {
			// Do nothing.
		}

		/**
		 * 
		 * @param platformSet platforms to show
		 * @param selectedIndex index of the initially selected platform
		 */
		void setPlatforms(final Set<String> platformSet, final int selectedIndex) {
			// The ButtonGroup makes the radio buttons mutually exclusive, so at most one PARENT is
			// selected at a time.
			group = new ButtonGroup();

			// Only selection events update selectedPlatform, so the matching deselection event
			// from the previous button leaves it alone.
			ItemListener listener = e -> {
                JRadioButton button = (JRadioButton) e.getSource();
                if (button.isSelected()) {
                    selectedPlatform = button.getText();
                    checkSelectedPlatform();
                }
			};

			Object[][] data = new Object[platformSet.size()][1];
			int i = 0;
			for (String platform : platformSet) {
				JRadioButton radioButton = new JRadioButton(platform);
				group.add(radioButton);
				radioButton.addItemListener(listener);
				radioButton.setOpaque(true);
				// Selecting during construction fires the listener at once. If selectedIndex is
				// outside the set, no button is selected and selectedPlatform keeps its earlier
				// value, which is null on first use.
				radioButton.setSelected(i == selectedIndex);
				data[i][0] = radioButton;
				i++;
			}

			String[] header = new String[] { " " };
			this.setModel(new DefaultTableModel(data, header));
		}

		/**
		 * 
		 * @return name of the selected platform
		 */
		String getSelectedPlatform() {
			// Returns the name recorded by the item listener, or null if no radio button has been
			// selected yet.
			return selectedPlatform;
		}
	}

	/**
	 * 
	 * [Description] This inner class is the base table for the platform
	 * tables, with a hidden header.
	 * 
	 */
	@SuppressWarnings("serial")
	private class DefaultMergePlatformTable extends JTable {

		private DefaultMergePlatformTable() {
			// Renderer and editor both work on the component stored in the cell, so the same check
			// box or radio button is drawn and clicked.
			this.setDefaultRenderer(Object.class, new MergePlatformCellRenderer());
			this.setDefaultEditor(Object.class, new MergePlatformCellEditor());

			JTableHeader tableHeader = this.getTableHeader();
			// A zero preferred height hides the header while keeping its width.
			tableHeader.setPreferredSize(new Dimension(
					tableHeader.getPreferredSize().width, 0));
		}
	}

	/**
	 * 
	 * [Description]
	 * This inner class permits setting a component on table cells.
	 * 
	 */
	@SuppressWarnings("serial")
	private class MergePlatformCellEditor implements TableCellEditor {

		Set<CellEditorListener> listeners = new HashSet<>();
		private Component comp;

		@Override
		public Object getCellEditorValue() {
			// Returns the same component the cell already holds, so ending an edit writes that
			// object back unchanged.
			return comp;
		}

		@Override
		public boolean isCellEditable(final EventObject anEvent) {
			return true;
		}

		@Override
		public boolean shouldSelectCell(final EventObject anEvent) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			return true;
		}

		@Override
		public void cancelCellEditing() {
		}

		@Override
		public void addCellEditorListener(final CellEditorListener l) {
			listeners.add(l);

		}

		@Override
		public void removeCellEditorListener(final CellEditorListener l) {
			listeners.remove(l);

		}

		@Override
		public Component getTableCellEditorComponent(final JTable table, final Object value,
				final boolean isSelected, final int row, final int column) {

			// Editing hands out the cell's own component, so a click toggles the real check box or
			// radio button that the tables later read.
			comp = (Component) value;

			comp.setBackground(table.getSelectionBackground());
			comp.setForeground(table.getSelectionForeground());

			return comp;
		}

	}

	/**
	 * Shows the selected PARENT platform and disables the same platform in the CHILD table.
	 */
	private void checkSelectedPlatform() {

		parentTable.getSelectedRow();
		// Shows the chosen PARENT name on the detail card; a null name leaves the label empty.
		parentPlatform.setText(parentTable.getSelectedPlatform());

		// childTable要素をDisableにする。
		for (int i = 0, n = parentTable.getRowCount(); i < n; i++) {
			// Indexes both tables by the same row, so they must list the same platforms in the
			// same order and the CHILD table must have at least as many rows.
			JRadioButton parent = (JRadioButton) parentTable.getValueAt(i, 0);

			JCheckBox child = (JCheckBox) childTable.getValueAt(i, 0);

			if (parent.isSelected()) {
				child.setEnabled(false);
			} else {
				child.setEnabled(true);
			}

			// Currently selected platform becomes unselected platform.
			if (parent.isSelected()) {
				// Unchecking the PARENT's own CHILD row keeps a platform from being merged into
				// itself, and the item change re-runs checkSelected to update Next.
				child.setSelected(false);
			}

		}

		// Repaints because the cells draw stored components whose state changed outside the table
		// model.
		parentTable.repaint();
		childTable.repaint();
	}

}
