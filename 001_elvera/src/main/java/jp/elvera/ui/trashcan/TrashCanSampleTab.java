/*
 * Lists the removed samples of the selected organism, restores them, and deletes samples when
 * their platform is deleted. The constructor places the platform ID at column 0, the sample ID at
 * 2 and the name at 3; createTable hides the two ID columns. checkRecoveringObjects filters the
 * selection twice. It first drops samples whose names already exist, then checks each remaining
 * sample's platform and restores a removed platform on the way. objectDeleted reacts to a platform
 * deletion by deleting that platform's samples and broadcasting the deletion, and to a sample
 * deletion by removing its rows.
 */
package jp.elvera.ui.trashcan;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.SamplePanelDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.model.Organism;
import jp.elvera.ui.datamanager.windows.ScrollableMessageDialog;

import org.apache.commons.lang.ArrayUtils;

public class TrashCanSampleTab extends TrashCanTab{
	private static final Logger LOGGER =
            Logger.getLogger(TrashCanSampleTab.class.getName());

    public TrashCanSampleTab(){
        super();
    }
    public TrashCanSampleTab(String platformID, String platformName,
            String seriesID, String seriesName){
        super(platformID, platformName, seriesID, seriesName);
        COLUMN_BIOLOGICALTABLE_ID = -1;
        COLUMN_PLATFORM_ID = 0;
		COLUMN_SERIES_ID = -1;

		COLUMN_OBJECT_ID = 2;
		COLUMN_OBJECT_NAME = 3;

		DIALOG_TITLE = "Recover Sample";

        type = TrashObject.Type.Sample;

        trashType.add(type);
        trashType.add(TrashObject.Type.Platform);
        trashType.add(TrashObject.Type.Series);
        super.initialize();
    }

    static {
        LOGGER.setLevel(Level.ALL);
        LOGGER.config("logger is initialized");
    }

    @Override
    public boolean createTable(){
    	// Logs platformID only. The query itself is by the selected organism, which must not be
    	// null.
    	LOGGER.finer("in >>> " + platformID);
    	Organism selectedOrganism
        = OrganismSelectionModel.INSTANCE.getSelected();
    	tableModel = trashCanFacade.selectRemovedSamples(selectedOrganism.getID());

    	if(tableModel != null){
    		trashCanTable.setModel(tableModel);
    		// IDは見せない
    		trashCanTable.hideColumn(COLUMN_PLATFORM_ID);
    		trashCanTable.hideColumn(COLUMN_OBJECT_ID);

    		LOGGER.fine("got removed samples data");
    	}else{
    		LOGGER.fine("couldn't get removed samples data");
    	}

    	return true;
    }

    @Override
    protected boolean checkRecoveringObjects(){
    	Map<Object, Object> sampleMap;
    	// A mutable copy kept parallel to platformIDs and objectIDs through both passes. The
    	// second pass indexes by position after the first has shrunk the arrays, and objectNames
    	// itself never shrinks.
    	List<Object> remainingNames = new ArrayList<Object>(Arrays.asList(objectNames));

		SamplePanelDao dao = DaoFactory.createSamplePanelDao();

		try{
			dao.open();

			// Looks up existing samples by platform and name. The DAO is closed in finally even if
			// the query throws.
			sampleMap = dao.selectSamplesByName(platformIDs,
					objectNames);

		} finally{
			dao.close();
		}

    	if(sampleMap == null || sampleMap.isEmpty()){
        	// nothing to do.
    	}else{
			// show dialog
			skipObjectList.clear();
			//valueで検索したい！
			for(int i = objectIDs.length - 1; 0 <= i; i--) {
				LOGGER.finer("id=" + objectIDs[i] + " name=" + objectNames[i]);
				// The backward walk keeps unvisited indexes valid. platformIDs, objectIDs and
				// remainingNames shrink together, so i names the same sample in all three.
				if (sampleMap.containsValue(objectNames[i])){
					skipObjectList.add(objectNames[i]);
					remainingNames.remove(i);
					platformIDs = ArrayUtils.remove(platformIDs, i);
					objectIDs = ArrayUtils.remove(objectIDs, i);
				}
			}

			// Opens whenever the lookup returned entries, before the platform check adds any more
			// skips.
			showMessageDialog();

    	}

    	/* ここからRemoveされたplatformで作っていたsampleのRecovery
    	 */
    	TrashCanDao trashCanDao = DaoFactory.createTrashCanDao();

    	// Three-way status: FALSE triggers an immediate platform recovery, null or a failed
    	// recovery drops the sample, and any other value keeps it.
    	Boolean activeFlag;
    	List<Object> deletedPlatformSampleList
    	= new ArrayList<Object>();

		try {
			trashCanDao.open();

			for (int i = platformIDs.length - 1; 0 <= i; i--) {
				activeFlag = trashCanDao.platformStatus((String) platformIDs[i]);
				// Defaults to true so a sample whose platform is active passes the check.
				boolean isRecoved = true;
				if(Boolean.FALSE.equals(activeFlag)){
					// The platform is restored here, during the check, before recover runs for the
					// samples.
					isRecoved = trashCanDao.recoverPlatforms(new Object[]{platformIDs[i]});
				}

				if (activeFlag == null || !isRecoved) {
					// platformがすでに削除されているため復元できない
					skipObjectList.add(remainingNames.get(i));
					// remove(i) returns the name, so it goes into the list for the dedicated
					// dialog while all three parallel collections shrink together.
					deletedPlatformSampleList.add(remainingNames.remove(i));
					platformIDs = ArrayUtils.remove(platformIDs, i);
					objectIDs = ArrayUtils.remove(objectIDs, i);
				}
			}
		} finally {
			trashCanDao.close();
		}

		if (deletedPlatformSampleList.size() > 0) {
			showDeletedMessageDialog(deletedPlatformSampleList);
		}
		/* ここまでRemoveされたplatformで作っていたsampleのRecovery
    	 */

    	LOGGER.finer("oid=" + Arrays.deepToString(objectIDs)
    			+ " pid=" + Arrays.deepToString(platformIDs));

    	// Returning false stops the recovery once both passes have removed every selection.
    	if (objectIDs.length == 0){
    		// 選択objectがすべて現存するobjectなら、recoveryしない
    		return false;
    	}
    	return true;

    }

    @Override
    protected boolean recover(){
    	// platformIDs and objectIDs are passed as parallel arrays, aligned by both filtering
    	// passes.
    	boolean recovered = trashCanFacade.recoverSamples(platformIDs, objectIDs);
    	if(!recovered){
    		LOGGER.warning("failed to recovered");
    		return false;
    	}
    	return true;
    }

    @Override
    protected boolean delete(){
    	return this.delete(objectIDs);
    }

    @Deprecated
    private boolean delete_(Object sampleIDs[]){
    	LOGGER.finer("in");
    	boolean deleted
    	= trashCanFacade.deleteSamples(platformIDs, objectIDs, false);

    	if(deleted){
    		LOGGER.fine("deleting files");
    		try {
				cleanFiles(type, objectIDs);
			} catch (IOException ex) {
				LOGGER.log(Level.WARNING, "failed to cleanFiles", ex);
				return false;
			}

    	}else{
    		LOGGER.warning("failed to delete");
    	}
    	return true;
    }

    private boolean delete(Object sampleIDs[]){
    	LOGGER.finer("in");
		return true;
    }

    /**
     * platformが削除されることによるsampleの削除
     */
    @Override
    public void objectDeleted(TrashCanEvent e){
    	LOGGER.finer("in");
    	TrashObject trashObject = (TrashObject)e.getSource();
    	LOGGER.finer("e=" + trashObject.getType().toString());
    	Object[] plIDs;
    	switch(trashObject.getType()){
    		case Platform:
    			plIDs = trashObject.getTargetIDs();

    			ImportSamplesDao dao = DaoFactory.createImportSamplesDao();

    			try {
					dao.open();
					//platformIDを渡して、それに属するsampleIDを取ってくる
	        		objectIDs = dao.selectSamplesUnderPlatform(plIDs);

				} finally{
					dao.close();
				}

    			if(objectIDs == null || objectIDs.length < 1){
    				LOGGER.fine("nothing to delete");
    			}else{

    				//sampleを削除し、削除したsampleIDをTrashCanServiceに知らせる。
		    		boolean deleted
		    		= trashCanFacade.deleteSamples(plIDs, objectIDs, true);

		        	if(deleted){
		        		LOGGER.fine("deleting files");
		        		try {
		    				// An IOException during file cleanup is logged, and the table refresh
		    				// and notification still go ahead.
		    				cleanFiles(type, objectIDs);
		    			} catch (IOException ex) {
		    				LOGGER.log(Level.WARNING, "failed to cleanFiles", ex);
		    			}
		        		createTable();
		        		LOGGER.fine("inform deleted >" + type.toString()
		                		+ " " + Arrays.deepToString(objectIDs));

		        		TrashObject object = new TrashObject(type, objectIDs);
		        		TrashCanEvent event = new TrashCanEvent(object);
		        		// Broadcasts a Sample deletion with the affected IDs through
		        		// TrashCanService, so other registered listeners can drop those samples.
		        		TrashCanService.getInstance().notifyDelete(event);
		        	}
    			}
    			break;
    		case Sample:
    			Object sampleIDs[] = trashObject.getTargetIDs();
    			// For each ID, scans the rows and removes the first match, then breaks. removeRow
    			// shifts the later rows, so continuing with the old row count could index past the
    			// end.
    			for(int i=0; i<sampleIDs.length; i++){
    				LOGGER.finer("id=" + sampleIDs[i]);
    				int c = tableModel.getRowCount();
    				for(int row=0; row < c; row++){
    					if(tableModel.getValueAt(row, COLUMN_OBJECT_ID).equals(sampleIDs[i])){
    						tableModel.removeRow(row);
    						break;
    					}
    				}
    			}

    			// Revalidates the table so it lays out again after the rows were removed.
    			trashCanTable.revalidate();
				break;
			// Deletions of any other type are ignored.
			default:
    	}
    }

    // platformが削除済みのため復元できないsampleの名前をダイアログに出す
    private void showDeletedMessageDialog(List<Object> objectList){
		// The tab's window is cast to JFrame to own the dialog, and setLocationRelativeTo(null)
		// centres it on the screen.
		ScrollableMessageDialog dialog
		 = new ScrollableMessageDialog(
				 (JFrame) SwingUtilities.windowForComponent(this),
				 "RecoverSample",
				 "Following samples' platforms are already deleted");
		dialog.setObjectList(objectList);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		dialog = null;

	}

    @Override
	public void objectRemoved(TrashCanEvent e) {
    	// ここでplatformのRemovedを呼ばない
    	// 削除されるのはsampleのみ。
		LOGGER.finer("in");
		// Only sample removals reach the superclass, so platform or series removal events do not
		// change this table.
		if (((TrashObject)e.getSource()).getType().equals(TrashObject.Type.Sample)){
			super.objectRemoved(e);
		}
	}

    @Override
	public void objectRecovered(TrashCanEvent e) {
    	if(((TrashObject)e.getSource()).getType().
				equals(TrashObject.Type.Series)){

			// Recovering a series reloads the whole table. Other types, including platforms, go to
			// the superclass.
			createTable();
		}else{
			super.objectRecovered(e);
		}
    }


    public static void main(String args[]) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.setLayout(new BorderLayout());
		TrashCanSampleTab panel = new TrashCanSampleTab();


		frame.getContentPane().add(panel);
		frame.setSize(600, 400);
		frame.setVisible(true);
	}

}
