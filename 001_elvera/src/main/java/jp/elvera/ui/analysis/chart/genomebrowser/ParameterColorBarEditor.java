package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.ui.chart.DialogConstants;

import org.apache.commons.lang.Validate;

/**
 * A parameter color bar editor which can edit gradient of a parameter color
 * bar.
 * 
 * 
 */
public class ParameterColorBarEditor extends JComponent implements
		SwingConstants, DialogConstants {
	/** Margin around the editor and between the dialog and its parent. */
	private static final int MARGIN = 8;
	/** Dialog title. */
	private static final String DIALOG_TITLE = "Color Settings";
	/** The parameter combo box. */
	private final JComboBox parameterComboBox;
	/** The parameter color bar. */
	private final ParameterColorBar colorBar;
	/** Dialog. */
	private JDialog dialog;
	/** Return value. */
	private int returnValue;

	/**
	 * Creates a new parameter color bar editor for an dataset object and an
	 * initially selected parameter. Note that only the parameters which are
	 * visible and colored will be shown in the parameter combo box.
	 * 
	 * @throws IllegalArgumentException
	 *             if a required argument is null
	 * @param dataset
	 *            a dataset
	 * @param selectedParameter
	 *            an initial selected parameter
	 */
	public ParameterColorBarEditor(final IDataset dataset,
			final IParameter selectedParameter) {
		Validate.notNull(dataset, "dataset is null");
		Validate.notNull(selectedParameter, "selectedParameter is null");

		// Sets a border.
		this.setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN,
				MARGIN));

		// Creates a layout manager.
		this.setLayout(new BorderLayout());

		// Gets visible and colored parameters.
		final List<IParameter> parameterList = new ArrayList<IParameter>();
		// Only visible, colored parameters are offered. If none qualify, the combo box is empty.
		for (final IParameter parameter : dataset.getParameters()) {
			if (parameter.isVisible() && parameter.isColored()) {
				parameterList.add(parameter);
			}
		}

		// Creates a parameter combo box.
		this.parameterComboBox = new JComboBox(parameterList
				.toArray(new IParameter[0]));
		this.add(this.parameterComboBox, BorderLayout.NORTH);
		// The combo box is filled and selected before installListeners runs, so no item event
		// reaches the color bar here; the color bar gets the combo box's selection directly below.
		// A parameter that is not offered leaves the first offered one selected.
		this.parameterComboBox.setSelectedItem(selectedParameter);

		// Creates a parameter color bar.
		this.colorBar = new ParameterColorBar();
		this.add(this.colorBar, BorderLayout.CENTER);
		this.colorBar.setDataset(dataset);
		this.colorBar.setSelectedParameter((IParameter) this.parameterComboBox.getSelectedItem());
		// A preferred width of 1 leaves the dialog width to the combo box, and BorderLayout
		// stretches the bar to it. The height sets the bar's initial height.
		this.colorBar.setPreferredSize(new Dimension(1, 200));

		// Installs listeners.
		this.installListeners();
	}

	/**
	 * Creates a new parameter color bar editor for an dataset object and the
	 * first parameter. Note that only the parameters which are visible and
	 * colored will be shown in the parameter combo box.
	 * 
	 * @throws NullPointerException
	 *             if a required argument is null
	 * @throws ArrayIndexOutOfBoundsException
	 *             if the dataset does not have parameters
	 * @param dataset
	 *            a dataset
	 */
	public ParameterColorBarEditor(final IDataset dataset) {
		// This passes the first parameter whether or not it is visible or colored; one that is not
		// offered leaves the combo box and the color bar at the first offered parameter.
		this(dataset, dataset.getParameters()[0]);
	}

	/**
	 * Adds an action listener which will be invoked when user clicks the
	 * &quot;Preview&quot; button.
	 * 
	 * @param l
	 *            an action listener
	 */
	public void addPreviewActionListener(final ActionListener l) {
		// listenerListにリスナーを追加。
		this.listenerList.add(ActionListener.class, l);
	}

	/**
	 * Removes an action listener.
	 * 
	 * @param l
	 *            an action listener
	 */
	public void removePreviewActionListener(final ActionListener l) {
		// listenerListからリスナーを削除。
		this.listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Installs listeners.
	 */
	private void installListeners() {
		// 各コンポーネントにリスナーを追加。

		// parameterComboBoxにItemListener（選択されたアイテムが切り替わった時に実行される）を追加。
		this.parameterComboBox.addItemListener(new ItemListener() {
			// Only SELECTED events are handled, so each change updates the color bar once rather
			// than also on deselection.
			@Override
			public void itemStateChanged(final ItemEvent e) {
				// parameterComboBoxで選択されたアイテムが切り替わった！
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// 選択状態になった時に実行。
					// 選択されたアイテムの取得。
					final IParameter parameter = (IParameter) e.getItem();

					// 選択されたアイテムをcolorBarのselectedParameterに格納。
					ParameterColorBarEditor.this.colorBar
							.setSelectedParameter(parameter);
				}
			}
		});
	}

	/**
	 * Returns the parameter that controls this color box.
	 * 
	 * @return parameter a color box parameter
	 */
	public IParameter getSelectedParameter() {
		// This returns null when the combo box has no items.
		return (IParameter) this.parameterComboBox.getSelectedItem();
	}

	/**
	 * Shows a dialog which contains this component. This method can be called
	 * from any threads.
	 * 
	 * @param parent
	 *            a parent component of the dialog
	 * @return the return value; 0 when saved, 1 when cancelled
	 */
	public int showDialog(final Component parent) {
		// スレッドがEDTかチェック。
		if (SwingUtilities.isEventDispatchThread()) {
			// EDTだったらdialogを表示。
			return this.privateShowDialog(parent);
		} else {
			// EDTでなければ、EDTで実行して終了を待つ。
			final int[] returnValue = new int[1];
			try {
				// invokeAndWait blocks this thread until the modal dialog closes on the EDT. The
				// array lets the Runnable hand the result back.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						returnValue[0] = ParameterColorBarEditor.this
								.privateShowDialog(parent);
					}
				});
			} catch (final InterruptedException ex) {
				Thread.currentThread().interrupt();
				return 1;
			} catch (final InvocationTargetException ex) {
				return 1;
			}
			return returnValue[0];
		}
	}

	/**
	 * 
	 * Shows a popup window at the given direction. This method can be called
	 * from any threads.
	 * 
	 * @param parent
	 *            a parent component of the dialog
	 * @param direction
	 *            a direction; the direction must be NORTH, EAST, SOUTH or WEST
	 * @return the return value; 0 when saved, 1 when cancelled
	 */
	public int showDialog(final Component parent, final int direction) {
		if (SwingUtilities.isEventDispatchThread()) {
			return this.privateShowDialog(parent, direction);
		} else {
			final int[] returnValue = new int[1];
			try {
				// invokeAndWait blocks this thread until the modal dialog closes on the EDT. The
				// array lets the Runnable hand the result back.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						returnValue[0] = ParameterColorBarEditor.this
								.privateShowDialog(parent, direction);
					}
				});
			} catch (final InterruptedException ex) {
				Thread.currentThread().interrupt();
				return 1;
			} catch (final InvocationTargetException ex) {
				return 1;
			}
			return returnValue[0];
		}
	}

	/**
	 * Shows a dialog which contains this component.
	 * 
	 * @param parent
	 *            a parent component of the dialog
	 * @return the return value; 0 when saved, 1 when cancelled
	 */
	private int privateShowDialog(final Component parent) {
		// privateのものはEDTから呼ばれる。
		// 「dialog」の作成。
		this.dialog = this.createDialog(parent);
		// WindowAdapterを追加（dialogが閉じられた時に実行される）。
		this.dialog.addWindowListener(new WindowAdapter() {
			// Closing from the title bar counts as cancel. DISPOSE_ON_CLOSE then hides the window,
			// which ends the blocking setVisible call.
			@Override
			public void windowClosing(final WindowEvent e) {
				// returnValueにキャンセルを示す1を格納。
				ParameterColorBarEditor.this.returnValue = 1;
			}
		});

		// 「returnValue」の初期化。
		this.returnValue = -1;

		// dialogが閉じられた時の挙動。
		this.dialog
				.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// dialogの表示。（閉じられるまで操作不可）
		this.dialog.setVisible(true);
		// 「dialog」の撤去。
		this.dialog.removeAll();
		// The modal setVisible call has returned by now. The field is cleared, so Save and Cancel
		// can only act while a dialog is shown.
		this.dialog.dispose();
		this.dialog = null;

		// 「returnValue」の返却。
		return this.returnValue;
	}

	/**
	 * 
	 * Shows a popup window at the given direction.
	 * 
	 * @param parent
	 *            a parent component of the dialog
	 * @param direction
	 *            a direction; the direction must be NORTH, EAST, SOUTH or WEST
	 * @return the return value; 0 when saved, 1 when cancelled
	 */
	private int privateShowDialog(final Component parent, final int direction) {
		// privateのものはEDTから呼ばれる。
		// 「dialog」の作成。
		this.dialog = this.createDialog(parent);
		// WindowAdapterを追加（dialogが閉じられた時に実行される）。
		this.dialog.addWindowListener(new WindowAdapter() {
			// Closing from the title bar counts as cancel, the same as the undirected dialog.
			@Override
			public void windowClosing(final WindowEvent e) {
				// returnValueにキャンセルを示す1を格納。
				ParameterColorBarEditor.this.returnValue = 1;
			}
		});

		// 「returnValue」の初期化。
		this.returnValue = -1;

		// dialogが閉じられた時の挙動。
		this.dialog
				.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// 新しい位置を示す変数の作成。
		Point newDialogLocation = null;
		// direction(NORTH,EAST,SOUTH,WEST)で場合分け。
		switch (direction) {
		// Offsets are relative to the parent's origin and use the size the dialog got from pack.
		// For example, with a parent 300 wide and a 200x150 dialog, NORTH gives (50, -158):
		// centred above with an 8 pixel gap.
		case NORTH:
			// 新しい位置の設定をする。
			newDialogLocation = new Point(
					((parent.getWidth() - this.dialog.getWidth()) / 2),
					(-this.dialog.getHeight() - MARGIN));
			break;
		case EAST:
			// 新しい位置の設定をする。
			newDialogLocation = new Point(
					(parent.getWidth() + MARGIN),
					((parent.getHeight() - this.dialog.getHeight()) / 2));
			break;
		case SOUTH:
			// 新しい位置の設定をする。
			newDialogLocation = new Point(
					((parent.getWidth() - this.dialog.getWidth()) / 2),
					(parent.getHeight() + MARGIN));
			break;
		case WEST:
			// 新しい位置の設定をする。
			newDialogLocation = new Point((-this.dialog.getWidth() - MARGIN),
					((parent.getHeight() - this.dialog.getHeight()) / 2));
			break;
		}

		// 「newDialogLocation」が空がチェック。
		if (newDialogLocation != null) {
			// 空じゃなかったら。
			SwingUtilities.convertPointToScreen(newDialogLocation, parent);
			// This replaces the centring done by setLocationRelativeTo. Any direction other than
			// the four leaves the centred position.
			this.dialog.setLocation(newDialogLocation);
		}

		// dialogの表示。（閉じられるまで操作不可）
		this.dialog.setVisible(true);
		// 「dialog」の撤去。
		this.dialog.removeAll();
		this.dialog.dispose();
		this.dialog = null;

		// 「returnValue」の返却。
		return this.returnValue;
	}

	/**
	 * Creates a new dialog.
	 * 
	 * @param parent
	 *            a parent component of the dialog
	 * @return a new dialog
	 */
	private JDialog createDialog(final Component parent) {
		// 各種パーツの作成。

		// dialogの作成。
		JDialog dialog;
		// parentを含むwindowがあるかどうかで場合分け。
		final Window window = SwingUtilities.windowForComponent(parent);
		// With no enclosing window, parent is cast to Frame, so parent must then be a Frame or
		// null. A null parent gives a dialog with no owner.
		if (window != null) {
			// windowがnullじゃない場合。
			// dialogを作成。
			dialog = new JDialog(window, DIALOG_TITLE,
					Dialog.ModalityType.DOCUMENT_MODAL);
		} else {
			// windowがnullの場合。
			// dialogを作成。
			dialog = new JDialog((Frame) parent, DIALOG_TITLE,
					Dialog.ModalityType.DOCUMENT_MODAL);
		}
		// JFrame / JDialog / JWindowで、UIManager と、そのルートペインが、共にウィンドウを装飾すべきなら、
		// 同じ外観のクロム（ボーダー・タイトルバー）を付与する／付与されたクロムを受け取る。
		if (JDialog.isDefaultLookAndFeelDecorated()) {
			// UIManager.getLookAndFeel().getSupportsWindowDecorations()を使って調べる。
			final boolean supportsWindowDecorations = UIManager
					.getLookAndFeel().getSupportsWindowDecorations();
			// The question-dialog decoration is applied only when decoration is on by default and
			// the current look and feel supports it.
			if (supportsWindowDecorations) {
				dialog.getRootPane().setWindowDecorationStyle(
						JRootPane.QUESTION_DIALOG);
			}
		}

		// dialogにBorderLayoutを設定。
		dialog.setLayout(new BorderLayout());
		// 本体のthisをdialogに貼り付け。
		dialog.add(this, BorderLayout.CENTER);

		// buttonPanelの作成。
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dialog.add(buttonPanel, BorderLayout.SOUTH);
		// PreviewActionを持ったbuttonの作成。
		buttonPanel.add(new JButton(new PreviewAction()));
		// SaveActionを持ったbuttonの作成。
		buttonPanel.add(new JButton(new SaveAction()));
		// CancelActionを持ったbuttonの作成。
		final Action cancelAction = new CancelAction();
		// The same action instance backs this button and the Escape key binding.
		final JButton cancelButton = new JButton(cancelAction);
		buttonPanel.add(cancelButton);
		// EscキーでCancelActionを実行するように登録。
		this.registerKeyboardAction(cancelAction,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// 各種パーツのレイアウトの決定。
		dialog.pack();
		// dialogの位置を決定。
		dialog.setLocationRelativeTo(parent);

		// 初期焦点をCancel Buttonに合わせる。（キーボードで操作可にする）
		cancelButton.requestFocusInWindow();
		// dialogを返却。
		return dialog;
	}

	/**
	 * A &quot;Preview&quot; action. Note that in spite of the name of this
	 * component, when the associated button is clicked, only action listeners
	 * are notified but do not change the value back to their original values.
	 * 
	 * 
	 */
	private class PreviewAction extends AbstractAction {

		public PreviewAction() {
			// 「Preview」の作成。
			super("Preview");
			// PreviewActionの説明文の作成。
			this.putValue(SHORT_DESCRIPTION,
					"Apply changes without closing this window.");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// listenerListに登録されているリスナーを取得。
			final Object[] listeners = ParameterColorBarEditor.this.listenerList
					.getListenerList();
			// インスタンスの宣言。
			ActionEvent event = null;
			// ループを回す。
			for (int i = listeners.length - 2; 0 <= i; i -= 2) {
				if (event == null) {
					// actionEvenntの初期化。
					event = new ActionEvent(ParameterColorBarEditor.this,
							e.getID(), e.getActionCommand(), e.getWhen(),
							e.getModifiers());
				}
				// リスナーを呼び出す。
				((ActionListener) listeners[(i + 1)]).actionPerformed(event);
			}
		}
	}

	/**
	 * A &quot;Save&quot; action.
	 * 
	 * 
	 */
	private class SaveAction extends AbstractAction {

		public SaveAction() {
			// 「Save」の作成。
			super("Save");
			// SaveActionの説明文の作成。
			this.putValue(SHORT_DESCRIPTION,
					"Apply changes and close this window.");
		}

		/**
		 * The result is stored before hiding, because hiding lets the blocked setVisible call
		 * return and read it.
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			// returnValueに保存を示す0を格納。
			ParameterColorBarEditor.this.returnValue = 0;
			// dialogが見えなくなる。
			ParameterColorBarEditor.this.dialog.setVisible(false);
		}
	}

	/**
	 * A &quot;Cancel&quot; action.
	 * 
	 * 
	 */
	private class CancelAction extends AbstractAction {

		public CancelAction() {
			// 「Cancel」の作成。
			super("Cancel");
			// CancelActionの説明文の作成。
			this.putValue(SHORT_DESCRIPTION,
					"Discard changes and close this window.");
			// initially selectedKeyをtrue（押されている）に変える。
			this.putValue(SELECTED_KEY, Boolean.TRUE);
		}

		/**
		 * This is also run by the Escape binding, on key release, while the dialog's window has
		 * focus.
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			// returnValueにキャンセルを示す1を格納。
			ParameterColorBarEditor.this.returnValue = 1;
			// dialogが見えなくなる。
			ParameterColorBarEditor.this.dialog.setVisible(false);
		}
	}
}
