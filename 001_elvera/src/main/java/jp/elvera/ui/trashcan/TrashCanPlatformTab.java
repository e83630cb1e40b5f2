/*
 * Lists the removed platforms of the currently selected organism in a trash-can tab, and lets the
 * user restore them or delete them for good. The four-argument constructor sets the column layout
 * and the types in trashType, then calls super.initialize. createTable loads the rows through
 * trashCanFacade. checkRecoveringObjects drops each selected platform whose name already exists
 * and returns false when none are left. recover and delete then act on the remaining IDs. Removal
 * events are handled only for platforms, and recovering a sample or series rebuilds the whole
 * table, because either can bring a platform back.
 */
package jp.elvera.ui.trashcan;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.model.Organism;

import org.apache.commons.lang.ArrayUtils;

public class TrashCanPlatformTab extends TrashCanTab {
	private static final Logger LOGGER =
            Logger.getLogger(TrashCanPlatformTab.class.getName());
    static {
        LOGGER.setLevel(Level.ALL);
        LOGGER.config("logger is initialized.");
    }

    public TrashCanPlatformTab(){
        super();
    }

    public TrashCanPlatformTab(String platformID, String platformName,
            String seriesID, String seriesName){
        super(platformID, platformName, seriesID, seriesName);
        // Platform ID and object ID both read column 0, the column createTable hides, and the
        // visible name is column 2.
        COLUMN_BIOLOGICALTABLE_ID = -1;
        COLUMN_PLATFORM_ID = 0;
        COLUMN_SERIES_ID = -1;

        COLUMN_OBJECT_ID = 0;
        COLUMN_OBJECT_NAME = 2;

        type = TrashObject.Type.Platform;

        trashType.add(type);
        trashType.add(TrashObject.Type.Sample);
        trashType.add(TrashObject.Type.Series);
        super.initialize();
    }

    /**
     * Platformが選択されている
     * Organism内の全てのplatformの一覧
     */
    @Override
    public boolean createTable(){
    	LOGGER.finer("in");
    	Organism selectedOrganism
        = OrganismSelectionModel.INSTANCE.getSelected();
    	// getID is called on the selection directly, so an organism must be selected. A null model
    	// leaves the previous model on the table, and the method returns true either way.
    	tableModel = trashCanFacade.selectRemovedPlatforms(selectedOrganism.getID());

    	if(tableModel != null){
    		trashCanTable.setModel(tableModel);
    		//column 0は消す
    		trashCanTable.hideColumn(0);

    		//Measurementを右寄せにする。
    		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
    		trashCanTable.getColumn("Measurement").setCellRenderer(renderer);
    		LOGGER.fine("got removed platform data");
    	}else{
    		LOGGER.fine("couldn't get removed platform data");
    	}

    	return true;
    }


    @Override
    protected boolean checkRecoveringObjects(){

    	// Clearing first makes the dialog list only the names skipped in this check.
    	skipObjectList.clear();

    	NewPlatformDao dao = DaoFactory.createNewPlatformDao();

    	try{
			dao.open();

			// Walking backward means removing index i shifts only indexes already visited.
			// objectNames is never shrunk, so objectNames[i] still matches for each lower i.
			// Example: with three selections where index 1 clashes, the arrays drop to length 2
			// and index 0 stays aligned.
			for(int i = platformIDs.length - 1; 0 <= i; i--) {
				// すでに同じ名前のplatformがあるかチェック
				if(dao.samePlatformNameExists((String)platformIDs[i])){
					skipObjectList.add(objectNames[i]);
					platformIDs = ArrayUtils.remove(platformIDs, i);
					objectIDs = ArrayUtils.remove(objectIDs, i);
				}
			}

		} finally{
			// Closing in finally releases the DAO even if the name lookup throws.
			dao.close();
		}

		// The dialog appears only when at least one platform was skipped.
		if (skipObjectList.size() > 0) {
			showMessageDialog();
		}

		if (platformIDs.length == 0){
			// 選択objectがすべて現存するobjectなら、recoveryしない
			return false;
		}

    	return true;
    }

    @Override
    protected boolean recover(){
    	LOGGER.finer("in");
    	// Recovery is keyed by objectIDs, which shrank in step with platformIDs during the check.
    	boolean recovered = trashCanFacade.recoverPlatforms(objectIDs);
    	if(!recovered){
    		LOGGER.warning("failed to recovered");
    		return false;
    	}
    	return true;
    }

    @Override
    protected boolean delete(){
		boolean deleted = trashCanFacade.deletePlatforms(platformIDs);

		if(deleted){
			try {
				// Files are cleaned only after the database delete succeeds. An IOException is
				// logged and does not change the returned result.
				cleanFiles(type, platformIDs);
			} catch (IOException ex) {
				LOGGER.log(Level.WARNING, "failed to cleanFiles", ex);
			}

		}

    	return deleted;
    }

    private Map<Object, Object> createSelectionMap(){
		int[] selectedRows = trashCanTable.getSelectedRows();
		if(selectedRows == null || selectedRows.length < 1){
			// error
			return null;
		}
		Object key;
		Object value;
		Map<Object, Object> map = new HashMap<Object, Object>();
		for(int i=0; i < selectedRows.length; i++){
			key = trashCanTable.getValueAt(selectedRows[i],
					COLUMN_OBJECT_NAME);
			value = trashCanTable.getValueAt(selectedRows[i],
                    COLUMN_OBJECT_ID);
			map.put(key, value);
		}

    	return map;
    }


    @Override
	public void objectRemoved(TrashCanEvent e) {
		LOGGER.finer("in");
		// Removals of other types are ignored by this tab.
		if (((TrashObject)e.getSource()).getType().
				equals(TrashObject.Type.Platform)){
			super.objectRemoved(e);
		}
	}

    @Override
	public void objectRecovered(TrashCanEvent e) {
    	if(((TrashObject)e.getSource()).getType().
				equals(TrashObject.Type.Sample)
				||((TrashObject)e.getSource()).getType().
				equals(TrashObject.Type.Series)){

			// Platformを一覧に追加する必要がある。
			// Sampleを復元した場合、sampleが属しているplatformが削除されていたら
			// platformも復元される。そのため、既にtableに入っている可能性がある。

			createTable();
		}else{
			// Platform recoveries and any other types fall through to the superclass handling.
			super.objectRecovered(e);
		}
    }



	/**
	 * Uses the no-argument constructor, which in this class sets no columns and does not call
	 * initialize.
	 */
	public static void main(String args[]) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.setLayout(new BorderLayout());
		TrashCanPlatformTab panel = new TrashCanPlatformTab();

		frame.getContentPane().add(panel);
		frame.setSize(600, 400);
		frame.setVisible(true);
	}

}
