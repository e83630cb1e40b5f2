package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * Set of a SetByRegionFolderWindow: takes the region lists directly inside the selected folder and
 * closes the window.
 */
class SetButtonListener implements ActionListener {

    private final SetByRegionFolderWindow window;

    SetButtonListener(final SetByRegionFolderWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final RegionItemTreeNode folder = this.window.selectedNode;
        if (folder == null || folder.getKind() != RegionItemTreeNode.Kind.FOLDER) {
            return;
        }
        final IRegionTree regionTree = SubioPlatform.getInstance().getRegionManager().getRegionTree();
        final List regions = new ArrayList();
        for (int i = 0; i < folder.getChildCount(); i++) {
            final RegionItemTreeNode child = (RegionItemTreeNode) folder.getChildAt(i);
            if (child.getKind() == RegionItemTreeNode.Kind.REGION
                    || child.getKind() == RegionItemTreeNode.Kind.VALUED_REGION) {
                final IRegion region = regionTree.getRegion(child.getID());
                if (region != null) {
                    regions.add(region);
                }
            }
        }
        this.window.regionList = regions;
        this.window.isSet = true;
        this.window.setVisible(false);
    }
}
