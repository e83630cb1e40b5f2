/*
 * Loads and saves format definitions. Lists for a platform go through a database DAO made per
 * call, and single formats are read from or written to a file through one file DAO held by the
 * instance. Each DAO is opened before use and closed in a finally block, so a failing call still
 * releases it.
 */
package jp.elvera.ui.datamanager.windows;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.CreateFormatDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.filesystem.IFileManageFormatDao;
import jp.elvera.model.FormatModel;

public class ManageFormatFacade {
	private static final Logger LOGGER = Logger.getLogger(ImportSamplesFacade.class.getName());

	public List<FormatModel> getFormatInformation(final String platformID) {
		List<FormatModel> formatList = null;
		final CreateFormatDao dao = DaoFactory.createCreateFormatDao();
		try {
			dao.open();
			formatList = dao.selectFormatInformation(platformID);
		} finally {
			dao.close();
		}

		return formatList;
	}

	/**
	 * Shared by the file methods; for each read, setData must come before open.
	 */
	private final IFileManageFormatDao fileDao = DaoFactory.getFileManageFormatDao();

	public FormatModel getFormatInformationfromFile(final String formatFile) {
		final FormatModel model = new FormatModel();
		try {
			fileDao.setData(formatFile);
			fileDao.open();
			final String data[][] = fileDao.selectParseAll();
			// Only the first row is read, with columns 2 to 5 required and 6 to 13 optional. An
			// 8-column row sets the name, header row, data row, measurement ID and both ch1
			// fields, and leaves the rest unset. A non-numeric column 3 or 4 makes parseInt throw,
			// and with no rows an empty model is returned.
			if ((data != null) && (data.length > 0)) {
				model.setFormatName(data[0][2]);
				model.setHeaderRow(Integer.parseInt(data[0][3]));
				model.setDataRow(Integer.parseInt(data[0][4]));
				model.setMeasurementID(data[0][5]);
				if (data[0].length > 6) {
					model.setCh1RawSignal(data[0][6]);
				}
				if (data[0].length > 7) {
					model.setCh1Reserved(data[0][7]);
				}
				if (data[0].length > 8) {
					model.setCh2RawSignal(data[0][8]);
				}
				if (data[0].length > 9) {
					model.setCh2Reserved(data[0][9]);
				}
				if (data[0].length > 10) {
					model.setChrom(data[0][10]);
				}
				if (data[0].length > 11) {
					model.setChromStart(data[0][11]);
				}
				if (data[0].length > 12) {
					model.setChromEnd(data[0][12]);
				}
				if (data[0].length > 13) {
					model.setStrand(data[0][13]);
				}

			}
		} finally {
			fileDao.close();
		}
		return model;
	}

	public void exportFormatInformation(final File exportFile, final FormatModel formatModel) throws IOException {
		try {
			fileDao.exportFormatInformation(exportFile.getAbsolutePath(), formatModel);
		} catch (IOException e) {
			// The exception is logged here, then rethrown for the caller.
			LOGGER.log(Level.WARNING, "exportFormatInformation error.", e);
			throw e;
		}
	}

	public void saveFormatInformation(final List<FormatModel> formatList) {
		final CreateFormatDao dao = DaoFactory.createCreateFormatDao();
		try {
			dao.open();
			// The whole list goes to deleteInsert within one open and close.
			dao.deleteInsert(formatList);
		} finally {
			dao.close();
		}
	}
}
