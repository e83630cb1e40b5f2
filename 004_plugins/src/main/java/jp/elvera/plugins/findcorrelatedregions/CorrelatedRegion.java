/*
 * Region entry that keeps a reference to its FindCorrelatedRegionsModel and uses its location
 * string as its display name. Equality and hashing both cover chromosome, start, end, name, strand
 * and blocks. Because getName returns toString, the name part of equality is derived from the same
 * location fields.
 */
package jp.elvera.plugins.findcorrelatedregions;

import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.IBiologicalEntry.IBlock;
import jp.elvera.framework.model.IChrom.Strand;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

class CorrelatedRegion extends BiologicalEntry {

    final FindCorrelatedRegionsModel model;

    public CorrelatedRegion( FindCorrelatedRegionsModel model, String chrom, String id, int chromStart, int chromEnd, String name, float score, Strand strand, IBlock[] blocks ) {
        super( chrom, id, chromStart, chromEnd, name, score, strand, blocks );
        this.model = model;
    }

    @Override
    public String getName() {
        // The name is always the location string built by toString, for example "chr1:100-200"
        // when no strand is known.
        return toString();
    }

    @Override
    public String toString() {
        Strand strand = getStrand();
        // A null or UNKNOWN strand drops the parenthesised strand suffix. Any other strand is
        // appended through its own toString.
        if ( strand == null || strand == Strand.UNKNOWN ) {
            return String.format( "%s:%d-%d", getChrom(), getStart(), getEnd() );
        }
        return String.format( "%s:%d-%d(%s)", getChrom(), getStart(), getEnd(), getStrand() );
    }

    @Override
    public boolean equals( Object o ) {
        if ( !( o instanceof CorrelatedRegion ) ) {
            return false;
        }
        CorrelatedRegion r = (CorrelatedRegion) o;
        // getChrom is dereferenced directly, so the chromosome must be non-null. The blocks are
        // compared element by element with ArrayUtils.isEquals.
        return ( getChrom().equals( r.getChrom() ) ) && ( getStart() == r.getStart() ) && ( getEnd() == r.getEnd() )
                && ( StringUtils.equals( getName(), r.getName() ) ) && ( getStrand() == r.getStrand() )
                && ( ArrayUtils.isEquals( getBlocks(), r.getBlocks() ) );
    }

    @Override
    public int hashCode() {
        // The fields appended here match those compared in equals, so equal regions produce equal
        // hashes. The blocks array contributes its elements.
        HashCodeBuilder builder = new HashCodeBuilder( 17, 37 );
        builder.append( getChrom() );
        builder.append( getStart() );
        builder.append( getEnd() );
        builder.append( getName() );
        builder.append( getStrand() );
        builder.append( getBlocks() );
        return builder.toHashCode();
    }

}
