/*
 * Builds one white vertical column for a single sample. From top to bottom it holds an image tile,
 * one label per dataset parameter coloured by that parameter's value, and a horizontally
 * scrollable strip of file icons, with one-pixel black rules between the sections. The constructor
 * runs initialize before fixing the preferred width, so the height it keeps is the one the stacked
 * children produce. The image tile, and any file icon whose file exists, respond to a double-click
 * by opening the file through ComponentUtilities, and to hover by showing a hand cursor.
 */
package jp.elvera.ui.analysis.information;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.model.ISample;
import jp.elvera.framework.ui.ColorUtils;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.ParameterImpl;
import jp.elvera.model.ParameterValue;
import jp.elvera.ui.analysis.NameToColorData;
import jp.elvera.ui.component.ComponentUtilities;

public class ImageDataPanel extends JPanel {

	private static final long serialVersionUID = 456064473315492872L;

	private static final Logger LOGGER =
		Logger.getLogger(ImageDataPanel.class.getName());

	private ImageViewLabel imageLabel;

	private JPanel filesPanel;

	/**
	 * Minimum and preferred height of the image tile; its maximum height is unbounded, so
	 * BoxLayout can hand it any spare vertical space.
	 */
	private static final int IMAGE_BOX_HEIGHT = 50;

	/**
	 * Caps the height of each parameter label, so BoxLayout cannot stretch a parameter row past 20
	 * pixels.
	 */
	private static final int PARAMETER_LABEL_HEIGHT = 20;

	/**
	 * Preferred and maximum height of the file strip, scrollbar included.
	 */
	private static final int FILE_BOX_HEIGHT = 30;

	/**
	 * Preferred width of the column; ImagesPanel places these columns side by side.
	 */
	private static final int PANEL_WIDTH = 80;

	private static final int FILE_SCROLLBAR_HEIGHT = 8;

	private final ISample sample;

	private final DatasetImpl dataset;

	/**
	 * Neither argument may be null, because initialize dereferences both the dataset and the
	 * sample.
	 */
	public ImageDataPanel(DatasetImpl dataset, ISample sample) {
		this.dataset = dataset;
		this.sample = sample;
		initialize();
		this.setBackground(Color.white);
		// Overrides only the width and keeps the height that initialize's children produced, so
		// initialize must run first.
		this.setPreferredSize(new Dimension(
				PANEL_WIDTH, this.getPreferredSize().height));
	}

	/**
	 * Components are stacked top to bottom in the order they are added, so the order of the add
	 * calls is the visual order.
	 */
	private void initialize() {
		BoxLayout thisLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
		this.setLayout(thisLayout);

		// イメージ表示
		this.add(new BorderLinePanel());
		// The sample's image value is passed as a file name; ImageViewLabel draws a placeholder
		// instead when it is null or empty.
		imageLabel = new ImageViewLabel(sample.getImage());
		this.add(imageLabel);
		imageLabel.setMinimumSize(
				new Dimension(Short.MAX_VALUE, IMAGE_BOX_HEIGHT));
		imageLabel.setPreferredSize(
				new Dimension(Short.MAX_VALUE, IMAGE_BOX_HEIGHT));
		imageLabel.setMaximumSize(new Dimension(
				Short.MAX_VALUE, Short.MAX_VALUE));
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// パラメーター
		this.add(new BorderLinePanel());
		// Rows follow the dataset's parameter list order, which is the same list ImagesPanel turns
		// into header names, so each value sits beside its header.
		for (ParameterImpl parameter : dataset.getParameterList()) {
			Object value = sample.getValue(parameter.getSetupParameterID());
			JLabel label = new JLabel();
			// A single space stops a label with empty text from collapsing to no height, which
			// keeps the following rows aligned. The value itself must not be null.
			if (value.toString().isEmpty()) {
				label.setText(" ");
			} else {
				label.setText(value.toString());
			}
			label.setToolTipText(value.toString());

			// When no ParameterValue is found (null), the label keeps its default colours.
			final ParameterValue parameterValue
					= parameter.getParameterValue(value);
			if (parameterValue != null) {
				label.setBackground(parameterValue.getColor());
				// The text colour is derived from the background so that the value stays legible
				// on any parameter colour.
				label.setForeground(ColorUtils.createReadableForegroundFor(
						parameterValue.getColor()));
			}

			// A JLabel paints its background only when it is opaque; without this line the
			// parameter colour would not show.
			label.setOpaque(true);
			label.setMaximumSize(
					new Dimension(Short.MAX_VALUE, PARAMETER_LABEL_HEIGHT));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			this.add(label);
			this.add(new BorderLinePanel());
		}

		// ファイル名
		filesPanel = new JPanel();
		filesPanel.setBackground(Color.white);
		// A null file array leaves the strip empty but still adds it, so the column keeps the same
		// height as the others.
		String[] fileNames = sample.getFiles();
		if (fileNames != null) {
			for (int i = 0; i < fileNames.length; i++) {
				filesPanel.add(new FileLabel(fileNames[i]));
			}
		}

		JScrollPane filesPane = new JScrollPane();
		filesPane.setViewportView(filesPanel);
		// Only horizontal scrolling is allowed, so extra icons overflow sideways within the fixed
		// FILE_BOX_HEIGHT.
		filesPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_NEVER);

		// 下にスクロールバーができてしいまうので、小さくする
		JScrollBar scrollBar = filesPane.getHorizontalScrollBar();
		scrollBar.setPreferredSize(new Dimension(
				scrollBar.getPreferredSize().width, FILE_SCROLLBAR_HEIGHT));
		filesPane.setBorder(null);
		filesPane.setPreferredSize(new Dimension(
				filesPane.getPreferredSize().width, FILE_BOX_HEIGHT));
		filesPane.setMaximumSize(new Dimension(
				Short.MAX_VALUE, FILE_BOX_HEIGHT));
		this.add(filesPane);
		this.add(new BorderLinePanel());
	}

	/**
	 * Icon label for one file path. It registers itself as its own mouse listener only when the
	 * file exists, so a missing file gives an empty label with no hover or click behaviour.
	 */
	private static class FileLabel extends JLabel implements MouseListener {

		private static final long serialVersionUID = -4308946356902671988L;

		private final String fileName;

		FileLabel(String fileName) {
			this.fileName = fileName;
			// A null or empty name gives a bare label with no icon, tooltip or listener.
			if (fileName == null || fileName.isEmpty()) {
				return;
			}
			File file = new File(fileName);
			if (file.exists()) {
				setIcon(ComponentUtilities.getIcon(file));
				// The tooltip shows the last backslash-separated segment, for example
				// "dir\sub\x.dat" becomes "x.dat"; a path with no backslash is shown whole.
				String[] name = fileName.split("\\\\");
				setToolTipText(name[name.length - 1]);
				this.addMouseListener(this);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Only a click count of two or more opens the file; single clicks are ignored.
			if (e.getClickCount() >= 2) {
				// The two runtime exceptions caught here are shown in an error dialog and logged
				// as warnings; any other exception propagates.
				try {
					ComponentUtilities.open(new File(fileName));
				} catch (IllegalArgumentException ex) {
					String message = "Failed to open " + fileName + ".";
					JOptionPane.showMessageDialog(
							this, message,
							"Error", JOptionPane.ERROR_MESSAGE);
					LOGGER.log(Level.WARNING, message, ex);
				} catch (UnsupportedOperationException ex) {
					String message = "Failed to open " + fileName + ".";
					JOptionPane.showMessageDialog(
							this, message,
							"Error", JOptionPane.ERROR_MESSAGE);
					LOGGER.log(Level.WARNING, message, ex);
				}
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			Cursor c = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			// The cast holds because this listener is registered only on the label itself.
			Component p = (Component) e.getSource();
			p.setCursor(c);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			Cursor c = Cursor.getDefaultCursor();
			Component p = (Component) e.getSource();
			p.setCursor(c);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// do nothing
		}
	}

	/**
	 * Horizontal one-pixel black rule. Pinning the minimum, preferred and maximum heights to 1
	 * stops BoxLayout from stretching it, while the default maximum width lets it span the column.
	 */
	private static class BorderLinePanel extends JPanel {

		private static final long serialVersionUID = 2234762532775751314L;

		BorderLinePanel() {
			this.setPreferredSize(
					new Dimension(this.getPreferredSize().width, 1));
			this.setMaximumSize(
					new Dimension(this.getMaximumSize().width, 1));
			this.setMinimumSize(
					new Dimension(this.getMinimumSize().width, 1));
			this.setBackground(Color.black);
		}
	}

	/**
	 * テスト用main関数
	 * @param args
	 */
	public static void main(String[] args) {
		// The test frame is built on the event dispatch thread, as Swing components require.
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

				// Replaces the family of every Font default with the menu font's family, keeping
				// each font's style and size.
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

				final String s1 = "aaa";
				final Color c1 = Color.blue;
				final String s2 = "bbb";
				final Color c2 = Color.pink;
				final String s3 = "ccc";
				final Color c3 = Color.orange;

				NameToColorData[] nameColorData = new NameToColorData[3];
				nameColorData[0] = new NameToColorData(s1, c1);
				nameColorData[1] = new NameToColorData(s2, c2);
				nameColorData[2] = new NameToColorData(s3, c3);

				ImageDataPanel imageDataPanel
						= new ImageDataPanel(null, null);
				container.add(imageDataPanel);

				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
