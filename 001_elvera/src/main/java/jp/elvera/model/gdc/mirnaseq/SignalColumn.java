/*
 * Names the two signal columns, miRNA count and per-million mapped. toString returns the column
 * label, such as "/1M mapped".
 */
package jp.elvera.model.gdc.mirnaseq;

public enum SignalColumn {
    /**
     * miRNA count
     */
    COUNT("count"),

    /**
     * miRNA /1M mapped
     */
    PER_MILLION_MI_RNA_MAPPED("/1M mapped"),
    ;

    private final String name;

    SignalColumn(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
