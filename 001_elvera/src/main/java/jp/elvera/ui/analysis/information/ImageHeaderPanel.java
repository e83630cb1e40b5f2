/*
 * Builds the left-hand label column that lines up with ImageDataPanel columns: an "Images" cell,
 * one right-aligned row per parameter name, and a "Files" cell. setHeaders discards and rebuilds
 * all content on each call, so it can follow dataset changes, and a null array leaves the panel
 * empty. The preferred width is fixed at PANEL_WIDTH until setHeaders replaces it with the widest
 * label.
 */
package jp.elvera.ui.analysis.information;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ImageHeaderPanel extends JPanel {

	private static final long serialVersionUID = 8725316590571134981L;

	private JLabel imageLabel;

	private JLabel filesLabel;

	private static final int IMAGE_BOX_HEIGHT = 50;

	/**
	 * Uses the same value that caps each parameter row in ImageDataPanel, so header rows line up
	 * with the value rows.
	 */
	private static final int PARAMETER_LABEL_HEIGHT = 20;

	/**
	 * Matches the file strip height in ImageDataPanel, so "Files" sits beside the icons.
	 */
	private static final int FILE_BOX_HEIGHT = 30;

	private static final int PANEL_WIDTH = 80;

	/**
	 * A 5-pixel right inset keeps the right-aligned text off the panel edge; a single instance is
	 * shared by all the labels.
	 */
	private static final EmptyBorder EMPTY_BORDER = new EmptyBorder(0, 0, 0, 5);

	public ImageHeaderPanel() {
		initialize();
		this.setPreferredSize(new Dimension(
				PANEL_WIDTH, this.getPreferredSize().height));
	}

	private void initialize() {
		BoxLayout thisLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
		this.setLayout(thisLayout);
	}

	/**
	 * Calls removeAll first, so repeated calls replace the rows rather than accumulating them.
	 */
	public void setHeaders(String[] headers) {
		this.removeAll();
		if (headers == null) {
			return;
		}
		// イメージ表示
		imageLabel = new JLabel("Images");
		imageLabel.setBorder(EMPTY_BORDER);
		this.add(imageLabel);
		// An unbounded maximum size lets this cell take the spare height, as ImageDataPanel's
		// image tile does, so the rows below stay aligned.
		imageLabel.setMaximumSize(
				new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		imageLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		JPanel linePanel = new JPanel();
		linePanel.setPreferredSize(
				new Dimension(linePanel.getPreferredSize().width, 1));
		linePanel.setBackground(Color.black);

		// Tracks the widest label, starting with "Images". For example, widths of 50 for "Images"
		// and 40 and 72 for the headers give 72; the "Files" label is not measured.
		int maxWidth = imageLabel.getPreferredSize().width;

		// パラメーター
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				JLabel label = new JLabel();
				label.setBorder(EMPTY_BORDER);
				label.setText(headers[i]);
				// Fixes the preferred height at PARAMETER_LABEL_HEIGHT and keeps the text's
				// natural width for the maxWidth measurement.
				label.setPreferredSize(new Dimension(
						label.getPreferredSize().width,
						PARAMETER_LABEL_HEIGHT));
				label.setMaximumSize(new Dimension(
						Short.MAX_VALUE, PARAMETER_LABEL_HEIGHT));
				label.setHorizontalAlignment(SwingConstants.RIGHT);
				this.add(label);
				maxWidth = Math.max(
						label.getPreferredSize().width,
						maxWidth);
			}
			// The width becomes the widest label, replacing PANEL_WIDTH, while the current
			// preferred height is kept.
			this.setPreferredSize(new Dimension(
					maxWidth, this.getPreferredSize().height));
		}

		// ファイル名
		filesLabel = new JLabel("Files");
		filesLabel.setBorder(EMPTY_BORDER);
		// A preferred width of Short.MAX_VALUE is paired with a fixed height equal to the file
		// strip's height in ImageDataPanel.
		filesLabel.setPreferredSize(new Dimension(
				Short.MAX_VALUE, FILE_BOX_HEIGHT));

		filesLabel.setMaximumSize(
				new Dimension(Short.MAX_VALUE, FILE_BOX_HEIGHT));
		filesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.add(filesLabel);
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
				container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

				final String[] parameter = {"name1", "name2", "name3"};

				ImageHeaderPanel imageHeaderPanel = new ImageHeaderPanel();
				imageHeaderPanel.setHeaders(parameter);
				container.add(imageHeaderPanel);

				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
