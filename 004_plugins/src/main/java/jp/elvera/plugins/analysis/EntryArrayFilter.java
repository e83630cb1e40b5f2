/*
 * Decides, for each query entry on each chromosome, whether some reference entry lies in the gap
 * next to it; in block mode, a block of that reference can stand in for it. The query table is
 * then split into matched and filtered sets. apply reads the fringe width and adjacency distance
 * from the window's text fields, then runs applyWhole or applyPartial according to the search
 * mode. Both passes sort each chromosome's arrays by start and call the subclass hooks with the
 * query's index, and those hooks use the four overlap helpers. Each helper builds a window next to
 * the query and widens it by the margin on both sides.
 */
package jp.elvera.plugins.analysis;

import java.util.Arrays;

import jp.elvera.framework.model.EntryStartComparator;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalEntry.IBlock;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.plugins.common.SearchModeKind;

import org.apache.commons.lang.ArrayUtils;

/**
 * 遺伝子座間配列取捨フィルタ抽出結果クラス
 */
abstract class EntryArrayFilter extends BaseFilter {
    /**
     * This is the shared window; coverageKind, searchMode and the two text fields are read through
     * it on every run.
     */
    final GenomicLocationFilter filter;

    /**
     * 遺伝子座間配列取捨フィルタ抽出結果クラスを生成する
     */
    public EntryArrayFilter(GenomicLocationFilter filter,
            IGenomeTable referenceTable, IGenomeTable queryTable, FilterKind filterKind) {
        super(filter, referenceTable, queryTable, filterKind);
        this.filter = filter;
    }

    @Override
    public void apply() {
        // 取捨結果を保持するオブジェクトをリセット
        matched.clear();
        filtered.clear();
        // フリンジ幅を取得
        margin = Integer.parseInt(filter.fringeField.getText());
        // 隣接距離を取得
        distance = Integer.parseInt(filter.distanceField.getText());
        // 取捨処理を開始する
        if (filter.searchMode.equals(SearchModeKind.WHOLE)) {
            applyWhole();
        }
        else {
            applyPartial();
        }
        GenomicLocationFilter.logger.finer("out");
    }

    @Override
    protected void applyWhole() {
        GenomicLocationFilter.logger.finer(sourceTable.getEntries().length
                + " vs " + targetTable.getEntries().length);
        // すべての染色体について共通チェック
        for (String chrom : targetTable.getChroms()) {
            IBiologicalEntry[] references = sourceTable.getEntries(chrom);
            if (ArrayUtils.isEmpty(references)) {
                continue;
            }
            IBiologicalEntry[] queries = targetTable.getEntries(chrom);
            // Sorting by start places a query's neighbours at j-1 and j+1, which the distance-0
            // windows depend on. The returned arrays are reordered in place.
            Arrays.sort(references, new EntryStartComparator());
            Arrays.sort(queries, new EntryStartComparator());

            // すべてのクエリーに対して
            for (int j = 0, jlen = queries.length; j < jlen; j++) {
                IBiologicalEntry q = queries[j];
                // Queries whose strand is UNKNOWN are never tested, so they always land in
                // filtered.
                if (q.getStrand().equals(Strand.UNKNOWN) || references == null) {
                    continue;
                }

                // すべてのリファレンスに対して
                for (int i = 0; i < references.length; i++) {
                    IBiologicalEntry r = references[i];
                    if (r == null) {
                        continue;
                    }

                    // すでにクエリーがマッチしている場合はなにもしない
                    if (matched.contains(q)) {
                        continue;
                    }

                    // 遺伝子座単位でチェック
                    if (matchEntry(j, queries, r)) {
                        matched.add(q);
                        break;
                    }
                }
            }
        }
        // すべてのクエリに対して、マッチしていないものを見つける
        filtered.clear();
        filtered.addAll(Arrays.asList(targetTable.getEntries()));
        filtered.removeAll(matched);
        GenomicLocationFilter.logger.fine("extract=" + matched.size()
                + " filter=" + filtered.size());
    }

    @Override
    protected void applyPartial() {
        // すべての染色体について共通チェック
        for (String chrom : targetTable.getChroms()) {
            IBiologicalEntry[] references = sourceTable.getEntries(chrom);
            if (ArrayUtils.isEmpty(references)) {
                continue;
            }
            IBiologicalEntry[] queries = targetTable.getEntries(chrom);
            Arrays.sort(references, new EntryStartComparator());
            Arrays.sort(queries, new EntryStartComparator());

            // すべてのクエリーに対して
            for (int j = 0, jlen = queries.length; j < jlen; j++) {
                IBiologicalEntry q = queries[j];
                if (q.getStrand().equals(Strand.UNKNOWN)) {
                    continue;
                }

                // すでにクエリーがマッチしている場合はなにもしない
                if (matched.contains(q)) {
                    continue;
                }

                // すべてのリファレンスに対して
                for (int i = 0; i < references.length; i++) {
                    IBiologicalEntry r = references[i];
                    if (r == null) {
                        continue;
                    }

                    // 対象ブロックを洗い出す
                    blocks = r.getBlocks();
                    // A reference without blocks can never match in this mode, even if its whole
                    // span lies in the window.
                    if (blocks == null || blocks.length < 1) {
                        continue;
                    }

                    // すべてのブロックで共通チェック
                    boolean blockMatch = false;
                    for (int b = 0; b < blocks.length; b++) {
                        // ブロック配列取捨判定
                        if (matchBlock(j, queries, r, blocks[b])) {
                            matched.add(q);
                            blockMatch = true;
                            break;
                        }
                    }
                    // クエリーがマッチしている場合は終了
                    if (blockMatch) {
                        break;
                    }
                }
            }
        }
        // すべてのクエリに対して、マッチしていないものを見つける
        filtered.addAll(Arrays.asList(targetTable.getEntries()));
        filtered.removeAll(matched);
        GenomicLocationFilter.logger.fine("extract=" + matched.size()
                + " filter=" + filtered.size());
    }

    /**
     * 遺伝子座単位のチェック
     */
    protected abstract boolean matchEntry(int i, IBiologicalEntry[] queries,
            IBiologicalEntry r);

    /**
     * 各ブロックごとのチェック
     */
    protected abstract boolean matchBlock(int i, IBiologicalEntry[] queries,
            IBiologicalEntry r, IBlock block);

    /**
     * 上流とのマッチングチェック
     */
    protected boolean overlapsUpstream(int i, IBiologicalEntry[] queries,
            IBiologicalEntry r) {
        // 隣接距離が 0 で直近上流の遺伝子座がない場合は調べない
        if (i < 1 && distance == 0) {
            return false;
        }

        // クエリーの開始位置を取得
        int end = queries[i].getStartByStrand();
        int start;
        // 隣接距離が 0 の場合
        if (distance == 0) {
            // 直近上流の遺伝子座の終端位置を取得
            start = queries[i - 1].getEndByStrand();
        }
        // 隣接距離が 0 以外の場合
        else {
            // クエリーの開始位置 - 隣接距離を取得
            start = end - distance;
        }

        // Example: query start 1000, distance 200 and margin 10 give the window 800..1000. PARTIAL
        // accepts a reference whose start lies strictly inside (790, 1010); COMPLETELY also
        // requires the reference's end to be below 1010.
        boolean result;
        // 被覆種別が「完全に被覆する」の場合
        if (this.filter.coverageKind.equals(CoverageKind.COMPLETELY)) {
            // リファレンスが範囲内に完全に収まるかチェック
            result = ((start - margin < r.getStartByStrand()) && (r
                    .getEndByStrand() < end + margin));
        }
        // 被覆種別が「一部を被覆する」の場合
        else {
            // リファレンスの開始位置が範囲内にあるかチェック
            result = ((start - margin < r.getStartByStrand()) && (r
                    .getStartByStrand() < end + margin));
        }
        return result;
    }

    /**
     * 下流とのマッチングチェック
     */
    protected boolean overlapsDownstream(int i, IBiologicalEntry[] queries,
            IBiologicalEntry r) {
        // 隣接距離が 0 で直近下流の遺伝子座がない場合は調べない
        if (queries.length - 2 < i && distance == 0) {
            return false;
        }

        // クエリーの終端位置を取得
        int start = queries[i].getEndByStrand();
        int end;
        // 隣接距離が 0 の場合
        if (distance == 0) {
            // 直近下流の遺伝子座の開始位置を取得
            end = queries[i + 1].getStartByStrand();
        }
        // 隣接距離が 0 以外の場合
        else {
            // クエリーの終端位置 + 隣接距離を取得
            end = start + distance;
        }

        // Example: query end 5000, next query start 5600, distance 0 and margin 0 give the window
        // 5000..5600. PARTIAL accepts a reference whose end lies strictly inside it; COMPLETELY
        // requires the reference's start above 5000 and its end below 5600.
        boolean result;
        // 被覆種別が「完全に被覆する」の場合
        if (this.filter.coverageKind.equals(CoverageKind.COMPLETELY)) {
            // リファレンスが範囲内に完全に収まるかチェック
            result = ((start - margin < r.getStartByStrand()) && (r
                    .getEndByStrand() < end + margin));
        }
        // 被覆種別が「一部を被覆する」の場合
        else {
            // リファレンスの終端位置が範囲内にあるかチェック
            result = ((start - margin < r.getEndByStrand()) && (r
                    .getEndByStrand() < end + margin));
        }
        return result;
    }

    /**
     * 上流とのブロックマッチングチェック
     */
    protected boolean overlapsBlockUpstream(int i, IBiologicalEntry[] queries,
            IBiologicalEntry r, IBlock block) {
        // 隣接距離が 0 で直近上流の遺伝子座がない場合は調べない
        if (i < 1 && distance == 0) {
            return false;
        }

        // クエリーの開始位置を取得
        int end = queries[i].getStartByStrand();
        int start;
        // 隣接距離が 0 の場合
        if (distance == 0) {
            // 直近上流の遺伝子座の終端位置を取得
            start = queries[i - 1].getEndByStrand();
        } else {
            // クエリーの開始位置 - 隣接距離を取得
            start = end - distance;
        }

        // ブロックの開始・終端位置を取得
        int bStart = block.getStart() + r.getStartByStrand();
        int bEnd = block.getEnd() + r.getStartByStrand();

        // The window and margin rules match overlapsUpstream, applied here to the block span
        // instead of the whole reference.
        boolean result;
        // 被覆種別が「完全に被覆する」の場合
        if (this.filter.coverageKind.equals(CoverageKind.COMPLETELY)) {
            // ブロックが範囲内に完全に収まるかチェック
            result = ((start - margin < bStart) && (bEnd < end + margin));
        }
        // 被覆種別が「一部を被覆する」の場合
        else {
            // ブロックの開始位置が範囲内にあるかチェック
            result = ((start - margin < bStart) && (bStart < end + margin));
        }
        return result;
    }

    /**
     * 下流とのブロックマッチングチェック
     */
    protected boolean overlapsBlockDownstream(int i, IBiologicalEntry[] queries,
            IBiologicalEntry r, IBlock block) {
        // 隣接距離が 0 で直近下流の遺伝子座がない場合は調べない
        if (queries.length - 2 < i && distance == 0) {
            return false;
        }

        // クエリーの終端位置を取得
        int start = queries[i].getEndByStrand();
        int end;
        // 隣接距離が 0 の場合
        if (distance == 0) {
            // 直近下流の遺伝子座の開始位置を取得
            end = queries[i + 1].getStartByStrand();
        }
        // 隣接距離が 0 以外の場合
        else {
            // クエリーの終端位置 + 隣接距離を取得
            end = start + distance;
        }

        // ブロックの開始・終端位置を取得
        int bStart = block.getStart() + r.getStartByStrand();
        int bEnd = block.getEnd() + r.getStartByStrand();

        // PARTIAL tests the block end here, matching overlapsDownstream, while the upstream form
        // tests the block start.
        boolean result;
        // 被覆種別が「完全に被覆する」の場合
        if (this.filter.coverageKind.equals(CoverageKind.COMPLETELY)) {
            // ブロックが範囲内に完全に収まるかチェック
            result = ((start - margin < bStart) && (bEnd < end + margin));
        }
        // 被覆種別が「一部を被覆する」の場合
        else {
            // ブロックの終端位置が範囲内にあるかチェック
            result = ((start - margin < bEnd) && (bEnd < end + margin));
        }
        return result;
    }
}
