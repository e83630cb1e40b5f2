/*
 * Opens a frame with an EditableTable of three rows and two columns inside a scroll pane; closing
 * it exits the program.
 */
package jp.elvera.framework.ui;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Shows a sample EditableTable (its main method).
 */
final class EditableTableDemo implements Runnable {

	@Override
	public void run() {
		JFrame frame = new JFrame("EditableTable");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		EditableTable table = new EditableTable(new Object[][] { { "a", "1" }, { "b", "2" }, { "c", "3" } },
				new Object[] { "Name", "Value" });
		frame.getContentPane().add(new JScrollPane(table));
		// pack sizes the frame to the table before the frame appears.
		frame.pack();
		frame.setVisible(true);
	}
}
