/*
 * Organism manager whose list comes straight from the organism DAO, opened and closed around each
 * getList call, so each call queries again.
 */
package jp.elvera.model;

import java.util.List;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.OrganismDao;
import jp.elvera.framework.model.DefaultOrganismManager;
import jp.elvera.framework.model.IOrganism;

public class OrganismManagerImpl extends DefaultOrganismManager {

    @Override
    public List<IOrganism> getList() {
        OrganismDao dao = DaoFactory.createOrganismDao();
        try{
            dao.open();
            return dao.getOrganismList();
        } finally {
            dao.close();
        }
    }
}
