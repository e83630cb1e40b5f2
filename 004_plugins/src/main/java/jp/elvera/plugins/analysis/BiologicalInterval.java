/*
 * Genomic interval entry tied to a RegionSummarizer, whose equality, hash code and display name
 * depend only on chromosome, start and end.
 */
package jp.elvera.plugins.analysis;

import jp.elvera.framework.model.BiologicalEntry;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>Filename: BiologicalInterval.java</p>
 *
 */
class BiologicalInterval extends BiologicalEntry {
    /**
     * Owning summarizer; it is kept on the entry but takes no part in equals or hashCode.
     */
    final RegionSummarizer parent;
    
    public BiologicalInterval(RegionSummarizer parent, String chrom, int start, int end) {
        super(chrom, start, end);
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // 同じインスタンスが参照されているようなら同じオブジェクトと判断する
        if (obj == this) {
            return true;
        }
        // 同じクラスでなければfalse
        if (obj == null || obj.getClass() != this.getClass()) {
            // The class must match exactly, not through instanceof, so a subclass instance never
            // equals a BiologicalInterval even with the same coordinates.
            return false;
        }
        BiologicalInterval entry = (BiologicalInterval) obj;
        return new EqualsBuilder().append(this.getChrom(), entry.getChrom())
                .append(this.getStart(), entry.getStart())
                .append(this.getEnd(), entry.getEnd())
                .isEquals();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal intervals give equal hashes and behave as
        // hash set or map keys.
        return new HashCodeBuilder(17, 37).append(this.getChrom())
                .append(this.getStart()).append(this.getEnd())
                .toHashCode();
    }

    @Override
    public String getName() {
        // For example, chromosome chr1, start 100 and end 250 give "chr1:100-250".
        return String.format("%s:%d-%d", getChrom(), getStart(), getEnd());
    }
}
