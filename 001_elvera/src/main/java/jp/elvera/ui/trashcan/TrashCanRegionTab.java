/*
 * Lists the removed region lists of the selected organism and lets the user restore or delete
 * them. Its only constructor takes no arguments: it sets the object ID to column 0 and the name to
 * column 1, registers the REGION type and calls initialize. checkRecoveringObjects builds a map of
 * live region lists whose names match the selection, read from the "regionPanel" tree, and drops
 * each match before recovery. delete removes the database rows and then the files. recover passes
 * only objectIDs.
 */
package jp.elvera.ui.trashcan;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.model.Organism;
import jp.elvera.ui.RegionPanel;

import org.apache.commons.lang.ArrayUtils;

public class TrashCanRegionTab extends TrashCanTab {

    public TrashCanRegionTab(){
        super();
        COLUMN_BIOLOGICALTABLE_ID = -1;
        COLUMN_PLATFORM_ID = -1;
		COLUMN_SERIES_ID = -1;

		COLUMN_OBJECT_ID = 0;
		COLUMN_OBJECT_NAME = 1;

		DIALOG_TITLE = "Recover Region Lists";

		type = TrashObject.Type.REGION;

		trashType.add(type);
		super.initialize();
    }

    @Override
    protected boolean checkRecoveringObjects(){

    	Map<String, String> map = this.getExistingObjectMap();

    	// Null or empty means no selected name is in use, so nothing is dropped and no dialog
    	// opens.
    	if(map == null || map.isEmpty()){
        	// nothing to do.
    	}else{
			// show dialog

			for (Map.Entry<String, String> entry : map.entrySet()) {
		        LOGGER.finer("key=" + entry.getKey() + " name=" + entry.getValue());
		    }

			skipObjectList.clear();
			//valueで検索したい！
			for(int i = objectIDs.length - 1; 0 <= i; i--) {
				LOGGER.finer("id=" + objectIDs[i] + " name=" + objectNames[i]);
				// Matching is by name against the map's values. The backward walk keeps
				// objectNames[i] aligned with objectIDs as it shrinks.
				if (map.containsValue(objectNames[i])){
					skipObjectList.add(objectNames[i]);
					// platformIDs shrinks in step, although recover here never reads it.
					platformIDs = ArrayUtils.remove(platformIDs, i);
					objectIDs = ArrayUtils.remove(objectIDs, i);
				}
			}

			showMessageDialog();

    	}

    	LOGGER.finer("oid=" + Arrays.deepToString(objectIDs));

    	// Returning false stops the recovery when every selected name already exists.
    	if (objectIDs.length == 0){
    		// 選択objectがすべて現存するobjectなら、recoveryしない
    		return false;
    	}


    	return true;
    }

    @Override
    protected boolean createTable(){
    	LOGGER.finer("in");
    	Organism selectedOrganism
        = OrganismSelectionModel.INSTANCE.getSelected();
    	// Needs a selected organism, and a null model leaves the table unchanged.
    	tableModel = trashCanFacade.selectRemovedRegion(selectedOrganism.getID());
    	if(tableModel != null){
    		trashCanTable.setModel(tableModel);
    		// IDは見せない
    		trashCanTable.hideColumn(0);
    		LOGGER.fine("got removed Region data");
    	}else{
    		LOGGER.fine("couldn't get removed Region data");
    	}

    	return true;
    }

    @Override
    protected boolean delete(){
    	boolean deleted = trashCanFacade.deleteRegions(objectIDs);
    	if(deleted){
    		//remove files
			try {
				// Files are removed only after the database delete succeeds. An IOException is
				// logged and deleted is still returned.
				cleanFiles(type, objectIDs);
			} catch (IOException ex) {
				LOGGER.log(Level.WARNING, "failed to cleanFiles", ex);
			}

    	}
		return deleted;
    }

    @Override
	protected boolean recover(){
    	// platformIDは使わない
    	boolean recovered = trashCanFacade.recoverRegions(objectIDs);
    	if(recovered){
    		return true;
    	}else{
    		LOGGER.warning("failed to recovered");
    		return false;
    	}
    }

    /**
     * 同じ名前のregionListはリカバリーできない
     */
    private Map<String, String> getExistingObjectMap(){
		// Looks only at the direct children of the root region node. Folders are skipped and their
		// contents never visited. Example: names {"A","B"} with children list A and folder F
		// holding B give {idA: "A"}, so B is not treated as a clash.
		Map<String, String> map = new HashMap<String, String>();

		SubioPlatform platform = SubioPlatform.getInstance();
		ComponentMap componentMap = platform.getComponentMap();
		// The component must be registered under "regionPanel", and the cast requires it to be a
		// RegionPanel.
		RegionPanel regionPanel
		= (RegionPanel) componentMap.get("regionPanel");

		RegionItemTreeNode treeNode = regionPanel.getModel().getRegionTreeNode();
		int c = treeNode.getChildCount();
		for(int i=0; i < c; i++){
			RegionItemTreeNode node = (RegionItemTreeNode)treeNode.getChildAt(i);
			LOGGER.fine(node.getID() + node.getName());
			if (node.getKind() == RegionItemTreeNode.Kind.FOLDER){
				// フォルダは対象外
			}else{
				String nodeName
				= node.getName();

				// ArrayUtils.contains compares with equals, so an exact name match is needed. The
				// key is the live node's ID.
				if(ArrayUtils.contains(objectNames, nodeName)){
					map.put(node.getID(), nodeName);
				}
			}
		}

		LOGGER.fine("dupe count=" + map.size());
		for (Map.Entry<String, String> entry : map.entrySet()) {
	        LOGGER.finer(entry.getKey() + ":" + entry.getValue());
	    }

		return map;
	}



}
