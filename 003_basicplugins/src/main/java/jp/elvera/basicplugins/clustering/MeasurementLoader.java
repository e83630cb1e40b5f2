/*
 * Reads a headerless tab-separated file into MeasurementRecord objects, one per line, in file
 * order, and returns them as an array. Each line needs at least four fields: the record receives
 * the first, third and second fields in that order and the fourth parsed as a double.
 */
package jp.elvera.basicplugins.clustering;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class MeasurementLoader {
	private final File file;
	private final ArrayList records;

	public MeasurementLoader(String path) throws IOException {
		file = new File(path);
		records = new ArrayList();

		FileReader reader = null;
		BufferedReader br = null;
		try {
			reader = new FileReader(file);
			br = new BufferedReader(reader);

			String str;
			// A blank line, or one with fewer than four fields, throws
			// ArrayIndexOutOfBoundsException.
			while ((str = br.readLine()) != null) {
				String[] tmp = str.split("\t");
				MeasurementRecord record = new MeasurementRecord(
						tmp[0],
						tmp[2],
						tmp[1],
						Double.parseDouble(tmp[3])
						);
				records.add(record);
			}
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
        	if(br != null) {
        		br.close();
        	}
        	if(reader != null) {
        		reader.close();
        	}
		}
	}

	public MeasurementRecord[] getRecords() {
		return (MeasurementRecord[]) records.toArray(new MeasurementRecord[0]);
	}
}
