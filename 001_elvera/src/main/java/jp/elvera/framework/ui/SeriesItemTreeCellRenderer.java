/*
 * Draws SeriesItemTreeNode rows with an icon chosen from the node's kind and leaves every other
 * value to the standard renderer. The default rendering runs first and sets text, colours and a
 * default icon. The kind-specific icon then replaces that icon on the returned label.
 */
package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * {@link SeriesItemTreeNode}を表示するツリーで使用されるセルレンダラーです。
 * 
 */
public class SeriesItemTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 7923763955671378525L;

    /*
     * (非 Javadoc)
     * 
     * @see
     * javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object,
     * boolean, boolean, boolean, int, boolean)
     */
    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected,
            final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {

        Component component;
        if (value instanceof SeriesItemTreeNode) {
            final SeriesItemTreeNode node = (SeriesItemTreeNode) value;
            // The superclass returns this renderer itself, which is a JLabel, so the casts below
            // hold.
            component = super.getTreeCellRendererComponent(tree, node, selected, expanded, leaf, row, hasFocus);

            // Each key is read from UIManager on every paint, unlike the editor's icons, which are
            // cached at class load. A key missing from the defaults yields a null icon, and that
            // row then shows no icon.
            final String key;
            switch (node.getKind()) {
            case DATASET:
                key = "subio.dataSetIcon";
                break;
            case MEASUREMENT_LIST:
                key = "subio.measurementListIcon";
                break;
            case PROFILE:
                key = "subio.profileIcon";
                break;
            case SAMPLE_GROUP:
                key = "subio.sampleGroundIcon";
                break;
            case TREE:
                key = "subio.treeIcon";
                break;
            case TREE2D:
                key = "subio.tree2DIcon";
                break;
            case VALUED_MEASUREMENT_LIST:
                key = "subio.valuedMeasurementListIcon";
                break;
            case PATHWAY:
                key = "subio.pathwayIcon";
                break;
            default:
                key = null;
            }

            // A null key means FOLDER or an unlisted kind. Folders get the open or closed icon
            // according to the expanded flag, and unlisted kinds keep the default icon set by the
            // superclass.
            if (key != null) {
                ((JLabel) component).setIcon(UIManager.getIcon(key));
            } else if (node.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
                ((JLabel) component).setIcon(expanded ? getOpenIcon() : getClosedIcon());
            }

        } else {
            component = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }

        return component;
    }
}
