/*
 * Shows the stored flag sets in a left table and the items of the selected set in a right table,
 * and deletes the selected set after a confirmation. The constructor disables the owner frame,
 * builds the UI, then loads the sets through a DAO into the left model. Selecting a row fills the
 * right model from the FlagSet object kept in column 0. Delete runs the DAO delete on a
 * SwingWorker, and when the worker finishes on the event thread the left table is reloaded. The
 * selection listener, the model listener, the reload and the delete action all share the delete
 * action's enabled state and selectedFlagSet.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.IFlagSetDao;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.model.FlagSet;
import jp.elvera.ui.component.IconFrame;
import jp.elvera.ui.component.UnEditableTableModel;

/**
 * ManageFlagSetWindow.
 * 
 */
class ManageFlagSetWindow extends IconFrame {

	private static final Logger LOGGER = Logger.getLogger(ManageFlagSetWindow.class.getName());

	/**
	 * The set table's first column holds the FlagSet object itself and the second holds its item
	 * count; the item table shows each item's name and type.
	 */
	private static final String[] FLAG_SET_TABLE_HEADERS = new String[] { "Name", "# Items" };
	private static final String[] FLAG_SET_ITEM_TABLE_HEADERS = new String[] { "Name", "Type" };

	private final Frame owner;
	private final DefaultTableModel flagSetTableModel = new UnEditableTableModel(FLAG_SET_TABLE_HEADERS, 0);
	private final DefaultTableModel flagSetItemTableModel = new UnEditableTableModel(FLAG_SET_ITEM_TABLE_HEADERS, 0);
	private final Action deleteAction = new DeleteAction();
	/**
	 * Set by the selection listener and read by DeleteAction. fillFlagSetTable does not clear it
	 * but does disable the delete action, so the next delete needs a fresh selection.
	 */
	private FlagSet selectedFlagSet;

	/**
	 * Create a ManageFlagSetWindow instance.
	 * 
	 * <p>Disables the owner window, initializes UI elements and loads flag sets.
	 * 
	 * @param owner owner window
	 */
	ManageFlagSetWindow(Frame owner) {
		// Once constructed, the owner stays disabled until returnFocusToOwner runs, so every way of
		// leaving this window (Close button, window closing or closed) must call it.
		owner.setEnabled(false);
		this.setTitle("Manage Flag Sets");
		this.owner = owner;
		this.initialize();
		try {
			this.fillFlagSetTable();
		} catch (RuntimeException e) {
			// If loading fails, the window is never shown, so neither its close listeners nor its
			// Close button can re-enable the owner; the owner is re-enabled here before the
			// exception is passed on.
			owner.setEnabled(true);
			throw e;
		}
	}

	/**
	 * Initialize UI elements.
	 */
	private void initialize() {

		// 1.Create center panel.
		this.getContentPane().setLayout(new BorderLayout());
		JPanel centerPanel = new JPanel();
		this.getContentPane().add(centerPanel, BorderLayout.CENTER);
		centerPanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 5, 10));

		// 2.1.Create west scroll pane on center panel.
		// Scroll pane size will be adjusted by spring layout.
		JScrollPane westScrollPane = new JScrollPane(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		centerPanel.add(westScrollPane);
		JTable westTable = new DefaultTable(this.flagSetTableModel);
		westScrollPane.setViewportView(westTable);
		westTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Runs once per settled selection change. Adjusting events during a drag and an empty
		// selection (index -1) are ignored, which leaves the item table as it was.
		westTable.getSelectionModel().addListSelectionListener(e -> {
			if (e.getValueIsAdjusting()) {
				return;
			}
			int selectedRow = westTable.getSelectedRow();
			if (selectedRow < 0) {
				return;
			}
			this.deleteAction.setEnabled(true);
			// The view row is converted to a model row so that the right set is read even when the
			// view orders rows differently from the model.
			this.selectedFlagSet = (FlagSet) this.flagSetTableModel.getValueAt(
					westTable.convertRowIndexToModel(selectedRow), 0);
			// Each item becomes a [name, type] row; for example, a set with two items yields a 2x2
			// array that replaces the item table's data.
			this.flagSetItemTableModel.setDataVector(
					this.selectedFlagSet.getItems().stream()
							.map(i -> new Object[] { i.getName(), i.getType() })
							.collect(Collectors.toList()).toArray(new Object[0][0]),
					FLAG_SET_ITEM_TABLE_HEADERS);
		});
		// Fires on every change to the set model, but acts only when the model becomes empty, e.g.
		// after the last set is deleted and reloaded. It then disables delete and clears the item
		// table.
		this.flagSetTableModel.addTableModelListener(e -> {
			if (0 == ((TableModel) e.getSource()).getRowCount()) {
				this.deleteAction.setEnabled(false);
				this.flagSetItemTableModel.setDataVector(
						new Object[][] {}, FLAG_SET_ITEM_TABLE_HEADERS);
			}
		});

		// 2.2.Create east scroll pane on center panel.
		// Scroll pane size will be adjusted by spring layout.
		JScrollPane eastScrollPane = new JScrollPane(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		centerPanel.add(eastScrollPane, BorderLayout.CENTER);
		JTable eastTable = new DefaultTable(this.flagSetItemTableModel);
		eastScrollPane.setViewportView(eastTable);

		// 2.3.Set two scroll pane on center panel by spring layout.
		// Scroll pane size will be adjusted by spring layout.
		SpringLayout layout = new SpringLayout();
		centerPanel.setLayout(layout);
		layout.putConstraint(SpringLayout.NORTH, westScrollPane, 0, SpringLayout.NORTH, centerPanel);
		// The west pane ends 5 px left of the panel's center and the east pane starts 5 px right
		// of it, so the two tables split the width around a 10 px gap and both span the full
		// height.
		layout.putConstraint(SpringLayout.EAST, westScrollPane, -5, SpringLayout.HORIZONTAL_CENTER, centerPanel);
		layout.putConstraint(SpringLayout.SOUTH, westScrollPane, 0, SpringLayout.SOUTH, centerPanel);
		layout.putConstraint(SpringLayout.WEST, westScrollPane, 0, SpringLayout.WEST, centerPanel);
		layout.putConstraint(SpringLayout.NORTH, eastScrollPane, 0, SpringLayout.NORTH, centerPanel);
		layout.putConstraint(SpringLayout.EAST, eastScrollPane, 0, SpringLayout.EAST, centerPanel);
		layout.putConstraint(SpringLayout.SOUTH, eastScrollPane, 0, SpringLayout.SOUTH, westScrollPane);
		layout.putConstraint(SpringLayout.WEST, eastScrollPane, 5, SpringLayout.HORIZONTAL_CENTER, centerPanel);

		// 3.Create lower panel.
		JPanel panel = new JPanel();
		this.getContentPane().add(panel, BorderLayout.SOUTH);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		// 3.1.Create and add button to lower panel.
		panel.add(new JButton(this.deleteAction));
		panel.add(Box.createHorizontalGlue());
		panel.add(new JButton(new CloseAction()));

		FrameworkComponentUtilities.makeClosableWithEscapeKey(this);
		// Both closing and closed re-enable the owner, so the owner is restored whether the window
		// is closed from the title bar or disposed; running it twice only repeats setEnabled and
		// toFront.
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
				returnFocusToOwner();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				returnFocusToOwner();
			}
		});
	}

	/**
	 * Load Flag Sets from DB and set to Flag Set Table.
	 */
	private void fillFlagSetTable() {
		// A fresh DAO is opened for each load and closed by try-with-resources. Any failure,
		// including one from open or list, is logged and rethrown unchecked. The finally block
		// disables delete whether or not loading worked.
		try {
			try (IFlagSetDao dao = DaoFactory.createFlagSetDao()) {
				dao.open();
				this.flagSetTableModel.setDataVector(
						dao.list().stream()
								.map(fs -> new Object[] { fs, fs.getItems().size() })
								.collect(Collectors.toList()).toArray(new Object[0][0]),
						FLAG_SET_TABLE_HEADERS);
			}
		} catch (Exception e) {
			String message = "Failed to load Flag Sets.";
			LOGGER.log(Level.SEVERE, message, e);
			throw new RuntimeException(message, e);
		} finally {
			this.deleteAction.setEnabled(false);
		}
	}

	/**
	 * Open manage flag set window.
	 */
	void showWindow() {
		this.setSize(500, 400);
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}

	/**
	 * Re-enable the owner window and bring it to front.
	 */
	private void returnFocusToOwner() {
		owner.setEnabled(true);
		owner.toFront();
	}

	/**
	 * DeleteAction takes actionPerformed when delete button was clicked.
	 * 
	 */
	private class DeleteAction extends AbstractAction {

		/**
		 * Create a DeleteAction instance.
		 * 
		 */
		DeleteAction() {
			super("Delete");
			this.setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The doubled quotes are MessageFormat's escape for a literal quote, so a set named
			// Foo gives Delete 'Foo'. followed by the note on a new line.
			String message = MessageFormat.format(
					"Delete ''{0}''.\nNote: Delete permanently from system.", selectedFlagSet.getName());
			int selectedOption = JOptionPane.showConfirmDialog(
					ManageFlagSetWindow.this, message, "Delete Flag Set", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null);
			if (JOptionPane.YES_OPTION == selectedOption) {
				// The interceptor shown here is hidden in the finally block of DeleteWorker.done,
				// so it is released however done ends.
				FrameworkComponentUtilities.showMouseInterceptor(ManageFlagSetWindow.this);
				new DeleteWorker(selectedFlagSet).execute();
			}
		}
	}

	/**
	 * CloseAction takes actionPerformed when close button was clicked.
	 * 
	 */
	private class CloseAction extends AbstractAction {

		/**
		 * Create a CloseAction instance.
		 * 
		 */
		CloseAction() {
			super("Close");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Hiding the window does not fire windowClosing or windowClosed, so the owner is
			// restored explicitly here.
			setVisible(false);
			returnFocusToOwner();
		}
	}

	/**
	 * DeleteWorker that will delete a flag set in background.
	 * 
	 */
	private class DeleteWorker extends SwingWorker<Void, Void> {

		private final FlagSet toDelete;

		/**
		 * Create a DeleteWorker instance.
		 * 
		 */
		DeleteWorker(FlagSet toDelete) {
			this.toDelete = toDelete;
		}

		@Override
		protected Void doInBackground() throws Exception {
			// Runs off the event thread. Any exception from open or delete is kept by the worker
			// and surfaces in done as an ExecutionException from get.
			try (IFlagSetDao dao = DaoFactory.createFlagSetDao()) {
				dao.open();
				dao.delete(toDelete);
			}
			return null;
		}

		@Override
		protected void done() {
			try {
				// get rethrows the background outcome, and only on success is the table reloaded
				// on the event thread. A RuntimeException from that reload is not caught by the
				// handlers below.
				this.get();
				fillFlagSetTable();
			} catch (InterruptedException e) {
				LOGGER.log(Level.SEVERE, "Failed to delete flag set", e);
				JOptionPane.showMessageDialog(ManageFlagSetWindow.this,
						"Failed to delete flag set.", "Saving Process Was Interrupted",
						JOptionPane.ERROR_MESSAGE);
			} catch (ExecutionException e) {
				LOGGER.log(Level.SEVERE, "Failed to delete flag set", e);
				// An OutOfMemoryError thrown in the background arrives as the cause of the
				// ExecutionException and gets its own dialog.
				if (e.getCause() instanceof OutOfMemoryError) {
					OutOfMemoryErrorDialog.showDialog(
							ManageFlagSetWindow.this, "There is not enough memory to delete flag set.");
				} else {
					JOptionPane.showMessageDialog(ManageFlagSetWindow.this,
							"Failed to delete flag set.", "An Error Occurs",
							JOptionPane.ERROR_MESSAGE);
				}
			} finally {
				FrameworkComponentUtilities.hideMouseInterceptor();
			}
		}
	}
}
