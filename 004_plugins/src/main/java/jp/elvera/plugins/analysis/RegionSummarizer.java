/*
 * Builds new regions by scoring a target's entries inside windows derived from a source track,
 * using settings fixed at construction. buildOverlapRegion searches the target table once and
 * returns one region. buildRegionList repeats the same search with each input region as the target
 * and names each result after its input. filterKind picks the windows: source flanks upstream or
 * downstream (findNearby), the source spans themselves (findOverlaps), or fixed-size bins over the
 * target (findBins). Each window's hits are reduced to one score by scoreOf. idCounter, cursor and
 * median are working fields rewritten by each search, so calls on one instance must not overlap,
 * and the worker set by setWorker is polled so that a cancelled run returns what it has built so
 * far.
 */
package jp.elvera.plugins.analysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingWorker;

import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.EntryEndComparator;
import jp.elvera.framework.model.EntryStartComparator;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.plugins.common.SearchModeKind;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.stat.descriptive.rank.Median;

class RegionSummarizer {

  /**
   * Selects the search: UPSTREAM and DOWNSTREAM run findNearby, OVERLAPPING runs findOverlaps and
   * BIN runs findBins; the switches in both build methods have no other case.
   */
  private FilterKind filterKind;

  /**
   * 選択中の<b>Source Track</b> に対応するデータ．
   */
  private final IGenomeTable sourceTable;

  /**
   * 選択中の<b>Target Track</b> に対応するデータ．
   * <code>null</code>のこともある．
   */
  private final IGenomeTable targetTable;

  /**
   * 配列取得モード．
   */
  private final SearchModeKind searchMode;

  /**
   * 上流/下流領域の長さ．
   */
  private final int upstreamLength;

  /**
   * 領域の両端に付け加える長さ．
   */
  private final int flankLength;

  /**
   * collapse 方法．
   */
  private final SummaryMethod aggregate;

  /**
   * 鎖情報それぞれに対する処理．
   */
  private final StrandTreat strandTreat;

  /**
   * 重みの有無．
   */
  private final boolean weighted;

  /**
   * ビンのサイズ．
   */
  private final int binSize;

  /**
   * {@link IRegion}が複数であるか否か．
   */
  private final boolean multiple;

  /**
   * 処理対象となる{@link IRegion}のインスタンス．
   * {@link #multiple}が<code>true</code>のときに使われる．
   */
  private final IRegion[] regions;

  /**
   * {@link IRegion}の名前．
   * {@link #multiple}が<code>true</code>のときにのみ使われる．
   */
  private final String name;

  /**
   * 重なり領域または上流/下流領域のID．
   */
  private int idCounter;

  /**
   * 探査の際に比較のスタート位置を動かさないための作業用カウンタ．
   */
  private int cursor;

  /**
   * 中央値の計算に利用する．
   * 一度要求された場合にのみ，インスタンスが生成される．
   */
  private Median median;

  /**
   * 現在動作しているスレッドのオブジェクト．
   */
  private SwingWorker worker;

  /**
   * コンストラクタ．
   *
   * @param source
   * @param target
   */
  public RegionSummarizer(FilterKind kind, IGenomeTable source, IGenomeTable target, boolean multi,
      IRegion[] regions, String name, SearchModeKind searchMode, int upstream, int flank, SummaryMethod aggregate,
      boolean weighted, StrandTreat strandTreat, int bin) {
    filterKind = kind;
    sourceTable = source;
    targetTable = target;
    multiple = multi;
    this.regions = regions;
    this.name = name;
    this.searchMode = searchMode;
    upstreamLength = upstream;
    flankLength = flank;
    this.aggregate = aggregate;
    this.weighted = weighted;
    this.strandTreat = strandTreat;
    binSize = bin;
  }

  /**
   * ワーカーをセットする．
   *
   * @param w
   */
  public void setWorker(final SwingWorker w) {
    // Called from the RegionWorker and RegionListWorker constructors; while no worker is set, the
    // cancellation checks in the search loops are skipped.
    worker = w;
  }

  /**
   * 選択されたSourceトラックに対応するデータを取得する．
   *
   * @return Sourceトラックに対応する{@link IGenomeTable}
   */
  public IGenomeTable getSourceTable() {
    return sourceTable;
  }

  /**
   * 選択されたTargetトラックに対応するデータを取得する．
   *
   * @return Targetトラックに対応する{@link IGenomeTable}
   */
  public IGenomeTable getTargetTable() {
    return targetTable;
  }

  public SearchModeKind getSearchMode() {
    return searchMode;
  }

  public int getUpstreamLength() {
    return upstreamLength;
  }

  public int getFlankLength() {
    return flankLength;
  }

  public SummaryMethod getAggregate() {
    return aggregate;
  }

  public StrandTreat getStrandTreat() {
    return strandTreat;
  }

  public int getBinSize() {
    return binSize;
  }

  public boolean isMultiple() {
    return multiple;
  }

  public IRegion[] getRegions() {
    return regions;
  }

  public String getName() {
    return name;
  }

  /**
   * アノテーション領域をSourceトラックとTargetトラックの領域から重なっている部分もしくは上流領域もしくは下流領域を抜き出してリージョンを作成する．
   *
   * @return 作成したリージョン
   */
  IRegion buildOverlapRegion() {

    List entries = null;
    // Searches the whole target table once and wraps every hit in a single RegionImpl.
    switch (filterKind) {
      case UPSTREAM:
      case DOWNSTREAM:
        entries = findNearby(targetTable, filterKind);
        break;
      case OVERLAPPING:
        entries = findOverlaps(targetTable);
        break;
      case BIN:
        entries = findBins(targetTable);
        break;
    }
    final RegionImpl region = new RegionImpl();

    region.setEntries((IBiologicalEntry[]) entries.toArray(new IBiologicalEntry[0]));
    region.setValued(true);

    return region;
  }

  /**
   * 各リージョンについて，Sourceトラックの領域と重なっている部分もしくは上流領域もしくは下流領域を抜き出してリージョンを作成する．
   *
   * @return 作成したリージョンのリスト
   */
  List buildRegionList() {

    final List results = new ArrayList();
    // Each input region serves as the target table in turn, and since every search restarts its ID
    // numbering, IDs repeat across the returned regions.
    for (IRegion region : regions) {
      List regionEntries = null;
      switch (filterKind) {
        case UPSTREAM:
        case DOWNSTREAM:
          regionEntries = findNearby(region, filterKind);
          break;
        case OVERLAPPING:
          regionEntries = findOverlaps(region);
          break;
        case BIN:
          regionEntries = findBins(region);
          break;
      }

      final RegionImpl impl = new RegionImpl();
      // Results keep the input region's name and order, so each output can be matched to its
      // input.
      impl.setName(region.getName());
      impl.setEntries((IBiologicalEntry[]) regionEntries.toArray(new IBiologicalEntry[0]));
      impl.setValued(true);

      results.add(impl);
    }

    return results;
  }

  /**
   * SourceトラックとTargetトラックの領域について，上流/下流の領域とtarget領域とが重なっている部分を抜き出したデータを作成する．
   *
   * @return SourceトラックとTargetトラックの領域で重なっている箇所を抜き出したデータ
   */
  private List findNearby(IGenomeTable targetGenomeTable, FilterKind region) {
    List entries = new ArrayList();
    // Output entries are numbered ID1, ID2 and so on, restarting on every call.
    idCounter = 1;

    // Only chromosomes listed by the source table are searched.
    final String[] chroms = sourceTable.getChroms();
    for (String chrom : chroms) {
      final IBiologicalEntry[] sourceEntries = sourceTable.getEntries(chrom);
      final Map sors = splitByStrand(sourceEntries);

      // Under StrandTreat.IGNORE all of the chromosome's target entries sit under the single
      // UNKNOWN key; otherwise they are split into PLUS, MINUS and UNKNOWN groups.
      final Map tors = getStrandedEntries(targetGenomeTable, strandTreat, chrom);

      // Which side of the source the window lies on depends on strand, so only plus and minus
      // sources are searched here; sources with any other strand produce no entries.
      final IChrom.Strand[] strands = new IChrom.Strand[] {IChrom.Strand.PLUS, IChrom.Strand.MINUS};
      for (IChrom.Strand strand : strands) {
        IBiologicalEntry[] sources = (IBiologicalEntry[]) sors.get(strand);

        // Sources are ordered by the edge their window is anchored to: start for plus upstream and
        // minus downstream, end otherwise.
        final Comparator comparator = chooseComparator(region, strand);
        Arrays.sort(sources, comparator);

        for (Iterator i = tors.entrySet().iterator(); i.hasNext();) {
          Map.Entry entry = (Map.Entry) i.next();
          IChrom.Strand targetStrand = (IChrom.Strand) entry.getKey();
          // Under CONSIDER a source meets only targets on its own strand; under IGNORE the single
          // UNKNOWN group is searched for both source strands.
          if ((strandTreat == StrandTreat.CONSIDER) && (!(strand.equals(targetStrand)))) {
            continue;
          }

          final IBiologicalEntry[] targets = (IBiologicalEntry[]) entry.getValue();
          // ArrayUtils.isEmpty is true for null as well as zero-length arrays, so both are
          // skipped.
          if (ArrayUtils.isEmpty(targets)) {
            continue;
          }

          // makeOverlapEntry scans from the cursor and stops at the first target starting past the
          // window, which is correct only when the targets are sorted by start.
          Arrays.sort(targets, new EntryStartComparator());

          // The cursor is reset once per target group and carries over between sources, except in
          // block mode, where it resets for every source. Otherwise each search starts at the first
          // target that matched the previous source.
          cursor = 0;
          for (IBiologicalEntry source : sources) {
            // On cancellation the entries built so far are returned.
            if ((worker != null) && (worker.isCancelled())) {
              return entries;
            }
            // -1 marks an unknown position
            if (source.getStart() == -1) {
              continue;
            }

            if (searchMode == SearchModeKind.BLOCKS) {
              cursor = 0;
              // Block coordinates are offsets from the source start, so each block gets its own
              // window. For example, a source at 1000 with a block starting at offset 0 gets the
              // upstream plus window 490 to 1009 when upstream is 500 and flank is 10.
              final int sourceStart = source.getStart();
              final IBiologicalEntry.IBlock[] blocks = source.getBlocks();
              for (IBiologicalEntry.IBlock block : blocks) {
                int start = 0;
                int end = 0;
                if (((region == FilterKind.UPSTREAM) && (strand == IChrom.Strand.PLUS))
                    || ((region == FilterKind.DOWNSTREAM) && (strand == IChrom.Strand.MINUS))) {
                  start = sourceStart + block.getStart() - upstreamLength - flankLength;
                  end = sourceStart + block.getStart() + flankLength - 1;
                } else {
                  start = sourceStart + block.getEnd() - flankLength + 1;
                  end = sourceStart + block.getEnd() + upstreamLength + flankLength;
                }
                IBiologicalEntry entry2 = makeOverlapEntry(targets, start, end, chrom, strand);
                if (entry2 != null) {
                  entries.add(entry2);
                }
              }
            } else {
              final int sourceStart = 0;
              final int sourceEnd = 0;
              int start = 0;
              int end = 0;
              if (((region == FilterKind.UPSTREAM) && (strand == IChrom.Strand.PLUS))
                  || ((region == FilterKind.DOWNSTREAM) && (strand == IChrom.Strand.MINUS))) {
                // Upstream on plus, or downstream on minus, lies before the start: with start
                // 1000, upstream 500 and flank 10 the window is 490 to 1009, reaching flank bases
                // into the source.
                start = source.getStart() - upstreamLength - flankLength;
                end = source.getStart() + flankLength - 1;
              } else {
                // The other side lies after the end: with end 2000, upstream 500 and flank 10 the
                // window is 1991 to 2510.
                start = source.getEnd() - flankLength + 1;
                end = source.getEnd() + upstreamLength + flankLength;
              }
              IBiologicalEntry entry2 = makeOverlapEntry(targets, start, end, chrom, strand);
              if (entry2 != null) {
                entries.add(entry2);
              }
            }
          }
        }
      }
    }

    return entries;
  }

  /**
   * 上流/下流領域に基づくエントリーを取り出す場合，対応するエントリーをソートする際の比較器を選択する．
   * 上流と鎖によって，比較の基準とする{@link IBiologicalEntry}インスタンスのメソッドが異なる．
   *
   * @param region
   *          {@link FilterKind#UPSTREAM}か{@link FilterKind#DOWNSTREAM}のいずれか
   * @param strand
   *          順鎖または逆鎖の値
   * @return ソートする際に使われる比較器のインスタンス．
   */
  private Comparator chooseComparator(FilterKind region, IChrom.Strand strand) {
    Comparator comparator;
    if (((region == FilterKind.UPSTREAM) && (strand == IChrom.Strand.PLUS))
        || ((region == FilterKind.DOWNSTREAM) && (strand == IChrom.Strand.MINUS))) {
      comparator = new EntryStartComparator();
    } else {
      comparator = new EntryEndComparator();
    }
    return comparator;
  }

  /**
   * SourceトラックとTargetトラックの領域について，両者が重なっている部分を抜き出したデータを作成する．
   *
   * @return SourceトラックとTargetトラックの領域で重なっている箇所を抜き出したデータ
   */
  private List findOverlaps(IGenomeTable targetGenomeTable) {
    List entries = new ArrayList();
    idCounter = 1;

    final String[] chroms = sourceTable.getChroms();
    for (String chrom : chroms) {
      final IBiologicalEntry[] sourceEntries = sourceTable.getEntries(chrom);

      final Map sors = splitByStrand(sourceEntries);
      final Map tors = getStrandedEntries(targetGenomeTable, strandTreat, chrom);

      // Unlike findNearby, every strand value the enum defines is searched, so sources of unknown
      // strand also produce entries.
      final IChrom.Strand[] strands = IChrom.Strand.values();
      for (IChrom.Strand strand : strands) {
        final IBiologicalEntry[] sources = (IBiologicalEntry[]) sors.get(strand);
        Arrays.sort(sources, new EntryStartComparator());

        for (Iterator i = tors.entrySet().iterator(); i.hasNext();) {
          Map.Entry entry = (Map.Entry) i.next();
          IChrom.Strand targetStrand = (IChrom.Strand) entry.getKey();
          if ((strandTreat == StrandTreat.CONSIDER) && (!(strand.equals(targetStrand)))) {
            continue;
          }

          final IBiologicalEntry[] targets = (IBiologicalEntry[]) entry.getValue();
          if (ArrayUtils.isEmpty(targets)) {
            continue;
          }

          Arrays.sort(targets, new EntryStartComparator());

          for (IBiologicalEntry source : sources) {
            if ((worker != null) && (worker.isCancelled())) {
              return entries;
            }
            // The cursor restarts for every source, so each source scans its targets from the
            // first one; only the blocks of one source share a cursor.
            cursor = 0;
            // -1 marks an unknown position
            if (source.getStart() == -1) {
              continue;
            }
            if (searchMode == SearchModeKind.BLOCKS) {
              final int sourceStart = source.getStart();
              final IBiologicalEntry.IBlock[] blocks = source.getBlocks();
              for (IBiologicalEntry.IBlock block : blocks) {
                // Each block's window is its absolute span widened by flankLength on both sides: a
                // source at 1000 with a block from 0 to 99 and flank 10 gives 990 to 1109.
                IBiologicalEntry entry2 = makeOverlapEntry(targets, sourceStart + block.getStart() - flankLength,
                    sourceStart + block.getEnd() + flankLength, chrom, strand);
                if (entry2 != null) {
                  entries.add(entry2);
                }
              }
            } else {
              // Whole-source window: start 1000, end 2000 and flank 10 give 990 to 2010.
              IBiologicalEntry entry2 = makeOverlapEntry(targets, source.getStart() - flankLength, source.getEnd()
                  + flankLength, chrom, strand);
              if (entry2 != null) {
                entries.add(entry2);
              }
            }

          }
        }
      }
    }

    return entries;
  }

  /**
   * 引数に渡された情報を元にリージョンに含まれる新規の領域のデータを作成する．
   * このメソッドの前提として，エントリーの情報はスタート位置でソートされている必要がある．
   *
   * @param targets
   *          重なりのあるエントリーを検索する対象となるエントリーの集合
   * @param subStart
   *          領域の始点
   * @param subEnd
   *          領域の終点
   * @param chrom
   *          染色体の名前
   * @param strand
   *          鎖情報
   */
  private IBiologicalEntry makeOverlapEntry(IBiologicalEntry[] targets, int subStart, int subEnd, String chrom,
      IChrom.Strand strand) {
    float score = Float.NaN;

    List list = new ArrayList();

    boolean isFirst = true;
    // Targets before the cursor are never looked at, so callers must present windows in increasing
    // order or reset the cursor.
    for (int i = cursor; i < targets.length; i++) {
      IBiologicalEntry target = targets[i];
      // Targets with an unknown start or end are passed over without ending the scan.
      if ((target.getStart() == -1)
          || (target.getEnd() == -1)) {
        continue;
      }
      // Closed-interval overlap test: target 100-200 overlaps window 200-300 because 100 <= 300
      // and 200 <= 200.
      if ((target.getStart() <= subEnd) && (subStart <= (target.getEnd()))) {
        list.add(target);

        // The cursor moves to the first overlapping target, so the next window begins its scan
        // there.
        if (isFirst) {
          cursor = i;
          isFirst = false;
        }
      } else if (target.getStart() > subEnd) {
        // Since targets are start-sorted, once one starts past the window no later one can overlap
        // it.
        break;
      }
    }

    if (list.size() > 0) {
      score = scoreOf(list, subStart, subEnd);

      // The new entry covers the whole window rather than just the hits, and idCounter advances
      // only when an entry is made.
      return new BiologicalEntry("ID" + idCounter++, chrom, subStart, subEnd, chrom, score, strand, null);
    }

    return null;
  }

  /**
   * {@link IGenomeTable}の情報から鎖のタイプに応じて，扱うエントリーを取り出す．
   *
   * @param treat
   *          鎖情報の扱い方．{@link StrandTreat#IGNORE}の場合は鎖を区別しない
   * @param chrom
   *          取り出すエントリーの染色体の名前
   * @return 鎖ごとのエントリー
   */
  private Map getStrandedEntries(IGenomeTable targetGenomeTable, StrandTreat treat, String chrom) {
    Map tors = null;
    if (treat == StrandTreat.IGNORE) {
      tors = new HashMap();
      tors.put(IChrom.Strand.UNKNOWN, targetGenomeTable.getEntries(chrom));
    } else {
      tors = splitByStrand(targetGenomeTable.getEntries(chrom));
    }
    return tors;
  }

  /**
   * Targetのエントリーを{@link #binSize}ごとのビンに分割し，
   * ビンごとにスコアを集計したデータを作成する．
   *
   * @return ビンごとのエントリー
   */
  private List findBins(IGenomeTable targetGenomeTable) {
    List results = new ArrayList();

    // This local counter hides the field, so bin IDs are plain numbers starting at 1 on each call
    // and the field is left untouched.
    int idCounter = 0;
    final String[] chroms = targetGenomeTable.getChroms();
    for (String chrom : chroms) {
      // Bins are formed per target chromosome and per strand group, so hits from different strand
      // groups are never pooled.
      final Set strands = getStrandedEntries(targetGenomeTable, strandTreat, chrom).entrySet();
      for (Iterator i = strands.iterator(); i.hasNext();) {
        if ((worker != null) && (worker.isCancelled())) {
          return results;
        }

        final Map.Entry entry = (Map.Entry) i.next();
        final IChrom.Strand strand = (IChrom.Strand) entry.getKey();
        final IBiologicalEntry[] targets = (IBiologicalEntry[]) entry.getValue();

        // Maps each bin interval to the targets touching it; a target spanning several bins is
        // added to each of them.
        final Map data = new HashMap();
        for (IBiologicalEntry t : targets) {
          int start = t.getStart();
          int end = t.getEnd();

          // -1 marks an unknown position
          if (start == -1) {
            continue;
          }
          // An entry starting at 0 also gets a bucket for its exact span, because the bin
          // arithmetic below maps start 0 to the bin beginning at 1.
          if (start == 0) {
            BiologicalInterval be = new BiologicalInterval(this, chrom, start, end);

            List l = (List) data.get(be);
            if (l == null) {
              l = new ArrayList();
              data.put(be, l);
            }
            l.add(t);
          }

          // With binSize 100, start 150 and end 320 give binStart 101 and binEnd 400, so the loop
          // fills 101-200, 201-300 and 301-400.
          int binStart = binStart(start, binSize);
          final int binEnd = binEnd(end, binSize);
          while (true) {
            // binStart is always 1 plus a multiple of binSize, so binEnd2 is a multiple of binSize
            // and reaches binEnd when end is at least start. Otherwise, e.g. start 0 and end 0,
            // the first bin is already past binEnd and is the only one.
            final int binEnd2 = binStart + binSize - 1;
            BiologicalInterval be = new BiologicalInterval(this, chrom, binStart, binEnd2);

            List l = (List) data.get(be);
            if (l == null) {
              l = new ArrayList();
              data.put(be, l);
            }
            l.add(t);

            if (binEnd2 >= binEnd) {
              break;
            }

            binStart += binSize;
          }
        }

        // Each bin becomes one entry scored over its full span, in HashMap iteration order rather
        // than position order.
        for (Iterator j = data.entrySet().iterator(); j.hasNext();) {
          final Map.Entry	entry2	= (Map.Entry) j.next();
          BiologicalInterval be = (BiologicalInterval) entry2.getKey();
          List l = (List) entry2.getValue();

          final float score = scoreOf(l, be.getStart(), be.getEnd());
          // Bin entries carry an empty block array, whereas makeOverlapEntry passes null.
          BiologicalEntry be2 = new BiologicalEntry(String.valueOf(++idCounter), chrom, be.getStart(), be.getEnd(), be
              .getName(), score, strand, new Block[0]);

          results.add(be2);
        }
      }
    }

    return results;
  }

  /**
   * 対象となるエントリーの集合から{@link #aggregate}と{@link #weighted}に従ってスコアの計算を行う．
   *
   * @param list
   *          取り出しの対象となるエントリーのリスト
   * @param binStart
   *          領域の始点の座標
   * @param binEnd
   *          領域の終点の座標
   * @return エントリーのスコア計算によって求められたscore
   */
  private float scoreOf(List list, int binStart, int binEnd) {
    // With weighting, each score is scaled by the share of the window it covers; otherwise all
    // scores count equally.
    if (weighted) {
      return weightedScore(list, binStart, binEnd);
    }

    return aggregateScores(list);
  }

  private float aggregateScores(List list) {
    switch (aggregate) {
      case COUNT:
        // COUNT counts every entry, including those whose score is NaN or infinite.
        return list.size();
      case SUM:
      case MEAN:
        float sum = 0;
        int count = 0;
        for( Iterator i = list.iterator(); i.hasNext(); ){
          IBiologicalEntry entry = (IBiologicalEntry) i.next();
          float score = entry.getScore();
          // NaN and infinite scores are left out of sums, means and medians: scores 2, NaN and 4
          // give SUM 6, MEAN 3 and MEDIAN 3.
          if( Float.isNaN(score) || Float.isInfinite(score) ){
            continue;
          }
          count++;
          sum += score;
        }
        // Having no usable score yields NaN rather than 0.
        if( count == 0 ){
          return Float.NaN;
        }
        if( aggregate == SummaryMethod.MEAN ){
          return sum / count;

        }
        return sum;
      case MEDIAN:
        count = 0;
        // The buffer is sized for every entry, but only the first count slots are filled and
        // passed to the median.
        final double[] valueBuf = new double[list.size()];
        for( Iterator i = list.iterator(); i.hasNext(); ){
          IBiologicalEntry entry = (IBiologicalEntry) i.next();
          float score = entry.getScore();
          if( Float.isNaN(score) || Float.isInfinite(score) ){
            continue;
          }
          valueBuf[count++] = score;
        }
        if( count == 0 ){
          return Float.NaN;
        }
        return (float) getMedian().evaluate(valueBuf, 0, count);
      default:
        // Any other summary method yields NaN here, while the weighted path throws instead.
        return Float.NaN;
    }
  }

  /**
   * 重み付きスコアの計算を行う．
   * 各 <code>entry</code> の重みは，<code>entry</code> と
   * <code>binStart</code>～<code>binEnd</code> の領域との重なりの長さを領域の全長で割った値である．
   * <ul>
   * <li> <code>COUNT</code> 重みの合計値を出力とする．</li>
   * <li> <code>SUM</code> 各 <code>entry</code> のスコアに重みを掛けたものの合計値を出力とする．</li>
   * <li> <code>MEAN</code> <code>SUM</code> の結果をエントリー数で割った値を出力とする．</li>
   * <li> <code>MEDIAN</code> 各 <code>entry</code> のスコアに重みを掛けた値の中央値を出力とする．</li>
   * </ul>
   *
   * @param list
   *          取り出しの対象となるエントリーのリスト
   * @param binStart
   *          リージョンの始点
   * @param binEnd
   *          リージョンの終点
   * @return 計算したスコア．
   *         有効なスコアがなかった場合は {@link Float#NaN}
   */
  private float weightedScore(List list, int binStart, int binEnd) {
    // Window length counting both ends, so 101 to 200 is 100.
    final int size = binEnd - binStart + 1;
    int count = 0;

    final double[] valueBuf = new double[list.size()];
    double sum = 0.0D;
    double totalWeight = 0.0D;
    for (Iterator iter = list.iterator(); iter.hasNext();) {
      final IBiologicalEntry entry = (IBiologicalEntry) iter.next();
      float score = entry.getScore();
      if (Float.isNaN(score) || Float.isInfinite(score)) {
        continue;
      }

      // The entry is clipped to the window, so the weight is the number of overlapping bases.
      int weightStart = entry.getStart();
      if (weightStart < binStart) {
        weightStart = binStart;
      }
      int weightEnd = entry.getEnd();
      if (weightEnd > binEnd) {
        weightEnd = binEnd;
      }
      final int weight = weightEnd - weightStart + 1;

      // For example, window 101-200 and an entry at 150-250 with score 4 overlap by 51 bases,
      // giving weight 0.51 and value 2.04.
      valueBuf[count++ ] = ((double) score) * weight / size;

      sum += ((double) score) * weight / size;
      // Weighted COUNT sums these fractions, and only over entries with a usable score, unlike the
      // unweighted count.
      totalWeight += ((double) weight) / size;
    }

    if (count == 0) {
      return Float.NaN;
    }

    switch (aggregate) {
    case COUNT:
      return (float) totalWeight;
    case MEDIAN:
      return (float) getMedian().evaluate(valueBuf, 0, count);
    case MEAN:
      // The cast applies to sum before the division, so the mean is sum divided by the number of
      // scored entries.
      return (float) sum / count;
    case SUM:
      return (float) sum;
    default:
      throw new UnsupportedOperationException(aggregate + "is not supported.");
    }
  }

  /**
   * {@link Median}のインスタンスを返す．
   * 初めて要求されたときにのみ生成し，以後は同じインスタンスを再利用する．
   *
   * @return {@link Median}のインスタンス
   */
  private Median getMedian() {
    if (median == null) {
      median = new Median();
    }

    return median;
  }

  /**
   * 引数として渡された{@link IBiologicalEntry}の集合を鎖ごとに異なる集合に分離する．
   * 鎖のタイプはそれぞれ順鎖，逆鎖，鎖情報無しであり，
   * これらと結びつく{@link IBiologicalEntry}の集合を{@link Map}のオブジェクトとして返す．
   *
   * @param entries
   *          分離するエントリーのインスタンス
   * @return 鎖情報にマッピングされたエントリーを{@link Map}形式で保持するクラスのインスタンス
   */
  private Map splitByStrand(IBiologicalEntry[] entries) {
    // The result always holds all three keys, with empty arrays for absent strands, so callers can
    // read any key without a null check.
    Map results = new HashMap();

    List plus = new ArrayList();
    List minus = new ArrayList();
    List unknown = new ArrayList();

    for (IBiologicalEntry entry : entries) {
      switch (entry.getStrand()) {
      case PLUS:
        plus.add(entry);
        break;
      case MINUS:
        minus.add(entry);
        break;
      // Any strand other than PLUS or MINUS is grouped as UNKNOWN.
      default:
        unknown.add(entry);
      }
    }

    results.put(IChrom.Strand.PLUS, plus.toArray(new IBiologicalEntry[0]));
    results.put(IChrom.Strand.MINUS, minus.toArray(new IBiologicalEntry[0]));
    results.put(IChrom.Strand.UNKNOWN, unknown.toArray(new IBiologicalEntry[0]));

    return results;
  }

  /**
   * 簡易的にビンのスタート位置を返す．
   *
   * @param position
   *          エントリーのスタート位置
   * @return ビンのスタート
   */
  private static int binStart(int position, int binSize) {
    // Returns the 1-based start of the bin holding position: with binSize 100, 250 gives 250 - 49
    // = 201 and 100 gives 1; for 0, Java's remainder of -1 is -1, so the result is 1.
    return position - (position - 1) % binSize;
  }

  /**
   * 簡易的にビンの終了位置を返すメソッド．
   * <code>position</code> がビンサイズの倍数であればそのまま返し，
   * そうでなければ次のビンサイズの倍数に切り上げる．
   *
   * @param position
   *          エントリーの終了位置
   * @return ビンの終点位置
   */
  private static int binEnd(int position, int binSize) {
    if (position % binSize == 0) {
      return position;
    }
    // Rounds up to the next multiple: with binSize 100, 250 gives 300, while 300 is returned
    // unchanged by the branch above.
    return binSize * (position / binSize + 1);
  }

}
