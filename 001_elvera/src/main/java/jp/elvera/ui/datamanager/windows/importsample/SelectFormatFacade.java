/*
 * Wraps DAO calls for the import wizard: reading preview rows from a sample file, and inserting or
 * updating a format record. Each method gets its DAO from DaoFactory, opens it, and closes it in a
 * finally block.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.CreateFormatDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.filesystem.IFileImportSamplesDao;
import jp.elvera.model.FormatModel;

public class SelectFormatFacade
{
  private static final Logger LOGGER = Logger.getLogger(SelectFormatFacade.class.getName());

  /**
   * Returns the preview rows, or null if an IOException occurs; the error is logged as a warning.
   */
  public Object[][] getPartOfSampleData(String filePath)
  {
    Object[][] data = null;
    IFileImportSamplesDao fileDao = DaoFactory.getFileImportSamplesDao();

    try
    {
      fileDao.setData(filePath);
      fileDao.open();

      // A match at index 0 does not count. For "/data/a.soft" the index is 7, so the SOFT reader
      // is used; "a.soft.txt" also matches.
      if (filePath.indexOf(".soft") > 0)
      {
        // for soft file
        data = fileDao.getSampleInSoft();
      } else {
        // for other files
        data = fileDao.selectFirstLines(1000);
      }
    } catch (IOException e)
    {
      LOGGER.log(Level.WARNING, "error", e);
    } finally
    {
      if (fileDao != null)
      {
        fileDao.close();
      }
    }

    return data;
  }

  /**
   * Updates an existing format record; the DAO is closed even if the update throws.
   */
  public void overwriteFormatData(FormatModel formatModel)
  {
    CreateFormatDao dao = DaoFactory.createCreateFormatDao();

    try
    {
      dao.open();
      dao.updateData(formatModel);
    } finally
    {
      dao.close();
    }
  }

  /**
   * Inserts a new format record, with the same open and close pattern as the update.
   */
  public void createFormatData(FormatModel formatModel)
  {
    CreateFormatDao dao = DaoFactory.createCreateFormatDao();

    try
    {
      dao.open();
      dao.insertData(formatModel);
    } finally
    {
      dao.close();
    }
  }
}
