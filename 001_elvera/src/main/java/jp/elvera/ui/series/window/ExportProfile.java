/*
 * Builds a panel that shows the selected series' profile tree above a two-column table of
 * measurement IDs and coefficients. Tree selection drives the table: a PROFILE node replaces the
 * table data and enables Copy and Export, and any other node empties the table and disables them.
 * Copy writes the table to the system clipboard through TableWriter, and Export asks for a file
 * and hands the table to TableTextExporter. Cancel hides the owning dialog and posts a closing
 * event to it. The listener relies on the tree, table, buttons and series that initialize sets
 * once from the constructor.
 */
package jp.elvera.ui.series.window;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.TableWriter;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.IProfileCoefficient;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.SeriesItemTreeCellEditor;
import jp.elvera.framework.ui.SeriesItemTreeCellRenderer;
import jp.elvera.framework.ui.TableTextExporter;

/**
 * Displays a table view of Profile to define selected element&#39;s Profile.
 */
public class ExportProfile extends JPanel implements ActionListener
{

	/** LOGGER */
	private static final Logger LOGGER = Logger.getLogger(ExportProfile.class.getName());

	/** Owner of this window */
	private final JDialog window;

	private JButton copyButton;
	private JButton exportButton;
	private JButton cancelButton;
	private JTable table;

	private JTree tree;

	/**
	 * Read once during initialize from the series manager's selected element; when it is null no
	 * tree is built, so the listener never runs and the table stays empty.
	 */
	private ISeries seriesAppModel;

	/**
	 * Constructor
	 * @param window
	 */
	ExportProfile(final JDialog window)
	{
		super();
		this.window = window;
		initialize();
	}

	private void initialize()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		final JScrollPane scrollPane = new JScrollPane();
		add(scrollPane);

		final SubioPlatform platform = SubioPlatform.getInstance();
		final ISeriesManager seriesManager = platform.getSeriesManager();

		// With no selected series the upper scroll pane stays empty and Copy and Export stay
		// disabled for the panel's whole life.
		seriesAppModel = seriesManager.getSelectedElement();
		if (seriesAppModel != null) {
			tree = new JTree(seriesAppModel.getProfileTreeNode());
			scrollPane.setViewportView(tree);

			tree.setBorder(FrameworkComponentUtilities.createDefaultButtonBorder());
			tree.setShowsRootHandles(true);

			tree.setCellRenderer(new SeriesItemTreeCellRenderer());
			tree.setCellEditor(new SeriesItemTreeCellEditor(tree));

			tree.setEditable(true);

			// The first row is selected before the listener is added below, so this selection
			// fires nothing and the table stays empty until the user picks a node.
			tree.setSelectionRow(0);
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			tree.addTreeSelectionListener(new TreeSelectionAdapter());
		}

		add(Box.createRigidArea(new Dimension(5, 5)));

		final JScrollPane scrollPane1 = new JScrollPane();
		add(scrollPane1);

		// The model reports Float for the coefficient column, so the row sorter enabled below
		// compares that column as numbers and its renderer formats it as a number, while the
		// MeasurementID column falls back to Object.
		table = new JTable(new DefaultTableModel() {
			/**
			 * {@inheritDoc}
			 *
			 * @see javax.swing.table.DefaultTableModel#getColumnClass(int)
			 */
			@Override
			@SuppressWarnings("rawtypes")
			public Class getColumnClass(final int columnIndex)
			{
				if (columnIndex == COEFFICIENT_COLUMN_INDEX) {
					return Float.class;
				}

				return super.getColumnClass(columnIndex);
			}
		});
		// Clearing the editor for Object-typed columns stops MeasurementID cells from being edited
		// in place.
		table.setDefaultEditor(Object.class, null);
		table.setAutoCreateRowSorter(true);
		table.getTableHeader().setReorderingAllowed(false);
		scrollPane1.setViewportView(table);

		add(Box.createRigidArea(new Dimension(10, 10)));

		final JPanel panel = new JPanel();
		add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createGlue());

		copyButton = new JButton("Copy Table");
		copyButton.addActionListener(this);
		panel.add(copyButton);

		exportButton = new JButton("Export Table");
		exportButton.addActionListener(this);
		panel.add(exportButton);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		panel.add(cancelButton);

		// Both buttons start disabled; only the tree listener turns them on, once a PROFILE node
		// is selected.
		copyButton.setEnabled(false);

		exportButton.setEnabled(false);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		if (e.getSource() == exportButton) {
			final AdvancedFileChooser fileChooser = new AdvancedFileChooser();
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("tab delimited file(*.txt)", "txt"));
			fileChooser.setSelectedFile(new File("Profile.txt"));
			// Any result other than approval, such as the user cancelling, leaves without writing
			// anything.
			if (JFileChooser.APPROVE_OPTION != fileChooser.showSaveDialog(SubioPlatform.getInstance().getMainFrame())) {
				return;
			}
			new TableTextExporter(fileChooser.getSelectedFile(), table, SubioPlatform.getInstance().getMainFrame()).start();
		} else if (e.getSource() == copyButton) {
			TableWriter tw = null;
			// An OutOfMemoryError while copying is logged and reported in a dialog, an IOException
			// is ignored, and the finally block always tries to close the writer.
			tw = new TableWriter(Toolkit.getDefaultToolkit().getSystemClipboard());
			try {
				tw.write(table);
			} catch (final OutOfMemoryError ex) {
				final String message = "There is not enough memory to copy data."; //$NON-NLS-1$
				LOGGER.log(Level.WARNING, message, ex);
				OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), message);
			} catch (final IOException e1) {
				// Do nothing
			} finally {
				if (tw != null) {
					try {
						tw.close();
					} catch (final IOException e1) {
						// Do nothing
					}
				}
			}
		} else if (e.getSource() == cancelButton) {
			// The dialog is hidden first and WINDOW_CLOSING is then queued, so the dialog's own
			// close handling runs as if the user had closed it.
			window.setVisible(false);
			window.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * Shared by the model's getColumnClass and the listener that fills rows, so the column typed
	 * as Float is the one that holds the coefficients.
	 */
	private static final int COEFFICIENT_COLUMN_INDEX = 1;

	/**
	 * TreeSelectionListener for tree of this frame
	 */
	private class TreeSelectionAdapter implements TreeSelectionListener
	{

		/*
		 * (非 Javadoc)
		 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
		 */
		@Override
		public void valueChanged(final TreeSelectionEvent e)
		{
			// The path is read from the tree rather than from the event; it is null when the
			// selection has been cleared, and then the table is left as it is.
			final TreePath treePath = tree.getSelectionPath();
			if (treePath == null) {
				return;
			}

			final SeriesItemTreeNode node = (SeriesItemTreeNode) treePath.getLastPathComponent();
			if (node == null) {
				return;
			}

			LOGGER.fine("name=" + node.getName()); //$NON-NLS-1$

			// For a profile with three measurement keys, a 3x2 array is filled in keySet order,
			// one row per key with the ID in column 0 and its coefficient in column 1. If the
			// profile lookup returns null, the data stays null and the table gets the two headers
			// but no rows, while the buttons are still enabled.
			if (node.getKind() == SeriesItemTreeNode.Kind.PROFILE) {
				final IProfile profile = seriesAppModel.getProfile(node.getID());
				Object[][] viewData = null;
				if (profile != null) {
					viewData = new Object[profile.size()][2];
					int i = 0;
					for (final String mid : profile.keySet()) {
						final IProfileCoefficient pc = profile.get(mid);
						viewData[i][0] = mid;
						viewData[i][COEFFICIENT_COLUMN_INDEX] = pc.getCoefficient();
						i++;
					}
				}
				final String[] headers = { "MeasurementID", "Coefficient" };
				((DefaultTableModel) table.getModel()).setDataVector(viewData, headers);

				copyButton.setEnabled(true);
				exportButton.setEnabled(true);
			} else {
				((DefaultTableModel) table.getModel()).setRowCount(0);
				((DefaultTableModel) table.getModel()).setColumnCount(0);

				// The table has just lost all its rows and columns, headers included, so there is
				// nothing to copy or export.
				copyButton.setEnabled(false);

				exportButton.setEnabled(false);
			}
		}
	}

	/**
	 * @param args
	 */
	public static void main(final String[] args)
	{
		// Runs the panel on its own: on the event thread it sets the system look and feel, moves
		// every Font default to the Menu.font family, prints and ignores any failure, then shows
		// the panel in a 400x300 dialog.
		SwingUtilities.invokeLater(new Runnable() {
			/*
			 * (非 Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			@SuppressWarnings("unchecked")
			public void run()
			{
				try {
					// Obtain the current look and feels
					UIManager.getInstalledLookAndFeels();
					// Set the current look and feel
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					final Font menuFont = UIManager.getFont("Menu.font");

					final Enumeration<Object> keys = UIManager.getDefaults().keys();

					while (keys.hasMoreElements()) {
						final Object key = keys.nextElement();
						final Object value = UIManager.get(key);

						if (value instanceof Font) {
							final Font base = (Font) value;
							// Only the family changes; a bold 12-point default, for example,
							// becomes a bold 12-point font in the menu font's family.
							UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}

				final JDialog frame = new JDialog();
				frame.add(new ExportProfile(frame));

				frame.setSize(400, 300);
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}
}
