/*
 * Lets the user pick a pathway or a folder from the selected series' pathway tree and write it out
 * as .spw files. Picking a node in the tree turns the Export action on or off. Export then opens a
 * file chooser, which maps each file to a pathway ID. For a folder, the file paths copy the folder
 * layout under a chosen directory. ExportWorker saves those pathways in the background while a
 * mouse interceptor covers the dialog, and its done step always removes the interceptor and
 * reports the result.
 */
package jp.elvera.ui.series.window;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SaveableFileCollector;
import jp.elvera.framework.ui.SeriesItemTreeCellRenderer;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;

class PathwayExporter extends JComponent {

	private static final Logger LOGGER = Logger.getLogger(PathwayExporter.class
			.getName());

	/**
	 * The dialog is the parent for the choosers and messages, the area the mouse interceptor
	 * covers, and the window that Cancel closes.
	 */
	private final JDialog dialog;

	/**
	 * Used by both the Export button and TreeSelectionHandler, which turns it on and off as the
	 * selection changes.
	 */
	private Action exportAction;
	private JTree tree;

	public PathwayExporter(JDialog dialog) {
		this.dialog = dialog;
		initialize();
	}

	private void initialize() {
		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 5));
		add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setOpaque(false);
		exportAction = new ExportAction();
		buttonPanel.add(new JButton(exportAction));
		buttonPanel.add(new JButton(new CancelAction()));

		// The model starts with a null root, so when no series is selected the tree stays empty
		// and Export stays off.
		DefaultTreeModel treeModel = new DefaultTreeModel(null);
		ISeries series = SubioPlatform.getInstance().getSeriesManager()
				.getSelectedElement();
		if (series != null) {
			treeModel.setRoot(series.getPathwayTreeNode());
		}
		tree = new JTree(treeModel);
		add(new JScrollPane(tree), BorderLayout.CENTER);
		tree.setBorder(FrameworkComponentUtilities
				.createDefaultButtonBorder());
		tree.setCellRenderer(new SeriesItemTreeCellRenderer());
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new TreeSelectionHandler());
		// This runs after the listener is added, so selecting row 0 calls the handler once and
		// sets Export for the root; in an empty tree nothing is selected.
		tree.setSelectionRow(0);
	}

	/**
	 * Returns true only for a FOLDER that has a PATHWAY somewhere below it, at any depth. The
	 * breadth-first walk returns the node itself first, which never matches because it is a
	 * folder. Example: folder>folder>pathway gives true; an empty folder gives false.
	 */
	private boolean hasPathwayNodeAsDescendant(SeriesItemTreeNode node) {
		Validate.notNull(node, "node is null");
		if (node.getKind() != SeriesItemTreeNode.Kind.FOLDER) {
			return false;
		}
		Enumeration<?> en = node.breadthFirstEnumeration();
		while (en.hasMoreElements()) {
			SeriesItemTreeNode descendant = (SeriesItemTreeNode) en
					.nextElement();
			if (descendant.getKind() == SeriesItemTreeNode.Kind.PATHWAY) {
				return true;
			}
		}
		return false;
	}

	private class TreeSelectionHandler implements TreeSelectionListener {

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			TreePath path = e.getPath();
			if (path == null) {
				exportAction.setEnabled(false);
				return;
			}
			SeriesItemTreeNode node = (SeriesItemTreeNode) path
					.getLastPathComponent();
			if (node == null) {
				exportAction.setEnabled(false);
				return;
			}
			// Any node that is not a folder turns Export on, but ExportAction then ignores kinds
			// other than FOLDER and PATHWAY.
			if (node.getKind() == SeriesItemTreeNode.Kind.FOLDER
					&& !hasPathwayNodeAsDescendant(node)) {
				exportAction.setEnabled(false);
				return;
			}
			exportAction.setEnabled(true);
		}
	}

	private class CancelAction extends AbstractAction {

		public CancelAction() {
			super("Cancel");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	private class ExportAction extends AbstractAction {

		public ExportAction() {
			super("Export");
			// Stays off until TreeSelectionHandler finds a node that can be exported.
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			TreePath path = tree.getSelectionPath();
			if (path == null) {
				return;
			}
			SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
			if (node == null) {
				return;
			}
			Kind kind = node.getKind();
			if (kind != Kind.FOLDER && kind != Kind.PATHWAY) {
				return;
			}

			ISeries series = SubioPlatform.getInstance().getSeriesManager()
					.getSelectedElement();
			if (series == null) {
				return;
			}

			Map<File, String> fileToIDTable = null;
			if (kind == Kind.FOLDER) {
				fileToIDTable = getSaveableFilesForFolder(node);
			} else {
				fileToIDTable = getSaveableFilesForPathway(node);
			}

			// An empty map means the chooser was cancelled or, for a folder, no file was kept. In
			// that case nothing is shown and no worker starts.
			if (fileToIDTable.isEmpty()) {
				return;
			}

			// The interceptor shown here is removed in the finally block of ExportWorker.done.
			FrameworkComponentUtilities.showMouseInterceptor(dialog);
			new ExportWorker(series, fileToIDTable).execute();
		}

		/**
		 * Returns one entry, from the chosen file to the pathway's ID, or an empty map if the save
		 * dialog is not approved. The file name offered by default is the node name plus ".spw" in
		 * the chooser's current directory.
		 */
		private Map<File, String> getSaveableFilesForPathway(
				SeriesItemTreeNode node) {
			Map<File, String> fileToIDTable = new HashMap<File, String>();
			AdvancedFileChooser fileChooser = new AdvancedFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setAcceptAllFileFilterUsed(false);
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
					"subio pathway file(*.spw)",
					"spw");
			fileChooser.setFileFilter(filter);
			fileChooser.setExtensionFilterRequiredOnSaving(filter);
			fileChooser.setSelectedFile(new File(fileChooser
					.getCurrentDirectory(), node.getName() + "."
					+ "spw"));
			if (fileChooser.showSaveDialog(dialog) != JFileChooser.APPROVE_OPTION) {
				return fileToIDTable;
			}
			fileToIDTable.put(fileChooser.getSelectedFile(), node.getID());
			return fileToIDTable;
		}

		/**
		 * Lets the user choose a directory, then maps every pathway under the folder to a file
		 * below it. Each file path is built from the sanitized names of the folders between the
		 * selected folder and the pathway.
		 */
		private Map<File, String> getSaveableFilesForFolder(
				SeriesItemTreeNode selectedNode) {
			Map<File, String> fileToIDTable = new HashMap<File, String>();
			AdvancedFileChooser fileChooser = new AdvancedFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fileChooser.setSelectedFile(new File(fileChooser
					.getCurrentDirectory(), AdvancedFileChooser
					.sanitizePathComponentName(selectedNode.getName())));
			if (fileChooser.showSaveDialog(dialog) != JFileChooser.APPROVE_OPTION) {
				return fileToIDTable;
			}
			File selectedFile = fileChooser.getSelectedFile();
			List<File> fileList = new ArrayList<File>();
			Enumeration<?> en = selectedNode.breadthFirstEnumeration();
			while (en.hasMoreElements()) {
				SeriesItemTreeNode descendant = (SeriesItemTreeNode) en
						.nextElement();
				if (descendant.getKind() != SeriesItemTreeNode.Kind.PATHWAY) {
					continue;
				}
				// keep only the part of the path below the selected folder
				TreeNode[] nodes = descendant.getPath();
				// This loop always ends, because each descendant comes from selectedNode's own
				// walk, so selectedNode is on its path. The remove after it drops selectedNode as
				// well. Example: path [root, A, B, P] with A selected gives [B, P], then
				// dir/B/P.spw.
				while (!nodes[0].equals(selectedNode)) {
					nodes = (TreeNode[]) ArrayUtils.remove(nodes, 0);
				}
				nodes = (TreeNode[]) ArrayUtils.remove(nodes, 0);
				File file = selectedFile;
				for (TreeNode n : nodes) {
					SeriesItemTreeNode stn = (SeriesItemTreeNode) n;
					if (stn.getKind() == Kind.PATHWAY) {
						file = new File(
								file,
								AdvancedFileChooser
										.sanitizePathComponentName((((SeriesItemTreeNode) n)
												.getName()))
										+ "."
										+ "spw");
					} else if (stn.getKind() == Kind.FOLDER) {
						file = new File(
								file,
								AdvancedFileChooser
										.sanitizePathComponentName((((SeriesItemTreeNode) n)
												.getName())));
					}
				}
				// Pathways whose sanitized paths are equal get a numbered suffix, so each one keeps
				// its own File key.
				File uniqueFile = file;
				// The name always ends in ".spw", because the last node on each path is the
				// pathway itself. Example: a second dir/B/P.spw becomes dir/B/P (2).spw, a third
				// becomes dir/B/P (3).spw.
				for (int i = 2; fileToIDTable.containsKey(uniqueFile); i++) {
					String name = file.getName();
					uniqueFile = new File(file.getParentFile(), name.substring(0,
							name.length() - ".spw".length()) + " (" + i + ").spw");
				}
				file = uniqueFile;
				fileToIDTable.put(file, descendant.getID());
				fileList.add(file);
			}

			File[] filesToSave = SaveableFileCollector.collect(dialog, fileList
					.toArray(new File[0]));
			// Drops every entry whose file is not in the array that collect returned, so only
			// those files are saved.
			for (Iterator<File> it = fileToIDTable.keySet().iterator(); it.hasNext();) {
				if (!ArrayUtils.contains(filesToSave, it.next())) {
					it.remove();
				}
			}

			return fileToIDTable;
		}
	}

	private class ExportWorker extends SwingWorker<Void, Void> {
		private final ISeries series;
		private final Map<File, String> fileToIDTable;
		/**
		 * Holds the last file a save was started for, so the error message can name it.
		 */
		private File savingFile;

		public ExportWorker(ISeries series, Map<File, String> fileToIDTable) {
			this.series = series;
			// Copies the map, so the worker loops over a map of its own.
			this.fileToIDTable = new HashMap<File, String>(fileToIDTable);
		}

		@Override
		protected Void doInBackground() throws Exception {
			// HashMap order means the save order is not fixed. IDs the series no longer resolves
			// are skipped without any message.
			for (Entry<File, String> entry : fileToIDTable.entrySet()) {
				IPathway pathway = series.getPathway(entry.getValue());
				if (pathway == null) {
					continue;
				}
				savingFile = entry.getKey();
				PersistentExternalizable.serialize(pathway, savingFile);
				LOGGER.fine(savingFile + " is saved successfully.");
			}
			return null;
		}

		@Override
		protected void done() {
			try {
				get();
				Audio audio = new Audio();
				audio.loadAndPlayAudio("Sound/complete.wav");
				JOptionPane.showMessageDialog(dialog, "Export completed.",
						"Export Pathway", JOptionPane.INFORMATION_MESSAGE);
			} catch (InterruptedException e) {
				showErrorMessage(e);
			} catch (ExecutionException e) {
				showErrorMessage(e);
			} finally {
				// Runs after success and after failure, so the interceptor from actionPerformed is
				// always removed.
				FrameworkComponentUtilities.hideMouseInterceptor();
			}
		}

		private void showErrorMessage(Exception e) {
			LOGGER.log(Level.WARNING, "Failed to export pathway", e);
			JOptionPane.showMessageDialog(SwingUtilities
					.windowForComponent(dialog), "The pathway could not be saved as \""
					+ savingFile + "\".", "Error",
					JOptionPane.WARNING_MESSAGE);

		}
	}
}
