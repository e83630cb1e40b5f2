/*
 * Draws a dendrogram of a SubioTreeNode tree, mapping each node's order to x across the width and
 * its correlation to y down the height. The root's correlation sits just below the top, where
 * paintRoot draws a short stem. paintTree walks the tree in order. Each internal node gets a
 * horizontal bar between its two children and a vertical line from its parent's level. Each leaf
 * gets a vertical line from its parent's level to its own. Clicks and mouse moves hit-test the
 * same 4-pixel-wide strip around every node's vertical line. A click hands the leaf names under
 * the hit node to SampleGroupSelectionModel, and a move shows that node's correlation as a
 * tooltip.
 */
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

import javax.swing.JLabel;
import javax.swing.event.MouseInputAdapter;

import jp.elvera.framework.event.SampleGroupSelectionModel;
import jp.elvera.framework.model.SubioTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

class SampleTreeLabel extends JLabel {
    /** 表示パネルはJLabelを継承。 */
    /** 対象ノード */
    private SubioTreeNode node;
    /** 幅 */
    private float width;
    /** 高さ */
    private float height;
    /** 測定レコードの数 */
    private int measurementCount;
    /** 根の相関 */
    private float rootCorrelation;
    /** 先頭のリーフの順序 */
    private int firstLeafOrder;
    /** 根の線の幅 */
    private final float rootLineWidth = 0.1f;

    /**
     * Formats with three decimals and digit grouping; for example, 0.8567 becomes "0.857".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("###,##0.000");

    /**
     * コンストラクタ
     *
     * @param node
     *            　根ノード
     */
    SampleTreeLabel(SubioTreeNode node) {
        super();
        setOpaque(false);
        this.node = node;
        // The leaf count is the divisor for every x position, and the root correlation is the
        // baseline for every y position.
        measurementCount = node.getLeafCount();
        rootCorrelation = node.getCorrelation();
        addMouseListener(new NodeClickAdapter());

        addMouseMotionListener(new TreeMouseMotionAdapter());

    }

    /**
     * This constructor leaves node null, so painting and the mouse handlers do nothing until
     * setNode supplies a tree.
     */
    public SampleTreeLabel() {
        super();
        addMouseListener(new NodeClickAdapter());
        addMouseMotionListener(new TreeMouseMotionAdapter());
    }

    /**
     * 根ノードを設定します。<br>
     * 
     * @param node
     *            根ノード
     */
    public void setNode(SubioTreeNode node) {
        this.node = node;
        if (node != null) {
            measurementCount = node.getLeafCount();
            rootCorrelation = node.getCorrelation();
        } else {
            // With no tree, the counts are zeroed, and paint and both mouse handlers return early
            // on the null node.
            measurementCount = 0;
            rootCorrelation = 0.0f;
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        float lineWidth = 1.0f;
        BasicStroke wideStroke = new BasicStroke(lineWidth);
        g2.setStroke(wideStroke);

        // The size is stored before the null check because getX and getY read these fields, so the
        // mouse handlers hit-test against the size from the last paint.
        width = (float) this.getSize().getWidth();
        height = (float) this.getSize().getHeight();
        if (node == null) {
            return;
        }

        paintRoot(g2);
        paintTree(g2, node);
    }

    /**
     * 根の線を描画します。<br>
     * 
     * @param g2
     */
    private void paintRoot(Graphics2D g2) {
        float y = (rootLineWidth / (1 - rootCorrelation + rootLineWidth) * height);
        // This uses the same order-to-x mapping as getX, so the stem meets the root's own vertical
        // line.
        float x = (node.getOrder() + 0.5f - firstLeafOrder) / measurementCount * width;
        g2.draw(new Line2D.Float(x, 0, x, y));
    }

    /**
     * ノードの線を描画します。<br>
     * 
     * @param g2
     * @param node
     */
    private void paintTree(Graphics2D g2, SubioTreeNode node) {
        // Internal nodes are expected to have two children, and only children 0 and 1 are visited.
        // The left-node-right order means each node is drawn between its subtrees.
        if (node.getChildCount() > 0) { // not leaf node
            // draw left child branch.

            SubioTreeNode left = (SubioTreeNode) node.getChildAt(0);
            paintTree(g2, left);

            // draw my line
            paintNode(g2, node);

            // draw right child branch.

            SubioTreeNode right = (SubioTreeNode) node.getChildAt(1);

            paintTree(g2, right);
        } else { // leaf node

            // draw my line
            paintLeaf(g2, node);
        }
    }

    /**
     * 指定のノードの線を描画します。<br>
     * 
     * @param g2
     * @param node
     *            ノード
     */
    private void paintNode(Graphics2D g2, SubioTreeNode node) {
        // draw horizontal line
        float y = getY(node.getCorrelation());
        // The bar joins the x positions of both children at this node's correlation level.
        float x1 = getX(((SubioTreeNode) node.getChildAt(0)).getOrder());
        float x2 = getX(((SubioTreeNode) node.getChildAt(1)).getOrder());
        g2.draw(new Line2D.Float(x1, y, x2, y));

        // draw vertical line
        float prevY = rootCorrelation;
        // The root has no parent, so both ends of its vertical line land on the same y and the
        // visible stem comes from paintRoot.
        SubioTreeNode parent = (SubioTreeNode) node.getParent();
        if (parent != null) {
            prevY = parent.getCorrelation();
        }
        float y1 = getY(prevY);
        float y2 = getY(node.getCorrelation());
        float x = getX(node.getOrder());
        g2.draw(new Line2D.Float(x, y1, x, y2));
    }

    /**
     * リーフ（終端）の線を描画します。<br>
     * 
     * @param g2
     * @param node
     *            ノード
     */
    private void paintLeaf(Graphics2D g2, SubioTreeNode node) {
        // draw leaf line
        // since it is leaf, it has a parent.
        float y1 = getY(((SubioTreeNode) node.getParent()).getCorrelation());
        // The line runs from the parent's correlation level down to the leaf's own level at the
        // leaf's x.
        float y2 = getY(node.getCorrelation());
        float x = getX(node.getOrder());
        g2.draw(new Line2D.Float(x, y1, x, y2));
    }

    /**
     * X軸の実座標を取得します。<br>
     * 
     * @param order
     *            　順序
     * @return X軸の実座標
     */
    private float getX(float order) {
        // The leaf order is centred in its slot; with firstLeafOrder 0, 4 leaves and width 400,
        // order 2 gives (2.5 / 4) × 400 = 250.
        return (order + 0.5f - firstLeafOrder) / measurementCount * width;
    }

    /**
     * Y軸の実座標を取得します。<br>
     * 
     * @param correlation
     *            　相関
     * @return Y軸の実座標
     */
    private float getY(float correlation) {
        // The rootCorrelation maps to the offset rootLineWidth, and a correlation of 1 maps to the
        // full height. With a root of 0.5 and height 300, the root lands at 0.1 / 0.6 × 300 = 50
        // and 1.0 lands at 300.
        return (correlation - rootCorrelation + rootLineWidth) / (1 - rootCorrelation + rootLineWidth) * height;
    }

    /**
     * ノードクリックリスナー
     */
    public class NodeClickAdapter extends MouseInputAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {

            if (node == null) {
                return;
            }

            int x = e.getX();
            int y = e.getY();
            boolean shiftDown = e.isShiftDown();
            boolean controlDown = FrameworkComponentUtilities.isShortcutModifier(e);
            // The root is tried first, then every node breadth-first, and the enumeration includes
            // the root again. The first hit ends the search, and a click that hits no strip clears
            // the whole selection.
            if (checkClickedNode(x, y, node, shiftDown, controlDown)) {
                return;
            }

            Enumeration<?> subTree = node.breadthFirstEnumeration();
            boolean matchNode = false;
            while (subTree.hasMoreElements()) {
                SubioTreeNode checkNode = (SubioTreeNode) subTree.nextElement();
                if (checkClickedNode(x, y, checkNode, shiftDown, controlDown)) {
                    matchNode = true;
                    break;
                }
            }

            if (matchNode == false) {
                SampleGroupSelectionModel.INSTANCE.clearSelection();
            }
        }
    }

    private boolean checkClickedNode(int pointX, int pointY, SubioTreeNode checkNode, boolean shiftDown, boolean controlDown) {
        SubioTreeNode parent = (SubioTreeNode) checkNode.getParent();
        float y1 = 0f;
        // Any node other than the root has a strip that starts at its parent's level. For example,
        // x 250 with levels 50 and 120 gives 248–252 by 50–120.
        if (parent != null && !node.equals(checkNode)) {
            y1 = getY(parent.getCorrelation());
        }
        float y2 = getY(checkNode.getCorrelation());
        float x = getX(checkNode.getOrder());
        Rectangle2D checkRectangel = new Rectangle2D.Float(x - 2, y1, 4, y2 - y1);
        if (checkRectangel.contains(pointX, pointY)) {
            // The set starts from the current selection. A plain click replaces it, Shift adds the
            // hit leaves, and the shortcut modifier toggles each leaf name in or out.
            Set<String> measurementSet = new HashSet<>(SampleGroupSelectionModel.INSTANCE.getSelectList());
            if (!(shiftDown) && !(controlDown)) {
                measurementSet.clear();
            }
            if (checkNode.isLeaf()) {
                if (controlDown) {
                    String measurementID = checkNode.getName();
                    if (!measurementSet.remove(measurementID)) {
                        measurementSet.add(measurementID);
                    }
                } else {
                    measurementSet.add(checkNode.getName());
                }
            } else {
                // A depth-first walk of the hit subtree collects only the leaves, so an internal
                // node selects every leaf below it.
                Enumeration<?> leafs = checkNode.depthFirstEnumeration();

                while (leafs.hasMoreElements()) {
                    SubioTreeNode leafNode = (SubioTreeNode) leafs.nextElement();

                    if (leafNode.isLeaf()) {
                        if (controlDown) {
                            String measurementID = leafNode.getName();
                            if (!measurementSet.remove(measurementID)) {
                                measurementSet.add(measurementID);
                            }
                        } else {
                            measurementSet.add(leafNode.getName());
                        }
                    }
                }

            }

            // The whole set is handed to the shared model, and true stops the caller's search.
            SampleGroupSelectionModel.INSTANCE.select(measurementSet);
            return true;

        }
        return false;

    }

    /**
     * ツールチップ表示用MouseMotionListenerです。<br>
     */
    private class TreeMouseMotionAdapter implements MouseMotionListener {

        @Override
        public void mouseDragged(MouseEvent e) {
        }

        @Override
        public void mouseMoved(MouseEvent e) {

            if (node == null) {
                return;
            }

            int x = e.getX();
            int y = e.getY();
            // Uses the same strip test as clicks and takes the first hit. A move over empty space
            // keeps the previous tooltip text.
            if (setToolTip(x, y, node)) {
                return;
            }

            Enumeration<?> subTree = node.breadthFirstEnumeration();
            while (subTree.hasMoreElements()) {
                SubioTreeNode checkNode = (SubioTreeNode) subTree.nextElement();

                if (setToolTip(x, y, checkNode)) {
                    break;
                }
            }
        }

        private boolean setToolTip(int pointX, int pointY, SubioTreeNode checkNode) {
            SubioTreeNode parent = (SubioTreeNode) checkNode.getParent();
            float y1 = 0f;
            if (parent != null && !node.equals(checkNode)) {
                y1 = getY(parent.getCorrelation());
            }
            float y2 = getY(checkNode.getCorrelation());
            float x = getX(checkNode.getOrder());
            Rectangle2D checkRectangel = new Rectangle2D.Float(x - 2, y1, 4, y2 - y1);
            if (checkRectangel.contains(pointX, pointY)) {
                // Shows the hovered node's correlation; for example, 0.8567 is shown as "0.857".
                SampleTreeLabel.this.setToolTipText(decimalFormat.format(checkNode.getCorrelation()));
                return true;
            }
            return false;
        }
    }
}
