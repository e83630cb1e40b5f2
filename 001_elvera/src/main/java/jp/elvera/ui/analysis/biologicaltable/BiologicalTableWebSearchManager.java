/*
 * Provides web-search support for a single biological table. The constructor records the table ID,
 * creates the table's folder if it is missing, places search.csv inside that folder, and loads the
 * table's columns from the database. Column data is then fetched one column at a time by table ID.
 */
package jp.elvera.ui.analysis.biologicaltable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.elvera.dao.BiologicalTableDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.ui.analysis.AbstractWebSearchManager;

/**
 * BiologicalTable webSearchManager.
 *
 */
public class BiologicalTableWebSearchManager
		extends AbstractWebSearchManager {

	/** Root folder of the search files. */
	private static final String SEARCH_FILE_ROOT = IOUtils.FOLDER_BIOLOGICALTABLE;

	/**
	 * Constructor.
	 * 
	 * @param biologicalTableID
	 *            BiologicalTable ID.
	 */
	public BiologicalTableWebSearchManager(String biologicalTableID) {

		ID = biologicalTableID;

		// The path is the root string followed directly by the ID, with no separator added here.
		// mkdir creates only this last folder level.
		File btDir = new File(SEARCH_FILE_ROOT + biologicalTableID);
		if (!btDir.exists()) {
			btDir.mkdir();
		}

		searchFile = new File(btDir, "search.csv");
		columnList = getColumnListFromDB();
	}

	@Override
	public ColumnDataMap getColumnDataMapFromDB(final String columnID) {

		BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();
		try {
			// Opens by table ID for data, whereas the column listing below uses the no-argument
			// open.
			dao.open(ID);
			return dao.getData(ID,
					new String[] { columnID });
		} finally {
			dao.close(ID);
		}
	}

	/**
	 * List database columns.
	 * 
	 * @return columns A list of column.
	 */
	private List<ColumnModel> getColumnListFromDB() {
		BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();

		try {
			dao.open();
			// Returns every column, checked or not, as a plain ColumnModel list.
			SelectableColumnModel[] columns = dao.selectColumns(ID);
			List<ColumnModel> list = new ArrayList<>();
			list.addAll(Arrays.asList(columns));
			return list;
		} finally {
			dao.close();
		}
	}
}
