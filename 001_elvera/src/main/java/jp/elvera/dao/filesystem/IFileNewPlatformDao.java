/*
 * Declares, without implementations, file-based access to a platform table: setting a path,
 * opening and closing, parsing rows into Object[][], copying and exporting files, reading a header
 * row, and building a MultiMap from a table number and sample count.
 */
package jp.elvera.dao.filesystem;

import java.io.File;
import java.io.IOException;

import org.apache.commons.collections4.MultiMap;

public interface IFileNewPlatformDao {
	String MEASUREMENT_ID = "MEASUREMENT_ID";
	public void open();
	public void close();
	public Object[][] selectParseAll();
	public Object[][] getPlatformInSoft() throws IOException;
	public void setData(String filePath);
	public void copyFile(File src, File dest) throws Exception;
	public void exportPlatform(String filePath ,Object[] headerRow, Object[][] dataRows) throws IOException;
	public Object[] getHeader(int headerRow);
	public MultiMap<String, String> getCombinedData(int tableNo, int samples);
	public boolean isAvailableList();
}
