/*
 * Builds the main window from a menu bar and a horizontal split. The left side holds a region
 * panel above a loaded-series table, and the right side holds tabs for the analysis browser and
 * the data manager. An organism selection listener keeps the title in step with the selected
 * organism. A Beans Binding copies the region manager's selectedRegion into setSelectedRegion,
 * which collapses or reopens the region area as regions come and go. Key components are put in the
 * platform's ComponentMap so other code can look them up by key.
 */
package jp.elvera.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jp.elvera.Subio;
import jp.elvera.event.OrganismSelectionEvent;
import jp.elvera.event.OrganismSelectionListener;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.LoadStateEvent;
import jp.elvera.framework.event.LoadStateListener;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.framework.ui.SplitPane;
import jp.elvera.model.Organism;
import jp.elvera.model.SeriesManagerImpl;
import jp.elvera.ui.analysis.AnalysisTabPane;
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.component.IconFrame;
import jp.elvera.ui.datamanager.DataManagerPane;
import jp.elvera.ui.series.LoadedSeriesTable;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;

public final class MainFrame extends IconFrame
    implements OrganismSelectionListener {

  private final JMenuBar menuBar;
  private final JSplitPane mainSplitPane;
  private final JTabbedPane mainTabbedPane;
  /**
   * These indexes match the order of the addTab calls below; changing that order means changing
   * them too.
   */
  public static final int ANALYSISBROWSER_INDEX = 0;
  public static final int DATAMANAGER_INDEX = 1;
  /**
   * The divider position, in pixels, used when a split is opened.
   */
  private static final int DEFAULT_DIVIDER_LOCATION = 200;
  private final JSplitPane leftSplitPane;
  private final RegionPanel regionPanel;

  public MainFrame() {

    // ORGANISM(種)の値が変更された時のリスナーを追加
    Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
    // The singleton selection model keeps a reference to this frame from here on.
    OrganismSelectionModel.INSTANCE.addListener(this);

    // タイトルの設定
    setTitle(getTitleString(selectedOrganism));

    // レイアウト設定
    setLayout(new BorderLayout());

    //  メニューバーの作成
    menuBar = new MainMenuBar(this);
    setJMenuBar(menuBar);

    // スプリットペインの設定
    mainSplitPane = new SplitPane();
    add(mainSplitPane);
    mainSplitPane.setContinuousLayout(true);

    // 左スプリットペインの設定
    mainSplitPane.setDividerLocation(DEFAULT_DIVIDER_LOCATION);
    mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    JPanel leftPanel = new JPanel(new BorderLayout());
    mainSplitPane.setLeftComponent(leftPanel);
    leftSplitPane = new SplitPane();
    leftPanel.add(leftSplitPane);
    leftSplitPane.setContinuousLayout(true);

    // 上の領域パネル
    regionPanel = new RegionPanel();
    leftSplitPane.setTopComponent(regionPanel);

    // 下のロードされたデータテーブル
    JTable table = new LoadedSeriesTable();
    // A zero minimum size lets the divider move all the way over the table.
    table.setMinimumSize(new Dimension(0, 0));
    leftSplitPane.setBottomComponent(table);

    // コンポーネントのマップに登録しとく
    SubioPlatform platform = SubioPlatform.getInstance();
    ComponentMap componentMap = platform.getComponentMap();
    // The table is keyed by its class name and the other components by fixed strings; lookups must
    // use the same keys.
    componentMap.put(table.getClass().getName(), table);
    componentMap.put("regionPanel", regionPanel); 

    // タブペインの作成
    mainTabbedPane = new JTabbedPane();
    mainSplitPane.setRightComponent(mainTabbedPane);
    mainTabbedPane.addTab("Analysis Browser", new AnalysisTabPane());
    mainTabbedPane.addTab("Data Manager", new DataManagerPane());

    // コンポーネントのマップに登録
    componentMap.put("mainTabbedPane", mainTabbedPane);

    // RegionPaneの表示非表示を設定
    IRegionManager regionManager = platform.getRegionManager();
    // With no regions, the divider is left where the split pane puts it, and the binding below may
    // collapse it.
    if (regionManager.getRegionTree().getItemCount() > 0 ) {
      leftSplitPane.setDividerLocation(DEFAULT_DIVIDER_LOCATION);
    }

    // 設定されたRegionの変化を監視
    Property<IRegionManager, IRegion> sourceProperty = BeanProperty.create("selectedRegion");
    Property<MainFrame, IRegion> targetProperty = BeanProperty.create("selectedRegion");
    Binding<IRegionManager, IRegion, MainFrame, IRegion> bindings =
        Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ,
        regionManager, sourceProperty, this, targetProperty);
    // A READ binding copies the current value as soon as bind() is called, so setSelectedRegion
    // runs here first. After that, each reported change of the manager's selectedRegion calls it
    // again.
    bindings.bind();
  }

  /**
   * このメソッドは ｢Selected Orgnism (プロジェクト)｣ が変更された時に呼ばれます.
   *
   * @param e 発生イベント
   */
  @Override
  public void selectionChanged(OrganismSelectionEvent e) {
    // The cast assumes that the event's source is the OrganismSelectionModel.
    OrganismSelectionModel model = (OrganismSelectionModel) e.getSource();
    Organism selectedOrganism = model.getSelected();

    // タイトルの変更
    setTitle(getTitleString(selectedOrganism));

    // RegionPaneの表示非表示を設定
    SubioPlatform platform = SubioPlatform.getInstance();
    IRegionManager regionManager = platform.getRegionManager();
    IRegionTree regionTree = regionManager.getRegionTree();
    if (null == regionTree) {
      // 画面遷移時に、SubioPlatformが新しいDefaultProjectを生成しておき、
      // 遷移前からSelectedOrganismがプロジェクトの種類であった場合、
      // regionTreeはnullであり、対応の必要はない。
    } else if (regionTree.getItemCount() > 0) {
      // This only opens the area; an empty tree leaves the divider where it is.
      leftSplitPane.setDividerLocation(DEFAULT_DIVIDER_LOCATION);
    }
  }

  /**
   *
   * @return Subio本体のタイトルを返す
   */
  private String getTitleString(Organism organism) {

    String platformName = Subio.getName();

    // Gives "platform - organism", or only the platform name when the organism or its name is
    // null.
    if (organism != null && organism.getName() != null) {
      return String.format("%1$s - %2$s", platformName, organism.getName());
    } else {
      return platformName;
    }
  }

  /**
   * Regionが変更された時のイベント
   *
   * @param selectedRegion 新しいRegion
   */
  public void setSelectedRegion(IRegion selectedRegion) {
    // A null selection with no regions collapses the area to the toolbar height, leaving only the
    // toolbar visible. A non-null region reopens the area to the default only when it is at that
    // height or below, so a position the user dragged is kept.
    if (null == selectedRegion) {
      // 領域が存在しない
      SubioPlatform platform = SubioPlatform.getInstance();
      IRegionManager regionManager = platform.getRegionManager();
      // A null selection while regions still exist leaves the divider unchanged.
      if (regionManager.getRegionTree().getItemCount() == 0) {
        leftSplitPane.setDividerLocation(regionPanel.getToolBarHeight());
      }

    } else if (leftSplitPane.getDividerLocation() <= regionPanel.getToolBarHeight()) {
      leftSplitPane.setDividerLocation(DEFAULT_DIVIDER_LOCATION);
    }
  }

  /**
   * テスト用
   *
   * @param args 使わない
   */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        ComponentUtilities.installDefaults();
        final SubioPlatform platform = SubioPlatform.getInstance();
        // This test entry gives the platform its series manager and main frame classes, then
        // starts it, printing each load state change to standard output.
        platform.setSeriesManagerClass(SeriesManagerImpl.class);
        platform.setMainFrameClass(MainFrame.class);
        platform.addLoadStateListener(new LoadStateListener() {

          public void stateChanged(LoadStateEvent event) {
            System.out.println(event.getState());
          }
        });
        platform.startup();
      }
    });
  }
}
