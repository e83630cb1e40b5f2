/*
 * Supplies web-search data for one platform's annotations. The constructor records the platform
 * ID, creates the platform's folder if absent, points the search file at search.csv inside it and
 * loads the gene-name columns that can be searched. getColumnDataMapFromDB later fetches one
 * column's values through the annotations DAO, opening and closing it around a single call.
 */
package jp.elvera.ui.analysis.annotations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.elvera.dao.AnnotationsDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.ui.analysis.AbstractWebSearchManager;

public class AnnotationsWebSearchManager extends AbstractWebSearchManager {

	public AnnotationsWebSearchManager(String platformID) {
		super();
		this.ID = platformID;
		File file = new File(IOUtils.FOLDER_PLATFORM + platformID);
		if (!file.exists())
			file.mkdir();
		searchFile = new File(file, "search.csv");
		columnList = getColumnListFromDB();
	}

	@Override
	public ColumnDataMap getColumnDataMapFromDB(String columnID) {
		AnnotationsDao dao = DaoFactory.createAnnotationsDao();
		ColumnDataMap map = null;
		try {
			dao.open();
			map = dao.getAnnotations(ID, new String[] { columnID });
		} finally {
			dao.close();
		}

		return map;
	}
	/**
	 * Get the Gene Name column from the database and generate a list.
	 *
	 * @return list of search target columns
	 */
	private List<ColumnModel> getColumnListFromDB() {
		EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
		List<ColumnModel> list = new ArrayList<ColumnModel>();
		try {
			dao.open();
			// Reads the ID field, so this must run after the constructor assigns it; the DAO is
			// closed even if the query throws.
			list.addAll(dao.selectGeneNameColumnList(ID));
		} finally {
			dao.close();
		}
		return list;
	}

}
