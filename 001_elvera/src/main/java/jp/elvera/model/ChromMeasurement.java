/*
 * A measurement that also carries a chromosome position, strand, name, score and blocks. The
 * constructors set every field once and keep start no greater than end. The getters derive the
 * center and the strand-ordered bounds from those two coordinates.
 */
package jp.elvera.model;

import java.util.Arrays;

import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom;

/**
 * 染色体座標を持つ測定値クラス。
 *
 */
public class ChromMeasurement extends DefaultMeasurement implements IBiologicalEntry {

    /**
     * 染色体ID。
     */
    private final String chrom;

    /**
     * 染色体上のスタート座標。
     */
    private final int chromStart;

    /**
     * 染色体上のエンド座標。
     */
    private final int chromEnd;

    /**
     * 機能名。
     */
    private final String name;

    /**
     * スコア。
     */
    private final float score;

    /**
     * 鎖。
     */
    private final IChrom.Strand strand;

    /**
     * ブロックの配列。
     */
    private final IBiologicalEntry.IBlock[] blocks;

    /**
     * 新しいChromMeasurementを作成する。
     *
     * @param ID ID
     */
    public ChromMeasurement(String ID) {
        // Without a position the coordinates are -1, score is NaN, strand is UNKNOWN and blocks
        // are empty, so an unplaced measurement can be recognised.
        super(ID);
        chrom = null;
        chromStart = -1;
        chromEnd = -1;
        name = null;
        score = Float.NaN;
        strand = IChrom.Strand.UNKNOWN;
        blocks = new Block[0];
    }

    public ChromMeasurement(String ID, String chrom, int chromStart, int chromEnd, IChrom.Strand strand) {
        super(ID);
        this.chrom = chrom;
        // Reversed coordinates are swapped: (chr1, 500, 100) is stored as start 100, end 500.
        if (chromEnd < chromStart) {
            this.chromStart = chromEnd;
            this.chromEnd = chromStart;
        } else {
            this.chromStart = chromStart;
            this.chromEnd = chromEnd;
        }
        this.strand = strand;
        this.name = null;
        this.score = Float.NaN;
        this.blocks = new Block[0];
    }

    /**
     * 新しいChromMeasurementを作成する。
     *
     * @param ID ID
     * @param chrom 染色体ID
     * @param chromStart 染色体上のスタート座標
     * @param chromEnd 染色体上のエンド座標
     * @param name 機能名
     * @param score スコア
     * @param strand 鎖
     * @param blocks ブロックの配列
     */
    public ChromMeasurement(String ID, String chrom, int chromStart, int chromEnd, String name, float score, IChrom.Strand strand, IBlock[] blocks) {
        super(ID);
        this.chrom = chrom;
        if (chromEnd < chromStart) {
            this.chromStart = chromEnd;
            this.chromEnd = chromStart;
        } else {
            this.chromStart = chromStart;
            this.chromEnd = chromEnd;
        }
        this.name = name;
        this.score = score;
        this.strand = strand;
        // The array is stored as passed, not copied, and getBlocks hands out that same reference.
        this.blocks = blocks;
    }

    @Override
    public String getChrom() {
        return chrom;
    }

    @Override
    public int getEnd() {
        return chromEnd;
    }

    @Override
    public int getStart() {
        return chromStart;
    }

    @Override
    public IChrom.Strand getStrand() {
        return strand;
    }

    public IBlock getBlockAt(int index) {
        // An index outside 0..getBlockCount()-1 throws ArrayIndexOutOfBoundsException.
        return blocks[index];
    }

    @Override
    public int getBlockCount() {
        return blocks.length;
    }

    @Override
    public IBlock[] getBlocks() {
        return blocks;
    }

    @Override
    public int getCenter() {
        // Subtracting before halving avoids the int overflow that start + end could hit; division
        // rounds down, so 100..105 gives 102.
        return chromStart + (chromEnd - chromStart) / 2;
    }

    @Override
    public float getScore() {
        return score;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ChromMeasurement [ID=" + getID() + ", chrom=" + chrom + ", start=" + chromStart + ", end=" + chromEnd + ", name=" + name + ", score=" + score
                + ", strand=" + strand + ", blocks=" + Arrays.toString(blocks) + "]";
    }

    @Override
    public int getStartByStrand() {
        // The constructors already order the coordinates, so this returns chromStart; when both
        // are equal, as with the -1, -1 of the ID-only constructor, the comparison falls to
        // chromEnd, which is the same value.
        return chromStart < chromEnd ? chromStart : chromEnd;
    }

    @Override
    public int getEndByStrand() {
        return chromStart < chromEnd ? chromEnd : chromStart;
    }
}
