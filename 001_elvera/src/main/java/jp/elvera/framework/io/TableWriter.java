/*
 * Writes the column names and cell text of a Swing table as tab-separated lines, either to a
 * wrapped Writer or to a clipboard, depending on which constructor built it. Each public table
 * write wraps the JTable or TableModel in TableData and routes it to writeStream or
 * copyToClipboard. Of the table writes, only the JTable overloads take the inherited lock and
 * check that the writer is still open. The character-level write(char[],int,int) and flush throw
 * NotImplementedException, so output comes only through the table overloads.
 */
package jp.elvera.framework.io;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.Validate;

public class TableWriter extends Writer {

    private final static Logger LOGGER = Logger.getLogger(TableWriter.class.getName());

    private final static String TAB = "\t";
    private final static String LINE_SEPARATOR = System.lineSeparator();
    private final static String EMPTY = "";
    private final static String QUOTE = "\"";

    private Writer out;
    private final Clipboard clipboard;

    /**
     * Each constructor sets one of out and clipboard and leaves the other null; write and close
     * treat a null out as clipboard mode.
     */
    public TableWriter(final Writer out) {
        Validate.notNull(out, "out is null");

        this.out = out;
        this.clipboard = null;
    }

    public TableWriter(final Clipboard clip) {
        Validate.notNull(clip, "clip is null");

        this.clipboard = clip;
        this.out = null;
    }

    /**
     * useColumn adds a header line of column names. This overload neither locks nor checks for a
     * closed stream.
     */
    public void write(final TableModel model, final boolean useColumn) throws java.io.IOException {
        if (this.out != null) {
            this.writeStream(new TableData(model), useColumn);
        } else {
            this.copyToClipboard(new TableData(model), useColumn);
        }
    }

    public void write(final TableModel model) throws java.io.IOException {
        this.write(model, true);
    }

    public void write(final JTable table, final boolean useColumn) throws java.io.IOException {
        synchronized (this.lock) {

            // After close() in stream mode, out and clipboard are both null, so this throws
            // IOException "Stream closed" instead of reaching a null writer; clipboard mode never
            // fails this check.
            this.checkOpen();

            if (this.out != null) {
                this.writeStream(new TableData(table), useColumn);
            } else {
                this.copyToClipboard(new TableData(table), useColumn);
            }
        }
    }

    public void write(final JTable table) throws java.io.IOException {
        this.write(table, true);
    }

    @Override
    public void write(final char[] cbuf, final int off, final int len) {
        throw new NotImplementedException();
    }

    @Override
    public void flush() {
        throw new NotImplementedException();
    }

    @Override
    public void close() throws java.io.IOException {
        synchronized (this.lock) {
            if (this.out == null) {
                return;
            }
            this.out.close();
            this.out = null;
        }
    }

    private void checkOpen() throws java.io.IOException {
        if (this.clipboard == null && this.out == null) {
            throw new java.io.IOException("Stream closed");
        }
    }

    private void writeStream(final TableData tableData, final boolean useColumn) throws java.io.IOException {
        BufferedWriter writer = null;
        try {
            // This BufferedWriter is flushed, not closed, so the wrapped this.out stays open for
            // later writes until close().
            writer = new BufferedWriter(this.out);
            // getColumnCount() is read once here for the row loops, while the header loop calls it on each
            // pass, so both must give the same value.
            final int column = tableData.getColumnCount();

            if (useColumn) {
                for (int i = 0; i < tableData.getColumnCount(); i++) {

                    if (i != 0) {
                        writer.write(TAB);
                    }
                    writer.write(tableData.getColumnName(i));
                }
                writer.write(LINE_SEPARATOR);
            }

            final int row = tableData.getRowCount();
            // Example: columns A and B with one row holding 1 and x give "A\tB" and then "1\tx",
            // each ended by the platform line separator, with no trailing tab.
            for (int j = 0; j < row; j++) {

                for (int i = 0; i < column; i++) {

                    if (i != 0) {
                        writer.write(TAB);
                    }
                    writer.write(tableData.getCellText(j, i));
                }
                writer.write(LINE_SEPARATOR);
            }
            writer.flush();

        } catch (java.io.IOException ex) {
            TableWriter.LOGGER.log(Level.SEVERE, "Failed to write TableModel", ex);
            // Rethrown after logging so callers still see the failure. A flush failure in finally
            // is dropped so it cannot replace this one.
            throw ex;
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                } catch (java.io.IOException ex2) {}
            }
        }
    }

    private void copyToClipboard(final TableData tableData, final boolean useColumn) {
        final StringBuilder builder = new StringBuilder();
        final int column = tableData.getColumnCount();

        if (useColumn) {
            for (int i = 0; i < tableData.getColumnCount(); i++) {

                if (i != 0) {
                    builder.append(TAB);
                }
                builder.append(tableData.getColumnName(i));
            }
            builder.append(LINE_SEPARATOR);
        }

        final int row = tableData.getRowCount();
        for (int j = 0; j < row; j++) {

            for (int i = 0; i < column; i++) {

                if (i != 0) {
                    builder.append(TAB);
                }
                // Unlike writeStream, this strips every double quote from cell text, so a cell
                // containing say "hi" is pasted as say hi; column names keep their quotes.
                builder.append(tableData.getCellText(j, i).replaceAll(QUOTE, EMPTY));
            }
            builder.append(LINE_SEPARATOR);
        }

        final StringSelection selection = new StringSelection(builder.toString());
        // The StringSelection serves as both the transferable content and its ClipboardOwner, so
        // no separate owner is created.
        this.clipboard.setContents(selection, selection);
    }

}
