/*
 * Lets the user pick a sample file format in an import dialog, then either gathers local files or
 * queries the GDC service for files to download. Radio buttons on the left switch the centre card
 * between a local file list and three GDC panels, one each for RNA-Seq, miRNA-Seq and methylation
 * arrays. Local files arrive from the chooser, by drag and drop or through setImportFiles, and all
 * pass through checkImportingFiles. That method splits SOFT/SSM files on a background worker and
 * reports compressed files as unsupported. Registered ValidationListeners are told whenever the
 * list changes or a GDC search ends. The format-dependent getters then hand the chosen files, or
 * an asynchronous download of the GDC hits into a temporary folder, to the caller.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import jp.elvera.Subio;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OpenBrowserHyperlinkListener;
import jp.elvera.io.GzUtils;
import jp.elvera.model.gdc.GdcProject;
import jp.elvera.model.gdc.GdcServiceFactory;
import jp.elvera.model.gdc.mirnaseq.DataTypeColumnPair;
import jp.elvera.model.gdc.request.Filter;
import jp.elvera.model.gdc.response.Files;
import jp.elvera.ui.datamanager.windows.ImportSamplesFacade;
import jp.elvera.ui.datamanager.windows.MultipleSamplesWindow;

import okhttp3.ResponseBody;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.jdesktop.beansbinding.PropertyResolutionException;

import retrofit2.Response;

/**
 * Used as the format step of the import dialog; it also listens to its own two file-list buttons
 * through actionPerformed.
 */
public class SelectFileTypePanel extends JPanel implements ActionListener {

	private final static Logger LOGGER = Logger.getLogger(SelectFileTypePanel.class.getName());

	/**
	 * Configuration keys under which the last RNA-Seq workflow type, miRNA data type and
	 * methylation platform are stored, so the matching radio button can be selected again when the
	 * panels are next built.
	 */
	private static final String LAST_SELECTED_WORKFLOW_TYPE_KEY = SelectFileTypePanel.class.getName()
			+ ".selectedWorkflowType";

	private static final String LAST_SELECTED_DATA_TYPE_AND_COLUMN_KEY = SelectFileTypePanel.class.getName()
			+ ".selectedDataTypeAndColumn";

	private static final String LAST_SELECTED_PLATFORM_KEY = SelectFileTypePanel.class.getName() + ".selectedPlatform";

	/**
	 * Holds one radio button per SampleFileFormatType, and getSelectedFormat finds the chosen
	 * format by scanning it.
	 */
	private Map<SampleFileFormatType, JRadioButton> formatButtonMap;

	/**
	 * Raw model that holds File objects; the list, the delete-key handler, the transfer handler
	 * and both workers all change it on the event thread.
	 */
	private DefaultListModel fileListModel;
	private JButton multipleSamplesButton;
	private JButton selectFilesButton;

	/**
	 * Receives a ValidationResult when the file list changes, when a GDC search completes, or when
	 * RNA_SEQ_FASTQ is chosen.
	 */
	private Set<ValidationListener> listeners = new HashSet<>();
	private FileNameComparator fileNameComparator = new FileNameComparator();

	/**
	 * Set by SplitMultipleSampleWorker once one file has been split into several samples, and
	 * cleared again by the list listener whenever the list becomes empty.
	 */
	private boolean useMultiSampleInOneFile = false;
	private JPanel centerPanel;

	/**
	 * Built near the end of initialize, after the button listeners that use them; those listeners
	 * only run on a click, when the fields are already set.
	 */
	private RnaSeqGdcPanel gdcRnaSeqPanel;
	private MiRnaSeqGdcPanel gdcMiRnaSeqPanel;
	private MethylationArrayGdcPanel gdcMethylationArrayPanel;

	SelectFileTypePanel() {
		initialize();
	}

	private void initialize() {
		// Layout
		BorderLayout layout = new BorderLayout();
		setLayout(layout);

		// West: select file format
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
		add(leftPanel, BorderLayout.WEST);

		final JLabel label = new JLabel("Select File Type");
		leftPanel.add(label);
		label.setAlignmentX(LEFT_ALIGNMENT);

		// The group lets only one format button stay selected, so getSelectedFormat finds at most
		// one match.
		ButtonGroup group = new ButtonGroup();
		formatButtonMap = new HashMap<SampleFileFormatType, JRadioButton>();

		HyperlinkListener hyperlinkListener = new OpenBrowserHyperlinkListener();
		for (SampleFileFormatType type : SampleFileFormatType.values()) {
			final JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

			final JRadioButton button = new JRadioButton(type.toString());
			formatButtonMap.put(type, button);
			group.add(button);
			panel.add(button);

			// A format with a non-empty URL gets a small HTML "[?]" link beside its button, and
			// the shared listener opens it in a browser.
			final String url = type.getURL();
			if (!StringUtils.isEmpty(url)) {
				final JEditorPane editorPane = new JEditorPane("text/html", "[<a href='" + url + "'>?</a>]");
				editorPane.setEditable(false);
				editorPane.setOpaque(false);
				editorPane.addHyperlinkListener(hyperlinkListener);
				panel.add(editorPane);
			}

			panel.add(Box.createHorizontalGlue());
			panel.setAlignmentX(LEFT_ALIGNMENT);
			leftPanel.add(panel);

			// Caps the row height at the button height so the vertical BoxLayout does not stretch
			// the rows to fill the column.
			panel.setMaximumSize(new Dimension(panel.getPreferredSize().width, button.getPreferredSize().height));
			// GDC formats show their own card and check that the service is up; RNA_SEQ_FASTQ
			// shows the file list but reports the step valid; every other format shows the file
			// list and leaves validity as it was last reported.
			switch (type) {
			case GDC_RNA_SEQ:
				button.addActionListener(e -> {
					((CardLayout) centerPanel.getLayout()).show(centerPanel, SampleFileFormatType.GDC_RNA_SEQ.toString());
					// Checks the status asynchronously; if the service is down or the request
					// fails, the panel switches to its error card.
					gdcRnaSeqPanel.fetchStatus();
				});
				break;
			case GDC_MI_RNA_SEQ:
				button.addActionListener(e -> {
					((CardLayout) centerPanel.getLayout()).show(centerPanel, SampleFileFormatType.GDC_MI_RNA_SEQ.toString());
					gdcMiRnaSeqPanel.fetchStatus();
				});
				break;
			case GDC_METHYLATION_ARRAY:
				button.addActionListener(e -> {
					((CardLayout) centerPanel.getLayout()).show(centerPanel, SampleFileFormatType.GDC_METHYLATION_ARRAY.toString());
					gdcMethylationArrayPanel.fetchStatus();
				});
				break;
			case RNA_SEQ_FASTQ:
				// The pipeline dialog chooses the FASTQ files, so Next needs no listed file.
				button.addActionListener(e -> {
					((CardLayout) centerPanel.getLayout()).show(centerPanel, "FILE_LIST");
					ValidationResult result = new ValidationResult(SelectFileTypePanel.this, true);
					for (ValidationListener l : listeners) {
						l.validationChanged(result);
					}
				});
				break;
			default:
				button.addActionListener(e -> ((CardLayout) centerPanel.getLayout()).show(centerPanel, "FILE_LIST"));
				break;
			}
		}

		// Select TSV by default
		formatButtonMap.get(SampleFileFormatType.TSV).setSelected(true);

		leftPanel.add(Box.createVerticalGlue());

		// Center: file list
		centerPanel = new JPanel(new CardLayout());
		add(centerPanel, BorderLayout.CENTER);

		// [CENTER] file list
		final JPanel fileListPanel = new JPanel();
		// The card name "FILE_LIST" must match the string the format buttons pass to
		// CardLayout.show.
		centerPanel.add(fileListPanel, "FILE_LIST");
		fileListPanel.setLayout(new BorderLayout());
		fileListPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));

		fileListModel = new DefaultListModel();
		final JList<File> fileList = new JList<>(fileListModel);
		fileList.setCellRenderer(new FileListCellRenderer());
		fileList.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Removes the selected rows from the highest index down so earlier removals do not
				// shift the indices still to be removed; with [1, 3] selected, row 3 goes first,
				// then row 1.
				if ((e.getKeyCode() == KeyEvent.VK_DELETE) || (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)) {
					int[] selectedIndcies = fileList.getSelectedIndices();
					for (int i = selectedIndcies.length - 1; i >= 0; i--) {
						fileListModel.remove(selectedIndcies[i]);
					}
				}
			}
		});
		// The handler both accepts file drops and removes listed files that are dragged out and
		// dropped outside the list.
		fileList.setTransferHandler(new ListTransferHandler());
		fileList.setDragEnabled(true);
		fileListPanel.add(new JScrollPane(fileList));

		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		fileListPanel.add(panel, BorderLayout.SOUTH);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		selectFilesButton = new JButton("Select Files");
		selectFilesButton.addActionListener(this);
		multipleSamplesButton = new JButton("Multiple Samples in One File");
		multipleSamplesButton.addActionListener(this);
		// Stays disabled until the list listener sees at least one file.
		multipleSamplesButton.setEnabled(false);

		//FileListModelのイベントを検知
		fileListModel.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				validate();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				validate();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				validate();
			}

			// Runs on each add, remove or change event and takes validity from the list size
			// alone. An empty list disables the multi-sample button, reports the step invalid and
			// clears useMultiSampleInOneFile. The source passed here is the listener itself, while
			// the GDC and FASTQ paths pass the outer panel.
			private void validate() {
				boolean isValid = fileListModel.getSize() > 0;
				multipleSamplesButton.setEnabled(isValid);
				ValidationResult result = new ValidationResult(this, isValid);
				for (ValidationListener l : listeners) {
					l.validationChanged(result);
				}

				if (!isValid) {
					useMultiSampleInOneFile = false;
				}
			}

		});

		//selectFilesButton、multipleSamplesButtonを追加
		panel.add(Box.createHorizontalGlue());
		panel.add(selectFilesButton);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(multipleSamplesButton);

		// [CENTER] RNA-Seq
		gdcRnaSeqPanel = new RnaSeqGdcPanel();
		// Each GDC card is named by its format's toString, which is the name the matching format
		// button shows.
		centerPanel.add(gdcRnaSeqPanel, SampleFileFormatType.GDC_RNA_SEQ.toString());

		// [CENTER] miRNA-Seq
		gdcMiRnaSeqPanel = new MiRnaSeqGdcPanel();
		centerPanel.add(gdcMiRnaSeqPanel, SampleFileFormatType.GDC_MI_RNA_SEQ.toString());

		// [CENTER] Human Methylation Array
		gdcMethylationArrayPanel = new MethylationArrayGdcPanel();
		centerPanel.add(gdcMethylationArrayPanel, SampleFileFormatType.GDC_METHYLATION_ARRAY.toString());
	}

	/**
	 * Returns the format whose button is selected, or null if none is. TSV starts selected, so
	 * null only arises if nothing is selected, and a switch on a null enum throws
	 * NullPointerException in the callers.
	 */
	SampleFileFormatType getSelectedFormat() {
		for (Map.Entry<SampleFileFormatType, JRadioButton> entry : formatButtonMap.entrySet()) {
			JRadioButton button = entry.getValue();
			if (button.isSelected()) {
				return entry.getKey();
			}
		}
		return null;
	}

	void addValidationListener(ValidationListener l) {
		listeners.add(l);
	}

	void removeValidationListener(ValidationListener l) {
		listeners.remove(l);
	}

	/**
	 * GDC formats count the search hits of their panel; every other format counts the entries in
	 * the local list.
	 */
	int getFileCount() {
		switch (getSelectedFormat()) {
		case GDC_RNA_SEQ:
			return gdcRnaSeqPanel.getFileCount();
		case GDC_MI_RNA_SEQ:
			return gdcMiRnaSeqPanel.getFileCount();
		case GDC_METHYLATION_ARRAY:
			return gdcMethylationArrayPanel.getFileCount();
		default:
			return fileListModel.getSize();
		}
	}

	/**
	 * Files given by the caller get the same checks as chosen or dropped files, but no sort
	 * afterwards.
	 */
	void setImportFiles(List<File> importFiles) {
		checkImportingFiles(importFiles);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The chooser allows several files at once; an approved non-empty choice is checked and
		// added, then the whole list is sorted by name.
		if (e.getSource() == selectFilesButton) {
			final AdvancedFileChooser filechooser = new AdvancedFileChooser();
			FileFilter sampleFilter = new FileNameExtensionFilter("sample files(*.txt, *.soft, *.gz, *.bed, *.gff)", "txt", "soft",
					"gz", "bed", "gff", "ssm");
			filechooser.addChoosableFileFilter(sampleFilter);
			filechooser.setMultiSelectionEnabled(true);
			if (filechooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				List<File> fileList = new ArrayList<>();
				File[] fChoosens = filechooser.getSelectedFiles();
				int n = fChoosens.length;
				for (int i = 0; i < n; i++) {
					String name = fChoosens[i].getName();
					if (!name.endsWith(".txt")) {
						fChoosens[i] = new File(fChoosens[i].getParentFile(), name);
					}
					fileList.add(fChoosens[i]);
				}
				if (null == fileList || fileList.size() == 0) {
					return;
				} else {
					checkImportingFiles(fileList);
					sortFileListModel();
				}
			}
		} else if (e.getSource() == multipleSamplesButton) {
			// Paired with hideMouseInterceptor, which SplitMultipleSampleWorker calls in
			// splitMultipleSample before it opens the split window.
			FrameworkComponentUtilities.showMouseInterceptor(this);
			SwingWorker<Object, Object> worker = new SplitMultipleSampleWorker();
			worker.execute();
		}
	}

	/**
	 * Copies the model into an array, sorts it by file name and writes it back in place with
	 * setElementAt, so the size never changes; each write fires contentsChanged and thus the
	 * validity check.
	 */
	private void sortFileListModel() {
		File[] elementStr = new File[fileListModel.getSize()];
		for (int i = 0; i < fileListModel.getSize(); i++) {
			elementStr[i] = (File) fileListModel.getElementAt(i);
		}
		Arrays.sort(elementStr, fileNameComparator);
		for (int i = 0; i < fileListModel.getSize(); i++) {
			fileListModel.setElementAt(elementStr[i], i);
		}
	}

	/**
	 * Sorts nulls first, then compares only the bare file names with String.compareTo, which is
	 * case-sensitive and character by character. For example "B.txt" sorts before "a.txt", "s10"
	 * before "s2", and files with the same name in different folders compare as equal.
	 */
	private static class FileNameComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			if (o1 == null) {
				if (o2 == null) {
					return 0;
				} else {
					return -1;
				}
			} else {// o1 != null
				if (o2 == null) {
					return 1;
				}
			}

			String s1 = o1.getName();
			String s2 = o2.getName();
			return s1.compareTo(s2);
		}
	}

	/*
	 * ドロップまたはファイル選択されたファイルをリストに追加する。
	 * 
	 * ・ファイル名に soft[ ssm[ が含まれていればエラーを表示 ・SOFT/SSMファイルはバックグラウンドでsplitする
	 * ・圧縮ファイルは未対応として表示
	 */

	private void checkImportingFiles(List<File> importingFileList) {
		// Each file is checked in turn: non-files are skipped, bracketed soft/ssm names get a
		// warning each, SOFT/SSM files are gathered for splitting, compressed files are gathered
		// for one warning, and all others are added to the list unless already present.
		LOGGER.finer("in");
		if (null == importingFileList || importingFileList.size() == 0) {// 何もファイル選択せずに終了
			return;
		}

		List<File> softFileList = new ArrayList<File>();
		List<File> unsupportedFiles = new ArrayList<File>();
		int s = importingFileList.size();
		for (int i = 0; i < s; i++) {
			File file = importingFileList.get(i);
			if (!file.isFile()) {
				continue;
			}
			LOGGER.info("import platform file=" + file.getAbsolutePath());
			// The test needs the match after the first character, so a name starting with "soft["
			// or "ssm[" is not caught here.
			if (file.getName().indexOf("soft[") > 0 || file.getName().indexOf("ssm[") > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("The file extension is incorrect. Please confirm importing file.");

				JOptionPane.showMessageDialog(
						this.getParent(),
						sb.toString(),
						"File extension error", // title名
						JOptionPane.WARNING_MESSAGE);
				LOGGER.fine("incoreect file:" + file.getName());
				continue;
			}

			// 拡張子を予想
			if (fileListModel.size() == 0 && softFileList.size() == 0) {
				// Only the first file accepted into an empty list can change the format; for
				// example "a.bed" selects BED, while later files leave the choice alone.
				estimateFileTypeFromExtension(file);
			}

			// A name such as "GSE1_family.soft.gz" contains "soft", so it goes to splitting and
			// never reaches the compressed-extension check; "x.ssm" qualifies by its ending.
			if (file.getName().indexOf("soft") > 0 || file.getName().endsWith("ssm")) {
				LOGGER.fine("soft or ssm");
				softFileList.add(file);
			} else {
				// The suffix is rebuilt with its dot, for example "data.zip" gives ".zip", and
				// that string is looked up in IOUtils.COMPRESS_EXTENSIONS.
				String fileSuffix = "." + FilenameUtils.getExtension(file.getName());
				if (ArrayUtils.contains(IOUtils.COMPRESS_EXTENSIONS, fileSuffix)) {
					unsupportedFiles.add(file);
				} else {
					LOGGER.fine("adding to unchecked");
					// File.equals compares paths, so the same path chosen twice is listed once.
					if (!fileListModel.contains(file)) {
						fileListModel.addElement(file);
					}
				}
			}
		}

		// Splitting runs off the event thread; the mouse interceptor is shown before execute and
		// hidden in FileListChangeWorker.done.
		if (softFileList.size() > 0) {
			FileListChangeWorker worker = new FileListChangeWorker(softFileList);
			LOGGER.fine("doing worker.execute");
			FrameworkComponentUtilities.showMouseInterceptor(this);
			worker.execute();
		}

		// All rejected compressed files go into one warning with one bullet line per name.
		if (!unsupportedFiles.isEmpty()) {
			final StringBuilder sb = new StringBuilder();
			sb.append("ZIP, GZ, TGZ or TAR file(s) are not supported. Please extract file(s) to import, and try again.");
			sb.append(System.lineSeparator());
			for (final File file : unsupportedFiles) {
				sb.append(" * ");
				sb.append(file.getName());
				sb.append(System.lineSeparator());
			}

			JOptionPane.showMessageDialog(this.getParent(), sb.toString(), "Unsupported files", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Shows only the file name instead of the full path that File.toString would give.
	 */
	private static class FileListCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value instanceof File) {
				label.setText(((File) value).getName());
			}
			return label;
		}

	}

	/**
	 * ファイル選択後、リスト変位の処理のSwingwoker
	 * 
	 */
	private class FileListChangeWorker extends SwingWorker<String[], Object> {

		private List<File> softFileList;

		FileListChangeWorker(List<File> softFileList) {
			this.softFileList = softFileList;
		}

		@Override
		protected String[] doInBackground() throws Exception {

			List<String> splitFileNameList = new ArrayList<String>();
			for (File softFile : softFileList) {
				if (softFile.getName().endsWith("gz")) {
					try {
						GzUtils.extractGz(softFile.getAbsolutePath());
					} catch (Exception ex) {
						LOGGER.log(Level.WARNING, "GzUtils.extractGz error.", ex);
					}
					// For example "GSE1_family.soft.gz" becomes FOLDER_TEMPORARY followed by
					// "GSE1_family.soft"; the path is built by string concatenation, not
					// File(parent, child), and replace drops every ".gz" in the name.
					softFile = new File(IOUtils.FOLDER_TEMPORARY + softFile.getName().replace(".gz", ""));
				}
				ImportSamplesFacade facade = new ImportSamplesFacade();

				// 分解されたファイル名を配列で受け取る
				String[] splitFileNames = new String[0];
				try {
					splitFileNames = facade.splitSoftFile(softFile.getPath());
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "splitSoftFile error.", ex);
				}

				// 戻ってきた配列をリストに格納する
				for (String fileName : splitFileNames) {
					splitFileNameList.add(fileName);
				}
			}

			return splitFileNameList.toArray(new String[0]);
		}

		@Override
		protected void done() {
			String[] splitFileNames = null;
			try {
				splitFileNames = get();
			} catch (CancellationException e) {
				LOGGER.log(Level.INFO, "Catch InterruptedException.", e);
			} catch (InterruptedException e) {
				LOGGER.log(Level.WARNING, "A fatal error occurred during execution.", e);
				LOGGER.log(Level.WARNING, "A fatal error occurred during execution.", e.getCause());
			} catch (ExecutionException e) {
				Throwable t = e.getCause();
				// Unwraps binding and reflection wrappers to get nearer the exception that was
				// really thrown before logging.
				while (t instanceof PropertyResolutionException || t instanceof InvocationTargetException) {
					t = t.getCause();
				}
				LOGGER.log(Level.WARNING, "A fatal error occurred during execution.", t.getCause());
			} finally {
				// マウスカーソルの待機状態を解除
				FrameworkComponentUtilities.hideMouseInterceptor();
			}

			if (null == splitFileNames || splitFileNames.length == 0) {
				JOptionPane.showMessageDialog(SelectFileTypePanel.this, "This soft file doesn't include any samples.",
						"Split SOFT File Error", // title名
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			for (int l = 0; l < splitFileNames.length; l++) {
				// The worker returns bare names, which are resolved in the temporary folder; the
				// list is not sorted after these additions.
				File fd = new File(IOUtils.FOLDER_TEMPORARY, splitFileNames[l]);
				if (!fileListModel.contains(fd)) {
					fileListModel.addElement(fd);
				}
			}

		}

	}

	private class ListTransferHandler extends TransferHandler {

		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			// The window ancestor is cast to JDialog, so the panel must sit in a JDialog. A
			// visible glass pane refuses every drop.
			final JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(support.getComponent());
			if (dialog.getGlassPane().isVisible()) {
				return false;
			}

			// Only real drops count; pasting from the clipboard is refused.
			if (!support.isDrop()) {
				return false;
			}
			Transferable t = support.getTransferable();
			// File lists and strings both pass this check, but importData only handles file lists
			// and returns false for a string drop.
			if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				// drop ok
				support.setShowDropLocation(true);
				return true;
			} else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				// drop ok
				support.setShowDropLocation(true);
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			return new SampleFileTransferable();
		}

		@Override
		protected void exportDone(JComponent c, Transferable data, int action) {
			// A pointer still over the list means the drop landed inside it, so nothing changes;
			// otherwise the selected rows are removed from the highest index down, whatever the
			// action was.
			if (c.getMousePosition() != null) {
				// outer drop
				return;
			}

			JList list = (JList) c;
			DefaultListModel model = (DefaultListModel) list.getModel();
			int[] indices = list.getSelectedIndices();

			for (int i = indices.length - 1; i >= 0; i--) {
				model.remove(indices[i]);
			}

		}

		@Override
		public int getSourceActions(JComponent c) {
			// Allowing both MOVE and COPY lets a drag start from the list at all.
			return TransferHandler.MOVE | TransferHandler.COPY;
		}

		@Override
		public boolean importData(JComponent c, Transferable t) {
			LOGGER.severe("");
			if (!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return false;
			}
			LOGGER.severe("");

			try {
				@SuppressWarnings("unchecked")
				List<File> droppedFileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);

				checkImportingFiles(droppedFileList);

				return true;

			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
		}

	}

	/**
	 * doInBackground does nothing, so the work runs in done on the event thread after the button
	 * event has finished.
	 */
	private class SplitMultipleSampleWorker extends SwingWorker<Object, Object> {

		@Override
		protected Object doInBackground() throws Exception {
			return null;
		}

		@Override
		protected void done() {
			splitMultipleSample();
		}

		private void splitMultipleSample() {
			// Only the first listed file is split; the button is enabled only while the list is
			// non-empty, so index 0 exists when it is clicked.
			final File targetFile = (File) fileListModel.getElementAt(0);
			final MultipleSamplesWindow window = new MultipleSamplesWindow(
					(Dialog) SwingUtilities.getWindowAncestor(SelectFileTypePanel.this), targetFile);

			// The interceptor is hidden before the window opens, and the separated files are read
			// as soon as showWindow returns.
			FrameworkComponentUtilities.hideMouseInterceptor();
			window.showWindow();

			File[] files = window.getSeparatedFiles();
			// An empty result leaves both the list and useMultiSampleInOneFile as they were.
			if (files.length == 0) {
				return;
			}

			// Clearing the list fires the listener, which resets useMultiSampleInOneFile to false;
			// the flag is therefore set to true only after the list has been refilled.
			fileListModel.removeAllElements();
			for (File file : files) {
				fileListModel.addElement(file);
			}

			useMultiSampleInOneFile = true;
		}

	}

	/**
	 * Gives a copy of the local list as an array; for GDC formats it returns null, and the caller
	 * must use getSelectedFilesAsync instead.
	 */
	File[] getSelectedFilesSync() {
		switch (getSelectedFormat()) {
		case GDC_RNA_SEQ:
		case GDC_MI_RNA_SEQ:
		case GDC_METHYLATION_ARRAY:
			return null;
		default:
			final File[] files = new File[fileListModel.getSize()];
			for (int i = 0, n = files.length; i < n; i++) {
				files[i] = (File) fileListModel.getElementAt(i);
			}

			return files;
		}
	}

	/**
	 * Counterpart of getSelectedFilesSync: GDC formats get a download Single, local formats get
	 * null. It can throw before any download starts, when free space is short or the output folder
	 * cannot be prepared.
	 */
	Single<File[]> getSelectedFilesAsync() throws DiskSpaceException, IOException {
		switch (getSelectedFormat()) {
		case GDC_RNA_SEQ:
			return gdcRnaSeqPanel.getSelectedFilesAsync();
		case GDC_MI_RNA_SEQ:
			return gdcMiRnaSeqPanel.getSelectedFilesAsync();
		case GDC_METHYLATION_ARRAY:
			return gdcMethylationArrayPanel.getSelectedFilesAsync();
		default:
			return null;
		}
	}

	/**
	 * Returns the panel's own hits list itself, not a copy, so it reflects later searches; local
	 * formats get an empty list.
	 */
	List<Files.Hit> getHits() {
		switch (getSelectedFormat()) {
		case GDC_RNA_SEQ:
			return gdcRnaSeqPanel.hits;
		case GDC_MI_RNA_SEQ:
			return gdcMiRnaSeqPanel.hits;
		case GDC_METHYLATION_ARRAY:
			return gdcMethylationArrayPanel.hits;
		default:
			return Collections.emptyList();
		}
	}

	/**
	 * Only the miRNA-Seq panel has a data-type/column pair; it is null until a search builds its
	 * filters and again after resetView.
	 */
	DataTypeColumnPair getDataTypeColumnPair() {
		switch (getSelectedFormat()) {
		case GDC_MI_RNA_SEQ:
			return gdcMiRnaSeqPanel.pair;
		default:
			return null;
		}
	}

	void showDownloadProgress() {
		switch (getSelectedFormat()) {
		case GDC_RNA_SEQ:
			gdcRnaSeqPanel.showDownloadProgress();
			break;
		case GDC_MI_RNA_SEQ:
			gdcMiRnaSeqPanel.showDownloadProgress();
			break;
		case GDC_METHYLATION_ARRAY:
			gdcMethylationArrayPanel.showDownloadProgress();
			break;
		default:
		}
	}

	void hideDownloadProgress() {
		switch (getSelectedFormat()) {
		case GDC_RNA_SEQ:
			gdcRnaSeqPanel.hideDownloadProgress();
			break;
		case GDC_MI_RNA_SEQ:
			gdcMiRnaSeqPanel.hideDownloadProgress();
			break;
		case GDC_METHYLATION_ARRAY:
			gdcMethylationArrayPanel.hideDownloadProgress();
			break;
		default:
		}
	}

	/**
	 * Matching ignores case, and gff is matched as a prefix, so "x.GFF3" selects GFF and "x.BAM"
	 * or "x.sam" selects SAMBAM; any other extension, txt included, leaves the selection as it is.
	 */
	void estimateFileTypeFromExtension(File file) {
		String extension = FilenameUtils.getExtension(file.getName());
		if (StringUtils.equalsIgnoreCase("soft", extension)) {
			formatButtonMap.get(SampleFileFormatType.SOFT).setSelected(true);
		} else if (StringUtils.equalsIgnoreCase("bed", extension)) {
			formatButtonMap.get(SampleFileFormatType.BED).setSelected(true);
		} else if (StringUtils.startsWithIgnoreCase(extension, "gff")) {
			formatButtonMap.get(SampleFileFormatType.GFF).setSelected(true);
		} else if (StringUtils.equalsIgnoreCase("bar", extension)) {
			formatButtonMap.get(SampleFileFormatType.BAR).setSelected(true);
		} else if (StringUtils.equalsIgnoreCase("bam", extension) || StringUtils.equalsIgnoreCase("sam", extension)) {
			formatButtonMap.get(SampleFileFormatType.SAMBAM).setSelected(true);
		} else if (StringUtils.equalsIgnoreCase("wig", extension)) {
			formatButtonMap.get(SampleFileFormatType.WIG).setSelected(true);
		}
	}

	public boolean isUseMultiSampleInOneFile() {
		return useMultiSampleInOneFile;
	}

	/**
	 * Picks the unit as floor(log1024(size)); for example 1536 gives 1.058, so unit 1 and 1536 /
	 * 1024 = "1.5 KB", while 1023 gives "1,023 B". A size of zero or below returns "0" with no
	 * unit.
	 */
	private static String prettyFileSize(long size) {
		if (size <= 0) {
			return "0";
		}

		final String[] units = { "B", "KB", "MB", "GB", "TB" };
		final int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Compares canonical paths so ".." and links are resolved. With dir /tmp/GDC, "../x" becomes
	 * /tmp/x and is refused. Appending the separator stops /tmp/GDC2/x from passing as a prefix
	 * match.
	 */
	private static File resolveInside(File dir, String name) throws IOException {
		final File file = new File(dir, name);
		final String dirPath = dir.getCanonicalPath();
		final String filePath = file.getCanonicalPath();
		if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
			throw new IOException("Entry is outside of the target directory: " + name);
		}
		return file;
	}

	/**
	 * Keeps the file ids of a download request with its response, so the consumer can tell a
	 * one-file download from a multi-file archive.
	 */
	private class ResponseWithRequestedFileIds {
		final Response<ResponseBody> response;
		final Set<String> idSet;

		ResponseWithRequestedFileIds(Response<ResponseBody> response, Set<String> idSet) {
			this.response = response;
			this.idSet = idSet;
		}
	}

	/**
	 * Each GDC panel shows its "container" card with filters, hit table and progress controls, or
	 * an "error" card when the service is down. A project or filter change starts a paged search
	 * that fills the table, and getSelectedFilesAsync later downloads those hits in batches.
	 * Subclasses supply the filters, the change events and the handling of each downloaded batch.
	 */
	private abstract class AbstractGdcPanel extends JPanel {

		/**
		 * RETRY_TIMES is the retry count for the status, search and download calls;
		 * DOWNLOAD_SAMPLE_SIZE is the number of file ids per download request unless
		 * getDownloadFileSize is overridden.
		 */
		static final int RETRY_TIMES = 5;
		static final int DOWNLOAD_SAMPLE_SIZE = 25;

		final Container container = new JPanel(new BorderLayout());

		/**
		 * The model's first entry is null, so no project is chosen at first and a null selection
		 * starts no search.
		 */
		protected final JComboBox<GdcProject> projectComboBox = new JComboBox<>();

		private final String[] HEADERS = { "Case", "Data Category", "Workflow Type", "File Name", "File Size" };

		/**
		 * Rows come only from search results, so no cell can be edited.
		 */
		private final DefaultTableModel tableModel = new DefaultTableModel(new Object[][] {}, HEADERS) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		private final JProgressBar downloadProgressBar = new JProgressBar();
		private final JLabel downloadingLabel = new JLabel("Now downloading...");
		private final JLabel countLabel = new JLabel(" ");

		/**
		 * Search results in arrival order; they drive the count label, the validity check, the
		 * progress bar maximum and the download batches.
		 */
		final List<Files.Hit> hits = new ArrayList<>();
		private long totalFileSize = 0;

		/**
		 * createFilterContainer is overridden and runs during this constructor, before the
		 * subclass constructor body; the subclasses set radioButtonGroup there, and because that
		 * field has no initializer the value survives.
		 */
		AbstractGdcPanel() {
			setLayout(new CardLayout());
			setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));

			// container
			add(container, "container");

			// createFilterContainer has already added its panel at NORTH, so adding it again here
			// leaves it in the same place.
			container.add(createFilterContainer(), BorderLayout.NORTH);

			final JTable table = new DefaultTable(tableModel);
			container.add(new JScrollPane(table), BorderLayout.CENTER);

			final JPanel southPanel = new JPanel();
			container.add(southPanel, BorderLayout.SOUTH);
			southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
			southPanel.add(downloadProgressBar);
			downloadProgressBar.setVisible(false);
			southPanel.add(Box.createHorizontalStrut(5));
			southPanel.add(downloadingLabel);
			downloadingLabel.setVisible(false);
			southPanel.add(Box.createHorizontalGlue());
			southPanel.add(countLabel);
			countLabel.setHorizontalAlignment(SwingConstants.RIGHT);

			// error
			final JLabel label = new JLabel("GDC service is currently unavailable.\nPlease try later.");
			add(label, "error");
			label.setForeground(Color.RED);
			label.setHorizontalAlignment(SwingConstants.CENTER);
		}

		protected Container createFilterContainer() {
			final JPanel panel = new JPanel(new BorderLayout(5, 0));
			container.add(panel, BorderLayout.NORTH);

			panel.add(new JLabel("Project:"), BorderLayout.WEST);

			panel.add(projectComboBox, BorderLayout.CENTER);
			final DefaultComboBoxModel<GdcProject> comboBoxModel = new DefaultComboBoxModel<>(GdcProject.values());
			// The null entry at index 0 is the initial "no project" choice.
			comboBoxModel.insertElementAt(null, 0);
			projectComboBox.setModel(comboBoxModel);
			projectComboBox.setSelectedIndex(0);

			return panel;
		}

		/**
		 * For example 1234 hits totalling 5,242,880 bytes show "1,234 files (5 MB)".
		 */
		void showFileCount() {
			countLabel.setText(String.format("%1$s files (%2$s)", new DecimalFormat("#,##0").format(hits.size()),
					prettyFileSize(totalFileSize)));
		}

		/**
		 * Clears the hits, the total size, the table and the count, so a new search starts empty.
		 */
		protected void resetView() {
			hits.clear();
			totalFileSize = 0;
			tableModel.setDataVector(new Object[][] {}, HEADERS);
			countLabel.setText(" ");
		}

		private void showError() {
			((CardLayout) getLayout()).show(this, "error");
		}

		/**
		 * Subscribes on a computation thread with up to RETRY_TIMES retries; a status that is not
		 * up, or any error, shows the error card, while a healthy status changes nothing.
		 */
		void fetchStatus() {
			GdcServiceFactory.create().status().retry(RETRY_TIMES).subscribeOn(Schedulers.computation())
					.subscribe(status -> {
						if (!status.isUp()) {
							showError();
						}
					}, throwable -> showError());
		}

		int getFileCount() {
			return hits.size();
		}

		/**
		 * Needs three times the total hit size free in the temporary folder or it throws
		 * DiskSpaceException. It then creates and empties the GDC output folder and resets the
		 * progress bar, all at once before the Single is returned. Subscribing downloads the
		 * batches in order and passes each to the subclass consumer. On completion it emits the
		 * files then in the folder, and a failed batch or consumer step ends it with an error.
		 */
		Single<File[]> getSelectedFilesAsync() throws DiskSpaceException, IOException {
			if (!hasEnoughDiskSpace()) {
				throw new DiskSpaceException(getNeededDiskSpace());
			}

			final File outDir = getOutputDirectory();
			FileUtils.forceMkdir(outDir);
			FileUtils.cleanDirectory(outDir);

			downloadProgressBar.setMaximum(hits.size());
			downloadProgressBar.setMinimum(0);
			downloadProgressBar.setValue(0);

			// observable
			return Single.create(emitter -> {
				final Flowable<ResponseWithRequestedFileIds> flowable = createResponseFlowable();
				final Consumer<ResponseWithRequestedFileIds> consumer = createOnNextDownload();
				flowable.subscribe(consumer, emitter::onError, () -> {
					emitter.onSuccess(outDir.listFiles());
				});
			});
		}

		private File getOutputDirectory() {
			return new File(IOUtils.FOLDER_TEMPORARY, "GDC");
		}

		/**
		 * Free space must be strictly greater than the need; for example hits totalling 2 GB need
		 * more than 6 GB of usable space.
		 */
		private boolean hasEnoughDiskSpace() {
			return getNeededDiskSpace() < new File(IOUtils.FOLDER_TEMPORARY).getUsableSpace();
		}

		private long getNeededDiskSpace() {
			// 合計ファイルサイズの3倍とする。
			return totalFileSize * 3;
		}

		void showDownloadProgress() {
			downloadProgressBar.setVisible(true);
			downloadingLabel.setVisible(true);
		}

		void hideDownloadProgress() {
			downloadProgressBar.setVisible(false);
			downloadingLabel.setVisible(false);
		}

		protected int getDownloadFileSize() {
			return DOWNLOAD_SAMPLE_SIZE;
		}

		/**
		 * Each project emission is handled on a computation thread and builds a new paged search.
		 * The filters are rebuilt for every page, and an empty set ends the search with an error.
		 * Each page is fetched with retries and blocks until it arrives, and its hits are passed
		 * on. The search stops on the last page; otherwise from moves on by the page size, so with
		 * a size of 100 the pages start at 1, 101, 201. Any exception ends it with an error.
		 */
		void subscribeFilterChanging() {
			final Flowable<GdcProject> flowable = createProjectFlowable();
			flowable.observeOn(Schedulers.computation()).subscribe(project -> {

				final Flowable<Files.Hit> hitFlowable = Flowable.create(emitter -> {
					if (emitter.isCancelled()) {
						return;
					}

					int from = 1;
					try {
						while (true) {
							final Set<Filter> filters = createRequestFilters(project.getProjectId());
							if (filters.isEmpty()) {
								emitter.onError(new IllegalStateException("Filters are empty"));
								return;
							}

							final Files files = GdcServiceFactory.create().files(filters, from).retry(RETRY_TIMES)
									.blockingFirst();

							// A missing or unfilled response is thrown, caught below and turned
							// into onError.
							if (null == files || !files.isFilled()) {
								throw new GdcServiceException("Failed to download");
							}

							files.data.hits.forEach(emitter::onNext);

							if (files.data.pagination.isLastPage()) {
								emitter.onComplete();
								return;
							}

							from += files.data.pagination.size;
						}
					} catch (Exception e) {
						emitter.onError(e);
					}
				}, BackpressureStrategy.BUFFER);

				// Hits arrive on a computation thread. hits, totalFileSize, table rows and
				// labels are only touched through invokeLater.
				hitFlowable.observeOn(Schedulers.computation()).subscribe(hit -> {
					// Each hit is added on the event thread; the table row uses the first case's
					// submitter id, so each hit needs at least one case.
					SwingUtilities.invokeLater(() -> {
						hits.add(hit);
						totalFileSize += hit.file_size;
						tableModel.addRow(new Object[] { hit.cases.get(0).submitter_id, hit.data_category,
								hit.analysis.workflow_type, hit.file_name, prettyFileSize(hit.file_size) });
						showFileCount();
					});
				}, throwable -> {
					// display error dialog
					SwingUtilities.invokeLater(() -> {
						// On failure the interceptor is hidden, a dialog is shown and the view is
						// cleared; the validity last reported is not updated.
						FrameworkComponentUtilities.hideMouseInterceptor();
						JOptionPane.showMessageDialog(container,
								"Failed to download file list from GDC service.\nPlease retry later.",
								"Failed to Download", JOptionPane.ERROR_MESSAGE);
						resetView();
					});
				}, () -> SwingUtilities.invokeLater(() -> {
					// On completion the step is valid only if at least one hit arrived, and the
					// interceptor shown when the search began is hidden.
					showFileCount();
					ValidationResult result = new ValidationResult(SelectFileTypePanel.this, 0 < getFileCount());
					for (ValidationListener l : listeners) {
						l.validationChanged(result);
					}
					FrameworkComponentUtilities.hideMouseInterceptor();
				}));
			});
		}

		protected abstract Flowable<GdcProject> createProjectFlowable();

		protected abstract Set<Filter> createRequestFilters(String projectId);

		/**
		 * Splits the hits into ceil(n / batch size) requests; for example 53 hits in batches of 25
		 * give 3 requests of 25, 25 and 3 ids. Each request blocks with retries. A null or
		 * unsuccessful response is reported as GdcServiceException, with the error body, headers
		 * and response in the message.
		 */
		private Flowable<ResponseWithRequestedFileIds> createResponseFlowable() {
			return Flowable.create(emitter -> {
				// create file id groups
				final int downloadSampleSize = getDownloadFileSize();
				Stream.iterate(0, previous -> previous + 1).limit((long) Math.ceil(hits.size() / (double) downloadSampleSize)).forEach(page -> {
					// Ids are gathered into a Set, so duplicate file ids within one batch are
					// requested once.
					final Set<String> idSet = hits.stream().skip(page * downloadSampleSize).limit(downloadSampleSize)
							.map(hit -> hit.file_id).collect(Collectors.toSet());
					final Response<ResponseBody> response = GdcServiceFactory.create().download(idSet).retry(RETRY_TIMES)
							.blockingGet();
					if (response == null) {
						emitter.onError(new GdcServiceException("Failed to download."));
						return;
					}
					if (!response.isSuccessful()) {
						String errorBody;
						try {
							errorBody = response.errorBody().string();
						} catch (IOException e) {
							errorBody = "";
						}
						String message = MessageFormat.format("response={0}, errorBody={1}, headers={2}", response,
								errorBody, response.headers());
						emitter.onError(new GdcServiceException(message));
						return;
					}

					emitter.onNext(new ResponseWithRequestedFileIds(response, idSet));
				});
				emitter.onComplete();
			}, BackpressureStrategy.BUFFER);
		}

		/**
		 * Takes the name after "filename=" in Content-Disposition; for example "attachment;
		 * filename=abc.tar.gz" gives "abc.tar.gz". A missing header makes disposition null and the
		 * replace call throws. resolveInside keeps the saved file inside the output folder.
		 */
		protected File save(Response<ResponseBody> response) throws IOException {
			final String disposition = response.headers().get("Content-Disposition");
			final String filename = disposition.replaceFirst("^.*filename=(.+)$", "$1");
			final File file = resolveInside(getOutputDirectory(), filename);
			LOGGER.log(Level.INFO, "Saved into " + file);
			try (InputStream in = response.body().byteStream();
					OutputStream out = new FileOutputStream(file)) {
				org.apache.commons.io.IOUtils.copy(in, out);
				return file;
			}
		}

		/**
		 * Progress is the number of entries now in the output folder; the subclasses call this
		 * after deleting the downloaded archive, so the count reflects kept files. The bar is then
		 * updated on the event thread.
		 */
		void reportProgress() {
			File dir = getOutputDirectory();
			Validate.isTrue(dir.exists(), dir + " doesn't exist");
			File[] files = dir.listFiles();
			Validate.notNull(files, dir + ".listFiles() is null");
			int fileCount = files.length;
			LOGGER.log(Level.INFO, MessageFormat.format("{0}/{1} file(s) are downloaded.",
					fileCount, hits.size()));
			SwingUtilities.invokeLater(() -> {
				downloadProgressBar.setValue(fileCount);
			});
		}

		protected abstract Consumer<ResponseWithRequestedFileIds> createOnNextDownload();

	}

	/**
	 * Searches gene expression files by workflow type; downloads are gzipped, one file at a time
	 * or several in a tar archive.
	 */
	private final class RnaSeqGdcPanel extends AbstractGdcPanel {

		private ButtonGroup radioButtonGroup;

		RnaSeqGdcPanel() {
			super();
			// The search is subscribed only after super() has built the radio buttons it listens
			// to.
			subscribeFilterChanging();
		}

		@Override
		protected Container createFilterContainer() {
			final Container container = super.createFilterContainer();

			final JPanel radioButtonPanel = new JPanel();
			container.add(radioButtonPanel, BorderLayout.SOUTH);

			radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.X_AXIS));

			radioButtonGroup = new ButtonGroup();

			final JRadioButton countsRadioButton = new JRadioButton("HTSeq - Counts", true);
			radioButtonPanel.add(countsRadioButton);
			radioButtonGroup.add(countsRadioButton);

			final JRadioButton fpkmRadioButton = new JRadioButton("HTSeq - FPKM");
			radioButtonPanel.add(fpkmRadioButton);
			radioButtonGroup.add(fpkmRadioButton);

			final JRadioButton fpkmUqRadioButton = new JRadioButton("HTSeq - FPKM-UQ");
			radioButtonPanel.add(fpkmUqRadioButton);
			radioButtonGroup.add(fpkmUqRadioButton);

			// restore last selected
			final String selectedWorkflowType = Subio.getConfiguration().getString(LAST_SELECTED_WORKFLOW_TYPE_KEY);
			// Only the FPKM buttons are checked against the stored text, because Counts is already
			// selected by default.
			Stream.of(fpkmRadioButton, fpkmUqRadioButton)
					.filter(radioButton -> StringUtils.equals(radioButton.getText(), selectedWorkflowType))
					.forEach(radioButton -> radioButton.setSelected(true));

			return container;
		}

		@Override
		protected Flowable<GdcProject> createProjectFlowable() {
			// The create body runs only on subscription, which is when the listeners are attached.
			// A combo change counts only on SELECTED, since the combo also fires DESELECTED. A
			// radio click stores its text first. Both then run the runner, which skips a null
			// project and otherwise shows the interceptor, clears the view and emits the project.
			return Flowable.create(emitter -> {
				final Runnable runner = () -> {
					final GdcProject project = (GdcProject) projectComboBox.getSelectedItem();
					if (project == null) {
						return;
					}
					FrameworkComponentUtilities.showMouseInterceptor(SelectFileTypePanel.this);
					resetView();
					emitter.onNext(project);
				};
				projectComboBox.addItemListener(e -> {
					if (e.getStateChange() != ItemEvent.SELECTED) {
						return;
					}
					runner.run();
				});

				final ActionListener listener = e -> {
					Subio.getConfiguration().setProperty(LAST_SELECTED_WORKFLOW_TYPE_KEY, ((JRadioButton) e.getSource()).getText());
					runner.run();
				};
				Collections.list(radioButtonGroup.getElements()).forEach(radioButton -> radioButton.addActionListener(listener));
			}, BackpressureStrategy.BUFFER);
		}

		@Override
		protected Set<Filter> createRequestFilters(String projectId) {
			// Filters by project, by gene expression data type and by the workflow type named on
			// the selected button.
			final Set<Filter> filters = new HashSet<>();

			filters.add(new Filter("files.cases.project.project_id", projectId));
			filters.add(new Filter("files.data_type", "Gene Expression Quantification"));
			filters.add(new Filter("files.analysis.workflow_type",
					Collections.list(radioButtonGroup.getElements()).stream()
							.filter(AbstractButton::isSelected)
							.map(AbstractButton::getText)
							.toArray(String[]::new)));
			return filters;
		}

		@Override
		protected Consumer<ResponseWithRequestedFileIds> createOnNextDownload() {
			// A batch of more than one id arrives as a tar.gz archive to unpack; a single id
			// arrives as one gzipped file to decompress.
			return response -> {
				final File downloaded = save(response.response);
				if (1 < response.idSet.size()) {
					extractMultipleSamples(downloaded);
				} else {
					extractSingleSample(downloaded);
				}
			};
		}

		/**
		 * Writes the decompressed data beside the download under its base name, so "x.counts.gz"
		 * becomes "x.counts". The download is deleted and progress reported even if decompression
		 * fails.
		 */
		private void extractSingleSample(File downloaded) throws IOException {
			try (InputStream fis = new FileInputStream(downloaded);
					GZIPInputStream gis = new GZIPInputStream(new BufferedInputStream(fis));
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(new File(downloaded.getParentFile(), FilenameUtils.getBaseName(downloaded.getName()))))) {
				org.apache.commons.io.IOUtils.copy(gis, bos);
			} finally {
				FileUtils.deleteQuietly(downloaded);
				reportProgress();
			}
		}

		/**
		 * Each entry is resolved inside the output folder, directories are created and the
		 * MANIFEST is skipped. For example the entry "uuid/a.counts.gz" is written to
		 * GDC/uuid/a.counts.gz, decompressed to GDC/a.counts, and then GDC/uuid is deleted.
		 */
		private void extractMultipleSamples(File downloaded) throws IOException {
			try (TarArchiveInputStream tais = new TarArchiveInputStream(
					new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(downloaded))))) {
				ArchiveEntry entry;
				while ((entry = tais.getNextEntry()) != null) {
					final File file = resolveInside(downloaded.getParentFile(), entry.getName());
					if (entry.isDirectory()) {
						FileUtils.forceMkdir(file);
						continue;
					}

					if ("MANIFEST.txt".equals(entry.getName())) {
						continue;
					}

					FileUtils.forceMkdir(file.getParentFile());

					try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
						// Copying from the tar stream reads only the bytes of the current entry.
						org.apache.commons.io.IOUtils.copy(tais, bos);
					}

					try (GZIPInputStream gis = new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)));
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(new File(downloaded.getParentFile(), FilenameUtils.getBaseName(file.getName()))))) {
						org.apache.commons.io.IOUtils.copy(gis, bos);
					}

					FileUtils.deleteDirectory(file.getParentFile());
				}
			} finally {
				FileUtils.deleteQuietly(downloaded);
				reportProgress();
			}
		}

	}

	/**
	 * Searches miRNA data for the chosen data-type/column pair. pair is set when the filters are
	 * built and is then used both to name saved files and by getDataTypeColumnPair.
	 */
	private final class MiRnaSeqGdcPanel extends AbstractGdcPanel {
		private DataTypeColumnPair pair;
		private ButtonGroup radioButtonGroup;

		MiRnaSeqGdcPanel() {
			super();
			subscribeFilterChanging();
		}

		@Override
		protected Container createFilterContainer() {
			final Container container = super.createFilterContainer();

			final JPanel radioButtonPanel = new JPanel();
			container.add(radioButtonPanel, BorderLayout.SOUTH);

			radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.X_AXIS));

			radioButtonGroup = new ButtonGroup();
			Arrays.stream(DataTypeColumnPair.values()).forEach(pair -> {
				final String text = pair.toString();
				// Only the first pair's button starts selected, because the group is still empty
				// when it is created.
				final JRadioButton radioButton = new JRadioButton(text, 0 == radioButtonGroup.getButtonCount());
				radioButtonPanel.add(radioButton);
				// The action command holds the pair's text so createRequestFilters can map the
				// selection back to a pair.
				radioButton.setActionCommand(text);
				radioButtonGroup.add(radioButton);
			});

			// restore last selected
			final String selectedDataType = Subio.getConfiguration().getString(LAST_SELECTED_DATA_TYPE_AND_COLUMN_KEY);
			Collections.list(radioButtonGroup.getElements()).stream()
					.filter(b -> StringUtils.equals(b.getText(), selectedDataType)).forEach(b -> b.setSelected(true));

			return container;
		}

		@Override
		protected Flowable<GdcProject> createProjectFlowable() {
			return Flowable.create(emitter -> {
				final Runnable runner = () -> {
					final GdcProject project = (GdcProject) projectComboBox.getSelectedItem();
					if (project == null) {
						return;
					}
					FrameworkComponentUtilities.showMouseInterceptor(SelectFileTypePanel.this);
					resetView();
					emitter.onNext(project);
				};
				projectComboBox.addItemListener(e -> {
					if (ItemEvent.SELECTED != e.getStateChange()) {
						return;
					}
					runner.run();
				});

				final ActionListener listener = e -> {
					Subio.getConfiguration().setProperty(LAST_SELECTED_DATA_TYPE_AND_COLUMN_KEY, ((JRadioButton) e.getSource()).getText());
					runner.run();
				};
				Collections.list(radioButtonGroup.getElements()).forEach(radioButton -> radioButton.addActionListener(listener));
			}, BackpressureStrategy.BUFFER);
		}

		@Override
		protected Set<Filter> createRequestFilters(String projectId) {
			final Set<Filter> filters = new HashSet<>();

			// If no pair matches the selection, pair is cleared and an empty filter set is
			// returned, which makes the paged search fail with IllegalStateException.
			final Optional<DataTypeColumnPair> found = Arrays.stream(DataTypeColumnPair.values())
					.filter(p -> StringUtils.equals(p.toString(), radioButtonGroup.getSelection().getActionCommand()))
					.findFirst();
			if (!found.isPresent()) {
				pair = null;
				return filters;
			}

			filters.add(new Filter("files.cases.project.project_id", projectId));
			pair = found.get();
			filters.add(new Filter("files.data_type", pair.dataType.dataType));
			return filters;
		}

		@Override
		protected Consumer<ResponseWithRequestedFileIds> createOnNextDownload() {
			// A single-file batch is renamed with its file id; a larger batch is a tar.gz archive
			// to unpack.
			return response -> {
				final File downloaded = save(response.response);
				if (1 < response.idSet.size()) {
					extractMultipleSamples(downloaded);
				} else {
					final Optional<String> found = response.idSet.stream().findFirst();
					if (found.isPresent()) {
						renameSample(downloaded, found.get());
					}
				}
			};
		}

		/**
		 * For example id "abc" becomes "abc-" followed by the name createMiRnaSeqFilename gives
		 * for the current pair; progress is reported even if the move fails.
		 */
		private void renameSample(File downloaded, String fileId) throws IOException {
			try {
				FileUtils.moveFile(downloaded,
						new File(downloaded.getParentFile(),
								fileId + "-" + ImportSampleUtilities.createMiRnaSeqFilename(pair)));
			} finally {
				reportProgress();
			}
		}

		/**
		 * Entries are written flat into the output folder without decompression, each named after
		 * the folder it sat in. For example "uuid/x.txt" becomes "GDC/uuid-" followed by the
		 * pair's file name. Directories created for directory entries stay behind.
		 */
		private void extractMultipleSamples(File downloaded) throws IOException {
			try (TarArchiveInputStream tais = new TarArchiveInputStream(
					new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(downloaded))))) {
				ArchiveEntry entry;
				while ((entry = tais.getNextEntry()) != null) {
					File file = resolveInside(downloaded.getParentFile(), entry.getName());
					if (entry.isDirectory()) {
						FileUtils.forceMkdir(file);
						continue;
					}

					if ("MANIFEST.txt".equals(entry.getName())) {
						continue;
					}

					file = new File(downloaded.getParentFile(),
							file.getParentFile().getName() + "-" + ImportSampleUtilities.createMiRnaSeqFilename(pair));
					FileUtils.forceMkdir(file.getParentFile());

					try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
						org.apache.commons.io.IOUtils.copy(tais, bos);
					}
				}
			} finally {
				FileUtils.deleteQuietly(downloaded);
				reportProgress();
			}
		}

		/**
		 * Also clears pair, so a stale data type is not reported while a new search runs.
		 */
		@Override
		protected void resetView() {
			super.resetView();
			pair = null;
		}

	}

	/**
	 * Searches methylation array files by platform and downloads them in smaller batches.
	 */
	private final class MethylationArrayGdcPanel extends AbstractGdcPanel {

		/**
		 * Hides the outer batch size of 25; it takes effect only through the getDownloadFileSize
		 * override below.
		 */
		private static final int DOWNLOAD_SAMPLE_SIZE = 5;
		private ButtonGroup radioButtonGroup;

		MethylationArrayGdcPanel() {
			super();
			subscribeFilterChanging();
		}

		@Override
		protected Container createFilterContainer() {
			final Container container = super.createFilterContainer();

			final JPanel radioButtonPanel = new JPanel();
			container.add(radioButtonPanel, BorderLayout.SOUTH);

			radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.X_AXIS));

			radioButtonGroup = new ButtonGroup();

			// The 450 platform is the default, so only the 27 button is checked against the stored
			// choice.
			final JRadioButton radio450 = new JRadioButton("Illumina Human Methylation 450", true);
			radioButtonPanel.add(radio450);
			radioButtonGroup.add(radio450);

			final JRadioButton radio27 = new JRadioButton("Illumina Human Methylation 27");
			radioButtonPanel.add(radio27);
			radioButtonGroup.add(radio27);

			// restore last selected
			final String selectedPlatform = Subio.getConfiguration().getString(LAST_SELECTED_PLATFORM_KEY);
			if (StringUtils.equals(radio27.getText(), selectedPlatform)) {
				radio27.setSelected(true);
			}

			return container;
		}

		@Override
		protected Flowable<GdcProject> createProjectFlowable() {
			return Flowable.create(emitter -> {
				final Runnable runner = () -> {
					final GdcProject project = (GdcProject) projectComboBox.getSelectedItem();
					if (project == null) {
						return;
					}
					FrameworkComponentUtilities.showMouseInterceptor(SelectFileTypePanel.this);
					resetView();
					emitter.onNext(project);
				};
				projectComboBox.addItemListener(e -> {
					if (ItemEvent.SELECTED != e.getStateChange()) {
						return;
					}
					runner.run();
				});

				final ActionListener listener = e -> {
					Subio.getConfiguration().setProperty(LAST_SELECTED_PLATFORM_KEY, ((JRadioButton) e.getSource()).getText());
					runner.run();
				};
				Collections.list(radioButtonGroup.getElements()).forEach(radioButton -> radioButton.addActionListener(listener));
			}, BackpressureStrategy.BUFFER);
		}

		@Override
		protected Set<Filter> createRequestFilters(String projectId) {
			// Filters by project, by the methylation array strategy and by the platform named on
			// the selected button.
			final Set<Filter> filters = new HashSet<>();

			filters.add(new Filter("files.cases.project.project_id", projectId));
			filters.add(new Filter("files.experimental_strategy", "Methylation Array"));
			filters.add(new Filter("files.platform",
					Collections.list(radioButtonGroup.getElements()).stream()
							.filter(AbstractButton::isSelected)
							.map(AbstractButton::getText)
							.toArray(String[]::new)));
			return filters;
		}

		@Override
		protected int getDownloadFileSize() {
			return DOWNLOAD_SAMPLE_SIZE;
		}

		@Override
		protected Consumer<ResponseWithRequestedFileIds> createOnNextDownload() {
			// A single-file batch is kept exactly as saved, with only progress reported; larger
			// batches are unpacked.
			return response -> {
				final File downloaded = save(response.response);
				if (1 < response.idSet.size()) {
					extractMultipleSamples(downloaded);
				} else {
					reportProgress();
				}
			};
		}

		/**
		 * Each non-directory, non-manifest entry is written into the output folder under its own
		 * name, dropping its folder; for example "uuid/x.txt" becomes "GDC/x.txt".
		 */
		private void extractMultipleSamples(File downloaded) throws IOException {
			try (TarArchiveInputStream tais = new TarArchiveInputStream(
					new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(downloaded))))) {
				ArchiveEntry entry;
				while ((entry = tais.getNextEntry()) != null) {
					File file = resolveInside(downloaded.getParentFile(), entry.getName());
					if (entry.isDirectory()) {
						FileUtils.forceMkdir(file);
						continue;
					}

					if ("MANIFEST.txt".equals(entry.getName())) {
						continue;
					}

					file = new File(downloaded.getParentFile(), file.getName());
					FileUtils.forceMkdir(file.getParentFile());

					try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
						org.apache.commons.io.IOUtils.copy(tais, bos);
					}
				}
			} finally {
				FileUtils.deleteQuietly(downloaded);
				reportProgress();
			}
		}

	}

	@SuppressWarnings("serial")
	class NetworkException extends Exception {
		NetworkException(Throwable cause) {
			super(cause);
		}
	}

	@SuppressWarnings("serial")
	class GdcServiceException extends Exception {
		GdcServiceException(String message) {
			super(message);
		}
	}

	/**
	 * Formats the needed byte count once at construction; for example 3221225472 bytes gives "3
	 * GB".
	 */
	@SuppressWarnings("serial")
	class DiskSpaceException extends Exception {
		private final String neededSpace;

		DiskSpaceException(long neededSpace) {
			this.neededSpace = prettyFileSize(neededSpace);
		}

		String getNeededSpace() {
			return neededSpace;
		}

	}

	/**
	 * The drag of listed files carries no data; it exists so that exportDone removes the files
	 * dropped outside the list.
	 */
	private static class SampleFileTransferable implements Transferable {

		private static final DataFlavor[] FLAVORS = new DataFlavor[0];

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			return null;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return FLAVORS;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return false;
		}
	}
}
