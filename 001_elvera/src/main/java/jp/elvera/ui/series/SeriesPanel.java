package jp.elvera.ui.series;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;
import jp.elvera.framework.ui.SeriesItemTreeCellRenderer;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.model.SeriesAppModel;
import jp.elvera.ui.CopyOnlyTreeTransferHandler;
import jp.elvera.ui.TreeModelForwarder;
import jp.elvera.ui.series.window.ExportWindow;
import jp.elvera.ui.series.window.ImportWindow;
import jp.elvera.ui.trashcan.TrashCanEvent;
import jp.elvera.ui.trashcan.TrashCanFacade;
import jp.elvera.ui.trashcan.TrashCanService;
import jp.elvera.ui.trashcan.TrashObject;

/**
 * Shows one loaded series in the table of loaded series: a header with the series name, which
 * folds the series, and one folding section a tree of the series (measurement lists, profiles,
 * data sets, the sample groups and trees of the selected data set, pathways).
 * <p>
 * The panel keeps its state in the {@link SeriesAppModel}, so one panel can draw every row. An
 * interactive panel (the table's editor) passes a selection in a tree to the series, opens the
 * import and export windows of series items, unloads the series with the close button, and moves
 * the selected item to the trash can with the Delete key. Items are dragged out of the trees as tree paths.
 * </p>
 */
public class SeriesPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(SeriesPanel.class.getName());

	/** Indices in {@link #SECTIONS} that the panel names. */
	private static final int DATASETS = 2;
	private static final int SAMPLE_GROUPS = 3;
	private static final int TREES = 4;

	/**
	 * Where a section's tree and its folding, selection and expanded paths are kept in the model.
	 */
	private record SectionState(String name, Function<SeriesAppModel, SeriesItemTreeNode> root,
			Predicate<SeriesAppModel> expanded, BiConsumer<SeriesAppModel, Boolean> setExpanded,
			Function<SeriesAppModel, TreePath> selectedPath, BiConsumer<SeriesAppModel, TreePath> setSelectedPath,
			Function<SeriesAppModel, TreePath[]> expandedPaths, BiConsumer<SeriesAppModel, TreePath[]> setExpandedPaths) {
	}

	/** The sections in the order shown: measurement lists, profiles, data sets, sample groups, trees, pathways. */
	private static final SectionState[] SECTIONS = {
		new SectionState(SeriesItemTreeNode.MEASUREMENT_LIST_ROOT_NAME, SeriesAppModel::getMeasurementListTreeNode,
				SeriesAppModel::isMeasurementListTreeExpanded, SeriesAppModel::setMeasurementListTreeExpanded,
				SeriesAppModel::getSelectedMeasurementListPath, SeriesAppModel::setSelectedMeasurementListPath,
				SeriesAppModel::getExpandedMeasurementListTreePaths, SeriesAppModel::setExpandedMeasurementListTreePaths),
		new SectionState(SeriesItemTreeNode.PROFILE_ROOT_NAME, SeriesAppModel::getProfileTreeNode,
				SeriesAppModel::isProfileTreeExpanded, SeriesAppModel::setProfileTreeExpanded,
				SeriesAppModel::getSelectedProfilePath, SeriesAppModel::setSelectedProfilePath,
				SeriesAppModel::getExpandedProfileTreePaths, SeriesAppModel::setExpandedProfileTreePaths),
		new SectionState(SeriesItemTreeNode.DATASET_ROOT_NAME, SeriesAppModel::getDatasetTreeNode,
				SeriesAppModel::isDatasetTreeExpanded, SeriesAppModel::setDatasetTreeExpanded,
				SeriesAppModel::getSelectedDatasetPath, SeriesAppModel::setSelectedDatasetPath,
				SeriesAppModel::getExpandedDatasetTreePaths, SeriesAppModel::setExpandedDatasetTreePaths),
		new SectionState(SeriesItemTreeNode.SAMPLE_GROUP_ROOT_NAME, ofSelectedDataset(SeriesAppModel::getSampleGroupTreeNode),
				SeriesAppModel::isSampleGroupTreeExpanded, SeriesAppModel::setSampleGroupTreeExpanded,
				SeriesAppModel::getSelectedSampleGroupPath, SeriesAppModel::setSelectedSampleGroupPath,
				SeriesAppModel::getExpandedSampleGroupTreePaths, SeriesAppModel::setExpandedSampleGroupTreePaths),
		new SectionState(SeriesItemTreeNode.TREE_ROOT_NAME, ofSelectedDataset(SeriesAppModel::getTreeTreeNode),
				SeriesAppModel::isTreeTreeExpanded, SeriesAppModel::setTreeTreeExpanded,
				SeriesAppModel::getSelectedTreePath, SeriesAppModel::setSelectedTreePath,
				SeriesAppModel::getExpandedTreeTreePaths, SeriesAppModel::setExpandedTreeTreePaths),
		new SectionState(SeriesItemTreeNode.PATHWAY_ROOT_NAME, SeriesAppModel::getPathwayTreeNode,
				SeriesAppModel::isPathwayTreeExpanded, SeriesAppModel::setPathwayTreeExpanded,
				SeriesAppModel::getSelectedPathwayPath, SeriesAppModel::setSelectedPathwayPath,
				SeriesAppModel::getExpandedPathwayTreePaths, SeriesAppModel::setExpandedPathwayTreePaths) };

	private final boolean interactive;

	private final EventListenerList disclosureListeners = new EventListenerList();

	private final JPanel headerPanel = new JPanel(new BorderLayout());

	private final JToggleButton disclosureButton = new JToggleButton();

	private final JLabel titleLabel = new JLabel();

	private final JButton closeButton = new JButton();

	private final JPanel buttonPanel = new JPanel();

	private final JScrollPane bodyScrollPane;

	private final Section[] sections = new Section[SECTIONS.length];

	/** Forwards the changes of the series' trees to the trees shown. */
	private final TreeModelListener seriesTreeListener = new SeriesTreeListener();

	private SeriesAppModel model;

	/** Set while the panel shows the model, so that its own changes are not passed back. */
	private boolean updating;

	/**
	 * @param interactive true for the panel that the user works with, false for one that only draws
	 */
	public SeriesPanel(boolean interactive) {
		super(new BorderLayout());
		this.interactive = interactive;

		disclosureButton.setIcon(UIManager.getIcon("subio.disclosureExpandedIcon"));
		disclosureButton.setSelectedIcon(UIManager.getIcon("subio.disclosureCollapsedIcon"));
		disclosureButton.setBorderPainted(false);
		disclosureButton.setContentAreaFilled(false);
		disclosureButton.setFocusable(false);
		disclosureButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
		disclosureButton.addActionListener(e -> setExpanded(!disclosureButton.isSelected()));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		closeButton.setIcon(UIManager.getIcon("subio.closeIcon"));
		closeButton.setRolloverIcon(UIManager.getIcon("subio.closeHoverIcon"));
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setFocusable(false);
		closeButton.setToolTipText("Unload Series");
		headerPanel.add(disclosureButton, BorderLayout.WEST);
		headerPanel.add(titleLabel, BorderLayout.CENTER);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setOpaque(false);
		buttonPanel.add(createHeaderButton("subio.importIcon", "Import",
				e -> new ImportWindow(SubioPlatform.getInstance().getMainFrame()).showWindow()));
		buttonPanel.add(createHeaderButton("subio.exportIcon", "Export",
				e -> new ExportWindow(SubioPlatform.getInstance().getMainFrame()).showWindow()));
		buttonPanel.add(closeButton);
		headerPanel.add(buttonPanel, BorderLayout.EAST);
		add(headerPanel, BorderLayout.NORTH);

		JPanel body = new JPanel();
		body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
		for (int i = 0; i < sections.length; i++) {
			sections[i] = new Section(i);
			body.add(sections[i]);
		}
		body.add(Box.createVerticalGlue());
		bodyScrollPane = new JScrollPane(body);
		bodyScrollPane.setBorder(null);
		add(bodyScrollPane, BorderLayout.CENTER);
	}

	/**
	 * A header button that imports or exports items of the selected series.
	 */
	private JButton createHeaderButton(String iconKey, String toolTip, ActionListener listener) {
		JButton button = new JButton(UIManager.getIcon(iconKey));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusable(false);
		button.setToolTipText(toolTip);
		button.addActionListener(listener);
		return button;
	}

	public SeriesAppModel getModel() {
		return model;
	}

	/**
	 * Shows a series with the state kept in its model.
	 */
	public void setModel(SeriesAppModel newModel) {
		if (model != newModel) {
			if (model != null && interactive) {
				model.removeTreeModelListener(seriesTreeListener);
			}
			model = newModel;
			if (model != null && interactive) {
				model.addTreeModelListener(seriesTreeListener);
			}
		}
		if (model == null) {
			return;
		}
		updating = true;
		try {
			titleLabel.setText(model.getName());
			buttonPanel.setVisible(interactive);
			disclosureButton.setSelected(!model.isExpanded());
			bodyScrollPane.setVisible(model.isExpanded());
			for (Section section : sections) {
				section.showModel();
			}
		} finally {
			updating = false;
		}
	}

	/**
	 * Adds a listener told when the series folds or unfolds.
	 */
	public void addDisclosureListener(DisclosureListener listener) {
		disclosureListeners.add(DisclosureListener.class, listener);
	}

	/**
	 * Adds a listener told when the close button unloads the series.
	 */
	public void addUnloadActionListener(ActionListener listener) {
		closeButton.addActionListener(listener);
	}

	private void setExpanded(boolean expanded) {
		if (model == null) {
			return;
		}
		DisclosureEvent event = new DisclosureEvent(this, expanded ? DisclosureEvent.Type.EXPAND : DisclosureEvent.Type.COLLAPSE);
		for (DisclosureListener l : disclosureListeners.getListeners(DisclosureListener.class)) {
			if (expanded) {
				l.disclosureExpanding(event);
			} else {
				l.disclosureCollapsing(event);
			}
		}
		model.setExpanded(expanded);
		// A folded series keeps the height of its header.
		model.setHeight(headerPanel.getPreferredSize().height + getInsets().top + getInsets().bottom);
		bodyScrollPane.setVisible(expanded);
		revalidate();
		for (DisclosureListener l : disclosureListeners.getListeners(DisclosureListener.class)) {
			if (expanded) {
				l.disclosureExpanded(event);
			} else {
				l.disclosureCollapsed(event);
			}
		}
	}

	/**
	 * The root of a section's tree that belongs to the selected data set (sample groups, trees), or
	 * null when no data set is selected.
	 */
	private static Function<SeriesAppModel, SeriesItemTreeNode> ofSelectedDataset(
			BiFunction<SeriesAppModel, String, SeriesItemTreeNode> rootOfDataset) {
		return model -> {
			SeriesItemTreeNode dataset = model.getSelectedDatasetTreeNode();
			return dataset == null ? null : rootOfDataset.apply(model, dataset.getID());
		};
	}

	/**
	 * Passes the item of a selected node to the series. Folders select nothing.
	 */
	private void select(int index, SeriesItemTreeNode node) {
		String id = node.getID();
		switch (node.getKind()) {
		case MEASUREMENT_LIST:
		case VALUED_MEASUREMENT_LIST:
			model.setSelectedMeasurementList(model.getMeasurementList(id));
			model.setSelectedMeasurementListTreeNode(node);
			break;
		case PROFILE:
			model.setSelectedProfile(model.getProfile(id));
			model.setSelectedProfileTreeNode(node);
			break;
		case DATASET:
			if (index == DATASETS) {
				model.setSelectedDataset(model.getDataset(id));
				model.setSelectedDatasetTreeNode(node);
				sections[SAMPLE_GROUPS].showModel();
				sections[TREES].showModel();
			}
			break;
		case SAMPLE_GROUP:
			model.setSelectedSampleGroup(model.getSampleGroup(id));
			break;
		case TREE:
		case TREE2D:
			model.setSelectedTree(model.getTree(id));
			model.setSelectedTreeTreeNode(node);
			break;
		case PATHWAY:
			model.setSelectedPathway(model.getPathway(id));
			model.setSelectedPathwayTreeNode(node);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the item or folder of a node to the trash can, after the user agrees.
	 */
	private void removeItem(int index, SeriesItemTreeNode node) {
		// Data sets are removed from their own tree only; the list of all measurements stays, and
		// a sample group belongs to its data set, which neither the series nor the trash can
		// removes it from.
		if (node.getKind() == Kind.DATASET && index != DATASETS || node.getKind() == Kind.SAMPLE_GROUP
				|| SeriesItemTreeNode.ALL_MEASUREMENTS_NAME.equals(node.getID())) {
			return;
		}
		int answer = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this),
				"Move \"" + node.getName() + "\" to the trash can?", "Remove", JOptionPane.OK_CANCEL_OPTION);
		if (answer != JOptionPane.OK_OPTION) {
			return;
		}
		String id = node.getID();
		try {
			if (node.getKind() != Kind.FOLDER) {
				// The trash can records the item before the series removes it, as for the items of
				// a removed folder.
				new TrashCanFacade().removeObjects(model.getID(), node);
			}
			TrashObject.Type type = null;
			switch (node.getKind()) {
			case FOLDER:
				model.remove(AbstractSeries.createPathString(new TreePath(node.getPath())));
				break;
			case MEASUREMENT_LIST:
			case VALUED_MEASUREMENT_LIST:
				model.remove(model.getMeasurementList(id));
				type = TrashObject.Type.MeasurementList;
				break;
			case PROFILE:
				model.remove(model.getProfile(id));
				type = TrashObject.Type.Profile;
				break;
			case DATASET:
				model.remove(model.getDataset(id));
				type = TrashObject.Type.DataSet;
				sections[SAMPLE_GROUPS].showModel();
				sections[TREES].showModel();
				break;
			case TREE:
			case TREE2D:
				model.remove(model.getTree(id));
				type = TrashObject.Type.Tree;
				break;
			case PATHWAY:
				model.remove(model.getPathway(id));
				type = TrashObject.Type.PATHWAY;
				break;
			default:
				break;
			}
			if (type != null) {
				TrashCanService.getInstance().notifyRemove(new TrashCanEvent(new TrashObject(type, new Object[] { id })));
			}
		} catch (RuntimeException e) {
			LOGGER.log(Level.WARNING, "failed to remove " + node.getName(), e);
			JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
					"Failed to remove \"" + node.getName() + "\".", "Remove", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * One folding section: a header with the tree's name and the tree.
	 */
	private final class Section extends JPanel {

		private static final long serialVersionUID = 1L;

		private final int index;

		private final SectionState state;

		private final JToggleButton toggle = new JToggleButton();

		private final JTree tree = new JTree(new DefaultTreeModel(null));

		Section(int index) {
			super(new BorderLayout());
			this.index = index;
			this.state = SECTIONS[index];
			setAlignmentX(Component.LEFT_ALIGNMENT);
			toggle.setText(state.name());
			toggle.setIcon(UIManager.getIcon("subio.disclosureExpandedIcon"));
			toggle.setSelectedIcon(UIManager.getIcon("subio.disclosureCollapsedIcon"));
			toggle.setBorderPainted(false);
			toggle.setContentAreaFilled(false);
			toggle.setFocusable(false);
			toggle.setHorizontalAlignment(JToggleButton.LEFT);
			toggle.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 0));
			toggle.addActionListener(e -> {
				tree.setVisible(!toggle.isSelected());
				if (model != null) {
					state.setExpanded().accept(model, !toggle.isSelected());
				}
				revalidate();
			});
			add(toggle, BorderLayout.NORTH);

			tree.setRootVisible(false);
			tree.setShowsRootHandles(true);
			tree.setCellRenderer(new SeriesItemTreeCellRenderer());
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			tree.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			add(tree, BorderLayout.CENTER);

			if (interactive) {
				tree.setDragEnabled(true);
				// The items are only handed to other views; the tree keeps them.
				tree.setTransferHandler(new CopyOnlyTreeTransferHandler());
				tree.addTreeSelectionListener(e -> {
					TreePath path = tree.getSelectionPath();
					if (updating || model == null || path == null) {
						return;
					}
					state.setSelectedPath().accept(model, path);
					model.setSelectedTreeName(state.name());
					select(index, (SeriesItemTreeNode) path.getLastPathComponent());
				});
				tree.addTreeExpansionListener(new TreeExpansionListener() {
					@Override
					public void treeExpanded(TreeExpansionEvent event) {
						storeExpandedPaths();
					}

					@Override
					public void treeCollapsed(TreeExpansionEvent event) {
						storeExpandedPaths();
					}
				});
				tree.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						TreePath path = tree.getSelectionPath();
						if (e.getKeyCode() == KeyEvent.VK_DELETE && path != null && model != null) {
							removeItem(index, (SeriesItemTreeNode) path.getLastPathComponent());
						}
					}
				});
			}
		}

		@Override
		public Dimension getMaximumSize() {
			return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
		}

		/**
		 * Shows the tree of the model with its folding, expanded nodes and selection.
		 */
		void showModel() {
			boolean old = updating;
			updating = true;
			try {
				SeriesItemTreeNode root = state.root().apply(model);
				tree.setModel(new DefaultTreeModel(root));
				boolean expanded = state.expanded().test(model);
				toggle.setSelected(!expanded);
				tree.setVisible(expanded);
				if (root == null) {
					return;
				}
				TreePath[] paths = state.expandedPaths().apply(model);
				if (paths != null) {
					for (TreePath path : paths) {
						if (path != null && isInTree(root, path)) {
							tree.expandPath(path);
						}
					}
				}
				TreePath selected = state.selectedPath().apply(model);
				if (selected != null && isInTree(root, selected)) {
					tree.setSelectionPath(selected);
				} else {
					tree.clearSelection();
				}
			} finally {
				updating = old;
			}
		}

		private boolean isInTree(SeriesItemTreeNode root, TreePath path) {
			Object last = path.getLastPathComponent();
			return path.getPathComponent(0) == root && last instanceof SeriesItemTreeNode
					&& ((SeriesItemTreeNode) last).isNodeAncestor(root);
		}

		private void storeExpandedPaths() {
			if (updating || model == null || tree.getModel().getRoot() == null) {
				return;
			}
			List<TreePath> list = new ArrayList<TreePath>();
			Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
			if (e != null) {
				while (e.hasMoreElements()) {
					list.add(e.nextElement());
				}
			}
			state.setExpandedPaths().accept(model, list.toArray(new TreePath[0]));
		}

		/**
		 * Tells the shown tree of a change under its root, given the event of the series' tree,
		 * whose path starts at the series' root.
		 */
		void forward(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> kind) {
			Object root = tree.getModel().getRoot();
			TreePath path = e.getTreePath();
			if (root == null || path == null) {
				return;
			}
			Object[] nodes = path.getPath();
			int start = -1;
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i] == root) {
					start = i;
					break;
				}
			}
			if (start < 0) {
				return;
			}
			Object[] subPath = new Object[nodes.length - start];
			System.arraycopy(nodes, start, subPath, 0, subPath.length);
			TreeModelEvent event = new TreeModelEvent(tree.getModel(), subPath, e.getChildIndices(), e.getChildren());
			TreeModelForwarder.fire((DefaultTreeModel) tree.getModel(), event, kind);
			// JTree leaves a root collapsed that had no children when shown; the hidden root stays open.
			tree.expandPath(new TreePath(root));
		}
	}

	/**
	 * Passes each change of the series' trees to the sections.
	 */
	private final class SeriesTreeListener extends TreeModelForwarder {

		@Override
		protected void forward(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> kind) {
			for (Section section : sections) {
				section.forward(e, kind);
			}
		}
	}
}
