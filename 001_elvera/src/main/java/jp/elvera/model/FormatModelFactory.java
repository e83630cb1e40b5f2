/*
 * Builds FormatModel descriptions of how to read imported sample files: which row holds the
 * header, which row data starts on, and which columns give the measurement ID, genomic position
 * and channel-1 signal. Each static factory returns a fresh model with fixed values for one file
 * layout, and the GDC and RNA-seq factories also attach the caller's platform ID and name.
 * getInstance instead loads the model stored for a sample, falls back to the sample's format file,
 * and rejects a model that lacks a measurement ID or raw-signal column. The class keeps no state,
 * so its methods can be called in any order.
 */
package jp.elvera.model;

import java.util.List;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.io.importsamples.SubioFormatFile;
import jp.elvera.model.gdc.mirnaseq.DataTypeColumnPair;

import org.apache.commons.lang3.StringUtils;

public class FormatModelFactory {

    /**
     * Format IDs for the four miRNA-seq variants chosen in getGdcMiRnaSeqModel, one for each
     * pairing of data type and value column.
     */
    private static final String FORMAT_ID_GDC_MI_RNA_SEQ_MI_RNA_COUNT =
            "GDC_MI_RNA_SEQ_MI_RNA_COUNT";
    private static final String FORMAT_ID_GDC_MI_RNA_SEQ_MI_RNA_PER_MILLION_MI_RNA_MAPPED =
            "GDC_MI_RNA_SEQ_MI_RNA_PER_MILLION_MI_RNA_MAPPED";
    private static final String FORMAT_ID_GDC_MI_RNA_SEQ_ISOFORM_COUNT =
            "GDC_MI_RNA_SEQ_ISOFORM_COUNT";
    private static final String FORMAT_ID_GDC_MI_RNA_SEQ_ISOFORM_PER_MILLION_MI_RNA_MAPPED =
            "GDC_MI_RNA_SEQ_ISOFORM_PER_MILLION_MI_RNA_MAPPED";

    /**
     * GFF layout: header in row 0, data from row 1, score as the signal and seqname, start and end
     * as the position; no measurement ID is set.
     */
    public static FormatModel getGFFFormatModel() {

        FormatModel formatModel = new FormatModel();

        formatModel.setCh1RawSignal("score");
        formatModel.setChrom("seqname");
        formatModel.setChromStart("start");
        formatModel.setChromEnd("end");
        formatModel.setFormatID("GFF");
        formatModel.setFormatName("GFF");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(1);

        return formatModel;
    }

    /**
     * Same row layout as GFF, but using BED's chrom, chromStart and chromEnd column names.
     */
    public static FormatModel getBEDFormatModel() {

        FormatModel formatModel = new FormatModel();

        formatModel.setCh1RawSignal("score");
        formatModel.setChrom("chrom");
        formatModel.setChromStart("chromStart");
        formatModel.setChromEnd("chromEnd");
        formatModel.setFormatID("BED");
        formatModel.setFormatName("BED");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(1);

        return formatModel;
    }

    public static FormatModel getWIGFormatModel() {

        FormatModel formatModel = new FormatModel();

        formatModel.setCh1RawSignal("value");
        formatModel.setChrom("chrom");
        formatModel.setChromStart("position");
        // The end is given as the expression text "position + span" rather than as a single column
        // name.
        formatModel.setChromEnd("position + span");
        formatModel.setFormatID("WIG");
        formatModel.setFormatName("WIG");
        formatModel.setHeaderRow(0);
        // The data row equals the header row here, unlike GFF and BED, where data starts one row
        // below the header.
        formatModel.setDataRow(0);

        return formatModel;
    }

    public static FormatModel getBigWigFormatModel() {

        FormatModel formatModel = new FormatModel();

        formatModel.setCh1RawSignal("value");
        formatModel.setChrom("chrom");
        formatModel.setChromStart("start");
        formatModel.setChromEnd("end");
        formatModel.setFormatID("BIGWIG");
        formatModel.setFormatName("bigWig");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(0);

        return formatModel;
    }

    public static FormatModel getPreprocessedRnaSeqModel(String platformID, String platformName,
                                                         String measurementIdColumn) {
        // Only gene_id and gene_name are accepted, and any other name throws
        // IllegalArgumentException; a null name makes List.of(...).contains throw
        // NullPointerException first.
        if (!List.of("gene_id", "gene_name").contains(measurementIdColumn)) {
            throw new IllegalArgumentException("Unsupported RNA-seq ID column: " + measurementIdColumn);
        }

        FormatModel formatModel = new FormatModel();
        formatModel.setFormatID("PREPROCESSED_RNA_SEQ");
        formatModel.setFormatName("Preprocessed RNA-Seq");
        formatModel.setPlatformID(platformID);
        formatModel.setPlatformName(platformName);
        // Header in row 1 and data from row 2, one row later than the GFF and BED layout.
        formatModel.setHeaderRow(1);
        formatModel.setDataRow(2);

        formatModel.setMeasurementID(measurementIdColumn);
        formatModel.setCh1RawSignal("count");
        // The tpm column is kept in the reserved channel-1 slot, next to count as the raw signal.
        formatModel.setCh1Reserved("tpm");

        return formatModel;
    }

    public static FormatModel getGdcRnaSeqModel(String platformID, String platformName) {

        FormatModel formatModel = new FormatModel();

        formatModel.setMeasurementID("gene_id");
        formatModel.setCh1RawSignal("unstranded");
        formatModel.setFormatID("GDC_RNA_SEQ");
        formatModel.setFormatName("GDC (RNA-Seq)");
        // Header in row 2, but data only from row 7, five rows below it.
        formatModel.setHeaderRow(2);
        formatModel.setDataRow(7);
        formatModel.setPlatformID(platformID);
        formatModel.setPlatformName(platformName);

        return formatModel;
    }

    public static FormatModel getGdcMiRnaSeqModel(DataTypeColumnPair pair, String platformID,
                                                  String platformName) {
        FormatModel formatModel = new FormatModel();

        // The data type picks the branch and the column picks the signal. For example, ISOFORM
        // with PER_MILLION_MI_RNA_MAPPED gives signal "4" and the isoform per-million format ID. A
        // null dataType or column makes the enum switch throw NullPointerException, and unmatched
        // constants throw IllegalArgumentException.
        switch (pair.dataType) {
            case MI_RNA:
                // Columns are set as numeric strings rather than header names, and only this
                // MI_RNA branch sets a measurement ID.
                formatModel.setMeasurementID("1");
                switch (pair.column) {
                    case COUNT:
                        formatModel.setFormatName("GDC (miRNA-Seq count)");
                        formatModel.setFormatID(FORMAT_ID_GDC_MI_RNA_SEQ_MI_RNA_COUNT);
                        formatModel.setCh1RawSignal("2");
                        break;
                    case PER_MILLION_MI_RNA_MAPPED:
                        formatModel.setFormatName("GDC (miRNA-Seq /1M mapped)");
                        formatModel.setFormatID(
                                FORMAT_ID_GDC_MI_RNA_SEQ_MI_RNA_PER_MILLION_MI_RNA_MAPPED);
                        formatModel.setCh1RawSignal("3");
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown Column");
                }
                break;
            case ISOFORM:
                switch (pair.column) {
                    case COUNT:
                        formatModel.setFormatName("GDC (miRNA-Seq Isoform count)");
                        formatModel.setFormatID(FORMAT_ID_GDC_MI_RNA_SEQ_ISOFORM_COUNT);
                        formatModel.setCh1RawSignal("3");
                        break;
                    case PER_MILLION_MI_RNA_MAPPED:
                        formatModel.setFormatName("GDC (miRNA-Seq Isoform /1M mapped)");
                        formatModel.setFormatID(
                                FORMAT_ID_GDC_MI_RNA_SEQ_ISOFORM_PER_MILLION_MI_RNA_MAPPED);
                        formatModel.setCh1RawSignal("4");
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown Column");
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown DataType");
        }

        // Row layout and platform are the same for all four variants, so they are set once after
        // the switch has accepted the pair.
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(1);
        formatModel.setPlatformID(platformID);
        formatModel.setPlatformName(platformName);

        return formatModel;
    }

    public static FormatModel getGdcMethylationArrayModel(String platformID, String platformName) {

        FormatModel formatModel = new FormatModel();

        // As in the miRNA models, the columns are the numeric strings "1" and "2"; the header is
        // in row 0 and data starts at row 1.
        formatModel.setMeasurementID("1");
        formatModel.setCh1RawSignal("2");
        formatModel.setFormatID("GDC_METHYLATION_ARRAY");
        formatModel.setFormatName("GDC (Methylation Array)");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(1);
        formatModel.setPlatformID(platformID);
        formatModel.setPlatformName(platformName);

        return formatModel;
    }

    /**
     * Returns the format for a sample, or null when no source gives a usable one. The model stored
     * through the sample-information DAO wins, and the sample's format file is read only when the
     * DAO returns null.
     */
    public static FormatModel getInstance(String sampleID) {

        EditSampleInformationDao sampleInformationDao = DaoFactory.createEditSampleInformationDao();
        // open() runs before the try, so close() in finally is reached only once opening has
        // succeeded, and it still runs if getFormat throws.
        sampleInformationDao.open();
        final FormatModel formatModel;

        try {
            formatModel = sampleInformationDao.getFormat(sampleID);
        } finally{
            sampleInformationDao.close();
        }

        final FormatModel formatModel2;

        if(formatModel == null){
            formatModel2 = SubioFormatFile.getFormatModelFromFile(sampleID);
        } else {
            formatModel2 = formatModel;
        }

        // A model whose measurement ID or raw-signal column is null or empty counts as no format
        // at all, so callers need only a null check.
        if (formatModel2 == null || (StringUtils.isEmpty(formatModel2.getMeasurementID())
                || StringUtils.isEmpty(formatModel2.getCh1RawSignal()))) {
            return null;
        }

        return formatModel2;
    }
}
