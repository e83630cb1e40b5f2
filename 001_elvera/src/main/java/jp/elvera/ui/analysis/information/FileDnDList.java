/*
 * Shows the file names of one selected series in a list and mirrors edits to that series' folder
 * on disk and to its registered file list. selectionChanged must run first: it sets the series and
 * the folder path that every name is resolved against. Dropping files copies them into the folder
 * and registers them. Dragging entries out of the list and releasing outside it deletes those
 * files and unregisters them. Double-clicking opens the selected files, and the editable flag
 * turns both drag and drop on or off.
 */
package jp.elvera.ui.analysis.information;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.io.NameUtils;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.component.ComponentUtilities;

/**
 * データのInformationで使用するファイルDnDListです。
 *
 */
class FileDnDList extends JList implements MouseListener {
	private static final long serialVersionUID = 3045278011925561702L;
	
	private final static Logger LOGGER = Logger.getLogger(FileDnDList.class .getName());
	
	/** 選択中のデータシリーズのフォルダパス */
	private String dirPath;

	/** 選択中のデータシリーズ */
	private SeriesImpl series;
	
	/**
	 * 編集可能状態か。
	 */
	private boolean isEditable = true;

	/**
	 * Creates a <code>JList</code> with an empty model.
	 */
	public FileDnDList() {
		super(new DefaultListModel());
		initialize();
	}

	/**
	 * Constructs a <code>JList</code> that displays the elements in the specified,
	 * <code>non-null</code> model.
	 * 
	 * @param dataModel
	 *            the data model for this list
	 * @exception IllegalArgumentException
	 *                if <code>dataModel</code> is <code>null</code>
	 */
	public FileDnDList(ListModel dataModel) {
		// The mouse handler, the transfer handler and selectionChanged cast the model to
		// DefaultListModel, so a model passed here must be one.
		super(dataModel);
		initialize();
	}

	/**
	 * Constructs a <code>JList</code> that displays the elements in the specified array.
	 * 
	 * @param listData
	 *            the array of Objects to be loaded into the data model
	 */
	public FileDnDList(final Object[] listData) {
		super(listData);
		initialize();
	}

	/**
	 * Constructs a <code>JList</code> that displays the elements in the specified vector.
	 * 
	 * @param listData
	 *            the array of Vector to be loaded into the data model
	 */
	public FileDnDList(final Vector<?> listData) {
		super(listData);
		initialize();
	}

	/**
	 * 初期化処理を行います。
	 */
	void initialize() {
		// Installs drag support, the transfer handler, this object as its own mouse listener and
		// the icon-and-name renderer; every constructor calls it.
		setDragEnabled(true);
		setTransferHandler(new ListTransferHandler());
		addMouseListener(this);
		setCellRenderer(new FileListCellRenderer());
	}
	
	/**
	 * 編集可/不可を設定します。
	 * @param editable 編集可能なら<tt>true</tt>
	 */
	public void setEditable(boolean editable) {
		this.isEditable = editable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseClicked(final MouseEvent e) {
		// A double click opens each selected entry at dirPath plus name. A failure of one file
		// shows an error dialog, is logged, and the loop moves on to the next file.
		if (e.getClickCount() >= 2) {
			int[] indices = getSelectedIndices();
			DefaultListModel model = (DefaultListModel) getModel();
			for (int i = 0; i < indices.length; i++) {
				File file = new File(dirPath + model.get(indices[i]));
				try {
					ComponentUtilities.open(file);
				} catch (IllegalArgumentException ex) {
					String message = "Failed to open " + model.get(indices[i]) + ".";
					JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
					LOGGER.log(Level.WARNING, message, ex);
				} catch (UnsupportedOperationException ex) {
					String message = "Failed to open " + model.get(indices[i]) + ".";
					JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
					LOGGER.log(Level.WARNING, message, ex);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseExited(final MouseEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mousePressed(final MouseEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseReleased(final MouseEvent e) {
	}

	private class ListTransferHandler extends TransferHandler {
		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			// A list that is not editable rejects every drop. File lists and plain strings are
			// accepted here, but importData handles only file lists and returns false for anything
			// else.
			if (!isEditable) {
				return false;
			}
			
			if (DnDUtils.canImport(support, DataFlavor.javaFileListFlavor)) {
				return true;
			}
			if (DnDUtils.canImport(support, DataFlavor.stringFlavor)) {
				return true;
			}
			return false;
		}

		@Override
		protected Transferable createTransferable(final JComponent c) {
			// The transferable offers no flavors and no data, so a drag carries nothing; dragging
			// out only triggers the deletion in exportDone.
			return new FileTransferable();
		}

		@Override
		protected void exportDone(final JComponent c, final Transferable data, final int action) {
			// リストの外にドロップされた場合のみ削除する。
			if(c.getMousePosition()!=null) {
				return;
			}
			// getMousePosition returns null once the pointer is outside the list, so only a
			// release outside the list reaches the deletion below.
			JList list = (JList) c;
			DefaultListModel model = (DefaultListModel) list.getModel();
			
			// 選択されたアイテムを削除する。
			int[] indices = list.getSelectedIndices();
			
			// The series' registered names are copied into a mutable list so that each removed
			// name can be dropped before updateFiles writes the list back.
			String[] files = series.getFiles();
			List<String> fileList = new ArrayList<String>();
			final int n = files.length;
			for(int i=0; i<n; i++) {
				fileList.add(files[i]);
			}
			
		
			// Removal runs from the highest selected index down so earlier removals do not shift
			// indices still to be used; with [1, 3] selected it removes 3 and then 1, while going
			// upward would remove 1 and then the element that was originally at 4.
			for (int i = indices.length - 1; i >= 0; i--)	 {				
				String fileName = (String) model.get(indices[i]);
				fileList.remove(fileName);
				series.updateFiles(fileList.toArray(new String[0]));
				
				// ファイルを削除
				File delfile = new File(dirPath + fileName);
				// The result of delete is not checked; the entry is unregistered and removed from
				// the list either way.
				delfile.delete();
				
				model.remove(indices[i]);
			}
		}
		
		/**
		 * The override is empty, so copy or cut to the clipboard has no effect.
		 */
		@Override
		public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException
		{
		}

		@Override
		public int getSourceActions(JComponent c) {
			// Returning NONE when not editable stops drags from starting at all.
			if (isEditable) {
				return COPY_OR_MOVE;
			} else {
				return NONE;
			}
		}

		@Override
		public boolean importData(final JComponent c, final Transferable t) {
			// ファイルではない場合
			if (!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return false;
			}

			// Each dropped regular file is renamed with NameUtils.toWindowsAllowedName and
			// compared against the list. A new name is added, copied into the series folder and
			// registered. An existing name is overwritten only after the user confirms it.
			JList list = (JList) c;
			DefaultListModel model = (DefaultListModel) list.getModel();

			try {
				@SuppressWarnings("unchecked")
				List<File> droppedFileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
				for (File droppedFile : droppedFileList) {
					if (!droppedFile.isFile()) {
						// ファイルのみリストに追加する
						continue;
					}

					// Comparison uses the converted name, so two source names that convert to the
					// same allowed name count as the same file.
					String droppedFileName = NameUtils.toWindowsAllowedName(droppedFile.getName());
					// 存在するかの判断をする。
					if (!model.contains(droppedFileName)) {

						// 存在しない場合
						{
							// リストに追加
							model.addElement(droppedFileName);
						}

						{
							// シリーズのフォルダを作成
							File dir = new File(dirPath);
							// mkdirs creates any missing parent folders, and its result is
							// ignored, so an existing folder is fine.
							dir.mkdirs();
						}

						// シリーズのフォルダにコピーする。
						if (!copyToSeriesFolder(droppedFile, droppedFileName)) {
							// コピーできなかった場合はリストから外し、登録しない
							new File(dirPath + droppedFileName).delete();
							// If the copy fails, the partial target file is deleted and the name
							// just added is taken back out, so neither the list nor the series
							// keeps it.
							model.removeElement(droppedFileName);
							continue;
						}
						
						// シリーズのファイルとして登録
						{
							// getFiles may return null here, and that is treated as no registered
							// files.
							String[] files = series.getFiles();
							List<String> fileList = new ArrayList<String>();
							if (files != null) {
								for (String fileName : files) {
									fileList.add(fileName);
								}
							}
							fileList.add(droppedFileName);
							series.updateFiles(fileList.toArray(new String[0]));
						}

						continue;
					}

					// 存在する場合
					{
						// 上書き確認
						Object[] options = { "Yes", "No" };
						// The return value is the index of the chosen button, so "Yes" at index 0
						// matches YES_OPTION; "No" gives 1 and closing the dialog gives
						// CLOSED_OPTION, and both leave the file untouched.
						int option = JOptionPane.showOptionDialog(FileDnDList.this, droppedFileName + " already exists.\n Do you want to Overwrite it?", "Overwrite it?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);

						if (option == JOptionPane.YES_OPTION) {
							// ファイルを上書きする。
							if (!copyToSeriesFolder(droppedFile, droppedFileName)) {
								// コピーできなかった場合は登録しない
								continue;
							}
							{
								// Fileとして登録
								String[] files = series.getFiles();
								List<String> fileList = new ArrayList<String>();
								if (files != null) {
									for (String fileName : files) {
										fileList.add(fileName);
									}
								}
								// The name is added only when it is missing, so overwriting never
								// registers the same name twice.
								if (!fileList.contains(droppedFileName)) {
									fileList.add(droppedFileName);
								}
								series.updateFiles(fileList.toArray(new String[0]));
							}
						}
					}
				}
			} catch (UnsupportedFlavorException e) {
				// An error while reading the drop ends the import and skips the sort; files
				// handled before the error stay copied and registered.
				return false;
			} catch (IOException e) {
				return false;
			}

			// ソート
			int modelSize = model.getSize();
			String[] elementStr = new String[modelSize];
			for(int i=0; i<modelSize; i++) {
				elementStr[i] = (String) model.getElementAt(i);
			}
			
			Arrays.sort(elementStr);
			for(int i=0; i<modelSize; i++) {
				model.setElementAt(elementStr[i], i);
			}
			return true;
		}
	}

	/**
	 * ドロップされたファイルをシリーズのフォルダにコピーする
	 * @param droppedFile コピー元ファイル
	 * @param droppedFileName コピー先ファイル名
	 * @return コピー先がコピー元と同じ長さのファイルになった場合 true
	 */
	private boolean copyToSeriesFolder(File droppedFile, String droppedFileName) {
		// fileCopy logs its errors instead of throwing them, so this check is the only failure
		// signal: the target must be a regular file whose length equals the source, and a
		// 1024-byte source copied to 0 bytes returns false.
		fileCopy(droppedFile.getAbsolutePath(), dirPath + droppedFileName);
		File copiedFile = new File(dirPath + droppedFileName);
		return copiedFile.isFile() && copiedFile.length() == droppedFile.length();
	}

	/**
	 * ファイルコピーする
	 * @param srcFile コピー元ファイル
	 * @param distFile　コピー先ファイル
	 */
	private void fileCopy(String srcFile, String distFile) {
		FileChannel ic = null;
		FileChannel oc = null;
		try {
			ic = new FileInputStream(srcFile).getChannel();
			oc = new FileOutputStream(distFile).getChannel();
			// A single transferFrom call may move fewer than size() bytes; the length check in
			// copyToSeriesFolder then reports the copy as failed.
			oc.transferFrom(ic, 0, ic.size());
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "fileCopy Error. (srcFile=" + srcFile + " distFile=" + distFile + ")", ex);
		} finally {
			// Each channel is closed on its own, and errors on close are ignored, so a failure
			// closing the input still lets the output be closed.
			if (ic != null) {
				try {
					ic.close();
				} catch (IOException e) {
				}
			}
			if (oc != null) {
				try {
					oc.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * メインメソッドです。 これで起動するとテスト用の簡易なウィンドウが出ます。
	 */
	public static void main(String[] args) {
		try {
			UIManager.getInstalledLookAndFeels();
			// Switches to the system look and feel, then gives every font in the UI defaults the
			// menu font's name while keeping each font's own style and size.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			Font menuFont = UIManager.getFont("Menu.font");

			Enumeration<Object> enumeration = UIManager.getDefaults().keys();
			while (enumeration.hasMoreElements()) {
				Object key = enumeration.nextElement();
				Object value = UIManager.get(key);
				if (value instanceof Font) {
					Font base = (Font) value;
					UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JFrame frame = new JFrame();
		frame.setPreferredSize(new Dimension(200, 100));
		// The demo list has no series selected, so its series and folder path stay null.
		frame.getContentPane().add(new FileDnDList());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * 選択中のシリーズが変更された場合に通知されます。
	 * 
	 * @param series
	 *            新しく選択されたシリーズ。<code>null</code>の場合はリストを無効にします。
	 */
	void selectionChanged(SeriesImpl series) {
		// The new series is stored and the list is emptied even when the series is null; in that
		// case the list is disabled and the folder path keeps its previous value.
		this.series = series;
		
		// リストをクリアする。
		DefaultListModel listModel = (DefaultListModel) getModel();
		listModel.removeAllElements();

		if (series == null) {
			setEnabled(false);
			return;
		}
		setEnabled(true);

		// With an ID of 12, the path is IOUtils.FOLDER_SERIES followed by "12//".
		dirPath = String.format("%1$s%2$s%3$s", IOUtils.FOLDER_SERIES, series.getID(), "//");

		// Series内のファイルリストの更新
		{
			String[] files = series.getFiles();
			if (files == null) {
				files = new String[0];
			}
			LOGGER.fine("items.length=" + files.length);

			// リストに追加
			final int n = files.length;
			// Names are added in the order the series returns them; sorting happens only after an
			// import.
			for(int i=0; i<n; i++) {
				listModel.addElement(files[i]);
			}
		}
	}

	/**
	 * ファイル名のリスト表示をカスタマイズ。
	 */
	private class FileListCellRenderer implements ListCellRenderer {
		/**
		 * One opaque label is reused for every cell and reconfigured on each call, with its
		 * colours following the list's selection state.
		 */
		private final JLabel label = new JLabel();

		public FileListCellRenderer() {
			label.setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			// 選択状態/未選択状態でフォアグラウンド/バックグラウンドを設定する。
			if (isSelected) {
				label.setBackground(list.getSelectionBackground());
				label.setForeground(list.getSelectionForeground());
			} else {
				label.setBackground(list.getBackground());
				label.setForeground(list.getForeground());
			}

			// ファイルのアイコンと名前を表示する。
			if (value instanceof String) {
				// The icon comes from the resolved file, and only the last path component is shown
				// as the text.
				File file = new File(dirPath + (String) value);
				label.setIcon(ComponentUtilities.getIcon(file));
				label.setText(file.getName());
			} else {
				label.setIcon(null);
				label.setText(null);
			}

			return label;
		}
	}

	private static class FileTransferable implements Transferable {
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

	/**
	 * リストをクリアします。
	 */
	void clear() {
		((DefaultListModel) getModel()).clear();
	}
}
