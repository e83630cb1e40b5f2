/*
 * Shows a one-line count of displayed and selected measurements. Each setter stores its number and
 * rewrites the whole label text, so either count can change alone. Example: setDisplayed(100) then
 * setSelected(20) shows "Displayed : 100  Selected : 20", while the constructor shows both as 0.
 * main opens the label in a small frame with the system look and feel to preview exactly that
 * case.
 */
package jp.elvera.ui.analysis.annotations;

import java.awt.Container;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;

class CountMeasurementsLabel extends JLabel {
	private static final long serialVersionUID = 8147204953868029963L;

	private int displayed = 0;
	private int selected = 0;

	CountMeasurementsLabel() {
		this.setText(getDisplaySentence());
	}

	public void setDisplayed(int displayed) {
		this.displayed = displayed;
		this.setText(getDisplaySentence());
	}

	public void setSelected(int selected) {
		this.selected = selected;
		this.setText(getDisplaySentence());
	}

	private String getDisplaySentence() {
		// The text is rebuilt from both fields every time, with two spaces between the parts.
		return "Displayed : " + this.displayed + "  Selected : " + this.selected;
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
				Font f = (Font) value;
				UIManager.put(key, new Font(menuFont.getName(), f.getStyle(), f.getSize()));
			}
		}

		JFrame frame = new JFrame("CoumntMeasurements Label");
		CountMeasurementsLabel countMeasurementsLabel = new CountMeasurementsLabel();
		Container ctnr = frame.getContentPane();
		ctnr.add(countMeasurementsLabel);
		ctnr.setLayout(new BoxLayout(ctnr, BoxLayout.Y_AXIS));
		frame.setSize(400, 50);
		frame.setVisible(true);

		countMeasurementsLabel.setDisplayed(100);
		countMeasurementsLabel.setSelected(20);
	}
}
