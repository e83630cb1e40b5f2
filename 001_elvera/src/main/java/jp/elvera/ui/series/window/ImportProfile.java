/*
 * Builds the Profile tab of the import dialog. A tab-separated file is loaded into a two-column
 * table, the user picks a folder in the selected series' profile tree and types a name, and Save
 * or Overwrite builds a DefaultProfile from the table rows and adds it to the series under that
 * folder's path. A file reaches setFileData in three ways: from the Browse button, from pressing
 * Enter in the path field, or by dropping it on that field; the tree and the name field are
 * enabled only once a load succeeds. The fields treePath and itemNameSet are shared state. The
 * tree listener keeps treePath on a folder and refills itemNameSet with that folder's profile
 * names. changeButtonStatus then compares the typed name with that set and enables Save, Overwrite
 * or neither.
 */
package jp.elvera.ui.series.window;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.DefaultProfileCoefficient;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SeriesItemTreeCellEditor;
import jp.elvera.framework.ui.SeriesItemTreeCellRenderer;
import jp.elvera.model.SeriesAppModel;

/**
 * The "Import" dialog of the PROFILE tab
 */
public class ImportProfile extends JPanel implements ActionListener {

	/**
	 * The Logger
	 */
	private static final Logger LOGGER = Logger.getLogger(ImportProfile.class
			.getName());

	/**
	 * The TextField to input Import file path
	 */
	private JTextField importTextField;
	/**
	 * The Button "Browse..."
	 */
	private JButton browseButton;
	/**
	 * The Table which imported file's data displayed
	 */
	private JTable table;
	/**
	 * TextField which displays name of the Profile
	 */
	private JTextField nameTextField;
	/**
	 * Button "Save"
	 */
	private JButton saveButton;
	/**
	 * Button "Cancel"
	 */
	private JButton cancelButton;
	/**
	 * The dialog which holds this panel
	 */
	private final JDialog window;
	/**
	 * JTree which displays SubioFramework ProfileTree
	 */
	private JTree tree;
	/**
	 * Button "Overwrite"
	 */
	private JButton overwriteButton;
	/**
	 * Set of item names
	 */
	private final Set<String> itemNameSet;
	/**
	 * Number of columns of the imported table
	 */
	private final int ITEM_COUNT = 2;

	/**
	 * Constructor
	 */
	ImportProfile(JDialog window) {
		super();
		this.window = window;
		// The set must exist before initialize runs, because initialize may already fill it from
		// the tree root.
		this.itemNameSet = new HashSet<String>();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel filePanel = new JPanel();
		this.add(filePanel);
		filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
		filePanel.add(new JLabel("Import File"));
		filePanel.add(Box.createRigidArea(new Dimension(5, 5)));
		importTextField = new JTextField();
		// Lets BoxLayout widen the field to fill the row while keeping the field's own maximum
		// height.
		importTextField.setMaximumSize(new Dimension(Short.MAX_VALUE, importTextField.getMaximumSize().height));
		this.importTextField.setTransferHandler(new ImportFileTransferHandler());
		this.importTextField.addActionListener(new FileNameTextFieldActionHandler());
		filePanel.add(importTextField);
		filePanel.add(Box.createRigidArea(new Dimension(5, 5)));
		this.browseButton = new JButton("Browse...");
		this.browseButton.addActionListener(this);
		filePanel.add(this.browseButton);

		this.add(Box.createRigidArea(new Dimension(5, 5)));

		JScrollPane scrollPane = new JScrollPane();
		this.add(scrollPane);
		this.table = new JTable();
		// With no editor for Object, no cell of the table model can be edited in place.
		this.table.setDefaultEditor(Object.class, null);
		// Sorting only reorders the view; saving visits every row, so the sort order does not
		// change the saved profile.
		this.table.setAutoCreateRowSorter(true);
		this.table.getTableHeader().setReorderingAllowed(false);
		scrollPane.setViewportView(this.table);

		this.add(Box.createRigidArea(new Dimension(10, 10)));

		JScrollPane treeScrollPane = new JScrollPane();
		this.add(treeScrollPane);

		// Create JTree
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();
		ISeries series = seriesManager.getSelectedElement();
		// With no selected series there is no tree, so tree stays null and later uses of it check
		// for that.
		if (series != null) {
			tree = new JTree(series.getProfileTreeNode());
			treeScrollPane.setViewportView(tree);
			// The tree stays disabled until a file has been loaded into the table.
			this.tree.setEnabled(false);
			this.tree.setBorder(FrameworkComponentUtilities.createDefaultButtonBorder());
			this.tree.setShowsRootHandles(true);
			this.tree.setCellRenderer(new SeriesItemTreeCellRenderer());
			this.tree.setCellEditor(new SeriesItemTreeCellEditor(this.tree));
			this.tree.setEditable(true);
			// Selecting the root records a default save target before the user picks a folder. The
			// listener is added afterwards, so itemNameSet is filled from the root here.
			this.tree.setSelectionRow(0);
			this.treePath = this.tree.getSelectionPath();
			SeriesItemTreeNode rootNode = (SeriesItemTreeNode) this.tree.getModel().getRoot();
			// setItemNamesList throws for anything that is not a folder, hence the kind check.
			if (rootNode != null && rootNode.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
				setItemNamesList(rootNode);
			}

			this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			this.tree.addTreeSelectionListener(new TreeSelectionAdapter());
		}

		this.add(Box.createRigidArea(new Dimension(5, 5)));

		JPanel namePanel = new JPanel();
		this.add(namePanel);
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		namePanel.add(Box.createRigidArea(new Dimension(40, 10)));
		namePanel.add(new JLabel("Name"));
		namePanel.add(Box.createRigidArea(new Dimension(5, 10)));
		this.nameTextField = new JTextField();
		// Disabled until a file loads, so a name can only be typed once there is data to save.
		this.nameTextField.setEnabled(false);
		this.nameTextField.addKeyListener(new KeyAdapter());
		namePanel.add(nameTextField);

		this.add(Box.createRigidArea(new Dimension(10, 10)));

		JPanel buttonPanel = new JPanel();
		this.add(buttonPanel);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createGlue());
		this.saveButton = new JButton("Save");
		// Both buttons start disabled; changeButtonStatus decides which one is enabled later.
		this.saveButton.setEnabled(false);
		this.saveButton.addActionListener(this);
		this.overwriteButton = new JButton("Overwrite");
		this.overwriteButton.setEnabled(false);
		this.overwriteButton.addActionListener(this);
		buttonPanel.add(overwriteButton);
		buttonPanel.add(saveButton);
		this.cancelButton = new JButton("Cancel");
		this.cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
	}

	/**
	 * Collects the names of the profiles in the folder selected in the ProfileTree.
	 */
	private void setItemNamesList(SeriesItemTreeNode folderNode) {
		// Callers check the kind first, so this only guards against misuse.
		if (SeriesItemTreeNode.Kind.FOLDER != folderNode.getKind()) {
			throw new IllegalArgumentException();
		}

		// Cleared so that names from a previously selected folder do not count as duplicates.
		this.itemNameSet.clear();

		Enumeration<?> enumeration = folderNode.children();
		while (enumeration.hasMoreElements()) {
			SeriesItemTreeNode itemNode = (SeriesItemTreeNode) enumeration.nextElement();
			// Only profile children are collected, so a subfolder with the typed name does not
			// enable Overwrite.
			if (itemNode.getKind() == SeriesItemTreeNode.Kind.PROFILE) {
				this.itemNameSet.add(itemNode.getName());
			}
		}
	}

	/**
	 * Turn Button "Save / Overwrite" to enable or disable.
	 * 
	 * Used by the name field's KeyListener and the tree's selection listener.
	 */
	private void changeButtonStatus() {
		// Example: the folder holds profiles "A" and "B". Typing "A" enables Overwrite only,
		// typing "C" enables Save only, and an empty field enables neither. The match is exact and
		// case-sensitive.
		String name = this.nameTextField.getText();
		if (name.length() == 0) {
			this.saveButton.setEnabled(false);
			this.overwriteButton.setEnabled(false);
		} else if (this.itemNameSet.contains(name)) {
			this.saveButton.setEnabled(false);
			this.overwriteButton.setEnabled(true);
		} else {
			this.saveButton.setEnabled(true);
			this.overwriteButton.setEnabled(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
	 * )
	 */
	public void actionPerformed(ActionEvent e) {
		// One listener serves Browse, Save, Overwrite and Cancel, and dispatches on the event
		// source.
		if (e.getSource() == this.browseButton) {
			AdvancedFileChooser filechooser = new AdvancedFileChooser();
			int selected = filechooser.showOpenDialog(this);
			// A cancelled chooser leaves the current table and path unchanged.
			if (selected == JFileChooser.APPROVE_OPTION) {
				File file = filechooser.getSelectedFile();
				this.setFileData(file);
			}
		} else if (e.getSource() == this.saveButton || e.getSource() == this.overwriteButton) {
			DefaultProfile profile = new DefaultProfile();
			int n = this.table.getRowCount();
			for (int i = 0; i < n; i++) {
				// The casts rely on setFileData putting Strings in column 0 and Floats in column
				// 1.
				String mid = (String) this.table.getValueAt(i, 0);
				Float coefficient = (Float) this.table.getValueAt(i, 1);
				// A cell is null when its file line had fewer than two fields, and such rows are
				// left out of the profile.
				if (mid != null && coefficient != null) {
					profile.put(mid, new DefaultProfileCoefficient(coefficient));
				}
			}
			String name = this.nameTextField.getText();
			profile.setName(name);

			SubioPlatform platform = SubioPlatform.getInstance();
			ISeriesManager seriesManager = platform.getSeriesManager();
			// The series is looked up again at save time; with none selected, nothing is saved and
			// the dialog stays as it is.
			ISeries series = seriesManager.getSelectedElement();
			if (series != null) {
				// treePath always points at a folder, because the selection listener replaces a
				// selected profile with its parent path. The same call serves Save and Overwrite,
				// and the dialog stays open afterwards.
				series.add(profile, SeriesAppModel.createPathString(treePath));
			}
		} else if (e.getSource() == this.cancelButton) {
			this.window.setVisible(false);
			// Hiding alone would skip the window listeners, so a WINDOW_CLOSING event is posted to
			// run the normal close handling.
			this.window.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(this.window, WindowEvent.WINDOW_CLOSING));
		}
	}
	
	/**
	 * Reads a tab separated file (first line is a header) into the table.
	 * 
	 * @param file
	 */
	private void setFileData(File file) {
		// The whole file is read before the table is touched. Every failure returns early, leaving
		// the previous table, path and enabled state as they were.
		List<String[]> list = new ArrayList<String[]>();
		BufferedReader br = null;
		try {
			if (checkBeforeReadfile(file)) {
				br = new BufferedReader(new FileReader(file));
				String str;
				while ((str = br.readLine()) != null) {
					// split drops trailing empty strings, so "m1\t" gives a one-element row whose
					// coefficient stays null.
					list.add(str.split("\t"));
				}
			} else {
				LOGGER.log(Level.SEVERE, "The application cannot find the specified file.");
				JOptionPane.showMessageDialog(this, "The application cannot find the specified file.");
				return;
			}
		} catch (FileNotFoundException ex) {
			LOGGER.log(Level.SEVERE, "The application cannot find the specified file.", ex);

			JOptionPane.showMessageDialog(this, "The application cannot find the specified file.");
			return;
		} catch (IOException ex) {
			LOGGER.log(Level.SEVERE, "The application cannot find the specified file.", ex);
			JOptionPane.showMessageDialog(this, "The application cannot find the specified file.");
			return;
		} finally {
			// The reader is closed on every path, including the early returns.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		if (!list.isEmpty()) {
			// The first line is a header and is dropped; a file holding only a header gives an
			// empty table.
			list.remove(0);
		}
		String[][] fileData = list.toArray(new String[0][0]);
		// Only the first two fields of each line are kept. For example, "m1\t0.5\tx" becomes the
		// row m1, 0.5f.
		Object[][] importedData = new Object[fileData.length][2];
		for (int i = 0; i < importedData.length && i < fileData.length; i++) {
			for (int j = 0; j < importedData[i].length && j < fileData[i].length; j++) {
				if (j == 1) {
					try {
						// One unparsable coefficient, such as "abc", aborts the whole load, not
						// just that row.
						importedData[i][j] = Float.parseFloat(fileData[i][j]);
					} catch (NumberFormatException ex) {
						LOGGER.log(Level.SEVERE, "The file format is incorrect.", ex);

						JOptionPane.showMessageDialog(this, "The file format is incorrect.");
						return;
					}
				} else {
					importedData[i][j] = fileData[i][j];
				}
			}
		}
		String[] headers = { "MeasurementID", "Coefficient" };

		// A new model replaces all earlier rows, and the row sorter is rebuilt for it.
		this.table.setModel(new DefaultTableModel(importedData, headers));

		String filePath = file.getAbsolutePath();
		this.importTextField.setText(filePath);
		// Loading a file is what unlocks the tree and the name field for choosing where to save.
		if (tree != null) {
			tree.setEnabled(true);
		}
		this.nameTextField.setEnabled(true);
	}
	
	/**
	 * The KeyListener updates the Save / Overwrite buttons as the name is typed.
	 */
	private class KeyAdapter implements KeyListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
		 */
		public void keyPressed(KeyEvent e) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
		 */
		public void keyReleased(KeyEvent e) {
			// Runs on key release, when the field's text already includes the typed character.
			changeButtonStatus();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
		 */
		public void keyTyped(KeyEvent e) {
		}
	}
	
	/**
	 * confirmation file can read or not.
	 */
	private static boolean checkBeforeReadfile(File file) {
		// exists, is file and can read?
		if (file.exists() && file.isFile() && file.canRead()) {
			// The file must exist, be a regular file and be readable.
			return true;
		}
		return false;
	}

	/**
	 * The folder path used as the save target. It is set to the root during initialize and updated
	 * by TreeSelectionAdapter.
	 */
	private TreePath treePath;

	
	
	/**
	 * This class tracks the folder selected in the tree and the names of its profiles
	 */
	private class TreeSelectionAdapter implements TreeSelectionListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @seejavax.swing.event.TreeSelectionListener#valueChanged(javax.swing.
		 * event.TreeSelectionEvent)
		 */
		public void valueChanged(TreeSelectionEvent e) {

			treePath = tree.getSelectionPath();

			// A cleared selection leaves treePath null and the buttons unchanged.
			if (treePath == null) {
				return;
			}

			SeriesItemTreeNode node = (SeriesItemTreeNode) treePath.getLastPathComponent();

			if (node == null) {
				return;
			}
			LOGGER.fine("name=" + node.getName());

			// Picking a profile copies its name into the name field, so the buttons then offer
			// Overwrite for it.
			if (node.getKind() == SeriesItemTreeNode.Kind.PROFILE) {
				nameTextField.setText(node.getName());

				SeriesItemTreeNode parentNode = (SeriesItemTreeNode) node.getParent();
				// The target moves up to the profile's folder, so treePath never points at a
				// profile.
				treePath = treePath.getParentPath();
				setItemNamesList(parentNode);
			} else if (node.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
				setItemNamesList(node);
			}

			// Called after itemNameSet is refilled, so the buttons reflect the newly selected
			// folder.
			changeButtonStatus();
		}
	}
	
	/**
	 * Accepts files dropped onto the import file text field
	 */
	private class ImportFileTransferHandler extends TransferHandler {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.swing.TransferHandler#canImport(javax.swing.TransferHandler.
		 * TransferSupport)
		 */
		public boolean canImport(TransferSupport support) {

			// Only drag-and-drop is accepted, not clipboard paste, and only for a file list.
			if (!support.isDrop()) {
				return false;
			}

			if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return false;
			}

			support.setShowDropLocation(true);

			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.swing.TransferHandler#importData(javax.swing.TransferHandler
		 * .TransferSupport)
		 */
		public boolean importData(TransferSupport support) {
			if (!this.canImport(support)) {
				return false;
			}
			try {
				Object object = support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				@SuppressWarnings("unchecked")
				List<File> fileList = (List<File>) object;
				// Each dropped file is loaded in turn; the table ends up holding the last file
				// that loaded without error.
				for (File file : fileList) {
					setFileData(file);
				}

				// Returns true once the file list is read, even if setFileData rejected every
				// file.
				return true;
			} catch (UnsupportedFlavorException e) {
				LOGGER.log(Level.WARNING, "UnsupportedFlavorException", e);
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "IOException", e);
			}
			return false;
		}
	}

	/**
	 * Listener of File Name TextField
	 */
	private class FileNameTextFieldActionHandler implements ActionListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			// Pressing Enter loads whatever path was typed or pasted into the field.
			File file = new File(importTextField.getText());
			setFileData(file);
		}

	}
	
	/**
	 * This method set this GUI as a application and call up dialog which can check
	 * GUI.
	 * 
	 * @param args
	 */
	public static void main(final String[] args) {
		// Runs the panel by itself in a bare dialog, on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					Font menuFont = UIManager.getFont("Menu.font");
					Enumeration<Object> enumeration = UIManager.getDefaults().keys();
					while (enumeration.hasMoreElements()) {
						Object key = enumeration.nextElement();
						Object value = UIManager.get(key);
						if (value instanceof Font) {
							Font base = (Font) value;
							// Every UI font is replaced by the menu font's family, keeping its own
							// style and size.
							UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				JDialog window = new JDialog();
				window.add(new ImportProfile(window));
				window.setSize(400, 300);
				window.setLocationRelativeTo(null);
				window.setVisible(true);
			}
		});
	}
}
