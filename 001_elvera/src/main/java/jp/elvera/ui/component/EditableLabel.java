/*
 * Label that turns into a text field for editing. A double click on the text, or holding the mouse
 * button on it for two seconds, shows the field with its text selected. Pressing Enter or moving
 * focus away copies the field's text back and shows the label again. An optional icon sits on the
 * left with a configurable gap. One Handler object serves as action, mouse and focus listener, and
 * its timer and editStarted flag carry the press state between mouse events.
 */
package jp.elvera.ui.component;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * ダブルクリック、あるいは、2秒ボタン押下で編集可能になるラベル.
 */
public class EditableLabel extends JComponent implements SwingConstants {

	private static final long serialVersionUID = -2441080601470271296L;

	/**
	 * How long, in milliseconds, a press must be held before editing starts.
	 */
	private static final int DELAY_MILLI_SECONDS = 2000;

	private final JLabel labelForIcon;

	private final JLabel labelForText;

	private final JTextField textField;

	private String text = "";

	/**
	 * Applied as the icon label's right padding, and the constructor uses this default of 4.
	 */
	private int iconTextGap = 4;

	private boolean editable = false;

	/**
	 * Created lazily by getHandler and returned by all three create methods, so one object holds
	 * the shared press state.
	 */
	private Handler handler;

	protected MouseListener mouseListener;

	protected ActionListener actionListener;

	protected FocusListener focusListener;

	/**
	 * Holds whichever of labelForText and textField is showing, always in its WEST region.
	 */
	private final JPanel innerPanel;

	/**
	 * コンストラクタ
	 *
	 * @param text
	 * @param icon
	 */
	public EditableLabel(final String text, final Icon icon) {
		setLayout(new BorderLayout());
		this.text = text;
		this.labelForIcon = new JLabel(icon);
		add(this.labelForIcon, BorderLayout.WEST);
		// デフォルトのgapは4
		this.labelForIcon.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, this.iconTextGap));

		this.innerPanel = new JPanel(new BorderLayout());
		add(this.innerPanel, BorderLayout.CENTER);

		// The field is not added to the panel yet; setEditable(true) places it.
		this.textField = new JTextField(text);
		this.textField.setVisible(false);

		this.labelForText = new JLabel(text, JLabel.LEADING);
		this.innerPanel.add(this.labelForText, BorderLayout.WEST);

		// The mouse listener goes on the text label only, so presses on the icon never start
		// editing; the action and focus listeners go on the field.
		this.actionListener = createActionListener();
		addActionListener(this.actionListener);
		this.mouseListener = createMouseListener();
		this.labelForText.addMouseListener(this.mouseListener);
		this.focusListener = createFocusListener();
		this.textField.addFocusListener(this.focusListener);

	}

	/**
	 * コンストラクタ
	 *
	 * @param text
	 */
	public EditableLabel(final String text) {
		this(text, null);
	}

	/**
	 * コンストラクタ
	 *
	 * @param image
	 */
	public EditableLabel(final Icon image) {
		this(null, image);
	}

	/**
	 * コンストラクタ
	 */
	public EditableLabel() {
		this("", null);
	}

	/**
	 * アクセサ
	 *
	 * @return editable
	 */
	public boolean isEditable() {
		return this.editable;
	}

	/**
	 * セッタ
	 *
	 * @param b
	 */
	public void setEditable(final boolean b) {
		this.editable = b;

		// BorderLayout lays out one component per region, so adding the field or label to WEST
		// makes it the one placed there, and the visibility flags keep the other from showing.
		if (b) {
			this.innerPanel.add(this.textField, BorderLayout.WEST);
			this.textField.setVisible(true);
			this.labelForText.setVisible(false);
			// With all text selected, typing replaces the old value.
			this.textField.requestFocusInWindow();
			this.textField.selectAll();
		} else {
			this.innerPanel.add(this.labelForText, BorderLayout.WEST);
			this.textField.setVisible(false);
			this.labelForText.setVisible(true);
		}
		repaint();
		revalidate();
	}

	/**
	 * actionListneerの作成
	 *
	 * @return actionListener
	 */
	protected ActionListener createActionListener() {
		return getHandler();
	}

	/**
	 * マウスリスナーの作成
	 *
	 * @return mouseListener
	 */
	protected MouseListener createMouseListener() {
		return getHandler();
	}

	/**
	 * createFocusListener.
	 *
	 * @return focusListener
	 */
	protected FocusListener createFocusListener() {
		return getHandler();
	}

	private Handler getHandler() {
		if (this.handler == null) {
			this.handler = new Handler();
		}
		return this.handler;

	}

	/**
	 * アクセサ
	 *
	 * @return text
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * セッタ
	 *
	 * @param text
	 */
	public void setText(final String text) {
		final String oldValue = this.text;
		this.text = text;
		// The property change fires before the children change; both children are updated, so the
		// next edit starts from this text.
		firePropertyChange("text", oldValue, text);
		this.labelForText.setText(text);
		this.textField.setText(text);
	}

	/**
	 * アクセサ
	 *
	 * @return image
	 */
	public Icon getIcon() {
		return this.labelForIcon.getIcon();
	}

	/**
	 * セッタ
	 *
	 * @param icon
	 */
	public void setIcon(final Icon icon) {
		this.labelForIcon.setIcon(icon);
	}

	/**
	 * アクセサ
	 *
	 * @return disabledIcon
	 */
	public Icon getDisabledIcon() {
		return this.labelForIcon.getDisabledIcon();
	}

	/**
	 * セッタ
	 *
	 * @param disabledIcon
	 */
	public void setDisabledIcon(final Icon disabledIcon) {
		this.labelForIcon.setDisabledIcon(disabledIcon);
	}

	/**
	 * アクセサ
	 *
	 * @return iconTextGap
	 */
	public int getIconTextGap() {
		return this.iconTextGap;
	}

	/**
	 * セッタ
	 *
	 * @param iconTextGap
	 */
	public void setIconTextGap(final int iconTextGap) {
		this.iconTextGap = iconTextGap;
		this.labelForIcon.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, this.iconTextGap));
	}

	/**
	 * actionListenerの追加
	 *
	 * @param l
	 */
	public void addActionListener(final ActionListener l) {
		// Listeners attach to the text field, so they fire on Enter while editing, not on clicks
		// on the label.
		this.textField.addActionListener(l);
	}

	/**
	 * actionListenerの削除
	 *
	 * @param l
	 */
	public void removeActionListener(final ActionListener l) {
		this.textField.removeActionListener(l);
	}

	/**
	 * getActionListeners
	 *
	 * @return textField.getActionListeners
	 */
	public ActionListener[] getActionListeners() {
		return this.textField.getActionListeners();
	}

	public class Handler implements ActionListener, FocusListener, MouseListener {


		/**
		 * Single-shot timer for the two-second hold, replaced on each press that starts one.
		 */
		private Timer timer = null;

		/**
		 * Set from a press, or from a double click that opened editing, until release, exit or the
		 * end of the edit; while it is set, presses start no timer and double clicks do nothing.
		 */
		private boolean editStarted = false;

		@Override
		public void actionPerformed(final ActionEvent e) {
			endEdit();
		}

		@Override
		public void mouseClicked(final MouseEvent e) {
			if (e.getClickCount() == 2) {
				if (this.editStarted) {
					//2秒マウスが押されたことにより編集を開始したときはアクションを行わない
					return;
				}
				stopTimer();
				this.editStarted = true;
				EditableLabel.this.setEditable(true);
			}

		}

		@Override
		public void mouseEntered(final MouseEvent e) {
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			// Leaving the label cancels a pending hold.
			stopTimer();
			this.editStarted = false;
		}

		@Override
		public void mousePressed(final MouseEvent e) {

			if (this.editStarted) {
				return;
			}
			this.editStarted = true;
			//2秒ボタンを押していた時に編集開始
			this.timer = new Timer(DELAY_MILLI_SECONDS, new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Release or exit clears the flag, so a hold that is cut short never opens the
					// field.
					if (!Handler.this.editStarted) {
						return;
					}
					EditableLabel.this.setEditable(true);
				}

			});
			this.timer.setRepeats(false);
			this.timer.start();
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			this.editStarted = false;
			stopTimer();
		}

		@Override
		public void focusGained(final FocusEvent e) {
		}

		@Override
		public void focusLost(final FocusEvent e) {
			endEdit();
		}

		/**
		 * 編集を終了する.
		 */
		private void endEdit() {
			// Runs on Enter and on focus loss; setText pushes the typed text to the label and
			// fires the text property change before the field is hidden.
			stopTimer();
			this.editStarted = false;
			EditableLabel.this.setText(EditableLabel.this.textField.getText());
			EditableLabel.this.setEditable(false);
		}

		/**
		 * タイマーを止める.
		 */
		private void stopTimer() {
			if (this.timer != null) {
				this.timer.stop();
			}
		}

	}


	/**
	 * Demo that shows the label below a plain JLabel and JTextField for comparison.
	 */
	public static void main(final String[] args) {
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		final JPanel container = new JPanel();
		container.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		frame.getContentPane().add(container);

		container.add(new JLabel("普通のJLabel"));
		container.add(new JTextField("普通のTextField"));

		container.add(new EditableLabel("編集可能"));

		frame.pack();
		frame.setVisible(true);
	}
}
