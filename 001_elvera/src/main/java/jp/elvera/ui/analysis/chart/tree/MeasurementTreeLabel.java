package jp.elvera.ui.analysis.chart.tree;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.event.MouseInputAdapter;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.SubioTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * Primitive measurement tree label.
 */
class MeasurementTreeLabel extends JLabel {

	// log
	private static final Logger LOGGER = Logger.getLogger(MeasurementTreeLabel.class
			.getName());

	/** for serialization */
	private static final long serialVersionUID = -6903878310310395154L;

	/** root node of the tree */
	private SubioTreeNode node;

	/** width of the label */
	private float width;

	/** height of the label */
	private float height;

	/** number of measurements in the tree */
	private int measurementCount;

	/** root correlation of the tree */
	private float rootCorrelation;

	/** an order of the first leaf in the tree */
	private int firstLeafOrder;

	/** root line width */
	private final float rootLineWidth = .1f;

	/** line width */
	private final float lineWidth = 1f;

	/** tool tip format */
	private static final DecimalFormat decimalFormat = new DecimalFormat("###,##0.000");

	/** selection model of measurements */
	private MeasurementSelectionModel mlModel;

	/**
	 * Constructor.
	 */
	MeasurementTreeLabel() {
		// The node stays null here, so nothing is painted or clickable until setNode is called.
		super();
		this.setOpaque(false);
		this.addMouseListener(new NodeClickAdapter());
		this.addMouseMotionListener(new TreeMouseMotionAdapter());
	}

	/**
	 * Constructor.
	 *
	 * @param node target tree
	 */
	MeasurementTreeLabel(SubioTreeNode node) {
		super();
		if(node != null) {
			this.node = node;
			measurementCount = node.getLeafCount();
			rootCorrelation = node.getCorrelation();
			// getY subtracts this, so the leftmost leaf of a subtree lands in the first row even
			// when its order is above zero.
			firstLeafOrder = (int)((SubioTreeNode)node.getFirstLeaf()).getOrder();
		}
		this.addMouseListener(new NodeClickAdapter());
		this.addMouseMotionListener(new TreeMouseMotionAdapter());
	}

	/**
	 * Set node of a measurement tree.
	 *
	 * @param node tree to be drawn
	 */
	public void setNode(SubioTreeNode node) {
		this.node = node;
		if(node == null) {
			measurementCount = 0;
			rootCorrelation = 0;
			firstLeafOrder = 0;
		} else {
			measurementCount = node.getLeafCount();
			rootCorrelation = node.getCorrelation();
			firstLeafOrder = (int)((SubioTreeNode)node.getFirstLeaf()).getOrder();
		}
		this.repaint();
	}


	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;

		if(node == null) {
			return;
		}

		BasicStroke wideStroke = new BasicStroke(lineWidth);
		g2.setStroke(wideStroke);

		// Cached per paint; getX, getY and the mouse hit tests all use the last painted size.
		width = (float)this.getSize().getWidth();
		height = (float)this.getSize().getHeight();

		paintRoot(g2);
		paintTree(g2, node);
	}

	/**
	 * Paint root part of the tree.
	 *
	 * @param g2
	 */
	private void paintRoot(Graphics2D g2) {
		// line length from 0 (left edge) to root correlation value.
		float x = rootLineWidth / (1 - rootCorrelation + rootLineWidth) * width;
		// Same row formula as getY, without the clamp.
		float y = (node.getOrder() + 0.5f - firstLeafOrder) / measurementCount * height;
		g2.draw(new Line2D.Float(0, y, x, y));
	}

	/**
	 * Paint left node, middle(root) node and right node.
	 *
	 * @param g2
	 * @param node
	 */
	private void paintTree(Graphics2D g2, SubioTreeNode node) {
		// Inner nodes are read as binary: child 0 is drawn before this node's link, then child 1.
		if(node.getChildCount() > 0) {

			// Paint left node first
			SubioTreeNode first = (SubioTreeNode)node.getChildAt(0);
			paintTree(g2, first);

			// then paint middle (root) node
			paintNode(g2, node);

			// paint right node last
			SubioTreeNode second = (SubioTreeNode)node.getChildAt(1);
			paintTree(g2, second);
		} else {
			paintLeaf(g2, node);
		}
	}

	/**
	 * Paint a node link.
	 *
	 * @param g2
	 * @param node
	 */
	private void paintNode(Graphics2D g2, SubioTreeNode node) {

		// vertical line at the correlation of this node
		float x = getX(node.getCorrelation());
		// from the left child node
		float y1 = getY(((SubioTreeNode)node.getChildAt(0)).getOrder());
		// to the right child node
		float y2 = getY(((SubioTreeNode)node.getChildAt(1)).getOrder());
		g2.draw(new Line2D.Float(x, y1, x, y2));

		// horizontal line width  = difference between parent and child nodes.
		float x1 = 0, x2 = 0, y = 0;
		// A node without a parent is the drawn root here, so this line has zero length; paintRoot
		// draws its stub from the left edge.
		float parentCorrelation = rootCorrelation;
		SubioTreeNode parent = (SubioTreeNode)node.getParent();
		if(parent != null) {
			parentCorrelation = parent.getCorrelation();
		}
		x1 = getX(parentCorrelation);
		x2 = getX(node.getCorrelation());
		y = getY(node.getOrder());
		g2.draw(new Line2D.Float(x1, y, x2, y));
	}

	/**
	 * Paint leaf
	 *
	 * @param g2
	 * @param leaf
	 */
	private void paintLeaf(Graphics2D g2, SubioTreeNode leaf) {
		// length between the parent node and this (leaf) node
		float x1 = 0, x2 = 0, y = 0;
		x1 = getX(((SubioTreeNode)leaf.getParent()).getCorrelation());
		x2 = getX(leaf.getCorrelation());
		y = getY(leaf.getOrder());
		g2.draw(new Line2D.Float(x1, y, x2, y));
	}

	/**
	 * Convert a correlation value to X.
	 *
	 * @param correlation correlation value
	 * @return X distance (point)
	 */
	private float getX(float correlation) {
		// Maps rootCorrelation to the rootLineWidth share and 1 to the full width; e.g. root 0.5,
		// width 300: 0.5 gives 50, 0.8 gives 200, 1.0 gives 300.
		return (correlation - rootCorrelation + rootLineWidth) / (1 - rootCorrelation + rootLineWidth) * width;
	}

	/**
	 * Convert an order value to Y.
	 *
	 * @param order order value
	 * @return Y distance (point)
	 */
	private float getY(float order) {
		// Row centre; e.g. order 3, first leaf 0, 10 measurements, height 200 gives 70. Clamped to
		// height - 1 so the line stays visible.
		float y = (order + 0.5f - firstLeafOrder) / measurementCount * height;
		if(y > height -1) y = height -1;
		return y;
	}

	/**
	 * Adapter class to select measurements by a mouse click.
	 */
	public class NodeClickAdapter extends MouseInputAdapter {

		/**
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked(MouseEvent e) {
			if(node == null) {
				return;
			}
			// AWT first reports a double click with a count of 1, so a double click selects, then
			// zooms.
			if(e.getClickCount() >= 2) {
				moveToNode(e);
			} else {
				selectMeasurements(e);
			}
		}

		/**
		 * Select measurements.
		 *
		 * @param e Mouse event.
		 */
		private void selectMeasurements(MouseEvent e) {

			int x = e.getX();
			int y = e.getY();
			boolean shiftDown = e.isShiftDown();
			boolean controlDown = FrameworkComponentUtilities.isShortcutModifier(e);

			// check the root node
			if(isClickedNode(node, x, y)) {
				selectLeafNodes(node, shiftDown, controlDown);
				return;
			}

			// check sub nodes
			Enumeration<?> subTree = node.breadthFirstEnumeration();
			while (subTree.hasMoreElements()) {
				SubioTreeNode subNode = (SubioTreeNode) subTree.nextElement();
				if(isClickedNode(subNode, x, y)) {
					selectLeafNodes(subNode, shiftDown, controlDown);
					return;
				}
			}

			// A click on no line clears the selection.
			if(mlModel != null) {
				mlModel.clearSelection();
			}
		}

		/**
		 * Move to the tree clicked.
		 *
		 * @param e Mouse event.
		 */
		private void moveToNode(MouseEvent e) {

			int x = e.getX();
			int y = e.getY();

			// check the root node
			if(isClickedNode(node, x, y)) {
				// can not zoom the root
				return;
			}

			// check sub nodes
			Enumeration<?> subTree = node.breadthFirstEnumeration();
			while (subTree.hasMoreElements()) {
				SubioTreeNode subNode = (SubioTreeNode) subTree.nextElement();
				if(isClickedNode(subNode, x, y)) {
					// update zoom model
					MeasurementTreeZoomModel zoomModel = MeasurementTreeZoomModel.getInstance();
					// Listeners of the shared zoom model, such as DrawNamesLabel, are called
					// before this returns.
					zoomModel.setZoomNode(subNode);
					return;
				}
			}
		}

		/**
		 * Check whether the node is clicked.
		 *
		 * @param targetNode a node to be checked.
		 * @param pointX X point
		 * @param pointY Y point
		 * @return true : the node is clicked, false : not clicked
		 */
		private boolean isClickedNode(SubioTreeNode targetNode, int pointX, int pointY) {

			// check the node
			SubioTreeNode parent = (SubioTreeNode)targetNode.getParent();

			float x1 = 0, y;
			// For the drawn root the hit box starts at 0, matching the stub from paintRoot.
			if(parent == null || node.equals(targetNode)) {
				// for root node
				// line length from 0 (left edge) to root correlation value.
			} else {
				x1 = getX(parent.getCorrelation());
			}
			float x2 = getX(targetNode.getCorrelation());
			y = getY(targetNode.getOrder());

			// Hit box covers the node's horizontal line, 4 px tall and centred on its row.
			Rectangle2D checkRectangel = new Rectangle2D.Float(x1, y - 2.0f, x2 - x1, 4.0f);

			return checkRectangel.contains(pointX, pointY);
		}

		/**
		 * Select leaf nodes in the target node.
		 *
		 * @param targetNode Nodes to be checked.
		 * @param shiftDown whether a shift key is pressed
		 * @param controlDown whether a key for multi-selection is pressed
		 */
		private void selectLeafNodes(SubioTreeNode targetNode, boolean shiftDown, boolean controlDown) {
			if(mlModel != null) {
				// Builds a new set from the current selection and hands the whole result to
				// select.
				Set<String> measurementSet = new HashSet<String>(mlModel.getSelection());

				// Plain click replaces the selection, shift adds, and the shortcut modifier
				// toggles each leaf, also when shift is held.
				if(!shiftDown && !controlDown) {
					measurementSet.clear();
				}
				if (targetNode.isLeaf()) {
					if(controlDown) {
						String measurementID = targetNode.getName();
						if(!measurementSet.remove(measurementID)){
							measurementSet.add(measurementID);
						}
					} else {
						measurementSet.add(targetNode.getName());
					}
				} else {
					Enumeration<?> leafs = targetNode.depthFirstEnumeration();
					while (leafs.hasMoreElements()) {
						SubioTreeNode leafNode = (SubioTreeNode) leafs.nextElement();
						if (leafNode.isLeaf()) {
							if(controlDown) {
								String measurementID = leafNode.getName();
								if(!measurementSet.remove(measurementID)){
									measurementSet.add(measurementID);
								}
							} else {
								measurementSet.add(leafNode.getName());
							}
						}
					}
				}
				mlModel.select(measurementSet);
			}
		}
	}

	private class TreeMouseMotionAdapter implements MouseMotionListener {

		public void mouseDragged(MouseEvent e) {
			// do nothing
		}

		public void mouseMoved(MouseEvent e) {

			if(node == null) {
				return;
			}

			int x = e.getX();
			int y = e.getY();

			// check the root node
			if(setToolTip(x, y, node)) {
				return;
			}

			// check sub nodes
			Enumeration<?> subTree = node.breadthFirstEnumeration();
			while (subTree.hasMoreElements()) {
				SubioTreeNode checkNode = (SubioTreeNode) subTree.nextElement();
				if(setToolTip(x, y, checkNode)) {
					return;
				}
			}
			setToolTipText(null);
		}

		private boolean setToolTip(int pointX, int pointY, SubioTreeNode checkNode) {
			// check the node
			SubioTreeNode parent = (SubioTreeNode)checkNode.getParent();

			float x1 = 0, y;
			if(parent == null || node.equals(checkNode)) {
				// for root node
				// line length from 0 (left edge) to root correlation value.
			} else {
				x1 = getX(parent.getCorrelation());
			}
			float x2 = getX(checkNode.getCorrelation());
			y = getY(checkNode.getOrder());

			Rectangle2D checkRectangel = new Rectangle2D.Float(x1, y - 2.0f, x2 - x1, 4.0f);

			if(checkRectangel.contains(pointX, pointY)) {
				// Shows the correlation with three decimals; e.g. 0.85 becomes "0.850".
				setToolTipText(decimalFormat.format(checkNode.getCorrelation()));
				return true;
			}

			return false;
		}

	}

	/**
	 * While this is null, clicks neither select nor clear anything.
	 */
	public void setMlModel(MeasurementSelectionModel mlModel) {
		this.mlModel = mlModel;
	}
}
