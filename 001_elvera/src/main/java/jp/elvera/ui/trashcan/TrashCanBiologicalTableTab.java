/*
 * Trash-can tab for biological tables removed under the currently selected organism. createTable
 * fills the table from the facade, and checkRecoveringObjects drops tables whose name already
 * exists before recover runs. delete removes the tables permanently and then cleans their files;
 * the column layout, title and trash type are set in the constructor before initialize.
 */
package jp.elvera.ui.trashcan;

import java.io.IOException;
import java.util.logging.Level;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.model.Organism;

import org.apache.commons.lang.ArrayUtils;

public class TrashCanBiologicalTableTab extends TrashCanTab {
    
    public TrashCanBiologicalTableTab(){
		COLUMN_BIOLOGICALTABLE_ID = 0;
        COLUMN_PLATFORM_ID = -1;
        COLUMN_SERIES_ID = -1;
		COLUMN_OBJECT_ID = 0;
		COLUMN_OBJECT_NAME = 2;
        DIALOG_TITLE = "Recover Genome";
        type = TrashObject.Type.BiologicalTable;
        trashType.add(type);
		super.initialize();

    }

	@Override
	protected boolean checkRecoveringObjects() {
        NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
		try{
			dao.open();
			skipObjectList.clear();
			// Walks backwards so that removing entry i keeps the lower indexes aligned with
			// objectNames, which is not shortened.
			for(int i = biologicalTableIDs.length - 1; 0 <= i; --i){
				if(dao.sameBiologicalTableNameExists(biologicalTableIDs[i])){
					skipObjectList.add(objectNames[i]);
					biologicalTableIDs = 
						(String[])ArrayUtils.remove(biologicalTableIDs, i);
					objectIDs = ArrayUtils.remove(objectIDs, i);
				}
			}
		}finally{
			dao.close();
		}
		if(0 < skipObjectList.size()){
			showMessageDialog();
		}
		// Returns false when every selected table clashed with an existing name, so nothing is
		// left to recover.
		if(biologicalTableIDs.length == 0){
			return false;
		}
		return true;
	}
    @Override
    protected boolean createTable() {
        LOGGER.finer("in");
        Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
        tableModel = trashCanFacade.selectRemovedBiologicalTables(
				selectedOrganism.getID());
        if(tableModel != null){
            trashCanTable.setModel(tableModel);
            trashCanTable.hideColumn(0);
            LOGGER.fine("got removed BiologicalTable data");
        }else{
            LOGGER.fine("couldn't get removed BiologicalTable data");
        }
        // Returns true even when the facade gave no model, which leaves the previous model on the
        // table.
        return true;
    }

	@Override 
	protected boolean delete(){
        boolean deleted = trashCanFacade.deleteBiologicalTables(biologicalTableIDs);
		if(deleted){
			// Files are cleaned only after the database delete succeeds, and an IOException is
			// only logged, so the result reflects the database delete alone.
			try {
				cleanFiles(type, biologicalTableIDs);
			} catch (IOException ex) {
				LOGGER.log(Level.WARNING, "failed to cleanFiles", ex);
			}
		}
		return deleted;
	}

	@Override
	protected boolean recover(){
		boolean recovered 
			= trashCanFacade.recoverBiologicalTables(biologicalTableIDs);
		if(!recovered){
			LOGGER.warning("failed to recovered");
			return false;
		}
		return true;
	}
}
