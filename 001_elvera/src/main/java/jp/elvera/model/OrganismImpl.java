/*
 * Organism whose platforms are read from the database on every call: getPlatformList fetches the
 * active platforms for this organism's ID and wraps each one as a PlatformImpl.
 */
package jp.elvera.model;

import java.util.List;
import java.util.stream.Collectors;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.framework.model.DefaultOrganism;
import jp.elvera.framework.model.IPlatform;

public class OrganismImpl extends DefaultOrganism {

    public OrganismImpl(String ID, String name) {
        super(ID, name);
    }

    @Override
    public List<IPlatform> getPlatformList() {
        NewPlatformDao dao = DaoFactory.getDBNewPlatformDao();
        // open() is inside the try, so close() runs even when opening or the query fails.
        try{
            dao.open();
            List<IPlatform> platformList = dao.findActive(this.getID())
                    .stream()
                    .map(dto -> new PlatformImpl(dto.getPlatformID(), dto.getPlatformName()))
                    .collect(Collectors.toList());
            return platformList;
        } finally {
            dao.close();
        }
    }

}
