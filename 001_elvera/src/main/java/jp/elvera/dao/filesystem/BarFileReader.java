/*
 * Reads a binary bar file as a series of sequence records, each holding a sequence header and its
 * (position, score) data points. The constructor reads and checks the file header through
 * getFileHeader. That call opens the one DataInputStream that every later read shares. The reader
 * is its own Iterable and Iterator over sequences. Each next() reads one sequence header, then
 * loads all of that sequence's points into memory before returning, so the stream is left at the
 * start of the next sequence. Reads follow file order only, and close() releases the stream.
 */
package jp.elvera.dao.filesystem;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The bar File Reader.
 *
 */
public class BarFileReader implements Iterable<BarFileReader.BarFileData>, Iterator<BarFileReader.BarFileData>, Closeable {

    private final static Logger LOGGER = Logger.getLogger(BarFileReader.class.getName());

    // テスト用のメインメソッド
    public static void main(final String[] args) {
        final BarFileReader reader = new BarFileReader(new File("/Users/exampleuser/Downloads/GSM478735_HHT-G1-vs-gDNA_ncbi36-bw70.bar"));
        int count = 0;
        Set<String> chromSet = new HashSet<>();
        for (final BarFileData data : reader) {
            BarSeqHeader seqHeader = data.getSeqHeader();
            chromSet.add(seqHeader.getSeqName());
            int i = 0;
            for (BarSeqData seqData : data.getSeqDataReader()) {
                // Only the first 100 points of each sequence are printed, while count totals every
                // point of every sequence.
                if (++i <= 100){
                    System.out.println(String.format("%s, %d, %f", seqHeader.getSeqName(), seqData.getPos(), seqData.getScore()));
                }
                count++;
            }
        }
        LOGGER.finest("chromSet = " + chromSet.toString());
        System.out.println("chromSet = " + chromSet.toString());
        System.out.println("count = " + count);
        reader.close();
    }

    private static final float VERSION_1_0 = 1.0f;
    private static final float VERSION_2_0 = 2.0f;
    /**
     * Column type codes accepted by getFileHeader: code 1 marks a 4-byte float column and code 2 a
     * 4-byte signed int column.
     */
    private static final int BYTE4_FLOAT = 1;
    private static final int BYTE4_SIGNED_INT = 2;

    private File file;
    private BarFileHeader fileHeader;
    /**
     * Opened by getFileHeader and shared by every BarFileData and BarSeqDataReader. Its position
     * is the parse state, so reads must happen strictly in file order.
     */
    private DataInputStream iStream;
    /**
     * max is the sequence count from the file header, and index counts the sequences already
     * returned by next(); hasNext() compares the two.
     */
    private int max;
    private int index;

    /**
     * Reads the file header at once, so after construction the stream is open and positioned at
     * the first sequence header. An unreadable or unsupported file raises RuntimeException here.
     */
    public BarFileReader(final File file) {
        this.file = file;
        final BarFileHeader header = this.getFileHeader();
        this.max = header.getSeqCount();
        this.index = 0;
    }

    @Override
    public void close() {
        close(iStream);
    }

    /**
     * One sequence record. As an inner class it reads from the enclosing reader's stream, so
     * constructing it consumes the sequence header and all of its data points.
     */
    public class BarFileData {
        private BarSeqHeader seqHeader;
        private BarSeqDataReader seqDataReader;

        BarFileData(BarFileHeader fileHeader) {
            try {
                this.seqHeader = parseSeqHeader(iStream, fileHeader);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The point count from the sequence header tells the data reader how many records to
            // consume. The column count decides whether each record carries a third value.
            this.seqDataReader = new BarSeqDataReader(fileHeader.getParametersTypes().length, this.seqHeader.getDataPointsCount());
        }

        public BarSeqHeader getSeqHeader() {
            return this.seqHeader;
        }

        public BarSeqDataReader getSeqDataReader() {
            return this.seqDataReader;
        }
    }

    /**
     * Iterates data points already loaded into a list. iterator() returns this, so a second
     * for-each over the same instance continues where the first stopped and yields nothing once
     * exhausted.
     */
    public class BarSeqDataReader implements Iterable<BarSeqData>, Iterator<BarSeqData> {

        private Iterator<BarSeqData> iterator;

        BarSeqDataReader(int parameterCount, int max) {
            createIterator(parameterCount, max);
        }

        private void createIterator(int parameterCount, int max) {
            final List<BarSeqData> dataList = new ArrayList<>();
            try {
                for (int i = 0; i < max; i++) {
                    // Each record is a big-endian int position followed by a float score. With
                    // three columns a further float is read and dropped, making records 12 bytes
                    // instead of 8; for example, 1000 points consume 12000 or 8000 bytes.
                    int pos = iStream.readInt();
                    final float score = iStream.readFloat();
                    if (parameterCount == 3) {
                        iStream.readFloat();
                    }
                    dataList.add(new BarSeqData(pos, score));
                }
            } catch (final IOException e) {
                // An early end of file arrives here as an IOException, which is logged and
                // rethrown unchecked.
                LOGGER.log(Level.WARNING, "error.", e);
                throw new RuntimeException(e);
            }
            iterator = dataList.iterator();
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public BarSeqData next() {
            return iterator.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<BarSeqData> iterator() {
            return this;
        }
    }

    /**
     * Parses the file header.
     * 
     * @param dis
     *            The DataInput object.
     * @return The parsed header.
     * @throws IOException
     *             If parsing error occurs.
     */
    private static BarFileHeader parseFileHeader(final DataInput dis) throws IOException {
        // Header layout, all big-endian: 8 leading bytes that are skipped, a float version, an int
        // sequence count, an int column count, one int type code per column, then an int count of
        // tag/value pairs. Each string is prefixed by its int byte length. The pairs are only
        // logged; just the version, sequence count and column types are kept.
        try {
            final byte[] headBytes = new byte[8];
            dis.readFully(headBytes);

            final float version = dis.readFloat();
            final int nSeq = dis.readInt();
            final int nCol = dis.readInt();

            LOGGER.finest("bar version: " + version);
            LOGGER.finest("total seqs: " + nSeq);
            LOGGER.finest("vals per point: " + nCol);

            final int[] fieldTypes = new int[nCol];
            for (int i = 0; i < nCol; i++) {
                fieldTypes[i] = dis.readInt();
                LOGGER.finest("val type for column " + i + ": " + fieldTypes[i]);
            }

            final int pairCount = dis.readInt();
            LOGGER.finest("parameter count: " + pairCount);
            for (int i = 0; i < pairCount; i++) {
                int tagLength = dis.readInt();
                byte[] byteArray = new byte[tagLength];
                dis.readFully(byteArray);
                // Strings are decoded with the platform default charset.
                final String tag = new String(byteArray);

                int valLength = dis.readInt();
                byteArray = new byte[valLength];
                dis.readFully(byteArray);
                final String val = new String(byteArray);

                LOGGER.finest("   tag = " + tag + ", val = " + val);
            }

            return new BarFileHeader(version, nSeq, fieldTypes);
        } catch (final Throwable t) {
            final IOException ioe = new IOException("Could not parse bar-file header.");
            ioe.initCause(t);
            throw ioe;
        }
    }

    private static class BarFileHeader {
        private float version;
        private int seqCount;
        private int[] parametersTypes;

        BarFileHeader(final float version, final int seqCount, final int[] parametersTypes) {
            this.version = version;
            this.seqCount = seqCount;
            this.parametersTypes = parametersTypes;
        }

        public float getVersion() {
            return this.version;
        }

        public int getSeqCount() {
            return this.seqCount;
        }

        public int[] getParametersTypes() {
            return this.parametersTypes;
        }
    }

    /**
     * Reads the sequence header.
     * 
     * @param dis
     *            The DataInput object.
     * @return The read header.
     * @throws IOException
     *             If reading error occurs.
     */
    private static BarSeqHeader parseSeqHeader(final DataInput dis, BarFileHeader fileHeader) throws IOException {
        // Sequence header layout: a length-prefixed name, then for version 2.0 and later a
        // length-prefixed group name, then a length-prefixed version string. For version 2.0 and
        // later a count of name/value string pairs follows, and last comes the int number of data
        // points. Only the name and the point count are returned.
        int nameLength = dis.readInt();
        byte[] byteArray = new byte[nameLength];
        dis.readFully(byteArray);
        String seqName = new String(byteArray);

        LOGGER.finest("seq: " + seqName);

        String groupName = null;

        if (fileHeader.version >= VERSION_2_0) {
            int groupLength = dis.readInt();
            byteArray = new byte[groupLength];
            dis.readFully(byteArray);
            groupName = new String(byteArray);

            LOGGER.finest("group length: " + groupLength + ", group: " + groupName);
        }

        int seqVersionLength = dis.readInt();
        byteArray = new byte[seqVersionLength];
        dis.readFully(byteArray);
        String seqVersion = new String(byteArray);

        LOGGER.finest("version length: " + seqVersionLength + ", version: " + seqVersion);

        // A name holding ';' is split at the last one: for 'v1;chr1' the version becomes 'v1' and
        // the name 'chr1'. A name without ';' is kept whole.
        int scPos = seqName.lastIndexOf(';');
        if (scPos >= 0) {
            seqVersion = seqName.substring(0, scPos);
            seqName = seqName.substring(scPos + 1);
            LOGGER.finest("seqname = " + seqName + ", seqversion = " + seqVersion);
        }
        if (fileHeader.version >= VERSION_2_0) {
            int pairCount = dis.readInt();
            LOGGER.finest(": " + pairCount);
            for (int i = 0; i < pairCount; i++) {
                int nameLength2 = dis.readInt();
                LOGGER.finest("nameLength = " + nameLength2);
                byteArray = new byte[nameLength2];
                dis.readFully(byteArray);
                final String parameterName = new String(byteArray);

                int valLength = dis.readInt();
                byteArray = new byte[valLength];
                dis.readFully(byteArray);
                final String parameterValue = new String(byteArray);

                LOGGER.finest("parameterName = " + parameterName + ", parameterValue = " + parameterValue);
            }
        }

        final int dataPointsCount = dis.readInt();

        LOGGER.finest("   seqname = " + seqName + ", version = " + seqVersion + ", group = " + groupName + ", data points = " + dataPointsCount);

        return new BarSeqHeader(seqName, dataPointsCount);
    }

    public BarFileHeader getFileHeader() {
        // Opens the stream and parses the header only on the first call. The constructor makes
        // that call, so later calls return the cached header without touching the stream.
        if (this.fileHeader == null) {
            try {
                iStream = new DataInputStream(new BufferedInputStream(new FileInputStream(this.file)));
                this.fileHeader = parseFileHeader(iStream);
                final int[] parameterTypes = this.fileHeader.parametersTypes;
                final int parameterCounts = parameterTypes.length;
                // Two columns must be int then float, and three must be int, float, float. Other
                // column counts are passed through without this check.
                if (parameterCounts == 2) {
                    if (parameterTypes[0] != BYTE4_SIGNED_INT ||
                            parameterTypes[1] != BYTE4_FLOAT) {
                        throw new RuntimeException("BarFileFormat error. Parameter types are not supported.");
                    }
                } else if (parameterCounts == 3) {
                    if (parameterTypes[0] != BYTE4_SIGNED_INT ||
                            parameterTypes[1] != BYTE4_FLOAT ||
                            parameterTypes[2] != BYTE4_FLOAT) {
                        throw new RuntimeException("BarFileFormat error. Parameter types are not supported.");
                    }
                }
            } catch (Exception e) {
                // On any failure the stream is closed before rethrowing, so a failed constructor
                // leaves no open file.
                close(iStream);
                throw new RuntimeException(e);
            }
        }
        return this.fileHeader;
    }

    public static class BarSeqHeader {
        private String seqName;
        private int dataPointsCount;

        public BarSeqHeader(String seqName, int dataPointsCount) {
            this.seqName = seqName;
            this.dataPointsCount = dataPointsCount;
        }

        public String getSeqName() {
            return this.seqName;
        }

        public int getDataPointsCount() {
            return this.dataPointsCount;
        }
    }

    public class BarSeqData {
        private int pos;
        private float score;

        public BarSeqData(int pos, float score) {
            this.pos = pos;
            this.score = score;
        }

        public int getPos() {
            return this.pos;
        }

        public float getScore() {
            return this.score;
        }
    }

    /**
     * 例外処理なしでクローズする。
     * 
     * @param clr
     *            Closeableインタフェースを持つ対象
     */
    private static void close(Closeable clr) {
        // Null-tolerant quiet close: an IOException is logged as a warning and not rethrown.
        if (clr != null) {
            try {
                clr.close();
            } catch (final IOException e) {
                LOGGER.log(Level.WARNING, "error.", e);
            }
            clr = null;
        }
    }

    /**
     * Returns this, so the file can be iterated only once; a second loop finds hasNext() false.
     */
    @Override
    public Iterator<BarFileData> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return max > index;
    }

    /**
     * next() does not consult hasNext(), so callers must check it first, because each call reads
     * the next sequence from the stream.
     */
    @Override
    public BarFileData next() {
        index++;
        return new BarFileData(this.fileHeader);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Anonymous object whose finalize() calls close() once the reader becomes unreachable,
     * covering readers that are never closed explicitly.
     */
    private final transient Object finalizerGuardian = new Object() {
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            close();
        }
    };
}
