/*
 * Builds a window that lists a series' flag columns with a check box, name and type, shows sample
 * values of the selected column read from the first sample's zipped data file, and writes the
 * edited list back to the series. The flag definition table model is the shared store: the
 * selection listener, the type combo box, loading a flag set, OK and the save-as-flag-set dialog
 * all read or write its row vectors. The table is filled only when the window opens, and selecting
 * its first row triggers the first value read. The owner frame is disabled while this window is up
 * and re-enabled when it closes, is cancelled or finishes saving. Saving to the series and saving
 * a named flag set run in SwingWorkers, with the mouse interceptor shown until their done method
 * runs on the event thread.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.IFlagSetDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.model.FlagColumn;
import jp.elvera.model.FlagSet;
import jp.elvera.model.FlagType;
import jp.elvera.model.FormatModel;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.component.IconFrame;
import jp.elvera.ui.component.UnEditableTableModel;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * FlagColumn編集ダイアログ。<br>
 */
public class EditFlagColumnsWindow extends IconFrame {
	/**
	 * Shared by the file reader and both workers to record failures before they are rethrown or
	 * shown in a dialog.
	 */
	private static final Logger LOGGER = Logger.getLogger(EditFlagColumnsWindow.class.getName());

	/**
	 * Column order fixes the model indexes used throughout: 0 is the check box Boolean, 1 the
	 * FlagColumn itself, 2 its FlagType and 3 its sequence number, which stays in the model but is
	 * removed from the view.
	 */
	private static final String[] FLAG_DEFINITION_TABLE_HEADERS = new String[] { " ", "Name", "Type", "Seq" };

	/**
	 * Disabled in the constructor and re-enabled by returnFocusToOwner, so the owner frame accepts
	 * no input while this window is open.
	 */
	private final Frame owner;
	/**
	 * Read by fillFlagDefinitionTable and readFlagValues and replaced by SaveFlagsWorker; both the
	 * read of its flag column list and the replacement cast it to SeriesImpl.
	 */
	private final ISeries series;
	/** フラグ定義のテーブル */
	private final DefaultTableModel flagDefinitionTableModel = new FlagDefinitionTableModel(
			FLAG_DEFINITION_TABLE_HEADERS);
	/** フラグ種別のコンボボックス */
	private final ComboBoxModel<FlagType> flagTypeComboBoxModel = new DefaultComboBoxModel<>(FlagType.values());
	/** フラグ値のテーブル */
	private final DefaultTableModel flagValueTableModel = new UnEditableTableModel();
	/** 現在のFlag Setとして保存をするアクション */
	private final Action saveAsFlagSetAction = new SaveAsFlagSetAction();

	/** 選択中の{@link FlagColumn} */
	private FlagColumn selectedFlag;
	/** ポップアップメニュー */
	private final JPopupMenu popup = new JPopupMenu();

	/** フラグ値を表示する行数の上限 */
	private static final int DISPLAY_FLAG_THRESHOLD = 500;
	/** Flagを選択可能な上限 */
	private static final int CHECKED_FLAG_THRESHOLD = 4;

	/** フラグ定義のテーブル */
	private final DefaultTable flagDefinitionTable = new DefaultTable(flagDefinitionTableModel);

	/**
	 * インスタンスを生成する。<br>
	 * 
	 * @param owner 親ウィンドウ
	 * @param series {@link ISeries}
	 */
	EditFlagColumnsWindow(Frame owner, ISeries series) {
		owner.setEnabled(false);
		setTitle("Edit Flag Columns");
		this.owner = owner;
		this.series = series;
		// Builds components only; the flag table stays empty until WindowHandler.windowOpened
		// fills it.
		initialize();
	}

	/**
	 * 初期化する。<br>
	 */
	private void initialize() {
		setLayout(new BorderLayout());
		/*
		 * センター
		 */
		JPanel centerPanel = new JPanel();
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		/*
		 * 左側。フラグ定義一覧
		 */
		JScrollPane westScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		westScrollPane.setViewportView(flagDefinitionTable);
		flagDefinitionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		flagDefinitionTable.setColumnSelectionAllowed(false);
		// Runs on every model change, including the update event fired after loading a flag set,
		// so the save action always tracks whether any row's check is true; each addRow fires an
		// INSERT, which re-pins the check column width.
		flagDefinitionTableModel.addTableModelListener(e -> {
			if (TableModelEvent.INSERT == e.getType()) {
				// 幅を固定
				fixColumnWidth(flagDefinitionTable.getColumnModel());
			}
			/*
			 * 保存ボタンの活性制御。
			 * 何れかのFlagをチェックした場合のみ活性化する。
			 */
			saveAsFlagSetAction.setEnabled(flagDefinitionTableModel.getDataVector().stream()
					.anyMatch(v -> (boolean) v.get(0)));
		});
		// Intermediate events while the selection is adjusting are ignored, a negative row means
		// nothing is selected, and the view index is converted so the read uses the model's row
		// order.
		flagDefinitionTable.getSelectionModel().addListSelectionListener(e -> {
			if (e.getValueIsAdjusting()) {
				return;
			}
			int selectedRow = flagDefinitionTable.getSelectedRow();
			if (selectedRow < 0) {
				return;
			}
			onSelectTableRow(flagDefinitionTable.convertRowIndexToModel(selectedRow));
		});
		/*
		 * 右側
		 */
		JPanel eastPanel = new JPanel(new BorderLayout());
		// 上部
		JPanel eastNorthPanel = new JPanel();
		eastPanel.add(eastNorthPanel, BorderLayout.NORTH);
		eastNorthPanel.setLayout(new BoxLayout(eastNorthPanel, BoxLayout.Y_AXIS));
		// ラベル
		JLabel typeLabel = new JLabel("Type:");
		eastNorthPanel.add(typeLabel);
		typeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// コンボボックス
		JComboBox<FlagType> comboBox = new JComboBox<>(flagTypeComboBoxModel);
		eastNorthPanel.add(comboBox);
		comboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Item events arrive for both the deselected and the newly selected item, so the row's
		// type is written twice and the last write leaves the new type. The table value is what OK
		// and Save as Flag Set later read; readFlagValues takes the type from the combo box model
		// itself.
		comboBox.addItemListener(e -> {
			if (null == selectedFlag) {
				return;
			}
			int selectedRow = flagDefinitionTable.getSelectedRow();
			if (selectedRow < 0) {
				return;
			}
			// コンボボックスの変更をテーブルに反映した上で、フラグ値一覧を更新する
			flagDefinitionTableModel.setValueAt(e.getItem(),
					flagDefinitionTable.convertRowIndexToModel(selectedRow), 2);
			fillFlagValueTable();
		});
		// ラベル
		JLabel valuesLabel = new JLabel("Values:");
		eastNorthPanel.add(valuesLabel);
		valuesLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// 下部
		JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		eastPanel.add(scrollPane, BorderLayout.CENTER);
		scrollPane.setViewportView(new DefaultTable(flagValueTableModel));
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		/*
		 * センター
		 */
		SpringLayout layout = new SpringLayout();
		centerPanel.setLayout(layout);
		// Both halves meet at the panel's horizontal centre with a 5 pixel gap on each side, so
		// each takes half the width; the east panel copies the west pane's top and bottom so both
		// columns share one height.
		layout.putConstraint(SpringLayout.NORTH, westScrollPane, 10, SpringLayout.NORTH, centerPanel);
		layout.putConstraint(SpringLayout.EAST, westScrollPane, -5, SpringLayout.HORIZONTAL_CENTER, centerPanel);
		layout.putConstraint(SpringLayout.SOUTH, westScrollPane, 0, SpringLayout.SOUTH, centerPanel);
		layout.putConstraint(SpringLayout.WEST, westScrollPane, 0, SpringLayout.WEST, centerPanel);
		layout.putConstraint(SpringLayout.NORTH, eastPanel, 0, SpringLayout.NORTH, westScrollPane);
		layout.putConstraint(SpringLayout.EAST, eastPanel, 0, SpringLayout.EAST, centerPanel);
		layout.putConstraint(SpringLayout.SOUTH, eastPanel, 0, SpringLayout.SOUTH, westScrollPane);
		layout.putConstraint(SpringLayout.WEST, eastPanel, 5, SpringLayout.HORIZONTAL_CENTER, centerPanel);
		centerPanel.add(eastPanel);
		centerPanel.add(westScrollPane);
		/*
		 * SOUTH
		 */
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Flag Setを使用するトグルボタン
		JToggleButton useFlagSetButton = new JToggleButton(new UseFlagSetAction());
		panel.add(useFlagSetButton);
		// Flag Set読み込みメニュー
		popup.add(new JMenu("Load from Flag Set"));
		// Flag Setとしての保存メニュー
		popup.add(new JMenuItem(saveAsFlagSetAction));
		popup.addSeparator();
		// Flag Setの管理メニュー
		popup.add(new JMenuItem(new ManageFlagSetsAction()));
		panel.add(Box.createHorizontalGlue());
		panel.add(new JButton(new OkAction()));
		panel.add(new JButton(new CancelAction()));
		popup.addPopupMenuListener(new PopupMenuListener() {
			/** {@inheritDoc} 
			 */
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Nothing
			}

			/** {@inheritDoc} 
			 */
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// ポップアップタブのトグル選択を解除
				useFlagSetButton.setSelected(false);
			}

			/** {@inheritDoc} 
			 */
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				// Nothing
			}
		});
		// Escキーでクローズできるようにする
		FrameworkComponentUtilities.makeClosableWithEscapeKey(this);
		// One handler serves both listener kinds; only window open and close methods are
		// overridden, so focus events fall to WindowAdapter's empty defaults.
		WindowHandler windowHandler = new WindowHandler();
		addWindowListener(windowHandler);
		addWindowFocusListener(windowHandler);
	}

	/**
	 * テーブルの{@link TableColumnModel}のチェックボタン列の幅を固定する。<br>
	 * 
	 * @param model {@link TableColumnModel}
	 */
	private void fixColumnWidth(TableColumnModel model) {
		// Pinning minimum, maximum, preferred and current width to 32 pixels keeps the check box
		// column from being resized by the user or by auto-resize.
		TableColumn c = model.getColumn(0);
		c.setPreferredWidth(32);
		c.setWidth(32);
		c.setMaxWidth(32);
		c.setMinWidth(32);
	}

	/**
	 * テーブルの行選択時の処理。<br>
	 * 
	 * @param row 選択されたテーブル行のインデックス
	 */
	private void onSelectTableRow(int row) {
		// Column 1 holds the FlagColumn object and column 2 the row's current type, which can
		// differ from the FlagColumn's own type after a combo box edit or a loaded flag set.
		setSelectedFlag((FlagColumn) flagDefinitionTableModel.getValueAt(row, 1),
				(FlagType) flagDefinitionTableModel.getValueAt(row, 2));
	}

	/**
	 * 選択した{@link FlagColumn}を変更する。<br>
	 * 
	 * @param newFlag 新しいFlag
	 * @param type フラグ種別
	 */
	private void setSelectedFlag(FlagColumn newFlag, FlagType type) {
		// Assigned before the combo box changes, so the item listener, which returns early while
		// selectedFlag is null, writes to the newly selected row; the value table is rebuilt here
		// even when the type is unchanged and no item event fires.
		this.selectedFlag = newFlag;
		flagTypeComboBoxModel.setSelectedItem(type);
		fillFlagValueTable();
	}

	/**
	 * {@link FlagColumn}テーブルを更新する。<br>
	 */
	private void fillFlagDefinitionTable() {
		// Resetting the data vector clears every row; the Seq column removed below leaves the view
		// only, so index 3 stays readable by isValidFlagCount and OkAction.
		flagDefinitionTableModel.setDataVector(new Object[][] {}, FLAG_DEFINITION_TABLE_HEADERS);
		((SeriesImpl) series).getFlagColumnList().forEach(
				fc -> flagDefinitionTableModel.addRow(new Object[] { fc.isSelected(), fc, fc.getType(), fc.getSeq() }));
		/*
		 * Seq列を非表示にする。
		 */
		TableColumnModel tcm = flagDefinitionTable.getColumnModel();
		tcm.removeColumn(tcm.getColumn(3));
		// Selecting row 0 fires the selection listener, which loads that flag's type and values;
		// with no flag columns nothing is selected and the value table stays empty.
		if (0 < flagDefinitionTableModel.getRowCount()) {
			flagDefinitionTable.setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * {@link FlagColumn}のフラグ値テーブルを更新する。<br>
	 */
	private void fillFlagValueTable() {
		// The TreeMap yields rows sorted by sample ID as strings, so an ID of 10 comes before an
		// ID of 9.
		List<Object[]> rows = new ArrayList<>();
		readFlagValues().forEach((k, v) -> rows.add(new Object[] { k, v }));
		flagValueTableModel.setDataVector(rows.toArray(new Object[][] {}), new String[] { "ID", "Value" });
	}

	/**
	 * データファイルからフラグ値を読み込む。<br>
	 *
	 * @return フラグ値の{@link Map}（key:サンプルID、value:フラグ値【数字の場合は{@link Float}】）
	 */
	private Map<String, Object> readFlagValues() {
		// Keyed by the ID column; a repeated ID overwrites the earlier value, so each ID appears
		// once.
		Map<String, Object> values = new TreeMap<>();
		/*
		 * IDを取得する。
		 * Flag Columnは先頭サンプルの属するものから引く。
		 */
		ISample sample = series.getSamples()[0];
		// Only the first sample is read: its ID names both the format looked up here and the zip
		// file opened below, and a missing format yields an empty map.
		FormatModel formatModel = FormatModel.getInstance(sample.getID()); // フォーマット情報
		if (null == formatModel) {
			return values;
		}
		int headerRow = formatModel.getHeaderRow(); // ヘッダー行
		int dataRow = formatModel.getDataRow(); // データ開始行
		// サンプル名は測定IDのカラム、フラグ値は対象のフラグカラムから取得する
		int flagColumn = 0; // フラグカラムのカラムインデックス
		int measurementColumn = 0; // サンプル名カラムのカラムインデックス
		// Without a header line, the measurement ID and the flag name are 1-based column numbers,
		// so a measurement ID of "3" gives index 2; with a header, both indexes are set when the
		// header line is reached.
		if (headerRow <= 0) {
			measurementColumn = Integer.parseInt(formatModel.getMeasurementID()) - 1;
			flagColumn = Integer.parseInt(selectedFlag.getName()) - 1;
		}
		/*
		 * zipからデータファイルを取り出す。
		 */
		BufferedReader br = null;
		// The path is FOLDER_SAMPLE, then a folder named by the sample ID, then the ID plus
		// ".zip", joined with the platform separator.
		String zipFilename = String.join(File.separator, IOUtils.FOLDER_SAMPLE, sample.getID(), sample.getID() + ".zip");
		try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilename)))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Entries ending in .info are skipped; every other entry is read as tab-separated
				// text and its rows merge into the same map.
				if (entry.getName().endsWith(".info")) {
					continue;
				}
				// The reader wraps the zip stream, which is positioned at the current entry's
				// data, so readLine returns null at that entry's end and the outer loop moves on.
				br = new BufferedReader(new InputStreamReader(in));
				int count = 0; // 処理した行数
				String line;
				while ((line = br.readLine()) != null) {
					count++;
					if (count < headerRow || (headerRow <= 0 && count < dataRow)) {
						continue;
					}
					String[] columns = line.split("\t");
					if (count == headerRow) {
						// ヘッダー部の場合はカラムインデックスを取得する
						flagColumn = ArrayUtils.indexOf(columns, selectedFlag.getName());
						measurementColumn = ArrayUtils.indexOf(columns, formatModel.getMeasurementID());
					} else {
						// Rows too short to hold the ID column are dropped entirely, while rows
						// that only lack the flag column are kept with an empty string value.
						if (columns.length <= measurementColumn) {
							// 正常なデータでない可能性のある行は無視
							continue;
						}
						Object value = null; // フラグ値
						if (flagColumn < columns.length) {
							// The type comes from the combo box, so the values reflect the current
							// selection; a type other than the two handled leaves the value null.
							switch ((FlagType) flagTypeComboBoxModel.getSelectedItem()) {
							case CATEGORICAL:
								value = columns[flagColumn];
								break;
							case NUMERICAL:
								try {
									value = Float.parseFloat(columns[flagColumn]);
								} catch (NumberFormatException e) {
									// ファイルの値がおかしい場合は文字列として扱う
									value = columns[flagColumn];
								}
								break;
							default:
								break;
							}
						} else {
							/*
							 * フラグカラムインデックスがカラム数を超える場合は空文字とする。
							 */
							value = "";
						}
						values.put(columns[measurementColumn], value);
					}
					if (DISPLAY_FLAG_THRESHOLD == count - headerRow) {
						// 読み込める件数の上限に達したら読み込みを終わる
						break;
					}
				} // データファイルの行ループ
			} // Zipエントリループ
		} catch (FileNotFoundException e) {
			// Both failures are logged with the file name and rethrown unchecked, so they surface
			// on the event thread instead of as an empty table.
			LOGGER.log(Level.SEVERE, zipFilename + " not found.", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, zipFilename + " is incorrect.", e);
			throw new RuntimeException(e);
		} finally {
			// The reader is closed here because it is declared outside the try; the zip stream
			// itself is closed by try-with-resources.
			IOUtils.close(br);
		}
		return values;
	}

	/**
	 * ウィンドウの表示処理。<br>
	 */
	void showWindow() {
		// Fixed 500 by 400 size; a null relative component centres the window on the screen.
		setSize(500, 400);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/** ownerにフォーカスを返す。<br>
	 * 
	 */
	private void returnFocusToOwner() {
		// Re-enables the owner disabled by the constructor and brings it forward; reached from
		// window closing, window closed, Cancel and a successful OK.
		owner.setEnabled(true);
		owner.toFront();
	}

	/**
	 * {@link FlagColumn}の選択数が上限を超えていないかを判定する。<br>
	 * @return 有効ならtrue
	 */
	private boolean isValidFlagCount() {
		// TableModelからFlagColumnリストを再構築
		List<FlagColumn> list = flagDefinitionTableModel.getDataVector().stream()
				.map(v -> new FlagColumn( //
						((((FlagColumn) v.get(1)).getName())), //
						v.get(2) == FlagType.NUMERICAL, //
						(boolean) v.get(0), //
						((int) v.get(3)))) //
				.collect(Collectors.toList());
		// Rows are rebuilt so the check comes from column 0 of the table, not from the FlagColumn
		// in column 1; exactly four checked rows is valid, five is not.
		return CHECKED_FLAG_THRESHOLD >= list.parallelStream().filter(FlagColumn::isSelected).count();
	}

	/**
	 * {@link FlagColumn}の選択数が上限を超えている旨のダイアログを表示する。<br>
	 */
	private void showInvalidFlagCountDialog() {
		// The message text matches CHECKED_FLAG_THRESHOLD of 4, so both change together.
		JOptionPane.showMessageDialog(this, "You can only select up to four flags.", "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * フラグ定義テーブルのモデル。<br>
	 * チェック列のみ編集可能。
	 */
	private final class FlagDefinitionTableModel extends DefaultTableModel {
		/**
		 * コンストラクタ
		 * 
		 * @param columnNames カラム名リスト
		 */
		FlagDefinitionTableModel(Object[] columnNames) {
			// Starts with zero rows; fillFlagDefinitionTable adds them.
			super(columnNames, 0);
		}

		/** {@inheritDoc} 
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the check box column is edited in place; the type changes through the combo
			// box, and name and sequence are read-only.
			return 0 == column;
		}
	}

	/**
	 * この機能に関する{@link WindowAdapter}
	 * 
	 */
	private final class WindowHandler extends WindowAdapter {

		/** {@inheritDoc} 
		 */
		@Override
		public void windowOpened(WindowEvent e) {
			// Filling on open rather than in the constructor means the first selection and value
			// read happen once the window is showing.
			fillFlagDefinitionTable();
		}

		/** {@inheritDoc} 
		 */
		@Override
		public void windowClosed(WindowEvent e) {
			returnFocusToOwner();
		}

		/** {@inheritDoc} 
		 */
		@Override
		public void windowClosing(WindowEvent e) {
			// Runs when the user closes the window from its frame, so the owner is usable again
			// even if the window is only hidden rather than disposed.
			returnFocusToOwner();
		}
	}

	/**
	 * "Flag Set…"アクション。<br>
	 * ポップアップを表示し、Flag Setの選択UIを提供する。<br>
	 */
	private final class UseFlagSetAction extends AbstractAction {
		UseFlagSetAction() {
			super("Flag Set" + new String(Character.toChars(8230)));
		}

		/** {@inheritDoc} 
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			/*
			 * Flag Setの読み込みメニューを更新する。
			 */
			JMenu menu = (JMenu) popup.getSubElements()[0];
			// The submenu is emptied and refilled from the DAO on every click, so sets saved or
			// deleted since the last click appear; it is disabled when the store holds none, and a
			// DAO failure is logged and rethrown before the popup is shown.
			menu.removeAll();
			try (IFlagSetDao dao = DaoFactory.createFlagSetDao()) {
				dao.open();
				dao.list().forEach(fs -> menu.add(new JMenuItem(new LoadFlagSetAction(fs))));
				menu.setEnabled(0 < menu.getItemCount());
			} catch (Exception ex) {
				String message = "Failed to load Flag Sets.";
				LOGGER.log(Level.SEVERE, message, ex);
				throw new RuntimeException(message, ex);
			}
			/*
			 * ポップアップを表示する。
			 */
			JToggleButton button = (JToggleButton) e.getSource();
			// A negative y equal to the popup's preferred height places the popup directly above
			// the button's top edge.
			popup.show(button, 0, -popup.getPreferredSize().height);
		}
	}

	/**
	 * Flag Setを読み込むアクション。<br>
	 */
	private final class LoadFlagSetAction extends AbstractAction {
		/**
		 * The flag set applied when this menu item is chosen; its name is the item's label.
		 */
		private final FlagSet fs;

		/**
		 * インスタンスを生成する。<br>
		 * 
		 * @param fs {@link FlagSet}
		 */
		LoadFlagSetAction(FlagSet fs) {
			super(fs.getName());
			this.fs = fs;
		}

		/** {@inheritDoc} 
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Editing the data vector directly fires no TableModelEvent, so an update event is
			// fired at the end to show the new checks and types.
			Vector<Vector> vectors = flagDefinitionTableModel.getDataVector();
			// いったんすべてのフラグをリセットする。
			vectors.forEach(v -> v.set(0, false));
			// Every check is cleared before this test, so a null flag set leaves all rows
			// unchecked.
			if (null == fs) {
				// フラグ未選択
				return;
			}
			/*
			 * 新しく選択されたFlagSetに含まれるFlagColumnの「選択中」チェックをすべてtrueにする。
			 */
			fs.getItems().forEach(item -> vectors.stream()
					.filter(v -> StringUtils.equals(item.getName(), ((FlagColumn) v.get(1)).getName())).forEach(v -> {
								// 選択
								v.set(0, true);
								// タイプを上書き
								v.set(2, item.getType());
							}));
			// Items are matched to rows by name only; names with no matching row are ignored, and
			// rows not in the set stay unchecked with their current type. The guard avoids firing
			// an update over an empty range.
			if (0 < flagDefinitionTableModel.getRowCount()) {
				flagDefinitionTableModel.fireTableRowsUpdated(0, flagDefinitionTableModel.getRowCount() - 1);
			}
			int selectedRow = flagDefinitionTable.getSelectedRow();
			if (0 <= selectedRow) {
				// Re-selecting the current row pushes its possibly overwritten type into the combo
				// box and reloads the value table for it.
				onSelectTableRow(flagDefinitionTable.convertRowIndexToModel(selectedRow));
			}
		}
	}

	/**
	 * FlagSetを管理するアクション。<br>
	 *
	 */
	private final class ManageFlagSetsAction extends AbstractAction {
		/**
		 * インスタンスを生成する。<br>
		 */
		ManageFlagSetsAction() {
			super("Manage Flag Sets" + new String(Character.toChars(8230)));
		}

		/** {@inheritDoc} 
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Flag Set管理ウィンドウを開く
			new ManageFlagSetWindow(EditFlagColumnsWindow.this).showWindow();
		}
	}

	/**
	 * Flag Setを保存するアクション。<br>
	 * 選択数が上限内であれば{@link SaveAsFlagSetDialog}を開く。<br>
	 */
	private final class SaveAsFlagSetAction extends AbstractAction {
		/**
		 * インスタンスを生成する。<br>
		 */
		SaveAsFlagSetAction() {
			// Starts enabled, but the table model listener disables it on any model event while no
			// row is checked, including when the table is first filled.
			super("Save as Flag Set" + new String(Character.toChars(8230)));
		}

		/** {@inheritDoc} 
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The count is checked before the dialog opens, so a set is named only while at most
			// four flags are checked.
			if (!isValidFlagCount()) {
				showInvalidFlagCountDialog();
				return;
			}
			// pack sizes the dialog to its components before it is centred on the screen.
			JDialog dialog = new SaveAsFlagSetDialog();
			dialog.pack();
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}
	}

	/**
	 * OKボタン押下時のアクション
	 */
	private final class OkAction extends AbstractAction {
		/**
		 * インスタンスを生成する。<br>
		 */
		OkAction() {
			super("OK");
		}

		/** {@inheritDoc} 
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!isValidFlagCount()) {
				// FlagColumnの選択数が上限を超えている場合はやめる。
				showInvalidFlagCountDialog();
				return;
			}
			// The interceptor stays up until SaveFlagsWorker.done hides it; the invalid-count path
			// above returns before it is shown.
			FrameworkComponentUtilities.showMouseInterceptor(EditFlagColumnsWindow.this);
			// TableModelからFlagColumnリストを再構築
			List<FlagColumn> list = flagDefinitionTableModel.getDataVector().stream()
					.map(v -> new FlagColumn( //
							((((FlagColumn) v.get(1)).getName())), //
							v.get(2) == FlagType.NUMERICAL, //
							(boolean) v.get(0), //
							((int) v.get(3)))) //
					.collect(Collectors.toList());
			// Every row goes to the worker, checked or not, keeping each flag's sequence number
			// from the hidden column 3 and turning its column 2 type into a NUMERICAL boolean.
			new SaveFlagsWorker(list).execute();
		}
	}

	/**
	 * Cancelボタン押下時のアクション: 保存せずに閉じる。
	 */
	private final class CancelAction extends AbstractAction {
		/**
		 * インスタンスを生成する。<br>
		 */
		CancelAction() {
			super("Cancel");
		}

		/** {@inheritDoc} 
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Hides the window without writing anything to the series; the table edits stay only
			// in this window's model.
			EditFlagColumnsWindow.this.setVisible(false);
			returnFocusToOwner();
		}
	}

	/**
	 * フラグの保存処理。<br>
	 * 非同期で実行される。<br>
	 */
	private final class SaveFlagsWorker extends SwingWorker<Void, Void> {
		private final List<FlagColumn> flagColumnList;

		/**
		 * インスタンスを生成する。<br>
		 * 
		 * @param flagColumnList {@link FlagColumn}リスト
		 */
		SaveFlagsWorker(List<FlagColumn> flagColumnList) {
			this.flagColumnList = flagColumnList;
		}

		/** {@inheritDoc} 
		 */
		@Override
		protected Void doInBackground() throws Exception {
			((SeriesImpl) series).replaceFlagColumnList(flagColumnList);
			return null;
		}

		/** {@inheritDoc} 
		 */
		@Override
		protected void done() {
			// get rethrows a failure from doInBackground wrapped in ExecutionException; only on
			// success is the window hidden and the owner re-enabled, so after an error the user
			// can retry or cancel.
			try {
				get();
				EditFlagColumnsWindow.this.setVisible(false);
				returnFocusToOwner();
			} catch (InterruptedException e) {
				LOGGER.log(Level.SEVERE, "Failed to save flags", e);
				JOptionPane.showMessageDialog(EditFlagColumnsWindow.this,
						"Failed to save flag settings.",
						"Saving Process Was Interrupted", JOptionPane.ERROR_MESSAGE);
			} catch (ExecutionException e) {
				LOGGER.log(Level.SEVERE, "Failed to save flags", e);
				// An OutOfMemoryError from the background save gets its own dialog; other causes
				// get the generic message.
				if (e.getCause() instanceof OutOfMemoryError) {
					OutOfMemoryErrorDialog.showDialog(EditFlagColumnsWindow.this,
							"There is not enough memory to save flags.");
					return;
				}
				JOptionPane.showMessageDialog(EditFlagColumnsWindow.this,
						"Failed to save flag settings.",
						"An Error Occurs", JOptionPane.ERROR_MESSAGE);
			} finally {
				// Runs on every outcome, matching the showMouseInterceptor call in OkAction.
				FrameworkComponentUtilities.hideMouseInterceptor();
			}
		}
	}

	/**
	 * Flag Setの保存ダイアログ。<br>
	 *
	 */
	private final class SaveAsFlagSetDialog extends JDialog {
		/**
		 * Save starts disabled and is enabled by the name field's key listener only while the text
		 * is not blank.
		 */
		private final Action saveAction = new SaveAction();
		/**
		 * Resolves to the dialog's own nested CancelAction, which disposes the dialog, not the
		 * window-level CancelAction of the same name.
		 */
		private final Action cancelAction = new CancelAction();
		private JTextField nameField;

		/**
		 * インスタンスを生成する。<br>
		 */
		SaveAsFlagSetDialog() {
			super(EditFlagColumnsWindow.this, "Save as Flag Set");
			initialize();
		}

		/**
		 * 初期化する。<br>
		 */
		private void initialize() {
			Container container = getContentPane();
			container.setLayout(new BorderLayout());
			/*
			 * North
			 */
			JPanel northPanel = new JPanel();
			container.add(northPanel, BorderLayout.NORTH);
			northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
			northPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
			// ラベル
			northPanel.add(new JLabel("Name:"));
			northPanel.add(Box.createHorizontalStrut(10));
			// テキストフィールド
			nameField = new JTextField(20);
			northPanel.add(nameField);
			nameField.addKeyListener(new KeyAdapter() {
				/** {@inheritDoc} 
				 */
				@Override
				public void keyReleased(KeyEvent e) {
					// Checked on key release so the text already includes the typed character;
					// text set without a key event leaves the action unchanged.
					saveAction.setEnabled(StringUtils.isNotBlank(((JTextField) e.getSource()).getText()));
				}
			});
			/*
			 * SOUTH
			 */
			JPanel southPanel = new JPanel();
			container.add(southPanel, BorderLayout.SOUTH);
			// ボタン
			southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
			southPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			southPanel.add(Box.createHorizontalGlue());
			JButton saveButton = new JButton(saveAction);
			southPanel.add(saveButton);
			// デフォルトボタンに設定
			SaveAsFlagSetDialog.this.getRootPane().setDefaultButton(saveButton);
			southPanel.add(new JButton(cancelAction));
			// Escキーでクローズできるようにする
			FrameworkComponentUtilities.makeClosableWithEscapeKey(this);
		}

		/**
		 * 保存アクション
		 *
		 */
		private final class SaveAction extends AbstractAction {
			/**
			 * インスタンスを生成する。<br>
			 */
			public SaveAction() {
				super("Save");
				setEnabled(false);
			}

			/** {@inheritDoc} 
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				String name = nameField.getText();
				try (IFlagSetDao dao = DaoFactory.createFlagSetDao()) {
					dao.open();
					// An existing set with the same name asks for confirmation, and any result
					// other than 0, the OK option, aborts before anything is saved; this DAO is
					// closed when the try ends and the worker opens its own.
					if (dao.list().stream().anyMatch(fs -> StringUtils.equals(fs.getName(), name))
							&& 0 != JOptionPane.showConfirmDialog(SaveAsFlagSetDialog.this,
									String.format("\"%1$s\" already exists.\nAre you sure you want to overwrite?", name),
									"Saving Flag Set",
									JOptionPane.OK_CANCEL_OPTION)) {
						// 同一名のFlag Setが存在し、上書きを許可しなかった場合は何もしない
						return;
					}
				} catch (Exception ex) {
					String message = "Failed to load Flag Sets.";
					LOGGER.log(Level.SEVERE, message, ex);
					throw new RuntimeException(message, ex);
				}
				// Shown after the name check, so a declined overwrite returns without the
				// interceptor; SaveFlagSetWorker.done hides it.
				FrameworkComponentUtilities.showMouseInterceptor(SaveAsFlagSetDialog.this);
				// 選択中のFlagColumnからFlagSet.Itemリストを構築する
				List<FlagSet.Item> items = flagDefinitionTableModel.getDataVector().stream().filter(v -> (boolean) v.get(0))
						.map(v -> new FlagSet.Item(((FlagColumn) v.get(1)).getName(), (FlagType) v.get(2)))
						.collect(Collectors.toList());
				// Only checked rows become items, each with its name and the type currently in
				// column 2.
				new SaveFlagSetWorker(name, items).execute();
			}
		}

		/**
		 * キャンセルアクション
		 *
		 */
		private final class CancelAction extends AbstractAction {
			/**
			 * インスタンスを生成する。<br>
			 */
			public CancelAction() {
				super("Cancel");
			}

			/** {@inheritDoc} 
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hides and disposes only this dialog; the flag columns window stays open.
				setVisible(false);
				dispose();
			}
		}

		/**
		 * Flag Setの保存処理。<br>
		 * 非同期で実行される。
		 *
		 */
		private final class SaveFlagSetWorker extends SwingWorker<Void, Void> {
			private final String name;
			private final List<FlagSet.Item> items;

			/**
			 * インスタンスを生成する。<br>
			 * 
			 * @param name Flag Set名
			 * @param items {@link FlagSet.Item}リスト
			 */
			SaveFlagSetWorker(String name, List<FlagSet.Item> items) {
				this.name = name;
				this.items = items;
			}

			/** {@inheritDoc} 
			 */
			@Override
			protected Void doInBackground() throws Exception {
				// The set is built from the name and item list collected on the event thread, so
				// later table edits do not change what is saved.
				FlagSet fs = new FlagSet(name);
				fs.getItems().addAll(items);
				try (IFlagSetDao dao = DaoFactory.createFlagSetDao()) {
					dao.open();
					dao.save(fs);
					return null;
				}
			}

			/** {@inheritDoc} 
			 */
			@Override
			protected void done() {
				try {
					get();
					// On success the dialog closes; on failure it stays open with the entered name
					// so saving can be retried.
					SaveAsFlagSetDialog.this.setVisible(false);
					SaveAsFlagSetDialog.this.dispose();
				} catch (InterruptedException e) {
					LOGGER.log(Level.SEVERE, "Failed to save flag set", e);
					JOptionPane.showMessageDialog(SaveAsFlagSetDialog.this,
							"Failed to save flag set.",
							"Saving Process Was Interrupted", JOptionPane.ERROR_MESSAGE);
				} catch (ExecutionException e) {
					LOGGER.log(Level.SEVERE, "Failed to save flag set", e);
					// This error dialog is parented to the flag columns window, while the
					// interrupted case uses the save dialog.
					JOptionPane.showMessageDialog(EditFlagColumnsWindow.this,
							"Failed to save flag set.",
							"An Error Occurs", JOptionPane.ERROR_MESSAGE);
				} finally {
					// Hides the interceptor shown by SaveAction on every outcome.
					FrameworkComponentUtilities.hideMouseInterceptor();
				}
			}
		}
	}
}
