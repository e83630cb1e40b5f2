/*
 * Edits a SignalAxisModel's log or linear scale, its min/max scope and its major tick interval,
 * inside a modal dialog that is rebuilt each time it is shown. The constructor lays out the
 * widgets and enables them only for the bar-chart kind. It then binds them read-write to the
 * selected model's properties through Beans Binding converters and validators, so edits are
 * written straight into the model. Every showDialog overload runs privateShowDialog on the event
 * dispatch thread. That method blocks while the dialog is visible and returns a JOptionPane
 * constant set by Save, Cancel or closing the window. Preview notifies the registered
 * ActionListeners without closing the dialog.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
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

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.chart.IAxisEditor;
import jp.elvera.framework.ui.chart.IChartPanel;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;
import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.Validator;

/**
 * 領域の軸エディタクラスです。
 */
@SuppressWarnings("serial")
public class RegionAxisEditor extends JComponent implements IAxisEditor {
	/** 余白 */
	private static final int MARGIN = 8;

	/** ウィンドウのタイトル */
	private static final String DIALOG_TITLE = "Track Settings"; //$NON-NLS-1$

	/** 軸モデル */
	private transient SignalAxisModel model;

	/** 種類コンボボックス */
	private final JComboBox chartKindComboBox;

	/** 対数ラジオボタン */
	private final JRadioButton logRadioButton;

	/** リニアラジオボタン */
	private final JRadioButton linearRadioButton;

	/** 最大値テキストフィールド */
	private final JTextField maxTextField;

	/** 最小値テキストフィールド */
	private final JTextField minTextField;

	/** 目盛り幅テキストフィールド */
	private final JTextField majorTickTextField;

	/** 最大値ラベル */
	private final JLabel maxLabel;

	/** 最小値ラベル */
	private final JLabel minLabel;

	/** 目盛り幅ラベル */
	private final JLabel majorTickLabel;

	/** ダイアログ */
	private JDialog dialog;

	/** リターン値 */
	private int returnValue;

	/** ハンドラ */
	private TextFieldSubmitHandler textFieldSubmitHandler;

	/**
	 * インスタンスを構築します。
	 * @param model 軸モデル
	 * @param availableKinds 利用可能なチャートの種類一覧
	 * @param selectedKind 選択されたチャートの種類
	 */
	public RegionAxisEditor(
			final SignalAxisModel model,
			final RegionChartKind[] availableKinds,
			final RegionChartKind selectedKind) {
		// Validate throws IllegalArgumentException for a null model, a null or empty kind array or
		// a null selected kind, before any widget is built.
		Validate.notNull(model, "model is null"); //$NON-NLS-1$
		Validate.notEmpty(availableKinds, "availableKinds is null or empty"); //$NON-NLS-1$
		Validate.notNull(selectedKind, "selectedKind is null"); //$NON-NLS-1$

		this.model = model;
		this.setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));

		// The kinds appear in array order, each shown by the label that RegionChartKind.toString
		// returns.
		this.chartKindComboBox = new JComboBox<>(availableKinds);

		final ButtonGroup buttonGroup = new ButtonGroup();

		final JToolBar scaleToolBar = new JToolBar();
		// フォーカス不可
		scaleToolBar.setFocusable(false);

		// フロート不可
		scaleToolBar.setFloatable(false);

		// Both radio buttons start disabled until the item listener below enables them for the bar
		// kind. Their initial selection mirrors model.isLog(), and the shared ButtonGroup lets at
		// most one be selected.
		this.logRadioButton = new JRadioButton("Log"); //$NON-NLS-1$
		this.logRadioButton.setEnabled(false);
		if (this.model.isLog()) {
			this.logRadioButton.setSelected(true);
		}
		scaleToolBar.add(this.logRadioButton);
		buttonGroup.add(this.logRadioButton);

		this.linearRadioButton = new JRadioButton("Linear"); //$NON-NLS-1$
		this.linearRadioButton.setEnabled(false);
		if (!this.model.isLog()) {
			this.linearRadioButton.setSelected(true);
		}
		scaleToolBar.add(this.linearRadioButton);
		buttonGroup.add(this.linearRadioButton);

		// The labels and fields also start disabled and are switched together with the radio
		// buttons.
		this.maxLabel = new JLabel("Max"); //$NON-NLS-1$
		this.maxLabel.setHorizontalAlignment(JLabel.RIGHT);
		this.maxLabel.setEnabled(false);
		this.maxTextField = new JTextField();
		this.maxTextField.setHorizontalAlignment(JTextField.RIGHT);
		this.maxTextField.setEnabled(false);

		this.minLabel = new JLabel("Min"); //$NON-NLS-1$
		this.minLabel.setHorizontalAlignment(JLabel.RIGHT);
		this.minLabel.setEnabled(false);
		this.minTextField = new JTextField();
		this.minTextField.setHorizontalAlignment(JTextField.RIGHT);
		this.minTextField.setEnabled(false);

		this.majorTickLabel = new JLabel("Major Tick"); //$NON-NLS-1$
		this.majorTickLabel.setHorizontalAlignment(JLabel.RIGHT);
		this.majorTickLabel.setEnabled(false);
		this.majorTickTextField = new JTextField();
		this.majorTickTextField.setHorizontalAlignment(JTextField.RIGHT);
		this.majorTickTextField.setEnabled(false);

		// Vertically the rows are the combo, the toolbar, Max, Min, a gap and then Major Tick.
		// Horizontally a right-aligned label column is followed by a form column, so the combo and
		// toolbar line up with the text fields.
		final GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);

		final GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addComponent(this.chartKindComboBox);
		vGroup.addComponent(scaleToolBar);

		final GroupLayout.ParallelGroup maxGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		maxGroup.addComponent(this.maxLabel);
		maxGroup.addComponent(this.maxTextField);
		vGroup.addGroup(maxGroup);

		final GroupLayout.ParallelGroup minGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		minGroup.addComponent(this.minLabel);
		minGroup.addComponent(this.minTextField);
		vGroup.addGroup(minGroup);

		vGroup.addGap(MARGIN);

		final GroupLayout.ParallelGroup majorGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		majorGroup.addComponent(this.majorTickLabel);
		majorGroup.addComponent(this.majorTickTextField);
		vGroup.addGroup(majorGroup);

		final GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();

		final GroupLayout.ParallelGroup labelGroup = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		labelGroup.addComponent(this.maxLabel);
		labelGroup.addComponent(this.minLabel);
		labelGroup.addComponent(this.majorTickLabel);
		hGroup.addGroup(labelGroup);

		hGroup.addGap(MARGIN);

		final GroupLayout.ParallelGroup formGroup = layout.createParallelGroup();
		formGroup.addComponent(this.chartKindComboBox);
		formGroup.addComponent(scaleToolBar);
		formGroup.addComponent(this.maxTextField);
		formGroup.addComponent(this.minTextField);
		formGroup.addComponent(this.majorTickTextField);
		hGroup.addGroup(formGroup);

		layout.setVerticalGroup(vGroup);
		layout.setHorizontalGroup(hGroup);

		// A combo built from an array already selects its first item, and setSelectedItem fires no
		// ItemEvent when the selection does not change. For kinds {BAR, BLOCK} with selectedKind
		// BAR, only the direct call below enables the fields.
		final ChartKindItemListener chartKindItemListener = new ChartKindItemListener();
		this.chartKindComboBox.addItemListener(chartKindItemListener);
		this.chartKindComboBox.setSelectedItem(selectedKind);
		chartKindItemListener.itemStateChanged(new ItemEvent(this.chartKindComboBox, ItemEvent.ITEM_STATE_CHANGED, this.chartKindComboBox.getSelectedItem(), ItemEvent.SELECTED));

		// Binding comes last, after every bound widget exists and the enable state is set.
		this.bind();
	}

	/**
	 * 軸モデルを返します。
	 * @return 軸モデル
	 */
	public SignalAxisModel getModel() {
		// Returns the same instance as getSelectedModel.
		return this.model;
	}

	@Override
	public SignalAxisModel getSelectedModel() {
		return this.model;
	}

	@Override
	public void setSelectedModel(final SignalAxisModel model) {
		// The "selectedModel" property change is what the bindings on selectedModel and
		// selectedModel.* observe, so swapping the model refreshes all five widgets. Passing the
		// same instance fires nothing.
		Validate.notNull(model, "model is null"); //$NON-NLS-1$

		final SignalAxisModel lastModel = this.model;
		this.model = model;
		this.firePropertyChange("selectedModel", lastModel, model); //$NON-NLS-1$
	}

	/**
	 * 選択中のチャートの種類を返します。
	 * @return 選択中のチャートの種類
	 */
	public RegionChartKind getSelectedChartKind() {
		return (RegionChartKind)this.chartKindComboBox.getSelectedItem();
	}

	@Override
	public void addPreviewActionListener(final ActionListener l) {
		// Listeners live in JComponent's listenerList under ActionListener.class, where
		// PreviewAction looks them up.
		this.listenerList.add(ActionListener.class, l);
	}

	@Override
	public void removePreviewActionListener(final ActionListener l) {
		this.listenerList.remove(ActionListener.class, l);
	}

	@Override
	public int showDialog(final Component parent) {
		final int returnValue;

		// Off the event dispatch thread, invokeAndWait makes the caller wait until the dialog
		// closes. The one-element array carries the result out of the Runnable. An interruption or
		// an exception thrown by the dialog code yields CLOSED_OPTION.
		if (SwingUtilities.isEventDispatchThread()) {
			returnValue = this.privateShowDialog(parent, null);
		} else {
			final int[] returnValues = new int[1];
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						returnValues[0] = RegionAxisEditor.this.privateShowDialog(parent, null);
					}
				});
			} catch (InterruptedException | InvocationTargetException ignore) {
				returnValues[0] = JOptionPane.CLOSED_OPTION;
			}
			returnValue = returnValues[0];
		}

		return returnValue;
	}

	@Override
	public int showDialog(final Component parent, final Point offset) {
		final int returnValue;

		// Same thread handling as showDialog(Component), with the dialog placed at an offset from
		// the owner.
		if (SwingUtilities.isEventDispatchThread()) {
			returnValue = this.privateShowDialog(parent, offset);
		} else {
			final int[] returnValues = new int[1];
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						returnValues[0] = RegionAxisEditor.this.privateShowDialog(parent, offset);
					}
				});
			} catch (InterruptedException | InvocationTargetException ignore) {
				returnValues[0] = JOptionPane.CLOSED_OPTION;
			}
			returnValue = returnValues[0];
		}

		return returnValue;
	}

	@Override
	public int showDialog(final Component parent, final int direction) {
		final int returnValue;

		// Same thread handling, with the dialog placed on one side of the owner.
		if (SwingUtilities.isEventDispatchThread()) {
			returnValue = this.privateShowDialog(parent, direction);
		} else {
			final int[] returnValues = new int[1];
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						returnValues[0] = RegionAxisEditor.this.privateShowDialog(parent, direction);
					}
				});
			} catch (InterruptedException | InvocationTargetException ignore) {
				returnValues[0] = JOptionPane.CLOSED_OPTION;
			}
			returnValue = returnValues[0];
		}

		return returnValue;
	}

	/**
	 * ダイアログを表示します。
	 * <p>
	 * 内部的で使用されます。
	 * </p>
	 * @param owner 所有するコンポーネント
	 * @param offset オフセット
	 * @return JOptionPane定数
	 */
	private int privateShowDialog(final Component owner, final Point offset) {
		// A new dialog is built on every call. Closing it from the title bar counts as NO_OPTION,
		// the same result as Cancel.
		this.dialog = this.createDialog(owner);
		this.dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent e) {
				RegionAxisEditor.this.returnValue = JOptionPane.NO_OPTION;
			}
		});

		// CLOSED_OPTION is the result only if the dialog is hidden by something other than Save,
		// Cancel or a window close.
		this.returnValue = JOptionPane.CLOSED_OPTION;
		this.dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		if (offset != null) {
			// The offset is cloned so that converting it to screen coordinates leaves the caller's
			// Point unchanged. For example, (10, 20) on an owner at screen (100, 200) becomes
			// (110, 220), which replaces the centred position set in createDialog.
			final Point p = (Point)offset.clone();
			SwingUtilities.convertPointToScreen(p, owner);
			this.dialog.setLocation(p);
		}

		// The dialog is document-modal, so this call returns only after Save or Cancel hides it or
		// the window is closed.
		this.dialog.setVisible(true);

		// The dialog is disposed and the field cleared, so SaveAction and CancelAction always act
		// on the dialog currently being shown.
		this.dialog.removeAll();
		this.dialog.dispose();
		this.dialog = null;

		return this.returnValue;
	}

	/**
	 * ダイアログを表示します。
	 * <p>
	 * 内部的で使用されます。
	 * </p>
	 * @param owner 所有するコンポーネント
	 * @param direction 方向
	 * @return JOptionPane定数
	 */
	private int privateShowDialog(final Component owner, final int direction) {
		// Same setup as the offset version; createDialog has already packed the dialog, so its
		// size is known for the offsets below.
		this.dialog = this.createDialog(owner);
		this.dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent e) {
				RegionAxisEditor.this.returnValue = JOptionPane.NO_OPTION;
			}
		});

		this.returnValue = JOptionPane.CLOSED_OPTION;
		this.dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		Point offset = null;
		// The offsets are relative to the owner. For NORTH with an owner 200 wide and a dialog 120
		// by 80, the offset is (40, -88): centred horizontally, with the bottom edge MARGIN above
		// the owner. Any other direction keeps the centred placement.
		switch (direction) {
		case SwingConstants.NORTH:
			offset = new Point((owner.getWidth() - this.dialog.getWidth()) / 2, -this.dialog.getHeight() - MARGIN);
			break;

		case SwingConstants.SOUTH:
			offset = new Point((owner.getWidth() - this.dialog.getWidth()) / 2, owner.getHeight() + MARGIN);
			break;

		case SwingConstants.EAST:
			offset = new Point(owner.getWidth() + MARGIN, (owner.getHeight() - this.dialog.getHeight()) / 2);
			break;

		case SwingConstants.WEST:
			offset = new Point(-this.dialog.getWidth() - MARGIN, (owner.getHeight() - this.dialog.getHeight()) / 2);
			break;

		default:
			break;
		}

		if (offset != null) {
			SwingUtilities.convertPointToScreen(offset, owner);
			this.dialog.setLocation(offset);
		}

		this.dialog.setVisible(true);

		this.dialog.removeAll();
		this.dialog.dispose();
		this.dialog = null;

		return this.returnValue;
	}

	/**
	 * ダイアログを作成します。
	 * @param owner オーナー
	 * @return ダイアログ
	 */
	private JDialog createDialog(final Component owner) {
		final JDialog dialog;

		// A Frame ancestor becomes the owner. Otherwise the owner itself is used when it is a
		// Window, and its window ancestor when it is not.
		final Window window = SwingUtilities.windowForComponent(owner);
		if (window instanceof Frame) {
			dialog = new JDialog(window, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		} else {
			dialog = new JDialog(owner instanceof Window ? (Window)owner : window, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		}

		// The question-dialog decoration is set only when JDialog decorations are on and the look
		// and feel supports them.
		if (JDialog.isDefaultLookAndFeelDecorated()) {
			final boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
			if (supportsWindowDecorations) {
				dialog.getRootPane().setWindowDecorationStyle(JRootPane.QUESTION_DIALOG);
			}
		}

		dialog.setLayout(new BorderLayout());

		// The editor itself is the dialog's content. A component has a single parent, so adding it
		// here moves it into the new dialog.
		dialog.add(this, BorderLayout.CENTER);

		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dialog.add(buttonPanel, BorderLayout.SOUTH);

		final Action previewAction = new PreviewAction();
		final JButton previewButton = new JButton(previewAction);
		buttonPanel.add(previewButton);

		final Action saveAction = new SaveAction();
		final JButton saveButton = new JButton(saveAction);
		buttonPanel.add(saveButton);

		// The text fields outlive each dialog, so the handler is attached only once. It keeps the
		// first dialog's Save button, which still works later because every SaveAction hides
		// whichever dialog the field holds at that moment.
		if (this.textFieldSubmitHandler == null) {
			this.textFieldSubmitHandler = new TextFieldSubmitHandler(saveButton);
			this.maxTextField.addActionListener(this.textFieldSubmitHandler);
			this.minTextField.addActionListener(this.textFieldSubmitHandler);
			this.majorTickTextField.addActionListener(this.textFieldSubmitHandler);
		}

		final Action cancelAction = new CancelAction();
		final JButton cancelButton = new JButton(cancelAction);
		buttonPanel.add(cancelButton);

		// Releasing Escape anywhere in the dialog window triggers Cancel. Registering the same
		// keystroke again on a later call replaces the earlier binding.
		this.registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), WHEN_IN_FOCUSED_WINDOW);

		// pack must run before placement: setLocationRelativeTo and the direction offsets both use
		// the packed size.
		dialog.pack();
		dialog.setLocationRelativeTo(owner);

		cancelAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
		// Cancel takes the initial focus, so no text field is focused when the dialog opens.
		cancelButton.requestFocusInWindow();

		return dialog;
	}

	/**
	 * データを束縛します。
	 */
	private void bind() {
		// READ_WRITE sends model changes to the widgets and widget edits back into the model.
		final BindingGroup bindingGroup = new BindingGroup();

		final AutoBinding.UpdateStrategy readWriteStrategy = AutoBinding.UpdateStrategy.READ_WRITE;

		// The "selectedModel" paths are resolved on this editor, so they follow setSelectedModel.
		// The "text_ON_ACTION_OR_FOCUS_LOST" path commits text only on Enter or when the field
		// loses focus, not on every keystroke.
		final Property<IAxisEditor, SignalAxisModel> selectedModelProperty = BeanProperty.create("selectedModel"); //$NON-NLS-1$
		final Property<IAxisEditor, Range> scopeProperty = BeanProperty.create("selectedModel.scope"); //$NON-NLS-1$
		final Property<IAxisEditor, Float> majorTickProperty = BeanProperty.create("selectedModel.majorTicksInterval"); //$NON-NLS-1$
		final Property<AbstractButton, Boolean> selectedProperty = BeanProperty.create("selected"); //$NON-NLS-1$
		final Property<JTextComponent, String> textProperty = BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST"); //$NON-NLS-1$

		final ValueValidator valueValidator = new ValueValidator();

		// Both radio buttons bind to the whole model, and their converters map it to a boolean and
		// back.
		final Binding<IAxisEditor, SignalAxisModel, AbstractButton, Boolean> logScaleBinding = Bindings.createAutoBinding(readWriteStrategy, this, selectedModelProperty, this.logRadioButton, selectedProperty);
		logScaleBinding.setConverter(new LogScaleConverter());
		bindingGroup.addBinding(logScaleBinding);

		final Binding<IAxisEditor, SignalAxisModel, AbstractButton, Boolean> linearScaleBinding = Bindings.createAutoBinding(readWriteStrategy, this, selectedModelProperty, this.linearRadioButton, selectedProperty);
		linearScaleBinding.setConverter(new LinearScaleConverter());
		bindingGroup.addBinding(linearScaleBinding);

		// The Max and Min fields both bind to the same scope Range. Each converter rebuilds the
		// range and takes the other end from the model.
		final Binding<IAxisEditor, Range, JTextComponent, String> upperValueBinding = Bindings.createAutoBinding(readWriteStrategy, this, scopeProperty, this.maxTextField, textProperty);
		upperValueBinding.setConverter(new UpperValueConverter());
		upperValueBinding.setValidator(valueValidator);
		bindingGroup.addBinding(upperValueBinding);

		final Binding<IAxisEditor, Range, JTextComponent, String> lowerValueBinding = Bindings.createAutoBinding(readWriteStrategy, this, scopeProperty, this.minTextField, textProperty);
		lowerValueBinding.setConverter(new LowerValueConverter());
		lowerValueBinding.setValidator(valueValidator);
		bindingGroup.addBinding(lowerValueBinding);

		final Binding<IAxisEditor, Float, JTextComponent, String> majorTickBinding = Bindings.createAutoBinding(readWriteStrategy, this, majorTickProperty, this.majorTickTextField, textProperty);
		majorTickBinding.setConverter(new MajorTickConverter());
		majorTickBinding.setValidator(new MajorTickValidator());
		bindingGroup.addBinding(majorTickBinding);

		// After each sync, BindingHandler reformats and selects the text field's contents.
		bindingGroup.addBindingListener(new BindingHandler());

		// bind performs the first sync from the model into the widgets.
		bindingGroup.bind();
	}

	/**
	 * チャートの種類の選択リスナクラスです。
	 */
	private class ChartKindItemListener implements ItemListener {

		public ChartKindItemListener() {
		}

		@Override
		public void itemStateChanged(final ItemEvent e) {
			// Each selection change also fires a DESELECTED event for the old item; only the
			// SELECTED event is acted on.
			if (e.getStateChange() != ItemEvent.SELECTED) {
				return;
			}

			// Only BAR enables the scale, range and tick controls; BLOCK disables all of them.
			final boolean isBarChart = e.getItem() == RegionChartKind.BAR;

			RegionAxisEditor.this.logRadioButton.setEnabled(isBarChart);
			RegionAxisEditor.this.linearRadioButton.setEnabled(isBarChart);
			RegionAxisEditor.this.maxLabel.setEnabled(isBarChart);
			RegionAxisEditor.this.maxTextField.setEnabled(isBarChart);
			RegionAxisEditor.this.minLabel.setEnabled(isBarChart);
			RegionAxisEditor.this.minTextField.setEnabled(isBarChart);
			RegionAxisEditor.this.majorTickLabel.setEnabled(isBarChart);
			RegionAxisEditor.this.majorTickTextField.setEnabled(isBarChart);
		}

	}

	/**
	 * 値のバリデータクラスです。
	 */
	private final class ValueValidator extends Validator<Range> {

		@Override
		public Result validate(final Range value) {
			Result result = null;
			final SignalAxisModel model = RegionAxisEditor.this.getSelectedModel();
			// Only the range minimum is checked, so while log scale is on and the minimum is at
			// most 0, edits to both Max and Min fail. For example, the range [0, 100] in log scale
			// is rejected. A null result means the value is valid.
			if (model.isLog() && value.getMinimumFloat() <= 0) {
				final String description = "value must be greater than 0 in log scale"; //$NON-NLS-1$
				result = new Result(description, description);
			}
			return result;
		}

	}

	/**
	 * 目盛り幅のバリデータクラスです。
	 */
	private final class MajorTickValidator extends Validator<Float> {

		@Override
		public Result validate(final Float value) {
			// The log check comes first. In log scale both 0.5 and 0 are reported as "value <= 1";
			// in linear scale 0.5 passes and 0 fails with "value <= 0".
			if (value <= 1 && RegionAxisEditor.this.getSelectedModel().isLog()) {
				return new Result("value <= 1", "value <= 1"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (value <= 0) {
				return new Result("value <= 0", "value <= 0"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			return null;
		}

	}

	/**
	 * 対数ラジオボタンの値変換クラスです。
	 */
	private final class LogScaleConverter extends Converter<SignalAxisModel, Boolean> {

		@Override
		public Boolean convertForward(final SignalAxisModel value) {
			// The button is selected exactly when the model is in log scale.
			return value.isLog();
		}

		@Override
		public SignalAxisModel convertReverse(final Boolean value) {
			// The log flag is written into the current model, and that same instance is returned
			// as the new source value.
			final SignalAxisModel model = RegionAxisEditor.this.getSelectedModel();
			model.setLog(value);
			return model;
		}
	}

	/**
	 * リニアラジオボタンの値変換クラスです。
	 */
	private final class LinearScaleConverter extends Converter<SignalAxisModel, Boolean> {

		@Override
		public Boolean convertForward(final SignalAxisModel value) {
			// The inverse of LogScaleConverter: the button is selected when the model is not in
			// log scale.
			return !value.isLog();
		}

		@Override
		public SignalAxisModel convertReverse(final Boolean value) {
			final SignalAxisModel model = RegionAxisEditor.this.getSelectedModel();
			// When Linear is chosen, this sets log to false, and Log's deselection writes false
			// through LogScaleConverter as well, so both paths agree.
			model.setLog(!value.booleanValue());
			return model;
		}
	}

	/**
	 * 上限値の値変換クラスです。
	 */
	private final class UpperValueConverter extends Converter<Range, String> {

		@Override
		public String convertForward(final Range value) {
			final SignalAxisModel model = RegionAxisEditor.this.getSelectedModel();
			final float floatValue = value.getMaximumFloat();

			final String text;
			// The keyword "max" is shown when the model's max flag is on and the scope maximum
			// equals model.getMax(). Otherwise the number is formatted with DECIMAL_FORMAT.
			if (model.isMaxUsed() && model.getMax() == floatValue) {
				text = "max"; //$NON-NLS-1$
			} else {
				text = IChartPanel.DECIMAL_FORMAT.format(floatValue);
			}

			return text;
		}

		@Override
		public Range convertReverse(final String value) {
			final SignalAxisModel model = RegionAxisEditor.this.getSelectedModel();

			final Range range;
			// Only the exact lowercase text "max" turns the flag on. Other text has its commas
			// removed and is parsed, so "1,000" gives [scopeMin, 1000]. Non-numeric text makes
			// Float.parseFloat throw NumberFormatException. FloatRange orders its two ends, so a
			// max typed below scopeMin becomes the lower end.
			if (value.equals("max")) { //$NON-NLS-1$
				model.setMaxUsed(true);
				range = new FloatRange(model.getScopeMin(), model.getMax());
			} else {
				model.setMaxUsed(false);
				final float floatValue = Float.parseFloat(value.replaceAll(",", "")); //$NON-NLS-1$ //$NON-NLS-2$
				range = new FloatRange(model.getScopeMin(), floatValue);
			}

			return range;
		}
	}

	/**
	 * 下限値の値変換クラスです。
	 */
	private final class LowerValueConverter extends Converter<Range, String> {

		@Override
		public String convertForward(final Range value) {
			final SignalAxisModel model = RegionAxisEditor.this.getSelectedModel();
			final float floatValue = value.getMinimumFloat();

			final String text;
			// Mirrors the upper converter: "min" is shown when the min flag is on and the scope
			// minimum equals model.getMin().
			if (model.isMinUsed() && model.getMin() == floatValue) {
				text = "min"; //$NON-NLS-1$
			} else {
				text = IChartPanel.DECIMAL_FORMAT.format(floatValue);
			}

			return text;
		}

		@Override
		public Range convertReverse(final String value) {
			final SignalAxisModel model = RegionAxisEditor.this.getSelectedModel();

			final Range range;
			// Only the exact text "min" turns the flag on. Otherwise "2,500" parses to 2500 and
			// gives [2500, scopeMax], and FloatRange reorders the ends if 2500 is above scopeMax.
			if (value.equals("min")) { //$NON-NLS-1$
				model.setMinUsed(true);
				range = new FloatRange(model.getMin(), model.getScopeMax());
			} else {
				model.setMinUsed(false);
				final float floatValue = Float.parseFloat(value.replaceAll(",", "")); //$NON-NLS-1$ //$NON-NLS-2$
				range = new FloatRange(floatValue, model.getScopeMax());
			}

			return range;
		}
	}

	/**
	 * 目盛り幅の値変換クラスです。
	 */
	private static final class MajorTickConverter extends Converter<Float, String> {

		@Override
		public String convertForward(final Float value) {
			// Formatting uses the same DECIMAL_FORMAT as the range fields.
			return IChartPanel.DECIMAL_FORMAT.format(value.floatValue());
		}

		@Override
		public Float convertReverse(final String value) {
			// Commas are removed before parsing, so grouped text such as "1,000" reads as 1000.
			// Other non-numeric text throws NumberFormatException.
			return Float.parseFloat(value.replaceAll(",", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}

	/**
	 * 束縛のハンドラクラスです。
	 */
	private static final class BindingHandler extends AbstractBindingListener {

		public BindingHandler() {
		}

		@Override
		@SuppressWarnings("unchecked")
		public void synced(final Binding binding) {
			// Only text-field bindings are reformatted, not the radio buttons. Text such as "max",
			// "min" or "1,000" fails Float.parseFloat and is left unchanged. selectAll makes the
			// next typing replace the whole value.
			if (binding.getTargetObject() instanceof JTextComponent) {
				final JTextComponent target = (JTextComponent)binding.getTargetObject();

				try {
					final float floatValue = Float.parseFloat(target.getText());
					target.setText(IChartPanel.DECIMAL_FORMAT.format(floatValue));
				} catch (final NumberFormatException ignore) {
				}

				target.selectAll();
			}
		}
	}

	/**
	 * プレビューアクションクラスです。
	 * <p>
	 * 軸の描画プレビューを作ります。
	 * </p>
	 */
	private class PreviewAction extends AbstractAction {

		public PreviewAction() {
			super("Preview"); //$NON-NLS-1$
			this.putValue(Action.SHORT_DESCRIPTION, "Apply changes without closing this window"); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final Object[] listeners = RegionAxisEditor.this.listenerList.getListenerList();
			ActionEvent event = null;

			// EventListenerList stores (class, listener) pairs, so the loop steps by 2 from the
			// end, notifying the most recently added listener first. A single event, with this
			// editor as its source, is created only if a listener exists.
			for (int i = listeners.length - 2; 0 <= i; i -= 2) {
				if (listeners[i] == ActionListener.class) {
					if (event == null) {
						event = new ActionEvent(RegionAxisEditor.this, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
					}
					((ActionListener)listeners[i + 1]).actionPerformed(event);
				}
			}
		}
	}

	/**
	 * 保存アクションクラスです。
	 * <p>
	 * 値を保存して、ウィンドウを閉じます。
	 * </p>
	 */
	private class SaveAction extends AbstractAction {

		public SaveAction() {
			super("Save"); //$NON-NLS-1$
			this.putValue(Action.SHORT_DESCRIPTION, "Apply changes and close this window."); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// The bindings have already written the edits into the model. Save only records
			// OK_OPTION and hides the dialog, which releases the blocked setVisible call in
			// privateShowDialog.
			RegionAxisEditor.this.returnValue = JOptionPane.OK_OPTION;
			RegionAxisEditor.this.dialog.setVisible(false);
		}
	}

	/**
	 * キャンセルアクションクラスです。
	 * <p>
	 * 値を保存せずにウィンドウを閉じます。
	 * </p>
	 */
	private class CancelAction extends AbstractAction {

		public CancelAction() {
			super("Cancel"); //$NON-NLS-1$
			this.putValue(Action.SHORT_DESCRIPTION, "Discard changes and close this window."); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Records NO_OPTION and hides the dialog. The model itself is not touched here.
			RegionAxisEditor.this.returnValue = JOptionPane.NO_OPTION;
			RegionAxisEditor.this.dialog.setVisible(false);
		}
	}

	/**
	 * テキストフィールドの送信ハンドラクラスです。
	 * <p>
	 * キー入力を処理します。
	 * </p>
	 */
	private static class TextFieldSubmitHandler implements ActionListener {
		/** ボタン */
		private final JButton button;

		public TextFieldSubmitHandler(final JButton button) {
			this.button = button;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// doClick(0) presses the Save button programmatically with no visible press delay, so
			// Enter in a text field behaves like clicking Save.
			this.button.doClick(0);
		}
	}
}
