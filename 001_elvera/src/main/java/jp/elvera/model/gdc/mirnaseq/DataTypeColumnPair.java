/*
 * Pairs a DataType with a SignalColumn, so each of the four combinations of miRNA or isoform
 * quantification with count or per-million values can be picked as one constant. The public final
 * fields give callers both halves directly.
 */
package jp.elvera.model.gdc.mirnaseq;

public enum DataTypeColumnPair {
    /**
     * miRNA_Expression_Quantification miRNA count
     */
    MI_RNA_COUNT(DataType.MI_RNA, SignalColumn.COUNT),

    /**
     * miRNA_Expression_Quantification miRNA /1M mapped
     */
    MI_RNA_PER_MILLION_MI_RNA_MAPPED(DataType.MI_RNA, SignalColumn.PER_MILLION_MI_RNA_MAPPED),

    /**
     * Isoform_Expression_Quantification Isoform count
     */
    INFORM_COUNT(DataType.ISOFORM, SignalColumn.COUNT),

    /**
     * Isoform_Expression_Quantification Isoform /1M mapped
     */
    INFORM_PER_MILLION_MI_RNA_MAPPED(DataType.ISOFORM, SignalColumn.PER_MILLION_MI_RNA_MAPPED)
    ;

    public final DataType dataType;
    public final SignalColumn column;

    DataTypeColumnPair(final DataType dataType, final SignalColumn column) {
        this.dataType = dataType;
        this.column = column;
    }

    @Override
    public String toString() {
        // Joins both toString values; for example, MI_RNA_COUNT prints the DataType's text
        // followed by " (count)".
        return dataType.toString() + " (" + column.toString() + ")";
    }
}
