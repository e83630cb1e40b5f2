/*
 * Shows one vertically stacked button for each action plugin registered with the platform, and
 * runs the plugin whose label matches the pressed button. The panel remembers the last plugin run
 * in lastPlugin. It disposes that plugin on every button press before running the next one. It
 * also disposes it whenever the series manager's selected element changes, which a read-only Beans
 * Binding observes. main is a standalone preview that sets the system look and feel and fonts
 * before showing the panel in a frame.
 */
package jp.elvera.ui.analysis;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.plugin.IPluginManager;
import jp.elvera.model.SeriesImpl;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;

/**
 * 解析アイテムの一覧を表示するコンポーネント
 *
 */
public class AnalysisItemListPanel extends JPanel implements ActionListener {
	private static final Logger LOGGER = Logger.getLogger(AnalysisItemListPanel.class.getName());

	/** プラグインのボタンリスト */
	private final List<JButton> buttonMangeList = new ArrayList<JButton>();

	/** プラグインのリスト */
	private final Map<String, IActionPlugin> pluginMap = new HashMap<String, IActionPlugin>();

	/** 前回の出力パネルのプラグイン */
	private IActionPlugin lastPlugin;

	/**
	 * コンストラクタ
	 */
	AnalysisItemListPanel() {
		initialize();
	}

	/**
	 * コンポーネント設定
	 */
	private void initialize() {
		setBackground(Color.white);
		setItems();
		setupBinding();
	}

	/**
	 * プラグインの一覧を設定する。
	 */
	private void setItems() {
		IPluginManager manager = SubioPlatform.getInstance().getPluginManager();
		IActionPlugin[] plugins = (IActionPlugin[]) manager.getPlugins(IActionPlugin.class);

		// With no plugins the panel stays empty and keeps its default layout; initialize still
		// sets up the binding.
		if (plugins == null) {
			LOGGER.fine("plugins is null.");
			return;
		}

		//プラグインの名前とプラグインを格納するMapの生成。
		int n = plugins.length;
		for (int i = 0; i < n; i++) {
		    // Labels are the keys, so if two plugins share a label, the later one wins and both
		    // buttons run it.
		    pluginMap.put(plugins[i].getLabel(), plugins[i]);
		}

		setBackground(Color.white);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		//プラグインごとのボタンの生成
		for (int i = 0; i < plugins.length; i++) {
			JButton button = new JButton(plugins[i].getLabel());
			Icon icon = plugins[i].getLabelIcon();
			if (icon != null) button.setIcon(icon);
			button.setMargin(new Insets(4, 4, 4, 4));
			// A maximum width of Short.MAX_VALUE lets BoxLayout stretch each button to the panel's
			// full width while keeping its height.
			button.setMaximumSize(new Dimension(Short.MAX_VALUE, button.getMaximumSize().height));
			button.setHorizontalAlignment(SwingConstants.LEFT);
			button.addActionListener(this);
			buttonMangeList.add(button);
			add(button);
		}
	}

	/**
	 * ボタンを押下した時の動作
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// 前回のプラグインを破棄する。
		if (lastPlugin != null) {
			lastPlugin.dispose();
		}

		// The cast assumes the event comes from one of the buttons added in setItems.
		JButton button = (JButton) e.getSource();
		String name = button.getText();
		// The button text is its plugin's label, and execute receives null as its argument.
		if (pluginMap.containsKey(name)) {
			lastPlugin = pluginMap.get(name);
			lastPlugin.execute(null);
		}
	}

	/**
	 * Data Bind
	 */
	@SuppressWarnings("unchecked")
	private void setupBinding() {
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();

		// READ makes the target follow the source: each change of the series manager's
		// selectedElement is pushed toward this panel's "series" property.
		Property<ISeriesManager, SeriesImpl> sourceProperty = BeanProperty.create("selectedElement");
		Property<AnalysisItemListPanel, SeriesImpl> targetProperty = BeanProperty.create("series");
		Binding<ISeriesManager, SeriesImpl, AnalysisItemListPanel, SeriesImpl> bindings =
			Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, sourceProperty, this, targetProperty);

		// sourceChanged runs on each change of the selected series, so a plugin shown for one
		// series is disposed when another series is selected.
		bindings.addBindingListener(new AbstractBindingListener() {
			public void sourceChanged(Binding binding, PropertyStateEvent event) {
				if (AnalysisItemListPanel.this.lastPlugin != null) {
					AnalysisItemListPanel.this.lastPlugin.dispose();
				}
			}
		});
		// Until bind is called, the binding neither syncs nor notifies the listener.
		bindings.bind();
	}

	public static void main(String[] args) {
		try {
			UIManager.getInstalledLookAndFeels();
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Font menuFont = UIManager.getFont("Menu.font");
		Enumeration<Object> enumeration = UIManager.getDefaults().keys();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof Font) {
				Font fnt = (Font)value;
				// Every font default is switched to the Menu.font family, while each key keeps its
				// own style and size.
				UIManager.put(key, new Font(menuFont.getName(), fnt.getStyle(), fnt.getSize()));
			}
		}

		JFrame frame = new JFrame("AnalysisItemListPanel");

		AnalysisItemListPanel itemListPanel = new AnalysisItemListPanel();

		Container ctnr = frame.getContentPane();
		ctnr.add(itemListPanel);
		// The layout is set after the panel is added; BoxLayout lays out the children already
		// present, so the panel still appears.
		ctnr.setLayout(new BoxLayout(ctnr, BoxLayout.Y_AXIS));

		frame.setSize(200, 300);
		frame.setVisible(true);
	}
}
