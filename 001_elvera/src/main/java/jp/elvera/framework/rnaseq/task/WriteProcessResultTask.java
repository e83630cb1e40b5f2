/*
 * Turns the rows of a table model into a tab-separated summary file. The column names form the
 * header line, then each model row gives one line: its first cell as plain text and each later
 * cell through cell. cell writes an unfinished step as its state name, a filter or alignment rate
 * as a percentage, and any other value with its commas removed. The task publishes a title and
 * then a finish message, and returns a map holding its class, the destination and the number of
 * rows written.
 */
package jp.elvera.framework.rnaseq.task;

import java.io.BufferedWriter;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.TableModel;

import jp.elvera.framework.rnaseq.PipelineTextIO;
import jp.elvera.framework.rnaseq.status.AbstractStatus;
import jp.elvera.framework.rnaseq.status.AlignmentStatus;
import jp.elvera.framework.rnaseq.status.PreAlignmentStatus;
import jp.elvera.framework.rnaseq.status.State;

/**
 * Writes the summary of filtering, mapping and assembly of every sample of the process table as
 * a tab-delimited file.
 */
public class WriteProcessResultTask extends PublishableTask {
	private final TableModel model;
	private final List<String> columnNames;
	private final Path destination;

	public WriteProcessResultTask(TableModel model, List<String> columnNames, Path destination) {
		this.model = model;
		// The size of this list also limits how many columns each line gets, so the header and the
		// cells are counted from the same names.
		this.columnNames = List.copyOf(columnNames);
		this.destination = destination;
	}

	@Override
	public Map<String, Object> call() throws Exception {
		notifyTitlePublished("Writing the summary");
		int rows = 0;
		try (BufferedWriter writer = PipelineTextIO.writer(destination, StandardOpenOption.CREATE_NEW)) {
			writer.write(String.join("\t", columnNames));
			writer.newLine();
			for (int row = 0; row < model.getRowCount(); row++) {
				StringBuilder line = new StringBuilder(String.valueOf(model.getValueAt(row, 0)));
				// Writing stops at whichever is smaller, the header or the model. For example,
				// with 5 names and 4 model columns, columns 1 to 3 follow the first cell, and that
				// line is shorter than the header.
				for (int column = 1; column < columnNames.size() && column < model.getColumnCount(); column++) {
					line.append('\t').append(cell(model.getValueAt(row, column)));
				}
				writer.write(line.toString());
				writer.newLine();
				++rows;
			}
		}
		notifyPublished(String.format("Finished writing %s.", destination), "");
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("class", getClass());
		result.put("destination", destination);
		result.put("rows", rows);
		return result;
	}

	/**
	 * Percentages for the filtering and alignment columns; the cell text otherwise. Steps that did
	 * not finish are written with their state.
	 */
	private static String cell(Object value) {
		// The state check comes first, so a rate is written only for a finished step; a running
		// alignment is written as RUNNING, not as a number.
		if (value instanceof AbstractStatus status && status.getState() != State.DONE) {
			return status.getState().name();
		}
		if (value instanceof PreAlignmentStatus pre) {
			// Locale.ROOT keeps a dot as the decimal mark. A rate of 0.8734 becomes 87.34.
			return String.format(Locale.ROOT, "%.2f", pre.getFilterPassedRate() * 100f);
		}
		if (value instanceof AlignmentStatus alignment) {
			return String.format(Locale.ROOT, "%.2f", alignment.getAlignmentRate() * 100f);
		}
		// For example, "1,234,567" becomes "1234567". A null cell is written as "null".
		return String.valueOf(value).replace(",", "");
	}

	@Override
	public void cleanup() {
	}
}
