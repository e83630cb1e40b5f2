/*
 * Reads tab-separated sample files into signal records keyed by measurement ID, and lists the
 * chromosomes a file holds, as directed by a FormatModel that names the columns, the header row
 * and the first data row. The constructor sets up number separators and, when a platform is set,
 * loads platform data that then supplies each row's chromosome, positions and strand instead of
 * the file. getData resolves columns to indexes, by header name or by 1-based number for
 * headerless formats, skips to the data rows, builds one FileSignalData per usable row and stores
 * those that pass the inherited filters. getChroms resets the inherited recordCount that getData
 * raises.
 */
package jp.elvera.io.importsamples;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.math.NumberSeparator;
import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.model.FormatModel;
import jp.elvera.ui.datamanager.windows.ImportSamplesFacade;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;

public class SampleTSVFileImporter extends AbstractSampleFileImporter {

    /**
     * Holds the column names or, for headerless formats, 1-based column numbers, as well as the
     * header row, data row, platform ID and number separators.
     */
    private FormatModel format;

    /**
     * When true the ID column is neither required nor read, and each row's ID is built from its
     * chromosome, raw start and end cells and strand.
     */
    private boolean createMeasurementID;

    /**
     * Built from the format's grouping and decimal separators; getSignalValue passes every signal
     * cell through it before parsing.
     */
    private NumberSeparator numberSeparator;

    /**
     * Stays null for the "NOPLATFORM" platform ID; getData checks this null to choose file columns
     * or platform lookups, which go first by field name ("CHROM", "CHROM_START", "CHROM_END",
     * "STRAND") and then by measurement ID.
     */
    private ColumnDataMap platformColumnDataMap;

    /**
     * The two filters go to inherited fields that accept() applies in getData.
     */
    public SampleTSVFileImporter(
            final ImportSampleSignalFilter signalFilter,
            final ImportSampleLocationFilter locationFilter,
            final FormatModel format,
            final boolean createMeasurementID) {
        this.signalFilter = signalFilter;
        this.locationFilter = locationFilter;
        this.format = format;
        this.createMeasurementID = createMeasurementID;
        numberSeparator = new NumberSeparator(format.getGroupingSeparator(), format.getDecimalSeparator());
        // Only the exact ID "NOPLATFORM" skips the lookup; any other value, null included, loads
        // platform data.
        if (!"NOPLATFORM".equals(format.getPlatformID())) {
            ImportSamplesFacade facade = new ImportSamplesFacade();
            platformColumnDataMap = facade.getPlatformColumnMap(format.getPlatformID());
        }
    }

    /**
     * Logical columns a format can map; a constant missing from the resolved map means the column
     * is absent, and the readers fall back to NaN, "" or -1.
     */
    private enum HeaderIndex {
        MEASUREMENT_ID,
        CH1_RAW_SIGNAL,
        CH1_RESERVED,
        CH2_RAW_SIGNAL,
        CH2_RESERVED,
        CHROM,
        CHROM_START,
        CHROM_END,
        STRAND,
    }

    /**
     * Maps header cells to indexes by exact match with the format's column names. The else-if
     * chain gives each cell at most one role, tried in enum order, so two roles sharing a name
     * leave the second unmapped; a name found in several cells keeps the last index. Example:
     * headers ["ID","Chr","Signal"] with ID column "ID" and ch1 column "Signal" give
     * {MEASUREMENT_ID=0, CH1_RAW_SIGNAL=2}.
     */
    private Map<HeaderIndex, Integer> getHeaderIndexMap(final String[] headers) {

        Map<HeaderIndex, Integer> map = new HashMap<>();
        final String measurementIDColumn = format.getMeasurementID();
        final String ch1RawSignalColumn = format.getCh1RawSignal();
        final String ch1ReservedColumn = format.getCh1Reserved();
        final String ch2RawSignalColumn = format.getCh2RawSignal();
        final String ch2ReservedColumn = format.getCh2Reserved();
        final String chromColumn = format.getChrom();
        final String chromStartColumn = format.getChromStart();
        final String chromEndColumn = format.getChromEnd();
        final String strandColumn = format.getStrand();

        for (int i = 0; i < headers.length; i++) {
            if (headers[i].equals(measurementIDColumn) && measurementIDColumn != null) {
                map.put(HeaderIndex.MEASUREMENT_ID, i);
            } else if (headers[i].equals(ch1RawSignalColumn) && ch1RawSignalColumn != null) {
                map.put(HeaderIndex.CH1_RAW_SIGNAL, i);
            } else if (headers[i].equals(ch1ReservedColumn) && ch1ReservedColumn != null) {
                map.put(HeaderIndex.CH1_RESERVED, i);
            } else if (headers[i].equals(ch2RawSignalColumn) && ch2RawSignalColumn != null) {
                map.put(HeaderIndex.CH2_RAW_SIGNAL, i);
            } else if (headers[i].equals(ch2ReservedColumn) && ch2ReservedColumn != null) {
                map.put(HeaderIndex.CH2_RESERVED, i);
            } else if (headers[i].equals(chromColumn) && chromColumn != null) {
                map.put(HeaderIndex.CHROM, i);
            } else if (headers[i].equals(chromStartColumn) && chromStartColumn != null) {
                map.put(HeaderIndex.CHROM_START, i);
            } else if (headers[i].equals(chromEndColumn) && chromEndColumn != null) {
                map.put(HeaderIndex.CHROM_END, i);
            } else if (headers[i].equals(strandColumn) && strandColumn != null) {
                map.put(HeaderIndex.STRAND, i);
            }
        }
        return map;
    }

    /**
     * Used when the format has no header row, so its column fields hold 1-based column numbers
     * rather than names; null fields leave their roles unmapped.
     */
    private Map<HeaderIndex, Integer> getHeaderIndexMapOfHeaderlessFormat() {

        Map<HeaderIndex, Integer> map = new HashMap<>();
        final String measurementIDColumn = format.getMeasurementID();
        final String ch1RawSignalColumn = format.getCh1RawSignal();
        final String ch1ReservedColumn = format.getCh1Reserved();
        final String ch2RawSignalColumn = format.getCh2RawSignal();
        final String ch2ReservedColumn = format.getCh2Reserved();
        final String chromColumn = format.getChrom();
        final String chromStartColumn = format.getChromStart();
        final String chromEndColumn = format.getChromEnd();
        final String strandColumn = format.getStrand();

        addHeaderIndex(map, HeaderIndex.MEASUREMENT_ID, measurementIDColumn);
        addHeaderIndex(map, HeaderIndex.CH1_RAW_SIGNAL, ch1RawSignalColumn);
        addHeaderIndex(map, HeaderIndex.CH1_RESERVED, ch1ReservedColumn);
        addHeaderIndex(map, HeaderIndex.CH2_RAW_SIGNAL, ch2RawSignalColumn);
        addHeaderIndex(map, HeaderIndex.CH2_RESERVED, ch2ReservedColumn);
        addHeaderIndex(map, HeaderIndex.CHROM, chromColumn);
        addHeaderIndex(map, HeaderIndex.CHROM_START, chromStartColumn);
        addHeaderIndex(map, HeaderIndex.CHROM_END, chromEndColumn);
        addHeaderIndex(map, HeaderIndex.STRAND, strandColumn);
        return map;
    }

    private void addHeaderIndex(final Map<HeaderIndex, Integer> map, final HeaderIndex index, final String column) {
        if (column != null) {
            // Converts to a 0-based index, e.g. "3" becomes 2; a non-numeric field makes
            // Integer.parseInt throw NumberFormatException.
            map.put(index, Integer.parseInt(column) - 1);
        }
    }

    /**
     * MultiValueMap keeps every record put under a key, so rows that share an ID accumulate
     * instead of replacing each other. A null targetChrom keeps all chromosomes.
     */
    @Override
    public MultiValueMap<String, FileSignalData> getData(File file, String targetChrom) throws IOException {

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(PathUtils.createInputStream(file.toPath())));

            // Header line is set if the line matches row number specified by format file
            String[] headers;
            Map<HeaderIndex, Integer> headerIndexMap;
            int lineCount = 0;
            int headerRow = format.getHeaderRow();
            // A header row of 1 or more means header mode; 0 or below means a headerless format,
            // and lineCount then stays 0 for the data-row skip.
            if (headerRow >= 1) {
                // Skips the rows before the header row
                if (headerRow > 1) {
                    while (true) {
                        if (br.readLine() == null) {
                            break;
                        }

                        if (++lineCount == headerRow - 1) {
                            break;
                        }
                    }
                }

                // get headers and convert them to column index
                final String headerLine = br.readLine();
                if (headerLine == null) {
                    throw new IOException("Header row " + headerRow + " not found in " + file);
                }
                // The cells must equal the format's column names for getHeaderIndexMap to map
                // them.
                headers = FrameworkUtilities.trimStrings(headerLine.split("\t"));
                headerIndexMap = getHeaderIndexMap(headers);
                // lineCount now equals headerRow, the number of the last consumed line, which the
                // data-row skip below counts from.
                lineCount++; // move pointer to next row (first data row)
            } else {
                // If the format file does not have header, only convert column name to index.
                headerIndexMap = getHeaderIndexMapOfHeaderlessFormat();
            }

            // Skips the rows before the data row
            int dataRow = format.getDataRow();
            if (dataRow - headerRow > 1) {
                while (true) {
                    if (br.readLine() == null) {
                        break;
                    }

                    if (++lineCount == dataRow - 1) {
                        break;
                    }
                }
            }

            MultiValueMap<String, FileSignalData> map = new MultiValueMap<>();
            String str;
            // Subclass hook; the default keeps every row.
            final Predicate<String[]> rowFilter = importRowFilter(file);

            // Looked up once before the loop; a null index marks a column the format or header
            // does not provide.
            Integer measurementIDIndex = headerIndexMap.get(HeaderIndex.MEASUREMENT_ID);
            Integer ch1RawSignalIndex = headerIndexMap.get(HeaderIndex.CH1_RAW_SIGNAL);
            Integer ch1ReservedIndex = headerIndexMap.get(HeaderIndex.CH1_RESERVED);
            Integer ch2RawSignalIndex = headerIndexMap.get(HeaderIndex.CH2_RAW_SIGNAL);
            Integer ch2ReservedIndex = headerIndexMap.get(HeaderIndex.CH2_RESERVED);
            Integer chromIndex = headerIndexMap.get(HeaderIndex.CHROM);
            Integer chromStartIndex = headerIndexMap.get(HeaderIndex.CHROM_START);
            Integer chromEndIndex = headerIndexMap.get(HeaderIndex.CHROM_END);
            Integer strandIndex = headerIndexMap.get(HeaderIndex.STRAND);

            // read rows which correspond data rows
            while ((str = br.readLine()) != null) {
                // String.split drops trailing empty cells, so rows can be shorter than the header;
                // the helpers' length checks turn such cells into NaN, "" or -1.
                String[] data = FrameworkUtilities.trimStrings(str.split("\t"));
                if (!rowFilter.test(data)) {
                    continue;
                }

                // skip data without measurement ID and signal value
                String measurementID = "";
                // A row is used only when its first-channel signal cell is non-empty and, unless
                // IDs are generated, its ID cell is non-empty too; other rows are dropped without
                // a message.
                if ((createMeasurementID || hasData(data, measurementIDIndex)) && hasData(data, ch1RawSignalIndex)) {

                    // When IDs are generated, measurementID stays "" until after the positions are
                    // read, so platform lookups below receive the empty ID and return "" or -1.
                    if (!createMeasurementID) {
                        measurementID = data[measurementIDIndex];
                    }

                    // Get chromosome info
                    // The chromosome is obtained from data if no platform is specified.
                    final String chrom;
                    // The chromosome comes from the row when no platform data is loaded, otherwise
                    // from the platform entry for the ID; it decides the targetChrom match just
                    // below.
                    if (platformColumnDataMap == null) {
                        chrom = getStringValue(data, chromIndex);
                    } else {
                        chrom = getPlatformChrom(measurementID);
                    }

                    // filter data by chromosome
                    if (targetChrom == null || targetChrom.equals(chrom)) {

                        // Counts rows that passed the ID, signal and chromosome checks, before
                        // accept() applies the signal and location filters.
                        recordCount++;

                        // Gets signal values
                        Float ch1RawSignal = getSignalValue(data, ch1RawSignalIndex);
                        // Absent optional columns yield NaN instead of failing.
                        Float ch1Reserved = getSignalValue(data, ch1ReservedIndex);
                        Float ch2RawSignal = getSignalValue(data, ch2RawSignalIndex);
                        Float ch2Reserved = getSignalValue(data, ch2ReservedIndex);

                        // Gets chromosome info
                        int start;
                        int end;
                        final String strand;
                        // Same source choice as for chrom; both sources give -1 for a missing
                        // position.
                        if (platformColumnDataMap == null) {
                            start = getChromPosition(data, chromStartIndex);
                            end = getChromPosition(data, chromEndIndex);
                            strand = getStringValue(data, strandIndex);
                        } else {
                            start = getPlatformChromStart(measurementID);
                            end = getPlatformChromEnd(measurementID);
                            strand = getPlatformStrand(measurementID);
                        }

                        // if start > end, swap them
                        if (start > end) {
                            // Orders the pair so start <= end: start 500 and end 200 become 200
                            // and 500, and start 500 with a missing end (-1) becomes -1 and 500.
                            int temp = start;
                            start = end;
                            end = temp;
                        }

                        // if only one position is missing, use the other one
                        if (start < 0) {
                            // A single missing position copies the other, so the -1/500 pair above
                            // becomes 500/500.
                            start = end;
                        } else if (end < 0) {
                            end = start;
                        }

                        // Any negative still left, meaning both positions were missing, becomes
                        // exactly -1.
                        start = start < 0 ? -1 : start;
                        end = end < 0 ? -1 : end;

                        if (createMeasurementID) {
                            // The generated ID is built from the raw start and end cells as
                            // written, not from the reordered positions.
                            final String str1 = getStringValue(data, chromStartIndex);
                            final String str2 = getStringValue(data, chromEndIndex);
                            measurementID = createMeasurementIDbyChromsomeInfo(chrom, str1, str2, strand);
                        }

                        // The name, score and last two text fields have no source in this format
                        // and get "" or NaN.
                        final FileSignalData signalData = new FileSignalData(
                                measurementID,
                                ch1RawSignal, ch1Reserved, ch2RawSignal, ch2Reserved,
                                chrom, start, end, IChrom.Strand.forName(strand),
                                "", Float.NaN, "", "");
                        // apply filter
                        if (accept(signalData)) {
                            // accept() is inherited and applies the signal and location filters
                            // given to the constructor.
                            map.put(measurementID, signalData);
                        }
                    }
                }
            }

            return map;
        } finally {
            // Runs on success and on every exception, including the missing-header IOException.
            IOUtils.close(br);
        }
    }

    /**
     * Decides which data rows of the file are imported: every row here. A subclass may drop rows
     * by their cells.
     *
     * @param file sample file
     * @return test on the cells of a data row
     * @throws IOException if the file cannot be read
     */
    protected Predicate<String[]> importRowFilter(File file) throws IOException {
        return row -> true;
    }

    /**
     * True only when the column is mapped, present in the row and non-empty; index 4 on a 3-cell
     * row gives false.
     */
    boolean hasData(String[] data, Integer index) {
        return index != null && data.length > index && !StringUtils.isEmpty(data[index]);
    }

    /**
     * An unmapped column or short row gives NaN; a present cell, even an empty one, goes through
     * the separator conversion and the inherited parseFloat.
     */
    Float getSignalValue(final String[] data, final Integer index) {
        if (index != null && data.length > index) {
            return parseFloat(numberSeparator.removeGropingReplaceDecimalSeparators(data[index]));
        } else {
            return Float.NaN;
        }
    }

    /**
     * Returns "" for an unmapped column or a short row, so chromosome and strand are never null
     * here.
     */
    private String getStringValue(final String[] data, final Integer index) {
        if (index != null && data.length > index) {
            return data[index];
        } else {
            return "";
        }
    }

    /**
     * -1 marks an unmapped or absent position cell and is also passed as parseInt's second
     * argument; getData treats every negative position as missing.
     */
    private int getChromPosition(final String[] data, final Integer index) {
        if (index != null && data.length > index) {
            return parseInt(data[index], -1);
        } else {
            return -1;
        }
    }

    private String getPlatformChrom(final String measurementID) {
        return getPlatformChromString(measurementID, "CHROM");
    }

    private String getPlatformStrand(final String measurementID) {
        return getPlatformChromString(measurementID, "STRAND");
    }

    /**
     * Shared by the chromosome and strand lookups and reached only when platformColumnDataMap is
     * non-null. An empty ID returns "" without touching the map, and an ID unknown to the platform
     * also gives "".
     */
    private String getPlatformChromString(final String measurementID, final String field) {
        if (StringUtils.isEmpty(measurementID)) {
            return "";
        } else {
            // Values are cast to String, so the platform column for this field must hold strings.
            Object value = platformColumnDataMap.get(field).get(measurementID);
            if (value != null) {
                return (String) value;
            } else {
                return "";
            }
        }
    }

    private int getPlatformChromStart(final String measurementID) {
        return getPlatformChromPosition(measurementID, "CHROM_START");
    }

    private int getPlatformChromEnd(final String measurementID) {
        return getPlatformChromPosition(measurementID, "CHROM_END");
    }

    /**
     * Same lookup for positions: an empty or unknown ID gives -1, and values are cast to Integer.
     */
    private int getPlatformChromPosition(final String measurementID, final String field) {
        if (StringUtils.isEmpty(measurementID)) {
            return -1;
        } else {
            Object value = platformColumnDataMap.get(field).get(measurementID);
            if (value != null) {
                return (Integer) value;
            } else {
                return -1;
            }
        }
    }

    /**
     * Collects the distinct values of the chromosome column from the data rows, without consulting
     * platform data. It returns a one-element array holding null when the format names no
     * chromosome column or the header lacks it; null passed to getData as targetChrom keeps every
     * chromosome.
     */
    @Override
    public String[] getChroms(File file) throws IOException {
        // Clears the inherited counter that getData raises for each row matching the target
        // chromosome.
        recordCount = 0;

        // If the format file does not have chrom column, this returns all chromosome number.
        if (StringUtils.isEmpty(format.getChrom())) {
            return new String[1];
        }

        BufferedReader br = null;
        try {
            Set<String> chromSet = new HashSet<>();

            // Unlike getData, the line after the skipped rows is always read as a header, even
            // when headerRow is below 1.
            br = new BufferedReader(new InputStreamReader(PathUtils.createInputStream(file.toPath())));

            // skip just until header
            int lineCount = 0;
            int headerRow = format.getHeaderRow();
            if (headerRow > 1) {
                while (true) {
                    if (br.readLine() == null) {
                        break;
                    }
                    lineCount++;
                    if (lineCount == headerRow - 1) {
                        break;
                    }
                }
            }

            // get chrom column index from format file
            final String headerLine = br.readLine();
            if (headerLine == null) {
                throw new IOException("Header row " + headerRow + " not found in " + file);
            }
            String[] headers = FrameworkUtilities.trimStrings(headerLine.split("\t"));
            // Stays -1 unless a header cell equals the chromosome column name; the first match
            // wins.
            int chromIndex = -1;
            lineCount++;
            String chromColumn = format.getChrom();
            for (int i = 0; i < headers.length; i++) {
                if (headers[i].equals(chromColumn) && chromColumn != null) {
                    chromIndex = i;
                    break;
                }
            }
            // If not specified, this returns all chromosome number.
            if (chromIndex < 0) {
                return new String[1];
            }

            int dataRow = format.getDataRow();
            // skip just until data row
            if (dataRow - headerRow > 1) {
                // Counts on from lineCount, now the header's line number, and stops just before
                // line dataRow.
                while (true) {
                    if (br.readLine() == null) {
                        break;
                    }
                    lineCount++;
                    if (lineCount == dataRow - 1) {
                        break;
                    }
                }
            }

            // return chromosome number set found from chrom clumn
            String str;
            while ((str = br.readLine()) != null) {
                // split by tab and trim each value
                String[] data = FrameworkUtilities.trimStrings(str.split("\t"));
                // skip rows without chrom column
                if (data.length > chromIndex) {
                    // Empty cells are kept as chromosome names; the HashSet drops duplicates, and
                    // the returned array has no fixed order.
                    chromSet.add(data[chromIndex]);
                }
            }
            return chromSet.toArray(new String[chromSet.size()]);
        } finally {
            IOUtils.close(br);
        }
    }
}
