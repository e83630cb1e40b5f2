/*
 * Decides whether a sample file matches the chosen import format before it is imported. The
 * constructor stores the file, the format type and the format model, and validate() dispatches on
 * the type to one check that returns true or false. The tab-separated types are checked against
 * the format model's columns, either by header names or by one-based column numbers. GFF and BED
 * pass if a line with an acceptable field count appears within a limited number of lines, SAM/BAM
 * must yield one record, BAR must open without error, and WIG is checked by the WIG importer.
 */
package jp.elvera.io.importsamples;

import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.ValidationStringency;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.dao.filesystem.BarFileReader;
import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.model.FormatModel;
import jp.elvera.ui.datamanager.windows.importsample.SampleFileFormatType;

import org.apache.commons.lang.StringUtils;

/**
 * Sample file format validation.
 */
public class SampleFileFormatValidator {

	private static final Logger LOGGER = Logger.getLogger(SampleFileFormatValidator.class.getName());

	/**
	 * Caps how many lines the GFF and BED checks read after skipping; if none of the first 20
	 * lines has an acceptable field count, the file is rejected even when later lines would pass.
	 */
	static final int CHECK_FORMAT_LIMIT_LINES = 20;

	private File file;
	private SampleFileFormatType formatType;
	private FormatModel format;

	public SampleFileFormatValidator(File file, SampleFileFormatType formatType, FormatModel format) {
		this.file = file;
		this.formatType = formatType;
		this.format = format;
	}

	public boolean validate() throws IOException {

		// Six tab-separated style types share one check; any type not listed here throws, so each
		// new enum constant needs a case.
		switch (formatType) {
		case TSV:
		case SOFT:
		case GDC_RNA_SEQ:
		case GDC_MI_RNA_SEQ:
		case GDC_METHYLATION_ARRAY:
		case RNA_SEQ_FASTQ:
			return validateTsvFile();
		case GFF:
			return validateGFFFile();
		case BED:
			return validateBEDFile();
		case SAMBAM:
			return validateSAMBAMFile();
		case BAR:
			return validateBARFile();
		case WIG:
			return validateWIGFile();
		default:
			throw new IllegalArgumentException(formatType + " is an unknown format.");
		}
	}

	private boolean validateTsvFile() throws IOException {
		// A header row above zero means the format names its columns; zero or less means the
		// columns are one-based numbers, checked against the data row instead.
		if (format.getHeaderRow() > 0) {
			return validateTSVFileWithHeaderRow();
		}

		return validateTSVFileWithoutHeaderRow();
	}

	private boolean validateTSVFileWithHeaderRow() throws IOException {
		// RNA_SEQ_FASTQ files are opened through PipelineTextIO.reader; every other type uses a
		// plain reader with the platform default charset.
		try (BufferedReader br = formatType == SampleFileFormatType.RNA_SEQ_FASTQ ? PipelineTextIO.reader(file.toPath())
				: new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
			int lineCount = 0;
			int headerRow = format.getHeaderRow();
			// Reads headerRow - 1 lines so the next readLine returns the header; for example
			// headerRow 3 breaks after two lines, and headerRow 1 skips nothing. If the file ends
			// early, the header read below returns null.
			if (1 < headerRow) {
				String line;
				while ((line = br.readLine()) != null) {
					lineCount++;
					if (lineCount == headerRow - 1) {
						break;
					}
				}
			}

			String line = br.readLine();
			if (line == null) {// No header row.
				return false;
			}

			// Header cells are trimmed, so padding around names does not matter, but List.contains
			// compares exactly, so case must match.
			List<String> fileHeaderList = Arrays.asList(FrameworkUtilities.trimStrings(line.split("\t")));
			// Every named column in the format must appear in the header; a single missing one
			// rejects the file.
			for (String columnName : format.columns()) {
				if (HasColumn(fileHeaderList, columnName) == false) {// The TSV file must have all columns stored in
																		// format file.
					return false;
				}
			}

			return true;
		}
	}

	private boolean validateTSVFileWithoutHeaderRow() throws IOException {
		try (BufferedReader br = formatType == SampleFileFormatType.RNA_SEQ_FASTQ ? PipelineTextIO.reader(file.toPath())
				: new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
			int lineCount = 0;
			int dataRow = format.getDataRow();
			if (1 < dataRow) {
				String line;
				while ((line = br.readLine()) != null) {
					lineCount++;
					if (lineCount == dataRow - 1) {
						break;
					}
				}
			}

			String line = br.readLine();
			if (line == null) {// No data row.
				return false;
			}

			// Only the first data row is measured, and String.split drops trailing empty fields,
			// so "a\tb\t\t" counts as 2 columns.
			int columnCount = line.split("\t").length;
			for (String column : format.columns()) {
				// Format columns are one-based numbers here: with 4 columns in the row, "4" passes
				// and "5" fails. A non-numeric entry throws NumberFormatException.
				if (!StringUtils.isEmpty(column) && Integer.parseInt(column) > columnCount) {
					return false;
				}
			}
			return true;
		}
	}

	private boolean validateGFFFile() throws IOException {

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {

			AbstractSampleFileImporter.skipOverLines(br, format.getDataRow());

			String line;
			int lineCounter = 0;
			while (CHECK_FORMAT_LIMIT_LINES > lineCounter && (line = br.readLine()) != null) {
				lineCounter++;
				String[] data = FrameworkUtilities.trimStrings(line.split("\t"));
				// One GFF-like line with 6 to 9 trimmed tab-separated fields is enough to accept
				// the file.
				if (data.length >= 6 && data.length <= 9) {
					return true;
				}
			}
		}

		return false;
	}

	private boolean validateBEDFile() throws IOException {

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {

			AbstractSampleFileImporter.skipOverLines(br, format.getDataRow());

			String line;
			int lineCounter = 0;
			while (CHECK_FORMAT_LIMIT_LINES > lineCounter && (line = br.readLine()) != null) {
				lineCounter++;
				String[] data = FrameworkUtilities.trimStrings(line.split("\t"));
				// One BED-like line with 5 to 12 fields is enough to accept the file.
				if (data.length >= 5 && data.length <= 12) {
					return true;
				}
			}
		}

		return false;
	}

	private boolean validateBARFile() {
		// The file is valid if it can be opened as a BAR file.
		try (BarFileReader barFile = new BarFileReader(file)) {
		} catch (Exception ex) {
			// Any exception from opening or closing the BAR reader is logged and reported as
			// invalid rather than thrown.
			LOGGER.log(Level.WARNING, "BarFileReader error.", ex);
			return false;
		}

		return true;
	}

	private boolean validateSAMBAMFile() {
		// SILENT stringency stops htsjdk from reporting record validation problems. Catching
		// Throwable turns any failure while opening or iterating, including errors, into false.
		try (SamReader samFileReader = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT).open(file)) {
			Iterator<SAMRecord> reader = samFileReader.iterator();
			while (reader.hasNext()) {
				SAMRecord read = reader.next();

				// Logged only at FINEST, in a BED-like layout with a zero-based start and a score
				// of 1 - 10^(-MAPQ/10); for example MAPQ 20 gives 0.99.
				LOGGER.finest(String.format("%s\t%d\t%d\t%s\t%s\t%s", read.getReferenceName(),
						read.getAlignmentStart() - 1, read.getAlignmentEnd(), read.getReadName(),
						(1 - Math.pow(10, read.getMappingQuality() / -10.0)),
						(read.getReadNegativeStrandFlag() ? "-" : "+")));
				// The first record is enough to accept the file.
				return true;
			}
		} catch (Throwable t) {
			LOGGER.log(Level.WARNING, "validateFormatSAM error.", t);
			return false;
		}

		// A file that opens but holds no records is rejected.
		return false;
	}

	private boolean validateWIGFile() {
		return new SampleWIGFileImporter().isValid(file);
	}

	private boolean HasColumn(List<String> fileHeaderList, String columnName) {
		// Null or empty column names count as present, so blank entries in the format never fail
		// the header check.
		if (columnName == null || columnName.isEmpty() || fileHeaderList.contains(columnName)) {
			return true;
		}

		return false;
	}
}
