/*
 * Holds one imported measurement. The importers build it from a file record, the filters read it
 * through its getters, and the comparator orders it. Every field is fixed in the constructor
 * except strand, which setStrand may replace later. equals and hashCode cover all thirteen fields.
 */
package jp.elvera.io.importsamples;

import jp.elvera.framework.model.IChrom;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class FileSignalData {
    /**
     * Key under which importers group records. It is built from chromosome, positions and
     * optionally strand, so several records can share it.
     */
    private final String measurementID;

    /**
     * Value the signal filter tests. The importers pass the file's score here, or NaN when the
     * score is empty.
     */
    private final float ch1RawSignal;

    /**
     * The importers shown set this and both ch2 fields to NaN.
     */
    private final float ch1Reserved;

    private final float ch2RawSignal;

    private final float ch2Reserved;

    private final String chrom;

    /**
     * The location filter reads this with chromEnd as a closed interval. The BED importer stores
     * -1 when neither position column parses.
     */
    private final int chromStart;

    private final int chromEnd;

    /**
     * Not final: setStrand changes it, and with it hashCode and equals. So do not re-strand a
     * record while it sits in a hash-based collection.
     */
    private IChrom.Strand strand;

    private final String name;

    private final float score;

    /**
     * Column text kept unparsed, and empty when the file has no such column.
     */
    private final String blockSizes;

    private final String blockStarts;

    /**
     * @param measurementID ID
     * @param ch1RawSignal 信号強度
     * @param ch1Reserved 未使用
     * @param ch2RawSignal 未使用
     * @param ch2Reserved 未使用
     * @param chrom 染色体
     * @param chromStart 開始位置
     * @param chromEnd 終了位置
     * @param strand ストランド
     * @param name 名前
     * @param score スコア
     * @param blockSizes ブロック幅
     * @param blockStarts ブロック開始位置
     */
    public FileSignalData(String measurementID, float ch1RawSignal, float ch1Reserved, float ch2RawSignal, float ch2Reserved, String chrom, int chromStart,
            int chromEnd, IChrom.Strand strand, String name, float score, String blockSizes, String blockStarts) {
        super();
        this.measurementID = measurementID;
        this.ch1RawSignal = ch1RawSignal;
        this.ch1Reserved = ch1Reserved;
        this.ch2RawSignal = ch2RawSignal;
        this.ch2Reserved = ch2Reserved;
        this.chrom = chrom;
        this.chromStart = chromStart;
        this.chromEnd = chromEnd;
        this.strand = strand;
        this.name = name;
        this.score = score;
        this.blockSizes = blockSizes;
        this.blockStarts = blockStarts;
    }

    public String getMeasurementID() {
        return measurementID;
    }

    public float getCh1RawSignal() {
        return ch1RawSignal;
    }

    public float getCh1Reserved() {
        return ch1Reserved;
    }

    public float getCh2RawSignal() {
        return ch2RawSignal;
    }

    public float getCh2Reserved() {
        return ch2Reserved;
    }

    public String getChrom() {
        return chrom;
    }

    public int getChromStart() {
        return chromStart;
    }

    public int getChromEnd() {
        return chromEnd;
    }

    public IChrom.Strand getStrand() {
        return strand;
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return score;
    }

    public String getBlockSizes() {
        return blockSizes;
    }

    public String getBlockStarts() {
        return blockStarts;
    }

    public void setStrand(IChrom.Strand strand) {
        this.strand = strand;
    }

    @Override
    public int hashCode() {
        // Floats are hashed by bit pattern, which keeps this consistent with equals for records
        // holding NaN.
        return new HashCodeBuilder(17, 37).append(blockSizes).append(blockStarts).append(ch1RawSignal).append(ch1Reserved).append(ch2RawSignal).append(ch2Reserved).append(chrom).append(chromEnd)
                .append(chromStart).append(measurementID).append(name).append(score).append(strand).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        FileSignalData other = (FileSignalData) obj;
        // EqualsBuilder compares floats with Float.floatToIntBits. So two records whose reserved
        // channels are both NaN still compare equal, where == on NaN would be false.
        return new EqualsBuilder().append(blockSizes, other.blockSizes).append(blockStarts, other.blockStarts).append(ch1RawSignal, other.ch1RawSignal).append(ch1Reserved, other.ch1Reserved)
                .append(ch2RawSignal, other.ch2RawSignal).append(ch2Reserved, other.ch2Reserved).append(chrom, other.chrom).append(chromEnd, other.chromEnd).append(chromStart, other.chromStart)
                .append(measurementID, other.measurementID).append(name, other.name).append(score, other.score).append(strand, other.strand).isEquals();
    }




}
