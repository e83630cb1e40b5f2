/*
 * Returns the series table model for a platform through a SeriesDao that is opened for each call.
 */
package jp.elvera.ui.datamanager;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SeriesDao;
import jp.elvera.ui.component.UnEditableTableModel;

/**
 * SeriesPanelとSeriesDaoを橋渡しするクラス
 */
public class SeriesPanelFacade {
	/**
	 * ロガー
	 */
	private static final Logger LOGGER = Logger.getLogger(SeriesPanelFacade.class.getName());
	
	static {
		LOGGER.setLevel(Level.ALL);
	}
	
	public UnEditableTableModel selectDisplaySeriesData(Object platformID) {
		SeriesDao dao = DaoFactory.createSeriesDao();
		try {
			dao.open();
			// The finally block closes the DAO after the model is fetched but before it reaches
			// the caller.
			return dao.selectDisplaySeriesData(platformID);
		} finally {
			dao.close();
		}
	}
}
