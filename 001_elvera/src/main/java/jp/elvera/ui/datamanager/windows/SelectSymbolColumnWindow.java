/*
 * Lets the user choose which column of one platform serves as the gene name column. The
 * constructor loads the platform's GeneNameColumn list through a DAO, fills a combo box from it,
 * preselects the first flagged column, and records that index. If OK is pressed with a different
 * index, the chosen column alone is flagged, the list is written back, and the gene-name maps of
 * the series on that platform are refreshed. Cancel, Escape, or OK with no change only hide the
 * dialog. Because the dialog is modal, callers read isColumnSelectionChanged after showWindow
 * returns.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.model.PlatformImpl;
import jp.elvera.model.SeriesImpl;

/**
 * プラットフォームのシンボルカラムを選択するウィンドウ
 *
 */
public class SelectSymbolColumnWindow extends JDialog {
	private static final Logger LOGGER = Logger.getLogger(SelectSymbolColumnWindow.class.getName());

	/**
	 * ウィンドウコンポーネント
	 */
	private JButton okButton;
	private JButton cancelButton;
	private List<GeneNameColumn> list;
	private JComboBox comboBox;
	private final String platformID;

	private final String FRAME_TITLE = "Select Symbol Column";

	/**
	 * 初期化直後のコンボボックスの選択インデックス
	 */
	private final int initialSelectedIndex;

	/**
	 * @see #isColumnSelectionChanged()
	 */
	private boolean columnSelectionChanged;


	public SelectSymbolColumnWindow(Frame owner, String platformID) {
		super(owner, Dialog.ModalityType.DOCUMENT_MODAL);

		setTitle(FRAME_TITLE);

		this.platformID = platformID;
		// The list must be loaded before initialize, because the combo box is built from it.
		setColumnListFromDB(platformID);

		initialize();
		// Captured after initialize has preselected the flagged column, so the OK handler compares
		// against what the user first saw.
		initialSelectedIndex = comboBox.getSelectedIndex();
		columnSelectionChanged = false;
	}

	public void showWindow() {
		setSize(300, 140);
		setLocationRelativeTo(null);
		setVisible(true);
	}


	/**
	 * DBから指定プラットフォームの{@link GeneNameColumn}を取得する
	 * @param platformID String
	 */
	private void setColumnListFromDB(String platformID) {
		// The DAO is closed in finally, even when the query throws; list then stays null, and the
		// constructor fails when it builds the combo box.
		EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
		try {
			dao.open();
			list = dao.selectGeneNameColumnList(platformID);
		} finally {
			dao.close();
		}
	}

	/**
	 * ウィンドウ初期化
	 */
	private void initialize() {
		Container container = this.getContentPane();

		((JComponent) container).setBorder(new EmptyBorder(5, 8, 5, 8));
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

		JPanel panel = new JPanel();
		container.add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalStrut(5));
		JLabel label = new JLabel("Gene Name Column:");
		panel.add(label);
		panel.add(Box.createGlue());

		JPanel panel1 = new JPanel();
		container.add(panel1);
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
		panel1.add(Box.createGlue());
		// The combo box holds the same GeneNameColumn objects as list, so the OK handler can match
		// the selected item against the list entries.
		comboBox = new JComboBox(list.toArray(new GeneNameColumn[0]));
		// Only the first flagged column is preselected; if none is flagged, the combo box keeps
		// its default selection.
		for (GeneNameColumn column : list) {
			if (column.isGeneNameFlag()) {
				comboBox.setSelectedItem(column);
				break;
			}
		}
		// Capping the height at the preferred height stops the vertical BoxLayout from stretching
		// the combo box.
		comboBox.setMaximumSize(new Dimension(comboBox.getMaximumSize().width, comboBox
				.getPreferredSize().height));
		panel1.add(comboBox);

		container.add(Box.createVerticalStrut(5));

		JPanel panel2 = new JPanel();
		container.add(panel2);
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
		panel2.add(Box.createGlue());
		ActionListener actionListener = new MyActionAdapter();
		okButton = new JButton("OK");
		okButton.addActionListener(actionListener);
		panel2.add(okButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(actionListener);
		panel2.add(cancelButton);

		// Releasing Enter on the combo box triggers OK through doClick, so the same listener
		// handles it.
		this.comboBox.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					okButton.doClick();
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work whichever child has focus; it is
		// routed through the cancel button so the same listener hides the dialog.
		inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), inputMapKey);
		getRootPane().getActionMap().put(inputMapKey, new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButton.doClick();
			}
		});
	}

	/**
	 * ESCキーなどのキーバインド用
	 */
	private InputMap inputMap;
	private final String inputMapKey = "close-by-escape";

	/**
	 * OKボタンが押され、値が変更された場合はtrue
	 * @return boolean
	 */
	public boolean isColumnSelectionChanged() {
		return this.columnSelectionChanged;
	}

	/**
	 * ボタンアクションリスナ
	 *
	 */
	private class MyActionAdapter implements ActionListener {

		/**
		 * ボタンが実行されたときに呼ばれるメソッド
		 * @param e ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == okButton) {
				// Only indexes are compared, so reselecting the original column before OK counts
				// as no change and nothing is saved.
				if (initialSelectedIndex == comboBox.getSelectedIndex()) {
					LOGGER.fine("no changes");
				} else {
					columnSelectionChanged = true;

					// 新しく選択されたカラムに変更する
					Object selectedItem = comboBox.getSelectedItem();
					// Sets the flag on the column equal to the selection and clears it on every
					// other column, so the saved list has the new choice flagged.
					for (GeneNameColumn column : list) {
						if (column.equals(selectedItem)) {
							column.setGeneNameFlag(true);
						} else {
							column.setGeneNameFlag(false);
						}
					}

					// DBに保存する
					EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
					try {
						dao.open();
						dao.updateGeneNameColumnList(platformID, list);
					} finally {
						dao.close();
					}

					// Gene名Mapの変更を各シリーズに通知する
					SubioPlatform platform = SubioPlatform.getInstance();
					ISeriesManager seriesManager = platform.getSeriesManager();
					// The first series on this platform rebuilds its map through
					// geneNameMapChanged, and later series on the same platform receive that same
					// map; for example, with three matching series the map is built once and
					// shared twice.
					Map<String, String> geneNameMap = null;
					for (ISeries series : seriesManager) {
						// Each series must be a SeriesImpl and each platform a PlatformImpl, or
						// the casts throw ClassCastException.
						if (((SeriesImpl) series).getPlatformID().equals(platformID)) {
							PlatformImpl pl = (PlatformImpl) series.getPlatform();
							if (geneNameMap == null) {
								pl.geneNameMapChanged();
								geneNameMap = pl.getGeneNameMap();
							} else {
								pl.setGeneNameMap(geneNameMap);
							}
						}
					}
				}
			}
			// Every button path ends here. The dialog is hidden, not disposed, so the caller can
			// still read isColumnSelectionChanged.
			setVisible(false);
		}
	}

	// テスト用
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();
					// Uses the system look and feel; if that fails, the stack trace is printed and
					// the default look and feel stays.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 全フォントをメニューフォントに揃える
				Font menuFont = UIManager.getFont("Menu.font");
				// Replaces every Font default with the menu font's family, keeping each entry's
				// style and size.
				for (Enumeration e = UIManager.getDefaults().keys(); e.hasMoreElements();) {
					Object key = e.nextElement();
					Object value = UIManager.get(key);
					if (value instanceof Font) {
						Font base = (Font) value;
						UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base
								.getSize()));
					}
				}

				SelectSymbolColumnWindow window =
						new SelectSymbolColumnWindow(null,
								"PL11");
				window.showWindow();

			}
		});
	}

}
