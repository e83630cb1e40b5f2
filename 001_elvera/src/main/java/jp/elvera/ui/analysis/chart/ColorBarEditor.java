/*
 * Lets the user edit the upper, center (anchor) and lower values of an RGB color range through
 * three text fields beside a color bar, inside a document-modal dialog with Preview, Save and
 * Cancel buttons. The constructor copies the given range by reflection, so edits change only the
 * copy. Beans Binding ties each field to one property of that copy, and per-field validators keep
 * lower ≤ anchor ≤ upper, with every value positive in log scale. showDialog blocks until the
 * dialog is hidden and returns 0 after Save or 1 after Cancel, Escape or closing the window; the
 * caller then calls getModel, which re-reads the fields and falls back to the original range when
 * the input cannot be used. While a dialog is open, a listener on the platform preference copies
 * lower, middle and upper color changes into the copy, and it is removed once the dialog returns.
 */
package jp.elvera.ui.analysis.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.AbstractColorRange;
import jp.elvera.framework.model.IColorRange;
import jp.elvera.framework.model.RGBColorRange;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.preference.IPlatformPreference;
import jp.elvera.framework.preference.IPreferenceManager;
import jp.elvera.framework.ui.ScaleType;
import jp.elvera.framework.ui.chart.ColorBar;
import jp.elvera.framework.ui.chart.DialogConstants;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.ui.PreferenceWindow;

import org.apache.commons.lang.Validate;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.Validator;

/**
 * Implementing SwingConstants lets the direction switch use NORTH, EAST, SOUTH and WEST without
 * qualification.
 */
public class ColorBarEditor extends JComponent implements SwingConstants,
		DialogConstants {

	/** ロガー */
	private static final Logger LOGGER = Logger.getLogger(ColorBarEditor.class
			.getName());

	/** マージン */
	private static final int MARGIN = 8;

	/** ダイアログタイトル */
	private static final String DIALOG_TITLE = "Color Settings";

	/** カラーレンジクラス */
	private final AbstractColorRange model;

	/** オリジナル */
	private final IColorRange originalModel;

	/** 最小値 */
	private final float minValue;

	/** 最大値 */
	private final float maxValue;

	/** プレビューボタンアクション */
	private Action previewAction;

	/** 保存ボタンアクション */
	private Action saveAction;

	/** キャンセルボタンアクション */
	private Action cancelAction;

	/** 最大値のテキストフィールド */
	private final JTextField maxTextField;

	/** 中央値のテキストフィールド */
	private final JTextField centerTextField;

	/** 最小値のテキストフィールド */
	private final JTextField minTextField;

	/** ダイアログ */
	private JDialog dialog;

	/** リターン値 */
	private int returnValue;

	/** テキストフィールドのアクションリスナ */
	private TextFieldSubmitHandler textFieldSubmitHandler;

	/** プロパティ変更リスナ */
	private PropertyChangeListener listener;

	/**
	 * コンストラクタ
	 * 
	 * @param signal
	 *            信号種別
	 * @param model
	 *            カラーレンジ
	 * @param minValue
	 *            最小値
	 * @param maxValue
	 *            最大値
	 */
	public ColorBarEditor(final SignalKind signal,
			final IColorRange model, final float minValue, final float maxValue) {
		// 0. パラメータチェック
		Validate.notNull(signal, "signal is null");
		Validate.notNull(model, "model is null");
		Validate.isTrue(!Float.isNaN(minValue), "minValue is NaN");
		Validate.isTrue(!Float.isNaN(maxValue), "maxValue is NaN");
		// Equal bounds are accepted; only a reversed pair is rejected.
		Validate.isTrue(minValue <= maxValue, "maxValue < minValue");
		// Only RGBColorRange or a subclass passes, since the copy below looks up a seven-argument
		// constructor on the runtime class.
		Validate.isTrue(model instanceof RGBColorRange,
				"model is not RGBColorRange");

		/**
		 * モデルを複製する。
		 */
		try {
			// getConstructor finds public constructors only, and looking it up on the runtime
			// class lets a subclass keep its own type in the copy.
			final Constructor<?> constructor = model.getClass().getConstructor(
					float.class, Color.class, float.class, Color.class,
					ScaleType.class, float.class, Color.class);
			// Arguments go in the order lower value and color, upper value and color, scale type,
			// anchor value and color, the same order as the RGBColorRange constructor used in
			// getModel.
			this.model = (AbstractColorRange) constructor.newInstance(model
					.getLowerValue(), model.getLowerColor(), model
					.getUpperValue(), model.getUpperColor(), model
					.getScaleType(), model.getAnchorValue(), model
					.getAnchorColor());
		} catch (final SecurityException e) {
			// Every reflective failure is rethrown as IllegalArgumentException, so callers catch a
			// single exception type.
			throw new IllegalArgumentException(e);
		} catch (final NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		} catch (final IllegalArgumentException e) {
			throw new IllegalArgumentException(e);
		} catch (final InstantiationException e) {
			throw new IllegalArgumentException(e);
		} catch (final IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		} catch (final InvocationTargetException e) {
			// InvocationTargetException wraps an exception thrown inside the copied class's own
			// constructor.
			throw new IllegalArgumentException(e);
		}

		this.minValue = minValue;
		this.maxValue = maxValue;

		/**
		 * 入力値が不正な場合に返すため、オリジナルモデルの参照を保持しておく。
		 */
		originalModel = model;

		setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN,
				MARGIN));

		// Constraints place the title on top, the bar under it on the left, and the max, center
		// and min fields stacked to the bar's right, so the top field sits at the bar's upper end.
		final SpringLayout layout = new SpringLayout();
		setLayout(layout);

		final JLabel titleLabel = new JLabel(signal.toString());
		final ColorBar colorBar = new ColorBar(this.model);
		// The 25-pixel preferred size gives the bar its width; its height comes from the NORTH and
		// SOUTH constraints below, which stretch it from under the title to the bottom of
		// minTextField.
		colorBar.setPreferredSize(new Dimension(25, 25));
		maxTextField = new JTextField();
		maxTextField.setHorizontalAlignment(JTextField.RIGHT);
		centerTextField = new JTextField();
		centerTextField.setHorizontalAlignment(JTextField.RIGHT);
		minTextField = new JTextField();
		minTextField.setHorizontalAlignment(JTextField.RIGHT);

		add(titleLabel);
		layout.putConstraint(SpringLayout.NORTH, titleLabel, MARGIN,
				SpringLayout.NORTH, this);
		// The title is inset 4 * MARGIN = 32 px on both sides, and the fields' east edges are tied
		// to it, so everything shares that inset.
		layout.putConstraint(SpringLayout.WEST, titleLabel, 4 * MARGIN,
				SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.EAST, titleLabel, -4 * MARGIN,
				SpringLayout.EAST, this);

		add(colorBar);
		layout.putConstraint(SpringLayout.NORTH, colorBar, MARGIN,
				SpringLayout.SOUTH, titleLabel);
		layout.putConstraint(SpringLayout.WEST, colorBar, 0, SpringLayout.WEST,
				titleLabel);
		// Tying the bar's bottom to minTextField makes the bar span exactly the three stacked
		// fields.
		layout.putConstraint(SpringLayout.SOUTH, colorBar, 0,
				SpringLayout.SOUTH, minTextField);

		add(maxTextField);
		layout.putConstraint(SpringLayout.NORTH, maxTextField, 0,
				SpringLayout.NORTH, colorBar);
		layout.putConstraint(SpringLayout.WEST, maxTextField, MARGIN,
				SpringLayout.EAST, colorBar);
		layout
				.putConstraint(SpringLayout.EAST, maxTextField, 0,
						SpringLayout.EAST, titleLabel);

		add(centerTextField);
		layout.putConstraint(SpringLayout.NORTH, centerTextField, MARGIN,
				SpringLayout.SOUTH, maxTextField);
		layout.putConstraint(SpringLayout.WEST, centerTextField, MARGIN,
				SpringLayout.EAST, colorBar);
		layout.putConstraint(SpringLayout.EAST, centerTextField, 0,
				SpringLayout.EAST, titleLabel);

		add(minTextField);
		layout.putConstraint(SpringLayout.NORTH, minTextField, MARGIN,
				SpringLayout.SOUTH, centerTextField);
		layout.putConstraint(SpringLayout.WEST, minTextField, MARGIN,
				SpringLayout.EAST, colorBar);
		layout
				.putConstraint(SpringLayout.EAST, minTextField, 0,
						SpringLayout.EAST, titleLabel);

		// The container's own edges have no constraints, so its preferred size is set by hand:
		// seven margins of 8 plus the label and field heights, e.g. a 16 px label and 20 px fields
		// give 56 + 16 + 60 = 132, with a fixed width of 200.
		int height = 0;
		height += MARGIN;
		height += titleLabel.getPreferredSize().height;
		height += MARGIN;
		height += maxTextField.getPreferredSize().height;
		height += MARGIN;
		height += centerTextField.getPreferredSize().height;
		height += MARGIN;
		height += minTextField.getPreferredSize().height;
		height += MARGIN;
		height += MARGIN;
		height += MARGIN;
		setPreferredSize(new Dimension(200, height));

		bind();

		// This handler's body is empty, so attaching it changes nothing when the copy's properties
		// change.
		this.model.addPropertyChangeListener(new PropertyChangeHandler());
		// A double left click opens a PreferenceWindow; color changes that the platform preference
		// reports while a dialog is open reach the copy through the listener set up in
		// createDialog.
		colorBar.addMouseListener(new ColorBarMouseHandler());
		colorBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Beansバインディングする。
	 *
	 */
	@SuppressWarnings("unchecked")
	private void bind() {
		// Three READ_WRITE bindings tie upperValue, anchorValue and lowerValue of the copy to
		// maxTextField, centerTextField and minTextField.
		final BindingGroup bindingGroup = new BindingGroup();

		AutoBinding<AbstractColorRange, Float, JTextField, String> binding = null;
		Converter<Float, String> converter = null;
		Validator<Float> validator = null;
		BeanProperty<AbstractColorRange, Float> modelProperty = null;
		BeanProperty<JTextField, String> textFieldProperty = null;
		final AutoBinding.UpdateStrategy updateStrategy = AutoBinding.UpdateStrategy.READ_WRITE;

		modelProperty = BeanProperty
				.<AbstractColorRange, Float>create("upperValue");
		// This target property writes back only on Enter or focus loss, not on each keystroke; if
		// conversion throws or the validator returns a Result, the model keeps its previous value.
		textFieldProperty = BeanProperty
				.<JTextField, String>create("text_ON_ACTION_OR_FOCUS_LOST");
		binding = Bindings
				.createAutoBinding(updateStrategy, model, modelProperty,
						maxTextField, textFieldProperty);
		converter = new ValueConverter();
		binding.setConverter(converter);
		// Validators read the copy's current neighbouring values, e.g. with upper 10 and anchor 5,
		// committing 3 in the max field fails (3 < 5) and upperValue stays 10.
		validator = new UpperValueValidator();
		binding.setValidator(validator);
		bindingGroup.addBinding(binding);

		modelProperty = BeanProperty
				.<AbstractColorRange, Float>create("anchorValue");
		textFieldProperty = BeanProperty
				.<JTextField, String>create("text_ON_ACTION_OR_FOCUS_LOST");
		binding = Bindings
				.createAutoBinding(updateStrategy, model, modelProperty,
						centerTextField, textFieldProperty);
		converter = new ValueConverter();
		binding.setConverter(converter);
		validator = new AnchorValueValidator();
		binding.setValidator(validator);
		bindingGroup.addBinding(binding);

		modelProperty = BeanProperty
				.<AbstractColorRange, Float>create("lowerValue");
		textFieldProperty = BeanProperty
				.<JTextField, String>create("text_ON_ACTION_OR_FOCUS_LOST");
		binding = Bindings
				.createAutoBinding(updateStrategy, model, modelProperty,
						minTextField, textFieldProperty);
		converter = new ValueConverter();
		binding.setConverter(converter);
		validator = new LowerValueValidator();
		binding.setValidator(validator);
		bindingGroup.addBinding(binding);

		// With READ_WRITE, the first sync copies the model's values into the fields as formatted
		// text.
		bindingGroup.bind();
	}

	/**
	 * モデルを返す。
	 * 
	 * @return モデル
	 */
	public IColorRange getModel() {
		// Reads the field texts, not the bound copy, so text that was typed but not yet committed
		// by Enter or focus loss is still included.
		try {
			final ValueConverter c = new ValueConverter();

			// Parsing an empty or non-numeric field throws NumberFormatException, which sends
			// control to the catch below.
			final float upperValue = c.convertReverse(maxTextField.getText());
			float centerValue = c
					.convertReverse(centerTextField.getText());
			float lowerValue = c.convertReverse(minTextField.getText());

			// 対数スケールで正値でない場合は、変更を無視する。
			if (model.isLogScale()
					&& (upperValue <= 0 || centerValue <= 0 || lowerValue <= 0)) {
				return originalModel;
			}

			// Order is repaired by clamping downward from the upper value, which never changes:
			// upper 5, center 8, lower 9 gives center 5 and then lower 5.
			if (upperValue < centerValue) {
				centerValue = upperValue;
			}
			if (centerValue < lowerValue) {
				lowerValue = centerValue;
			}

			// A new RGBColorRange is returned rather than the bound copy, so later edits do not
			// reach a range the caller already holds; colors and scale come from the copy, so
			// preference color updates are included.
			return new RGBColorRange(lowerValue, model.getLowerColor(),
					upperValue, model.getUpperColor(), model.getScaleType(),
					centerValue, model.getAnchorColor());
		} catch (final NumberFormatException ignore) {
			// One unparsable field discards all three edits and returns the caller's original
			// instance.
			return originalModel;
		}
	}

	/**
	 * プレビューアクションリスナを追加する。
	 * 
	 * @param l
	 *            リスナ
	 */
	public void addPreviewActionListener(ActionListener l) {
		// Uses the listenerList inherited from JComponent; PreviewAction is the only code here
		// that fires these listeners.
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * プレビューアクションリスナを削除する。
	 * 
	 * @param l
	 *            リスナ
	 */
	public void removePreviewActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * 色設定ダイアログを表示する。
	 * 
	 * @param parent
	 *            親コンポーネント
	 * @return 保存時 0 / キャンセル時 1
	 */
	public int showDialog(final Component parent) {
		// On the event thread the modal dialog runs directly, and its nested event loop keeps the
		// UI responsive while it blocks.
		if (SwingUtilities.isEventDispatchThread()) {
			return privateShowDialog(parent);
		}

		// A one-element array lets the anonymous Runnable pass its result back, because captured
		// locals must be final.
		final int[] returnValue = new int[1];

		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					returnValue[0] = privateShowDialog(parent);
				}
			});
		} catch (InterruptedException ignore) {
			// Restores the interrupt flag and reports the interruption as a cancel.
			Thread.currentThread().interrupt();
			return 1;
		} catch (InvocationTargetException e) {
			// A failure inside the dialog code is logged with its cause and treated as a cancel.
			LOGGER.log(Level.WARNING, "color dialog failed", e.getCause());
			return 1;
		}

		return returnValue[0];
	}

	/**
	 * 色設定ダイアログを表示する。
	 * 
	 * @param parent
	 *            親コンポーネント
	 * @param direction
	 *            親コンポーネントから見た展開方向
	 * @return 保存時 0 / キャンセル時 1
	 */
	public int showDialog(final Component parent, final int direction) {
		// Same thread handling as the one-argument overload, but the dialog is placed beside the
		// parent in the given direction.
		if (SwingUtilities.isEventDispatchThread()) {
			return privateShowDialog(parent, direction);
		}

		final int[] returnValue = new int[1];

		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					returnValue[0] = privateShowDialog(parent, direction);
				}
			});
		} catch (InterruptedException ignore) {
			Thread.currentThread().interrupt();
			return 1;
		} catch (InvocationTargetException e) {
			LOGGER.log(Level.WARNING, "color dialog failed", e.getCause());
			return 1;
		}

		return returnValue[0];
	}

	/**
	 * A new dialog is built on each call, and this editor component is moved into it.
	 */
	private int privateShowDialog(Component parent) {
		dialog = createDialog(parent);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window counts as a cancel.
				returnValue = 1;
			}
		});

		// -1 is returned only if the dialog is hidden without Save, Cancel or a window close.
		returnValue = -1;
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Blocks here until Save or Cancel hides the dialog or the window is closed.
		dialog.setVisible(true);
		dialog.removeAll();
		dialog.dispose();
		dialog = null;

		// リスナを削除する。
		final SubioPlatform platform = SubioPlatform.getInstance();
		// Each level is null-checked, as in createDialog, so the preference listener stays
		// attached only while a dialog is open.
		if (platform != null) {
			final IPreferenceManager manager = platform.getPreferenceManager();
			if (manager != null) {
				final IPlatformPreference preference = manager
						.getPlatformPreference();
				if (preference != null) {
					preference.removePropertyChangeListener(listener);
				}
			}
		}

		return returnValue;
	}

	private int privateShowDialog(Component parent, int direction) {
		dialog = createDialog(parent);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				returnValue = 1;
			}
		});
		returnValue = -1;
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		Point offset = null;
		// Dialog sizes are valid here because createDialog has already packed the dialog.
		switch (direction) {
		case NORTH:
			// Example: for a parent 100 wide and a dialog 200 x 150, NORTH gives ((100 - 200) / 2,
			// -150 - 8) = (-50, -158) relative to the parent.
			offset = new Point((parent.getWidth() - dialog.getWidth()) / 2,
					-dialog.getHeight() - MARGIN);
			break;
		case EAST:
			offset = new Point(parent.getWidth() + MARGIN,
					(parent.getHeight() - dialog.getHeight()) / 2);
			break;
		case SOUTH:
			offset = new Point((parent.getWidth() - dialog.getWidth()) / 2,
					parent.getHeight() + MARGIN);
			break;
		case WEST:
			offset = new Point(-dialog.getWidth() - MARGIN,
					(parent.getHeight() - dialog.getHeight()) / 2);
			break;
		}
		// Any other direction leaves offset null, and the dialog keeps the centered location set
		// in createDialog.
		if (offset != null) {
			// The offset is in the parent's coordinates and is converted to a screen position for
			// setLocation.
			SwingUtilities.convertPointToScreen(offset, parent);
			dialog.setLocation(offset);
		}

		dialog.setVisible(true);
		dialog.removeAll();
		dialog.dispose();
		dialog = null;

		// リスナを削除する。
		final SubioPlatform platform = SubioPlatform.getInstance();
		if (platform != null) {
			final IPreferenceManager manager = platform.getPreferenceManager();
			if (manager != null) {
				final IPlatformPreference preference = manager
						.getPlatformPreference();
				if (preference != null) {
					preference.removePropertyChangeListener(listener);
				}
			}
		}

		return returnValue;
	}

	/**
	 * カラーレンジ詳細設定ダイアログを作成する。
	 * 
	 * @param parent
	 *            親コンポーネント
	 * @return JDialog
	 */
	private JDialog createDialog(Component parent) {
		final Window window = SwingUtilities.windowForComponent(parent);
		final JDialog dialog;
		if (window instanceof Frame) {
			// DOCUMENT_MODAL blocks input only to windows in the owner's document, and makes
			// setVisible(true) block until the dialog is hidden.
			dialog = new JDialog(window, DIALOG_TITLE,
					Dialog.ModalityType.DOCUMENT_MODAL);
		} else {
			dialog = new JDialog(window, DIALOG_TITLE,
					Dialog.ModalityType.DOCUMENT_MODAL);
		}
		// The decoration style is set only when the look and feel paints its own window frames.
		if (JDialog.isDefaultLookAndFeelDecorated()) {
			final boolean supportsWindowDecorations = UIManager
					.getLookAndFeel().getSupportsWindowDecorations();
			if (supportsWindowDecorations) {
				dialog.getRootPane().setWindowDecorationStyle(
						JRootPane.QUESTION_DIALOG);
			}
		}
		dialog.setLayout(new BorderLayout());
		// The same editor instance is re-parented into each new dialog, so its fields and bindings
		// carry over.
		dialog.add(this, BorderLayout.CENTER);
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dialog.add(buttonPanel, BorderLayout.SOUTH);

		// Actions are rebuilt for each dialog and act on the shared dialog field, which always
		// holds the current dialog.
		previewAction = new PreviewAction();
		JButton previewButton = new JButton(previewAction);
		buttonPanel.add(previewButton);

		saveAction = new SaveAction();
		JButton saveButton = new JButton(saveAction);
		buttonPanel.add(saveButton);

		// The Enter handler is created once, with the first dialog's Save button, and then kept;
		// since SaveAction works through the shared dialog field, clicking that button still saves
		// and hides the current dialog.
		if (textFieldSubmitHandler == null) {
			textFieldSubmitHandler = new TextFieldSubmitHandler(saveButton);
			maxTextField.addActionListener(textFieldSubmitHandler);
			centerTextField.addActionListener(textFieldSubmitHandler);
			minTextField.addActionListener(textFieldSubmitHandler);
		}

		cancelAction = new CancelAction();
		JButton cancelButton = new JButton(cancelAction);
		buttonPanel.add(cancelButton);

		// Releasing Escape anywhere in the focused window runs Cancel.
		registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(
				KeyEvent.VK_ESCAPE, 0, true),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Packing before positioning gives setLocationRelativeTo and the direction offsets real
		// sizes to use.
		dialog.pack();
		dialog.setLocationRelativeTo(parent);

		cancelAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
		cancelButton.requestFocusInWindow();

		final SubioPlatform platform = SubioPlatform.getInstance();
		if (platform != null) {
			final IPreferenceManager manager = platform.getPreferenceManager();
			if (manager != null) {
				final IPlatformPreference preference = manager
						.getPlatformPreference();
				if (preference != null) {
					// The listener is created once and reused, so the same instance can be removed
					// after each dialog.
					if (listener == null) {
						listener = new PropertyChangeListener() {
							public void propertyChange(PropertyChangeEvent evt) {
								final String propertyName = evt
										.getPropertyName();
								// lowerColor, middleColor and upperColor set the copy's lower,
								// anchor and upper colors; other property names are ignored.
								if ("lowerColor".equals(propertyName)) {
									model.setLowerColor((Color) evt.getNewValue());
								} else if ("middleColor".equals(propertyName)) {
									model.setAnchorColor((Color) evt.getNewValue());
								} else if ("upperColor".equals(propertyName)) {
									model.setUpperColor((Color) evt.getNewValue());
								}
							}
						};
					}

					preference.addPropertyChangeListener(listener);
				}
			}
		}

		return dialog;
	}

	private class PreviewAction extends AbstractAction {

		public PreviewAction() {
			super("Preview");
			putValue(Action.SHORT_DESCRIPTION,
					"Apply changes without closing this window.");
		}

		public void actionPerformed(ActionEvent e) {
			// The array holds class and listener pairs, so stepping back by two from the end
			// visits each ActionListener, last added first.
			Object[] listeners = listenerList.getListenerList();
			ActionEvent event = null;

			for (int i = listeners.length - 2; 0 <= i; i -= 2) {
				if (listeners[i] == ActionListener.class) {
					// A single event is built lazily, with this editor as its source rather than
					// the button, and shared by all listeners.
					if (event == null) {
						event = new ActionEvent(ColorBarEditor.this, e.getID(),
								e.getActionCommand(), e.getWhen(), e
										.getModifiers());
					}
					((ActionListener) listeners[i + 1]).actionPerformed(event);
				}
			}
		}

	}

	private class SaveAction extends AbstractAction {

		public SaveAction() {
			super("Save");
			putValue(Action.SHORT_DESCRIPTION,
					"Apply changes and close this window.");
		}

		public void actionPerformed(ActionEvent e) {
			// Hiding the dialog returns control to privateShowDialog, which then returns this 0.
			returnValue = 0;
			dialog.setVisible(false);
		}
	}

	private class CancelAction extends AbstractAction {

		public CancelAction() {
			super("Cancel");
			putValue(Action.SHORT_DESCRIPTION,
					"Discard changes and close this window.");
		}

		public void actionPerformed(ActionEvent e) {
			// Cancel only sets the return code; the copy and the fields keep their edits, so
			// callers use the return value to decide whether to call getModel.
			returnValue = 1;
			dialog.setVisible(false);
		}
	}

	/**
	 * カラーバーマウスリスナ
	 */
	private class ColorBarMouseHandler extends MouseAdapter {

		/**
		 * マウスクリック
		 * 
		 * @param e
		 *            イベント
		 * 
		 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			if (!SwingUtilities.isLeftMouseButton(e)) {
				return;
			}

			if (e.getClickCount() != 2) {
				return;
			}

			// The new window is not stored; it is given the bar's window ancestor as its owner.
			new PreferenceWindow(SwingUtilities
					.getWindowAncestor((Component) e.getSource()));
		}
	}

	/**
	 * モデルのプロパティ変更ハンドラ (何もしない)。
	 */
	private static class PropertyChangeHandler implements PropertyChangeListener {
		/**
		 * プロパティ変更
		 * 
		 * @param evt
		 *            プロパティ変更イベント
		 * 
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {
		}
	}

	/**
	 * テキストフィールドでエンターキー押下時におこなわれる処理のクラス。
	 */
	private static class TextFieldSubmitHandler implements ActionListener {
		private final JButton button;

		public TextFieldSubmitHandler(final JButton button) {
			this.button = button;
		}

		public void actionPerformed(ActionEvent e) {
			// doClick(0) fires the button's action as a click with no visible press delay.
			button.doClick(0);
		}
	}

	/**
	 * 値コンバータクラス
	 */
	private class ValueConverter extends Converter<Float, String> {

		@Override
		public String convertForward(Float f) {
			// NaN is shown as empty text, and empty text fails convertReverse, so such a field
			// cannot be committed until a number is typed.
			if (f.isNaN()) {
				return "";
			}
			return IChartPanel.DECIMAL_FORMAT.format(f.floatValue());
		}

		@Override
		public Float convertReverse(String s) {
			// Commas are removed first, e.g. "1,234.5" parses as 1234.5; any other non-numeric
			// text throws NumberFormatException, which the binding treats as a failed conversion.
			return Float.parseFloat(s.replaceAll(",", ""));
		}
	}

	/** 最大値バリデータ */
	private class UpperValueValidator extends Validator<Float> {

		@Override
		public Result validate(Float f) {
			Result result = null;

			final float value = f.floatValue();

			// Log-scale positivity is checked first, so a non-positive value reports that code
			// even if it is also out of order; a null Result means valid.
			if (model.isLogScale() && value <= 0.0f) {
				result = new Result(
						ErrorCode.MINUS_VALUE_IN_LOG_SCALE,
						"value must be greater than 0 in log scale");
			} else if (value < model.getAnchorValue()) {
				// Equality is allowed: with anchor 5, committing 5 passes and 4 fails.
				result = new Result(
						ErrorCode.UPPER_VALUE_IS_LESS_THAN_CENTER_VALUE,
						"value < anchorValue");
			}

			return result;
		}
	}

	/** 中央値バリデータ */
	private class AnchorValueValidator extends Validator<Float> {

		@Override
		public Result validate(Float f) {
			Result result = null;

			final float value = f.floatValue();

			if (model.isLogScale() && value <= 0.0f) {
				result = new Result(
						ErrorCode.MINUS_VALUE_IN_LOG_SCALE,
						"value must be greater than 0 in log scale");
			} else if (value < model.getLowerValue()) {
				result = new Result(
						ErrorCode.CENTER_VALUE_IS_LESS_THAN_LOWER_VALUE,
						"value < lowerValue");
			} else if (model.getUpperValue() < value) {
				result = new Result(
						ErrorCode.CENTER_VALUE_IS_GREATER_THAN_UPPER_VALUE,
						"upperValue < value");
			}

			return result;
		}

	}

	/** 最小値バリデータ */
	private class LowerValueValidator extends Validator<Float> {

		@Override
		public Result validate(Float f) {
			Result result = null;

			final float value = f.floatValue();

			if (model.isLogScale() && value <= 0.0f) {
				result = new Result(
						ErrorCode.MINUS_VALUE_IN_LOG_SCALE,
						"value must be greater than 0 in log scale");
			} else if (model.getAnchorValue() < value) {
				result = new Result(
						ErrorCode.LOWER_VALUE_IS_GREATER_THAN_CENTER_VALUE,
						"anchorValue < value");
			}
			return result;
		}

	}

	/**
	 * エラーコード列挙体
	 */
	private enum ErrorCode {
		/** 0以下の値 (対数スケール) */
		MINUS_VALUE_IN_LOG_SCALE,

		/** 最大値 < 中央値 */
		UPPER_VALUE_IS_LESS_THAN_CENTER_VALUE,

		/** 中央値 < 最小値 */
		CENTER_VALUE_IS_LESS_THAN_LOWER_VALUE,

		/** 最大値 < 中央値 */
		CENTER_VALUE_IS_GREATER_THAN_UPPER_VALUE,

		/** 中央値 < 最小値 */
		LOWER_VALUE_IS_GREATER_THAN_CENTER_VALUE
	}
}
