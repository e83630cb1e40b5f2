/*
 * Decompresses a gzip file into the temporary folder, one byte at a time through buffered streams.
 * The output is named after the input with its last extension removed.
 */
package jp.elvera.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import jp.elvera.framework.io.IOUtils;

public class GzUtils {
	
	/**
	 * 引数に gz ファイル名を指定して、それを解凍します。
	 * 
	 * 解凍したファイルは、
	 * IOUtils.FOLDER_TEMPORARY 以下に、gzファイルの拡張子 .gzを除いた
	 * 名前にリネームして保存します。
	 * 
	 * 
	 * @param fileName eg. GSE5240_family.soft.gz
	 * @throws IOException
	 */
	public static void extractGz(final String fileName) throws IOException 
	{
		//check for .gz extension
		if(!fileName.endsWith(".gz")){
			// Checked before any file is opened, so a wrong name leaves nothing open.
			throw new IllegalArgumentException(fileName+" is not .gz file.");
		}

		File file = new File(fileName);
		FileInputStream fileInStream = new FileInputStream(file);
		GZIPInputStream gzipInStream;
		try {
			gzipInStream = 
				new GZIPInputStream(new BufferedInputStream(fileInStream));
		} catch (IOException e) {
			// The raw file stream has no other owner yet when the gzip header cannot be read, so
			// it is closed here.
			fileInStream.close();
			throw e;
		}

		// The name is cut at its last dot: GSE5240_family.soft.gz gives GSE5240_family.soft. The
		// .gz check above ensures a dot exists.
		int point = file.getName().lastIndexOf(".");
		String extractFileName = file.getName().substring(0, point);
		
		BufferedOutputStream out = null;
		try{
			// The name is appended to IOUtils.FOLDER_TEMPORARY as is, with no separator added.
			out = new BufferedOutputStream( new FileOutputStream(
				new File(IOUtils.FOLDER_TEMPORARY + extractFileName)));

			while(true){
				final int iRead = gzipInStream.read();

				if (iRead < 0){
					break;
				}

				out.write(iRead);
			}
			
			out.flush();
		}
		finally{
			// The nested finally closes the gzip stream, and the file stream under it, even if
			// closing the output throws.
			try {
				if (out != null) {
					out.close();
					out = null;
				}
			} finally {
				if (gzipInStream != null) {
					gzipInStream.close();
					gzipInStream = null;
				}
			}
		}
	}
	
	public static void main(final String[] args)
	{
		try {
			extractGz("d:\\GSE5240_family.soft.gz");
		} catch (IOException e) {
			e.printStackTrace();
		}


	}
}
