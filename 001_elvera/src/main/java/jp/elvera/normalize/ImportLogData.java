/*
 * Base Swing plugin panel offering three mutually exclusive radio buttons for choosing the log
 * base of imported data. It tracks which button was last seen as selected in three flags, which
 * getLogValue turns into an ISampleSignalMap.LogBase for subclasses. It serialises to and from a
 * "key=value//key=value" string. The registered observer is notified only when the selection
 * actually changes.
 */
package jp.elvera.normalize;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.preference.IPreference;

public abstract class ImportLogData implements INormalizePlugin, ActionListener {
	/**
	 * Returned as the label; it stays null unless a subclass assigns it.
	 */
	protected String PLUGIN_NAME;
	private JRadioButton base2Button;
	private JRadioButton baseEButton;
	private JRadioButton base10Button;
	/**
	 * The flags start false while base 2 is shown as selected, so they only match the buttons
	 * after the first action, setParameter or resetParameter.
	 */
	private boolean isBase2 = false;
	private boolean isBaseE = false;
	private boolean isBase10 = false;
	private INormalizeObserver normalizeObserver;
	private JPanel panel;

	/**
	 * Demo that shows a concrete plugin's panel and prints its parameter string.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		INormalizePlugin plugin = new ImportLogRatioData();
		frame.setName(plugin.getLabel());
		System.out.println(plugin.getLabel());
		frame.getContentPane().add(plugin.getComponent());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);

		String parameter = plugin.getParameter();
		System.out.println(parameter);
	}

	public ImportLogData() {
		super();
		this.initialize();
	}

	private void initialize() {
		panel = new JPanel();
		panel.setBackground(Color.white);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		base2Button = new JRadioButton();
		panel.add(base2Button);
		base2Button.setText("Base 2");
		base2Button.setSelected(true);
		base2Button.setOpaque(false);
		base2Button.addActionListener(this);

		baseEButton = new JRadioButton();
		panel.add(baseEButton);
		baseEButton.setText("Base e");
		baseEButton.setOpaque(false);
		baseEButton.addActionListener(this);

		base10Button = new JRadioButton();
		panel.add(base10Button);
		base10Button.setText("Base 10");
		base10Button.setOpaque(false);
		base10Button.addActionListener(this);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(base2Button);
		buttonGroup.add(baseEButton);
		buttonGroup.add(base10Button);
	}

	/**
	 * Maps the flags to a log base, checking base 2 first and falling back to BASE_2 when no flag
	 * is set.
	 */
	protected ISampleSignalMap.LogBase getLogValue() {
		ISampleSignalMap.LogBase value = ISampleSignalMap.LogBase.BASE_2;
		if (isBase2) {
			value = ISampleSignalMap.LogBase.BASE_2;
		} else if (isBaseE) {
			value = ISampleSignalMap.LogBase.BASE_E;
		} else if (isBase10) {
			value = ISampleSignalMap.LogBase.BASE_10;
		}
		return value;
	}

	@Override
	public String getParameter() {
		return "base2Button=" + base2Button.isSelected() + "//" + "baseEButton=" + baseEButton.isSelected() + "//"
				+ "base10Button=" + base10Button.isSelected();
	}

	@Override
	public void setParameter(String parameter) {
		// Splits on "//", then on "=", and sets both the button and its flag, so getLogValue
		// reflects the restored choice.
		String[] setting = parameter.split("//");
		for (int i = 0; i < setting.length; i++) {
			String[] parameters = setting[i].split("=");
			if (parameters[0].equals("base2Button")) {
				this.base2Button.setSelected(Boolean.parseBoolean(parameters[1]));
				isBase2 = Boolean.parseBoolean(parameters[1]);
			} else if (parameters[0].equals("baseEButton")) {
				this.baseEButton.setSelected(Boolean.parseBoolean(parameters[1]));
				isBaseE = Boolean.parseBoolean(parameters[1]);
			} else if (parameters[0].equals("base10Button")) {
				this.base10Button.setSelected(Boolean.parseBoolean(parameters[1]));
				isBase10 = Boolean.parseBoolean(parameters[1]);
			}
		}
	}

	@Override
	public void resetParameter() {
		base2Button.setSelected(true);
		isBase2 = true;
		isBaseE = false;
		isBase10 = false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Re-syncs the flags from the buttons and notifies the observer only on a real change, so
		// re-clicking the already selected base does nothing.
		if (base2Button.isSelected() != isBase2 || baseEButton.isSelected() != isBaseE || base10Button.isSelected() != isBase10) {
			isBase2 = base2Button.isSelected();
			isBaseE = baseEButton.isSelected();
			isBase10 = base10Button.isSelected();
			if (normalizeObserver != null) {
				normalizeObserver.parameterChanged();
			}
		}
	}

	@Override
	public Category getCategory() {
		return Category.PREPROCESS;
	}

	@Override
	public void setNormalizeObserver(INormalizeObserver observer) {
		normalizeObserver = observer;
	}

	@Override
	public String getLabel() {
		return PLUGIN_NAME;
	}

	public Icon getLabelIcon() {
		return null;
	}

	public IPreference getPreference() {
		return null;
	}

	@Override
	public Component getComponent() {

		return panel;
	}

}
