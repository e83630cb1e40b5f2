/*
 * Exports either a TableModel or a JTable as a text file, using a background SwingWorker. Each
 * constructor validates the file and fills exactly one of model or table, leaving the other null.
 * The package-visible fields reach ExportWorker, which is constructed with this exporter. start
 * replaces any running worker and, when a parent is given, first shows a mouse interceptor over
 * it. stop cancels the current worker.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;

import org.apache.commons.lang.Validate;

/**
 * {@link javax.swing.JTable}、または{@link javax.swing.table.TableModel}をテキストファイルとしてエクスポートするクラスです。<br>
 * <br>
 */
public class TableTextExporter {

    final static Logger LOGGER = Logger.getLogger(TableTextExporter.class.getName());

    final File file;

    final Component component;

    final TableModel model;

    final JTable table;

    final boolean includeHeader;

    private SwingWorker worker;

    /**
     * インスタンスを構築します。
     *
     * @param file ファイル
     * @param model モデル
     * @param includeHeader ヘッダを含めるか
     * @param parent 親コンポーネント
     */
    public TableTextExporter(final File file, final TableModel model, final boolean includeHeader,
            final Component parent) {

        // The file must be non-null, must not be an existing directory, and its name must pass
        // isValidPathComponentName; otherwise Validate throws IllegalArgumentException. The model
        // itself is not checked and may be null.
        Validate.notNull(file, "file is null");
        Validate.isTrue(!file.isDirectory(), "file is a directory", file);
        Validate.isTrue(AdvancedFileChooser.isValidPathComponentName(file.getName()), "file name is not valid", file
                .getName());

        this.file = file;
        this.model = model;
        // table stays null on this path, which is what tells the two kinds of source apart.
        this.table = null;
        this.includeHeader = includeHeader;
        this.component = parent;
    }

    /**
     * インスタンスを構築します。
     *
     * @param file ファイル
     * @param model モデル
     * @param parent 親コンポーネント
     */
    public TableTextExporter(final File file, final TableModel model, final Component parent) {
        // When the flag is omitted, the header is included.
        this(file, model, true, parent);
    }

    /**
     * インスタンスを構築します。
     *
     * @param file ファイル
     * @param table テーブル
     * @param includeHeader ヘッダを含めるか
     * @param parent 親コンポーネント
     */
    public TableTextExporter(final File file, final JTable table, final boolean includeHeader, final Component parent) {

        Validate.notNull(file, "file is null");
        Validate.isTrue(!file.isDirectory(), "file is a directory", file);
        Validate.isTrue(AdvancedFileChooser.isValidPathComponentName(file.getName()), "file name is not valid", file
                .getName());

        this.file = file;
        this.model = null;
        this.table = table;
        this.includeHeader = includeHeader;
        this.component = parent;
    }

    /**
     * インスタンスを構築します。
     *
     * @param file ファイル
     * @param table テーブル
     * @param parent 親コンポーネント
     */
    public TableTextExporter(final File file, final JTable table, final Component parent) {
        this(file, table, true, parent);
    }

    /**
     * エクスポートを開始します。
     */
    public void start() {

        // Stopping first keeps at most one worker per exporter, so a second start call restarts
        // the export.
        stop();

        if (this.component != null) {
            FrameworkComponentUtilities.showMouseInterceptor(this.component);
        }

        this.worker = new ExportWorker(this);
        this.worker.execute();
    }

    /**
     * エクスポートを停止します。
     */
    public void stop() {

        if (this.worker != null) {
            // cancel(true) may interrupt the worker thread; on a worker that has already finished
            // it has no effect.
            this.worker.cancel(true);
        }
        // The field is cleared even when no worker existed, so stop can be called any number of
        // times.
        this.worker = null;
    }
}
