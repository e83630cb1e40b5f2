/*
 * Holds the settings for a region scatter plot: two region lists, signal type, relative position,
 * strand treatment, distance, fringe and search mode. The constructor reads them from the plugin
 * config, and each setter writes the new value back to the config under the same key it then uses
 * as the property name in a change event. Listeners can therefore key on those strings, and the
 * stored values survive to the next construction. It also picks the icon that pictures the current
 * position condition.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.SignalType;
import jp.elvera.plugins.analysis.StrandTreat;
import jp.elvera.plugins.common.PluginConfigWrapper;
import jp.elvera.plugins.common.SearchModeKind;

import org.apache.commons.lang.StringUtils;

/**
 * {@link ScatterPlotOfRegions}クラスのパラメータ保持クラスです。
 */
public class ScatterPlotOfRegionsParameter extends PropertyChangeObservable {

  static final Logger logger = Logger
      .getLogger(ScatterPlotOfRegionsParameter.class.getName());

  private static final String REGION1_KEY = "scatterPlotOfRegions.region1";
  private static final String REGION2_KEY = "scatterPlotOfRegions.region2";
  private static final String RELATIVE_POSITION_KEY = "scatterPlotOfRegions.relativePosition";
  private static final String SIGNAL_TYPE_KEY = "scatterPlotOfRegions.signalType";
  private static final String STRAND_TREAT_KEY = "scatterPlotOfRegions.strandTreat";
  private static final String DISTANCE_KEY = "scatterPlotOfRegions.distance";
  private static final String FRINGE_KEY = "scatterPlotOfRegions.fringe";
  private static final String SEARCH_MODE_KEY = "scatterPlotOfRegions.searchMode";

  /**
   * Region fields are package-visible and can be read or written directly, bypassing the config
   * write and change event that the setters perform.
   */
  IRegion region1;
  IRegion region2;
  private SignalType signalType;
  private RegionOverlapMode relativePosition;
  private StrandTreat strandTreat;
  private int distance;
  private int fringe;
  private SearchModeKind searchMode;

  private PluginConfigWrapper config;

  @SuppressWarnings("unused")
  private final transient Object listener = new ScatterPlotOfRegionsParameterFinalizer(
      this);

  /**
   * コンストラクタです。
   */
  public ScatterPlotOfRegionsParameter(PluginConfigWrapper config) {
    // The config must be assigned before loadSettings, which reads every value from it.
    this.config = config;
    loadSettings();

    // Signal type, strand treatment and search mode get these defaults whenever loadSettings left
    // them null; relative position has no such fallback here.
    if (this.signalType == null) {
      this.signalType = SignalType.PROCESSEDSIGNAL;
    }
    if (this.strandTreat == null) {
      this.strandTreat = StrandTreat.IGNORE;
    }
    if (this.searchMode == null) {
      this.searchMode = SearchModeKind.WHOLE;
    }
  }

  private void loadSettings() {
    IRegionTree regionTree = SubioPlatform.getInstance().getRegionManager()
        .getRegionTree();
    // Regions are restored only when the platform already has a region tree; otherwise both stay
    // null, and the window's updateRunState then keeps Run disabled.
    if (regionTree != null) {
      String region1Id = this.config.getString(REGION1_KEY);
      // An empty stored ID means no region; setRegion1 and setRegion2 write "" for null, so
      // clearing a region round-trips as unset.
      if (!StringUtils.isEmpty(region1Id)) {
        this.region1 = regionTree.getRegion(region1Id);
      }

      String region2Id = this.config.getString(REGION2_KEY);
      if (!StringUtils.isEmpty(region2Id)) {
        this.region2 = regionTree.getRegion(region2Id);
      }
    }

    // Enum-like settings are stored as strings, with the default's string used when the key is
    // absent.
    this.signalType = SignalType.get(this.config.getString(SIGNAL_TYPE_KEY,
        SignalType.PROCESSEDSIGNAL.toString()));
    this.relativePosition = RegionOverlapMode.findIgnoreCase(this.config
        .getString(RELATIVE_POSITION_KEY, RegionOverlapMode.OVERLAPPING.toString()));
    this.strandTreat = StrandTreat.get(this.config.getString(STRAND_TREAT_KEY,
        StrandTreat.IGNORE.toString()));
    // Integer settings are read from the underlying configuration, defaulting to a distance of
    // 1000 and a fringe of 0.
    this.distance = this.config.getConfig().getInt(DISTANCE_KEY, 1000);
    this.fringe = this.config.getConfig().getInt(FRINGE_KEY, 0);
    this.searchMode = SearchModeKind.get(this.config.getString(SEARCH_MODE_KEY,
        SearchModeKind.WHOLE.getValue()));
  }

  /**
   * region1を返します。
   * 
   * @return region1
   */
  public IRegion getRegion1() {
    return this.region1;
  }

  /**
   * region1を設定します。
   * 
   * @param region1 region1
   */
  public void setRegion1(IRegion region1) {
    IRegion oldRegion1 = this.region1;
    this.region1 = region1;
    // Only the region ID is persisted, and loadSettings looks it up in the region tree again.
    this.config.setProperty(REGION1_KEY, region1 == null ? "" : region1.getID());
    firePropertyChange(REGION1_KEY, oldRegion1, region1);
  }

  /**
   * region2を返します。
   * 
   * @return region2
   */
  public IRegion getRegion2() {
    return this.region2;
  }

  /**
   * region2を設定します。
   * 
   * @param region2 region2
   */
  public void setRegion2(IRegion region2) {
    IRegion oldRegion2 = this.region2;
    this.region2 = region2;
    this.config.setProperty(REGION2_KEY, region2 == null ? "" : region2.getID());
    firePropertyChange(REGION2_KEY, oldRegion2, region2);
  }

  /**
   * signalTypeを返します。
   * 
   * @return signalType
   */
  public SignalType getSignalType() {
    return this.signalType;
  }

  /**
   * signalTypeを設定します。
   * 
   * @param signalType signalType
   */
  public void setSignalType(SignalType signalType) {
    SignalType oldSignalType = this.signalType;
    this.signalType = signalType;
    // signalType must be non-null here, since its toString() result is what gets stored.
    this.config.setProperty(SIGNAL_TYPE_KEY, signalType.toString());
    firePropertyChange(SIGNAL_TYPE_KEY, oldSignalType, signalType);
  }

  /**
   * relativePositionを返します。
   * 
   * @return relativePosition
   */
  public RegionOverlapMode getRelativePosition() {
    return this.relativePosition;
  }

  /**
   * relativePositionを設定します。
   * 
   * @param relativePosition relativePosition
   */
  public void setRelativePosition(RegionOverlapMode relativePosition) {
    RegionOverlapMode oldRelativePosition = this.relativePosition;
    this.relativePosition = relativePosition;
    // relativePosition must be non-null; loadSettings reads it back with a case-insensitive
    // lookup.
    this.config.setProperty(RELATIVE_POSITION_KEY, relativePosition.toString());
    firePropertyChange(RELATIVE_POSITION_KEY, oldRelativePosition, relativePosition);
  }

  /**
   * strandTreatを返します。
   * 
   * @return strandTreat
   */
  public StrandTreat getStrandTreat() {
    return this.strandTreat;
  }

  /**
   * strandTreatを設定します。
   * 
   * @param strandTreat strandTreat
   */
  public void setStrandTreat(StrandTreat strandTreat) {
    StrandTreat oldStrandTreat = this.strandTreat;
    this.strandTreat = strandTreat;
    this.config.setProperty(STRAND_TREAT_KEY, strandTreat.toString());
    firePropertyChange(STRAND_TREAT_KEY, oldStrandTreat, strandTreat);
  }

  /**
   * distanceを返します。
   * 
   * @return distance
   */
  public int getDistance() {
    return this.distance;
  }

  /**
   * distanceを設定します。
   * 
   * @param distance distance
   */
  public void setDistance(int distance) {
    int oldDistance = this.distance;
    this.distance = distance;
    this.config.setProperty(DISTANCE_KEY, distance);
    firePropertyChange(DISTANCE_KEY, oldDistance, distance);
  }

  /**
   * fringeを返します。
   * 
   * @return fringe
   */
  public int getFringe() {
    return this.fringe;
  }

  /**
   * fringeを設定します。
   * 
   * @param fringe fringe
   */
  public void setFringe(int fringe) {
    int oldFringe = this.fringe;
    this.fringe = fringe;
    this.config.setProperty(FRINGE_KEY, fringe);
    firePropertyChange(FRINGE_KEY, oldFringe, fringe);
  }

  /**
   * searchModeを返します。
   * 
   * @return searchMode
   */
  public SearchModeKind getSearchMode() {
    return this.searchMode;
  }

  /**
   * searchModeを設定します。
   * 
   * @param searchMode searchMode
   */
  public void setSearchMode(SearchModeKind searchMode) {
    SearchModeKind oldSearchMode = this.searchMode;
    this.searchMode = searchMode;
    // Search mode is stored via getValue(), the same form loadSettings passes to
    // SearchModeKind.get, not via toString().
    this.config.setProperty(SEARCH_MODE_KEY, searchMode.getValue());
    firePropertyChange(SEARCH_MODE_KEY, oldSearchMode, searchMode);
  }

  /**
   * 位置条件を表すイメージを返します。
   * 
   * @return 位置条件を表すイメージ
   */
  public ImageIcon getPositionImage() {
    // Built from the current relative position, fringe and search mode, so callers need to ask
    // again after any of those change.
    return loadPositionIcon(this.relativePosition, this.fringe, this.searchMode);
  }

  /**
   * getPositionImageから呼ばれる。
   * 
   * @param relativePosition 相対位置
   * @param fringe fringe
   * @param searchMode 検索モード
   * @return 位置条件を表すイメージ
   */
  ImageIcon loadPositionIcon(RegionOverlapMode relativePosition, int fringe,
      SearchModeKind searchMode) {
    ClassLoader classLoader = getClass().getClassLoader();
    // The extent part of the name is always "partially".
    String extent = "partially";
    String fringeState;
    // Only the sign of fringe matters: -3 gives "negative-fringe", 0 gives "no-fringe", and 250
    // gives "positive-fringe".
    if (fringe < 0) {
      fringeState = "negative-fringe";
    } else if (0 < fringe) {
      fringeState = "positive-fringe";
    } else {
      fringeState = "no-fringe";
    }
    String iconBase = "icons/Filter";
    // BLOCKS adds "_blocks" to the base name; any mode other than WHOLE or BLOCKS is rejected.
    switch (searchMode) {
    case WHOLE:
      break;
    case BLOCKS:
      iconBase += "_blocks";
      break;
    default:
      throw new IllegalArgumentException("searchModeKind(" + searchMode
          + ")is no applicable.");
    }
    String iconPath;
    // Example: DOWNSTREAM, fringe 5 and BLOCKS give
    // "icons/Filter_blocks_downstream_partially_positive-fringe3.png".
    switch (relativePosition) {
    case UPSTREAM:
      iconPath = iconBase + "_upstream_" + extent + "_" + fringeState + "3.png";
      break;
    case DOWNSTREAM:
      iconPath = iconBase + "_downstream_" + extent + "_" + fringeState + "3.png";
      break;
    case OVERLAPPING:
      iconPath = iconBase + "_overlapping_" + extent + "_" + fringeState + "3.png";
      break;
    default:
      logger.finer("default");
      throw new IllegalArgumentException("relativePosition(" + relativePosition
          + ")is no applicable.");
    }
    // The icon is read as a classpath resource through this class's loader.
    return new ImageIcon(classLoader.getResource(iconPath));
  }
}
