/*
 * Dialog for copying or moving an item, wrapped in an AssignToOtherOrganism, to another organism.
 * It loads the organisms through OrganismDao into a one-column, read-only, single-selection table
 * and preselects the organism currently held by OrganismSelectionModel. Move is enabled only while
 * a different organism is selected, and Copy is shown only if the item is copyable. Before copying
 * or moving it prompts for a new name until the destination has no item with that name, and aborts
 * if the prompt is cancelled. The reassigned flag records a finished copy or move, which callers
 * read through isReassigned once the modal dialog closes.
 */
package jp.elvera.ui.component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.OrganismDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.model.Organism;

public class AssignOrganismWindow extends JDialog {

	private static final Logger LOGGER = Logger.getLogger(AssignOrganismWindow.class.getName());

	private final Dimension BUTTON_SIZE = new Dimension(90, 25);
	private final String FRAME_TITLE = "Move to Other Organism";

	private JButton moveButton;
	private JButton cancelButton;
	/**
	 * true if the item was copied or moved
	 */
	boolean reassigned = false;

	private final AssignToOtherOrganism assignOrganism;
	private JTable table;
	private JButton copyButton;

	/**
	 * The UI is built at once, and initialize calls isCopyable on the wrapped item.
	 */
	public AssignOrganismWindow(JFrame parent, AssignToOtherOrganism assginPlatform) {
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
		this.assignOrganism = assginPlatform;
		initialize();
	}

	private void initialize() {
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		setTitle(FRAME_TITLE);

		((JComponent) contentPane).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		{
			JLabel organismLabel = new JLabel("Select a destination Organism");
			organismLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
			contentPane.add(organismLabel, BorderLayout.NORTH);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			contentPane.add(scrollPane, BorderLayout.CENTER);
			// When the list is empty no table is created and table stays null; the listener setup,
			// the actions and isMovable all check for that.
			List<Organism> organismList = getOrganismList();
			if (organismList.size() > 0) {
				int size = organismList.size();
				Object[][] tableData = new Object[size][1];
				for (int row = 0; row < size; row++) {
					Organism organism = organismList.get(row);
					// Each cell holds a new Organism built from ID and name; the cell renders its
					// toString, and getSelectedOrganism casts the value back to Organism.
					tableData[row][0] = new Organism(organism.getID(), organism.getName());
				}
				String header[] = new String[] { "" };
				{
					table = new JTable(new DefaultTableModel(tableData, header) {
						@Override
						public boolean isCellEditable(int rowIndex, int mColIndex) {
							return false;
						}
					});
				}

				// Initialize the JTable object.
				table.setRowHeight(20);
				table.setAutoCreateRowSorter(false);
				table.getTableHeader().setResizingAllowed(false);
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

				scrollPane.setViewportView(table);
				scrollPane.setColumnHeader(null);
				scrollPane.setColumnHeaderView(null);

				// Set row selection to current selecting organism.
				scrollPane.setViewportView(table);
				// The row whose ID matches the currently selected organism is preselected; if none
				// matches, rowToSelect stays -1 and nothing is selected.
				Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
				int rowToSelect = -1;
				int n = organismList.size();
				for (int i = 0; i < n; i++) {
					if (selectedOrganism.getID().equals(organismList.get(i).getID())) {
						rowToSelect = i;
						break;
					}
				}
				if (rowToSelect >= 0) {
					table.setRowSelectionInterval(rowToSelect, rowToSelect);
				}
			}
		}
		{
			JPanel southPanel = new JPanel();
			southPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
			contentPane.add(southPanel, BorderLayout.SOUTH);

			southPanel.add(Box.createGlue());
			copyButton = new JButton(new CopyAction());
			// Copy is shown only when the wrapped item supports copying.
			copyButton.setVisible(assignOrganism.isCopyable());
			moveButton = new JButton(new MoveAction());
			moveButton.setText("Move");
			// Runs after the preselection above, so Move starts disabled when the preselected row
			// is the current organism itself.
			moveButton.setEnabled(isMovable());
			cancelButton = new JButton(new CancelAction());
			cancelButton.setText("Cancel");
			for (JButton button : new JButton[] { copyButton, moveButton, cancelButton }) {
				button.setPreferredSize(BUTTON_SIZE);
				southPanel.add(Box.createHorizontalStrut(5));
				southPanel.add(button);
			}
		}

		// No table is created when there are no organisms.
		if (table != null) {
			// Move's enabled state is recomputed on every selection change.
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					moveButton.setEnabled(isMovable());
				}
			});
		}
	}

	/**
	 * The DAO is closed in finally even if the read throws; the exception then propagates out of
	 * initialize.
	 */
	private List<Organism> getOrganismList() {
		List<Organism> organismList = null;
		OrganismDao dao = DaoFactory.createOrganismDao();
		try {
			dao.open();
			organismList = dao.getOrganismList();
		} finally {
			dao.close();
		}
		return organismList;
	}

	/**
	 * Sets a fixed 300x250 size centred on screen; as the dialog is document-modal, setVisible
	 * blocks until it closes.
	 */
	public void showWindow() {
		setSize(300, 250);
		setLocationRelativeTo(null);
		setVisible(true);
		repaint();
	}

	/**
	 * returns true if the item was reassigned
	 */
	public boolean isReassigned() {
		return reassigned;
	}

	private abstract class AbstractMoveAction extends AbstractAction {
		public AbstractMoveAction(String name) {
			super(name);
		}

		/**
		 * Loops while the destination already holds an item with the current name, prompting with
		 * that name prefilled and applying each answer through setName. A null answer, meaning the
		 * prompt was cancelled, throws CancelRenameExcetpion so the caller stops. Example: if "A"
		 * exists in the destination and the user enters "A" again, the prompt repeats.
		 */
		protected void makeUniqueName(Organism destOrganism) throws CancelRenameExcetpion {
			while (assignOrganism.sameNameExists(destOrganism.getID())) {
				String message = String.format("\"%s\" already exists in %s.\nPlease rename this %s.", 
						assignOrganism.getName(), destOrganism.getName(), 
						assignOrganism.getType());
				String newPlatformName = (String)JOptionPane.showInputDialog(
						AssignOrganismWindow.this,
						message, "Rename",
						JOptionPane.PLAIN_MESSAGE, null,
						null, assignOrganism.getName());
				if (newPlatformName == null) {
					throw new CancelRenameExcetpion();
				} else {
					assignOrganism.setName(newPlatformName);
				}
			}
		}

		public class CancelRenameExcetpion extends Exception {}
	}

	/**
	 * Copy to the selected organism.
	 */
	private class CopyAction extends AbstractMoveAction {
		public CopyAction() {
			super("Copy");
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// The mouse interceptor goes up first; doInBackground does no work, so the copy itself
			// runs in done() on the event thread, and done() always removes the interceptor in its
			// finally block.
			FrameworkComponentUtilities.showMouseInterceptor(AssignOrganismWindow.this);
			CopyWorker worker = new CopyWorker();
			worker.execute();
		}

		private class CopyWorker extends SwingWorker<Void, Void> {

			@Override
			protected Void doInBackground() throws Exception {
				return null;
			}

			@Override
			protected void done() {
				try {
					// Cleared first so that it is true only when copyTo returns normally.
					reassigned = false;
					if (table != null) {
						Organism destOrganism = getSelectedOrganism();
						if (destOrganism == null) {
							// With no selected row this returns early; the finally still hides the
							// interceptor, but dispose is skipped and the dialog stays open.
							return;
						}
						makeUniqueName(destOrganism);
						assignOrganism.copyTo(destOrganism.getID());
						reassigned = true;
					}
				} catch (CancelRenameExcetpion e) {
					// A cancelled rename also returns before dispose, leaving the dialog open so
					// another organism can be chosen.
					return;
				} catch (Exception e) {
					// Any other failure is logged, beeped and reported; the dialog is then
					// disposed with reassigned still false.
					LOGGER.log(Level.SEVERE, "Unexpected exception occurs", e);
					Toolkit.getDefaultToolkit().beep();
					JOptionPane.showMessageDialog(AssignOrganismWindow.this, 
							"Failed to copy " + "\"" + assignOrganism.getType() + "\"" + ".", 
							"Error", JOptionPane.ERROR_MESSAGE);
				} finally {
					FrameworkComponentUtilities.hideMouseInterceptor();
				}
				dispose();
			}
		}
	}

	/**
	 * Move to the selected organism.
	 */
	private class MoveAction extends AbstractMoveAction {
		public MoveAction() {
			super("Move");
		}
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Without a table the action only closes the dialog.
			if (table != null) {
				Organism destOrganism = getSelectedOrganism();
				if (destOrganism == null) {
					return;
				}
				// Moving to the organism that is already selected changes nothing: the dialog
				// closes and reassigned is left unset.
				if (!destOrganism.getID().equals(OrganismSelectionModel.INSTANCE.getSelected().getID())) {
					try {
						makeUniqueName(destOrganism);
					} catch (CancelRenameExcetpion e1) {
						// A cancelled rename returns without disposing, so the user can pick
						// again.
						return;
					}

					// Unlike Copy, the move runs directly in the action; if updateOrganism throws,
					// reassigned stays false and dispose is skipped.
					assignOrganism.updateOrganism(destOrganism.getID());
					reassigned = true;
				} else {
					dispose();
					return;
				}
			}
			dispose();
		}
	}

	private class CancelAction extends AbstractAction {
		public CancelAction() {
			super("Cancel");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}

	/**
	 * True only when a row is selected and its ID differs from the currently selected organism's
	 * ID.
	 */
	private boolean isMovable() {
		if (table != null && table.getRowCount() > 0) {
			Organism destOrganism = getSelectedOrganism();
			if (destOrganism == null) {
				return false;
			}
			return !OrganismSelectionModel.INSTANCE.getSelected().getID().equals(destOrganism.getID());
		} else {
			return false;
		}
	}

	private Organism getSelectedOrganism() {
		// Callers check that table is non-null first; with no selected row this returns null.
		int selectedRow = table.getSelectedRow();
		if (selectedRow < 0) {
			return null;
		}
		return (Organism) table.getValueAt(selectedRow, 0);
	}

	/**
	 * Standalone launcher: installs the system look and feel, swaps the font family of every font
	 * default for that of Menu.font while keeping each style and size, and opens the dialog with
	 * no parent.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels( );
					String s = UIManager.getSystemLookAndFeelClassName();
					UIManager.setLookAndFeel(s);
				}  catch (Exception e) {
					e.printStackTrace();
				}
				Font font = UIManager.getFont("Menu.font");
				Enumeration<Object> keys = UIManager.getDefaults().keys();
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					Object value = UIManager.get(key);
					if (value instanceof Font) {
						Font tmp = (Font)value;
						UIManager.put(key, new Font(font.getName(), tmp.getStyle(), tmp.getSize()));
					}
				}

				AssignOrganismWindow inst = new AssignOrganismWindow(null, null);
				inst.setSize(new Dimension(200, 200));
				inst.setLocationRelativeTo(null);
				inst.setVisible(true);
			}
		});
	}

}
