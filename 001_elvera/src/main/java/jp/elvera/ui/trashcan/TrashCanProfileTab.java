/*
 * Lists the removed profiles of the series held in seriesID and lets the user restore or delete
 * them. The constructor puts the series ID at column 0, the profile ID at 2 and the name at 3, and
 * createTable hides columns 0 and 2. checkRecoveringObjects compares the selected names with the
 * profiles already in the series and drops each clash. recover restores the rest through
 * trashCanFacade and adds each one to the in-memory series tree. delete only forwards objectIDs to
 * deleteProfiles, with no file cleanup.
 */
package jp.elvera.ui.trashcan;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;

import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang.ArrayUtils;

public class TrashCanProfileTab extends TrashCanTab implements TrashCanEventListener{

    private static final Logger LOGGER =
            Logger.getLogger(TrashCanProfileTab.class.getName());
    static {
        LOGGER.setLevel(Level.ALL);
        LOGGER.config("logger is initialized");
    }

    public TrashCanProfileTab(){
    	super();
    }
    public TrashCanProfileTab(String platformID, String platformName,
            String seriesID, String seriesName){
        super(platformID, platformName, seriesID, seriesName);
        COLUMN_BIOLOGICALTABLE_ID = -1;
        COLUMN_PLATFORM_ID = -1;
		COLUMN_SERIES_ID = 0;

		COLUMN_OBJECT_ID = 2;
		COLUMN_OBJECT_NAME = 3;

		DIALOG_TITLE = "Recover Profile";

        type = TrashObject.Type.Profile;

        trashType.add(type);
        super.initialize();
    }

    @Override
    protected boolean createTable(){
    	LOGGER.finer("in");
    	tableModel = trashCanFacade.selectRemovedProfiles(seriesID);

    	if(tableModel != null){
    		trashCanTable.setModel(tableModel);
    		// IDは見せない
    		trashCanTable.hideColumn(0);
    		trashCanTable.hideColumn(2);
    		LOGGER.fine("got removed Profiles data");
    	}else{
    		LOGGER.fine("couldn't get removed Profiles data");
    	}

    	return true;
    }

    @Override
    protected boolean checkRecoveringObjects(){
    	LOGGER.finer("in");

    	Map<String, String> profileMap
    	= this.getExistingObjectMap(SeriesItemTreeNode.Kind.PROFILE);

    	// A null or empty map means no name clashes, so the arrays stay as they are and no dialog
    	// opens.
    	if(profileMap == null || profileMap.isEmpty()){
        	// nothing to do.
    	}else{
			// show dialog
			skipObjectList.clear();
			//valueで検索したい！
			for(int i = objectIDs.length - 1; 0 <= i; i--) {
				LOGGER.finer("id=" + objectIDs[i] + " name=" + objectNames[i]);
				// containsValue scans the map's values, so the match is by name, not by ID. The
				// backward loop keeps objectNames[i] aligned with the shrinking arrays.
				if (profileMap.containsValue(objectNames[i])){
					skipObjectList.add(objectNames[i]);
					platformIDs = ArrayUtils.remove(platformIDs, i);
					objectIDs = ArrayUtils.remove(objectIDs, i);
				}
			}

			// Opens whenever the map is non-empty, even if none of the selected names matched.
			showMessageDialog();

    	}

    	LOGGER.finer("oid=" + Arrays.deepToString(objectIDs)
    			+ " pid=" + Arrays.deepToString(platformIDs));

    	// The decision rests on objectIDs, which is also what recover and delete use.
    	if (objectIDs.length == 0){
    		// 選択objectがすべて現存するobjectなら、recoveryしない
    		return false;
    	}
    	return true;

    }

    @Override
    protected boolean recover(){
    	boolean successed = trashCanFacade.recoverProfiles(seriesID, objectIDs);
    	if(!successed){
    		LOGGER.warning("failed to recover Profile");
    		return  false;
    	}
    	ISeries series = series();
    	// After the database restore succeeds, each profile is fetched by ID and added under
    	// PROFILE_ROOT_NAME, so the series tree shows it without a reload.
    	for (Object id : objectIDs) {
    		series.add(series.getProfile((String) id, true), SeriesItemTreeNode.PROFILE_ROOT_NAME);
    	}

    	return true;
    }

    @Override
    protected boolean delete(){
    	return this.delete(objectIDs);
    }

    private boolean delete(Object[] profileIDs){
    	LOGGER.finer("in");
		// The series ID scopes the delete, and a failure is logged and returned as false.
		boolean deleted = trashCanFacade.deleteProfiles(seriesID, profileIDs);

		if(!deleted){
			LOGGER.warning("failed to delete Profile");
			return false;
		}
    	return true;
    }



	/**
	 * A hand-run harness that shows a TrashCanMeasurementListTab. Its Test button removes the
	 * measurement-list node "ML32" from series "SE1" through a new TrashCanFacade.
	 */
	public static void main(String args[]) {


		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setTitle(TrashCanMeasurementListTab.class.getName());

		frame.setLayout(new BorderLayout());
		TrashCanMeasurementListTab panel = new TrashCanMeasurementListTab();

		frame.getContentPane().add(panel);

		JButton button = new JButton("Test");

		button.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("in");

				TrashCanFacade facard = new TrashCanFacade();
				SeriesItemTreeNode node
				= new SeriesItemTreeNode(SeriesItemTreeNode.Kind.MEASUREMENT_LIST, "hoge", "ML32");
				facard.removeObjects("SE1", node);
			}

		});
		frame.add(button, BorderLayout.SOUTH);

		frame.setSize(600, 400);
		frame.setVisible(true);
	}
}
