/*
 * Database side of platform renaming: it checks a name against the selected organism and rewrites
 * a platform's name, with each call opening and closing its own DAO.
 */
package jp.elvera.ui.datamanager.windows;

import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.model.Organism;

public class RenamePlatformFacade {

	/** ロガー */
	private static final Logger LOGGER = Logger
			.getLogger(RenamePlatformFacade.class.getName());

	public boolean isPlatformNameExists(String platformName){
		// Reads the organism selected in the shared selection model at call time; if getSelected
		// returns null, getID throws NullPointerException.
		final Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
		NewPlatformDao dao = DaoFactory.createNewPlatformDao();
		try{
			dao.open();
			return dao.platformNameExists(platformName,selectedOrganism.getID());
		}finally{
			dao.close();
		}
	}

	/**
	 * Quotes are doubled inside the literals, so the name it's becomes PlatformName = 'it''s'.
	 * String.valueOf turns a null argument into the text "null".
	 */
	public void updatePlatformName(String platformID,String platformName){
		NewPlatformDao dao = DaoFactory.createNewPlatformDao();

		// escape single quotes for the SQL literals
		final String[] updates = { "PlatformName = '" + String.valueOf(platformName).replace("'", "''") + "'" };
		final String[] wheres = { "PlatformID = '" + String.valueOf(platformID).replace("'", "''") + "'" };
		try{
			dao.open();
			dao.updateData(updates, wheres);
		}finally{
			dao.close();
		}
	}
}
