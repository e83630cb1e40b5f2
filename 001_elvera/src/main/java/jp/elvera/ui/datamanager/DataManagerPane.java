/*
 * Builds the data manager panel: a split pane with the platform panel on top and Samples and
 * Series tabs below. The tabbed pane, the sample panel and its table are stored in the platform's
 * shared component map under fixed keys, and the pane listens to the trash can service for sample
 * and series objects. When such an object is recovered, the matching tab is brought to the front.
 * A main method shows the pane alone in a frame, with every UI font switched to the menu font's
 * family.
 */
package jp.elvera.ui.datamanager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.framework.ui.SplitPane;
import jp.elvera.ui.component.IconFrame;
import jp.elvera.ui.trashcan.TrashCanEvent;
import jp.elvera.ui.trashcan.TrashCanEventListener;
import jp.elvera.ui.trashcan.TrashCanService;
import jp.elvera.ui.trashcan.TrashObject;

/**
 * DataManager のパネルに対応するクラスです．
 */
public class DataManagerPane extends JPanel implements
		MouseListener, TrashCanEventListener {

	// ================ static フィールド ================
	/** ロギング用の static フィールド． */
	private static final Logger LOGGER = Logger
			.getLogger(DataManagerPane.class.getName());

	/**
	 * These indices follow the order in which the constructor adds the tabs, Samples first and
	 * then Series; changing that order means changing these values.
	 */
	public static final int SAMPLE_TAB_INDEX = 0;
	public static final int SERIES_TAB_INDEX = 1;

	// ================ フィールド ================
	private final SplitPane splitPane;
	private final JPanel upperPanel;
	private final SamplePanel samplePanel;
	private final JPanel upperMainPanel;
	private final PlatformPanel platformPanel;
	private final SeriesPanel seriesPanel;
	private final JTabbedPane lowerTabbedPane;
	private final List<TrashObject.Type> trashTypes;

	// ================ コンストラクタ ================
	public DataManagerPane() {
		this.setLayout(new BorderLayout());

		splitPane = new SplitPane();
		splitPane.setBorder(BorderFactory.createEmptyBorder(0, 0,
				0, 0));
		this.add(splitPane, BorderLayout.CENTER);
		splitPane.setContinuousLayout(true);
		splitPane.setDividerLocation(0.5);
		splitPane.setResizeWeight(0.5);

		upperPanel = new JPanel(new BorderLayout());
		splitPane.setTopComponent(upperPanel);
		// Zero minimum sizes on both halves let the divider be dragged all the way to either edge.
		upperPanel.setMinimumSize(new Dimension(0, 0));

		upperMainPanel = new JPanel();
		upperPanel.add(upperMainPanel, BorderLayout.CENTER);
		upperMainPanel.setLayout(new BoxLayout(upperMainPanel,
				BoxLayout.Y_AXIS));
		upperMainPanel.setBorder(BorderFactory.createEmptyBorder(
				10, 10, 10, 10));

		platformPanel = new PlatformPanel();
		upperMainPanel.add(platformPanel);


		lowerTabbedPane = new JTabbedPane();
		splitPane.setBottomComponent(lowerTabbedPane);
		lowerTabbedPane.setMinimumSize(new Dimension());
		samplePanel = new SamplePanel();
		lowerTabbedPane.add("Samples", samplePanel);
		
		seriesPanel = new SeriesPanel();
		lowerTabbedPane.add("Series", seriesPanel);

		// Any code that looks these components up depends on these exact key strings.
		final ComponentMap map = SubioPlatform.getInstance()
				.getComponentMap();
		map.put("DMlowerTabbedPane", lowerTabbedPane);
		map.put("DMsamplePanel", samplePanel);
		map.put("DMsampleTable", samplePanel.sampleTable);

		// This list is what getTrashTypes returns; it is filled before the pane registers itself
		// with the trash can service.
		trashTypes = new ArrayList<TrashObject.Type>();
		trashTypes.add(TrashObject.Type.Sample);
		trashTypes.add(TrashObject.Type.Series);
		TrashCanService.getInstance().addTrashCanEventListener(
				this);
		
		initialize();
		// The divider ends 320 pixels from the top, replacing the half-way location set earlier;
		// the resize weight of 0.5 still shares later size changes equally between the halves.
		splitPane.setDividerLocation(320);
	}

	// ================ メソッド ================
	/**
	 * 初期化します．
	 */
	private void initialize() {
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				try {					
					UIManager.getInstalledLookAndFeels();

					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					// Every font in the UI defaults is replaced by one in the menu font's family
					// that keeps that key's own style and size, so the whole UI uses one typeface.
					final Font menuFont = UIManager.getFont("Menu.font");
					Enumeration<Object> keys = UIManager
							.getDefaults().keys();
					while (keys.hasMoreElements()) {
						Object key = keys.nextElement();
						Object value = UIManager.get(key);
						if (value instanceof Font) {
							Font orig = (Font) value;
							UIManager.put(key, new Font(menuFont
									.getName(), orig.getStyle(),
									orig.getSize()));
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JFrame frame = new IconFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

				final DataManagerPane pane = new DataManagerPane();
				frame.add(pane);
				frame.setSize(new Dimension(800, 696));

				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public List<TrashObject.Type> getTrashTypes() {
		return trashTypes;
	}

	@Override
	public void objectDeleted(TrashCanEvent e) {
	}

	@Override
	public void objectRecovered(TrashCanEvent e) {
		LOGGER.finer("in");
		TrashObject trashObject;
		// The event source is expected to be a TrashObject; any other source is logged at FINE and
		// ignored.
		try {
			trashObject = (TrashObject) e.getSource();
		} catch (ClassCastException ex) {
			LOGGER.log(Level.FINE, "ClassCastException", ex);
			return;
		}

		// A sample brings the Samples tab to the front and a series the Series tab; other types
		// leave the selection unchanged.
		if (trashObject.getType() == TrashObject.Type.Sample) {
			lowerTabbedPane.setSelectedIndex(SAMPLE_TAB_INDEX);
		} else if (trashObject.getType() == TrashObject.Type.Series) {
			lowerTabbedPane.setSelectedIndex(SERIES_TAB_INDEX);
		}
	}

	@Override
	public void objectRemoved(TrashCanEvent e) {
	}
}
