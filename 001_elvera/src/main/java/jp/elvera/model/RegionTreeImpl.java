/*
 * Holds a tree of region nodes and folders behind a Swing tree model. It persists both the region
 * records and the tree's XML form through a RegionDao, and caches loaded regions by ID in soft
 * references. Adding or removing regions and folders changes nodes through treeModel so listeners
 * are notified, writes the change to storage, and then saves the whole tree, serialized by
 * RegionItemTreeSerializer, under this tree's ID. Paths are strings split on "//", and their first
 * segment names the root and is skipped during the walk. Most public methods synchronize on the
 * instance. Selection state and the view position are kept here and announced through
 * firePropertyChange, and the selected region is also passed to the platform's RegionManagerImpl.
 */
package jp.elvera.model;

import java.awt.Point;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.RegionDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.AbstractRegionTree;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.model.RegionItemTreeNode.Kind;
import jp.elvera.framework.model.RegionManagerImpl;
import jp.elvera.ui.trashcan.TrashCanFacade;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * {@link IRegion}の木を扱うクラス。
 * 
 */
public class RegionTreeImpl extends AbstractRegionTree implements IRegionTree {

    private static final Logger LOGGER = Logger.getLogger(RegionTreeImpl.class.getName());

    /**
     * Root of the tree that getNodeAt, getNode, getItemCount and the serializer walk; setTreeNode
     * replaces it.
     */
    private RegionItemTreeNode treeNode;//すべての領域の種の管理

    /**
     * Cache from region ID to loaded region; the garbage collector may clear a soft reference,
     * after which getRegion reloads the record from the DAO.
     */
    private final Map<String, SoftReference<IRegion>> regionItemByID;
    
    /**
     * Inserts and removals go through this model so that TreeModelListeners receive the events.
     */
    private final DefaultTreeModel treeModel;

    /** 選択された領域 */
    private IRegion selectedRegion;

    /**  GUI上で選択された領域のPATH */
    private TreePath selectedRegionPath;
    
    /**
     * Cleared by removeFromTree when the selected node is the one being removed.
     */
    protected RegionItemTreeNode selectedRegionTreeNode;

    private Point viewPosition;
    
    private String name;
    
    private String ID;

    /**
     * ファイナライズ時の処理。
     */
    private final transient Object finalizerGuardian = new Object() {

        /*
         * @see java.lang.Object#finalize()
         */
        @Override
        protected void finalize() throws Throwable {
            // When the guardian is finalized, it nulls the enclosing instance's tree root and
            // selection fields and empties its ID cache.
            LOGGER.finest(RegionTreeImpl.this + " is going to be finalized.");
            RegionTreeImpl.this.treeNode = null;
            RegionTreeImpl.this.selectedRegion = null;
            RegionTreeImpl.this.selectedRegionPath = null;
            RegionTreeImpl.this.selectedRegionTreeNode = null;
            RegionTreeImpl.this.regionItemByID.clear();
        }
    };

    /**
     * デフォルトの木で{@link RegionTreeImpl}を作成する。
     */
    public RegionTreeImpl() {
        // Starts from the serializer's default: a single "Region" folder with no children.
        this.treeNode = RegionItemTreeSerializer.createDefaultTreeNode();
        this.regionItemByID = new HashMap<String, SoftReference<IRegion>>();
        // The model wraps the same node object as treeNode, so nodes inserted through the model
        // are seen by getNodeAt and by serialization.
        this.treeModel = new DefaultTreeModel(treeNode);
    }
    
    /**
     * This ID keys the DAO calls that store regions and the tree XML, and setTreeNode copies it
     * onto a new root.
     */
    public synchronized void setID(String ID) {
        this.ID = ID;
    }

    /**
     * {@link IRegion}を追加する。
     * 同じフォルダに同名の領域が既に存在する場合、そのノードのIDで上書き保存される。
     */
    public synchronized void add(final IRegion region, final String folderPath) {
        Validate.notNull(region, "region is null");
        Validate.notEmpty(folderPath, "folderPath is null or empty");

        // パスが正しいかチェックする
        final RegionItemTreeNode arentTreeNode = getFolderNodeAt(folderPath);
        // getFolderNodeAt returns null both for a missing path and for a path that ends at a
        // region, so either case fails here.
        Validate.notNull(arentTreeNode, "specified folder does not exist");

        // 同名のノードを探す
        final RegionItemTreeNode symbollTreeNode = getNodeAt(folderPath + "//" + region.getName());
        // The node kind follows whether the region carries values.
        final Kind kind = region.hasValue() ? Kind.VALUED_REGION : Kind.REGION;
        // No node of this name in the folder: the region is stored and cached first, then a node
        // is added at the end of the folder. saveData already saves the tree once through
        // updateTree, before the node exists, so the save after the insert is what records the new
        // node.
        if (symbollTreeNode == null) {
            
            if (!saveData(region)) {
                return;
            }
            LOGGER.fine("RegionItem(ID=" + region.getID() + ") is saved.");
            regionItemByID.put(region.getID(), new SoftReference<IRegion>(region));

            final RegionItemTreeNode newTreeNode = new RegionItemTreeNode(kind, region.getName(),region.getID());
            
            treeModel.insertNodeInto(newTreeNode, arentTreeNode, arentTreeNode.getChildCount());

            saveTreeNode();

        } else {
            // A node of the same name may be overwritten only if it is a region; a folder of that
            // name is an error.
            if ( symbollTreeNode.getKind() != Kind.REGION && symbollTreeNode.getKind() != Kind.VALUED_REGION ) {
                throw new IllegalArgumentException("duplicate and non-Region node exists.");
            }

            // 既存ノードのIDで保存し、失敗したらIDを戻す
            final String backupID = region.getID();
            final Kind backupKind = symbollTreeNode.getKind();
            ((RegionImpl) region).setID(symbollTreeNode.getID());
            // The region takes the existing node's ID and the node takes the new kind before
            // saving, so the stored record replaces the old one under that ID and updateTree finds
            // this node. On success the caller's region object keeps that ID.
            symbollTreeNode.setKind( kind );
            try {
                // A false return or a RuntimeException restores the region's original ID and the
                // node's original kind, leaving the caller's object and the tree as they were.
                if (!saveData(region)) {
                    ((RegionImpl) region).setID(backupID);
                    symbollTreeNode.setKind(backupKind);
                    return;
                }
            } catch (RuntimeException e) {
                ((RegionImpl) region).setID(backupID);
                symbollTreeNode.setKind(backupKind);
                throw e;
            }
        }
    }

    /**
     * フォルダを作成する。
     */
    public synchronized void add(final String name, final String folderPath) {
        Validate.notEmpty(name, "name must not be null or empty.");

        // パスが正しいかチェックする
        RegionItemTreeNode parentTreeNode;
        RegionItemTreeNode valueTreeNode;

        // A null or empty folderPath means the root; the duplicate check then builds a path from
        // the root's name, e.g. root "Region" and name "A" give "Region//A".
        if (folderPath == null || folderPath.isEmpty()) {
            parentTreeNode = (RegionItemTreeNode)treeNode.getRoot();
            valueTreeNode = getNodeAt(parentTreeNode.getName() + "//" + name);
        }else{
            parentTreeNode = getNodeAt(folderPath);
            Validate.notNull(parentTreeNode, "Specified path does not exist.");

            final RegionItemTreeNode.Kind parentKind = parentTreeNode.getKind();
            // A path that ends at a region node is reported the same way as a missing path.
            Validate.isTrue((parentKind == Kind.FOLDER),"Specified path does not exist.");
            valueTreeNode = getNodeAt(folderPath + "//" + name);
        }
        // Adding a folder whose name already exists there as a folder does nothing, and no save
        // happens.
        if (valueTreeNode == null) {
            final RegionItemTreeNode newTreeNode = new RegionItemTreeNode(RegionItemTreeNode.Kind.FOLDER, name);
            
            // Appended as the last child through the model, so listeners see the insert before the
            // tree is saved.
            treeModel.insertNodeInto(newTreeNode, parentTreeNode, parentTreeNode.getChildCount());

            saveTreeNode();
        } else {
            if (valueTreeNode.getKind() != RegionItemTreeNode.Kind.FOLDER) {
                throw new IllegalArgumentException(
                    "Specified node that is not FOLDER already exists.");
            }
        }
    }

    @Override
    public synchronized IRegion getRegion(String ID) {
        // Without evenRemoved, a cache miss for an ID that has no region node in the tree returns
        // null.
        return getRegion(ID, false);
    }
    
    /**
     * {@link IRegion}を取得する。
     * キャッシュにあれば、そこから取得する。
     */
    public synchronized IRegion getRegion(final String ID, boolean evenRemoved) {
        Validate.notEmpty(ID, "ID is null or empty");
        
        // The cache is checked before tree membership, so a still-cached region is returned even
        // without a node. An entry whose soft reference was cleared falls through to a reload and
        // is replaced by the put below.
        if( regionItemByID.containsKey(ID) ) {
            SoftReference<IRegion> ref = regionItemByID.get(ID);
            final IRegion region = ref.get();
            if( region != null ) {
                return region;
            }
        }
        
        //ツリーノードに存在しているかチェック
        //ただしevenRemovedの場合はツリーノードに所属しなくても取得する
        if( !evenRemoved && getNode(ID) == null ) {
            return null;
        }

        IRegion region = null;

        // A new DAO is opened for each lookup and closed in finally, even when getRegion throws.
        final RegionDao dao = DaoFactory.createRegionDao();
        try {
            dao.open();
            region = dao.getRegion(ID);
        } finally {
            dao.close();
        }

        // Only a found region is cached; a null from the DAO leaves no entry for this ID.
        if (region != null) {
            regionItemByID.put(ID, new SoftReference<IRegion>(region));
        }

        return region;
    }

    /**
     * {@link IRegionTree}の木を返す。
     */
    @Override
    public RegionItemTreeNode getRegionTreeNode() {
        return treeNode;
    }

    /**
     * 木を設定する。
     * 
     * @param treeNode
     *            {@link RegionItemTreeNode}
     */
    public synchronized void setTreeNode(final RegionItemTreeNode treeNode) {
        Validate.notNull(treeNode, "treeNode is null");
        
        final RegionItemTreeNode oldValue = this.treeNode;
        
        // The outgoing root loses the tree ID and the incoming one receives it, so only the
        // current root carries this tree's ID.
        oldValue.setID(null);

        this.treeNode = treeNode;
        
        treeNode.setID(getID());
        firePropertyChange("treeNode", oldValue, treeNode);
        
        // Emptying the cache makes every later getRegion reload from the DAO instead of returning
        // regions loaded under the old root.
        regionItemByID.clear();
    }

    /**
     * {@link IRegionTree}上で選択されている{@link IRegion}のモデルデータを返す。
     * 
     * 永続化メソッドとは別であることに注意。
     * 
     */
    public synchronized IRegion getSelectedRegion() {
        return selectedRegion;
    }

    public synchronized void remove(final IRegion region) {
        Validate.notNull(region, "region is null");
        final String regionID = region.getID();
        Validate.notEmpty(regionID, "region's ID is null or empty");

        // The record is deleted from storage before the node leaves the tree; if the DAO throws,
        // the tree is left unchanged.
        final RegionDao dao = DaoFactory.createRegionDao();
        try {
            dao.open();
            dao.remove(regionID);
        } finally {
            dao.close();
        }

        removeFromTree(region);
    }
    
    public synchronized void removeFromTree(final IRegion region) {
        try {
            // getNode returns null for an ID with no region node, and the equals call then throws
            // NullPointerException, which the catch below turns into IllegalArgumentException.
            final RegionItemTreeNode node = getNode(region.getID());
            if (node.equals(selectedRegionTreeNode)) {
                setSelectedRegionItemTreeNode(null);
            }

            // The cache entry is dropped, then the node is removed through the model so listeners
            // are notified, then the tree XML is saved without it.
            regionItemByID.remove(region.getID());
            treeModel.removeNodeFromParent(node);
            saveTreeNode();

            if (region.equals(getSelectedRegion())) {
                setSelectedRegion(null);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "failed to remove region(ID=" + region.getID()
                + ")", e);
            throw new IllegalArgumentException("failed to remove region(ID="
                + region.getID() + ")", e);
        }
    }
    
    /**
     * 引数の値をもとに引数の領域を再帰削除する
     * 
     * @param folderPath
     * 領域名を含む領域のPATH
     */
    public synchronized void remove(final String folderPath) {
        Validate.notEmpty(folderPath, "folderPath is null or empty.");
        final RegionItemTreeNode folderTreeNode = getNodeAt(folderPath);
        Validate.notNull(folderTreeNode, "specified path does not exist");
        Validate.isTrue( folderTreeNode.getKind() == RegionItemTreeNode.Kind.FOLDER,
                "specified path is not folder node");

        final int childCount = folderTreeNode.getChildCount();

        final TrashCanFacade facard = new TrashCanFacade();

        // Children are visited from last to first because each removal detaches a child and shifts
        // the indices of later ones; with three children, i runs 2, 1, 0 and always points at a
        // child still present.
        for (int i = childCount - 1; 0 <= i; i--) {
            final RegionItemTreeNode childNode = (RegionItemTreeNode) folderTreeNode
                .getChildAt(i);

            final String nodeID = childNode.getID();

            switch (childNode.getKind()) {
                case REGION:
                case VALUED_REGION:
                    // 領域の場合
                    final IRegion regionItem = getRegion(nodeID);
                    if (regionItem != null) {
                        // remove deletes the record, removes the node and saves the tree; the
                        // trash can facade is then called with the same ID.
                        remove(regionItem);
                        facard.removeRegions(regionItem.getID());
                    }
                    break;
                // Subfolders are handled by recursion on the child's path, e.g. "Region//A" with a
                // child folder "B" recurses into "Region//A//B"; that call removes the subfolder
                // node itself.
                case FOLDER:
                    // フォルダの場合
                    remove(folderPath + "//" + childNode.getName());
                    break;
                default:
                    throw new IllegalArgumentException("bad kind");
            }
        }
        
        // The folder node is removed only after all of its children have been handled, and the
        // tree is then saved once more.
        treeModel.removeNodeFromParent(folderTreeNode);
        saveTreeNode();
    }
    
    public synchronized String getID() {
        return this.ID;
    }
    
    public String getName() {
        return this.name;
    }

    /**
     * 木の中にある{@link RegionItemTreeNode}のフォルダーをパスで指定し、返す。
     * 本クラスの外で使わないのが前提
     * 
     * @param path
     *            "//"区切りのパス
     * @return 木のフォルダー{@link RegionItemTreeNode}
     */
    private RegionItemTreeNode getFolderNodeAt(final String path) {
        RegionItemTreeNode node = getNodeAt(path);
        if (node == null) {
            return null;
        }
        // A path ending at a REGION or VALUED_REGION node counts as no folder.
        if (node.getKind() != Kind.FOLDER) {
            return null;
        }
        return node;
    }

    /**
     * 木の中にある{@link RegionItemTreeNode}をパスで指定し、返す。 本クラスの外で使わないのが前提
     * 
     * @param path
     *            "//"区切りのパス(先頭は根)
     * @return 木のノード{@link RegionItemTreeNode}
     */
    private synchronized RegionItemTreeNode getNodeAt(final String path) {
        Validate.notEmpty(path, "path is null or empty");

        // For example, "Region//Quality Filter//measurements1" splits into three segments; segment
        // 0 is never compared, so the walk starts at the root with index 1.
        String pathes[] = path.split("//");

        RegionItemTreeNode nextNode = this.treeNode;
        RegionItemTreeNode node;
        // A one-segment path returns the root only when the root is named "Region"; otherwise the
        // loop does not run, because i starts at 1, and null is returned.
        if (pathes.length == 1 && nextNode.getName().equals("Region")) {
            return treeNode;
        }
        boolean found = true;
        int i =1;
        // Each step takes the first child whose name matches the segment; if none matches, the
        // walk ends with null.
        for (int pathLength = pathes.length; i < pathLength; i++) {
            node = nextNode;
            found = false;

            int childCount = node.getChildCount();
            for (int j = 0; j < childCount; j++) {

                RegionItemTreeNode child = (RegionItemTreeNode) node.getChildAt(j);
                if (pathes[i].equals(child.getName())) {
                    nextNode = child;
                    found = true;
                    break;
                }
            }

            if (!found) {
                break;
            }

            // When the last segment matches, the node is returned whatever its kind.
            if (i == pathLength - 1) {
                return nextNode;
            }

            // A non-folder node before the last segment ends the walk with null.
            if (nextNode.getKind() != Kind.FOLDER) {
                break;
            }
        }

        return null;
    }


    /**
     * {@link IRegion}をデータベースに保存し、木を更新する。
     */
    private synchronized boolean saveData(IRegion region) {
        Validate.notNull(region, "region is null");

        // Stores the region under this tree's ID. updateTree then refreshes the matching node and
        // saves the tree, and true is returned whenever no exception arises.
        RegionDao dao = DaoFactory.createRegionDao();
        try {
            dao.open();
            dao.saveRegion(getID(), region);
        } finally {
            dao.close();
        }

        updateTree(region);
        return true;
    }

    public synchronized  void saveTreeNode() {
        // The whole tree is serialized and written under this tree's ID on every call, so each
        // change rewrites the full XML.
        RegionDao dao = DaoFactory.createRegionDao();
        try {
            dao.open();
            dao.updateTreeXML(getID(), RegionItemTreeSerializer.serialize(treeNode));
        } finally {
            dao.close();
        }
        LOGGER.finest("SAVED");
    }
    
    /**
     * Listeners see inserts and removals made through treeModel, as well as the nodeChanged events
     * sent by updateTree.
     */
    public void addTreeModelListener(TreeModelListener l) {
        treeModel.addTreeModelListener(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        treeModel.removeTreeModelListener(l);
    }

    /**
     * {@link IRegion#getName()}に変更された名前を保存する。
     * 
     * @param region
     *            {@link IRegion}
     * @return {@code true}:更新成功
     */
    public synchronized boolean saveName(final IRegion region) {
        Validate.notNull(region, "region is null");
        String regionID = region.getID();
        Validate.notEmpty(regionID, "region.getID() is null or empty");
        Validate.notEmpty(region.getName(), "name is null or empty");

        // The new name is stored first; updateTree then renames the matching node, caches the
        // region and saves the tree.
        RegionDao dao = DaoFactory.createRegionDao();
        try {
            dao.open();
            dao.updateName(regionID, region.getName());
        } finally {
            dao.close();
        }

        // 後始末
        updateTree(region);

        return true;
    }

    private synchronized void updateTree(final IRegion newRegion) {
        Validate.notNull(newRegion, "region is null.");      
        final String newRegionID = newRegion.getID();
        Validate.notEmpty(newRegionID, "regionID is null or empty");

        // The cache is refreshed with this instance first, so later getRegion calls return it.
        regionItemByID.put(newRegionID, new SoftReference<IRegion>(newRegion));

        // Depth-first search for the first REGION or VALUED_REGION node with this ID; folders are
        // skipped even when their ID matches.
        Enumeration<?> nodes = getRegionTreeNode().depthFirstEnumeration();
        RegionItemTreeNode currentNode;
        RegionItemTreeNode.Kind kind;
        while (nodes.hasMoreElements()) {
            currentNode = (RegionItemTreeNode) nodes.nextElement();

            kind = currentNode.getKind();
            
            if(kind != RegionItemTreeNode.Kind.REGION && kind != RegionItemTreeNode.Kind.VALUED_REGION) {
                continue; 
            }
            
            if (!newRegionID.equals(currentNode.getID())) {
                continue;
            }
            if (!currentNode.getName().equals(newRegion.getName())) {
                currentNode.setName(newRegion.getName());
            }
            // The kind is reset from hasValue on every update, so a region that gains or loses
            // values moves between VALUED_REGION and REGION.
            currentNode.setKind( newRegion.hasValue() ? RegionItemTreeNode.Kind.VALUED_REGION : RegionItemTreeNode.Kind.REGION );
            treeModel.nodeChanged(currentNode);
            // Only the first matching node is updated and announced.
            break;
        }

        // The tree is saved even when no node matched, as for a new region that add has not
        // inserted yet.
        saveTreeNode();
    }
    
    public synchronized void setSelectedRegion(final IRegion region) {
        LOGGER.finest("setSelectedRegion in" + region);
        if( region != null ) {
            // Called for its cache effect: on a cache miss with the node present, the stored
            // record is loaded and cached. A region with a null or empty ID makes it throw
            // IllegalArgumentException.
            getRegion( region.getID() );
        }

        final IRegion oldValue = this.selectedRegion;

        this.selectedRegion = region;
        LOGGER.finest("oldValue = " + oldValue);
        LOGGER.finest("selectedRegionItem = " + selectedRegion);

        firePropertyChange("selectedRegion", oldValue, region);

        SubioPlatform platform = SubioPlatform.getInstance();
        final RegionManagerImpl regionManager = (RegionManagerImpl) platform.getRegionManager();
        // The platform's region manager is kept in step with this tree's selection; the cast
        // requires the platform to return a RegionManagerImpl.
        regionManager.setSelectedRegion(selectedRegion);
    }
    
    public synchronized void setSelectedReigonPath(final TreePath path) {
        final TreePath oldValue = this.selectedRegionPath;
        this.selectedRegionPath = path;
        firePropertyChange("selectedRegionItemPath", oldValue, path);

        // The path must be non-null and end in a RegionItemTreeNode, which also becomes the
        // selected node and fires a second property event.
        final RegionItemTreeNode node = (RegionItemTreeNode) path.getLastPathComponent();
        setSelectedRegionItemTreeNode(node);

    }
    
    /**
     * Also called with null by removeFromTree to clear the selection.
     */
    public synchronized void setSelectedRegionItemTreeNode(final RegionItemTreeNode node) {
        final RegionItemTreeNode oldValue = this.selectedRegionTreeNode;
        
        this.selectedRegionTreeNode = node;
        firePropertyChange("selectedRegionTreeNode", oldValue, node);
    }
    
    public synchronized TreePath getSelectedRegionItemPath() {
        return this.selectedRegionPath;
    }    
    public synchronized void setViewPosition(Point p) {
        final Point oldValue = this.viewPosition;
        this.viewPosition = p;
        firePropertyChange("viewPosition", oldValue, p);
    }

    @Override
    public synchronized int getItemCount() {
        int count = 0;
        // Counts REGION and VALUED_REGION nodes at every depth, and folders, the root included,
        // are not counted; a root holding one region and a folder with one region gives 2.
        final Enumeration<?> it = ((DefaultMutableTreeNode)treeNode).breadthFirstEnumeration();
        RegionItemTreeNode node;
        RegionItemTreeNode.Kind kind;
        while (it.hasMoreElements()) {
            node = (RegionItemTreeNode) it.nextElement();
            kind = node.getKind();
            if( kind != Kind.REGION && kind != Kind.VALUED_REGION ) { continue; }
            count++;
        }
        return count;
    }

    /**
     * {@link IRegionTree}上に存在する{@link IRegion}のノードを{@link IRegion#getID()}で返す。
     * 
     * @param ID
     * @return RegionTreeNode ノード
     */
    private RegionItemTreeNode getNode(String ID) {
        // Breadth-first search returns the shallowest region node with this ID. StringUtils.equals
        // lets a null ID match a region node whose ID is also null.
        final Enumeration<?> it = ((DefaultMutableTreeNode)treeNode).breadthFirstEnumeration();
        RegionItemTreeNode node;
        Kind nodeKind;
        while (it.hasMoreElements()) {
            node = (RegionItemTreeNode) it.nextElement();
            nodeKind = node.getKind();
            if( (nodeKind == Kind.REGION || nodeKind == Kind.VALUED_REGION) 
                && StringUtils.equals(ID, node.getID()) ) {
                return node;
            }
        }        
        return null;
    }
}
