/*
 * Keeps one series in memory and writes it through DAOs. The series holds a tree of items
 * (measurement lists, profiles, datasets, sample groups, clustered trees and pathways) under one
 * series node, soft-reference caches keyed by item ID, and sample, parameter and flag data that
 * are loaded on first use. Getters try the cache first, then check the tree for a node unless
 * evenRemoved is set, then load through a DAO and attach the item to this series. Add methods save
 * through saveData, which calls updateTree; remove methods call the DAO, clear selections, drop
 * the cache entry and detach the node; every change then writes the serialized tree with
 * saveTreeNode. The "All Measurements" list, the selection model and the platform object live in
 * static pools keyed by platform ID, shared by series of the same platform and released in
 * dispose. Chromosome range queries use two sorted copies of the all-measurements list plus two
 * small LRU caches.
 */
package jp.elvera.model;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import jp.elvera.dao.AnnotationsDao;
import jp.elvera.dao.AssociativeSampleSeriesDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.DatasetDao;
import jp.elvera.dao.EditFlagColumnDao;
import jp.elvera.dao.EditParameterColumnHeaderDao;
import jp.elvera.dao.EditParameterDataDao;
import jp.elvera.dao.IPathwayDao;
import jp.elvera.dao.MeasurementListDao;
import jp.elvera.dao.ProcessedSignalDataDao;
import jp.elvera.dao.ProfileDao;
import jp.elvera.dao.RawSampleDataDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.TreeDao;
import jp.elvera.framework.IIdentified;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.event.SampleGroupSelectionModel;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.math.NumberSeparator;
import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.AbstractDatasetElement;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.AbstractSeriesElement;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.IPlatform;
import jp.elvera.framework.model.IProfile;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleFlag;
import jp.elvera.framework.model.ISampleFlagMap;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISetupParameter;
import jp.elvera.framework.model.ITree;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;
import jp.elvera.framework.model.SignalAxisMap;
import jp.elvera.framework.model.SignalColorRangeMap;
import jp.elvera.ui.trashcan.TrashCanEvent;
import jp.elvera.ui.trashcan.TrashCanFacade;
import jp.elvera.ui.trashcan.TrashCanService;
import jp.elvera.ui.trashcan.TrashObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.LRUMap;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.math.NumberUtils;

/**
 * シリーズクラスです。
 * <p>
 * データセット、測定点リスト、プロファイル、Tree、サンプルなどの情報が含まれます。
 * </p>
 */
public class SeriesImpl extends AbstractSeries implements ISeries {

    /* サポートするプロパティ名 */
    public static final String PARAMETER_LIST_PROPERTY = "parameterList";
    public static final String SIGNAL_AXIS_MAP_PROPERTY = "signalAxisMap";
    public static final String SIGNAL_COLOR_RANGE_MAP_PROPERTY = "signalColorRangeMap";

    /* 解析プラットフォームプール。Platform IDでインスタンスをプールします。 */
    private static final Map<String, IPlatform> PLATFORM_POOL = new HashMap<>();

    /* 全測定点リストプール。Platform IDでインスタンスをプールします。 */
    private static final Map<String, IMeasurementList> ALL_MEASUREMENTS_POOL = new HashMap<>();

    /* 測定点選択モデル。Platform IDでインスタンスをプールします。 */
    private static final Map<String, MeasurementSelectionModel> SELECTION_MODEL_POOL = new HashMap<>();

    /* 複数のフラグ値を連結した文字列の区切り文字列です。 */
    private static final String FLAG_VALUE_DELIMITER = "///";
    private static final Logger LOGGER = Logger.getLogger(SeriesImpl.class.getName());

    /* 解析プラットフォームID */
    protected String platformID;

    /* 測定点IDカラムID、測定点IDを識別するカラムのIDです。 */
    protected String measurementIDColumnID;

    /* サンプルシグナルマップ、最初の取得時に読み込まれます。 */
    protected ISampleSignalMap sampleDataMap;

    /* ツリーノード */
    protected SeriesItemTreeNode treeNode;

    /* データセットキャッシュ */
    protected final transient Map<String, SoftReference<IDataset>> datasetsByID;

    /* MeasurementListキャッシュ */
    protected final transient Map<String, SoftReference<IMeasurementList>> measurementListsByID;

    /* プロファイルキャッシュ */
    protected final transient Map<String, SoftReference<IProfile>> profilesByID;

    /* Treeキャッシュ */
    protected final transient Map<String, SoftReference<ITree>> treesByID;

    /* Pathwayキャッシュ */
    protected final transient Map<String, SoftReference<IPathway>> pathwaysByID;

    /* データセットツリーで選択中のノード */
    protected SeriesItemTreeNode selectedDatasetTreeNode;

    /* 測定点リストで選択中のノード */
    protected SeriesItemTreeNode selectedMeasurementListTreeNode;

    /* プロファイルツリーで選択中のノード */
    protected SeriesItemTreeNode selectedProfileTreeNode;

    /* Tree ツリーで選択中のノード */
    protected SeriesItemTreeNode selectedTreeTreeNode;

    /* Pathway ツリーで選択中のノード */
    protected SeriesItemTreeNode selectedPathwayTreeNode;

    /* ツリーモデル */
    protected final DefaultTreeModel treeModel;

    /* setupファイル中のパラメータリスト */
    private List<SetupParameterImpl> parameterList;

    /* setupファイル中のサンプルリスト */
    private List<SampleImpl> sampleList;

    /* サンプルに付属する項目のリスト */
    protected List<FlagColumn> flagColumnList;

    /* 各サンプル、項目、測定結果の値のマップ */
    protected SampleFlagMapImpl flagValuesMap;

    /* インポートされたファイルのリスト */
    protected String[] files;
    /**
     * Free-text note for the series. setNote only changes this field, while updateNote also writes
     * it through SeriesDao.
     */
    protected String note;

    /**
     * Every measurement of the all-measurements list, ordered by chromosome, then start, then ID.
     * Filled only when this series builds that list from annotations, not when it takes it from
     * ALL_MEASUREMENTS_POOL. getAllMeasurementInChromPosition takes a headSet of it.
     */
    protected TreeSet<IMeasurement> chromStartSet;
    /**
     * The same measurements ordered by chromosome, then end, then ID.
     * getAllMeasurementInChromPosition takes a tailSet of it, and its intersection with the
     * start-ordered set gives the measurements that overlap a range.
     */
    protected TreeSet<IMeasurement> chromEndSet;
    /**
     * ID of the selected measurement list that the entries of measurementsInChromPositionMap were
     * built for. When getMeasurementInChromPosition sees a different selected ID it clears that
     * map before looking up a position.
     */
    private String measurementChromPositionMeasurementID;
    /**
     * Last result built by getMeasurementInChromPosition. The field is kept so that dispose can
     * clear the list.
     */
    private IMeasurementList measurementsInChromPosition;
    /**
     * Last result built by getAllMeasurementInChromPosition. Like the field above, it is kept so
     * that dispose can clear it.
     */
    private IMeasurementList allMeasurementsInChromPosition;
    /**
     * Maps a chromosome range to the selected list's measurements in that range. The map is an LRU
     * map with CHROM_POSITION_MAP_SIZE entries and soft values, so an entry can be evicted or
     * cleared by the collector; both cases lead to a rebuild.
     */
    private final transient Map<ChromPosition, SoftReference<IMeasurementList>> measurementsInChromPositionMap;
    /**
     * Maps a chromosome range to all measurements in that range. It has the same LRU size and soft
     * values as the map above, and it is filled by getAllMeasurementInChromPosition.
     */
    private final transient Map<ChromPosition, SoftReference<IMeasurementList>> allMeasurementsInChromPositionMap;
    /**
     * Capacity of both LRU maps. Once ten distinct positions are cached, adding an eleventh evicts
     * the least recently used one.
     */
    private static final int CHROM_POSITION_MAP_SIZE = 10;
    /**
     * Created on the first getSignalAxisMap call with this series as argument. dispose calls its
     * dispose and drops the reference.
     */
    private SignalAxisMap signalAxisMap;
    /**
     * Created on the first getSignalColorRangeMap call. dispose only drops the reference.
     */
    private SignalColorRangeMap signalColorRangeMap;

    /** 全メジャーメントリストが染色体位置情報を持っているか */
    private boolean hasChromPosition;

    /* インスタンスが回収される時にdispose()を呼び出します。 */
    private final transient Object finalizerGuardian = new Object() {
        // The anonymous object holds a reference to the enclosing series and becomes unreachable
        // with it. Its finalizer hands dispose() to the event dispatch thread, where the other
        // series use the shared pools and the series manager.
        @Override
        protected void finalize() throws Throwable {
            LOGGER.finest(SeriesImpl.this.getNameForLog() + " is going to be finalized.");
            // The bound method reference captures the series again, so it stays reachable until
            // the queued dispose has run.
            SwingUtilities.invokeLater(SeriesImpl.this::dispose);
            super.finalize();
        }
    };

    /**
     * コンストラクタです。
     */
    public SeriesImpl() {
        // The getters below address the children of this series node by index: 0 measurement
        // lists, 1 profiles, 2 datasets, 3 sample groups per dataset, 4 trees grouped per dataset,
        // 5 pathways. Adds, removals and lookups all depend on that order.
        treeNode = SeriesItemTreeSerializer.createDefaultTreeNode();
        datasetsByID = new HashMap<>();
        measurementListsByID = new HashMap<>();
        treesByID = new HashMap<>();
        profilesByID = new HashMap<>();
        pathwaysByID = new HashMap<>();

        // Structural changes made through insertNodeInto, removeNodeFromParent, nodeChanged and
        // nodeStructureChanged go through this model. Listeners registered with
        // addTreeModelListener therefore see them; changes made directly on nodes fire no event.
        treeModel = new DefaultTreeModel(treeNode);
        // Both comparators end with the measurement ID, so two measurements at the same chromosome
        // position are still distinct elements of these TreeSets rather than being merged.
        chromStartSet = new TreeSet<>(new ChromStartComparator());
        chromEndSet = new TreeSet<>(new ChromEndComparator());
        // The commons-collections4 LRUMap takes a maximum size and evicts the least recently used
        // mapping when a new key would exceed it.
        measurementsInChromPositionMap = new LRUMap<>(CHROM_POSITION_MAP_SIZE);
        allMeasurementsInChromPositionMap = new LRUMap<>(CHROM_POSITION_MAP_SIZE);

    }
    /**
     * {@inheritDoc}
     * 
     * @param ID ID
     */
    @Override
    public synchronized void setID(String ID) {
        super.setID(ID);
        // dispose sets treeNode to null, so the ID is copied to the series node only while a node
        // exists.
        if (treeNode != null) {
            treeNode.setID(ID);
        }
    }

    /**
     * 解析プラットフォームのIDを取得します。
     * 
     * @return 解析プラットフォームID
     */
    public synchronized String getPlatformID() {
        return this.platformID;
    }

    /**
     * 解析プラットフォームのIDをセットします。
     * 
     * @param platformID 解析プラットフォームID
     */
    public synchronized void setPlatformID(String platformID) {
		// Pooled entries are looked up by the current platformID. Entries created under an earlier
		// ID stay in the pools under that ID.
		String oldValue = this.platformID;
        this.platformID = platformID;
		firePropertyChange("platformID", oldValue, platformID);
    }

    /**
     * {@inheritDoc}
     * 
     * @return 測定点選択モデル
     */
    @Override
    public synchronized MeasurementSelectionModel getMeasurementSelectionModel() {
        // One selection model per platform ID is shared by every series of that platform. The
        // first caller builds it, and later callers, from any series of the same platform, get the
        // pooled instance.
        if (SELECTION_MODEL_POOL.containsKey(platformID)) {
            return SELECTION_MODEL_POOL.get(platformID);
        }
        // Loading "All Measurements" here can also fill ALL_MEASUREMENTS_POOL, the chromosome sets
        // and hasChromPosition, if this is the first request for the list.
        IMeasurementList allMeasurements = getMeasurementList("All Measurements");
        List<String> idList = new ArrayList<>(allMeasurements.size());
        idList.addAll(allMeasurements.stream().map(IIdentified::getID).collect(Collectors.toList()));
        // The model is built from the IDs in list order. For example, a list of three measurements
        // gives a three-element ID array in the same order.
        MeasurementSelectionModel selectionModel = new MeasurementSelectionModel(idList.toArray(new String[idList.size()]));
        SELECTION_MODEL_POOL.put(platformID, selectionModel);
        return selectionModel;
    }

    /**
     * {@inheritDoc}
     * 
     * @return サンプル中の全測定点シグナルを持つデータマップ。
     */
    @Override
    public synchronized ISampleSignalMap getSampleSignalMap() {
        // The signals are read by the DAO for this series, so an ID must be set. A null or empty
        // ID throws IllegalStateException even if a map is already loaded.
        if (getID() == null || getID().isEmpty()) {
            throw new IllegalStateException("ID is not set yet.");
        }
        // Loaded once and kept. Later calls return the same map until setSampleDataMap replaces it
        // or dispose sets it to null.
        if (sampleDataMap == null) {
            RawSampleDataDao dao = DaoFactory.createRawSampleDataDao();
            try {
                // close sits in finally, so a failing open or read still releases the DAO before
                // the exception propagates. The other DAO calls in this class use the same
                // pattern.
                dao.open();
                sampleDataMap = dao.getSampleSignal(this);
            } finally {
                dao.close();
            }
        }
        return sampleDataMap;
    }

    /**
     * サンプル中の全測定点シグナルを持つデータマップをセットします。
     * nullでない場合、本マップのデータはデータリポジトリへ保存されます。
     * シリーズのIDが設定されていない場合は例外になります。
     * 
     * @param sampleDataMap サンプル中の全測定点シグナルを持つデータマップ
     */
    public synchronized void setSampleDataMap(ISampleSignalMap sampleDataMap) {
        // A non-null map is inserted through ProcessedSignalDataDao under the series ID and then
        // attached to this series. A null map skips both steps, and only the field and the event
        // change.
        if(sampleDataMap != null) {
            String ID = getID();
            if(ID == null || ID.isEmpty()) {
                throw new IllegalStateException("id is not set.");
            }
            ProcessedSignalDataDao signalDataDao = DaoFactory.createProcessedSignalDataDao();
            try {
                signalDataDao.open();
                signalDataDao.insertData(ID, sampleDataMap);
            } finally {
                signalDataDao.close();
            }
            ((SampleSignalMapImpl) sampleDataMap).setSeries(this);
        }
        // The event carries the previous map as the old value, whether or not the new one was
        // persisted.
        ISampleSignalMap oldValue = this.sampleDataMap;
        this.sampleDataMap = sampleDataMap;
		firePropertyChange("sampleSignalMap", oldValue, sampleDataMap);
    }

    /**
     * ツリーノードを取得します。
     * 
     * @return ツリーノード
     * @deprecated  各ノードを個別に取得するメソッドを使用してください。
     */
    @Deprecated
    public synchronized SeriesItemTreeNode getTreeNode() {
        return treeNode;
    }

    /**
     * 測定点リストツリールートノードを取得します。
     * 
     * @return 測定点リストツリールートノード
     */
    @Override
    public SeriesItemTreeNode getMeasurementListTreeNode() {
        // Child index 0 is the measurement-list root. add, remove, hasMeasurementList and
        // updateTree use the same index, so the child order of the series node must not change.
        return (SeriesItemTreeNode) treeNode.getChildAt(0);
    }

    /**
     * プロファイルリストツリールートノードを取得します。
     * 
     * @return プロファイルリストツリールートノード
     */
    @Override
    public SeriesItemTreeNode getProfileTreeNode() {
        // Child index 1 is the profile root, used by add, remove, hasProfile and updateTree for
        // profiles.
        return (SeriesItemTreeNode) treeNode.getChildAt(1);
    }

    /**
     * データセットノードのツリールートノードを取得します。
     * 
     * @return  データセットノードのツリールートノード
     */
    @Override
    public SeriesItemTreeNode getDatasetTreeNode() {
        // Child index 2 is the dataset root. Datasets are placed in folders below it by
        // add(IDataset, String).
        return (SeriesItemTreeNode) treeNode.getChildAt(2);
    }

    /**
     * サンプルグループのツリールートノードを取得します。
     * 
     * @param datasetID  サンプルグループが属するデータセットID
     * @return サンプルグループのツリールートノード
     */
    public SeriesItemTreeNode getSampleGroupTreeNode(String datasetID) {
        // Under the sample-group root (child 3), each dataset has one DATASET node whose ID is the
        // dataset ID, and its SAMPLE_GROUP nodes are its children. updateTree(IDataset) creates or
        // rebuilds it, and a breadth-first search returns the first match.
        Validate.notEmpty(datasetID, "datasetID is null or empty");

        SeriesItemTreeNode sampleGroupRoot = (SeriesItemTreeNode) treeNode.getChildAt(3);
        Enumeration<?> it = sampleGroupRoot.breadthFirstEnumeration();
        while (it.hasMoreElements()) {
            SeriesItemTreeNode node = (SeriesItemTreeNode) it.nextElement();
            if(node.getKind() == Kind.DATASET) {
                if(node.getID().equals(datasetID)) {
                    return node;
                }
            }
        }
        // 見つからない場合、nullを返します。
        return null;
    }

    /**
     * TreeノードのルートノードをDatasetノードIDから取得します。
     * 
     * @param datasetID Datasetノード
     * @return Treeノードのルートノード
     */
    @Override
    public SeriesItemTreeNode getTreeTreeNode(String datasetID) {
        // Under the tree root (child 4), add(IDataset, String) puts a DATASET node for each new
        // dataset, and add(ITree, String) files trees under it or under folders inside it.
        Validate.notEmpty(datasetID, "datasetID is null or empty");

        SeriesItemTreeNode treeRoot = (SeriesItemTreeNode) treeNode.getChildAt(4);
        Enumeration<?> it = treeRoot.breadthFirstEnumeration();
        while (it.hasMoreElements()) {
            SeriesItemTreeNode node = (SeriesItemTreeNode) it.nextElement();
            if (node.getKind() == Kind.DATASET) {
                if (node.getID().equals(datasetID)) {
                    return node;
                }
            }
        }
        // 見つからない場合、nullを返します。
        return null;
    }

    /**
     * パスウェイツリールートノードを取得します。
     * 
     * @return パスウェイツリールートノード
     */
    @Override
    public SeriesItemTreeNode getPathwayTreeNode() {
        // Child index 5 is the pathway root, used by add, remove, hasPathway and updateTree for
        // pathways.
        return (SeriesItemTreeNode) treeNode.getChildAt(5);
    }

    /**
     * ツリーノードをセットします。
     * リスナーに変更を通知し、キャッシュをクリアします。
     * 
     * @param treeNode ツリーノード
     */
    public synchronized void setTreeNode(SeriesItemTreeNode treeNode) {
        Validate.notNull(treeNode, "treeNode is null");
        Validate.isTrue(treeNode.getKind() == Kind.SERIES,
            "invalid node. treeNode must be a series node");

        // The old node gives up the series ID and the new one takes it, so only the current node
        // carries the ID.
        SeriesItemTreeNode oldValue = this.treeNode;
        oldValue.setID(null);
        this.treeNode = treeNode;
        treeNode.setID(getID());

		firePropertyChange("treeNode", oldValue, treeNode);

        // Every cache is emptied because its entries were checked against the old tree. Later gets
        // reload items and check them against the new tree, unless evenRemoved is set.
        measurementListsByID.clear();
        profilesByID.clear();
        datasetsByID.clear();
        treesByID.clear();
        pathwaysByID.clear();
    }

    /**
     * 選択中のデータセットをセットします。
     * 
     * @param dataset 選択中のデータセット
     */
    @Override
    public synchronized void setSelectedDataset(IDataset dataset) {
        // The global sample-group selection is cleared first because its groups belong to the
        // previously selected dataset. The choice is then stored in this series and copied to the
        // platform's series manager.
        SampleGroupSelectionModel.INSTANCE.clearSelection();
        super.setSelectedDataset(dataset);
        SubioPlatform platform = SubioPlatform.getInstance();
        SeriesManagerImpl seriesManager = (SeriesManagerImpl) platform.getSeriesManager();
        seriesManager.setSelectedDataset(dataset);
    }

    /**
     * 選択中のサンプルグループをセットします。
     * 
     * @param sampleGroup 選択中のサンプルグループ
     */
    @Override
    public synchronized void setSelectedSampleGroup(ISampleGroup sampleGroup) {
        super.setSelectedSampleGroup(sampleGroup);
        SubioPlatform platform = SubioPlatform.getInstance();
        SeriesManagerImpl seriesManager = (SeriesManagerImpl) platform.getSeriesManager();
        seriesManager.setSelectedSampleGroup(sampleGroup);
    }

    /**
     * 選択中の測定点リストをセットします。
     * 
     * @param measurementList 選択中の測定点リスト
     */
    @Override
    public synchronized void setSelectedMeasurementList(IMeasurementList measurementList) {
        // "All Measurements" is loaded first so that it is in measurementListsByID. Any other list
        // must already be cached, from a get or add on this series, or IllegalArgumentException is
        // thrown. Null passes both checks and clears the selection here and in the manager.
        if (measurementList != null && measurementList.getID().equals("All Measurements")) {
            getMeasurementList(measurementList.getID());
        } else if (measurementList != null &&
            !measurementListsByID.containsKey(measurementList.getID())) {
            throw new IllegalArgumentException("measurementList belongs to other series");
        }
        super.setSelectedMeasurementList(measurementList);
        SubioPlatform platform = SubioPlatform.getInstance();
        SeriesManagerImpl seriesManager = (SeriesManagerImpl) platform.getSeriesManager();
        seriesManager.setSelectedMeasurementList(measurementList);
    }

    /**
     * 選択中のTreeをセットします。
     * 
     * @param tree 選択中のTree
     */
    @Override
    public synchronized void setSelectedTree(ITree tree) {
        // Ownership is judged only by the cache key. containsKey ignores the soft value, so an ID
        // whose tree was collected still counts. Null clears the selection.
        if (tree != null && !treesByID.containsKey(tree.getID())) {
            throw new IllegalArgumentException("tree belongs to other series");
        }
        super.setSelectedTree(tree);
        SubioPlatform platform = SubioPlatform.getInstance();
        SeriesManagerImpl seriesManager = (SeriesManagerImpl) platform.getSeriesManager();
        seriesManager.setSelectedTree(tree);
    }

    /**
     * 選択中のプロファイルをセットします。
     * 
     * @param profile 選択中のプロファイル
     */
    @Override
    public synchronized void setSelectedProfile(IProfile profile) {
        // Same cache-key check as for trees, then the selection is stored here and in the series
        // manager.
        if (profile != null && !profilesByID.containsKey(profile.getID())) {
            throw new IllegalArgumentException("profile belongs to other series");
        }
        super.setSelectedProfile(profile);
        SubioPlatform platform = SubioPlatform.getInstance();
        SeriesManagerImpl seriesManager = (SeriesManagerImpl) platform.getSeriesManager();
        seriesManager.setSelectedProfile(profile);
    }

    /**
     * 選択中のパスウェイをセットします。
     * 
     * @param pathway 選択中のパスウェイ
     */
    @Override
    public synchronized void setSelectedPathway(IPathway pathway) {
        // Same cache-key check for pathways before the selection is stored here and in the
        // manager.
        if (pathway != null && !pathwaysByID.containsKey(pathway.getID())) {
            throw new IllegalArgumentException("pathway belongs to other series");
        }
        super.setSelectedPathway(pathway);
        SubioPlatform platform = SubioPlatform.getInstance();
        SeriesManagerImpl seriesManager = (SeriesManagerImpl) platform.getSeriesManager();
        seriesManager.setSelectedPathway(pathway);
    }

    /**
     * 選択中のデータセットのツリーノードを取得します。
     * 
     * @return 選択中のデータセットのツリーノード
     */
    public synchronized SeriesItemTreeNode getSelectedDatasetTreeNode() {
        return selectedDatasetTreeNode;
    }

    /**
     * 選択中のデータセットのツリーノードをセットします。
     * 
     * @param node 選択中のデータセットのツリーノード
     */
    public synchronized void setSelectedDatasetTreeNode(SeriesItemTreeNode node) {
        // Each tree-node setter fires a property named after its field, with the old and new node,
        // so views can move their highlighted node.
        SeriesItemTreeNode oldValue = this.selectedDatasetTreeNode;
        selectedDatasetTreeNode = node;
        firePropertyChange("selectedDatasetTreeNode", oldValue, node);
    }

    /**
     * 選択中の測定点リストのツリーノードを取得します。
     * 
     * @return  選択中の測定点リストのツリーノード
     */
    public synchronized SeriesItemTreeNode getSelectedMeasurementListTreeNode() {
        return selectedMeasurementListTreeNode;
    }

    /**
     * 選択中の測定点リストのツリーノードをセットします。
     * 
     * @param node  選択中の測定点リストのツリーノード
     */
    public synchronized void setSelectedMeasurementListTreeNode(SeriesItemTreeNode node) {
        SeriesItemTreeNode oldValue = this.selectedMeasurementListTreeNode;
        selectedMeasurementListTreeNode = node;
        firePropertyChange("selectedMeasurementListTreeNode", oldValue, node);
    }

    /**
     * 選択中のTreeツリーノードを取得します。
     * 
     * @return 選択中のTreeツリーノード
     */
    public synchronized SeriesItemTreeNode getSelectedTreeTreeNode() {
        return selectedTreeTreeNode;
    }

    /**
     * 選択中のTreeツリーノードをセットします。
     * 
     * @param node  選択中のTreeツリーノード
     */
    public synchronized void setSelectedTreeTreeNode(SeriesItemTreeNode node) {
        SeriesItemTreeNode oldValue = this.selectedTreeTreeNode;
        selectedTreeTreeNode = node;
        firePropertyChange("selectedTreeTreeNode", oldValue, node);
    }

    /**
     * 選択中のプロファイルツリーノードを取得します。
     * 
     * @return  選択中のプロファイルツリーノード 
     */
    public synchronized SeriesItemTreeNode getSelectedProfileTreeNode() {
        return selectedProfileTreeNode;
    }

    /**
     * 選択中のプロファイルツリーノードをセットします。
     * 
     * @param node  選択中のプロファイルツリーノード
     */
    public synchronized void setSelectedProfileTreeNode(SeriesItemTreeNode node) {
        SeriesItemTreeNode oldValue = this.selectedProfileTreeNode;
        selectedProfileTreeNode = node;
        firePropertyChange("selectedProfileTreeNode", oldValue, node);
    }

    /**
     * 選択中のパスウェイツリーノードを取得します。
     * 
     * @return  選択中のパスウェイツリーノード 
     */
    public synchronized SeriesItemTreeNode getSelectedPathwayTreeNode() {
        return selectedPathwayTreeNode;
    }

    /**
     * 選択中のパスウェイツリーノードをセットします。
     * 
     * @param node  選択中のパスウェイツリーノード
     */
    public synchronized void setSelectedPathwayTreeNode(SeriesItemTreeNode node) {
        SeriesItemTreeNode oldValue = this.selectedPathwayTreeNode;
        selectedPathwayTreeNode = node;
        firePropertyChange("selectedPathwayTreeNode", oldValue, node);
    }

    /**
     * データセットを取得します。
     * 
     * @param ID データセットID
     * @return データセット
     */
    @Override
    public synchronized IDataset getDataset(String ID) {
        // Delegates with evenRemoved false, so a dataset without a node in the dataset tree is
        // reported as null.
        return getDataset(ID, false);
    }

    /**
     * 除去されたデータセットも含めてデータセットを取得します。
     * 
     * @param ID データセットID
     * @param evenRemoved 除去されたデータセットでも取得が必要な時true
     * @return データセット
     */
    @Override
    public synchronized IDataset getDataset(String ID, boolean evenRemoved) {
        // Lookup order: a live cache entry, then membership in the dataset tree unless evenRemoved
        // is set, then DatasetDao. For example, after remove(IDataset) the node is gone, so
        // getDataset(id) returns null while getDataset(id, true) still asks the DAO.
        Validate.notEmpty(ID, "ID is null or empty");

        // A cleared soft reference falls through to the reload below rather than being returned as
        // null.
        if (datasetsByID.containsKey(ID)) {
            SoftReference<IDataset> ref = datasetsByID.get(ID);
            IDataset dataset = ref.get();
            if (dataset != null) {
                return dataset;
            }
        }

        /* 除去されたデータセットも取得しない時、除去されていない状態でシリーズに存在するか判定します。*/
        if(!evenRemoved && !hasDataset(ID)) {
            return null;
        }

        // The DAO returns null for an unknown ID, and that null is passed on without being cached.
        DatasetDao datasetDao = DaoFactory.createDatasetDao();
        IDataset dataset = null;
        try {
            datasetDao.open();
            dataset = datasetDao.selectDataset(ID);
        } finally {
            datasetDao.close();
        }

        if (dataset == null) {
            return null;
        }

        ((DatasetImpl) dataset).setSeries(this);
        // The series pointer is set before caching, so every cached dataset refers back to this
        // series, which the remove, saveName and updateTree checks require.
        datasetsByID.put(ID, new SoftReference<>(dataset));
        return dataset;
    }

    /**
     * 測定点リストを取得します。
     * 
     * @param ID 測定点リストID
     * @return 測定点リスト
     */
    @Override
    public synchronized IMeasurementList getMeasurementList(String ID) {
        // Delegates with evenRemoved false, so lists without a node in the measurement-list tree
        // give null, except "All Measurements", which has no node.
        return getMeasurementList(ID, false);
    }

    /**
     *  測定点リストを取得します。
     * 
     * @param ID 測定点リストID 
     * @param evenRemoved 除去させた測定点リストでも取得する時true
     * @return 測定点リスト 
     */
    @Override
    public synchronized IMeasurementList getMeasurementList(String ID, boolean evenRemoved) {
        // "All Measurements" is handled separately: it is built from platform annotations and
        // shared through ALL_MEASUREMENTS_POOL. Other IDs follow the cache, tree-membership and
        // DAO order used by the other getters.
        Validate.notEmpty(ID, "ID is null or empty");

        if (measurementListsByID.containsKey(ID)) {
            SoftReference<IMeasurementList> ref = measurementListsByID.get(ID);
            IMeasurementList measurementList = ref.get();
            if (measurementList != null) {
                return measurementList;
            }
        }
        // This branch is reached only when the cache holds no live "All Measurements" list for
        // this series.
        if (ID.equals("All Measurements")) {
            // Without a platform ID there are no annotations to read, so null is returned.
            if (platformID == null) {
                return null;
            }
            // The pooled list is reused, and its series pointer moves to the series that asked
            // last. It is not put into this series' cache, and the chromosome sets of this series
            // stay as they are.
            if (ALL_MEASUREMENTS_POOL.containsKey(platformID)) {
                IMeasurementList measurementList = ALL_MEASUREMENTS_POOL.get(platformID);
                ((DefaultMeasurementList) measurementList).setSeries(this);
                return measurementList;
            }

            try {
                // The list is built once per platform from annotation columns, and the code below
                // assumes its elements are ChromMeasurement instances.
                IMeasurementList measurementList = getChromMeasurementList(ID);
                ((DefaultMeasurementList) measurementList).setSeries(this);
                // The two sorted sets get every measurement here. getAllMeasurementInChromPosition
                // depends on them being filled.
                chromStartSet.addAll(measurementList);
                chromEndSet.addAll(measurementList);
                LOGGER.finest("measurementList.size() = " + measurementList.size());
                LOGGER.finest("chromStartSet.size() = " + chromStartSet.size());
                LOGGER.finest("chromEndSet.size() = " + chromEndSet.size());

                measurementListsByID.put(ID, new SoftReference<>(measurementList));
                // Pooling makes this instance the one returned to every other series of the same
                // platform until dispose releases it.
                ALL_MEASUREMENTS_POOL.put(platformID, measurementList);
                // True when at least one measurement has a non-empty chromosome name. For example,
                // a list where only one probe has "chr1" still reports true.
                hasChromPosition = measurementList.stream().anyMatch((m)->(!StringUtils.isEmpty(((ChromMeasurement) m).getChrom())));
                return measurementList;
            } catch (Exception e) {
                // Any exception while building is logged and rethrown as IllegalArgumentException
                // with the original cause.
                LOGGER.log(Level.SEVERE, "Failed to get measurement list", e);
                throw new IllegalArgumentException("Failed to get measurement list", e);
            }
        }

        /* 除去された測定点リストも取得しない時、シリーズに存在するか判定します。 */
        if(!evenRemoved && !hasMeasurementList(ID)) {
            // Unless evenRemoved is set, a list with no MEASUREMENT_LIST or
            // VALUED_MEASUREMENT_LIST node of this ID gives null without touching the DAO.
            return null;
        }

        MeasurementListDao measurementListDao = DaoFactory.createMeasurementListDao();
        try {
            measurementListDao.open();
            // A null result from the DAO is returned as null and not cached.
            IMeasurementList measurementList = measurementListDao.selectMeasurementList(ID);
            if (measurementList == null) {
                return null;
            }
            // retainAll keeps only the elements that the platform's all-measurements list also
            // contains, judged by the elements' equals. This may load "All Measurements" first. A
            // stored ID unknown to the platform is therefore dropped from the loaded list.
            measurementList.retainAll(getMeasurementList("All Measurements"));
            ((DefaultMeasurementList) measurementList).setSeries(this);
            measurementListsByID.put(ID, new SoftReference<>(measurementList));
            return measurementList;
        } catch (Exception e) {
            // Exceptions from loading or filtering are logged and rethrown as
            // IllegalArgumentException. The finally block still closes the DAO.
            LOGGER.log(Level.SEVERE, "Failed to get measurement list", e);
            throw new IllegalArgumentException("Failed to get measurement list", e);
        } finally {
            measurementListDao.close();
        }
}

    /**
     * Builds the all-measurements list, one ChromMeasurement per key of the MEASUREMENT_ID
     * annotation column. Chromosome and strand are trimmed, a missing start or end (-1) takes the
     * other coordinate, score is NaN unless numeric, and comma-separated block sizes and starts
     * become Block ranges.
     */
    private IMeasurementList getChromMeasurementList (String ID) {
        AnnotationsDao annotationsDao = DaoFactory.createAnnotationsDao();
        ColumnDataMap columnDataMap = null;
        try {
            annotationsDao.open();
            // All nine columns are requested in one DAO call, and the returned map is keyed by
            // these same IDs.
            String[] columnIDs = new String[]{
                    "MEASUREMENT_ID",
                    "CHROM",
                    "CHROM_START",
                    "CHROM_END",
                    "STRAND",
                    "NAME",
                    "SCORE",
                    "BLOCK_SIZES",
                    "BLOCK_STARTS",
            };
            columnDataMap = annotationsDao.getAnnotations(getPlatformID(), columnIDs);
        } finally {
            annotationsDao.close();
        }
        // A null map from the DAO gives a null list.
        if(columnDataMap == null) {
            return null;
        }
        ColumnData columnData = columnDataMap.get("MEASUREMENT_ID");
        ColumnData chromData = columnDataMap.get("CHROM");
        ColumnData startChromData = columnDataMap.get("CHROM_START");
        ColumnData endChromData = columnDataMap.get("CHROM_END");
        ColumnData strandData = columnDataMap.get("STRAND");
        ColumnData nameData = columnDataMap.get("NAME");
        ColumnData scoreData = columnDataMap.get("SCORE");
        ColumnData blockSizesData = columnDataMap.get("BLOCK_SIZES");
        ColumnData blockStartsData = columnDataMap.get("BLOCK_STARTS");
        IMeasurementList measurementList = new DefaultMeasurementList(ID, ID);

        // The other columns are looked up with each ID of the MEASUREMENT_ID column.
        for(String measurementID : columnData.keySet()) {

            // The casts unbox CHROM_START and CHROM_END values as Integer, with -1 marking a
            // missing coordinate.
            int startChrom = (int) startChromData.get(measurementID);
            int endChrom = (int) endChromData.get(measurementID);
            String strandStr = (String) strandData.get(measurementID);
            if (strandStr != null) {
                strandStr = strandStr.trim();
            }
            String chromStr = (String) chromData.get(measurementID);
            if (chromStr != null) {
                chromStr = chromStr.trim();
            }

            // 値が無い時の-1を、もう一方の位置で補正します。
            if(startChrom == -1) {
                // Example: start -1 and end 500 give 500..500, start 200 and end -1 give 200..200,
                // and when both are -1 both stay -1.
                startChrom = endChrom;
            } else if (endChrom == -1) {
                endChrom = startChrom;
            }

            String name = (String) nameData.get(measurementID);
            // NumberUtils.isNumber is false for null or non-numeric text, which leaves NaN. For
            // example, "0.8" becomes 0.8f and "n/a" stays NaN.
            float score = Float.NaN;
            String  scoreStr = (String) scoreData.get(measurementID);
            if (NumberUtils.isNumber(scoreStr)) {
                score = Float.parseFloat(scoreStr);
            }
            String blockSizesStr = (String) blockSizesData.get(measurementID);
            String[] blockSizes = new String[0];
            if (blockSizesStr != null) {
                // Double quotes are removed before splitting, so a stored value of "10,20" in
                // quotes yields the two strings 10 and 20.
                blockSizes = blockSizesStr.replaceAll("\"", "").split(",");
            }
            String blockStartsStr = (String) blockStartsData.get(measurementID);
            String[] blockStarts = new String [0];
            if (blockStartsStr != null) {
                blockStarts = blockStartsStr.replaceAll("\"", "").split(",");
            }
            List<Block> blockList = new ArrayList<>();
            // Pairs are read up to the shorter array. A pair becomes a Block from start to start
            // plus size only if both parts are plain digits. Example: sizes "10,20" and starts
            // "0,100" give blocks 0..10 and 100..120.
            for (int i = 0; i < blockSizes.length && i < blockStarts.length; i++) {
                if(NumberUtils.isDigits(blockSizes[i]) && NumberUtils.isDigits(blockStarts[i])) {
                    // isDigits accepts digit strings too large for int. parseInt then throws, and
                    // only that block is skipped.
                    try {
                        int blockSize = Integer.parseInt(blockSizes[i]);
                        int blockStart = Integer.parseInt(blockStarts[i]);
                        blockList.add(new Block(blockStart, blockStart+blockSize));
                    } catch (NumberFormatException e) {
                    }
                }
            }
            // The strand text is mapped with IChrom.Strand.forName, and the blocks keep the order
            // of the input pairs.
            ChromMeasurement measurement = new ChromMeasurement(measurementID, chromStr, startChrom, endChrom,
                    name, score, IChrom.Strand.forName(strandStr), blockList.toArray(new Block[blockList.size()]));
            measurementList.add(measurement);
        }
        return measurementList;
    }


    /**
     * Treeを取得します。
     * 
     * @param ID Tree ID
     * @return Tree
     */
    @Override
    public synchronized ITree getTree(String ID) {
        // Delegates with evenRemoved false, so a tree without a TREE or TREE2D node under the tree
        // root gives null.
        return getTree(ID, false);
    }

    /**
     * Treeを取得します。
     * 
     * @param ID Tree ID
     * @param evenRemoved 除去されたTreeも取得する時true 
     * @return Tree
     */
    @Override
    public synchronized ITree getTree(String ID, boolean evenRemoved) {
        // Same lookup order as the other getters: a live cache entry, then tree membership unless
        // evenRemoved is set, then TreeDao.getClusteredTree.
        Validate.notEmpty(ID, "ID is null or empty");

        if(treesByID.containsKey(ID)) {
            SoftReference<ITree> ref = treesByID.get(ID);
            ITree tree = ref.get();
            if(tree != null) {
                return tree;
            }
        }

        /* 除去されたTreeも取得しない時、シリーズに存在するか判定します。 */
        if(!evenRemoved && !hasTree(ID)) {
            return null;
        }

        TreeDao treeDao = DaoFactory.createTreeDao();
        ITree tree = null;
        try {
            treeDao.open();
            tree = treeDao.getClusteredTree(ID);
        } finally {
            treeDao.close();
        }

        if (tree == null) {
            return null;
        }

        ((ClusteredTree) tree).setSeries(this);
        // Only a tree found by the DAO is cached, after its series pointer has been set to this
        // series.
        treesByID.put(ID, new SoftReference<>(tree));
        return tree;
    }

    /**
     * プロファイルを取得します。
     * 
     * @param ID プロファイルID 
     * @return プロファイル
     */
    @Override
    public synchronized IProfile getProfile(String ID) {
        // Delegates with evenRemoved false, so a profile without a PROFILE node under the profile
        // root gives null.
        return getProfile(ID, false);
    }

    /**
     * プロファイルを取得します。
     * 
     * @param ID プロファイルID
     * @param evenRemoved 除去されたプロファイルも取得する時true 
     * @return プロファイル
     */
    @Override
    public synchronized IProfile getProfile(String ID, boolean evenRemoved) {
        // Same lookup order: the cache, then membership in the profile tree unless evenRemoved is
        // set, then ProfileDao.selectData.
        Validate.notEmpty(ID,"ID is null or empty");

        // Cacheにある
        if(profilesByID.containsKey(ID)) {
            SoftReference<IProfile> ref = profilesByID.get(ID);
            IProfile profile = ref.get();
            if(profile != null) {
                return profile;
            }
        }

        /* 除去されたプロファイルも取得しない時、シリーズに存在するか判定します。 */
        if(!evenRemoved && !hasProfile(ID)) {
            return null;
        }

        // Cacheにない
        IProfile profile = null;
        ProfileDao profileDao = DaoFactory.createProfileDao();
        try {
            profileDao.open();
            profile = profileDao.selectData(ID);
        } finally {
            profileDao.close();
        }

        if (profile == null) {
            return null;
        }

        ((DefaultProfile) profile).setSeries(this);
        // Cached only after a non-null load, with the series pointer set so that removal and
        // saving checks pass.
        profilesByID.put(ID, new SoftReference<>(profile));
        return profile;
    }

    /**
     * サンプルグループを取得します。<br>
     * キャッシュ中のデータセットからIDを用いて取得します。
     * 指定されたIDがヌルまたは空文字列の場合NullPointerExceptionが発生します。
     * 
     * @param ID サンプルグループID
     * @return サンプルグループ
     * 
     */
    public ISampleGroup getSampleGroup(String ID) {
        // Searches only the datasets held in the dataset cache. A sample group whose dataset was
        // never loaded, or whose soft reference was cleared, gives null.
        if(ID == null || ID.isEmpty()) {
            throw new NullPointerException("ID is null or empty.");
        }
        // The values are iterated in HashMap order, so if two cached datasets returned a group for
        // the same ID, the one found first would be returned.
        for (SoftReference<IDataset> ref : datasetsByID.values()) {
            IDataset dataset = ref.get();
            if(dataset == null) {
                continue;
            }
            ISampleGroup sampleGroup = dataset.getSampleGroup(ID);
            if(sampleGroup != null) {
                return sampleGroup;
            }
        }
        return null;
    }

    /**
     * パスウェイを取得します。
     * 
     * @param ID パスウェイID
     * @return パスウェイ
     */
    @Override
    public synchronized IPathway getPathway(String ID) {
        // Delegates with evenRemoved false, so a pathway without a PATHWAY node under the pathway
        // root gives null.
        return getPathway(ID, false);
    }

    /**
     * パスウェイを取得します。
     * 
     * @param ID パスウェイID
     * @param evenRemoved 除去されたパスウェイも取得する時true  
     * @return パスウェイ
     */
    @Override
    public synchronized IPathway getPathway(String ID, boolean evenRemoved) {
        // Same lookup order, through IPathwayDao.findById. Here the result is cached inside the
        // try, before the DAO is closed.
        Validate.notEmpty(ID, "ID is null or empty");

        if (pathwaysByID.containsKey(ID)) {
            SoftReference<IPathway> ref = pathwaysByID.get(ID);
            IPathway pathway = ref.get();
            if (pathway != null) {
                return pathway;
            }
        }

        /* 除去されたパスウェイも取得しない時、シリーズに存在するか判定します。 */
        if(!evenRemoved && !hasPathway(ID)) {
            return null;
        }

        IPathwayDao pathwayDao = DaoFactory.createPathwayDao();
        try {
            pathwayDao.open();
            IPathway pathway = pathwayDao.findById(ID);
            if (pathway == null) {
                return null;
            }
            ((DefaultPathway) pathway).setSeries(this);
            pathwaysByID.put(ID, new SoftReference<>(pathway));
            return pathway;
        } finally {
            pathwayDao.close();
        }
    }

    /**
     * データセットを追加します。
     * 追加と同時にDBに保存されます。<br>
     * 指定したフォルダに同名のデータセットノードがある場合、
     * そのノードのIDでデータセットを保存し、ツリーにノードは追加しません。
     * ノードがない場合はツリーにノードを追加します。
     * 
     * @param dataset   追加するデータセット
     * @param folderPath    フォルダパス
     */
    @Override
    public synchronized void add(IDataset dataset, String folderPath) {
        // Saves a dataset into a folder of the dataset tree. A new name saves it, caches it, adds
        // a DATASET node under the tree root (child 4) so trees can be grouped by it, inserts a
        // node in the folder and saves the tree. An existing DATASET node with that name is
        // overwritten: the dataset takes the node's ID for the save, and gets its old ID back on
        // failure.
        Validate.notNull(dataset, "dataset is null");
        String datasetID = dataset.getID();
        Validate.notEmpty(folderPath, "folderPath is null or empty");
        
        // getFolderNodeAt returns null both for a missing path and for a non-folder node, and the
        // next check turns either case into an exception.
        SeriesItemTreeNode folderNode = getFolderNodeAt(folderPath);
        Validate.notNull(folderNode, "specified folder does not exist");
        // isNodeAncestor counts a node as its own ancestor, so the dataset root itself passes when
        // the path names it.
        Validate.isTrue(folderNode.isNodeAncestor(treeNode.getChildAt(2)),
            "specified folderPath does not belong to Dataset's tree.");
        // Paths join node names with "//", as getNodeAt splits them. For example, folder "F//G"
        // and name "A" give "F//G//A".
        SeriesItemTreeNode node = getNodeAt(folderPath + "//" + dataset.getName());

        if (node == null) {
            // The previous owner is kept so it can be restored if saving reports failure.
            ISeries backupSeries = dataset.getSeries();
            ((DatasetImpl) dataset).setSeries(this);
            if(!saveData(dataset)) {
                ((DatasetImpl) dataset).setSeries(backupSeries);
                return;
            }

            // saveData has already run updateTree, which cached the dataset and created its
            // sample-group node. The dataset node in the folder does not exist yet at that point.
            LOGGER.fine("Dataset(ID=" + dataset.getID() + ") is saved.");
            datasetsByID.put(dataset.getID(), new SoftReference<>(dataset));
            // Two separate node objects are needed because a Swing tree node can have only one
            // parent. This one goes under the tree root and the next one into the chosen folder.
            SeriesItemTreeNode newNodeForTree = new SeriesItemTreeNode(Kind.DATASET, dataset.getName(), dataset.getID());
            ((SeriesItemTreeNode)treeNode.getChildAt(4)).add(newNodeForTree);
            
            SeriesItemTreeNode newNode = new SeriesItemTreeNode(Kind.DATASET, dataset.getName(), dataset.getID());
            // insertNodeInto notifies model listeners. The node added under the tree root above
            // uses add and fires no event.
            treeModel.insertNodeInto(newNode, folderNode, folderNode.getChildCount());
            saveTreeNode();
        } else {
            // An item of another kind with the same name in the folder blocks the add.
            if(node.getKind() != Kind.DATASET) {
                throw new IllegalArgumentException("duplicate and non-Dataset node exists.");
            }
            ((DatasetImpl) dataset).setID(node.getID());
            // In the overwrite branch no node is added, because the existing node already carries
            // the ID the dataset now uses.
            ISeries backupSeries = dataset.getSeries();
            ((DatasetImpl) dataset).setSeries(this);
            if(!saveData(dataset)) {
                ((DatasetImpl) dataset).setID(datasetID);
                ((DatasetImpl) dataset).setSeries(backupSeries);
            }
        }
    }

    /**
     * 測定点リストを追加します。
     * 測定点リストは自動的にDBに保存され、ツリーに反映されます。<br>
     * 指定したフォルダに同名の測定点リストノードがある場合、そのノードのIDで保存します。
     * 
     * @param measurementList   測定点リスト
     * @param folderPath    追加先のフォルダパス
     */
    @Override
    public synchronized void add(IMeasurementList measurementList, String folderPath) {
        // Saves a measurement list into a folder of the measurement-list tree. It follows the same
        // new-or-overwrite rule as datasets: a new name gets a new node, and an existing list node
        // with that name passes its ID to the list being saved.
        Validate.notNull(measurementList, "measurementList is null");
        String measurementListID = measurementList.getID();
        Validate.notEmpty(folderPath, "folderPath is null or empty");

        SeriesItemTreeNode folderNode = getFolderNodeAt(folderPath);
        Validate.notNull(folderNode, "specified folder does not exist");
        Validate.isTrue(folderNode.isNodeAncestor(treeNode.getChildAt(0)),
            "specified folderPath does not belong to MeasurementList's tree.");

        SeriesItemTreeNode node = getNodeAt(folderPath + "//" + measurementList.getName());
        if (node == null) {
            ISeries backupSeries = measurementList.getSeries();
            ((DefaultMeasurementList) measurementList).setSeries(this);
            if(!saveData(measurementList)) {
                ((DefaultMeasurementList) measurementList).setSeries(backupSeries);
                return;
            }
            measurementListsByID.put(measurementList.getID(), new SoftReference<>(measurementList));
            // The node kind follows hasValue, so a list carrying values is shown as
            // VALUED_MEASUREMENT_LIST. updateTree checks this again on every later save.
            SeriesItemTreeNode newNode = new SeriesItemTreeNode(measurementList.hasValue() ? Kind.VALUED_MEASUREMENT_LIST : Kind.MEASUREMENT_LIST, measurementList.getName(), measurementList.getID());
            treeModel.insertNodeInto(newNode, folderNode, folderNode.getChildCount());
            saveTreeNode();
        } else {
            // The existing node must be of a measurement-list kind. Otherwise
            // IllegalArgumentException is thrown and nothing is saved.
            if(!node.isKindOfMeasurementList()) {
                throw new IllegalArgumentException("duplicate and non-MeasurementList node exists.");
            }
            ((DefaultMeasurementList) measurementList).setID(node.getID());
            ISeries backupSeries = measurementList.getSeries();
            ((DefaultMeasurementList) measurementList).setSeries(this);
            if(!saveData(measurementList)) {
                ((DefaultMeasurementList) measurementList).setID(measurementListID);
                ((DefaultMeasurementList) measurementList).setSeries(backupSeries);
            }
        }
    }

    /**
     * Treeを追加します。
     * 自動的にDBに保存されます。
     * 指定したフォルダーパスに同一ノードがある場合、そのノードのIDを使って更新します。
     * 
     * @param tree  Tree
     * @param folderPath    Treeを保存するときに使用するフォルダパス
     */
    @Override
    public synchronized void add(ITree tree, String folderPath) {
        // Trees are filed under a DATASET or FOLDER node inside the tree root (child 4), so the
        // parent is looked up with getNodeAt rather than getFolderNodeAt.
        Validate.notNull(tree, "tree is null");
        String treeID = tree.getID();
        Validate.notEmpty(folderPath, "folderPath is null or empty");

        SeriesItemTreeNode parentNode = getNodeAt(folderPath);
        Validate.notNull(parentNode, "specified node does not exist");
        Validate.isTrue(
            parentNode.getKind() == Kind.DATASET
                || parentNode.getKind() == Kind.FOLDER, "specified node is not dataset and not folder node");
        Validate.isTrue(parentNode.isNodeAncestor(treeNode.getChildAt(4)),
            "specified folderPath does not belongs to Tree's tree.");

        SeriesItemTreeNode node = getNodeAt(folderPath + "//" + tree.getName());
        if (node == null) {
            ISeries backupSeries = tree.getSeries();
            ((ClusteredTree) tree).setSeries(this);
            if (!saveData(tree)) {
                ((ClusteredTree) tree).setSeries(backupSeries);
                return;
            }
            treesByID.put(treeID, new SoftReference<>(tree));

            // isSample selects TREE2D, otherwise TREE. hasTree, remove(ITree) and updateTree
            // search both kinds.
            SeriesItemTreeNode newNode = new SeriesItemTreeNode(tree.isSample() ? Kind.TREE2D : Kind.TREE,
                    tree.getName(), tree.getID());
            treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
            saveTreeNode();
        } else {
            // Either tree kind may be overwritten. The tree being saved takes the existing node's
            // ID, and gets its own ID back if saving fails.
            if(node.getKind() != Kind.TREE && node.getKind() != Kind.TREE2D) {
                throw new IllegalArgumentException("unable to overwrite. duplicate and non-Tree node exists.");
            }
            ((ClusteredTree) tree).setID(node.getID());
            ISeries backupSeries = tree.getSeries();
            ((ClusteredTree) tree).setSeries(this);
            if (!saveData(tree)) {
                ((ClusteredTree) tree).setID(treeID);
                ((ClusteredTree) tree).setSeries(backupSeries);
            }
        }
    }

    /**
     * プロファイルを追加します。
     * 自動的にDBに保存されます。
     * 
     * @param profile    プロファイル
     * @param folderPath フォルダパス
     */
    @Override
    public synchronized void add(IProfile profile, String folderPath) {
        // Saves a profile into a folder of the profile tree. A new name adds a PROFILE node, and
        // an existing PROFILE node with that name gives its ID to the profile being saved.
        Validate.notNull(profile, "profile is null");
        Validate.notEmpty(folderPath, "folderPath is null or empty");
        SeriesItemTreeNode folderNode = getFolderNodeAt(folderPath);
        Validate.notNull(folderNode, "specified folder does not exist.");
        Validate.isTrue(folderNode.isNodeAncestor(treeNode.getChildAt(1)),
            "specified folderPath does not belongs to Profile's tree.");

        SeriesItemTreeNode node = getNodeAt(folderPath + "//" + profile.getName());
        if (node == null) {
            ISeries backupSeries = profile.getSeries();
            ((DefaultProfile) profile).setSeries(this);
            if (!saveData(profile)) {
                ((DefaultProfile) profile).setSeries(backupSeries);
                return;
            }
            profilesByID.put(profile.getID(), new SoftReference<>(profile));
            SeriesItemTreeNode newNode = new SeriesItemTreeNode(Kind.PROFILE, profile.getName(), profile.getID());
            treeModel.insertNodeInto(newNode, folderNode, folderNode.getChildCount());
            saveTreeNode();
        } else {
            if(node.getKind() != Kind.PROFILE) {
                throw new IllegalArgumentException("duplicate and non-Profile node exists.");
            }
            String backupID = profile.getID();
            ((DefaultProfile) profile).setID(node.getID());
            ISeries backupSeries = profile.getSeries();
            ((DefaultProfile) profile).setSeries(this);
            if (!saveData(profile)) {
                ((DefaultProfile) profile).setID(backupID);
                ((DefaultProfile) profile).setSeries(backupSeries);
            }
        }
    }

    /**
     * Saves several new profiles as one folder under parentPath in the profile tree, with one
     * insertData call. A new folder name creates a FOLDER node holding a PROFILE node per profile.
     * An existing folder has every PROFILE descendant deleted through the DAO, and then all its
     * children are replaced by the new profiles.
     */
    public synchronized void add(List<IProfile> profileList, String parentPath, String folderName) {

        // parameterチェック
        Validate.notEmpty(profileList, "profileList is null or empty");
        Validate.noNullElements(profileList, "profileList contains null value");
        int s = profileList.size();
        for (int i = 0; i < s; i++) {
            IProfile profile = profileList.get(i);
            String name = profile.getName();
            // Each profile must have a null ID and a non-empty name. The cache keys and nodes
            // built after insertData read their IDs back from the profiles.
            Validate.isTrue(profile.getID() == null, "profile's ID is not null.");
            Validate.notEmpty(name, "profileList[" + i + "].name is null or empty.");
        }
        Validate.notEmpty(parentPath, "parentPath is null or empty.");
        Validate.notEmpty(folderName, "folderName is null or empty.");

        SeriesItemTreeNode parentNode = getFolderNodeAt(parentPath);
        Validate.notNull(parentNode, "parentPath does not exist.");
        Validate.isTrue(parentNode.isNodeAncestor(treeNode.getChildAt(1)),
            "specified folderPath does not belong to Profile's tree.");

        // The folder name is looked up as a child of the parent. Only an existing FOLDER node is
        // reused; any other kind with that name throws.
        SeriesItemTreeNode node = getNodeAt(parentPath + "//" + folderName);

        // 同じ名前のFolderが存在しない
        if (node == null) {
            // 各profileのseriesをthisに。
            for(IProfile profile: profileList) {
                ((DefaultProfile) profile).setSeries(this);
            }

            // Profileをまとめて保存
            ProfileDao profileDao = DaoFactory.createProfileDao();
            try {
                profileDao.open();
                profileDao.insertData(getID(), profileList);
            } finally {
                profileDao.close();
            }

            // ツリーに新しくFolderを作って
            SeriesItemTreeNode newFolderNode = new SeriesItemTreeNode(Kind.FOLDER, folderName);

            // Folderノードに添付。
            for (IProfile profile : profileList) {
                // Folder Nodeにprofile nodeを追加
                profilesByID.put(profile.getID(), new SoftReference<>(profile));
                SeriesItemTreeNode profileNode = new SeriesItemTreeNode(Kind.PROFILE, profile.getName(),
                    profile.getID());
                newFolderNode.add(profileNode);
            }
            treeModel.insertNodeInto(newFolderNode, parentNode, parentNode.getChildCount());
            saveTreeNode();
        } else {
            // 同じ名前のフォルダーが存在
            if(node.getKind() != Kind.FOLDER) {
                throw new IllegalArgumentException("duplicate item exists.");
            }

            // 各profileのseriesをthisに。
            for (IProfile profile : profileList) {
                ((DefaultProfile) profile).setSeries(this);
            }
            // 既存に属しているprofileを削除
            ProfileDao profileDao = DaoFactory.createProfileDao();
            try {
                profileDao.open();
                // The breadth-first walk also reaches profiles in nested subfolders, and
                // removeAllChildren below drops those subfolders together with the old profile
                // nodes.
                Enumeration<?> descendants = node.breadthFirstEnumeration();
                while (descendants.hasMoreElements()) {
                    SeriesItemTreeNode descendant = (SeriesItemTreeNode) descendants.nextElement();
                    if (descendant.getKind() == Kind.PROFILE) {
                        // Old profiles are deleted one by one with the series ID and each node ID,
                        // before the new list is inserted in one call.
                        profileDao.deleteData(getID(), descendant.getID());
                    }
                }
                // Profileをまとめて保存
                profileDao.insertData(getID(), profileList);
            } finally {
                profileDao.close();
            }
            // フォルダの中身を再構築
            node.removeAllChildren();
            // The rebuilt children appear in the order of profileList.
            for (IProfile profile : profileList) {
                ((DefaultProfile) profile).setSeries(this);

                // フォルダにProfileを追加
                profilesByID.put(profile.getID(), new SoftReference<>(profile));
                SeriesItemTreeNode profileNode = new SeriesItemTreeNode(Kind.PROFILE, profile.getName(),
                    profile.getID());
                node.add(profileNode);
            }
            // nodeStructureChanged tells listeners that the folder's whole subtree was replaced,
            // since the children were changed directly on the node.
            treeModel.nodeStructureChanged(node);
            saveTreeNode();
        }
}

    /**
     * {@inheritDoc}
     * 
     * @param pathway パスウェイ
     * @param folderPath フォルダーパス
     */
    @Override
    public synchronized void add(IPathway pathway, String folderPath) {
        // Saves a pathway into a folder of the pathway tree, with the same new-or-overwrite rule
        // by name as the other add methods. The cache key and node ID are read after saving.
        Validate.notNull(pathway, "pathway is null");
        Validate.notEmpty(folderPath, "specified folder is null or empty");
        SeriesItemTreeNode folderNode = getFolderNodeAt(folderPath);
        Validate.notNull(folderNode, "specified folder does not exist");
        Validate.isTrue(folderNode.isNodeAncestor(treeNode.getChildAt(5)),
            "specified folder does not belong to Pathway's tree.", folderNode);
        SeriesItemTreeNode node = getNodeAt(folderPath + "//" + pathway.getName());
        if (node == null) {
            ISeries backupSeries = pathway.getSeries();
            ((DefaultPathway) pathway).setSeries(this);
            if (!saveData(pathway)) {
                ((DefaultPathway) pathway).setSeries(backupSeries);
                return;
            }
            String pathwayID = pathway.getID();
            pathwaysByID.put(pathwayID, new SoftReference<>(pathway));
            SeriesItemTreeNode newNode = new SeriesItemTreeNode(SeriesItemTreeNode.Kind.PATHWAY, pathway.getName(), pathwayID);
            treeModel.insertNodeInto(newNode, folderNode, folderNode.getChildCount());
            saveTreeNode();
        } else {
            if(SeriesItemTreeNode.Kind.PATHWAY != node.getKind()) {
                throw new IllegalArgumentException("Duplicate or non Pathway node exists.");
            }
            String backupID = pathway.getID();
            ((DefaultPathway) pathway).setID(node.getID());
            ISeries backupSeries = pathway.getSeries();
            ((DefaultPathway) pathway).setSeries(this);
            if (!saveData(pathway)) {
                ((DefaultPathway) pathway).setID(backupID);
                ((DefaultPathway) pathway).setSeries(backupSeries);
            }
        }
    }

    /**
     * フォルダを追加します。
     * 指定の名前のフォルダが既に存在すれば何もしません。
     * 
     * @param name  追加する名前
     * @param parentPath    親ノードのパス
     */
    public synchronized void add(String name, String parentPath) {
        // Adds an empty folder. The parent may be any FOLDER node, or a DATASET node only inside
        // the tree root (child 4), where trees are grouped by dataset. An existing FOLDER with
        // that name is kept as it is; an existing node of another kind throws.
        Validate.notEmpty(name, "name must not be null or empty.");
        Validate.notEmpty(parentPath, "parentPath must not be null or empty.");
        
        SeriesItemTreeNode parentNode = getNodeAt(parentPath);
        Validate.notNull(parentNode, "Specified path does not exist.");
        
        SeriesItemTreeNode.Kind kind = parentNode.getKind();
        Validate.isTrue(kind == Kind.FOLDER
                || (kind == Kind.DATASET
                && parentNode.isNodeAncestor(treeNode.getChildAt(4))),
                "Specified path does not exist.");
        SeriesItemTreeNode node = getNodeAt(parentPath + "//" + name);
        if(node ==  null) {
            SeriesItemTreeNode newNode = new SeriesItemTreeNode(Kind.FOLDER, name);
            treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
            saveTreeNode();
        } else {
            if(node.getKind() != Kind.FOLDER) {
                throw new IllegalArgumentException("Specified node that is not FOLDER already exists.");
            }
        }
    }

    /**
     * データセットを除去します。DBからは削除されません。
     * 
     * @param dataset データセット
     */
    public synchronized void remove(IDataset dataset) {
        // Detaches a dataset: DatasetDao.removeData runs first, then selections are cleared, the
        // cache entry is dropped, its sample-group subtree and every tree filed under its DATASET
        // node in the tree root are removed, and the dataset node leaves the model. With no
        // matching node nothing happens.
        Validate.notNull(dataset, "dataset is null");
        // equals compares series by ID, so this checks that the dataset's series has this series'
        // ID.
        Validate.isTrue(equals(dataset.getSeries()), "dataset belongs to other series");
        String datasetID = dataset.getID();
        Validate.notEmpty(datasetID, "dataset's ID is null of empty");

        SeriesItemTreeNode node = getNode(getDatasetTreeNode(), datasetID, Kind.DATASET);
        if (node != null) {
            DatasetDao dao = DaoFactory.createDatasetDao();
            try {
                dao.open();
                dao.removeData(datasetID);
            } finally {
                dao.close();
            }
            try {
                // setSelectedDataset(null) also clears the global sample-group selection and the
                // manager's dataset selection.
                if(dataset.equals(getSelectedDataset())) {
                    setSelectedDataset(null);
                }
                if(node.equals(selectedDatasetTreeNode)) {
                    setSelectedDatasetTreeNode(null);
                }
                datasetsByID.remove(datasetID);
                
                // The sample-group subtree is detached with removeFromParent, which fires no model
                // event.
                SeriesItemTreeNode sampleGroupRootNode = getSampleGroupTreeNode(datasetID);
                ISampleGroup selectedSampleGroup = getSelectedSampleGroup();
                for(ISampleGroup sampleGroup : dataset.getSampleGroups()) {
                    if(sampleGroup.equals(selectedSampleGroup)) {
                        setSelectedSampleGroup(null);
                    }
                }
                sampleGroupRootNode.removeFromParent();
                
                SeriesItemTreeNode treeRootNode = getTreeTreeNode(datasetID);
                ITree selectedTree = getSelectedTree();
                // Children are walked from last to first, because remove(ITree) takes each child
                // out of this parent and would shift the indices of later ones.
                for(int i = treeRootNode.getChildCount() - 1; 0 <= i; i--) {
                    SeriesItemTreeNode treeNode = (SeriesItemTreeNode) treeRootNode.getChildAt(i);
                    if(treeNode.equals(selectedTreeTreeNode)) {
                        setSelectedTreeTreeNode(null);
                    }
                    // getTree loads the tree so it can be compared with the selection and passed
                    // to remove(ITree), which requires the tree's series to be this one.
                    ITree tree= getTree(treeNode.getID());
                    if(tree.equals(selectedTree)) {
                        setSelectedTree(null);
                    }
                    remove(tree);
                }
                // The now-empty DATASET node under the tree root is detached without a model
                // event.
                treeRootNode.removeFromParent();
               
                // Only the removal of the node in the dataset tree goes through the model and
                // notifies listeners.
                treeModel.removeNodeFromParent(node);
                saveTreeNode();
            } catch (Exception e) {
                // Failures after the DAO call are logged and rethrown as IllegalArgumentException.
                // The DAO removal is not undone.
                LOGGER.log(Level.SEVERE, "failed to remove dataset(ID=" + datasetID + ")", e);
                throw new IllegalArgumentException("failed to remove dataset(ID=" + datasetID + ")",
                    e);
            }
        }
    }

    /**
     * 測定点リストを除去します。DBからは削除されません。
     * 
     * @param measurementList 測定点リスト
     */
    public synchronized void remove(IMeasurementList measurementList) {
        // Detaches a measurement list: MeasurementListDao.removeData, then clearing the selection
        // in the manager and here, then clearing the selected node, dropping the cache entry and
        // removing the node. Nothing happens when no list node has its ID.
        Validate.notNull(measurementList, "measurementList is null");
        Validate.isTrue(equals(measurementList.getSeries()),
            "measurementList does not belong to this series");
        String measurementListID = measurementList.getID();
        Validate.notEmpty(measurementListID, "measurementList's ID is null or empty");

        SeriesItemTreeNode node =
            getNode((DefaultMutableTreeNode) treeNode.getChildAt(0), measurementListID,
                Kind.MEASUREMENT_LIST, Kind.VALUED_MEASUREMENT_LIST);
        if (node != null) {
            MeasurementListDao dao = DaoFactory.createMeasurementListDao();
            try {
                dao.open();
                dao.removeData(measurementListID);
            } finally {
                dao.close();
            }
            try {
                SubioPlatform platform = SubioPlatform.getInstance();
                SeriesManagerImpl seriesManager = (SeriesManagerImpl) platform.getSeriesManager();
                // The manager's selection is compared separately from this series' selection, so
                // it is cleared even when this series selected a different list.
                if(measurementList.equals(seriesManager.getSelectedMeasurementList())) {
                    seriesManager.setSelectedMeasurementList(null);
                }
                
                if(measurementList.equals(getSelectedMeasurementList())) {
                    setSelectedMeasurementList(null);
                }
                if(node.equals(selectedMeasurementListTreeNode)) {
                    setSelectedMeasurementListTreeNode(null);
                }
                // The cache entry is removed before the node, so a later
                // setSelectedMeasurementList with this list throws.
                measurementListsByID.remove(measurementListID);
                treeModel.removeNodeFromParent(node);
                saveTreeNode();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "failed to remove measurement list(ID=" + measurementListID
                    + ")", e);
                throw new IllegalArgumentException(
                    "failed to remove measurement list(ID=" + measurementListID + ")", e);
            }
        }
    }

    /**
     * Treeを除去します。DBからは削除されません。
     * 
     * @param tree 除去するTree
     */
    public synchronized void remove(ITree tree) {
        // Detaches a tree in the same order as measurement lists: DAO removal, manager and series
        // selections, selected node, cache entry, and then the node in the model.
        Validate.notNull(tree, "tree is null");
        Validate.isTrue(equals(tree.getSeries()), "tree does not belong to this series");
        String treeID = tree.getID();
        Validate.notEmpty(treeID, "tree's ID is null or empty.");
        SeriesItemTreeNode node =
            getNode((DefaultMutableTreeNode) treeNode.getChildAt(4), treeID, Kind.TREE, Kind.TREE2D);
        if (node != null) {
            TreeDao dao = DaoFactory.createTreeDao();
            try {
                dao.open();
                dao.removeData(treeID);
            } finally {
                dao.close();
            }
            try {
                SubioPlatform platform = SubioPlatform.getInstance();
                SeriesManagerImpl seriesManager = (SeriesManagerImpl) platform.getSeriesManager();
                if(tree.equals(seriesManager.getSelectedTree())) {
                    seriesManager.setSelectedTree(null);
                }
                
                if(tree.equals(getSelectedTree())) {
                    setSelectedTree(null);
                }
                if(node.equals(selectedTreeTreeNode)) {
                    setSelectedTreeTreeNode(null);
                }
                // Removing the cache entry means a later setSelectedTree with this tree object
                // throws.
                treesByID.remove(treeID);
                treeModel.removeNodeFromParent(node);
                
                saveTreeNode();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "failed to remove tree(ID=" + treeID + ")", e);
                throw new IllegalArgumentException("failed to remove tree(ID=" + treeID + ")", e);
            }
        }
    }

    /**
     * プロファイルを除去します。DBからは削除されません。
     * 
     * @param profile プロファイル
     */
    public synchronized void remove(IProfile profile) {
        // Detaches a profile with the same sequence: DAO removal, selections, selected node, cache
        // entry, and then the node through the model.
        Validate.notNull(profile, "profile is null");
        Validate.isTrue(equals(profile.getSeries()), "profile does not belong to this series");
        String profileID = profile.getID();
        Validate.notEmpty(profileID, "profile's ID is null or empty");

        SeriesItemTreeNode node =
            getNode((DefaultMutableTreeNode) treeNode.getChildAt(1), profileID, Kind.PROFILE);
        if(node != null) {
            ProfileDao dao = DaoFactory.createProfileDao();
            try {
                dao.open();
                dao.removeData(profileID);
            } finally {
                dao.close();
            }
            
            try {
                SubioPlatform platform = SubioPlatform.getInstance();
                SeriesManagerImpl seriesManager = (SeriesManagerImpl) platform.getSeriesManager();
                if(profile.equals(seriesManager.getSelectedProfile())) {
                    seriesManager.setSelectedProfile(null);
                }
                if(profile.equals(getSelectedProfile())) {
                    setSelectedProfile(null);
                }
                if(node.equals(selectedProfileTreeNode)) {
                    setSelectedProfileTreeNode(null);
                }
                profilesByID.remove(profileID);
                treeModel.removeNodeFromParent(node);
                saveTreeNode();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "failed to remove profile(ID=" + profileID + ")", e);
                throw new IllegalArgumentException("failed to remove profile(ID=" + profileID + ")",
                    e);
            }
        }
    }

    /**
     * パスウェイを除去します。DBからの削除、ツリーからの削除を行います。
     * 
     * @param pathway パスウェイ
     */
    public synchronized void remove(IPathway pathway) {
        // Detaches a pathway with IPathwayDao.delete, then clears the selection, the selected node
        // and the cache, and removes the node through the model.
        Validate.notNull(pathway, "pathway is null");
        Validate.isTrue(equals(pathway.getSeries()),
            "pathway does not belong to this series: ", pathway);
        String pathwayID = pathway.getID();
        Validate.notEmpty(pathwayID, "pathway's ID is null or empty");

        SeriesItemTreeNode node = getNode((DefaultMutableTreeNode) treeNode.getChildAt(5), pathwayID, Kind.PATHWAY);
        if (node != null) {
            IPathwayDao dao = DaoFactory.createPathwayDao();
            try {
                dao.open();
                dao.delete(pathwayID);
            } finally {
                dao.close();
            }
            try {
                // The pathway selection is cleared whenever a matching node was found, even if
                // another pathway was selected.
                setSelectedPathway(null);
                if(node.equals(selectedPathwayTreeNode)) {
                    setSelectedPathwayTreeNode(null);
                }
                pathwaysByID.remove(pathwayID);
                treeModel.removeNodeFromParent(node);
                saveTreeNode();
            } catch (Exception e) {
                String message = "Failed to remove pathway(ID=" + pathwayID + ")";
                LOGGER.log(Level.SEVERE, message, e);
                throw new IllegalArgumentException(message, e);
            }
        }
    }


    /**
     * フォルダとその中身を除去し、ゴミ箱に通知します。
     * 
     * @param folderPath    フォルダーパス
     */
    public synchronized void remove(String folderPath) {
        // Removes a folder and everything inside it. Each child, from last to first, is reported
        // to TrashCanFacade.removeObjects and then removed by kind, and subfolders recurse on the
        // extended path. Each non-folder child is followed by a TrashCanEvent of its type. Finally
        // the folder node is removed and the tree saved.
        Validate.notEmpty(folderPath, "folderPath is null or empty.");
        SeriesItemTreeNode folderNode = getNodeAt(folderPath);
        Validate.notNull(folderNode, "specified path does not exist");
        Validate.isTrue(folderNode.getKind() == SeriesItemTreeNode.Kind.FOLDER,
                "specified path is not folder node");
        int childCount = folderNode.getChildCount();
        TrashCanFacade facade = new TrashCanFacade();
        String seriesID = getID();
        
        // Reverse order keeps the remaining indices valid while children are detached from the
        // folder.
        for (int i = childCount - 1; 0 <= i; i--) {
            SeriesItemTreeNode childNode = (SeriesItemTreeNode) folderNode.getChildAt(i);
            String nodeID = childNode.getID();

            facade.removeObjects(seriesID, childNode);
            TrashObject trashObject = null;
            switch (childNode.getKind()) {
                case DATASET:
                    // The getters return null for items whose node is missing. Such items are
                    // still reported to the trash can below, only without a removal call.
                    IDataset dataset = getDataset(nodeID);
                    if (dataset != null) {
                        remove(dataset);
                    }
                    trashObject = new TrashObject(TrashObject.Type.DataSet,new Object[] {nodeID});
                    break;
                case FOLDER:
                    // The recursive call rebuilds the child's path from its name, and getNodeAt
                    // picks the first child with that name.
                    remove(folderPath + "//" + childNode.getName());
                    break;
                case MEASUREMENT_LIST:
                case VALUED_MEASUREMENT_LIST:
                    IMeasurementList measurementList = getMeasurementList(nodeID);
                    if (measurementList != null) {
                        remove(measurementList);
                    }
                    trashObject = new TrashObject(TrashObject.Type.MeasurementList,new Object[] {nodeID});
                    break;
                case PROFILE:
                    IProfile profile = getProfile(nodeID);
                    if (profile != null) {
                        remove(profile);
                    }
                    trashObject = new TrashObject(TrashObject.Type.Profile,new Object[] {nodeID});
                    break;
                case TREE:
                case TREE2D:
                    ITree tree = getTree(nodeID);
                    if (tree != null) {
                        remove(tree);
                    }
                    trashObject = new TrashObject(TrashObject.Type.Tree,new Object[] {nodeID});
                    break;
                case PATHWAY:
                    IPathway pathway = getPathway(nodeID);
                    if (pathway != null) {
                        remove(pathway);
                    }
                    trashObject = new TrashObject(TrashObject.Type.PATHWAY, new Object[] {nodeID});
                    break;
                // Any other kind stops the loop with an exception, and children already handled
                // stay removed.
                default:
                    throw new IllegalArgumentException("bad kind");
            }
            // trashObject stays null only for FOLDER children, which are reported through their
            // own recursive call instead.
            if (trashObject != null) {
                LOGGER.fine("notify removed");
                TrashCanService.getInstance().notifyRemove(new TrashCanEvent(trashObject));
            } else {
                LOGGER.fine("object is null");
            }
        }
        // The folder node is removed through the model only after all its children are gone,
        // followed by one last tree save.
        treeModel.removeNodeFromParent(folderNode);
        saveTreeNode();
    }
    /**
     * 所持しているMeasurementList、ProfileList、DataSetList、Treeをクリアします。
     * ツリーのアイテムをクリアします。SampleSignalMapをnullにします。
     */
    void dispose() {

        // Cached trees are detached from their dataset rather than from the series.
        for(SoftReference<ITree> ref : treesByID.values()) {
            ITree tree = ref.get();
            if(tree != null) {
                ((AbstractDatasetElement) tree).setDataset(null);
            }
        }
        treesByID.clear();
        // Profiles lose their series pointer and are emptied.
        for (SoftReference<IProfile> ref : profilesByID.values()) {
            IProfile profile = ref.get();
            if (profile != null) {
                ((AbstractSeriesElement) profile).setSeries(null);
                profile.clear();
            }
        }
        profilesByID.clear();
        
        // Datasets lose their series pointer, and their sample groups and samples lose their
        // dataset pointer.
        for(SoftReference<IDataset> ref : datasetsByID.values()) {
            IDataset dataset = ref.get();
            if(dataset != null) {
                ((AbstractSeriesElement) dataset).setSeries(null);
                for(ISampleGroup sampleGroup: dataset.getSampleGroups()) {
                    ((AbstractDatasetElement)sampleGroup).setDataset(null);
                }
                for(ISample sample: dataset.getSamples()) {
                    ((AbstractDatasetElement)sample).setDataset(null);
                }
            }
        }
        datasetsByID.clear();
        
        for (SoftReference<IMeasurementList> ref : measurementListsByID.values()) {
            IMeasurementList measurementList = ref.get();
            if (measurementList != null) {
                // "All Measurements" keeps its contents and series because the pooled instance
                // can be shared with other series on the platform.
                if (!"All Measurements".equals(measurementList.getID())) {
                    // Lists other than "All Measurements" are emptied and detached. The pooled
                    // list is emptied further below only when the pools are released.
                    measurementList.clear();
                    ((AbstractSeriesElement) measurementList).setSeries(null);
                }
            }
        }
        measurementListsByID.clear();
        // Pathways are detached and their element maps cleared.
        for (SoftReference<IPathway> ref : pathwaysByID.values()) {
            IPathway pathway = ref.get();
            if (pathway != null) {
                ((AbstractSeriesElement) pathway).setSeries(null);
                pathway.getElementMap().clear();
            }
        }
        pathwaysByID.clear();
        // The flag map is cleared in memory only. The copy saved by serialize stays available to a
        // later deserialize.
        if (flagValuesMap != null) {
            flagValuesMap.clear();
            flagValuesMap = null;
        }
        
        if(sampleDataMap != null) {
            ((AbstractSeriesElement) sampleDataMap).setSeries(null);
            sampleDataMap = null;
        }
        // プラットフォームがこのシリーズを最後に使っているなら所持しているプールを解放します。
        ISeriesManager seriesManager = SubioPlatform.getInstance().getSeriesManager();
        // The shared pools for this platform are released only when no other series in the manager
        // has the same platform ID. A series loaded again after this one was unloaded has its ID
        // but is another instance, and keeps the pools.
        boolean poolsRemovable = true;
        for(ISeries s : seriesManager) {
            if(s != this && ((SeriesImpl) s).getPlatformID().equals(getPlatformID())) {
                poolsRemovable = false;
                break; 
            }
        }
        if(poolsRemovable) {
            // The released list is also cleared, so any holder of a reference to it sees an empty
            // list.
            IMeasurementList allMeasurementList = ALL_MEASUREMENTS_POOL.remove(platformID);
            if (allMeasurementList != null) {
                allMeasurementList.clear();
            }
            // The selection model gets its own dispose call before the pools forget the platform.
            MeasurementSelectionModel selectionModel = SELECTION_MODEL_POOL.remove(platformID);
            if(selectionModel != null) {
                selectionModel.dispose();
            }
            PLATFORM_POOL.remove(platformID);
        }
        
        // Clearing the sorted sets drops their references to the measurements before the fields
        // are nulled.
        if(chromStartSet != null) {
            chromStartSet.clear();
            chromStartSet = null;
        }
        if(chromEndSet != null) {
            chromEndSet.clear();
            chromEndSet = null;
        }
        
        if(measurementsInChromPosition != null) {
            measurementsInChromPosition.clear();
            measurementsInChromPosition = null;
        }
        
        if(allMeasurementsInChromPosition != null) {
            allMeasurementsInChromPosition.clear();
            allMeasurementsInChromPosition = null;
        }
        
        // Per-position results are emptied whatever their ID. Only lists not named "All
        // Measurements" also lose their series pointer.
        if(measurementsInChromPositionMap != null) {
            for (SoftReference<IMeasurementList> ref : measurementsInChromPositionMap.values()) {
                IMeasurementList measurementList = ref.get();
                if (measurementList != null) {
                    measurementList.clear();
                    if (!"All Measurements".equals(measurementList.getID())) {
                        ((AbstractSeriesElement) measurementList).setSeries(null);
                    }
                }
            }
            measurementsInChromPositionMap.clear();
        }
        
        if(allMeasurementsInChromPositionMap != null) {
            for (SoftReference<IMeasurementList> ref : allMeasurementsInChromPositionMap.values()) {
                IMeasurementList measurementList = ref.get();
                if (measurementList != null) {
                    measurementList.clear();
                    if (!"All Measurements".equals(measurementList.getID())) {
                        ((AbstractSeriesElement) measurementList).setSeries(null);
                    }
                }
            }
            allMeasurementsInChromPositionMap.clear();
        }
        
        // From here on the node getters, the has- checks and saveTreeNode need a series node, so
        // the instance is not usable after dispose. setID still works because of its null check.
        treeNode = null;
        selectedDatasetTreeNode = null;
        selectedMeasurementListTreeNode = null;
        selectedProfileTreeNode = null;
        selectedTreeTreeNode = null;
        // The parameter and sample lists are emptied in place, which also empties the unmodifiable
        // views handed out earlier.
        if(parameterList != null) {
            parameterList.clear();
            parameterList = null;
        }
        if(sampleList != null) {
            sampleList.clear();
            sampleList = null;
        }     
        if(flagColumnList != null) {
            flagColumnList.clear();
            flagColumnList = null;
        }    
        // The axis map gets a dispose call and the color range map only loses its reference.
        if(signalAxisMap != null) {
            signalAxisMap.dispose();
            signalAxisMap = null;
        }
        if(signalColorRangeMap != null) {
            signalColorRangeMap = null;
        }
        
        // 参照を解放したのでGCを手動で実行します。
        System.gc();
    }

    /**
     * データセットとツリーを更新、追加します。
     * 
     * @param dataset   追加・更新するデータセット
     */
    private synchronized void updateTree(IDataset dataset) {
        // Runs after every dataset save or rename. It caches the dataset, creates or rebuilds its
        // sample-group subtree from getSampleGroups, renames or refreshes its node in the dataset
        // tree, and then writes the tree.
        Validate.notNull(dataset, "dataset is null");
        String datasetID = dataset.getID();
        Validate.notEmpty(datasetID, "dataset.getID() is null or empty");
        Validate.isTrue(equals(dataset.getSeries()), "dataset belongs to other series");
        datasetsByID.put(datasetID, new SoftReference<>(dataset));

        SeriesItemTreeNode sampleGroupRootNode = getSampleGroupTreeNode(datasetID);
        // On the first save the new subtree is attached with add, without a model event.
        if (sampleGroupRootNode == null) {
            sampleGroupRootNode = new SeriesItemTreeNode(Kind.DATASET, dataset.getName(), dataset.getID());
            for (ISampleGroup sampleGroup : dataset.getSampleGroups()) {
                SeriesItemTreeNode sampleGroupNode =
                    new SeriesItemTreeNode(Kind.SAMPLE_GROUP, sampleGroup.getName(), sampleGroup.getID());
                sampleGroupRootNode.add(sampleGroupNode);
            }
            ((SeriesItemTreeNode) treeNode.getChildAt(3)).add(sampleGroupRootNode);
        } else {
            // On later saves the children are rebuilt from the dataset, so added, removed or
            // renamed sample groups all match it. nodeStructureChanged then reports the rebuild.
            sampleGroupRootNode.setName(dataset.getName());
            sampleGroupRootNode.removeAllChildren();
            for (ISampleGroup sampleGroup : dataset.getSampleGroups()) {
                SeriesItemTreeNode sampleGroupNode =
                    new SeriesItemTreeNode(Kind.SAMPLE_GROUP, sampleGroup.getName(), sampleGroup.getID());
                sampleGroupRootNode.add(sampleGroupNode);
            }
            treeModel.nodeStructureChanged(sampleGroupRootNode);
        }

        // In add(IDataset, String) this runs before the folder node is inserted, so for a new
        // dataset the search finds nothing.
        Enumeration<?> nodes = getDatasetTreeNode().depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            SeriesItemTreeNode node = (SeriesItemTreeNode) nodes.nextElement();
            if (node.getKind() == Kind.DATASET) {
                if (datasetID.equals(node.getID())) {
                    // A name change is written with setName. If the name is unchanged, nodeChanged
                    // is fired instead.
                    if (!node.getName().equals(dataset.getName())) {
                        node.setName(dataset.getName());
                    } else {
                        treeModel.nodeChanged(node);
                    }
                    break;
                }
            }
        }
        saveTreeNode();
    }

    /**
     * 測定点リストとツリーを更新、追加します。
     * 
     * @param measurementList   更新、追加する測定点リスト
     */
    private synchronized void updateTree(IMeasurementList measurementList) {
        // Caches the list and updates its node in the measurement-list tree: the name when it
        // differs, and the kind every time, since hasValue can change between saves. nodeChanged
        // is fired for the matching node.
        Validate.notNull(measurementList, "measurementList is null.");

        String measurementListID = measurementList.getID();
        Validate.notEmpty(measurementListID, "measurementList.ID is null or empty");
        Validate.isTrue(equals(measurementList.getSeries()),
            "measurementList does not belong to this object.");

        measurementListsByID.put(measurementListID, new SoftReference<>(measurementList));
        Enumeration<?> nodes = getMeasurementListTreeNode().depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            SeriesItemTreeNode node = (SeriesItemTreeNode) nodes.nextElement();
            if (node.isKindOfMeasurementList()) {
                if (measurementListID.equals(node.getID())) {
                    if (!node.getName().equals(measurementList.getName())) {
                        node.setName(measurementList.getName());
                    }
                    // For example, a list saved first without values and later with values
                    // switches from MEASUREMENT_LIST to VALUED_MEASUREMENT_LIST here.
                    node.setKind(measurementList.hasValue() ? Kind.VALUED_MEASUREMENT_LIST
                            : Kind.MEASUREMENT_LIST);
                    treeModel.nodeChanged(node);
                    break;
                }
            }
        }
        saveTreeNode();
    }

    /**
     * Tree、ツリーを更新、追加します。
     * 
     * @param tree  更新、追加するTree
     */
    private synchronized void updateTree(ITree tree) {
        // Caches the tree and renames its TREE or TREE2D node under the tree root, or fires
        // nodeChanged when the name is unchanged, and then writes the tree.
        Validate.notNull(tree, "tree is null");
        String treeID = tree.getID();
        Validate.notEmpty(treeID, "tree.getID() is null or empty");
        Validate.isTrue(equals(tree.getSeries()), "tree belongs to other series");
        treesByID.put(treeID, new SoftReference<>(tree));

        Enumeration<?> nodes =
            ((DefaultMutableTreeNode) treeNode.getChildAt(4)).depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            SeriesItemTreeNode node = (SeriesItemTreeNode) nodes.nextElement();
            SeriesItemTreeNode.Kind kind = node.getKind();
            if (kind == Kind.TREE || kind == Kind.TREE2D) {
                if (treeID.equals(node.getID())) {
                    if (!node.getName().equals(tree.getName())) {
                        node.setName(tree.getName());
                    } else {
                        treeModel.nodeChanged(node);
                    }
                    break;
                }
            }
        }
        saveTreeNode();
    }

    /**
     * プロファイルとツリーを更新、追加します。
     * 
     * @param profile   更新、追加するプロファイル
     */
    private synchronized void updateTree(IProfile profile) {
        // Caches the profile and renames its node when the name differs. Unlike the other
        // updateTree variants, no nodeChanged event is fired here.
        Validate.notNull(profile, "profile is null.");

        String profileID = profile.getID();
        Validate.notEmpty(profileID, "profile.ID is null.");
        Validate.isTrue(equals(profile.getSeries()), "profile does not belong to this object.");

        profilesByID.put(profileID, new SoftReference<>(profile));
        Enumeration<?> nodes = getProfileTreeNode().depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            SeriesItemTreeNode node = (SeriesItemTreeNode) nodes.nextElement();
            SeriesItemTreeNode.Kind kind = node.getKind();
            if (kind == Kind.PROFILE) {
                if (profileID.equals(node.getID())) {
                    if (!node.getName().equals(profile.getName())) {
                        node.setName(profile.getName());
                    }
                    break;
                }
            }
        }
        saveTreeNode();
    }

    /**
     * Caches the pathway, always writes its name to the matching node and fires nodeChanged. An
     * empty name fails the validation before anything changes.
     */
    private synchronized void updateTree(IPathway pathway) {
        Validate.notNull(pathway, "pathway is null");
        String pathwayID = pathway.getID();
        Validate.notEmpty(pathwayID, "pathway.ID is null or empty");
        String pathwayName = pathway.getName();
        Validate.notEmpty(pathwayName, "pathway.name is null or empty");
        Validate.isTrue(equals(pathway.getSeries()),
            "pathway does not belong to this series.", pathway);

        pathwaysByID.put(pathwayID, new SoftReference<>(pathway));
        Enumeration<?> en = getPathwayTreeNode().depthFirstEnumeration();
        while (en.hasMoreElements()) {
            SeriesItemTreeNode node = (SeriesItemTreeNode) en.nextElement();
            if (SeriesItemTreeNode.Kind.PATHWAY == node.getKind()) {
                if (pathwayID.equals(node.getID())) {
                    node.setName(pathwayName);
                    treeModel.nodeChanged(node);
                    break;
                }
            }
        }
        saveTreeNode();
    }

    /**
     * フォルダーパスで指定されたフォルダーノードを返します。
     * 指定のフォルダーが存在しない場合、フォルダーノードではない場合、nullを返します。
     * 
     * @param path    取得するフォルダーパス
     * @return  指定のフォルダーパスのフォルダーノード
     */
    private SeriesItemTreeNode getFolderNodeAt(String path) {
        // Narrows getNodeAt to FOLDER nodes and returns null for a node of any other kind.
        SeriesItemTreeNode folderNode = getNodeAt(path);
        if (folderNode == null) {
            return null;
        } 
        if(folderNode.getKind() != SeriesItemTreeNode.Kind.FOLDER) {
            return null;
        }
        return folderNode;
    }
    
    /**
     * 指定のパスのノードを返します。
     * //を区切り文字とするノード名の配列でパスを指定します。
     * 無い場合nullを返します。
     * @param path  //で区切られたノード名のパス
     * @return  指定のノードのノード ない場合null
     */
    private SeriesItemTreeNode getNodeAt(String path) {
        // Walks down from the series node, taking the first child whose name matches each
        // "//"-separated part. Nodes along the way must be FOLDER or DATASET, and the last one may
        // be any kind. Example: for "A//B//C", if B is a PROFILE node, the search stops and
        // returns null.
        Validate.notEmpty(path, "path is null or empty");
        // String.split drops trailing empty strings, so "A//" is looked up like "A".
        String[] paths = path.split("//");
        SeriesItemTreeNode node = treeNode;
        int l = paths.length;
        for (int i = 0; i < l; i++) {
            boolean found = false;
            int c = node.getChildCount();
            for (int j = 0; j < c; j++) {
                SeriesItemTreeNode child = (SeriesItemTreeNode) node.getChildAt(j);
                if (paths[i].equals(child.getName())) {
                    node = child;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
            if(i == l - 1) {
                return node;
            }
            if(node.getKind() != SeriesItemTreeNode.Kind.FOLDER && node.getKind() != SeriesItemTreeNode.Kind.DATASET) {
                return null;
            }
        }

        // Reached only when the split yields no names.
        return null;
    }

    /**
     * ツリーをDBに保存します。
     */
    public synchronized void saveTreeNode() {
        // Serializes the whole tree from the series node and stores it under the series ID. Every
        // structural change in this class ends with this call, so the stored tree is always
        // replaced as a whole.
        SeriesDao dao = DaoFactory.createSeriesDao();
        try {
            dao.open();
            dao.saveTree(getID(), SeriesItemTreeSerializer.serialize(treeNode));
        } finally {
            dao.close();
        }
        LOGGER.finest("SAVED");
    }

    /**
     * 測定点リスト名をDBに保存し、ツリーを更新します。
     * 
     * @param measurementList 名前を保存する測定点リスト
     * @return  保存処理に成功した時true それ以外false
     */
    public synchronized boolean saveName(IMeasurementList measurementList) {
        // Requires the list to belong to this very instance, by identity rather than by ID, and
        // rejects "All Measurements". After the DAO rename, updateTree renames the node.
        Validate.notNull(measurementList, "measurementList is null");
        ISeries series = measurementList.getSeries();
        Validate.isTrue(series != null && series == this, "measurementList belongs to other series");
        String measurementListID = measurementList.getID();
        Validate.notEmpty(measurementListID, "measurementList.getID() is null or empty");
        Validate.isTrue(!measurementListID.equals("All Measurements"),
            "All Measurements is read only");
        Validate.notEmpty(measurementList.getName(), "name is null or empty");

        MeasurementListDao dao = DaoFactory.createMeasurementListDao();
        try {
            dao.open();
            dao.updateName(measurementListID, measurementList.getName());
        } finally {
            dao.close();
        }
        updateTree(measurementList);
        return true;
    }

    /**
     * 測定点リストをDBに保存します。
     * 
     * @param measurementList 測定点オブジェクト
     * @return 保存処理に成功した時true
     */
    private synchronized boolean saveData(IMeasurementList measurementList) {
        // Inserts the whole list under the series ID. This requires the identical owning instance
        // and a series ID, and the shared "All Measurements" list can never be written.
        ISeries series = measurementList.getSeries();
        Validate.isTrue(series != null && series == this, "measurementList belongs to other series");
        String measurementListID = measurementList.getID();
        Validate.isTrue(!"All Measurements".equals(measurementListID),
            "All Measurements is read only");
        String ID = getID();
        if (ID == null || ID.isEmpty()) {
            throw new IllegalStateException("ID is null");
        }

        MeasurementListDao dao = DaoFactory.createMeasurementListDao();
        try {
            dao.open();
            dao.insertData(getID(), measurementList);
        } finally {
            dao.close();
        }
        // updateTree caches the list and refreshes its node if one exists. For a new list, the
        // caller inserts the node afterwards.
        updateTree(measurementList);
        return true;
    }

    /**
     * プロファイル名をDBに保存し、ツリーを更新します。
     * 
     * @param profile プロファイル
     * @return 保存処理に成功した時true
     */
    public synchronized boolean saveName(IProfile profile) {
        // Validate.notEmpty on the profile rejects a profile with no entries as well as null,
        // before the identity check and the DAO rename.
        Validate.notEmpty(profile, "cannot save empty profile");
        ISeries series = profile.getSeries();
        Validate.isTrue(series != null && series == this, "profile belongs to other series");
        String profileID = profile.getID();
        Validate.notEmpty(profileID, "profile.getID() is null or empty");
        Validate.notEmpty(profile.getName(), "name is null or empty");
        ProfileDao dao = DaoFactory.createProfileDao();
        try {
            dao.open();
            dao.updateName(profileID, profile.getName());
        } finally {
            dao.close();
        }
        updateTree(profile);
        return true;
    }

    /**
     * プロファイルをDBに保存します。
     * 
     * @param profile   プロファイル
     * @return 保存処理に成功した時true
     */
    private synchronized boolean saveData(IProfile profile) {
        ISeries series = profile.getSeries();
        Validate.isTrue(series != null && series == this, "profile belongs to other series");
        ProfileDao dao = DaoFactory.createProfileDao();
        try {
            dao.open();
            // insertData takes a list of profiles, so the single profile is wrapped in an
            // immutable one-element list.
            dao.insertData(getID(), Collections.singletonList(profile));
        } finally {
            dao.close();
        }
        updateTree(profile);
        return true;
    }

    /**
     * データセット名をDBに保存し、ツリーを更新します。
     * 
     * @param dataset データセット
     * @return 保存処理に成功した時true
     */
    public synchronized boolean saveName(IDataset dataset) {
        // Renames a dataset through DatasetDao.updateName and then runs updateTree, which also
        // rebuilds its sample-group subtree.
        Validate.notNull(dataset, "tree is null");
        Validate.notEmpty(dataset.getID(), "dataset.getID() is null or empty");
        Validate.notEmpty(dataset.getName(), "dataset.getName() is null or empty");
        ISeries series = dataset.getSeries();
        Validate.isTrue(series != null && series == this, "dataset belongs to other series");
        DatasetDao dao = DaoFactory.createDatasetDao();
        try {
            dao.open();
            dao.updateName(dataset.getID(), dataset.getName());
        } finally {
            dao.close();
        }
        updateTree(dataset);
        return true;
    }

    /**
     * データセットをDBに保存します。
     * 
     * @param dataset   データセット
     * @return 保存処理に成功した時true
     */
    private synchronized boolean saveData(IDataset dataset) {
        // Inserts the whole dataset under the series ID, then runs updateTree to cache it and
        // build its sample-group nodes.
        Validate.notNull(dataset, "dataset is null");
        ISeries series = dataset.getSeries();
        Validate.isTrue(series != null && series == this, "dataset belongs to other series");
        DatasetDao dao = DaoFactory.createDatasetDao();
        try {
            dao.open();
            dao.insertDataset(getID(), dataset);
        } finally {
            dao.close();
        }
        updateTree(dataset);
        return true;
    }

    /**
     * Tree名をDBに保存し、ツリーを更新します。
     * 
     * @param tree Tree
     * @return 保存処理に成功した時true
     */
    public synchronized boolean saveName(ITree tree) {
        // Renames a tree through TreeDao.updateName after checking that this exact instance owns
        // it.
        Validate.notNull(tree, "tree is null");
        Validate.notEmpty(tree.getID(), "tree.getID() is null or empty");
        Validate.notEmpty(tree.getName(), "tree.getName() is null or empty");
        ISeries series = tree.getSeries();
        Validate.isTrue(series != null && series == this, "tree belongs to other series");
        TreeDao dao = DaoFactory.createTreeDao();
        try {
            dao.open();
            dao.updateName(tree.getID(), tree.getName());
        } finally {
            dao.close();
        }
        updateTree(tree);
        return true;
    }

    /**
     * TreeをDBに保存します。
     * 
     * @param tree Tree
     * @return 保存処理に成功した時true
     */
    private synchronized boolean saveData(ITree tree) {
        // Inserts the tree under the series ID, then updates its node and cache entry through
        // updateTree.
        Validate.notNull(tree, "tree is null");
        ISeries series = tree.getSeries();
        Validate.isTrue(series != null && series == this, "tree belongs to other series");
        TreeDao dao = DaoFactory.createTreeDao();
        try {
            dao.open();
            dao.insertData(getID(), tree);
        } finally {
            dao.close();
        }
        updateTree(tree);
        return true;
    }

    /**
     * パスウェイ名をDBに保存します。
     * 
     * @param pathway   パスウェイ
     * @return 保存処理に成功した時true
     */
    public synchronized boolean saveName(IPathway pathway) {
        // Pathways have no separate name update, so the whole pathway is saved again, which also
        // writes its name to the node.
        return saveData(pathway);
    }

    /**
     * パスウェイをDBに保存します。ツリーの更新をします。
     * 
     * @param pathway   パスウェイ
     * @return 保存処理に成功した時true
     */
    private synchronized boolean saveData(IPathway pathway) {
        Validate.notNull(pathway, "pathway is null");
        ISeries series = pathway.getSeries();
        Validate.notNull(series, "pathway.getSeries() is null");
        // Ownership here uses equals, meaning the same series ID, while the other saveData methods
        // require the identical instance.
        Validate.isTrue(equals(series), "pathway belongs to other series.", series);

        IPathwayDao dao = DaoFactory.createPathwayDao();
        try {
            dao.open();
            dao.save(pathway);
            // updateTree runs before the DAO is closed, so the tree is saved while the pathway DAO
            // is still open.
            updateTree(pathway);
            return true;
        } finally {
            dao.close();
        }
    }

    /**
     * ツリーモデルリスナーを追加します。
     * 
     * @param l ツリーモデルリスナー
     */
    public void addTreeModelListener(TreeModelListener l) {
        treeModel.addTreeModelListener(l);
    }

    /**
     * ツリーモデルリスナーを除去します。
     * 
     * @param l ツリーモデルリスナー
     */
    public void removeTreeModelListener(TreeModelListener l) {
        treeModel.removeTreeModelListener(l);
    }

    // INFO サンプルのプロパティ情報です。（sampleList, parameterList）

    /**
     * パラメータリストを取得します。
     * 
     * @return パラメータリスト
     * @see #setParameterData()
     */
    public List<SetupParameterImpl> getParameterList() {
        // The first call loads both the parameter and the sample lists through setParameterData.
        // The returned view cannot be modified, but it reflects the underlying list.
        if (parameterList == null) {
            setParameterData();
        }
        return Collections.unmodifiableList(parameterList);
    }

    /**
     * サンプルリストを取得します。
     * 
     * @return サンプルリスト
     * @see #setParameterData()
     */
    public List<SampleImpl> getSampleList() {
        // Shares its loading step with getParameterList, so calling either one fills both lists.
        if (sampleList == null) {
            setParameterData();
        }
        return Collections.unmodifiableList(sampleList);
    }

    /**
     * パラメータリストを置き換えます。
     * 
     * @param sourceParameterList 置き換える新しいパラメータリスト
     */
    public void replaceParameterList(List<SetupParameterImpl> sourceParameterList) {
        // Swaps the list reference without copying or persisting it, and notifies listeners under
        // PARAMETER_LIST_PROPERTY.
        List<SetupParameterImpl> oldValue = parameterList;
        parameterList = sourceParameterList;
		firePropertyChange(PARAMETER_LIST_PROPERTY, oldValue, parameterList);
    }

    /**
     * サンプルリストを置き換えます。
     * 
     * @param sourceSampleList  置き換える新しいサンプルリスト
     */
    public void replaceSampleList(List<SampleImpl> sourceSampleList) {
        // Swaps the sample list reference without persisting it and fires "sampleList".
        List<SampleImpl> oldValue = sampleList;
        sampleList = sourceSampleList;
        firePropertyChange("sampleList", oldValue, sampleList);
    }

    /**
     * セットアップパラメータを取得します。
     * 
     * @param ID セットアップパラメータID
     * @return セットアップパラメータ
     */
    public SetupParameterImpl getSetupParameter(String ID) {
        // Linear search by parameter ID after lazy loading. An unknown ID, or null, gives null.
        if(parameterList == null) {
            setParameterData();
        }
        for (SetupParameterImpl parameter : parameterList) {
            if (parameter.getID().equals(ID)) {
                return parameter;
            }
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ISetupParameter[] getSetupParameters() {
        // Returns a new array on each call, built from the unmodifiable parameter view.
        List<SetupParameterImpl> list = getParameterList();
        return list.toArray(new ISetupParameter[list.size()]);
    }
    
    /**
     * Setupパラメータのオブジェクトリストを取得します。
     * 
     * @return Setupパラメータオブジェクトリスト
     */
    private List<SetupParameterImpl> getInnerSetupParameterList() {
        // Reads the setup parameter headers stored for this series ID. A null result makes
        // setParameterData stop early.
        EditParameterColumnHeaderDao dao = DaoFactory.createEditParameterColumnHeaderDao();
        List<SetupParameterImpl> list = null;
        try {
            dao.open();
            list = dao.selectParameterList(getID());
        } finally {
            dao.close();
        }
        return list;
    }

    /**
     * シリーズに関連付けられたサンプルオブジェクトリストを取得します。
     * 
     * @return サンプルオブジェクトリスト
     */
    private List<SampleImpl> getInnerSamples() {
        // Reads the samples linked to this series ID through the association DAO.
        List<SampleImpl> list = null;
        AssociativeSampleSeriesDao associativeDao = DaoFactory.createAssociativeSampleSeriesDao();
        try {
            associativeDao.open();
            list = associativeDao.selectSeriesSample(getID());
        } finally {
            associativeDao.close();
        }
        return list;
    }

    /**
     * サンプルパラメータマップを取得します。各パラメータの値は、各サンプル（キー）に対して持ちます。
     * 
     * @return サンプルパラメータマップ（キー：サンプルID、値：パラメータ値）
     */
    private Map<String, Map<String, Object>> getParameterDataMap() {
        // Reads the stored values as a map from sample ID to a map from parameter ID to value.
        EditParameterDataDao dao = DaoFactory.createEditParameterDataDao();
        Map<String, Map<String, Object>> parameterData = null;
        try {
            dao.open();
            parameterData = dao.selectDataMap(getID());
        } finally {
            dao.close();
        }
        return parameterData;
    }

    /**
     * パラメータリストとサンプルリストを読み込み、各サンプルと各パラメータにパラメータ値を設定します。
     */
    protected void setParameterData() {
        // Loads the parameters, then the samples, then the value map, and copies each value into
        // the sample and appends it to the parameter's value list. A parameter list therefore gets
        // one value per sample that has a row, in sample order.
        parameterList = getInnerSetupParameterList();
        if (parameterList == null) {
            LOGGER.warning("headerData is null.");
            return;
        }
        // Samples are loaded only when parameters exist, so with no parameter headers the sample
        // list keeps its previous value.
        sampleList = getInnerSamples();
        if (sampleList == null) {
            LOGGER.warning("sample is null.");
            return;
        }
        // This local map shadows the sampleDataMap field of signals. It holds parameter values by
        // sample ID.
        Map<String, Map<String, Object>> sampleDataMap = getParameterDataMap();
        for (SampleImpl sample : sampleList) {
            for (SetupParameterImpl parameter : parameterList) {
                // A sample without a row gets no values, and no entry is appended for it to any
                // parameter's list.
                Map<String, Object> valueMap = sampleDataMap.get(sample.getID());
                if (valueMap != null) {
                    Object value = valueMap.get(parameter.getID());
                    sample.setValue(parameter.getID(), value);
                    parameter.getValueList().add(value);
                }
            }
        }
    }

    // ------------------------
    // INFO フラグ関連のメソッド（sampleFlagMapなど）
    // ------------------------

    /**
     * フラグ項目をリストとして返します。<br>
     * 
     * @return フラグ項目のリスト
     */
    public List<FlagColumn> getFlagColumnList() {
        // Both the flag columns and the flag values are loaded on first use, so asking for the
        // columns may also read every sample's data file.
        if (flagColumnList == null) {
            getFlagColumnFromDB();
        }
        if (flagValuesMap == null) {
            flagValuesMap = getFlagValuesMapFromFiles();
        }
        return Collections.unmodifiableList(flagColumnList);
    }

    /**
     * フラグ項目リストを置き換えます。
     * フラグ値は各サンプルのファイルから読み直され、選択状態がDBに保存されます。
     * 
     * @param sourceFlagColumnList フラグ項目リスト
     */
    public void replaceFlagColumnList(List<FlagColumn> sourceFlagColumnList) {
        // Installs new flag columns, clears the old value map and reads the selected columns again
        // from the sample files. On OutOfMemoryError, every column is deselected, an empty map is
        // installed, the selection is stored and the error is rethrown. The finally block fires
        // "sampleFlagMap" in both paths.
        flagColumnList = sourceFlagColumnList;
        SampleFlagMapImpl oldValue = flagValuesMap;
        EditFlagColumnDao dao = DaoFactory.createEditFlagColumnDao();
        try {
            // The old map is cleared before the reread, so the event's old value is already empty.
            if (oldValue != null) {
                oldValue.clear();
            }

            flagValuesMap = getFlagValuesMapFromFiles();
        } catch(OutOfMemoryError ex) {
            LOGGER.log(Level.SEVERE, "getFlagValuesMapFromFiles error.", ex);
            // 全項目の選択を解除して保存してから再送出します。
            for(FlagColumn flag: flagColumnList) {
                // Deselecting everything before storing means the next load does not try to read
                // all those columns again.
                flag.setSelected(false);
            }
            flagValuesMap = new SampleFlagMapImpl();
            try {
                dao.open();
                dao.updateDataSelected(getID(), flagColumnList);
            } finally {
                dao.close();
            }
            throw ex;
        } finally {
            firePropertyChange("sampleFlagMap", oldValue, flagValuesMap);
        }

        // On success the selection flags are stored after the event, so listeners see the new map
        // before the DAO write.
        try {
            dao.open();
            dao.updateDataSelected(getID(), flagColumnList);
        } finally {
            dao.close();
        }
    }

    /**
     * サンプルフラグマップを取得します。フラグ値は関連する各サンプル毎のファイルから読みだされた値を返します。
     * 
     * @return サンプルフラグマップ
     */
    public ISampleFlagMap getSampleFlagMap() {
        /* フラグの読み込みに必要なサンプルリストを先に読み込んでおきます。 */
        getSampleList();
        // Flag columns come from the DAO, or from the headers common to all samples when none are
        // stored.
        if (flagColumnList == null) {
            getFlagColumnFromDB();
        }
        if (flagValuesMap == null) {
            flagValuesMap = getFlagValuesMapFromFiles();
        }
        return this.flagValuesMap;
    }

    /**
     * Reads the stored flag columns for this series. When there are none, it derives one
     * FlagColumn per header shared by every sample and stores them. If headers cannot be read, the
     * list stays empty and nothing is stored.
     */
    private void getFlagColumnFromDB() {
        EditFlagColumnDao dao = DaoFactory.createEditFlagColumnDao();
        try {
            dao.open();
            flagColumnList = dao.getFlagColumnListBySE(getID());
        } finally {
            dao.close();
        }

        // Both a null and an empty result lead to the header scan, so a series whose columns were
        // never stored gets them on first use.
        if (flagColumnList == null || flagColumnList.size() == 0) {
            List<String> unionList = getUnionHeaders(getSampleList());
            
            flagColumnList = new ArrayList<>();
            if (unionList != null) {
                // Each shared header name becomes a FlagColumn, in the order getUnionHeaders
                // returns.
                flagColumnList.addAll(unionList.stream().map(FlagColumn::new).collect(Collectors.toList()));

                try {
                    dao.open();
                    dao.insertData(getID(), flagColumnList); 
                } finally {
                    dao.close();
                }
            }
        }
    }

    /**
     * Builds the values of the selected flag columns for each sample and measurement from each
     * sample's zipped data file, or reuses the saved map when it has the same selected names and
     * numeric settings. With no columns it returns null; with none selected it saves and returns
     * an empty map.
     */
    private SampleFlagMapImpl getFlagValuesMapFromFiles() {
        if(flagColumnList.size() == 0) {
            return null;
        }

        // Only selected columns are read. Unselected ones get no entry in the value map.
        List<String> selectedColumnList = flagColumnList.stream().filter(FlagColumn::isSelected)
            .map(FlagColumn::getName).collect(Collectors.toList());

        if(selectedColumnList.size() == 0) {
            SampleFlagMapImpl flagValuesMap = new SampleFlagMapImpl();
            flagValuesMap.serialize(getID());
            return flagValuesMap;
        }
        // 保存済みのマップがあり、選択項目と数値型の設定が一致する場合はそれを使います。
        SampleFlagMapImpl flagValuesMap = SampleFlagMapImpl.deserialize(this.getID());
        // isEqualCollection ignores order, so selecting the same names in a different order still
        // reuses the saved map.
        if(flagValuesMap != null && CollectionUtils.isEqualCollection(
            selectedColumnList, flagValuesMap.keySet())){
            boolean sameColumns = true;
            for(FlagColumn flag: flagColumnList) {
                // A column switched between numeric and text forces a rebuild, because stored
                // values would have the wrong type.
                if(flag.isSelected() && (flag.isNumerical() != flagValuesMap.get(flag.getName()).isNumerical())) {
                    sameColumns = false;
                    break;
                }
            }
            if(sameColumns) {
                return flagValuesMap;    
            }
        }

        // One SampleFlagImpl per selected column, keyed by column name and owned by this series.
        flagValuesMap = new SampleFlagMapImpl();

        for(FlagColumn flag: flagColumnList) {
            if(flag.isSelected()) {
                SampleFlagImpl flagValues = new SampleFlagImpl(flag.getName(), this);
                flagValues.setNumerical(flag.isNumerical());
                flagValuesMap.put(flag.getName(), flagValues);
            }
        }

        // カラム位置と項目の対応
        Map<Integer, FlagColumn> useColumnPos = new HashMap<>();

        // 選択中の項目
        Set<FlagColumn> useColumnNameSet = new HashSet<>();

        // 項目ごと、測定点ごとの平均計算用の値リスト
        Map<FlagColumn, Map<String, List<Float>>> calcMeanMapMap = new HashMap<>();
        // Rows whose measurement ID is not in the all-measurements list are skipped, so the flag
        // values cover known measurements only.
        Set<String> measurementIDSet = getMeasurementList("All Measurements").stream().map(IIdentified::getID)
            .collect(Collectors.toSet());

        // Column positions and mean buffers depend on each sample's own file layout, so they are
        // reset for every sample.
        for (SampleImpl sample : sampleList) {
            useColumnPos.clear();
            useColumnNameSet.clear();
            calcMeanMapMap.clear();

            String folderName = IOUtils.FOLDER_SAMPLE + sample.getID();

            // Header row, separators and the measurement-ID column name come from the sample's
            // import format.
            FormatModel formatModel = FormatModel.getInstance(sample.getID());
            int headerRow = formatModel.getHeaderRow();
            NumberSeparator numberSeparator = new NumberSeparator(
                formatModel.getGroupingSeparator(), formatModel.getDecimalSeparator());
            String mlColumnName = formatModel.getMeasurementID();

            // The archive path is the sample folder, a separator, and the sample ID with a .zip
            // suffix.
            String zipFile = String.format("%1$s%2$s%3$s.zip", folderName, File.separator, sample.getID()); 
            ZipInputStream inputStream = null;
            BufferedReader reader = null;
            // The measurement ID is read from column 0 unless a header row names another column.
            int mlColumn = 0;

            try {
                inputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
                ZipEntry zipEntry;
                while ((zipEntry = inputStream.getNextEntry()) != null) {
                    // Entries ending in .info are skipped, and every other entry is read as
                    // tab-separated text.
                    if (zipEntry.getName().endsWith(".info")) {
                        continue;
                    }
                    // Each data entry starts with a fresh mean buffer for every selected column.
                    flagColumnList.stream().filter(FlagColumn::isSelected).forEach(selectedFlagColumn -> {
                        useColumnNameSet.add(selectedFlagColumn);
                        calcMeanMapMap.put(selectedFlagColumn, new HashMap<>());
                    });

                    LOGGER.finest("sampleFile = " + zipEntry.getName());
                    // The reader wraps the zip stream, so it reads only the current entry. It is
                    // closed only in finally, after all entries.
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    // 行番号
                    int count = 0;
                    // ヘッダ行が無い場合、項目名は1から始まる列番号です。
                    if (headerRow <= 0) {
                        for (FlagColumn flagColumn : useColumnNameSet) {
                            // Example: with no header row, a selected column named "3" maps to
                            // index 2. A name that is not a number makes parseInt throw
                            // NumberFormatException, which the IOException handler does not catch.
                            useColumnPos.put(Integer.parseInt(flagColumn.getName()) - 1, flagColumn);
                        }
                    }
                    String str;
                    while ((str = reader.readLine()) != null) {
                        // count is 1-based, so a headerRow of 1 is the first line. With headerRow
                        // 0 or less no line is skipped and every line is treated as data.
                        if (++count < headerRow) {
                            continue;
                        }
                        // Every line is split on tabs, including the header line.
                        String[] data = str.split("\t");

                        // ヘッダ行
                        if (count == headerRow) {
                            // A selected column missing from the header gets no position and
                            // therefore no values from this file.
                            int n = data.length;
                            for (int i = 0; i < n; i++) {
                                for (FlagColumn flagColumn : useColumnNameSet) {
                                    if (flagColumn.getName().equals(data[i])) {
                                        useColumnPos.put(i, flagColumn);
                                        break;
                                    }
                                }
                                if (mlColumnName.equals(data[i])) {
                                    mlColumn = i;
                                }
                            }
                        } else {
                            // 測定点IDカラムが無い行は飛ばします。
                            if(data.length <= mlColumn) {
                                continue;
                            }

                            String measurementColumn = new String(data[mlColumn]);

                            // 全測定点に含まれない測定点は飛ばします。
                            if (!measurementIDSet.contains(measurementColumn)) {
                                continue;
                            }

                            // Values are written per selected column found in this file, keyed by
                            // sample ID and measurement ID.
                            for(Integer integer: useColumnPos.keySet()) {
                                int pos = integer;
                                FlagColumn flagColumn = useColumnPos.get(pos);
                                ISampleFlag sampleFlag = flagValuesMap.get(flagColumn.getName());
                                Map<String, List<Float>> calcMeanMap = calcMeanMapMap.get(flagColumn);
                                
                                // A row shorter than the column's position counts as an empty
                                // cell.
                                String columnData = "";
                                if(data.length > pos) {
                                    columnData = new String(data[pos]);
                                }
                                
                                if(flagColumn.isNumerical()) {
                                    Float num;
                                    try {
                                        columnData = columnData.trim();
                                        // Grouping separators are removed and the decimal
                                        // separator normalised according to the sample's format
                                        // before parsing. Text that still fails to parse becomes
                                        // NaN.
                                        num = Float.parseFloat(numberSeparator.removeGropingReplaceDecimalSeparators(columnData));
                                    } catch (NumberFormatException ex) {
                                        num = Float.NaN;
                                    }
                                    // The first value for a measurement is stored as it is. A
                                    // repeat creates a list seeded with the stored value plus the
                                    // new one, and later repeats only append.
                                    Float value = (Float) sampleFlag.getFlagData(sample.getID(), measurementColumn);
                                    // 値が未設定ならそのまま保持
                                    if (value == null) {
                                        ((SampleFlagImpl)sampleFlag).setFlagData(sample.getID(), measurementColumn, num);
                                        continue;
                                    }
                                    // 同じ測定点の値が複数ある場合は平均用に集めます。
                                    List<Float> valueList = calcMeanMap.get(measurementColumn);
                                    // Example: values 2, 4 and 6 for one ID are stored as 2, then
                                    // the mean of [2,4] gives 3, then the mean of [2,4,6] gives 4.
                                    // Seeding happens only on creation, so the mean stays the mean
                                    // of the raw values.
                                    if(valueList == null) {
                                        valueList = new ArrayList<>();
                                        calcMeanMap.put(measurementColumn, valueList);
                                        valueList.add(value);
                                    }
                                    valueList.add(num);
                                } else {
                                    Object value = sampleFlag.getFlagData(sample.getID(), measurementColumn);
                                    // 値が未設定ならそのまま保持
                                    if (value == null) {
                                        ((SampleFlagImpl)sampleFlag).setFlagData(sample.getID(), measurementColumn, columnData);
                                        continue;
                                    }
                                    // Text flags collect distinct values joined by "///" in sorted
                                    // order. For example, "b" then "a" gives "a///b", and another
                                    // "a" changes nothing.
                                    String[] temp = ((String) value).split(FLAG_VALUE_DELIMITER);
                                    List<String> tempList = Arrays.asList(temp);
                                    // 存在してなければつけたす
                                    if(!tempList.contains(columnData)) {
                                        List<String> valueList = new ArrayList<>(tempList);
                                        valueList.add(columnData);
                                        Collections.sort(valueList);
                                        ((SampleFlagImpl)sampleFlag).setFlagData(sample.getID(), measurementColumn,
                                                StringUtils.join(valueList, FLAG_VALUE_DELIMITER));
                                    }
                                }
                            }
                            
                        }
                        // 集めた値の平均をフラグ値にします。
                        for (FlagColumn flagColumn : calcMeanMapMap.keySet()) {
                            // This loop runs after every line, so each repeated measurement holds
                            // the mean of all values read so far, and the last line leaves the
                            // overall mean.
                            Map<String, List<Float>> calcMeanMap = calcMeanMapMap.get(flagColumn);
                            ISampleFlag sampleFlag = flagValuesMap.get(flagColumn.getName());
                            for (String measurementID : calcMeanMap.keySet()) {
                                List<Float> valueList = calcMeanMap.get(measurementID);
                                ((SampleFlagImpl)sampleFlag).setFlagData(sample.getID(), measurementID,
                                    SubioMath.getMean(valueList.toArray(new Float[valueList.size()])));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A missing or unreadable archive is logged, and that sample gets no values. The
                // loop goes on with the next sample.
                LOGGER.log(Level.SEVERE, "file = " + zipFile + " is not found.", e);
            } finally {
                IOUtils.close(reader);
                IOUtils.close(inputStream);
            }
        }
        // The map is saved under the series ID, so a later call with the same selection can reuse
        // it through deserialize.
        flagValuesMap.serialize(getID());
        return flagValuesMap;
    }

    /**
     * 各サンプルのファイルから、使用済みのカラムを除いたヘッダ項目を読み込み、全サンプルに共通する項目を返します。<br>
     * フラグを作成できないサンプルがある場合やファイルを読めない場合はnullを返します。
     * 
     * @param samples サンプルリスト
     * @return 各サンプルに共通するヘッダの一覧リスト
     */
    private List<String> getUnionHeaders(List<SampleImpl> samples) {
        // For each sample, reads from the first data entry of its archive the header names, or
        // 1-based column numbers when there is no header row, without the columns its format
        // already uses. Keeps only the names found in every sample. Returns null when a sample
        // cannot create flags or its archive cannot be read.
        List<List<String>> headerArrayList = new ArrayList<>();
        for (SampleImpl sample : samples) {
            FormatModel formatModel = FormatModel.getInstance(sample.getID());
            // A sample whose format is missing or does not allow flags makes the whole result
            // null.
            if (formatModel != null && formatModel.canCreateFlags()) {
                // Names of columns the import format already uses are excluded from the flag
                // candidates.
                Set<String> usedColumnSet = new HashSet<>(Arrays.asList(formatModel.columns()));
                int headerRow = formatModel.getHeaderRow();
                int dataRow = formatModel.getDataRow();

                // The sample folder here places a separator between FOLDER_SAMPLE and the sample
                // ID.
                String folderName = String.format("%1$s%2$s%3$s", IOUtils.FOLDER_SAMPLE, File.separator, sample.getID());
                String zipFile = String.format("%1$s%2$s%3$s.zip", folderName, File.separator, sample.getID());

                ZipInputStream inputStream = null;
                BufferedReader br = null;
                try {
                    inputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
                    ZipEntry zipEntry;
                    while ((zipEntry = inputStream.getNextEntry()) != null) {
                        if (zipEntry.getName().endsWith(".info")) {
                            continue;
                        }

                        br = new BufferedReader(new InputStreamReader(inputStream));

                        // Each data entry adds one header list, and the break after the loop
                        // limits this to the first data entry.
                        int count = 0;
                        List<String> headerList = new ArrayList<>();
                        headerArrayList.add(headerList);
                        String str;
                        while ((str = br.readLine()) != null) {
                            ++count;
                            // A positive headerRow takes names from that 1-based line. Otherwise
                            // the line at dataRow gives only the column count.
                            if (headerRow > 0) {
                                if (count == headerRow) {
                                    String[] data = str.split("\t");
                                    for (String header : data) {
                                        // 既に使われているカラムは除外
                                        if (!usedColumnSet.contains(header)) {
                                            LOGGER.finest("header = " + header);
                                            headerList.add(header);
                                        }
                                    }
                                    break;
                                }
                            } else {
                                // Example: a data line with 5 columns, where the format uses
                                // columns "1" and "2", gives the candidates "3", "4" and "5".
                                if (count == dataRow) {
                                    int columnCount = str.split("\t").length;
                                    for (int i = 0; i < columnCount; i++) {
                                        // ヘッダなしの場合は1から始まる列番号を項目名にします。
                                        String columnStr = String.valueOf(i + 1);
                                        if (!usedColumnSet.contains(columnStr)) {
                                            headerList.add(columnStr);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // 最初のデータファイルだけを読みます。
                        break;
                    }
                } catch (IOException e) {
                    // Any read failure gives null for the whole method, not only for this sample.
                    LOGGER.log(Level.SEVERE, "sampleFile = " + zipFile + " is not found.", e);
                    return null;
                } finally {
                    IOUtils.close(br);
                    IOUtils.close(inputStream);
                }
            } else {
                return null;
            }
        }

        // The lists are intersected one sample at a time, and each step keeps the order of the
        // later sample's list. Example: [A,B,C] then [C,A] gives [C,A].
        List<String> unionList = new ArrayList<>(headerArrayList.get(0));
        if (headerArrayList.size() > 1) {
            int n = headerArrayList.size();
            for (int i = 1; i < n; i++) {
                List<String> unionList2 = new ArrayList<>();

                List<String> headerList = headerArrayList.get(i);
                for (String header : headerList) {
                    if (unionList.contains(header)) {
                        unionList2.add(header);
                    }
                }
                unionList = unionList2;
            }
        }
        return unionList;
    }

    /**
     * The array overload wraps the array in a fixed-size list and delegates to the list version.
     */
    public synchronized void add(IProfile[] profiles, String folderPath, String folderName) {
        add(Arrays.asList(profiles), folderPath, folderName);
    }

    /**
     * インポート済みのファイル一覧を取得します。
     * 
     * @return インポートしたファイル一覧
     */
    public String[] getFiles() {
        return files;
    }

    /**
     * インポート済みのファイル一覧をセットします。
     * 
     * @param files インポートしたファイル一覧
     */
    public void setFiles(String[] files) {
        this.files = files;
    }

    /**
     * Unlike setFiles, this also writes the array through SeriesDao under the series ID.
     */
    public void updateFiles(String[] files) {
        this.files = files;
        SeriesDao dao = DaoFactory.createSeriesDao();
        try {
            dao.open();
            dao.updateFiles(getID(), files);
        } finally {
            dao.close();
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Unlike setNote, this also writes the note through SeriesDao.
     */
    public void updateNote(String note) {
        this.note = note;
        SeriesDao dao = DaoFactory.createSeriesDao();
        try {
            dao.open();
            dao.updateNote(getID(), note);
        } finally {
            dao.close();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @return サンプル
     */
    @Override
    public ISample[] getSamples() {
        // Loads the sample list if needed and returns it as a new array.
        List<SampleImpl> list = getSampleList();
        return list.toArray(new ISample[list.size()]);
    }

    /**
     * {@inheritDoc}
     * nullは返しません。
     * 
     * @return プラットフォーム
     */
    @Override
    public synchronized IPlatform getPlatform() {
        // One PlatformImpl per platform ID is shared by all series. The first caller creates it,
        // calls geneNameMapChanged and pools it. HashMap accepts a null platformID as a key too.
        if (PLATFORM_POOL.containsKey(platformID)) {
            return PLATFORM_POOL.get(platformID);
        }
        PlatformImpl platform = new PlatformImpl();
        platform.setID(platformID);
        platform.geneNameMapChanged();
        PLATFORM_POOL.put(platformID, platform);
        return platform;
    }

    /**
     * {@inheritDoc}
     * 
     * @param obj 比較オブジェクト
     * @return 本インスタンスとの比較結果
     */
    @Override
    public boolean equals(Object obj) {
        // Any ISeries with the same ID is equal, whatever its class or instance, so ownership
        // checks that use equals accept another instance loaded for the same ID. Two series with
        // null IDs are also equal.
        boolean equals = false;
        if (obj != null && ISeries.class.isAssignableFrom(obj.getClass())) {
            ISeries series = (ISeries) obj;
            equals = new EqualsBuilder().append(getID(), series.getID()).isEquals();
        }
        return equals;
    }

    /**
     * {@inheritDoc}
     * @return ハッシュコード
     */
    @Override
    public int hashCode() {
        // The hash uses only the ID, which keeps it consistent with equals.
        return new HashCodeBuilder(17, 37).append(getID()).toHashCode();
    }

    /**
     * 文字列化します。
     * 
     * @return 文字列化した本インスタンス
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("ID", getID())
            .append("name", getName())
            .toString();
    }
    
    /**
     * @param position 染色体上の位置情報
     * @return 染色体上の位置にある選択状態の測定点リスト
     */
    public synchronized IMeasurementList getMeasurementInChromPosition(ChromPosition position) {
        // Returns the measurements of the selected list inside a chromosome range: all
        // measurements in the range, from the other cache, intersected with the selection. No
        // selection gives null, and "All Measurements" returns the full range result directly.
        IMeasurementList selectedMeasurementList = getSelectedMeasurementList();
        if (selectedMeasurementList == null) {
            return null;
        }
        String measurementID = selectedMeasurementList.getID();
        if (measurementID.equals("All Measurements")) {
            return getAllMeasurementInChromPosition(position);
        }
        // The per-position cache holds results for one selected list at a time, so a different
        // selection empties it first.
        if (!measurementID.equals(measurementChromPositionMeasurementID)) {
            measurementsInChromPositionMap.clear();
        }
        
        IMeasurementList measurements = null;
        SoftReference<IMeasurementList> ref = measurementsInChromPositionMap.get(position);
        if(ref != null) {
            measurements = ref.get();
        }
        if(measurements != null) {
            LOGGER.finest("return measurements from Map");
            return measurements;
        }
        // The selected ID is recorded only when a new result is built. A cache hit does not change
        // it.
        measurementChromPositionMeasurementID = measurementID;
        
        IMeasurementList allMeasurementList= getAllMeasurementInChromPosition(position);
        measurementsInChromPosition = new DefaultMeasurementList();
        measurementsInChromPosition.addAll(allMeasurementList);
        // Example: if the range holds m1, m2 and m3 and the selection holds m2, m3 and m9, the
        // result is m2 and m3.
        measurementsInChromPosition.retainAll(selectedMeasurementList);
        
        measurementsInChromPositionMap.put(position, new SoftReference<>(measurementsInChromPosition));
        LOGGER.finest("return new measurements");
        return measurementsInChromPosition;
        
    }
    
    /**
     * 染色体上の位置にある全測定点を取得します。
     * 
     * @param position 染色体上の位置
     * @return 染色体上の位置にある測定点リスト
     */
    public synchronized IMeasurementList getAllMeasurementInChromPosition(ChromPosition position) {

        // Results are cached per ChromPosition in an LRU map. A cleared soft reference or an
        // evicted entry leads to a new computation.
        IMeasurementList measurements = null;
        SoftReference<IMeasurementList> ref = allMeasurementsInChromPositionMap.get(position);
        if (ref != null) {
            measurements = ref.get();
        }
        LOGGER.finest("position=" + position);
        if (measurements != null) {
            LOGGER.finest("return all measurements from Map");
            return measurements;
        }

        // 終了位置より前から始まり、開始位置以降で終わる測定点を取り出します。
        ChromMeasurement fromElement = new ChromMeasurement("dummy", position.getChrom(), position.getStart(), position.getStart(), IChrom.Strand.UNKNOWN);
        // The probes use the ID "dummy", so measurements whose coordinate equals the probe's are
        // placed by comparing their IDs with that string.
        ChromMeasurement toElement = new ChromMeasurement("dummy", position.getChrom(), position.getEnd(), position.getEnd(), IChrom.Strand.UNKNOWN);
        // headSet keeps measurements ordered before (chrom, end): earlier chromosomes, or this
        // chromosome with a start below the range end. tailSet keeps (chrom, start) and later by
        // end: later chromosomes, or this chromosome with an end at or past the range start.
        SortedSet<IMeasurement> startSubSet = chromStartSet.headSet(toElement);
        LOGGER.finest("startSubSet count = " + startSubSet.size());
        SortedSet<IMeasurement> endSubSet = chromEndSet.tailSet(fromElement);
        LOGGER.finest("endSubSet count = " + endSubSet.size());
        // The copy keeps the end comparator, so the result is ordered by chromosome and end.
        // Intersecting leaves only this chromosome, because one set holds earlier and the other
        // later chromosomes.
        TreeSet<IMeasurement> resultSet = new TreeSet<>(endSubSet);
        // Example for the range chr1 100..200: a measurement at 150..250 is kept, while one at
        // 50..90 is dropped because its end is below 100.
        resultSet.retainAll(startSubSet);
        LOGGER.finest("resultSet count = " + resultSet.size());
        
        allMeasurementsInChromPosition = new DefaultMeasurementList();
        allMeasurementsInChromPosition.addAll(resultSet);
        allMeasurementsInChromPositionMap.put(position, new SoftReference<>(allMeasurementsInChromPosition));
        LOGGER.finest("return new all measurements");
        return allMeasurementsInChromPosition;
    }


    /**
     * {@inheritDoc }
     * 
     * @return 軸範囲マップ
     */
    @Override
    public synchronized SignalAxisMap getSignalAxisMap() {
        // Created once with this series and reused until dispose drops it.
        if (signalAxisMap == null) {
            signalAxisMap = new SignalAxisMap(this);
        }
        return signalAxisMap;
    }

    /**
     * {@inheritDoc }
     * 
     * @return カラー範囲マップ
     */
    @Override
    public synchronized SignalColorRangeMap getSignalColorRangeMap() {
        // Created once with this series and reused until dispose drops it.
        if(signalColorRangeMap == null) {
            signalColorRangeMap = new SignalColorRangeMap(this);
        }
        return signalColorRangeMap;
    }


    /**
     * Orders ChromMeasurements by chromosome name, with a null name before any name, then by
     * start, then by ID. Any pair involving another IMeasurement type compares as equal.
     */
    private static class ChromStartComparator implements Comparator<IMeasurement>, Serializable {

        @Override
        public int compare(IMeasurement o1, IMeasurement o2) {
            if (o1 instanceof ChromMeasurement && o2 instanceof ChromMeasurement) {
                ChromMeasurement co1 = (ChromMeasurement) o1;
                ChromMeasurement co2 = (ChromMeasurement) o2;
                // String compareTo is lexicographic, so "chr10" sorts before "chr2".
                if (co1.getChrom() != null && co2.getChrom() != null) {
                    int chromResult = co1.getChrom().compareTo(co2.getChrom());
                    if (chromResult != 0) {
                        return chromResult;
                    }
                } else if (co1.getChrom() == null && co2.getChrom() != null) {
                    return -1;
                } else if (co1.getChrom() != null && co2.getChrom() == null){
                    return 1;
                }
                if (co1.getStart() != co2.getStart()) {
                    return co1.getStart() < co2.getStart() ? -1 : 1;
                } 
                // The ID tiebreak keeps distinct measurements at the same start as separate
                // TreeSet elements.
                return co1.getID().compareTo(o2.getID());
            }
            return 0;
        }

    }

    
    /**
     * Same as the start comparator, with the end coordinate in place of the start. It orders
     * chromEndSet for tailSet queries.
     */
    private static class ChromEndComparator implements Comparator<IMeasurement>, Serializable {

        @Override
        public int compare(IMeasurement o1, IMeasurement o2) {
            if (o1 instanceof ChromMeasurement && o2 instanceof ChromMeasurement) {
                ChromMeasurement co1 = (ChromMeasurement) o1;
                ChromMeasurement co2 = (ChromMeasurement) o2;
                if (co1.getChrom() != null && co2.getChrom() != null) {
                    int chromResult = co1.getChrom().compareTo(co2.getChrom());
                    if (chromResult != 0) {
                        return chromResult;
                    }
                } else if (co1.getChrom() == null && co2.getChrom() != null) {
                    return -1;
                } else if (co1.getChrom() != null && co2.getChrom() == null){
                    return 1;
                }
                if (co1.getEnd() != co2.getEnd()) {
                    return co1.getEnd() < co2.getEnd() ? -1 : 1;
                } 
                return co1.getID().compareTo(o2.getID());
            }
            
            return 0;
        }

    }

    /**
     * Breadth-first search from rootNode, including it, for the first node whose kind is one of
     * kinds and whose ID matches. StringUtils.equals lets a null ID match only a node whose ID is
     * null.
     */
    private SeriesItemTreeNode getNode(DefaultMutableTreeNode rootNode, String ID,  Kind ...kinds) {
        Enumeration<?> it = rootNode.breadthFirstEnumeration();
        while (it.hasMoreElements()) {
            SeriesItemTreeNode node = (SeriesItemTreeNode) it.nextElement();
            if(ArrayUtils.contains(kinds, node.getKind())) {
                if(StringUtils.equals(ID, node.getID())) {
                    return node;
                }
            }
        }
        return null;
    }
    
    private boolean hasNode(DefaultMutableTreeNode rootNode, String ID,  Kind ...kinds) {
        return getNode(rootNode, ID, kinds) != null;
    }
    
    /**
     * Used by getDataset to decide whether a dataset without a cache entry still belongs to the
     * series.
     */
    private boolean hasDataset(String datasetID) {
        return hasNode(getDatasetTreeNode(), datasetID, Kind.DATASET);
    }
    
    /**
     * Both measurement-list kinds count, since hasValue decides which kind a node has.
     */
    private boolean hasMeasurementList(String measurementListID) {
        return hasNode((DefaultMutableTreeNode) treeNode.getChildAt(0), measurementListID,
            Kind.MEASUREMENT_LIST, Kind.VALUED_MEASUREMENT_LIST);
    }

    /**
     * Both tree kinds count, matching how add(ITree, String) picks TREE or TREE2D.
     */
    private boolean hasTree(String treeID) {
        return hasNode((DefaultMutableTreeNode) treeNode.getChildAt(4), treeID,  Kind.TREE, Kind.TREE2D);
    }

    private boolean hasProfile(String profileID) {
        return hasNode((DefaultMutableTreeNode) treeNode.getChildAt(1), profileID, Kind.PROFILE);
    }

    private boolean hasPathway(String pathwayID) {
    	return hasNode((DefaultMutableTreeNode) treeNode.getChildAt(5), pathwayID, Kind.PATHWAY);
    }

    /**
     * 全メジャーメントリストが染色体位置情報を持っているかを返します。
     * 
     * @return 染色体位置情報を一つでも持っていれば true
     */
    @Override
    public boolean hasChromPosition() {
        // Set only when this series builds the all-measurements list from annotations. A series
        // that took the list from the pool keeps its previous value.
        return hasChromPosition;
    }
}
