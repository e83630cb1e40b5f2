package jp.elvera.model;

import java.awt.Point;
import java.util.logging.Logger;

import javax.swing.tree.TreePath;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * Holds view state for one series: the selected tree, the selection and expanded paths of each
 * tree, the height and the view position. All setters are synchronized on this instance and fire a
 * property change named after the property.
 */
public class SeriesAppModel extends SeriesImpl {

	/**
	 * The series and each of its trees start out expanded.
	 */
	protected boolean expanded = true;
	protected int height;

	/**
	 * These arrays start empty rather than null, so a caller can iterate over them before any
	 * setter has run. A setter given null stores null.
	 */
	protected TreePath[] expandedMeasurementListTreePaths = new TreePath[0];
	protected TreePath[] expandedProfileTreePaths = new TreePath[0];
	protected TreePath[] expandedDatasetTreePaths = new TreePath[0];
	protected TreePath[] expandedSampleGroupTreePaths = new TreePath[0];
	protected TreePath[] expandedTreeTreePaths = new TreePath[0];
	protected TreePath[] expandedPathwayTreePaths = new TreePath[0];

	/**
	 * Each selection stays null until its setter is called.
	 */
	private TreePath selectedMeasurementListPath;
	private TreePath selectedProfilePath;
	private TreePath selectedDatasetPath;
	private TreePath selectedSampleGroupPath;
	private TreePath selectedTreePath;
	private TreePath selectedPathwayPath;

	private boolean measurementListTreeIsExpanded = true;
	private boolean profileTreeIsExpanded = true;
	private boolean datasetTreeIsExpanded = true;
	private boolean sampleGroupTreeIsExpanded = true;
	private boolean treeTreeIsExpanded = true;
	private boolean pathwayTreeIsExpanded = true;

	/**
	 * Stays null until a position is set.
	 */
	private Point viewPosition;
	/**
	 * The measurement list tree is the one selected at first.
	 */
	private String selectedTreeName = "Measurement Lists";

	private static final Logger LOGGER = Logger.getLogger(SeriesAppModel.class.getName());

	/**
	 * @return the expanded
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * @param expanded
	 *            the expanded to set
	 */
	public synchronized void setExpanded(boolean expanded) {
		boolean oldValue = this.expanded;
		this.expanded = expanded;
		firePropertyChange("expanded", oldValue, expanded);
	}

	/**
	 * @return the height
	 */
	public synchronized int getHeight() {
		return height;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public synchronized void setHeight(int height) {
		int oldValue = this.height;
		this.height = height;
		firePropertyChange("height", oldValue, height);
	}

	/**
	 * @return the selectedMeasurementListPath
	 */
	public synchronized TreePath getSelectedMeasurementListPath() {
		return selectedMeasurementListPath;
	}

	/**
	 * @param path
	 *            the selectedMeasurementListPath to set
	 */
	public synchronized void setSelectedMeasurementListPath(TreePath path) {
		// The field is stored and the change fired before the path is read. A path whose last
		// component is not a SeriesItemTreeNode therefore throws after listeners have already
		// seen the new value, and the tree node is left as it was. A null path clears the node.
		TreePath oldValue = selectedMeasurementListPath;
		selectedMeasurementListPath = path;
		firePropertyChange("selectedMeasurementListPath", oldValue, path);
		SeriesItemTreeNode node = path == null ? null : (SeriesItemTreeNode) path.getLastPathComponent();
		setSelectedMeasurementListTreeNode(node);
	}

	/**
	 * @return the selectedProfilePath
	 */
	public synchronized TreePath getSelectedProfilePath() {
		return selectedProfilePath;
	}

	/**
	 * @param path
	 *            the selectedProfilePath to set
	 */
	public synchronized void setSelectedProfilePath(TreePath path) {
		// Same order and failure cases as setSelectedMeasurementListPath: field first, then event,
		// then node.
		TreePath oldValue = selectedProfilePath;
		selectedProfilePath = path;
		firePropertyChange("selectedProfilePath", oldValue, path);
		SeriesItemTreeNode node = path == null ? null : (SeriesItemTreeNode) path.getLastPathComponent();
		setSelectedProfileTreeNode(node);
	}

	/**
	 * @return the selectedDatasetPath
	 */
	public synchronized TreePath getSelectedDatasetPath() {
		return selectedDatasetPath;
	}

	/**
	 * @param path
	 *            the selectedDatasetPath to set
	 */
	public synchronized void setSelectedDatasetPath(TreePath path) {
		// Same order and failure cases as setSelectedMeasurementListPath: field first, then event,
		// then node.
		TreePath oldValue = selectedDatasetPath;
		selectedDatasetPath = path;
		firePropertyChange("selectedDatasetPath", oldValue, path);
		SeriesItemTreeNode node = path == null ? null : (SeriesItemTreeNode) path.getLastPathComponent();
		setSelectedDatasetTreeNode(node);
	}

	/**
	 * @return the selectedSampleGroupPath
	 */
	public synchronized TreePath getSelectedSampleGroupPath() {
		return selectedSampleGroupPath;
	}

	/**
	 * @param path
	 *            the selectedSampleGroupPath to set
	 */
	public synchronized void setSelectedSampleGroupPath(TreePath path) {
		// Unlike the other selection setters, this one selects no tree node from the path, so it
		// reads nothing from the path and accepts null.
		TreePath oldValue = selectedSampleGroupPath;
		selectedSampleGroupPath = path;
		firePropertyChange("selectedSampleGroupPath", oldValue, path);
	}

	/**
	 * @return the selectedTreePath
	 */
	public synchronized TreePath getSelectedTreePath() {
		return selectedTreePath;
	}

	/**
	 * @param path
	 *            the selectedTreePath to set
	 */
	public synchronized void setSelectedTreePath(TreePath path) {
		// Same order and failure cases as setSelectedMeasurementListPath: field first, then event,
		// then node.
		TreePath oldValue = selectedTreePath;
		selectedTreePath = path;
		firePropertyChange("selectedTreePath", oldValue, path);
		SeriesItemTreeNode node = path == null ? null : (SeriesItemTreeNode) path.getLastPathComponent();
		setSelectedTreeTreeNode(node);
	}

	/**
	 * @return the selectedPathwayPath
	 */
	public synchronized TreePath getSelectedPathwayPath() {
		return selectedPathwayPath;
	}

	/**
	 * @param path
	 *            the selectedPathwayPath to set
	 */
	public synchronized void setSelectedPathwayPath(TreePath path) {
		// Same order and failure cases as setSelectedMeasurementListPath: field first, then event,
		// then node.
		TreePath oldValue = selectedPathwayPath;
		selectedPathwayPath = path;
		firePropertyChange("selectedPathwayPath", oldValue, path);
		SeriesItemTreeNode node = path == null ? null : (SeriesItemTreeNode) path.getLastPathComponent();
		setSelectedPathwayTreeNode(node);
	}

	/**
	 * @return the measurementListTreeIsExpanded
	 */
	public boolean isMeasurementListTreeExpanded() {
		// This getter and the other is*TreeExpanded getters do not synchronize, while their
		// setters do.
		return measurementListTreeIsExpanded;
	}

	/**
	 * @param b
	 *            the measurementListTreeIsExpanded to set
	 */
	public synchronized void setMeasurementListTreeExpanded(boolean b) {
		boolean oldValue = measurementListTreeIsExpanded;
		measurementListTreeIsExpanded = b;
		firePropertyChange("measurementListTreeExpanded", oldValue, b);
	}

	/**
	 * @return the profileTreeIsExpanded
	 */
	public boolean isProfileTreeExpanded() {
		return profileTreeIsExpanded;
	}

	/**
	 * @param b
	 *            the profileTreeIsExpanded to set
	 */
	public synchronized void setProfileTreeExpanded(boolean b) {
		boolean oldValue = profileTreeIsExpanded;
		profileTreeIsExpanded = b;
		firePropertyChange("profileTreeExpanded", oldValue, b);
	}

	/**
	 * @return the datasetTreeIsExpanded
	 */
	public boolean isDatasetTreeExpanded() {
		return datasetTreeIsExpanded;
	}

	/**
	 * @param b
	 *            the datasetTreeIsExpanded to set
	 */
	public synchronized void setDatasetTreeExpanded(boolean b) {
		boolean oldValue = datasetTreeIsExpanded;
		datasetTreeIsExpanded = b;
		firePropertyChange("datasetTreeExpanded", oldValue, b);
	}

	/**
	 * @return the sampleGroupTreeIsExpanded
	 */
	public boolean isSampleGroupTreeExpanded() {
		return sampleGroupTreeIsExpanded;
	}

	/**
	 * @param b
	 *            the sampleGroupTreeIsExpanded to set
	 */
	public synchronized void setSampleGroupTreeExpanded(boolean b) {
		boolean oldValue = sampleGroupTreeIsExpanded;
		sampleGroupTreeIsExpanded = b;
		firePropertyChange("sampleGroupTreeExpanded", oldValue, b);
	}

	/**
	 * @return the treeTreeIsExpanded
	 */
	public boolean isTreeTreeExpanded() {
		return treeTreeIsExpanded;
	}

	/**
	 * @param b
	 *            the treeTreeIsExpanded to set
	 */
	public synchronized void setTreeTreeExpanded(boolean b) {
		boolean oldValue = treeTreeIsExpanded;
		treeTreeIsExpanded = b;
		firePropertyChange("treeTreeExpanded", oldValue, b);
	}

	/**
	 * @return the pathwayTreeIsExpanded
	 */
	public boolean isPathwayTreeExpanded() {
		return pathwayTreeIsExpanded;
	}

	/**
	 * @param b
	 *            the pathwayTreeIsExpanded to set
	 */
	public synchronized void setPathwayTreeExpanded(boolean b) {
		boolean oldValue = pathwayTreeIsExpanded;
		pathwayTreeIsExpanded = b;
		firePropertyChange("pathwayTreeExpanded", oldValue, b);
	}

	/**
	 * @return the expandedMeasurementListTreePaths
	 */
	public synchronized TreePath[] getExpandedMeasurementListTreePaths() {
		return expandedMeasurementListTreePaths;
	}

	/**
	 * @param paths
	 *            the expandedMeasurementListTreePaths to set
	 */
	public synchronized void setExpandedMeasurementListTreePaths(
			TreePath[] paths) {
		// The caller's array is stored as given and the getter returns that same array. Changing
		// its elements later alters this model without firing an event; this holds for every
		// expanded-path setter.
		TreePath[] oldValue = expandedMeasurementListTreePaths;
		expandedMeasurementListTreePaths = paths;
		firePropertyChange("expandedMeasurementListTreePaths", oldValue, paths);
	}

	/**
	 * @return the expandedDatasetTreePaths
	 */
	public synchronized TreePath[] getExpandedDatasetTreePaths() {
		return expandedDatasetTreePaths;
	}

	/**
	 * @param paths
	 *            the expandedDatasetTreePaths to set
	 */
	public synchronized void setExpandedDatasetTreePaths(TreePath[] paths) {
		TreePath[] oldValue = expandedDatasetTreePaths;
		expandedDatasetTreePaths = paths;
		firePropertyChange("expandedDatasetTreePaths", oldValue, paths);
	}

	/**
	 * @return the expandedProfileTreePaths
	 */
	public synchronized TreePath[] getExpandedProfileTreePaths() {
		return expandedProfileTreePaths;
	}

	/**
	 * @param paths
	 *            the expandedProfileTreePaths to set
	 */
	public synchronized void setExpandedProfileTreePaths(TreePath[] paths) {
		TreePath[] oldValue = expandedProfileTreePaths;
		expandedProfileTreePaths = paths;
		firePropertyChange("expandedProfileTreePaths", oldValue, paths);
	}

	/**
	 * @return the expandedSampleGroupTreePaths
	 */
	public synchronized TreePath[] getExpandedSampleGroupTreePaths() {
		return expandedSampleGroupTreePaths;
	}

	/**
	 * @param paths
	 *            the expandedSampleGroupTreePaths to set
	 */
	public synchronized void setExpandedSampleGroupTreePaths(TreePath[] paths) {
		TreePath[] oldValue = expandedSampleGroupTreePaths;
		expandedSampleGroupTreePaths = paths;
		firePropertyChange("expandedSampleGroupTreePaths", oldValue, paths);
	}

	/**
	 * @return the expandedTreeTreePaths
	 */
	public synchronized TreePath[] getExpandedTreeTreePaths() {
		return expandedTreeTreePaths;
	}

	/**
	 * @param paths
	 *            the expandedTreeTreePaths to set
	 */
	public synchronized void setExpandedTreeTreePaths(TreePath[] paths) {
		TreePath[] oldValue = expandedTreeTreePaths;
		expandedTreeTreePaths = paths;
		firePropertyChange("expandedTreeTreePaths", oldValue, paths);
	}

	/**
	 * @return the expandedPathwayTreePaths
	 */
	public synchronized TreePath[] getExpandedPathwayTreePaths() {
		return expandedPathwayTreePaths;
	}

	/**
	 * @param paths
	 *            the expandedPathwayTreePaths to set
	 */
	public synchronized void setExpandedPathwayTreePaths(TreePath[] paths) {
		TreePath[] oldValue = expandedPathwayTreePaths;
		expandedPathwayTreePaths = paths;
		firePropertyChange("expandedPathwayTreePaths", oldValue, paths);
	}

	/**
	 * @return the viewPosition
	 */
	public synchronized Point getViewPosition() {
		return viewPosition;
	}

	/**
	 * @param p
	 *            the viewPosition to set
	 */
	public synchronized void setViewPosition(Point p) {
		// The Point is stored by reference, so moving it afterwards changes the stored position
		// without an event.
		Point oldValue = viewPosition;
		viewPosition = p;
		firePropertyChange("viewPosition", oldValue, p);
	}

	/**
	 * @return the selectedTreeName
	 */
	public synchronized String getSelectedTreeName() {
		return selectedTreeName;
	}

	/**
	 * @param treeName
	 *            the selectedTreeName to set
	 */
	public synchronized void setSelectedTreeName(String treeName) {
		String oldValue = selectedTreeName;
		selectedTreeName = treeName;
		firePropertyChange("selectedTreeName", oldValue, treeName);
	}

	/**
	 * @return model
	 */
	public synchronized SeriesAppModel getModel() {
		// This instance acts as its own model. getModel always returns this, and setModel ignores
		// its argument.
		return this;
	}

	/**
	 * Does nothing; this instance is its own model.
	 * 
	 * @param model
	 *            ignored
	 */
	public synchronized void setModel(SeriesAppModel model) {
	}

	/**
	 * Only this instance refers to the guardian, so its finalize runs when the model becomes
	 * unreachable. It logs the model's name, then drops the expanded path arrays and the selected
	 * paths.
	 */
	private transient final Object finalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {

			LOGGER.finest(SeriesAppModel.this.getNameForLog() + " is going to be finalized.");

			expandedMeasurementListTreePaths = null;
			expandedProfileTreePaths = null;
			expandedDatasetTreePaths = null;
			expandedSampleGroupTreePaths = null;
			expandedTreeTreePaths = null;
			expandedPathwayTreePaths = null;

			selectedMeasurementListPath = null;
			selectedProfilePath = null;
			selectedDatasetPath = null;
			selectedSampleGroupPath = null;
			selectedTreePath = null;
			selectedPathwayPath = null;
		}
	};
}
