/*
 * Shows a dataset's images as a scrollable area: ImageHeaderPanel on the left and, to its right,
 * one horizontal group panel per sample group. Each group panel holds an ImageDataPanel per
 * sample, separated by one-pixel vertical rules. selectionChanged stores the dataset and rebuilds
 * all of this. A listener on the shared SampleGroupSelectionModel gives selected groups an empty
 * border, which exposes the group panel's selection-coloured background as a frame.
 * sampleGroupPanelMap links group IDs to their panels and is refilled on each rebuild.
 */
package jp.elvera.ui.analysis.information;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.event.SampleGroupSelectionListener;
import jp.elvera.framework.event.SampleGroupSelectionModel;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.ParameterImpl;

public class ImagesPanel extends JPanel {

	private static final long serialVersionUID = 2078747549626843293L;

	private ImageHeaderPanel headerPanel;

	private JPanel imagePanel;

	private DatasetImpl dataset;

	/**
	 * Keyed by each sample group's ID; if two groups share an ID, the later panel replaces the
	 * earlier one.
	 */
	private final Map<String, JPanel> sampleGroupPanelMap
			= new HashMap<String, JPanel>();

	public ImagesPanel() {
		// The listener is registered before initialize, so an event arriving before the first
		// rebuild finds an empty map and changes nothing.
		SampleGroupSelectionModel.INSTANCE.addListener(
				new SampleGroupSelectionListener() {

			@Override
			public void selectionChanged(SampleGroupSelectionModel e) {
				sampleGroupSelectionChanged(e.getSelectList());
			}
		});
		initialize();
	}

	private void initialize() {
		// スクロールペインに格納する親パネル
		JPanel entirePanel = new JPanel();
		// BorderLayout puts the header in WEST and the group panels in CENTER, so both scroll
		// together inside one viewport.
		entirePanel.setLayout(new BorderLayout());

		// スクロールペイン
		JScrollPane scrollpane = new JScrollPane();
		scrollpane.setViewportView(entirePanel);

		// Imagesタブパネル
		this.setLayout(new BorderLayout());
		this.add(scrollpane);

		// ヘッダーパネル
		headerPanel = new ImageHeaderPanel();
		entirePanel.add(headerPanel, BorderLayout.WEST);

		// イメージパネル
		imagePanel = new JPanel();
		imagePanel.setLayout(
				new BoxLayout(imagePanel, BoxLayout.X_AXIS));
		entirePanel.add(imagePanel, BorderLayout.CENTER);
	}

	private void setImageDataPanels() {
		// A null dataset clears the header, all group panels and the ID map, leaving an empty
		// area.
		if (dataset == null) {
			headerPanel.setHeaders(null);
			imagePanel.removeAll();
			sampleGroupPanelMap.clear();
			imagePanel.revalidate();
			return;
		}

		final List<ParameterImpl> parameterList = dataset.getParameterList();

		// Header names come from the same parameter list, in the same order, that each
		// ImageDataPanel iterates, so the labels line up with the value rows.
		final String[] headerNames = new String[parameterList.size()];
		for (int i = 0, n = parameterList.size(); i < n; i++) {
			headerNames[i] = parameterList.get(i).toString();
		}
		headerPanel.setHeaders(headerNames);

		// パネルの構成
		// イメージパネル
		//  -- 複数のサンプルグループパネル
		//    -- 複数のサンプルごとのイメージデータパネル

		// イメージパネル
		imagePanel.removeAll();
		// The map is cleared along with the panels, so IDs from the previous dataset never receive
		// borders.
		sampleGroupPanelMap.clear();

		// サンプルグループパネル
		dataset.getSampleGroups();
		final ISampleGroup[] sampleGroups = dataset.getSampleGroups();

		for (int i = 0, n = sampleGroups.length; i < n; i++) {
			// サンプルグループに対し、一つのパネルを作成する。
			final JPanel sampleGroupPanel = new JPanel();

			// サンプルグループパネルを保持しておく。
			sampleGroupPanelMap.put(
					sampleGroups[i].getID(), sampleGroupPanel);

			sampleGroupPanel.setLayout(
					new BoxLayout(sampleGroupPanel, BoxLayout.X_AXIS));
			// This colour is visible only through the border insets set in
			// sampleGroupSelectionChanged; the ImageDataPanel columns and rules cover the rest.
			sampleGroupPanel.setBackground(
					(Color) UIManager.get("Table.selectionBackground"));
			imagePanel.add(sampleGroupPanel);

			// A leading rule plus one after each sample brackets every column; for example, three
			// samples give four rules.
			sampleGroupPanel.add(new BorderLinePanel());

			// サンプルグループパネル
			for (ISample sample : sampleGroups[i].getSamples()) {
				// イメージパネルを各サンプルに作成する。
				ImageDataPanel imageDataPanel
						= new ImageDataPanel(dataset, sample);
				sampleGroupPanel.add(imageDataPanel);
				sampleGroupPanel.add(new BorderLinePanel());
			}
			// The 5-pixel gap goes between groups only, not after the last; for example, three
			// groups give two gaps.
			if (i != n - 1) {
				imagePanel.add(Box.createRigidArea(new Dimension(5, 1)));
			}
		}
		imagePanel.revalidate();
	}

	/**
	 * Rebuilt group panels start without a border until the next sample-group selection event
	 * arrives.
	 */
	void selectionChanged(DatasetImpl dataset) {
		this.dataset = dataset;
		setImageDataPanels();
	}

	/**
	 * selectList must not be null. Groups whose ID is in the list get a 1-pixel top and bottom and
	 * 3-pixel side margin, and all others lose their border.
	 */
	void sampleGroupSelectionChanged(List<String> selectList) {
		for (String sampleGroupID : sampleGroupPanelMap.keySet()) {
			JPanel panel = sampleGroupPanelMap.get(sampleGroupID);
			if (selectList.contains(sampleGroupID)) {
				// 選択状態の色と同じ色でマージンを作成する
				panel.setBorder(
						BorderFactory.createEmptyBorder(1, 3, 1, 3));
			} else {
				panel.setBorder(null);
			}
		}
	}

	/**
	 * Vertical one-pixel black rule: the minimum, preferred and maximum widths are all pinned to 1
	 * so that the X-axis BoxLayout cannot widen it.
	 */
	private static class BorderLinePanel extends JPanel {

		private static final long serialVersionUID = 7327938890463446788L;

		BorderLinePanel() {
			this.setPreferredSize(
					new Dimension(1, this.getPreferredSize().height));
			this.setMaximumSize(
					new Dimension(1, this.getMaximumSize().height));
			this.setMinimumSize(
					new Dimension(1, this.getMinimumSize().height));
			this.setBackground(Color.black);
		}
	}

	/**
	 * テスト用main関数
	 * @param args
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();
					UIManager.setLookAndFeel(
							UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				Font menuFont = UIManager.getFont("Menu.font");
				Enumeration<Object> enumeration
						= UIManager.getDefaults().keys();
				while (enumeration.hasMoreElements()) {
					Object key = enumeration.nextElement();
					Object value = UIManager.get(key);
					if (value instanceof Font) {
						Font base = (Font) value;
						UIManager.put(key, new Font(
								menuFont.getName(),
								base.getStyle(), base.getSize()));
					}
				}

				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

				Container container = frame.getContentPane();

				container.add(new ImagesPanel());

				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
