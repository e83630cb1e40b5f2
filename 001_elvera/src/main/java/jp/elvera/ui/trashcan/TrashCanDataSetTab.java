/*
 * Trash-can tab for data sets removed from one series. createTable lists them, and
 * checkRecoveringObjects drops those whose names already exist in the series. recover restores the
 * remaining data sets with their trees and puts them back into the series tree, while delete
 * removes them permanently. Columns hold the series ID at 0, the object ID at 2 and the name at 3,
 * and columns 0 and 2 are hidden. The no-argument constructor sets none of this up and does not
 * call initialize.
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

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang.ArrayUtils;

public class TrashCanDataSetTab extends TrashCanTab
implements TrashCanEventListener {
    private static final Logger LOGGER = Logger.getLogger(
        TrashCanDataSetTab.class.getName());
    static {
        LOGGER.setLevel(Level.ALL);
        LOGGER.config("logger is initialized");
    }

    public TrashCanDataSetTab(){
        
    }

    public TrashCanDataSetTab(String platformID, String platformName, 
			  String seriesID, String seriesName) {
		super(platformID, platformName, seriesID, seriesName);
		COLUMN_BIOLOGICALTABLE_ID = -1;
        COLUMN_PLATFORM_ID = -1;
        COLUMN_SERIES_ID = 0;
		COLUMN_OBJECT_ID = 2;
		COLUMN_OBJECT_NAME = 3;
        DIALOG_TITLE = "Recover DataSet";
        type = TrashObject.Type.DataSet;
        trashType.add(type);
		super.initialize();
    }
    @Override
    protected boolean createTable() {
        LOGGER.finer("in");
        tableModel = trashCanFacade.selectRemovedDataSets(seriesID);

        if(tableModel != null){
            trashCanTable.setModel(tableModel);
			trashCanTable.revalidate();
			trashCanTable.hideColumn(0);
            trashCanTable.hideColumn(2);
            LOGGER.fine("got removed DataSets data");
        }else{
            LOGGER.fine("couldn't get removed DataSets data");
        }

		return (tableModel != null);
    }

	@Override
	protected boolean checkRecoveringObjects() {

		//get existing data sets in the series for checking name conflicts.
		Map<String, String> dataSetMap = 
				getExistingObjectMap(SeriesItemTreeNode.Kind.DATASET);

		if(dataSetMap != null && !dataSetMap.isEmpty()){
			skipObjectList.clear();
			// skip the data sets for recovering whose name already exists in the series.
			for(int i = objectIDs.length - 1; 0 <= i; --i){
				LOGGER.finer("id=" + objectIDs[i] +" name=" + objectNames[i]);
				if(dataSetMap.containsValue(objectNames[i])){
					skipObjectList.add(objectNames[i]);
					platformIDs 
						= ArrayUtils.remove(platformIDs, i);
					objectIDs = ArrayUtils.remove(objectIDs, i);
				}
			}
			// Shown whenever the series already has data sets, even if no name clashed.
			showMessageDialog();
		}

		LOGGER.finer("oid=" + Arrays.deepToString(objectIDs) 
				+ " sid=" + Arrays.deepToString(seriesIDs));
		// False stops the recovery when every selection clashed or seriesIDs is empty.
		if(objectIDs.length == 0 || seriesIDs.length == 0){
			return false;
		}

		return true;
	}
    
    @Override
	protected boolean recover(){
		boolean succeeded = trashCanFacade.recoverDataSets(
				this.seriesID, this.objectIDs);
		if(!succeeded){
			LOGGER.warning("failed to recover DataSet");
			return false;
		}

		// Trees tied to the recovered data sets are looked up after the data sets are restored,
		// and they are restored into the same series. If that step fails, false is returned
		// although the data sets were already recovered.
		TrashCanDao trashCanDao = DaoFactory.createTrashCanDao();
		
		try{
			trashCanDao.open();
			treeIDs = trashCanDao.selectTreeByDataset(objectIDs);

		}finally{
			trashCanDao.close();
		}

		if(treeIDs != null && 0 < treeIDs.length){

			succeeded = trashCanFacade.recoverTrees(seriesID, treeIDs);
			if(!succeeded){
				LOGGER.warning("failed to recover Trees");
				return false;
			}
		}
		// A data set goes back to the root of the data sets with its sample groups, and its trees
		// under its node.
		ISeries series = series();
		// For each recovered ID, getDataset is called with true and the result is added under the
		// data set root; the looked-up trees are attached afterwards.
		for (Object id : objectIDs) {
			series.add(series.getDataset((String) id, true), SeriesItemTreeNode.DATASET_ROOT_NAME);
		}
		if (treeIDs != null) {
			addTrees(series, treeIDs);
		}
        return true;
	}
	@Override
	protected boolean delete(){
		// Deletes the data sets held in objectIDs from the tab's series. The private overload
		// returns the facade's result and logs when it fails.
		return delete(objectIDs);
	}
    private boolean delete(Object[] dataSetIDs){

		LOGGER.finer("in");
        LOGGER.finer("seriesIDs=" + Arrays.deepToString(seriesIDs));
		boolean deleted = trashCanFacade.deleteDataSets(
				this.seriesID, dataSetIDs);
		if(!deleted){
			LOGGER.warning("failed to delete DataSet");
			return false;
		}
		return true;
	}

	//for debug
    public static void main(String[] args) {

        // Debug frame that shows a measurement-list tab rather than this class. Its button passes
        // a measurement-list node to removeObjects for a fixed series ID.
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle(TrashCanMeasurementListTab.class.getName());
        frame.setLayout(new BorderLayout());
		TrashCanMeasurementListTab panel 
			= new TrashCanMeasurementListTab();
        frame.getContentPane().add(panel);
		
		JButton button = new JButton("Test");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("in");
				TrashCanFacade facard = new TrashCanFacade();
				SeriesItemTreeNode node = 
						new SeriesItemTreeNode(
								SeriesItemTreeNode.Kind.MEASUREMENT_LIST, 
								"hoge", "ML32");
				facard.removeObjects("SE1", node);
			}
		});
		frame.add(button, BorderLayout.SOUTH);

        frame.setSize(600, 400);
        frame.setVisible(true);
    }
}
