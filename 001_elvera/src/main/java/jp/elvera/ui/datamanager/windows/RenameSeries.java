/*
 * Document-modal dialog that renames one active series of a platform. The caller sets the
 * platform, then the table model, then the selected row; column 0 gives the series ID and column 1
 * the current name. The platform's displayed series names are loaded first and checked on each key
 * release, which keeps OK disabled for an empty or taken name. OK writes the new name through the
 * series DAO and closes the dialog; Cancel and Escape only close it.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SeriesDao;
import jp.elvera.framework.ui.TabReplacedDocument;

//TODO window=のようなバラバラなメソッドをsetupメソッドにまとめる
@SuppressWarnings("serial")
//TODO DialogにRenameWindowを合併
public class RenameSeries extends JDialog {

	/**
	 * Only main uses this field, for its standalone window.
	 */
	private static RenameSeries window;

	/**
	 * ロガー
	 */
	private static final Logger LOGGER = Logger.getLogger(RenameSeries.class.getName());

	/**
	 * タイトルです。
	 */
	private static final String DIALOG_TITLE = "Rename Series";

	private JPanel basePanel;
	private JButton cancelButton;
	private JButton okButton;
	private JLabel seriesLabel;
	private JTextField seriesText;
	private JPanel upperPanel;
	private JPanel lowerPanel;
	private String seriesName;
	private TableModel seriesModel;
	private String platformID;

	/**
	 * changeButtonsEnabled switches between these two tooltips.
	 */
	private final String TOOLTIP_OK = "Input new name.";
	private final String TOOLTIP_NG = "Duplicate name. Try another one.";
	/**
	 * Starts as an empty array, so the duplicate check works before any names are loaded.
	 */
	private Object[] activeSeriesNames;

	private InputMap inputMap;
	/**
	 * Links the Escape keystroke in the input map to the cancel action in the action map.
	 */
	private final String inputMapKey = "close-by-escape";

	/**
	 * Filled by setSelectedRow. The ID goes into the update's WHERE clause; the name is used only
	 * for the title and the initial text.
	 */
	private Object selectedSeriesID;
	private Object selectedSeriesName;

	static {
		// TODO リリース時にコメントアウト
		LOGGER.setLevel(Level.ALL);
	}

	/**
	 * Main method to display this JDialog
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				window = new RenameSeries(null, "PL1");
				window.setLocationRelativeTo(null);
				window.setVisible(true);
			}
		});
	}

	public void setSeriesModel(TableModel model){
		seriesModel = model;
	}

	/**
	 * setSeriesModel must be called first, otherwise seriesModel is null and this throws
	 * NullPointerException. The title gains the old name, as in "Rename Series - [S1]". No name
	 * check runs here, so OK stays disabled until a key is released.
	 */
	public void setSelectedRow(int row){
		this.selectedSeriesID = seriesModel.getValueAt(row, 0);
		this.selectedSeriesName = seriesModel.getValueAt(row, 1);

		this.setTitle(this.getTitle() + " - [" + selectedSeriesName + "]");
		this.seriesText.setText(selectedSeriesName.toString());
	}

	/**
	 * Reloads the active names for this platform so that later duplicate checks use its list.
	 */
	public void setPlatformID(String platformID) {
		this.platformID = platformID;
		getDisplayedSeriesNames();
	}

	/**
	 * @return the seriesName
	 */
	public String getSeriesName() {
		return seriesName;
	}

	/**
	 * initialize must run before setPlatformID, because it resets activeSeriesNames to an empty
	 * array and would wipe names loaded earlier.
	 */
	public RenameSeries(JFrame parent, String platformID) {
		super(parent, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		initialize();

		setPlatformID(platformID);
		getDisplayedSeriesNames();
	}

	private void initialize() {

		activeSeriesNames = new Object[0];
		setLocationRelativeTo(null);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		//ペイン設定

		{
			basePanel = new JPanel();
			BorderLayout basePanelLayout = new BorderLayout();
			basePanel.setLayout(basePanelLayout);
			getContentPane().add(basePanel, BorderLayout.CENTER);
			basePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			{
				upperPanel = new JPanel();
				basePanel.add(upperPanel, BorderLayout.CENTER);
				upperPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				{
					seriesLabel = new JLabel();
					upperPanel.add(seriesLabel);
					seriesLabel.setText("Series Name");
				}
				{
					seriesText = new JTextField(10);
					upperPanel.add(seriesText);
					seriesText.setToolTipText(TOOLTIP_OK);
					seriesText.setDocument(new TabReplacedDocument());
					// Enter clicks OK, which does nothing while OK is disabled. The check runs on
					// key release, so it sees the text after the key has changed it.
					seriesText.addKeyListener(new KeyListener() {

						@Override
						public void keyPressed(KeyEvent e) {
							if (e.getKeyCode() == KeyEvent.VK_ENTER) {
								okButton.doClick();
							}
						}

						@Override
						public void keyReleased(KeyEvent e) {
							changeButtonsEnabled();
						}

						@Override
						public void keyTyped(KeyEvent e) {

						}
					});
				}
			}
			{
				lowerPanel = new JPanel();
				BoxLayout lowerPanelLayout = new BoxLayout(lowerPanel,
						javax.swing.BoxLayout.X_AXIS);
				lowerPanel.setLayout(lowerPanelLayout);
				basePanel.add(lowerPanel, BorderLayout.SOUTH);
				lowerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				lowerPanel.add(Box.createHorizontalGlue());
				{
					okButton = new JButton("OK");
					lowerPanel.add(okButton);
					okButton.setToolTipText(TOOLTIP_OK);
					okButton.setEnabled(false);
					okButton.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent evt) {
							// Reads the text at click time, then closes the dialog even when
							// renameSeries skipped the update.
							seriesName = seriesText.getText();
							renameSeries();
							closeDialog();
						}
					});
				}
				lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
				{
					cancelButton = new JButton("Cancel");
					lowerPanel.add(cancelButton);
					cancelButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							closeDialog();
						}
					});
				}
			}
		}

		{
			// 閉じるコンポーネントの追加（inputMap）
			inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			// Escape works anywhere in the focused window and routes through the Cancel button's
			// click.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), inputMapKey);
			getRootPane().getActionMap().put(inputMapKey,
					new AbstractAction("Cancel") {
						@Override
						public void actionPerformed(ActionEvent e) {
							cancelButton.doClick();
						}
					});

		}
	}

	/*
	 * 表示されているシリーズの名前を取得します
	 */
	private void getDisplayedSeriesNames() {
		// Reset before the query, so the previous platform's names do not survive a failed load.
		activeSeriesNames = new Object[0];
		final SeriesDao dao = DaoFactory.createSeriesDao();
		try {
			dao.open();
			activeSeriesNames = dao.selectDisplaySeriesNames(platformID);
		} finally {
			dao.close();
		}

		LOGGER.finer("activeSeriesNames=" + activeSeriesNames);
		for (Object o : activeSeriesNames) {
			LOGGER.finer(">" + o);
		}
	}

	/**
	 * Uses an exact, case-sensitive match against the loaded names, so "S1" is blocked but "s1" is
	 * not. Both the field and OK get the tooltip that explains why.
	 */
	private void changeButtonsEnabled() {
		final String seriesName = seriesText.getText();
		if (seriesName.length() == 0) {
			okButton.setEnabled(false);
			return;
		}
		boolean exist = false;
		for (Object o : activeSeriesNames) {
			if (seriesName.equals(o)) {
				exist = true;
				break;
			}
		}
		okButton.setEnabled(!exist);
		if (exist) {
			seriesText.setToolTipText(TOOLTIP_NG);
			okButton.setToolTipText(TOOLTIP_NG);
		} else {
			seriesText.setToolTipText(TOOLTIP_OK);
			okButton.setToolTipText(TOOLTIP_OK);
		}
	}

	/**
	 * windowを閉じるメソッドです。
	 */
	private void closeDialog() {
		// 閉じるアクションです。
		this.setVisible(false);
		this.dispose();
	}

	/*
	 * set SeriesName = 'XXX' where PlatformID = 'XXX' and
	 * SeriesID = 'XXX' and ActiveFlag = 1
	 */
	private void renameSeries() {

		// XXX チェック (OKで来てるからここではするきはない?)
		// seriesNameがnullなら
		if (platformID == null || platformID.length() == 0) {
			// Skips the update silently when the platform ID or the new name is missing or empty.
			return;
		}
		if (seriesName == null || seriesName.length() == 0) {
			return;
		}

		// escape single quotes for the SQL literals
		final Object[] updateData = new Object[1];
		// A name such as it's becomes SeriesName = 'it''s'.
		updateData[0] = "SeriesName = '" + seriesName.replace("'", "''") + "'";
		LOGGER.fine("updateData=" + Arrays.deepToString(updateData));

		final Object[] whereClause = new Object[3];
		whereClause[0] = "PlatformID ='" + platformID.replace("'", "''") + "'";
		// String.valueOf turns an unset selectedSeriesID into the text "null".
		whereClause[1] = "SeriesID ='" + String.valueOf(selectedSeriesID).replace("'", "''") + "'";
		// Only the active row of this series in this platform is updated.
		whereClause[2] = "ActiveFlag =1";
		LOGGER.fine("whereClause=" + Arrays.deepToString(whereClause));

		final SeriesDao dao = DaoFactory.createSeriesDao();
		try {
			dao.open();
			dao.updateData(updateData, whereClause);
		} finally {
			dao.close();
		}
		LOGGER.fine("updated successfully");
	}
}
