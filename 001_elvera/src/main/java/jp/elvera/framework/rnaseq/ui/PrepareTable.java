/*
 * Shows samples and their FASTQ files in a table, and converts data both ways. groupToTableData
 * turns an ordered map of samples to files into rows with a total size and a ticked Process box.
 * createEmptyModel gives the column types and editability the renderer and the readers rely on.
 * tableModelToGroup reads back only the ticked rows. The files column is drawn as HTML with one
 * escaped file name per line, and the full list appears as a tooltip.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.io.FileUtils;

/**
 * The samples found in a FASTQ folder: name, FASTQ files (one per line), total size, and whether
 * the sample is processed.
 */
public class PrepareTable extends JTable {
	private static final long serialVersionUID = 1L;

	public static final String[] COLUMN_NAMES = {"Sample", "FASTQ Files", "Size", "Process"};
	private static final int FILES_COLUMN = 1;
	protected static final int SELECTED_COLUMN = 3;

	public PrepareTable(TableModel model) {
		super(model);
		getTableHeader().setReorderingAllowed(false);
		setDefaultRenderer(List.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
					boolean focused, int row, int column) {
				StringBuilder text = new StringBuilder("<html>");
				if (value instanceof List<?> files) {
					for (Object file : files) {
						// 6 is the length of "<html>", so a break goes before every file except
						// the first.
						if (text.length() > 6) {
							text.append("<br>");
						}
						// Escaping shows names that contain < or & as text. Every element is cast
						// to Path.
						text.append(org.apache.commons.text.StringEscapeUtils.escapeHtml4(
								((Path) file).getFileName().toString()));
					}
				}
				Component component = super.getTableCellRendererComponent(table, text.append("</html>").toString(),
						selected, focused, row, column);
				// The renderer component is reused for every cell, so a cell that is not a list
				// clears the tooltip left by an earlier one.
				setToolTipText(value instanceof List<?> files ? files.toString() : null);
				return component;
			}
		});
	}

	/**
	 * An empty model with the columns; only the Process column is editable.
	 */
	public static DefaultTableModel createEmptyModel() {
		return new DefaultTableModel(new Object[][] {}, COLUMN_NAMES) {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int column) {
				// Boolean gives column 3 a checkbox, and List sends column 1 to the HTML renderer
				// installed by the table. Every other column is String.
				return column == SELECTED_COLUMN ? Boolean.class : column == FILES_COLUMN ? List.class : String.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == SELECTED_COLUMN;
			}
		};
	}

	/**
	 * Table rows for grouped samples, all selected.
	 */
	public static Object[][] groupToTableData(LinkedHashMap<String, List<Path>> samples) {
		Object[][] rows = new Object[samples.size()][];
		int row = 0;
		for (Map.Entry<String, List<Path>> sample : samples.entrySet()) {
			long size = 0;
			for (Path file : sample.getValue()) {
				try {
					// An unreadable file adds nothing to the total. byteCountToDisplaySize rounds
					// down to whole units, so files of 600 MB and 700 MB show as "1 GB".
					size += Files.size(file);
				} catch (java.io.IOException ignored) {
					// Shown without the unreadable file.
				}
			}
			rows[row++] = new Object[] {sample.getKey(), List.copyOf(sample.getValue()),
					FileUtils.byteCountToDisplaySize(size), Boolean.TRUE};
		}
		return rows;
	}

	/**
	 * The selected samples of the model with their files, in row order.
	 */
	public static LinkedHashMap<String, List<Path>> tableModelToGroup(TableModel model) {
		LinkedHashMap<String, List<Path>> samples = new LinkedHashMap<>();
		for (int row = 0; row < model.getRowCount(); row++) {
			// Only Boolean.TRUE counts, so null and unticked rows are skipped. A repeated name
			// replaces the earlier files but keeps the first row's position.
			if (Boolean.TRUE.equals(model.getValueAt(row, SELECTED_COLUMN))
					&& model.getValueAt(row, FILES_COLUMN) instanceof List<?> files) {
				List<Path> paths = new ArrayList<>();
				files.forEach(file -> paths.add((Path) file));
				samples.put(String.valueOf(model.getValueAt(row, 0)), paths);
			}
		}
		return samples;
	}
}
