/*
 * Lists eleven sample file formats. Each pairs a display label, returned by toString, with an
 * optional reference link, returned by getURL.
 */
package jp.elvera.ui.datamanager.windows.importsample;

/**
 * getURL returns null for TSV and RNA-Seq FASTQ. The three GDC types share one link.
 */
public enum SampleFileFormatType {
    TSV("Tab Delimited Text", null),
    SOFT("SOFT", "https://www.ncbi.nlm.nih.gov/geo/info/soft.html"),
    BED("BED", "https://genome.ucsc.edu/FAQ/FAQformat.html#format1"),
    GFF("GFF", "https://genome.ucsc.edu/FAQ/FAQformat.html#format3"),
    SAMBAM("SAM/BAM", "https://samtools.github.io/hts-specs/SAMv1.pdf"),
    BAR("BAR", "https://www.affymetrix.com/support/developer/powertools/changelog/gcos-agcc/bar.html"),
    WIG("WIG", "https://genome.ucsc.edu/goldenpath/help/wiggle.html"),
    GDC_RNA_SEQ("GDC (RNA-Seq)", "https://portal.gdc.cancer.gov"),
    GDC_MI_RNA_SEQ("GDC (miRNA-Seq)", "https://portal.gdc.cancer.gov"),
    GDC_METHYLATION_ARRAY("GDC (Methylation Array)", "https://portal.gdc.cancer.gov"),
    RNA_SEQ_FASTQ("RNA-Seq (FASTQ)", null)
    ;

    private String name;
    private String url;

    SampleFileFormatType(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getURL() {
        return this.url;
    }

    /**
     * The label is stored apart from the constant, so SAMBAM is shown as "SAM/BAM" and GDC_RNA_SEQ
     * as "GDC (RNA-Seq)".
     */
    public String toString() {
        return this.name;
    }
}
