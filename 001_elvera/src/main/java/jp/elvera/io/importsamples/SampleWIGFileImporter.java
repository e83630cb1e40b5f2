/*
 * Imports WIG signal files, in which a variableStep or fixedStep declaration names a chromosome
 * and the lines after it carry values. getData reads the file once, skipping browser, track and
 * comment lines, and on each declaration resets one of two reused readers with that section's
 * chromosome, start, step and span. The current reader turns each following data line into a
 * FileSignalData whose ID is "chrom:start-end". getChroms and isValid look only at declaration
 * lines. The readers keep per-section state on the importer instance, so getData calls on one
 * instance must not overlap.
 */
package jp.elvera.io.importsamples;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import jp.elvera.framework.model.IChrom;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class SampleWIGFileImporter extends AbstractSampleFileImporter {

    private static final Logger LOGGER = Logger.getLogger(SampleWIGFileImporter.class.getName());

    private static final String VARIABLE_STEP_STR = "variableStep";

    private static final String FIXED_STEP_STR = "fixedStep";

    /**
     * Lines starting with either keyword are declarations; getChroms and isValid test only for
     * these.
     */
    String[] DECLARATION_LINE_STARTS = new String[]{VARIABLE_STEP_STR, FIXED_STEP_STR};

    /**
     * Lines with these prefixes are skipped before the declaration check; an empty line matches
     * neither list and goes to the current reader, giving null for variableStep and a NaN record
     * for fixedStep.
     */
    private static final String[] IGNORE_LINE_STARTS = {"browser", "track", "#"};

    /**
     * \S+ takes the value up to the next whitespace, so "chrom=chr2 start=1" gives chr2.
     */
    private static final Pattern CHROM_PATTERN = Pattern.compile("chrom=(\\S+)");

    /**
     * Only digits match, so a line with start=-5 has no match and its declaration is rejected.
     */
    private static final Pattern START_PATTERN = Pattern.compile("start=(\\d+)");

    private static final Pattern STEP_PATTERN = Pattern.compile("step=(\\d+)");

    private static final Pattern SPAN_PATTERN = Pattern.compile("span=(\\d+)");

    /**
     * One instance of each reader is reused; a declaration resets it instead of creating a new
     * one.
     */
    private final VariableStepReader variableStepReader = new VariableStepReader();

    private final FixedStepReader fixedStepReader = new FixedStepReader();

    public SampleWIGFileImporter() {
        this(null, null);
    }

    public SampleWIGFileImporter(final ImportSampleSignalFilter signalFilter, final ImportSampleLocationFilter locationFilter) {
        this.signalFilter = signalFilter;
        this.locationFilter = locationFilter;
    }

    /**
     * Records are keyed by their generated ID. Lines before the first declaration, and all lines
     * of a section whose chromosome differs from targetChrom or whose declaration is malformed,
     * are dropped because dataLine is false. recordCount is not touched here.
     */
    @Override
    public MultiValueMap<String, FileSignalData> getData(final File file, final String targetChrom) throws IOException {
        // FileReader decodes with the platform default charset.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            boolean dataLine = false;
            Reader reader = null;
            final MultiValueMap<String, FileSignalData> map = new MultiValueMap<>();
            while ((line = br.readLine()) != null) {
                if (StringUtils.startsWithAny(line, IGNORE_LINE_STARTS)) {
                    continue;
                }

                if (StringUtils.startsWithAny(line, DECLARATION_LINE_STARTS)) {
                    // Declaration found
                    try {
                        final String chrom = extractChrom(line);
                        if ((targetChrom != null) && !targetChrom.equals(chrom)) {
                            dataLine = false;
                            continue;
                        }
                        // Any other declaration keyword is taken as fixedStep here.
                        if (StringUtils.startsWith(line, VARIABLE_STEP_STR)) {
                            reader = getVariableStepReader(chrom, line);
                        } else {
                            reader = getFixedStepReader(chrom, line);
                        }
                        dataLine = true;
                    } catch (WIGDeclarationException ex) {
                        // A bad declaration disables only its own section; reading resumes at the
                        // next declaration.
                        LOGGER.warning(ex.getMessage());
                        dataLine = false;
                    }
                } else if (dataLine) {
                    // data line found
                    FileSignalData signalData = reader.read(line);
                    // A reader returns null for a line it cannot use, and that null is passed to
                    // accept() as well.
                    if (accept(signalData)) {
                        // The same ID can recur across sections with the same chromosome and
                        // range; MultiValueMap keeps every record.
                        map.put(signalData.getMeasurementID(), signalData);
                    }
                }
            }
            return map;
        }
    }

    /**
     * Declarations without chrom= are logged and skipped. recordCount is reset, then raised once
     * per line of any kind, so it ends as the file's line count.
     */
    @Override
    public String[] getChroms(File file) throws IOException {
        // Files.lines decodes UTF-8, unlike getData's FileReader, and reports read failures during
        // the stream as UncheckedIOException.
        try (Stream<String> lines = Files.lines(file.toPath())) {
            Set<String> chroms = new HashSet<>();
            recordCount = 0;
            lines.forEach(line -> {
                if (StringUtils.startsWithAny(line, DECLARATION_LINE_STARTS)) {
                    try {
                        chroms.add(extractChrom(line));
                    } catch (WIGDeclarationException ex) {
                        LOGGER.warning(ex.getMessage());
                    }
                }
                ++recordCount;
            });
            return chroms.toArray(new String[chroms.size()]);
        } catch (UncheckedIOException ex) {
            // Unwraps the stream's read failure back into the declared IOException.
            throw ex.getCause();
        }
    }

    public boolean isValid(final File file) {
        try (Stream<String> lines = Files.lines(file.toPath())) {
            // anyMatch stops at the first declaration, so a valid file need not be read to the
            // end; a file with none, or one that fails to read, is reported invalid.
            return lines.anyMatch(line -> StringUtils.startsWithAny(line, DECLARATION_LINE_STARTS));
        } catch (IOException | UncheckedIOException ex) {
            LOGGER.log(Level.WARNING, "Reading WIG file error.", ex);
            return false;
        }
    }

    /**
     * Parses "position value" lines: the first column is the 1-based start and the second the
     * value, and the section's span sets the end. Example: in a chr1 section with span 5, "100
     * 2.5" gives chr1:100-104 with value 2.5.
     */
    private class VariableStepReader implements Reader {

        private String chrom;
        private int span;

        private static final int COLUMN_COUNT = 2;

        public void reset(final String chrom, final int span) {
            this.chrom = chrom;
            this.span = span;
        }

        @Override
        public FileSignalData read(final String line) {
            // Surrounding blanks are removed and any run of whitespace separates columns; columns
            // past the second are ignored.
            String[] data = line.trim().split("\\s+");
            if (data.length < COLUMN_COUNT) {
                LOGGER.warning(line + " is not correct as data line.");
                return null;
            }
            try {
                final int chromStart = Integer.parseInt(data[0]);
                if (chromStart < 1) {
                    LOGGER.warning(String.format("chromStart(%d) is less than 1.", chromStart));
                    return null;
                }
                // The end is inclusive: span 1 gives a single-base record whose end equals its
                // start.
                final int chromEnd = chromStart + span - 1;
                final String name = "";
                // A non-numeric value becomes NaN instead of rejecting the line.
                final float score = NumberUtils.toFloat(data[1], Float.NaN);
                final IChrom.Strand strand = IChrom.Strand.UNKNOWN;
                final String measurementID = String.format("%1$s:%2$s-%3$s", chrom, chromStart, chromEnd);
                // The value fills both the first raw-signal slot and the score slot; the other
                // channels are NaN.
                return new FileSignalData(measurementID, score, Float.NaN, Float.NaN, Float.NaN, chrom, chromStart, chromEnd, strand, name, score, "", "");
            } catch (NumberFormatException ex) {
                // A non-integer position drops only this line.
                return null;
            }
        }
    }

    /**
     * Parses fixedStep data, where each line holds only a value and positions advance by step from
     * the declared start. Example: start 1000, step 10, span 5: the third line (counter 2) covers
     * 1020-1024.
     */
    private class FixedStepReader implements Reader {

        private String chrom;
        private int start;
        private int step;
        private int span;
        /**
         * Number of data lines read since the last reset; each declaration sets it back to 0.
         */
        private int counter;

        public void reset(final String chrom, final int start, final int step, final int span) {
            this.counter = 0;
            this.chrom = chrom;
            this.start = start;
            this.step = step;
            this.span = span;
        }

        @Override
        public FileSignalData read(final String line) {
            if (start < 1) {
                LOGGER.warning(String.format("start(%d) is less than 1.", start));
                return null;
            }
            final int chromStart = start + (counter * step);
            final int chromEnd = chromStart + span - 1;
            final String name = "";
            // A non-numeric line still yields a record with NaN and still moves the position
            // forward.
            final float score = NumberUtils.toFloat(line.trim(), Float.NaN);
            final IChrom.Strand strand = IChrom.Strand.UNKNOWN;
            final String measurementID = String.format("%1$s:%2$s-%3$s", chrom, chromStart, chromEnd);
            FileSignalData signalData = new FileSignalData(measurementID, score, Float.NaN, Float.NaN, Float.NaN, chrom, chromStart, chromEnd, strand, name, score, "", "");
            // Incremented after the record is built, so the first line uses start itself.
            counter++;
            return signalData;
        }
    }

    /**
     * Implemented by both step readers so getData can hand data lines to whichever section is
     * current.
     */
    private interface Reader {

        FileSignalData read(String line);
    }

    private Reader getVariableStepReader(final String chrom, final String line) {
        variableStepReader.reset(chrom, extractSpan(line));
        return variableStepReader;
    }

    /**
     * Throws when start or step is missing or not positive; getData then disables the section.
     */
    private Reader getFixedStepReader(final String chrom, final String line) throws WIGDeclarationException {
        fixedStepReader.reset(chrom, extractStart(line), extractStep(line), extractSpan(line));
        return fixedStepReader;
    }

    private String extractChrom(final String line) throws WIGDeclarationException {
        final Matcher m = CHROM_PATTERN.matcher(line);
        if (m.find()) {
            return m.group(1);
        } else {
            throw new WIGDeclarationException("chrom is not declared. : " + line);
        }
    }

    /**
     * Returns the captured integer only if it parses and is greater than 0; a missing key, zero
     * such as step=0, or a number too large for an int all end in a WIGDeclarationException whose
     * message shows the pattern and the line.
     */
    private int extractDeclarationValue(final String line, final Pattern pattern) throws WIGDeclarationException {
        final Matcher m = pattern.matcher(line);
        if (m.find()) {
            try {
                int value = Integer.parseInt(m.group(1));
                if (value > 0) {
                    return value;
                }
            } catch (NumberFormatException pe) {
                // throw decraration exception later
            }
        }
        throw new WIGDeclarationException(String.format("'%s' is not declared or incorrect. : %s", pattern, line));
    }

    private int extractStart(final String line) throws WIGDeclarationException {
        return extractDeclarationValue(line, START_PATTERN);
    }

    private int extractStep(final String line) throws WIGDeclarationException {
        return extractDeclarationValue(line, STEP_PATTERN);
    }

    /**
     * Span is optional: a missing or unparsable value gives 1, so each record then covers a single
     * base.
     */
    private int extractSpan(final String line) {
        final int defaultValue = 1;
        final Matcher m = SPAN_PATTERN.matcher(line);
        if (m.find()) {
            return NumberUtils.toInt(m.group(1), defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Checked and used only within this class; getData and getChroms catch it and log its message.
     */
    private static class WIGDeclarationException extends Exception {

        WIGDeclarationException(String message) {
            super(message);
        }
    }
}
