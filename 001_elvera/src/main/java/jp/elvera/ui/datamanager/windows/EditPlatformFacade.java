/*
 * Reads and writes a platform's editable table through DAOs from DaoFactory. Each method creates
 * its own DAO, opens it, makes one call and closes it in a finally block, so no connection is
 * shared or held between calls. getHeaderColumn supplies the column models, and getRawData and
 * updateTableData take such a column list to select or write the matching columns.
 */
package jp.elvera.ui.datamanager.windows;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.EditPlatformDao;
import jp.elvera.framework.model.SelectableColumnModel;

public class EditPlatformFacade implements IEditFacade {

    private static final Logger LOGGER = Logger.getLogger(EditPlatformFacade.class.getName());

    /**
     * Failures are logged and rethrown to the caller as unchecked exceptions. The DAO is closed
     * in either case.
     */
    @Override
    public void updateTableData(String platformID, Object[][] data, List<SelectableColumnModel> columnList) {
        // A fresh DAO per call; close runs even when open itself throws.
        EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();

        try {
            dao.open();

            dao.updatePlatformTable(platformID, data, columnList);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "updatePlatformTable failed", e);

            throw new IllegalStateException("updatePlatformTable failed", e);
        } finally {
            dao.close();
        }
    }

    @Override
    public Object[][] getRawData(String platformID, List<SelectableColumnModel> columnList) {
        Object[][] data = null;

        // Column IDs are copied in list order, so the DAO receives them in the same order as
        // columnList; a null list throws NullPointerException before any DAO is created.
        String[] columnIDs = new String[columnList.size()];
        int n = columnList.size();
        for (int i = 0; i < n; i++) {
            columnIDs[i] = columnList.get(i).getID();
        }

        EditPlatformDao dao = DaoFactory.createEditPlatformDao();
        try {
            dao.open();
            // Unlike updateTableData, failures here are not logged or wrapped: any exception from
            // open or getRawData propagates after close, and the result is whatever the DAO
            // returns.
            data = dao.getRawData(platformID, columnIDs);
        } finally {
            dao.close();
        }

        return data;
    }

    @Override
    public SelectableColumnModel[] getHeaderColumn(String platformID) {

        SelectableColumnModel[] header = null;
        EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
        try {
            dao.open();
            // Same pattern as getRawData: the DAO's array is returned as is and exceptions
            // propagate unlogged after close.
            header = dao.getEditPlatformSelectableColumnModelsByPL(platformID);
        } finally {
            dao.close();
        }

        return header;
    }

}
