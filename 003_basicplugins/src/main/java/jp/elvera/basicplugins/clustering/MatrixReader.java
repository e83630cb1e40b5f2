/*
 * Reads a tab-separated matrix file into row names, column names and a float matrix. load reads
 * the file through readMatrix, which fills the three fields; the getters return them, and before a
 * load the row names and values are null. main loads one file and prints every name and value to
 * standard output.
 */
package jp.elvera.basicplugins.clustering;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class MatrixReader {
    private String[] __rowNames = null;
    private float[][] __values;
    /**
     * The reader and buffered reader are kept as fields so the finally block can close them.
     */
    private FileReader __reader;
    private BufferedReader __br;
    private String[] __columnNames;

    public void load(String path) throws IOException {
        readMatrix(new File(path));
    }

    
    public static void main(String[] args) {
        // Exceptions from loading or printing are caught here and only their stack trace is
        // printed.
        MatrixReader obj = new MatrixReader();
        try {
        	obj.load("C:\\temp\\cyano.txt");
            
            String[] measuments = obj.getRowNames();
            float[][] arraySampleData = obj.getValues();
            for (int i = 0; i < measuments.length; i++) {
                System.out.println("measuments[" + i + "]=" + measuments[i]);
            }
            for (int i = 0; i < arraySampleData.length; i++) {
                for (int j = 0; j < arraySampleData[0].length; j++) {
                    System.out.println("arraySampleData[" + i + "][" + j + "]="
                            + arraySampleData[i][j]);
                }
            }
            String[] sampleInfo = obj.getColumnNames();
            for (int i = 0; i < sampleInfo.length; i++) {
                System.out.println("sampleInfo[" + i + "]=" + sampleInfo[i]);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public float[][] getValues() {
        return __values;
    }

    public String[] getRowNames() {
        return __rowNames;
    }

    /**
     * IOException is printed and rethrown to the caller of load. NumberFormatException also
     * propagates.
     */
    private void readMatrix(File file) throws IOException {
        ArrayList rownames = new ArrayList();
        try {
            ArrayList vv = new ArrayList();
            __reader = new FileReader(file);
            __br = new BufferedReader(__reader);
            String str;
            boolean firstRow = true;

            while ((str = __br.readLine()) != null) {
                // The first line read is always taken as the header, even when blank, since the
                // blank-line check comes after it; a blank header gives no column names.
                if (firstRow) {
                    firstRow = false;
                    // The first cell is skipped, and String.split drops trailing empty fields, so
                    // a header of id, A, B and a trailing tab gives the column names A and B.
                    String[] item = str.split("\t");
                    __columnNames = new String[item.length - 1];
                    for (int i = 1; i < item.length; i++) {
                        __columnNames[i - 1] = item[i];
                    }
                    continue;
                }
                // A blank line holds no row.
                if (str.isEmpty()) {
                    continue;
                }

                String[] item = str.split("\t");
                // A row of g1, 1.5 and 2 gives the name g1 and the values 1.5 and 2.0; an empty
                // cell between tabs fails to parse.
                Double[] values = new Double[item.length - 1];
                for (int i = 1; i < item.length; i++) {
                    values[i - 1] = Double.parseDouble(item[i]);
                }
                vv.add(values);
                // Row names and value rows are added together, so index i of each refers to the
                // same line.
                rownames.add(item[0]);
            }

            __rowNames = (String[]) rownames.toArray(new String[0]);

            Double[][] vd = (Double[][]) vv.toArray(new Double[0][0]);
            // The width comes from the first data row. A file with no data rows gives an empty
            // matrix, and the cells that a shorter later row lacks read as NaN (missing).
            __values = new float[vd.length][vd.length == 0 ? 0 : vd[0].length];
            for (int i = 0; i < vd.length; i++) {
                // Columns past the first row's width are dropped, so a longer later row is cut to
                // that width.
                for (int j = 0; j < vd[0].length; j++) {
                    __values[i][j] = j < vd[i].length ? vd[i][j].floatValue() : Float.NaN;
                }
            }

        } catch (FileNotFoundException e) {
            System.out.println(e);
            throw e;
        } catch (IOException e) {
            System.out.println(e);
            throw e;
        } finally {
            if (__br != null) {
                __br.close();
            }
            if (__reader != null) {
                __reader.close();
            }
        }
    }

    public String[] getColumnNames() {
        return __columnNames;
    }
}
