/*
 * Renders each region tree node as the default Swing tree label, then swaps the icon by node kind.
 * Plain and valued regions get look-and-feel icons from UIManager. Folders get the renderer's own
 * open or closed icon. Any other kind keeps the icon set by the superclass.
 */
package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.model.RegionItemTreeNode.Kind;

public class RegionItemTreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
        
        // Values of any other type are rejected, so the tree model must hold only
        // RegionItemTreeNode objects.
        if (!(value instanceof RegionItemTreeNode)) {
            throw new IllegalArgumentException();
        }

        final RegionItemTreeNode node = (RegionItemTreeNode)value;
        final JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, node, sel, expanded, leaf, row, hasFocus);

        final String iconKey;

        switch (node.getKind()) {
            case REGION:
                iconKey = "subio.regionIcon";
                break;
            case VALUED_REGION:
                iconKey = "subio.valuedRegionIcon";
                break;
            default:
                iconKey = null;
        }

        // A null key covers every kind except the two region kinds; of those, only folders get a
        // new icon, picked from the expanded flag.
        if (iconKey == null) {
            if (node.getKind() == Kind.FOLDER) {
                label.setIcon(expanded ? getOpenIcon() : getClosedIcon());
            }
        } else {
            label.setIcon(UIManager.getIcon(iconKey));
        }

        return label;
    }

}
