/*
 * Icon label for one file that opens the file on double-click and shows a hand cursor while the
 * mouse is over it. Only a file that exists at construction gets an icon, a tooltip and mouse
 * handling; for a null or missing file the label stays blank and does nothing.
 */
package jp.elvera.ui.datamanager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import jp.elvera.ui.component.ComponentUtilities;

/**
 * ファイルを表すJLabelです．
 */
public class FileLabel extends JLabel implements MouseListener {
	// ================ static フィールド ================
	/** ロギング用の static フィールドです． */
	private static final Logger LOGGER = Logger
			.getLogger(FileLabel.class.getName());

	// ================ フィールド ================
	private final File file;

	// ================ コンストラクタ ================
	FileLabel(File file) {

		this.file = file;
		if (file == null) {
			return;
		}

		if (file.exists()) {
			setIcon(ComponentUtilities.getIcon(file));
			setToolTipText(file.getName());
			addMouseListener(this);
		}
	}

	// ================ Listener メソッド ================
	@Override
	public void mouseClicked(MouseEvent e) {
		// A click count of 2 or more means a double or faster click; a single click does nothing.
		if (e.getClickCount() >= 2) {
			// Both failures from opening lead to the same error dialog and a WARNING log line
			// naming the file's path.
			try {
				ComponentUtilities.open(file);
			} catch (IllegalArgumentException ex) {
				final String message = "Failed to open "
						+ file.getPath() + ".";
				JOptionPane.showMessageDialog(this, message,
						"Error", JOptionPane.ERROR_MESSAGE);
				LOGGER.log(Level.WARNING, message, ex);

			} catch (UnsupportedOperationException ex) {
				final String message = "Failed to open "
						+ file.getPath() + ".";
				JOptionPane.showMessageDialog(this, message,
						"Error", JOptionPane.ERROR_MESSAGE);
				LOGGER.log(Level.WARNING, message, ex);
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		final Cursor cursor = Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR);
		// The cursor is set on the event source, which is this label, since the constructor adds
		// the listener only to itself.
		final Component source = (Component) e.getSource();
		source.setCursor(cursor);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		final Cursor cursor = Cursor.getDefaultCursor();
		final Component source = (Component) e.getSource();
		source.setCursor(cursor);
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
