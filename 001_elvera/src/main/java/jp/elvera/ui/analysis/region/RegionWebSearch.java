/*
 * Serves as the web-search manager for one region. The constructor stores the region ID, creates
 * the search folder if it is missing, points searchFile at searchRegion.csv inside it, and reads
 * the region's selectable columns from the database once. Column data is fetched later, one column
 * per call, through getColumnDataMapFromDB. Each database access opens its own region DAO and
 * closes it in a finally block, even when the query throws.
 */
package jp.elvera.ui.analysis.region;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.RegionDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.ui.analysis.AbstractWebSearchManager;

public class RegionWebSearch extends AbstractWebSearchManager {
    private static final String SEARCH_FILE_ROOT = IOUtils.FOLDER_PARENT;
    private static final String SEARCH_FILE_NAME = "searchRegion.csv";

    public RegionWebSearch(String regionID) {
        this.ID = regionID;
        File btDir = new File(RegionWebSearch.SEARCH_FILE_ROOT);
        if (!btDir.exists()) {
            btDir.mkdir();
        }
        this.searchFile = new File(btDir, RegionWebSearch.SEARCH_FILE_NAME);
        // The column list is read only once, here, so columns added to the database later do not
        // appear in this instance.
        this.columnList = this.getColumnListFromDB();
    }

    @Override
    public ColumnDataMap getColumnDataMapFromDB(String columnID) {
        RegionDao dao = DaoFactory.createRegionDao();
        try {
            dao.open();
            return dao.getData(this.ID, new String[]{columnID});
        } finally {
            dao.close();
        }
    }

    private List<ColumnModel> getColumnListFromDB() {
        RegionDao dao = DaoFactory.createRegionDao();
        try {
            dao.open();
            SelectableColumnModel[] columns = dao.selectColumns(this.ID);
            List<ColumnModel> list = new ArrayList<>();
            list.addAll(Arrays.asList(columns));
            return list;
        } finally {
            dao.close();
        }
    }

}
