/*
 * Imports archive files in the background while a modal progress dialog blocks the caller. A
 * subclass filters input files through canImport, gives the dialog title, and must assign worker
 * before start is called. start covers the caller with the mouse interceptor, feeds the worker's
 * progress events to the dialog's bar, runs the worker and then waits in the modal dialog. After
 * doImport finishes, done reports success or error, hides the interceptor, disposes the dialog and
 * empties the temporary folder. The dialog's Cancel button, closing the dialog, and stop all
 * cancel the same worker, and AbstractArchive wraps one archive file, extracts it and reads ID
 * lists from the export output folder.
 */
package jp.elvera.ui.datamanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SequenceDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.io.ZipUtils;
import jp.elvera.ui.datamanager.windows.ExportSeries;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.Validate;

/**
 * アーカイブから各種データをインポートするためのクラスです．
 */
public abstract class AbstractArchiveImporter {

	/** インポートするファイルのリストです． */
	protected volatile List<File> files;

	/** 呼び出し元のコンポーネントです． */
	protected final Component caller;

	/** インポート作業を行う SwingWorker です． */
	protected AbstractImportWorker worker;

	/** 進捗状況を表示するウィンドウです． */
	private ProgressWindow progressWindow;

	// ===================================================
	// コンストラクタ
	// ===================================================
	/**
	 * コンストラクタです．
	 *
	 * @param files
	 *            複数のインポートするファイルです．
	 * @param caller
	 *            呼び出し元のコンポーネントです．
	 */
	public AbstractArchiveImporter(List<File> files,
			Component caller) {
		// Every given file must exist, be a regular file and be readable, or Validate throws
		// IllegalArgumentException before anything is kept; a null or empty list fails here too.
		Validate.notEmpty(files, "files is empty");
		Validate.noNullElements(files, "files has null element(s)");
		for (File file : files) {
			Validate.isTrue(file.exists(), "file does not exist",
					file);
			Validate.isTrue(file.isFile(), "file is not a file",
					file);
			Validate.isTrue(file.canRead(), "file is not readable",
					file);
		}

		// Unlike the single-file constructor, files that fail canImport are dropped without error
		// here, and only when none remain does construction fail; for example, three readable
		// files of which one passes canImport leave a list of one.
		this.files = new ArrayList<File>();
		for (File file : files) {
			if (canImport(file)) {
				this.files.add(file);
			}
		}
		Validate.notEmpty(this.files, "There is no importable files");

		// caller may be null, in which case start skips showing the mouse interceptor.
		this.caller = caller;
	}

	/**
	 * インポートが可能かどうかを返します．
	 *
	 * @param file
	 *            チェックするファイルです．
	 * @return ファイルがアーカイブかどうか．
	 */
	protected abstract boolean canImport(File file);

	/**
	 * 進捗窓のタイトルを取得します．
	 *
	 * @return 進捗状況を表示するウィンドウのタイトル．
	 */
	protected abstract String getProgressWindowTitle();

	/**
	 * コンストラクタです．
	 *
	 * @param file
	 *            インポートするファイルです．
	 * @param caller
	 *            呼び出し元のコンポーネントです．
	 */
	public AbstractArchiveImporter(File file, Component caller) {
		Validate.notNull(file, "file is null");
		Validate.isTrue(file.exists(), "file does not exist",
				file);
		Validate.isTrue(file.isFile(), "file is not a file", file);
		Validate.isTrue(file.canRead(), "file is not readable",
				file);
		// Here an unimportable file is rejected with IllegalArgumentException instead of being
		// filtered out as the list constructor does.
		Validate.isTrue(canImport(file), "files is not importable",
				file);

		this.files = new ArrayList<File>(1);
		this.files.add(file);

		this.caller = caller;
	}

	/**
	 * インポートを開始します．
	 */
	public final void start() {
		// The subclass must assign worker before this call; calling start again after stop also
		// ends here because stop sets worker to null.
		if (worker == null) {
			throw new IllegalStateException("worker is null.");
		}

		if (caller != null) {
			FrameworkComponentUtilities.showMouseInterceptor(caller);
		}

		// A new dialog is built on each start and holds the worker, so its Cancel button and its
		// dispose can both cancel it.
		progressWindow = new ProgressWindow(worker);
		progressWindow.setTitle(getProgressWindowTitle());
		// The listener is registered before execute so no progress event is missed; its
		// constructor also resets the bar to 0.
		worker.addPropertyChangeListener(new ProgressListener(
				this.progressWindow));
		worker.execute();

		// Because the dialog is modal, showWindow does not return until done hides or disposes the
		// dialog once the worker has finished.
		progressWindow.showWindow(); // ★ここでブロックされる
	}

	/**
	 * インポートを終了します．
	 */
	public final void stop() {
		// cancel(true) interrupts the background thread if it is running; done still runs
		// afterwards and takes the CancellationException path into error.
		if (worker != null) {
			worker.cancel(true);
			worker = null;
		}

		// Disposing also runs the dialog's own cancel check, which does nothing here because the
		// worker is already cancelled; clearing the field makes done skip its own dispose.
		if (progressWindow != null) {
			progressWindow.dispose();
			progressWindow = null;
		}
	}

	// ====================================================
	// 抽象クラス・インタフェース
	// ====================================================
	protected abstract class AbstractImportWorker extends
			SwingWorker<Void, String> {

		/**
		 * Subclasses put the actual import here; it runs on a background thread, so any exception
		 * it throws reaches done wrapped in an ExecutionException.
		 */
		protected abstract void doImport() throws Exception;

		@Override
		protected Void doInBackground() throws Exception {
			doImport();
			return null;
		}

		@Override
		protected void done() {
			// get turns the worker's outcome into control flow: a thrown exception arrives as
			// ExecutionException and only its cause is passed to error, while a cancelled run
			// arrives as CancellationException.
			try {
				get(); // 成功していれば無視，exceptionが発生していれば投げる
				// Hiding the dialog lets the blocked start call return; this happens only on the
				// success path, and the error paths rely on the dispose in finally.
				progressWindow.setVisible(false);
				success();
			} catch (InterruptedException e) {
				error(e);
			} catch (CancellationException e) {
				error(e);
			} catch (ExecutionException e) {
				error(e.getCause());
			} finally {
				// Runs on every outcome. It hides the interceptor even when caller was null,
				// disposes the dialog unless stop already did, and then runs complete.
				FrameworkComponentUtilities.hideMouseInterceptor();
				if (progressWindow != null) {
					progressWindow.dispose();
				}
				complete();
			}
		}

		protected abstract void success();

		protected abstract void error(Throwable t);

		/**
		 * A subclass that overrides complete must still call cleanup, or the temporary folder is
		 * not emptied after the import.
		 */
		protected void complete() {
			cleanup();
		}

		protected void cleanup() {
			// Empties the temporary folder but keeps the folder itself, or creates it when absent,
			// so it exists and is empty for the next import; files that cannot be deleted are
			// ignored and stay behind.
			final File tempFolder = new File(
					IOUtils.FOLDER_TEMPORARY);
			if (tempFolder.exists()) {
				try {
					FileUtils.cleanDirectory(tempFolder);
				} catch (IOException e) {
					// ignore
				}
			} else {
				tempFolder.mkdirs();
			}
		}

		/**
		 * Maps each old ID to a freshly issued ID of the given sequence, one getNextID call per
		 * element, so old IDs a and b advance the sequence by two; a duplicate old ID keeps only
		 * the last ID issued for it, although every call still consumes a number.
		 */
		protected Map<String, String> publishNewIDs(
				Collection<String> oldIDs,
				SequenceDao.Sequence dataType) {
			final SequenceDao dao = DaoFactory.createSequenceDao();
			try {
				// close runs in finally whether opening the DAO or issuing an ID fails.
				dao.open();

				final Map<String, String> table = new HashMap<String, String>(
						oldIDs.size());
				for (String oldID : oldIDs) {
					table.put(oldID, dao.getNextID(dataType));
				}

				// For measurement lists the fixed name All Measurements maps to itself, so that
				// entry keeps its name instead of getting a sequence ID.
				if (dataType == SequenceDao.Sequence.MEASUREMENT_LIST) {
					table.put("All Measurements",
							"All Measurements");
				}

				// The returned map is read-only; callers cannot add entries to it.
				return Collections.unmodifiableMap(table);

			} finally {
				dao.close();
			}
		}

		/**
		 * Moves each entry of fromDirectory whose name is a key of the table into toDirectory
		 * under the mapped name, e.g. an entry named by an old ID from publishNewIDs takes the new
		 * ID; entries with unmapped names stay behind, and a missing source directory makes this a
		 * no-op.
		 */
		protected void moveSeriesContents(File fromDirectory,
				File toDirectory,
				final Map<String, String> correspondenceTable) {

			if (!fromDirectory.exists()) {
				return;
			}
			toDirectory.mkdirs();

			File[] files = fromDirectory
					.listFiles(new FilenameFilter() {

						@Override
						public boolean accept(File dir,
								String name) {
							return correspondenceTable
									.containsKey(name);
						}
					});
			for (File file : files) {

				file.renameTo(new File(toDirectory,
						correspondenceTable.get(file.getName())));
			}

		}
	}

	/**
	 * Checked exception for an archive that cannot be read as one; extract uses it to wrap any
	 * IOException raised while unzipping.
	 */
	public static class UnsupportedFileException extends
			Exception {

		/**
		 * デフォルトコンストラクタです．
		 */
		public UnsupportedFileException() {
			super();
		}

		/**
		 * コンストラクタです．
		 *
		 * @param message
		 *            エラーメッセージ．
		 * @param cause
		 *            原因．
		 */
		public UnsupportedFileException(String message,
				Throwable cause) {
			super(message, cause);
		}

		/**
		 * コンストラクタです．
		 *
		 * @param message
		 *            エラーメッセージ．
		 */
		public UnsupportedFileException(String message) {
			super(message);
		}

		/**
		 * コンストラクタです．
		 *
		 * @param cause
		 *            原因．
		 */
		public UnsupportedFileException(Throwable cause) {
			super(cause);
		}
	}
	
	public static class CompatibilityException extends Exception {

		/**
		 * デフォルトコンストラクタです．
		 */
		public CompatibilityException() {
			super();
		}

		/**
		 * コンストラクタです．
		 *
		 * @param message
		 *            エラーメッセージ．
		 * @param cause
		 *            原因．
		 */
		public CompatibilityException(String message,
				Throwable cause) {
			super(message, cause);
		}

		/**
		 * コンストラクタです．
		 *
		 * @param message
		 *            エラーメッセージ．
		 */
		public CompatibilityException(String message) {
			super(message);
		}

		/**
		 * コンストラクタです．
		 *
		 * @param cause
		 *            原因．
		 */
		public CompatibilityException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Wraps one readable archive file; subclasses report its format version and the ID list for
	 * each kind of data it holds.
	 */
	public static abstract class AbstractArchive {
		protected final File file;

		public AbstractArchive(File file) {
			Validate.notNull(file, "file is null");
			Validate.isTrue(file.exists(), "file does not exist",
					file);
			Validate.isTrue(file.isFile(), "file is not a file",
					file);
			Validate.isTrue(file.canRead(),
					"file is not readable", file);

			this.file = file;
		}

		/**
		 * Extraction is delegated to ZipUtils with the archive's path, and the destination is
		 * chosen there; an IOException is rethrown as UnsupportedFileException with the original
		 * exception as its cause.
		 */
		public void extract() throws UnsupportedFileException {
			ZipUtils zu = new ZipUtils();
			try {
				zu.extractZip(file.getPath());
			} catch (IOException ex) {
				throw new UnsupportedFileException(ex);
			}
		}

		public File getFile() {
			return this.file;
		}

		public abstract int getVersion();

		public abstract List<String> getPlatformIDList()
				throws IOException;
		
		public abstract List<String> getSeriesIDList() throws IOException;

		public abstract List<String> getColumnIDList() throws IOException;
		
		public abstract List<String> getSampleIDList()
				throws IOException;

		public abstract List<String> getDatasetIDList()
				throws IOException;
		
		public abstract List<String> getSampleGroupIDList()
				throws IOException;
				
		public abstract List<String> getTreeIDList()
				throws IOException;
		public abstract List<String> getProfileIDList()
			throws IOException;
		public abstract List<String> getMeasurementListIDList()
				throws IOException;

		/**
		 * The path is joined to ExportSeries.OUTPUT_DIR by plain string concatenation and does not
		 * depend on this archive's file, so that folder string must end with a separator for the
		 * name to fall inside it.
		 */
		public File getPathwayFile() {
			return new File(ExportSeries.OUTPUT_DIR +
					"Pathway.txt");
		}

		/**
		 * Reads the named file under the export output folder line by line and keeps the text
		 * before the first tab, so the line S12<tab>name yields S12 and a line with no tab is kept
		 * whole. A missing file gives an empty list instead of an error; other read errors
		 * propagate, and the reader is closed in either case.
		 */
		protected List<String> readIDFile(String fileName)
				throws IOException {
			final List<String> list = new ArrayList<String>();

			BufferedReader br = null;
			try {
				br = new BufferedReader(
						new FileReader(
								ExportSeries.OUTPUT_DIR +
										fileName));

				String line;
				while ((line = br.readLine()) != null) {
					list.add(line.split("\t")[0]);
				}
			} catch (FileNotFoundException e) {
				// ignore it.
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (IOException e) {
				}
			}

			return list;
		}

	}

	/**
	 * Modal dialog with a progress bar and a Cancel button, bound to one worker for its whole
	 * life.
	 */
	private class ProgressWindow extends JDialog {

		private JProgressBar progressBar;
		private final AbstractImportWorker worker;

		public ProgressWindow(AbstractImportWorker worker) {
			this.worker = worker;
			initialize();
		}

		private void initialize() {
			// Modality is what makes showWindow block the thread that called start.
			setModal(true);
			setTitle("Importing Progress");

			final Container container = getContentPane();
			((JComponent) container).setBorder(BorderFactory
					.createEmptyBorder(10, 10, 5, 10));
			container.setLayout(new BoxLayout(container,
					BoxLayout.Y_AXIS));

			final JLabel label = new JLabel("Importing...");
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			label.setBorder(BorderFactory.createEmptyBorder(0, 0,
					10, 0));
			container.add(label);

			progressBar = new JProgressBar();
			progressBar.setPreferredSize(new Dimension(400, 15));
			progressBar.setBorder(BorderFactory.createEmptyBorder(
					10, 0, 10, 0));
			container.add(progressBar);
			progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);

			final JPanel panel = new JPanel();
			panel.setBorder(BorderFactory.createEmptyBorder(10, 0,
					0, 0));
			container.add(panel);
			panel.setAlignmentX(Component.LEFT_ALIGNMENT);

			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.add(Box.createHorizontalGlue());
			final JButton cancelButton = new JButton("Cancel");
			panel.add(cancelButton);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The button is disabled and the label changed at once for feedback; the
					// dialog stays open until done disposes it after the cancellation has been
					// processed.
					cancelButton.setEnabled(false);
					label.setText("Cancelling...");
					canceWorker();
				}
			});
		}

		public void setValue(int value) {
			progressBar.setValue(value);
		}

		@Override
		public void dispose() {
			// Every close path goes through here: the window's close box through DISPOSE_ON_CLOSE,
			// stop, and done. Cancelling afterwards means closing the window aborts the import,
			// and the check in canceWorker makes this a no-op once the worker has finished.
			super.dispose();

			canceWorker();
		}

		private void canceWorker() {
			if (!worker.isCancelled() && !worker.isDone()) {
				worker.cancel(true);
			}
		}

		public void showWindow() {
			// Closing the window disposes it, and dispose in turn cancels the worker.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setResizable(false);
			setLocationRelativeTo(null);
			setVisible(true);
		}
	}

	private class ProgressListener implements
			PropertyChangeListener {

		private final ProgressWindow progressWindow;

		public ProgressListener(ProgressWindow progressWindow) {
			this.progressWindow = progressWindow;
			this.progressWindow.setValue(0);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// SwingWorker reports progress as an Integer from 0 to 100 on the event thread, which
			// matches the bar's default range, so it can be set directly; other properties such as
			// state are ignored.
			if ("progress".equals(evt.getPropertyName())) {
				final int progress = (Integer) evt.getNewValue();
				progressWindow.setValue(progress);
			}
		}
	}
}
