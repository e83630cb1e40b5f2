/*
 * Reads a table's column headers and raw cell data through BiologicalTableDao, and writes edited
 * data back through NewBiologicalDao. Each method opens its DAO, makes its calls and closes it in
 * a finally block, so the DAO is released even when a call throws. Per-table work uses
 * open(id)/close(id), while column metadata uses the parameterless open()/close().
 */
package jp.elvera.ui.biologicaltables;

import java.util.List;
import java.util.logging.Logger;

import jp.elvera.dao.BiologicalTableDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.ui.datamanager.windows.IEditFacade;

public class EditBiologicalTableFacade implements IEditFacade {

	private static final Logger LOGGER = Logger.getLogger(EditBiologicalTableFacade.class.getName());

	@Override
	public void updateTableData(
			String biologicalTableID,
			Object[][] data,
			List<SelectableColumnModel> columnList) {
		LOGGER.finest("updateTableData in");
		NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();

		try {
			// Row data is written first under the per-table open, then the column definitions are
			// updated under the general open; if updateTable throws, the exception propagates
			// after the first finally and the column update never runs.
			dao.open(biologicalTableID);
			dao.updateTable(biologicalTableID, data, columnList);
		} finally {
			dao.close(biologicalTableID);
		}
		try {
			dao.open();
			dao.updateBiologicalTableColumns(biologicalTableID, columnList);
		} finally {
			dao.close();
		}

	}

	@Override
	public Object[][] getRawData(String biologicalTableID, List<SelectableColumnModel> columnList) {
		LOGGER.finest("updateTableData in");
		Object[][] data = (Object[][])null;
		// Column IDs are collected in columnList order and passed to the DAO as the columns to
		// read.
		String[] columnIDs = new String[columnList.size()];
		int n = columnList.size();
		for (int i = 0; i < n; i++) {
			columnIDs[i] = columnList.get(i).getID();
		}
		BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();
		try {
			dao.open(biologicalTableID);
			data = dao.getRawData(biologicalTableID, columnIDs);
		} finally {
			dao.close(biologicalTableID);
		}

		return data;
	}

	@Override
	public SelectableColumnModel[] getHeaderColumn(String biologicalTableID) {
		LOGGER.finest("updateTableData in");
		SelectableColumnModel[] values = null;
		BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();
		try {
			// Headers come through the parameterless open, not the per-table one used for row
			// data.
			dao.open();
			values = dao.selectColumns(biologicalTableID);
		} finally {
			dao.close();
		}
		return values;
	}

}
