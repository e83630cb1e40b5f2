package jp.elvera.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.RegionDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.AbstractRegionTree;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.ui.RegionItemTreeCellRenderer;
import jp.elvera.model.Organism;
import jp.elvera.model.RegionItemTreeSerializer;
import jp.elvera.model.RegionTreeImpl;
import jp.elvera.ui.datamanager.windows.ImportRegion;
import jp.elvera.ui.trashcan.TrashCanFacade;

/**
 * The region lists of the selected organism, at the top left of the main window. The panel loads
 * the organism's region tree into the region manager when the organism changes (storing a new
 * empty tree for an organism that has none), shows it, passes a selected region to the tree,
 * opens the import of region lists and moves the selected region list or folder to the trash can
 * with the toolbar's buttons or the Delete key. Region lists are dragged out as tree paths.
 */
public class RegionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(RegionPanel.class.getName());

	private final JToolBar toolBar = new JToolBar();

	private final JButton removeButton = new JButton(UIManager.getIcon("subio.trashCanIcon"));

	private final JTree tree = new JTree(new DefaultTreeModel(null));

	/** Passes the changes of the region tree to the tree shown. */
	private final TreeModelListener regionTreeListener = new RegionTreeListener();

	private IRegionTree model;

	public RegionPanel() {
		super(new BorderLayout());

		toolBar.setFloatable(false);
		toolBar.add(new JLabel("Regions"));
		toolBar.add(Box.createHorizontalGlue());
		JButton importButton = new JButton(UIManager.getIcon("subio.importIcon"));
		importButton.setToolTipText("Import Region List");
		importButton.setFocusable(false);
		importButton.addActionListener(e -> {
			ImportRegion dialog = new ImportRegion((JFrame) SwingUtilities.getWindowAncestor(this));
			dialog.setLocationRelativeTo(dialog.getOwner());
			dialog.setVisible(true);
		});
		toolBar.add(importButton);
		removeButton.setDisabledIcon(UIManager.getIcon("subio.trashCanDisabledIcon"));
		removeButton.setToolTipText("Remove");
		removeButton.setFocusable(false);
		removeButton.setEnabled(false);
		removeButton.addActionListener(e -> removeSelected());
		toolBar.add(removeButton);
		add(toolBar, BorderLayout.NORTH);

		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new LoadedRegionTreeCellRenderer());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setDragEnabled(true);
		// Regions are only handed to other views; the tree keeps them.
		tree.setTransferHandler(new CopyOnlyTreeTransferHandler());
		tree.addTreeSelectionListener(e -> {
			TreePath path = tree.getSelectionPath();
			removeButton.setEnabled(path != null);
			if (path == null || model == null) {
				return;
			}
			model.setSelectedReigonPath(path);
			RegionItemTreeNode node = (RegionItemTreeNode) path.getLastPathComponent();
			if (node.getKind() != RegionItemTreeNode.Kind.FOLDER) {
				model.setSelectedRegion(model.getRegion(node.getID()));
				tree.repaint();
			}
		});
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					removeSelected();
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		add(scrollPane, BorderLayout.CENTER);

		loadRegionTree();
		OrganismSelectionModel.INSTANCE.addListener(e -> loadRegionTree());
	}

	/**
	 * @return the region tree shown
	 */
	public IRegionTree getModel() {
		return model;
	}

	/**
	 * @return the height of the toolbar, the least height that the panel shows
	 */
	public int getToolBarHeight() {
		return toolBar.getPreferredSize().height;
	}

	/**
	 * Loads the region tree of the selected organism, sets it to the region manager and shows it.
	 */
	private void loadRegionTree() {
		Organism organism = OrganismSelectionModel.INSTANCE.getSelected();
		IRegionTree regionTree = null;
		if (organism != null) {
			RegionDao dao = DaoFactory.createRegionDao();
			try {
				dao.open();
				regionTree = dao.getRegionTree(organism.getID());
				if (regionTree == null) {
					// The organism has no region tree yet: an empty one is stored for it.
					RegionTreeImpl newTree = new RegionTreeImpl();
					newTree.setID(organism.getID());
					dao.insertTreeXML(organism.getID(), RegionItemTreeSerializer.serialize(newTree.getRegionTreeNode()));
					regionTree = newTree;
				}
			} finally {
				dao.close();
			}
		} else {
			regionTree = new RegionTreeImpl();
		}
		IRegionManager regionManager = SubioPlatform.getInstance().getRegionManager();
		regionManager.setSelectedRegion(null);
		regionManager.setRegionTree(regionTree);
		setModel(regionTree);
	}

	private void setModel(IRegionTree regionTree) {
		if (model instanceof RegionTreeImpl) {
			((RegionTreeImpl) model).removeTreeModelListener(regionTreeListener);
		}
		model = regionTree;
		if (model instanceof RegionTreeImpl) {
			((RegionTreeImpl) model).addTreeModelListener(regionTreeListener);
		}
		tree.setModel(new DefaultTreeModel(model.getRegionTreeNode()));
		removeButton.setEnabled(false);
	}

	/**
	 * Moves the selected region list or folder to the trash can, after the user agrees.
	 */
	private void removeSelected() {
		TreePath path = tree.getSelectionPath();
		if (path == null || model == null) {
			return;
		}
		RegionItemTreeNode node = (RegionItemTreeNode) path.getLastPathComponent();
		int answer = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this),
				"Move \"" + node.getName() + "\" to the trash can?", "Remove", JOptionPane.OK_CANCEL_OPTION);
		if (answer != JOptionPane.OK_OPTION) {
			return;
		}
		try {
			if (node.getKind() == RegionItemTreeNode.Kind.FOLDER) {
				model.remove(AbstractRegionTree.createPathString(path));
			} else {
				IRegion region = model.getRegion(node.getID());
				if (region != null) {
					model.remove(region);
					// The trash can lists it, as for the region lists of a removed folder.
					new TrashCanFacade().removeRegions(region.getID());
				}
			}
		} catch (RuntimeException e) {
			LOGGER.log(Level.WARNING, "failed to remove " + node.getName(), e);
			JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
					"Failed to remove \"" + node.getName() + "\".", "Remove", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Draws the region selected in the tree with the icon of a loaded region.
	 */
	private final class LoadedRegionTreeCellRenderer extends RegionItemTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			Component c = super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
			RegionItemTreeNode node = (RegionItemTreeNode) value;
			IRegion selected = model == null ? null : model.getSelectedRegion();
			if (selected != null && node.getKind() != RegionItemTreeNode.Kind.FOLDER && selected.getID().equals(node.getID())) {
				setIcon(UIManager.getIcon(node.getKind() == RegionItemTreeNode.Kind.VALUED_REGION
						? "subio.loadedValuedRegionIcon" : "subio.loadedRegionIcon"));
			}
			return c;
		}
	}

	/**
	 * Passes each change of the region tree to the tree shown.
	 */
	private final class RegionTreeListener extends TreeModelForwarder {

		@Override
		protected void forward(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> kind) {
			DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
			if (e.getTreePath() == null || e.getTreePath().getPathComponent(0) != treeModel.getRoot()) {
				return;
			}
			fire(treeModel, new TreeModelEvent(treeModel, e.getTreePath(), e.getChildIndices(), e.getChildren()), kind);
		}
	}
}
