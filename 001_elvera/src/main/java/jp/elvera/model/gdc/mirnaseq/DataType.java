package jp.elvera.model.gdc.mirnaseq;

import jp.elvera.model.gdc.response.Files;

/**
 * The two miRNA-Seq quantification file types of the GDC. {@code dataType} is the value of the
 * files.data_type filter.
 */
public enum DataType {
    /**
     * miRNA_Expression_Quantification
     */
    MI_RNA(Files.VALUE_MIRNA_EXPRESSION_QUANTIFICATION),

    /**
     * Isoform_Expression_Quantification
     */
    ISOFORM(Files.VALUE_ISOFORM_EXPRESSION_QUANTIFICATION),
    ;

    public final String dataType;

    DataType(final String dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return dataType;
    }
}
