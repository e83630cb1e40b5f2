/*
 * Shows a three-set Venn diagram of measurement lists from the currently selected series and lets
 * the user pick regions of it. A measurement-list tree node dropped onto one of three ellipses is
 * stored in the VennModel slot for that ellipse. fireModelDataChanged turns each slot into a
 * sorted set of measurement IDs, and update() rebuilds the disjoint region sets, count labels and
 * name labels from those sets. Clicking a region toggles its selection and notifies
 * VennDiagramSelectionListeners, and getSelectedDataSet returns the union of the selected regions.
 * A beans binding to the series manager clears everything whenever the selected series changes.
 */
package jp.elvera.ui.analysis.windows;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.JTextComponent;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.model.SeriesImpl;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;

/**
 * ベン図。
 */
public class VennDiagram extends JPanel implements VennModelListener {
	private static final Logger LOGGER = Logger.getLogger(VennDiagram.class.getName());

	/**
	 * Marks a drag whose payload is a VennEllipse of this diagram. canImport uses it to tell an
	 * ellipse-to-ellipse move apart from a tree drop, and VennEllipseTransferable offers only this
	 * flavor.
	 */
	private static final DataFlavor VENN_ELLIPSE_FLAVOR = new DataFlavor(
		VennEllipse.class, VennEllipse.class.getName());

	/**
	 * Holds one measurement list per ellipse index (0 = A, 1 = B, 2 = C). The constructor creates
	 * it with three slots, and update, getPointedArea and paintComponent read the slots directly.
	 */
	private VennModel model;
	/**
	 * This private field shadows JComponent's inherited listenerList, so selection listeners live
	 * only here and are served by the getListeners override.
	 */
	private final EventListenerList listenerList = new EventListenerList();

	private JTextPane nameLabel_A;
	private JTextPane nameLabel_B;
	private JTextPane nameLabel_C;
	private JLabel restCountLabel;
	/**
	 * In these names a letter means inside that list and n means outside it; countLabel_AnC, for
	 * example, is for IDs in A and C but not in B.
	 */
	private JLabel countLabel_ABC;
	private JLabel countLabel_ABn;
	private JLabel countLabel_nBC;
	private JLabel countLabel_AnC;
	private JLabel countLabel_Ann;
	private JLabel countLabel_nBn;
	private JLabel countLabel_nnC;
	/**
	 * Each index must equal the ellipse's position in the ellipses list and its model slot,
	 * because paintComponent pairs ellipses.get(i) with model.getData(i).
	 */
	private final VennEllipse ellipse_A = new VennEllipse(0);
	private final VennEllipse ellipse_B = new VennEllipse(1);
	private final VennEllipse ellipse_C = new VennEllipse(2);
	private final List<VennEllipse> ellipses = Arrays.asList(ellipse_A, ellipse_B, ellipse_C);
	/**
	 * The seven regions without x are used when all three lists are loaded. The x-named regions
	 * are for cases where that list is absent: pairs such as area_ABx and single lists such as
	 * area_Axx.
	 */
	private final VennArea area_ABC = new VennArea();
	private final VennArea area_ABn = new VennArea();
	private final VennArea area_nBC = new VennArea();
	private final VennArea area_AnC = new VennArea();
	private final VennArea area_Ann = new VennArea();
	private final VennArea area_nBn = new VennArea();
	private final VennArea area_nnC = new VennArea();
	private final VennArea area_ABx = new VennArea();
	private final VennArea area_xBC = new VennArea();
	private final VennArea area_AxC = new VennArea();
	private final VennArea area_Anx = new VennArea();
	private final VennArea area_nBx = new VennArea();
	private final VennArea area_xBn = new VennArea();
	private final VennArea area_xnC = new VennArea();
	private final VennArea area_nxC = new VennArea();
	private final VennArea area_Axn = new VennArea();
	private final VennArea area_Axx = new VennArea();
	private final VennArea area_xBx = new VennArea();
	private final VennArea area_xxC = new VennArea();
	/**
	 * Every region is listed once, so the clear, label, sum and selection passes in update and
	 * getSelectedDataSet cover all nineteen.
	 */
	private final List<VennArea> areas = Arrays.asList(area_ABC, area_ABn, area_nBC, area_AnC,
		area_Ann, area_nBn, area_nnC, area_ABx, area_xBC, area_AxC, area_Anx, area_nBx, area_xBn,
		area_xnC, area_nxC, area_Axn, area_Axx, area_xBx, area_xxC);
	private final Image imgOutline;
	private final Image vennsChan;

	/**
	 * DISPLAY clears the background before painting and allows the extra overlay image, while SAVE
	 * draws onto whatever the target Graphics already holds.
	 */
	public enum PaintMode {
		DISPLAY,
		SAVE
	}

	private PaintMode paintMode = PaintMode.DISPLAY;

	/**
	 * These shift the ellipse hit-test geometry into this component's coordinates; the west spacer
	 * panel gets the same 100-pixel preferred width.
	 */
	private static final int OFFSET_X = 100;
	private static final int OFFSET_Y = 60;

	/**
	 * Lays out a BorderLayout: name labels A and B on the north side, the painted VennPanel with
	 * absolutely placed count labels in the centre, label C on the south side, spacers to west and
	 * east, and the leftover count on the east side.
	 */
	private void initGUI() {
		setLayout(new BorderLayout());

		// 北側の名前ラベルパネル
		JPanel northPanel = new JPanel(new GridLayout(1, 2));
		add(northPanel, BorderLayout.NORTH);
		northPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		{
			nameLabel_A = new WrappedNameLabel();
			northPanel.add(nameLabel_A);
		}
		{
			nameLabel_B = new WrappedNameLabel();
			northPanel.add(nameLabel_B);
		}

		// 中央の主役 ベン図
		VennPanel centerPanel = new VennPanel();
		add(centerPanel, BorderLayout.CENTER);
		centerPanel.setPreferredSize(new java.awt.Dimension(240, 240));

		// 各領域の測定データ個数のラベル
		{
			countLabel_ABC = new JLabel("ABC", JLabel.CENTER);
			countLabel_ABn = new JLabel("ABn", JLabel.CENTER);
			countLabel_nBC = new JLabel("nBC", JLabel.CENTER);
			countLabel_AnC = new JLabel("AnC", JLabel.CENTER);
			countLabel_Ann = new JLabel("Ann", JLabel.CENTER);
			countLabel_nBn = new JLabel("nBn", JLabel.CENTER);
			countLabel_nnC = new JLabel("nnC", JLabel.CENTER);

			centerPanel.add(countLabel_ABC);
			centerPanel.add(countLabel_ABn);
			centerPanel.add(countLabel_nBC);
			centerPanel.add(countLabel_AnC);
			centerPanel.add(countLabel_Ann);
			centerPanel.add(countLabel_nBn);
			centerPanel.add(countLabel_nnC);
		}
		// With a null layout the labels keep only the bounds set below, so each label needs both
		// setLocation and setSize, or it gets zero size and stays hidden.
		centerPanel.setLayout(null);

		// 各数値ラベルの位置を設定する
		{
			// These coordinates are relative to VennPanel and are not shifted by OFFSET_X or
			// OFFSET_Y.
			countLabel_Ann.setLocation(10, 50);
			countLabel_Ann.setSize(100, 20);
			countLabel_ABn.setLocation(75, 50);
			countLabel_ABn.setSize(100, 20);

			countLabel_nBn.setLocation(150, 50);
			countLabel_nBn.setSize(100, 20);

			countLabel_ABC.setLocation(75, 110);
			countLabel_ABC.setSize(100, 20);
			countLabel_AnC.setLocation(30, 130);
			countLabel_AnC.setSize(100, 20);
			countLabel_nBC.setLocation(130, 130);
			countLabel_nBC.setSize(100, 20);

			countLabel_nnC.setLocation(75, 190);
			countLabel_nnC.setSize(100, 20);
		}

		// 南側の名前ラベルパネル
		JPanel southPanel = new JPanel();
		add(southPanel, BorderLayout.SOUTH);
		southPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		southPanel.setPreferredSize(new java.awt.Dimension(460, 60));
		{
			nameLabel_C = new WrappedNameLabel();
			// Label C gets the south panel's full 460-pixel width so a long name has room to wrap,
			// and it keeps its own three-row height.
			nameLabel_C.setPreferredSize(new Dimension(southPanel.getPreferredSize().width, nameLabel_C.getPreferredSize().height));
			southPanel.add(nameLabel_C);
		}

		// 西側のスペース
		JPanel westPanel = new JPanel();
		add(westPanel, BorderLayout.WEST);
		westPanel.setPreferredSize(new Dimension(100, 240));
		{
			westPanel.add(Box.createRigidArea(new Dimension(30, 240)));
		}

		// 東側のスペース
		JPanel eastPanel = new JPanel();
		add(eastPanel, BorderLayout.EAST);
		eastPanel.setPreferredSize(new Dimension(100, 240));
		{
			eastPanel.add(Box.createRigidArea(new Dimension(100, 200)));
		}
		// その他領域の個数ラベル
		{
			// The placeholder text stays until update finds a selected series.
			restCountLabel = new JLabel("HH.HHH", JLabel.RIGHT);
			eastPanel.add(restCountLabel);
		}
	}

	/**
	 * Order matters: the model and listener registration come first, initGUI must create the
	 * labels before the final update() writes to them, and the ellipse frames must be set before
	 * any hit test runs.
	 */
	public VennDiagram() {
		super();

		//MVC用の準備
		VennModel model = new VennModel(3);
		// The local model shadows the field; setModel stores it, and update and getPointedArea
		// later read it through the field.
		setModel(model);
		model.addVennModelListener(this);

		setupBinding();

		// GUIを初期化している
		initGUI();
		// 選択領域を消す
		clearSelection();

		// The handler receives both press/click and drag events; mouseDragged is what starts an
		// ellipse drag.
		setTransferHandler(new VennTransferHandler());
		MouseHandler mouseListener = new MouseHandler();
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseListener);

		// ベン図 外枠を構成する3つの楕円を設定する
		{
			// A: 左上
			// B: 右上
			// C: 下 (真ん中より下)
			ellipse_A.setFrame(OFFSET_X, OFFSET_Y, 160, 160);
			// Each circle is 160 across and offset by half a diameter, so every pair overlaps.
			// With these frames, point (220,170) lies 50 from every centre and so falls inside all
			// three, while (120,140) is inside A only.
			ellipse_B.setFrame(OFFSET_X + 80, OFFSET_Y, 160, 160);
			ellipse_C.setFrame(OFFSET_X + 40, OFFSET_Y + 80, 160, 160);
		}

		ClassLoader classLoader = getClass().getClassLoader();
		Toolkit tk = getToolkit();

		// Toolkit.getImage loads images lazily; paintComponent passes the panel as ImageObserver
		// so the panel repaints once loading finishes.
		imgOutline = tk.getImage(classLoader.getResource("icons/VennDiagram_outline.png"));
		vennsChan = tk.getImage(classLoader.getResource("icons/Venns-chan.png"));

		{
			// 選択された楕円の画像を用意する
			ellipse_A.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_outline_bold1.png"));
			ellipse_B.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_outline_bold2.png"));
			ellipse_C.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_outline_bold3.png"));

			// データが設定された楕円の画像
			ellipse_A.imageDataset = tk.getImage(classLoader.getResource("icons/VennDiagram_circle1.png"));
			ellipse_B.imageDataset = tk.getImage(classLoader.getResource("icons/VennDiagram_circle2.png"));
			ellipse_C.imageDataset = tk.getImage(classLoader.getResource("icons/VennDiagram_circle3.png"));

			// 各領域の選択時の画像
			area_ABC.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select4.png"));
			area_ABn.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select2.png"));
			area_nBC.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select6.png"));
			area_AnC.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select3.png"));
			area_Ann.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select1.png"));
			area_nBn.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select5.png"));
			area_nnC.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select7.png"));

			area_ABx.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select9.png"));
			area_xBC.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select15.png"));
			area_AxC.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select12.png"));
			area_Anx.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select8.png"));
			area_nBx.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select10.png"));
			area_xBn.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select14.png"));
			area_xnC.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select16.png"));
			area_nxC.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select13.png"));
			area_Axn.imageSelected = tk.getImage(classLoader.getResource("icons/VennDiagram_select11.png"));
		}

		// 表示ラベルを対応付ける
		ellipse_A.label = nameLabel_A;
		ellipse_B.label = nameLabel_B;
		ellipse_C.label = nameLabel_C;

		area_ABC.label = countLabel_ABC;
		area_ABn.label = countLabel_ABn;
		area_nBC.label = countLabel_nBC;
		area_AnC.label = countLabel_AnC;
		area_Ann.label = countLabel_Ann;
		area_nBn.label = countLabel_nBn;
		area_nnC.label = countLabel_nnC;

		// The x-regions reuse the three-list count labels at the same positions. Within any one
		// case the active regions map to distinct labels; for example, the AB case writes ABn, Ann
		// and nBn. Writes therefore never collide.
		area_ABx.label = countLabel_ABn;
		area_xBC.label = countLabel_nBC;
		area_AxC.label = countLabel_AnC;
		area_Anx.label = countLabel_Ann;
		area_nBx.label = countLabel_nBn;
		area_xBn.label = countLabel_nBn;
		area_xnC.label = countLabel_nnC;
		area_nxC.label = countLabel_nnC;
		area_Axn.label = countLabel_Ann;
		area_Axx.label = countLabel_Ann;
		area_xBx.label = countLabel_nBn;
		area_xxC.label = countLabel_nnC;

		update();
	}

	/**
	 * Auto-binds the series manager's selectedElement to this diagram's series property with READ
	 * strategy. The listener clears the diagram on every source change, so lists from an earlier
	 * series are dropped.
	 */
	private void setupBinding() {
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();

		Property<ISeriesManager, SeriesImpl> sourceProperty
			= BeanProperty.<ISeriesManager, SeriesImpl>create("selectedElement");
		Property<VennDiagram, SeriesImpl> targetProperty
			= BeanProperty.<VennDiagram, SeriesImpl>create("series");

		Binding<ISeriesManager, SeriesImpl, VennDiagram, SeriesImpl> bindings
			= Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, sourceProperty, this, targetProperty);

		bindings.addBindingListener(new AbstractBindingListener() {
			@Override
			public void sourceChanged(Binding binding, PropertyStateEvent event) {
				clearDiagram();
			}
		});

		bindings.bind();
	}

	/**
	 * ベン図を更新します。
	 */
	private void update() {
		// まず消すｗ
		areas.forEach(area -> area.dataSet = null);

		// Dataの有り無しをまず判定しないといけない
		Set<String> setA = ellipse_A.dataSet;
		Set<String> setB = ellipse_B.dataSet;
		Set<String> setC = ellipse_C.dataSet;
		// The region sets were just reset to null, so after this chain only the regions of the
		// matching case hold sets. With three lists, the three-list branch builds ABC from the
		// shared set of AB and C, strips ABC from each pairwise shared set, and removes both
		// pairwise sets from each single list.
		if (setA != null && setB != null && setC != null) {
			Set<String> setAB = DataSetUtils.sharedSet(setA, setB);
			Set<String> setBC = DataSetUtils.sharedSet(setB, setC);
			Set<String> setAC = DataSetUtils.sharedSet(setA, setC);
			Set<String> setABC = DataSetUtils.sharedSet(setAB, setC);

			area_ABC.dataSet = setABC;
			area_ABn.dataSet = DataSetUtils.subtractedSet(setAB, setABC);
			area_nBC.dataSet = DataSetUtils.subtractedSet(setBC, setABC);
			area_AnC.dataSet = DataSetUtils.subtractedSet(setAC, setABC);
			area_Ann.dataSet = DataSetUtils.subtractedSet(setA, DataSetUtils.combinedSet(setAB, setAC));
			area_nBn.dataSet = DataSetUtils.subtractedSet(setB, DataSetUtils.combinedSet(setAB, setBC));
			area_nnC.dataSet = DataSetUtils.subtractedSet(setC, DataSetUtils.combinedSet(setAC, setBC));
		} else if (setA != null && setB != null) {
			// 3つはないが2つはある場合
			Set<String> setAB = DataSetUtils.sharedSet(setA, setB);

			// The branch depends only on which ellipse sets are non-null, checked in the order AB,
			// AC, BC. The ellipse of the absent list contributes nothing.
			area_ABx.dataSet = setAB;
			area_Anx.dataSet = DataSetUtils.subtractedSet(setA, setAB);
			area_nBx.dataSet = DataSetUtils.subtractedSet(setB, setAB);
		} else if (setA != null && setC != null) {
			// 3つはないが2つはある場合
			Set<String> setAC = DataSetUtils.sharedSet(setA, setC);

			area_AxC.dataSet = setAC;
			area_nxC.dataSet = DataSetUtils.subtractedSet(setC, setAC);
			area_Axn.dataSet = DataSetUtils.subtractedSet(setA, setAC);
		} else if (setB != null && setC != null) {
			// 3つはないが2つはある場合
			Set<String> setBC = DataSetUtils.sharedSet(setB, setC);

			area_xBC.dataSet = setBC;
			area_xBn.dataSet = DataSetUtils.subtractedSet(setB, setBC);
			area_xnC.dataSet = DataSetUtils.subtractedSet(setC, setBC);
		} else {
			// With no list at all, every region set stays null, so every count label below ends up
			// blank.
			if (setA != null) {
				// リストAだけある場合
				area_Axx.dataSet = setA;
			} else if (setB != null) {
				// リストBだけある場合
				area_xBx.dataSet = setB;
			} else if (setC != null) {
				// リストCだけある場合
				area_xxC.dataSet = setC;
			}
		}

		// 名前ラベルを更新する
		ellipses.forEach(ellipse -> {
			// Names come from the model slot, not from ellipse.dataSet, and the cast requires each
			// slot to hold a DefaultMeasurementList. The alignment is set after setText because it
			// depends on the rendered text width.
			DefaultMeasurementList ml =
				(DefaultMeasurementList) getModel().getData(ellipse.index);
			ellipse.label.setText(ml != null ? ml.getName() : "");
			setWrappedLabelAlignment(ellipse.label);
		});

		// いったんすべてのラベルをブランクにし
		areas.forEach(area -> area.label.setText(""));
		// 個数が設定されている領域のラベルに数を渡す
		areas.stream()
			.filter(area -> area.dataSet != null)
			.forEach(area -> area.label.setText(String.valueOf(area.dataSet.size())));

		// どの領域にも含まれない測定データの個数
		ISeries series = (SubioPlatform.getInstance().getSeriesManager().getSelectedElement());
		// The leftover count is the size of the series' "All Measurements" list minus the sizes of
		// the active regions. For example, 100 measurements and regions of 10, 5 and 25 leave 60.
		// With no series selected, the label keeps its previous text.
		if (series != null) {
			int sum = areas.stream()
				.filter(area -> area.dataSet != null)
				.mapToInt(area -> area.dataSet.size())
				.sum();

			IMeasurementList allList = series.getMeasurementList("All Measurements");
			restCountLabel.setText(String.valueOf(allList.size() - sum));
		}

		// 最後に表示を更新する
		this.repaint();
	}

	/**
	 * floor(textWidth / componentWidth) is at least 1 once the text is as wide as the pane. For
	 * example, 250/200 gives 1, so the text wraps, while 150/200 gives 0. With a zero width,
	 * non-empty text divides to Infinity, which casts to Integer.MAX_VALUE and so counts as
	 * wrapped, while empty text gives NaN, which casts to 0.
	 */
	private static boolean isWrapped(JTextComponent component) {
		Rectangle2D bounds = component.getFontMetrics(component.getFont())
			.getStringBounds(component.getText(), component.getGraphics());
		double width = bounds.getWidth();
		int lines = (int) Math.floor(width / component.getWidth());
		return lines > 0;
	}

	/**
	 * Short names are centred and wrapping names are left-aligned. The attributes cover the whole
	 * document, and replace=false merges them with existing paragraph attributes.
	 */
	private static void setWrappedLabelAlignment(JTextPane label) {
		StyledDocument doc = label.getStyledDocument();

		SimpleAttributeSet attrs = new SimpleAttributeSet();
		StyleConstants.setAlignment(attrs, isWrapped(label) ? StyleConstants.ALIGN_LEFT : StyleConstants.ALIGN_CENTER);

		doc.setParagraphAttributes(0, doc.getLength(), attrs, false);
	}

	/**
	 * 選択されているデータセットを取得します。
	 *
	 * @return 選択されているデータセット
	 */
	public Set<String> getSelectedDataSet() {
		// Unions the sets of selected regions. Selected regions from another case, whose sets are
		// null, are skipped; with nothing selected it returns a new empty TreeSet.
		return areas.stream()
			.filter(area -> area.isSelected && area.dataSet != null)
			.map(area -> area.dataSet)
			.reduce(DataSetUtils::combinedSet)
			.orElse(new TreeSet<>());
	}

	/**
	 * 選択されている測定データリストのIDを取得します。
	 *
	 * @return 選択されている測定データリストのID
	 */
	public Set<String> getSelectedMeasurementList() {
		// Collects the list IDs of the ellipses that still hold one. Collecting into a Set
		// collapses the same list placed on two ellipses into one ID.
		return ellipses.stream()
			.filter(ellipse -> ellipse.measurementListID != null)
			.map(ellipse -> ellipse.measurementListID)
			.collect(Collectors.toSet());
	}

	/**
	 * ペイントモードを設定します。
	 *
	 * @param mode ペイントモード
	 */
	public void setPaintMode(PaintMode mode) {
		// Takes effect on the next paint, so a caller rendering in SAVE mode must switch back to
		// DISPLAY.
		this.paintMode = mode;
	}

	/**
	 * モデルを設定する
	 *
	 * @param model モデル
	 */
	public void setModel(VennModel model) {
		this.model = model;
	}

	/**
	 * モデルを取得する
	 */
	public VennModel getModel() {
		return model;
	}

	/**
	 * 指定位置が1つの楕円だけに含まれる場合、その楕円を返す
	 */
	private VennEllipse getPointedEllipse(Point point) {
		// Returns an ellipse only where the point lies inside exactly one ellipse, so overlaps
		// give null. For example, (120,140) gives A and (220,170) gives null. This limits dragging
		// and drop targets to the outer crescents.
		VennEllipse ellipse = null;

		boolean isA = ellipse_A.ellipse.contains(point);
		boolean isB = ellipse_B.ellipse.contains(point);
		boolean isC = ellipse_C.ellipse.contains(point);

		if (isA && !isB && !isC) {
			ellipse = ellipse_A;
		} else if (isB && !isC && !isA) {
			// Aが含まれているときはSelect不可
			ellipse = ellipse_B;
		} else if (isC && !isA && !isB) {
			// ABどっちか含まれているときはSelect不可
			ellipse = ellipse_C;
		}

		return ellipse;
	}

	/**
	 * 指定位置にある領域を返す
	 */
	private VennArea getPointedArea(Point point) {
		// Maps the point to a region using both ellipse containment and which slots hold data.
		// With fewer than two lists it returns null, so nothing can be clicked. An empty ellipse
		// is ignored: with only A and B loaded, a point in A and C maps to area_Anx. The
		// single-list regions are never returned, so they are never selected.
		VennArea vennArea = null;

		boolean isA = ellipse_A.ellipse.contains(point);
		boolean isB = ellipse_B.ellipse.contains(point);
		boolean isC = ellipse_C.ellipse.contains(point);

		Object dataA = model.getData(ellipse_A.index);
		Object dataB = model.getData(ellipse_B.index);
		Object dataC = model.getData(ellipse_C.index);

		// 全部入ってるか？2つかな
		if (dataA != null && dataB != null && dataC != null) {
			if (isA && isB && isC) {
				vennArea = area_ABC;
			} else if (isA && isB) {
				vennArea = area_ABn;
			} else if (isB && isC) {
				vennArea = area_nBC;
			} else if (isC && isA) {
				vennArea = area_AnC;
			} else if (isA) {
				vennArea = area_Ann;
			} else if (isB) {
				vennArea = area_nBn;
			} else if (isC) {
				vennArea = area_nnC;
			}
		} else if (dataA != null && dataB != null) {
			if (isA && isB) {
				vennArea = area_ABx;
			} else if (isA) {
				vennArea = area_Anx;
			} else if (isB) {
				vennArea = area_nBx;
			}
		} else if (dataA != null && dataC != null) {
			if (isA && isC) {
				vennArea = area_AxC;
			} else if (isA) {
				vennArea = area_Axn;
			} else if (isC) {
				vennArea = area_nxC;
			}
		} else if (dataB != null && dataC != null) {
			if (isB && isC) {
				vennArea = area_xBC;
			} else if (isB) {
				vennArea = area_xBn;
			} else if (isC) {
				vennArea = area_xnC;
			}
		}

		return vennArea;
	}

	/**
	 * 選択領域を消す
	 */
	private void clearSelection() {
		areas.forEach(area -> area.isSelected = false);
		ellipses.forEach(ellipse -> ellipse.isSelected = false);
	}

	////////////////////////////////////////////////////////////////
	private void setMeasurementList(int index, String measurementListID) {
		// Looks up the list by ID in the selected series and stores it in the given slot. If any
		// loaded slot belongs to a series with another ID, all slots are cleared first, so the
		// diagram never mixes series. With no series selected, nothing changes.
		ISeries seriesModel =
			SubioPlatform.getInstance().getSeriesManager().getSelectedElement();

		if (seriesModel != null) {
			IMeasurementList measurementList = seriesModel.getMeasurementList(measurementListID);

			// 他のシリーズの測定データリストが設定されている場合は、すべてのデータをクリアする
			for (int i = 0; i < model.getDataCount(); i++) {
				IMeasurementList list = (IMeasurementList) model.getData(i);
				if (list != null && !list.getSeries().getID().equals(measurementList.getSeries().getID())) {
					model.clearAllData();
					break;
				}
			}

			model.setData(measurementList, index);
		} else {
			return;
		}
	}

	////////////////////////////////////////////////////////////////

	public class VennEllipse {
		/**
		 * index selects the model slot, and ellipse is the hit-test shape. isSelected drives the
		 * bold outline while a drag hovers over the ellipse. dataSet holds the measurement IDs,
		 * and measurementListID lets a drag move the list to another ellipse.
		 */
		private final int index;
		private final Ellipse2D ellipse;

		private boolean isSelected;
		private Image imageSelected;
		private Image imageDataset;

		private JTextPane label;

		private Set<String> dataSet;

		private String measurementListID;

		VennEllipse(int index) {
			this.index = index;
			this.ellipse = new Ellipse2D.Float();
		}

		void setFrame(float x, float y, float w, float h) {
			ellipse.setFrame(x, y, w, h);
		}
	}

	/**
	 * A disjoint region: dataSet is null when the region is not part of the current case. label
	 * may be shared with other regions, and imageSelected is painted while isSelected is true.
	 */
	private class VennArea {
		private boolean isSelected;
		private Image imageSelected;

		private JLabel label;

		private Set<String> dataSet;

		void toggleSelected() {
			this.isSelected = !isSelected;
		}
	}

	private class VennPanel extends JPanel {
		@Override
		public void paintComponent(Graphics g) {
			// Images are painted in layers, all at the panel origin: the outline at full opacity;
			// then, at 33% alpha, a circle image for each loaded slot, the bold outline of each
			// highlighted ellipse and the image of each selected region; last, the full-opacity
			// overlay.
			Graphics2D g2 = (Graphics2D) g;

			if (paintMode.equals(PaintMode.DISPLAY)) {
				g2.setBackground(getBackground());
				g2.clearRect(0, 0, getWidth(), getHeight());
			}

			// 外枠線
			AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
			g2.setComposite(composite);
			g2.drawImage(imgOutline, 0, 0, this);

			// 丸
			composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f);
			g2.setComposite(composite);

			// Paintする楕円を選択状態とdataに応じて追加する。
			for (int i = 0; i < ellipses.size(); i++) {
				VennEllipse ellipse = ellipses.get(i);

				// This reads the model slot rather than ellipse.dataSet, which is why list
				// position and slot index must match.
				if (model.getData(i) != null) {
					g2.drawImage(ellipse.imageDataset, 0, 0, this);
				}
				if (ellipse.isSelected) {
					g2.drawImage(ellipse.imageSelected, 0, 0, this);
				}
			}
			areas.stream()
				.filter(area -> area.isSelected)
				.forEach(area -> g2.drawImage(area.imageSelected, 0, 0, this));

			// PaintModeが DISPLAYなら
			composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
			g2.setComposite(composite);

			// The overlay is drawn only in DISPLAY mode and only when Ann, ABn, nBn and ABC are
			// selected while AnC, nBC and nnC are not. The x-regions are not checked.
			if (paintMode.equals(PaintMode.DISPLAY) &&
				area_Ann.isSelected && area_ABn.isSelected &&
				area_nBn.isSelected && area_ABC.isSelected &&
				!area_AnC.isSelected && !area_nBC.isSelected && !area_nnC.isSelected) {
				g2.drawImage(vennsChan, 0, 0, this);
			}
		}
	}

	/**
	 * Resets selection, list IDs and model slots before update(), because update reads the model
	 * for the name labels.
	 */
	private void clearDiagram() {
		clearSelection();
		ellipses.forEach(ellipse -> ellipse.measurementListID = null);
		model.clearAllData();
		update();
	}

	/**
	 * Opens the diagram in a frame with the system look and feel for a standalone view; the
	 * constructor still needs the platform's series manager.
	 */
	public static void main(String[] args) {
		try {
			UIManager.getInstalledLookAndFeels();
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		JFrame frame = new JFrame();
		VennDiagram diagram = new VennDiagram();
		frame.getContentPane().add(diagram);

		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(400, 320);
		frame.setVisible(true);
	}

	////////////////////////////////////////////////////////////////
	// implemented methods

	@Override
	public void fireModelDataChanged(int index) {
		// The index must be 0 to 2 or ellipses.get throws. A loaded slot becomes a TreeSet of
		// measurement IDs, sorted with duplicates collapsed, and the list ID is recorded; an empty
		// slot only nulls dataSet. update() then recomputes every region.
		VennEllipse ellipse = ellipses.get(index);

		DefaultMeasurementList ml =
			(DefaultMeasurementList) getModel().getData(index);
		if (ml == null) {
			ellipse.dataSet = null;
		} else {
			ellipse.dataSet = new TreeSet<>();
			ellipse.measurementListID = ml.getID();
			ml.forEach(measurement -> ellipse.dataSet.add(measurement.getID()));
		}

		update();
	}

	// SelectionListenerの登録・削除
	public void addVennDiagramSelectionListener(VennDiagramSelectionListener listener) {
		listenerList.add(VennDiagramSelectionListener.class, listener);
	}

	public void removeVennDiagramSelectionListener(VennDiagramSelectionListener listener) {
		listenerList.remove(VennDiagramSelectionListener.class, listener);
	}

	@Override
	public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
		return listenerList.getListeners(listenerType);
	}

	/** ベン図をリセットします。
	 *
	 */
	public void reset() {
		clearDiagram();
	}

	////////////////////////////////////////////////////////////////
	// innerclasses

	private class VennTransferHandler extends TransferHandler {
		/**
		 * MouseHandler sets this before exportAsDrag, and createTransferable and exportDone then
		 * read it for the same drag.
		 */
		public VennEllipse draggingEllipse;

		/**
		 * Accepts exactly one dragged tree path whose last node is a measurement-list node.
		 */
		private boolean canImportMeasurementList(TransferSupport support) {
			try {
				TreePath[] paths = (TreePath[]) support.getTransferable()
					.getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);

				if (1 != paths.length) {
					return false;
				}

				SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
				return node.isKindOfMeasurementList();
			} catch (UnsupportedFlavorException | IOException e) {
				return false;
			}
		}

		/**
		 * Rejects a drop over the dragged ellipse itself. A drop point on an overlap or outside
		 * every ellipse gives null, which counts as different, so the drop is accepted.
		 */
		private boolean canImportVennEllipse(TransferSupport support) {
			try {
				VennEllipse draggingEllipse = (VennEllipse) support.getTransferable()
					.getTransferData(VENN_ELLIPSE_FLAVOR);

				// 自分自身へのドロップはNG
				return !Objects.equals(draggingEllipse,
					VennDiagram.this.getPointedEllipse(support.getDropLocation().getDropPoint()));
			} catch (UnsupportedFlavorException | IOException e) {
				return false;
			}
		}

		@Override
		public boolean canImport(TransferSupport support) {
			if (!support.isDrop()) {
				return false;
			}

			Transferable t = support.getTransferable();
			if (t.isDataFlavorSupported(DnDUtils.TREE_PATH_ARRAY_FLAVOR)) {
				if (!canImportMeasurementList(support)) {
					return false;
				}
				support.setDropAction(DnDConstants.ACTION_COPY);
			} else if (t.isDataFlavorSupported(VENN_ELLIPSE_FLAVOR)) {
				if (!canImportVennEllipse(support)) {
					return false;
				}
				support.setDropAction(DnDConstants.ACTION_MOVE);
			} else {
				return false;
			}

			VennEllipse pointedEllipse = getPointedEllipse(support.getDropLocation().getDropPoint());
			ellipses.forEach(ellipse -> ellipse.isSelected = Objects.equals(pointedEllipse, ellipse));

			support.setShowDropLocation(false);
			DnDUtils.showGhost(support);

			return true;
		}

		/**
		 * Repeats the canImport checks because the data is read again at drop time.
		 */
		private boolean importMeasurementList(TransferSupport support, VennEllipse pointedEllipse) {
			try {
				TreePath[] paths = (TreePath[]) support.getTransferable()
					.getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);

				if (1 != paths.length) {
					return false;
				}

				SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();
				if (!node.isKindOfMeasurementList()) {
					return false;
				}

				// 測定データリストIDのセット
				setMeasurementList(pointedEllipse.index, node.getID());
				return true;
			} catch (UnsupportedFlavorException | IOException e) {
				return false;
			}
		}

		/**
		 * When pointedEllipse is null it changes nothing but still returns true. The move
		 * therefore completes, and exportDone empties the source slot, which takes the list off
		 * the diagram.
		 */
		private boolean importVennEllipse(TransferSupport support, VennEllipse pointedEllipse) {
			try {
				VennEllipse draggingEllipse = (VennEllipse) support.getTransferable()
					.getTransferData(VENN_ELLIPSE_FLAVOR);
				// 測定データリストIDのセット
				if (pointedEllipse != null) {
					setMeasurementList(pointedEllipse.index, draggingEllipse.measurementListID);
				}
				return true;
			} catch (UnsupportedFlavorException | IOException e) {
				return false;
			}
		}

		@Override
		public boolean importData(TransferSupport support) {
			boolean success = false;

			if (canImport(support)) {
				VennEllipse pointedEllipse = getPointedEllipse(support.getDropLocation().getDropPoint());

				Transferable t = support.getTransferable();

				if (t.isDataFlavorSupported(DnDUtils.TREE_PATH_ARRAY_FLAVOR) && pointedEllipse != null
					&& importMeasurementList(support, pointedEllipse)) {
					success = true;
					support.setDropAction(DnDConstants.ACTION_COPY);
				} else if (t.isDataFlavorSupported(VENN_ELLIPSE_FLAVOR)
					&& importVennEllipse(support, pointedEllipse)) {
					success = true;
					support.setDropAction(DnDConstants.ACTION_MOVE);
				}
			}

			clearSelection();

			return success;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			return new VennEllipseTransferable(draggingEllipse);
		}

		@Override
		protected void exportDone(JComponent source, Transferable data, int action) {
			if (DnDConstants.ACTION_MOVE != action) {
				return;
			}

			model.setData(null, draggingEllipse.index);
			draggingEllipse.isSelected = false;
			draggingEllipse.measurementListID = null;
			draggingEllipse = null;
		}

		@Override
		public int getSourceActions(JComponent c) {
			return DnDConstants.ACTION_MOVE;
		}
	}

	private class MouseHandler extends MouseAdapter {
		@Override
		public void mouseDragged(MouseEvent e) {
			VennEllipse pointedEllipse = getPointedEllipse(e.getPoint());
			if (pointedEllipse == null || pointedEllipse.measurementListID == null) {
				return;
			}

			JComponent component = (JComponent) e.getComponent();
			VennTransferHandler handler = (VennTransferHandler) component.getTransferHandler();

			handler.draggingEllipse = pointedEllipse;
			handler.exportAsDrag(component, e, TransferHandler.MOVE);
		}

		//クリック時に領域の選択状態を切り替える
		@Override
		public void mouseClicked(MouseEvent e) {
			VennArea area = getPointedArea(e.getPoint());
			if (area != null) {
				area.toggleSelected();
				VennDiagramSelectionListener[] listeners = getListeners(VennDiagramSelectionListener.class);
				if (listeners != null) {
					for (VennDiagramSelectionListener listener : listeners) {
						listener.fireSelectionChanged();
					}
				}
			}

			VennDiagram.this.repaint();
		}
	}

	/**
	 * Carries the live VennEllipse instance as transfer data under the single diagram flavor.
	 */
	private static class VennEllipseTransferable implements Transferable {
		private final VennEllipse ellipse;

		public VennEllipseTransferable(VennEllipse ellipse) {
			this.ellipse = ellipse;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {VENN_ELLIPSE_FLAVOR};
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return VENN_ELLIPSE_FLAVOR.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (isDataFlavorSupported(flavor)) {
				return ellipse;
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}
	}

	/**
	 * Read-only, transparent text pane for a list name, with a 10-pixel left padding. Its
	 * preferred height is three font lines, for example 48 for a 16-pixel font.
	 */
	private class WrappedNameLabel extends JTextPane {
		private static final int ROWS = 3;

		WrappedNameLabel() {
			setEditorKit(new WrapEditorKit());

			int fontHeight = getFontMetrics(getFont()).getHeight();
			setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			setPreferredSize(new Dimension(getPreferredSize().width, fontHeight * ROWS));
			setEditable(false);
			setOpaque(false);
		}

		private class WrapEditorKit extends StyledEditorKit {
			/**
			 * Every element view comes from this factory, so content elements get WrapLabelView.
			 */
			final ViewFactory defaultFactory = new WrapColumnFactory();

			@Override
			public ViewFactory getViewFactory() {
				return defaultFactory;
			}

			private class WrapColumnFactory implements ViewFactory {
				@Override
				public View create(Element elem) {
					String kind = elem.getName();
					// Elements without a name fall back to a plain LabelView.
					if (kind == null) {
						return new LabelView(elem);
					}

					return switch (kind) {
						case AbstractDocument.ContentElementName -> new WrapLabelView(elem);
						case AbstractDocument.ParagraphElementName -> new ParagraphView(elem);
						case AbstractDocument.SectionElementName -> new BoxView(elem, View.Y_AXIS);
						case StyleConstants.ComponentElementName -> new ComponentView(elem);
						case StyleConstants.IconElementName -> new IconView(elem);
						default -> new LabelView(elem);
					};
				}

				/**
				 * A minimum X span of 0 lets ParagraphView break a row anywhere, so a long name
				 * without spaces wraps instead of widening the pane.
				 */
				private class WrapLabelView extends LabelView {
					public WrapLabelView(Element elem) {
						super(elem);
					}

					@Override
					public float getMinimumSpan(int axis) {
						return switch (axis) {
							case View.X_AXIS -> 0;
							// Y_AXIS here is View's inherited constant; the vertical minimum stays
							// as LabelView computes it.
							case Y_AXIS -> super.getMinimumSpan(axis);
							default -> throw new IllegalArgumentException("Invalid axis: " + axis);
						};
					}
				}
			}
		}
	}
}
