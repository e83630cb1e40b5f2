/*
 * Declares, without implementations, file-based access to a biological table: pointing it at a
 * path, opening and closing, reading all rows, a display subset or a row range as Object[][],
 * counting entries, listing chromosomes, exporting a header with rows, and querying GFF groups and
 * blocks by table number.
 */
package jp.elvera.dao.filesystem;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.elvera.framework.model.Block;

import org.apache.commons.collections4.MultiMap;

public interface IFileNewBiologicalTableDao {
	int ROW_THRESHOLD = 100000;
	boolean EOF = false;
	String MEASUREMENT_ID = "MEASUREMENT_ID";

	public void open();
	public void close();
	public Object[][] getAllData();
	public Object[][] getDisplayData();
	public Object[][] getData(int startRow, int endRow);
	public int getDisplayEntry();
	public int getEntryCount();
	public List<String> getChromosomes(int startRow, int endRow);
	public void setData(String filePath);
	public void copyFile(File src, File dest) throws Exception;
	public void exportBiologicalTable(String filePath,Object[] headerRow,Object[][] dataRows) throws IOException;
	public Object[][] getDataByEachChrom(int startRow, int endRow, int tableNo, String chromosome);
	public List<String> getGFFGroupList(int tableNo);
	public List<Block> getGFFBlocksByGroup(int tableNo, String group);
	/**
	 * Unlike getGFFBlocksByGroup, which returns a flat list, this groups blocks under String keys
	 * and may throw IOException.
	 */
	public MultiMap<String, Block> getGFFBlockMapByGroup(int tableNo, String group) throws IOException;
	public Object[] getHeader(int headerRow);
}
