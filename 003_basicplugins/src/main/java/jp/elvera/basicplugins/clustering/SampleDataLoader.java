/*
 * Reads a tab-separated sample table into a SampleDataSet that getSampleData returns. The first
 * line gives class labels and the second sample names, each from the fifth field on; later
 * nonblank lines after the third give a name from the first field, an accession from the second,
 * and float values from the fifth field on, so the third and fourth fields are never read. All
 * rows are packed into a NaN-padded float matrix before the set is built.
 */
package jp.elvera.basicplugins.clustering;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class SampleDataLoader {
    private final File file;

    private SampleDataSet __sampledata;

    public SampleDataLoader(String path) throws IOException {
        file = new File(path);

        FileReader reader = null;
        BufferedReader br = null;
        try {
            reader = new FileReader(file);
            br = new BufferedReader(reader);
            String str;
            int lineCount = 0;

            ArrayList orfname = new ArrayList();
            ArrayList oraname = new ArrayList();
            ArrayList sampledatalist = new ArrayList();
            // The headers stay null when the file has fewer than two lines.
            String classlabels[] = null;
            String sampleNames[] = null;
            String Accessions[] = null;
            String classnames[] = null;
            Float sampledata[] = null;
            while ((str = br.readLine()) != null) {
                String token[] = str.split("\t");
                // the first two lines are headers, the third line and blank lines are ignored
                if (lineCount == 0) {
                    ArrayList tmplist = new ArrayList();
                    // Fields are taken from index 4 on; a header with four or fewer fields gives
                    // an empty array.
                    for (int i = 4; i < token.length; i++) {
                        tmplist.add(token[i]);
                    }
                    classlabels = (String[]) tmplist.toArray(new String[0]);
                    tmplist = null;
                } else if (lineCount == 1) {
                    ArrayList tmplist = new ArrayList();
                    for (int i = 4; i < token.length; i++) {
                        tmplist.add(token[i]);
                    }
                    sampleNames = (String[]) tmplist.toArray(new String[0]);
                    tmplist = null;
                } else if (lineCount != 2 && !str.isEmpty()) {
                    // A data line with a single field throws ArrayIndexOutOfBoundsException at the
                    // second field.
                    orfname.add(token[0]);
                    oraname.add(token[1]);
                    ArrayList lst = new ArrayList();
                    for (int i = 4; i < token.length; i++) {
                        // Each cell is parsed as a double and narrowed to float, so 0.1 is stored
                        // as the nearest float.
                        lst.add((float) Double.parseDouble((token[i])));
                    }
                    sampledata = (Float[]) lst.toArray(new Float[0]);
                    sampledatalist.add(sampledata);
                }
                // lineCount counts every line, blank or not, so a blank line near the top still
                // takes a header slot.
                lineCount++;
            }

            classnames = (String[]) orfname.toArray(new String[0]);
            Accessions = (String[]) oraname.toArray(new String[0]);

            System.out.println("sampleDatalist.size()=" + sampledatalist.size());

            // The width is taken from the first data row, or is 0 with no data rows. The cells
            // that a shorter later row lacks read as NaN (missing), and a longer row throws.
            float sd[][] = new float[sampledatalist.size()][sampledatalist.isEmpty() ? 0 : ((Float[]) sampledatalist.get(0)).length];
            int lineno = 0;
            for (Iterator iterator = sampledatalist.iterator(); iterator
                    .hasNext();) {
                Float[] afloat = (Float[]) iterator.next();
                // New float arrays start at 0, so the fill is what makes missing cells read as NaN
                // rather than as real zeros.
                Arrays.fill(sd[lineno], Float.NaN);
                for (int i = 0; i < afloat.length; i++) {
                    sd[lineno][i] = afloat[i];
                }
                lineno++;
            }
            // Arguments go in the order matrix, accessions, class labels, names from the first
            // field, sample names.
            __sampledata = new SampleDataSet(sd, Accessions, classlabels,
                    classnames, sampleNames);

        } catch (IOException e) {
            // On IOException the stack trace is printed and the exception is rethrown.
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

    public SampleDataSet getSampleData() {
        return __sampledata;
    }

}
