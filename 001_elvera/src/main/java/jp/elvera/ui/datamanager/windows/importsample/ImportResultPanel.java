/*
 * Shows the final import page as two cards in a CardLayout: a progress card with a label and a
 * progress bar, and a result card with a summary label above a read-only table. Callers switch
 * cards with showProgressPanel and showResultPanel, drive the bar obtained from getProgressBar,
 * and fill the table and summary with setResult. setResult does not change the visible card
 * itself.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;

public class ImportResultPanel extends JPanel {
	/**
	 * The %d receives the number of results whose status is true, not the total number of rows.
	 */
	private static final String DISPLAY_MESSAGE_FORMAT = "<html><body>You have successfully created %d samples.<br /> Click on \"Finish\" button to save them.</body></html>";
	/**
	 * The column order here must match the data[i][0] to data[i][4] indices filled in setResult.
	 */
	private static final String[] HEADER = {"File Name", "Measurement ID", "Data Rows", "Matched ID", "Status"};

	private JLabel resultLabel;
	private JTable resultTable;

	private CardLayout layout;
	private JProgressBar progressBar;

	ImportResultPanel() {
		initialize();
	}

	private void initialize() {
		// The progress card is added first, so CardLayout shows it until one of the show methods
		// is called.
		layout = new CardLayout();
		this.setLayout(layout);

		// progress card
		JPanel progressPanel = new JPanel();
		progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.Y_AXIS));

		progressPanel.add(Box.createGlue());

		JLabel label = new JLabel("Importing samples...");
		label.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		progressPanel.add(label);

		progressBar = new JProgressBar();
		// Maximum height is clamped to the preferred height so the Y_AXIS BoxLayout does not
		// stretch the bar; the glue above and below centres the label and bar vertically.
		progressBar.setMaximumSize(new Dimension(progressBar.getMaximumSize().width, progressBar.getPreferredSize().height));
		progressBar.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		progressPanel.add(progressBar, BorderLayout.CENTER);

		progressPanel.add(Box.createGlue());

		// result card
		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new BorderLayout());
		resultLabel = new JLabel();
		resultPanel.add(resultLabel, BorderLayout.NORTH);

		// Rows are display-only: every cell reports itself as non-editable.
		resultTable = new DefaultTable(new DefaultTableModel() {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		resultPanel.add(new JScrollPane(resultTable), BorderLayout.CENTER);

		this.add(progressPanel, "progress");
		this.add(resultPanel, "result");
	}

	void showProgressPanel() {
		layout.show(this, "progress");
	}

	void showResultPanel() {
		layout.show(this, "result");
	}

	/**
	 * outOfMemory is checked first and wins even when resultList is non-null. Both failure paths
	 * show a dialog, reset the table to zero rows that keep the five headers, and set the same
	 * error text.
	 */
	void setResult(List<ImportSampleResult> resultList, boolean outOfMemory) {
		if (outOfMemory == true) {
			OutOfMemoryErrorDialog.showDialog(this, "There is not enough memory to import these samples.");

			DefaultTableModel model = (DefaultTableModel)resultTable.getModel();
			// A zero-length first dimension gives an empty table, while setDataVector still
			// applies the column headers.
			model.setDataVector(new Object[0][HEADER.length], HEADER);

			resultLabel.setText("A fatal error occurred while importing samples.");
		}
		else if (resultList == null) {
			JOptionPane.showMessageDialog(this, "A fatal error occurred while importing samples.", "Error", JOptionPane.ERROR_MESSAGE);

			DefaultTableModel model = (DefaultTableModel)resultTable.getModel();
			model.setDataVector(new Object[0][HEADER.length], HEADER);

			resultLabel.setText("A fatal error occurred while importing samples.");
		}
		else {
			// For example, six results with five true statuses give six rows (five marked complete
			// and one error) and a label reading "created 5 samples".
			Object[][] data = new Object[resultList.size()][HEADER.length];

			int completeCount = 0;
			// The size is read once into n, so the list must not change size while the rows are
			// built.
			for (int i = 0, n = resultList.size(); i < n; i++) {
				ImportSampleResult result = resultList.get(i);

				data[i][0] = result.getSampleFileName();
				data[i][1] = result.getMeasurementCount();
				data[i][2] = result.getDataRows();
				data[i][3] = result.getMatchedID();
				data[i][4] = result.isStatus() == true ? "complete" : "error";

				if (result.isStatus() == true) {
					completeCount++;
				}
			}

			DefaultTableModel model = (DefaultTableModel)resultTable.getModel();
			model.setDataVector(data, HEADER);

			resultLabel.setText(String.format(DISPLAY_MESSAGE_FORMAT, completeCount));
		}
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Launcher that applies the system look and feel and font family in the same way as the
	 * options panel's main. It then fills a new panel through setResult with six sample results,
	 * one of them with status false, and opens it in a 500 by 200 frame.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				UIManager.getInstalledLookAndFeels();
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					System.out.println(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				Font systemFont = UIManager.getFont("Menu.font");

				for (Enumeration<Object> e = UIManager.getDefaults().keys(); e.hasMoreElements(); ) {
					Object key = e.nextElement();
					Object value = UIManager.get(key);

					if (value instanceof Font) {
						Font oldFont = (Font)value;

						UIManager.put(key, new Font(systemFont.getName(), oldFont.getStyle(), oldFont.getSize()));
					}
				}

				JFrame frame = new JFrame();
				ImportResultPanel panel = new ImportResultPanel();
				List<ImportSampleResult> resultList = new ArrayList<>();
				resultList.add(new ImportSampleResult("SMxx1", "test", 1, 2, 3, true));
				resultList.add(new ImportSampleResult("SMxx2", "test2", 1, 2, 3, true));
				resultList.add(new ImportSampleResult("SMxx3", "test3", 1, 2, 3, false));
				resultList.add(new ImportSampleResult("SMxx4", "test4", 1, 2, 3, true));
				resultList.add(new ImportSampleResult("SMxx5", "test5", 1, 2, 3, true));
				resultList.add(new ImportSampleResult("SMxx6", "test6", 1, 2, 3, true));
				panel.setResult(resultList, false);
				frame.add(panel);
				frame.setSize(500, 200);
				frame.setVisible(true);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
		});
	}
}
