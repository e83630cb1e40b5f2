/*
 * Holds biological entries grouped by chromosome and answers lookups by ID, by chromosome and by
 * coordinate range. setEntries rebuilds both maps together, the per-chromosome entry lists and a
 * range from 0 to the largest end per chromosome, and getChroms, getStartEnd and every getEntries
 * variant read from that shared state. dispose empties it and is also reached through the
 * finalizer guardian when the table is collected. Column definitions and column data are not held
 * here; each call fetches them through a DAO keyed by the table ID.
 */
package jp.elvera.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import jp.elvera.dao.BiologicalTableDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.framework.model.AbstractModel;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.EntryEndComparator;
import jp.elvera.framework.model.EntryStartComparator;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalTable;

import org.apache.commons.lang.Validate;

/**
 * IBiologicalTableの実装クラス。
 *
 */
public class BiologicalTableImpl extends AbstractModel implements IBiologicalTable {

    /**
     * 空のエントリ列の実体。
     */
    private static final IBiologicalEntry[] EMPTY_ARRAY = {};

    private static final Logger LOGGER = Logger.getLogger(BiologicalTableImpl.class.getName());

    /**
     * エントリ選択モデル。
     */
    private BiologicalEntrySelectionModel selectionModel;

    /**
     * 染色体ID x エントリ
     */
    private final Map<String, List<IBiologicalEntry>> entriesByChrom;

    /**
     * 染色体ID x 最初から最後までの染色体情報
     */
    private final Map<String, ChromPosition> startEndsByChrom;

    /**
     * ファイナライザ保護機構
     */
    @SuppressWarnings("unused")
    private final transient Object finalizerGuardian = new Object() {

        // The guardian is an inner object, so its finalize runs when the enclosing table becomes
        // unreachable, and dispose is called even if a subclass overrides finalize without calling
        // super.
        @Override
        protected void finalize() throws Throwable {
            LOGGER.finest(getNameForLog() + " is going to be finalized.");
            dispose();
        }
    };

    /**
     * 新しいBiologicalTableを作成する.
     */
    public BiologicalTableImpl() {
        entriesByChrom = new HashMap<>();
        startEndsByChrom = new HashMap<>();
    }

    @Override
    public String[] getChroms() {
        // Order follows HashMap iteration and is not sorted.
        return entriesByChrom.keySet().toArray(new String[0]);
    }

    @Override
    public ChromPosition getStartEnd(String chromName) {
        return startEndsByChrom.get(chromName);
    }

    @Override
    public IBiologicalEntry getEntry(String entryID) {
        Validate.notEmpty(entryID, "entryID is null or empty");
        // Linear search over every chromosome; with duplicate IDs the first match in HashMap
        // iteration order is returned.
        for (Map.Entry<String, List<IBiologicalEntry>> e : entriesByChrom.entrySet()) {
            List<IBiologicalEntry> entryList = e.getValue();
            for (IBiologicalEntry entry : entryList) {
                if (entryID.equals(entry.getID())) {
                    return entry;
                }
            }
        }
        return null;
    }

    @Override
    public IBiologicalEntry[] getEntries(String[] entryIDs) {
        Validate.notEmpty(entryIDs, "entryIDs is null or empty");

        // IDの存在確認用のSet
        Set<String> IDSet = new HashSet<>(Arrays.asList(entryIDs));
        Set<IBiologicalEntry> entrySet = new HashSet<>();
        for (Map.Entry<String, List<IBiologicalEntry>> e : entriesByChrom.entrySet()) {
            List<IBiologicalEntry> entryList = e.getValue();
            for (IBiologicalEntry entry : entryList) {
                if (IDSet.contains(entry.getID())) {
                    entrySet.add(entry);
                }
            }
        }
        // Result order is HashSet order; IDs that match nothing are simply absent, so the array
        // can be shorter than entryIDs or empty.
        return entrySet.toArray(EMPTY_ARRAY);
    }

    /**
     * 指定した染色体IDに対応する生物学的エントリ列を取得する。
     *
     * @see #getStartEnd(String)
     * @param chromName 染色体ID
     * @return エントリ列
     */
    public IBiologicalEntry[] getEntries(String chromName) {
        if (entriesByChrom.containsKey(chromName)) {
            return entriesByChrom.get(chromName).toArray(EMPTY_ARRAY);
        }
        // An unknown chromosome gives the shared empty array instead of null.
        return EMPTY_ARRAY;
    }

    @Override
    public IBiologicalEntry[] getEntries(ChromPosition chromPosition) {
        Validate.notNull(chromPosition, "chromPosition is null");

        String chrom = chromPosition.getChrom();
        Collection<IBiologicalEntry> entries = entriesByChrom.get(chrom);
        TreeSet<IBiologicalEntry> startSet = new TreeSet<>(new EntryStartComparator());
        TreeSet<IBiologicalEntry> endSet = new TreeSet<>(new EntryEndComparator());
        // TODO AddAll on every invocation of this method.
        // It may take a long time to create search data.
        if (entries != null) {
            // Both ordered copies are rebuilt from the chromosome's list on each call; an unknown
            // chromosome leaves them empty, so the result is empty.
            startSet.addAll(entries);
            endSet.addAll(entries);
        }
        int start = chromPosition.getStart();
        int end = chromPosition.getEnd();
        // Zero-length probe entries at the query's start and end serve as bounds for the
        // ordered-set views below.
        IBiologicalEntry fromElement = new BiologicalEntry(chrom, start, start);
        IBiologicalEntry toElement = new BiologicalEntry(chrom, end, end);
        // headSetはtoElementより小さい要素で、かつtoElementを含む Set
        Set<IBiologicalEntry> headSet = startSet.headSet(toElement, true);
        // tailSetはfromElementより大きい要素で、かつfromElementを含む Set
        Set<IBiologicalEntry> tailSet = endSet.tailSet(fromElement, true);
        // Keeps only entries present in both views: at or before the end probe in the start
        // ordering and at or after the start probe in the end ordering.
        List<IBiologicalEntry> resultList = new ArrayList<>(headSet);
        // 2つのSetをぶつけて両方にあるものだけを取り出す
        resultList.retainAll(tailSet);
        // 染色体番号, startでソート
        Collections.sort(resultList, new EntryStartComparator());
        return resultList.toArray(EMPTY_ARRAY);
    }

    @Override
    public IBiologicalEntry[] getEntries() {
        List<IBiologicalEntry> entryList = new ArrayList<>();
        for (String chromName : getChroms()) {
            for (IBiologicalEntry entry : getEntries(chromName)) {
                entryList.add(entry);
            }
        }
        // Entries from all chromosomes are merged and re-sorted with the start comparator, so the
        // result does not depend on HashMap order.
        Collections.sort(entryList, new EntryStartComparator());
        return entryList.toArray(EMPTY_ARRAY);
    }

    @Override
    public BiologicalEntrySelectionModel getSelectionModel() {
        // Created lazily on first request and then reused; dispose clears its selection but keeps
        // the instance.
        if (selectionModel == null) {
            selectionModel = new BiologicalEntrySelectionModel();
        }
        return selectionModel;
    }

    /**
     * 生物学的エントリ列を設定する。
     *
     * @param entries エントリ列
     */
    public void setEntries(IBiologicalEntry[] entries) {
        // Both maps are cleared first, so each call replaces the whole content rather than adding
        // to it.
        entriesByChrom.clear();
        startEndsByChrom.clear();
        Map<String, Integer> maxsByChrom = new HashMap<>();
        /*
         * 染色体ごとにエントリを振り分け、最大のend座標を求める。
         */
        for (IBiologicalEntry entry : entries) {
            String chrom = entry.getChrom();
            int end = entry.getEnd();
            if (!entriesByChrom.containsKey(chrom)) {
                entriesByChrom.put(chrom, new ArrayList<IBiologicalEntry>());
            }
            entriesByChrom.get(chrom).add(entry);
            if (!maxsByChrom.containsKey(chrom)) {
                // Seeding with 1 gives each chromosome a range end of at least 1: ends 50 and 300
                // on chr1 store chr1 0..300, while a chromosome whose entries all end at 0 gets
                // 0..1.
                maxsByChrom.put(chrom, 1);
            }
            int max = maxsByChrom.get(chrom);
            maxsByChrom.put(chrom, Math.max(end, max));
        }
        // 染色体ごとの範囲を設定
        for (Map.Entry<String, Integer> e : maxsByChrom.entrySet()) {
            String chrom = e.getKey();
            Integer max = e.getValue();
            // Every range starts at 0 regardless of the smallest entry start.
            startEndsByChrom.put(chrom, new ChromPosition(chrom, 0, max));
        }
    }

    /**
     * このBiologicalTableが持つリソースを解放する。
     */
    public void dispose() {
        if (!entriesByChrom.isEmpty()) {
            entriesByChrom.clear();
        }
        if (!startEndsByChrom.isEmpty()) {
            startEndsByChrom.clear();
        }
        // The selection model is only cleared, not dropped, so later getSelectionModel calls
        // return the same object.
        if (selectionModel != null) {
            selectionModel.clearSelection();
        }
    }

    public ColumnModel[] getColumns() {
        ColumnModel[] columns = {};
        BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();
        // Closing in finally releases the DAO whether selectColumns returns or throws.
        try {
            dao.open();
            return dao.selectColumns(getID());
        } finally {
            dao.close();
        }
    }

    public ColumnDataMap getColumnDataMap(String[] columnIDs) {
        BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();
        try {
            // Here open and close take the table ID, unlike getColumns, and close still runs when
            // getData throws.
            dao.open(getID());
            return dao.getData(getID(), columnIDs);
        } finally {
            dao.close(getID());
        }
    }
}
