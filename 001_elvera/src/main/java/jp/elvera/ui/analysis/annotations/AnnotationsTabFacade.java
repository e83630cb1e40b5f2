/*
 * Wraps the database calls the annotations tab needs: reading annotation values for chosen
 * columns, and reading and saving which platform annotation columns are checked. Each method
 * creates a fresh DAO from DaoFactory, opens it, makes one call and closes it in a finally block,
 * so the DAO is closed even when the call throws. No state is kept between calls.
 */
package jp.elvera.ui.analysis.annotations;

import java.util.logging.Logger;

import jp.elvera.dao.AnnotationsDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.PLAnnotationColumnDao;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.SelectableColumnModel;

class AnnotationsTabFacade {
	private static final Logger LOGGER = Logger.getLogger(AnnotationsTabFacade.class.getName());

	ColumnDataMap getAnnotations(String platformTableName, String[] columnIDs) {
		AnnotationsDao dao = DaoFactory.createAnnotationsDao();
		// Stays null only if the call throws, and then the exception propagates after close, so
		// callers never receive a partial result.
		ColumnDataMap data = null;
		try {
			dao.open();
			data = dao.getAnnotations(platformTableName, columnIDs);
		} finally {
			dao.close();
		}

		return data;
	}

	SelectableColumnModel[] getPLAnnotationColumns(String platformID) {
		PLAnnotationColumnDao dao = DaoFactory.createPLAnnotationColumnDao();
		SelectableColumnModel[] values = null;
		try {
			dao.open();
			values = dao.selectPLAnnotationColumns(platformID);
		} finally {
			dao.close();
		}

		return values;
	}

	void updateSelectedPLAnnotationColumns(String platformID, SelectableColumnModel[] values) {
		PLAnnotationColumnDao dao = DaoFactory.createPLAnnotationColumnDao();
		try {
			dao.open();
			dao.updatePLAnnotationColumns(platformID, values);
		} finally {
			dao.close();
		}
	}
}
