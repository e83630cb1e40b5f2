/*
 * Lets the user view and edit the note and the attached files of one series. A note area with a
 * label on its left fills the center, and a file list with its own label sits on the east side.
 * The owner calls selectionChanged to load a series, which fills both areas, or clears and
 * disables them on null. The owner calls setLock to switch both areas between editable and
 * read-only. Edits to the note are written back to the current series when the note area loses
 * focus.
 */
package jp.elvera.ui.analysis.information;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.component.HyperLinkPane;

public class NotesFilesPanel extends JPanel {
	private static final long serialVersionUID = -7228560374091421848L;
	private static final Logger LOGGER = Logger.getLogger(NotesFilesPanel.class.getName());
	private FileDnDList filesList;
	/**
	 * Preferred widths in pixels: 60 for the Notes label, 40 for the Files label and 200 for the
	 * file list's scroll area.
	 */
	private static final int NOTES_LABEL_WIDTH = 60;
	private static final int FILES_LABEL_WIDTH = 40;
	private static final int FILES_AREA_WIDTH = 200;
	/**
	 * Shared by both labels to leave a 5-pixel gap on the right, between each label and its area.
	 */
	private static final EmptyBorder EMPTY_BORDER = new EmptyBorder(0, 0, 0, 5);

	private HyperLinkPane notesArea;
	/**
	 * The series whose note is shown; it is null when nothing is selected, and then a focus loss
	 * saves nothing.
	 */
	private SeriesImpl series;
	private JLabel notesLabel;
	private JLabel filesLabel;

	/**
	 * This is the default constructor
	 */
	NotesFilesPanel() {
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		BorderLayout borderLayout = new BorderLayout();
		setLayout(borderLayout);

		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout());

		notesLabel = new JLabel("Notes");
		notesLabel.setBorder(EMPTY_BORDER);
		// Only the width is forced; the height stays the label's own preferred height.
		notesLabel.setPreferredSize(new Dimension(NOTES_LABEL_WIDTH, notesLabel.getPreferredSize().height));
		// Pins the text to the top right so the label lines up with the first line of the area
		// beside it.
		notesLabel.setVerticalAlignment(SwingConstants.TOP);
		notesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		notesLabel.setVerticalTextPosition(SwingConstants.TOP);
		notesLabel.setHorizontalTextPosition(SwingConstants.CENTER);

		JScrollPane notesScrollPane = new JScrollPane();
		notesArea = new HyperLinkPane();
		notesScrollPane.setViewportView(notesArea);
		// The note is saved when focus leaves the area rather than on each keystroke.
		notesArea.addFocusListener(new MyFocusAdapter());

		notesPanel.add(notesLabel, BorderLayout.WEST);
		notesPanel.add(notesScrollPane, BorderLayout.CENTER);
		this.add(notesPanel, BorderLayout.CENTER);

		JPanel filesPanel = new JPanel();
		filesPanel.setLayout(new BorderLayout());

		filesLabel = new JLabel("Files");
		filesLabel.setBorder(EMPTY_BORDER);
		filesLabel.setPreferredSize(new Dimension(FILES_LABEL_WIDTH, filesLabel.getPreferredSize().height));
		filesLabel.setVerticalAlignment(SwingConstants.TOP);
		filesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		filesLabel.setVerticalTextPosition(SwingConstants.TOP);
		filesLabel.setHorizontalTextPosition(SwingConstants.CENTER);

		JScrollPane filesScrollPane = new JScrollPane();
		// Only the width is fixed; the scroll pane keeps its own preferred height.
		filesScrollPane.setPreferredSize(new Dimension(FILES_AREA_WIDTH, filesScrollPane.getPreferredSize().height));
		filesList = new FileDnDList();
		filesList.setDragEnabled(true);
		filesScrollPane.setViewportView(filesList);

		filesPanel.add(filesLabel, BorderLayout.WEST);
		filesPanel.add(filesScrollPane, BorderLayout.CENTER);
		this.add(filesPanel, BorderLayout.EAST);
	}

	void setLock(boolean lock) {
		notesArea.setEditable(!lock);
		filesList.setEditable(!lock);
		// Both labels take the same icon from the UI defaults key subio.lockIcon; unlocking
		// removes it by setting null.
		if (lock) {
			notesLabel.setIcon(UIManager.getIcon("subio.lockIcon"));
			filesLabel.setIcon(UIManager.getIcon("subio.lockIcon"));
		} else {
			notesLabel.setIcon(null);
			filesLabel.setIcon(null);
		}
	}

	private class MyFocusAdapter implements FocusListener {

		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			notesArea.setViewMode(0);

			// The whole text is saved, changed or not, each time focus leaves the area.
			String note = notesArea.getText();
			LOGGER.fine("save " + note);

			// There is nothing to save into when no series is selected.
			if (series != null) {
				series.updateNote(note);
			}
		}

	}

	public static void main(String[] args) {
		try {
			javax.swing.UIManager.getInstalledLookAndFeels();
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());

			Font font = UIManager.getFont("Menu.font");

			// This loop runs inside the same try block, so a look-and-feel failure also skips the
			// font replacement.
			for (Enumeration<Object> propertyNames = UIManager.getDefaults().keys(); propertyNames.hasMoreElements();) {
				Object key = propertyNames.nextElement();
				Object value = UIManager.get(key);
				if (value instanceof Font) {
					Font f = (Font) value;
					UIManager.put(key, new Font(font.getName(), f.getStyle(), f.getSize()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JFrame frame = new JFrame();
		frame.getContentPane().add(new NotesFilesPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	void selectionChanged(SeriesImpl series) {
		// Stored first, so a later focus loss writes the note into this series.
		this.series = series;
		if (series == null) {
			// Null clears the note and the file list and disables the note area, so nothing can be
			// typed without a series.
			notesArea.setText("");
			this.notesArea.setEnabled(false);
			filesList.clear();
		} else {
			this.notesArea.setEnabled(true);
			notesArea.setText(series.getNote());
			// Asks for a new layout after the text changes, so the scroll pane picks up the new
			// content size.
			notesArea.revalidate();
			filesList.selectionChanged(series);
		}

	}
}
