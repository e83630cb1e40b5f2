/*
 * Edits one chart axis: log or linear scale, the max and min of the visible scope, and the major
 * and minor tick intervals. It works on a copy of the model given to the constructor. The
 * constructor builds a title, a Log/Linear toggle and four text fields, fills them through
 * loadFromModel, then attaches listeners. The apply methods parse each field back into the copy
 * and accept the words "max" and "min" for the model's own limits. showDialog puts the editor in a
 * new document-modal dialog with Preview, Save and Cancel buttons, shows it on the event dispatch
 * thread, and returns returnValue once it closes.
 */
package jp.elvera.framework.ui.chart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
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

import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.ui.text.FloatFormat;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.FloatRange;

public class CorrelationScatterPlotAxisEditor extends JComponent implements IAxisEditor {

	static final Logger LOGGER = Logger.getLogger(CorrelationScatterPlotAxisEditor.class.getName());
	private static final int PADDING = 8;
	private static final String DIALOG_TITLE = "Axis Settings";

	/**
	 * Working model that the apply methods change and getSelectedModel returns; it starts as a
	 * clone, so the caller's model is not touched until it takes this one back.
	 */
	SignalAxisModel model;

	private Action previewAction;
	private Action saveAction;
	private Action cancelAction;

	final JRadioButton logRadioButton;
	private final JRadioButton linearRadioButton;

	private final JTextField maxTextField;
	private final JTextField minTextField;
	private final JTextField majorTickTextField;
	private final JTextField minorTickTextField;

	/**
	 * Set only while a dialog is being shown; showModalDialog clears it once the dialog closes.
	 */
	JDialog dialog;
	/**
	 * Result of the most recent dialog; each show resets it to -1 before the dialog opens.
	 */
	int returnValue;

	private final JLabel titleLabel;

	/**
	 * Null until the first dialog is built.
	 */
	private AxisEditorSubmitListener textFieldSubmitHandler;

	private static final FloatFormat FORMAT = new FloatFormat();

	public CorrelationScatterPlotAxisEditor(SignalAxisModel model) {
		Validate.notNull(model, "model is null");

		this.model = (SignalAxisModel)model.clone();

		setBorder(BorderFactory.createEmptyBorder(PADDING, PADDING, PADDING, PADDING));

		JLabel maxLabel = new JLabel("Max");
		maxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel minLabel = new JLabel("Min");
		minLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel majorTickLabel = new JLabel("Major Tick");
		majorTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel minorTickLabel = new JLabel("Minor Tick");
		minorTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		titleLabel = new JLabel(this.model.getTitleLabel());

		ButtonGroup group = new ButtonGroup();
		JToolBar bar = new JToolBar();
		bar.setFocusable(false);
		bar.setFloatable(false);
		logRadioButton = new JRadioButton("Log");
		bar.add(logRadioButton);
		group.add(logRadioButton);
		linearRadioButton = new JRadioButton("Linear");
		bar.add(linearRadioButton);
		group.add(linearRadioButton);

		maxTextField = new JTextField();
		maxTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		minTextField = new JTextField();
		minTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		majorTickTextField = new JTextField();
		majorTickTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		minorTickTextField = new JTextField();
		minorTickTextField.setHorizontalAlignment(SwingConstants.RIGHT);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		// 縦
		SequentialGroup verticalGroup = layout.createSequentialGroup();
		verticalGroup.addComponent(titleLabel);
		verticalGroup.addComponent(bar);
		ParallelGroup maxGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		maxGroup.addComponent(maxLabel);
		maxGroup.addComponent(maxTextField);
		verticalGroup.addGroup(maxGroup);
		ParallelGroup minGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		minGroup.addComponent(minLabel);
		minGroup.addComponent(minTextField);
		verticalGroup.addGroup(minGroup);
		verticalGroup.addGap(PADDING);
		ParallelGroup majorTickGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		majorTickGroup.addComponent(majorTickLabel);
		majorTickGroup.addComponent(majorTickTextField);
		verticalGroup.addGroup(majorTickGroup);
		ParallelGroup minorTickGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		minorTickGroup.addComponent(minorTickLabel);
		minorTickGroup.addComponent(minorTickTextField);
		verticalGroup.addGroup(minorTickGroup);
		verticalGroup.addGap(PADDING);

		ParallelGroup actionsGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		verticalGroup.addGroup(actionsGroup);
		ParallelGroup bottomGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		verticalGroup.addGroup(bottomGroup);

		// 横
		SequentialGroup horizontalGroup = layout.createSequentialGroup();
		// Labels line up on their right edge, so the fields to their right start at one x
		// position.
		ParallelGroup labelGroup = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		labelGroup.addComponent(maxLabel);
		labelGroup.addComponent(minLabel);
		labelGroup.addComponent(majorTickLabel);
		labelGroup.addComponent(minorTickLabel);
		horizontalGroup.addGroup(labelGroup);
		horizontalGroup.addGap(PADDING);
		ParallelGroup fieldGroup = layout.createParallelGroup();
		// The title and the toolbar sit in the field column, so they start at the same x as the
		// text fields rather than above the labels.
		fieldGroup.addComponent(titleLabel);
		fieldGroup.addComponent(bar);
		fieldGroup.addComponent(maxTextField);
		fieldGroup.addComponent(minTextField);
		fieldGroup.addComponent(majorTickTextField);
		fieldGroup.addComponent(minorTickTextField);
		horizontalGroup.addGroup(fieldGroup);

		layout.setVerticalGroup(verticalGroup);
		layout.setHorizontalGroup(horizontalGroup);

		// Loading runs before the listeners are attached, so the setSelected calls in
		// loadFromModel send no item events to the scale listener.
		loadFromModel();
		addListeners();
	}

	final void loadFromModel() {
		// log/linear
		logRadioButton.setSelected(model.isLog());
		linearRadioButton.setSelected(!model.isLog());

		// scope min/max
		if (model.isMaxUsed()) {
			// The word stands for "use the model's own max"; applyMaxScope looks for this exact
			// lowercase text.
			maxTextField.setText("max");
		} else {
			maxTextField.setText(FORMAT.format(model.getScopeMax()));
		}

		if (model.isMinUsed()) {
			minTextField.setText("min");
		} else {
			minTextField.setText(FORMAT.format(model.getScopeMin()));
		}

		// major ticks
		majorTickTextField.setText(FORMAT.format(model.getMajorTicksInterval()));

		// minor ticks
		if (model.isMinorTicksEnabled()) {
			minorTickTextField.setText(FORMAT.format(model.getMinorTicksInterval()));
		}
	}

	private void addListeners() {
		// Log and Linear share a ButtonGroup, so switching either one changes the Log button's
		// state, and this single listener sees every switch.
		logRadioButton.addItemListener(new AxisEditorScaleListener(this));

		// scope max
		maxTextField.addActionListener(new AxisEditorMaxActionListener(this));
		maxTextField.addFocusListener(new AxisEditorMaxFocusListener(this));

		// scope min
		minTextField.addActionListener(new AxisEditorMinActionListener(this));
		minTextField.addFocusListener(new AxisEditorMinFocusListener(this));

		// major tick
		majorTickTextField.addActionListener(new AxisEditorMajorTickActionListener(this));
		majorTickTextField.addFocusListener(new AxisEditorMajorTickFocusListener(this));

		// minor tick
		minorTickTextField.addActionListener(new AxisEditorMinorTickActionListener(this));
		minorTickTextField.addFocusListener(new AxisEditorMinorTickFocusListener(this));
	}

	/**
	 * Example: "1,250.5" drops its commas to give 1250.5, and the scope becomes (current scope
	 * min, 1250.5).
	 */
	final void applyMaxScope() {
		String text = maxTextField.getText();

		// max
		if (text.equals("max")) {
			model.setMaxUsed(true);
			model.setScope(new FloatRange(model.getScopeMin(), model.getMax()));
			return;
		}

		// number
		model.setMaxUsed(false);
		try {
			float f = Float.parseFloat(text.replaceAll(",", ""));
			model.setScope(new FloatRange(model.getScopeMin(), f));
		} catch (Exception e) {}
	}

	final void applyMinScope() {
		String text = minTextField.getText();

		// min
		if (text.equals("min")) {
			model.setMinUsed(true);
			model.setScope(new FloatRange(model.getMin(), model.getScopeMax()));
		} else {
			model.setMinUsed(false);
		}

		// number
		try {
			float f = Float.parseFloat(text.replaceAll(",", ""));
			model.setScope(new FloatRange(f, model.getScopeMax()));
		} catch (Exception e) {}
	}

	final void applyMajorTick() {
		String text = majorTickTextField.getText();
		try {
			// There is no range check, so zero or a negative number is stored as the major
			// interval as it stands.
			float f = Float.parseFloat(text.replaceAll(",", ""));
			model.setMajorTicksInterval(f);
		} catch (Exception e) {}
	}

	final void applyMinorTick() {
		String text = minorTickTextField.getText();
		// Minor ticks are optional: blank text, a value of zero or less, or unparseable text turns
		// them off and leaves the stored interval unchanged. For example, "0.5" enables them at
		// 0.5, while "0" disables them.
		if ((text != null) && !text.isEmpty()) {
			try {
				float f = Float.parseFloat(text.replaceAll(",", ""));
				if (0f < f) {
					model.setMinorTicksEnabled(true);
					model.setMinorTicksInterval(f);
				} else {
					model.setMinorTicksEnabled(false);
				}
			} catch (Exception e) {
				model.setMinorTicksEnabled(false);
			}
		} else {
			model.setMinorTicksEnabled(false);
		}
	}

	public SignalAxisModel getModel() {
		return model;
	}

	@Override
	public SignalAxisModel getSelectedModel() {
		return model;
	}

	@Override
	public void setSelectedModel(SignalAxisModel model) {
		Validate.notNull(model, "model is null");

		SignalAxisModel oldModel = this.model;

		// Unlike the constructor, this keeps a reference to the given model instead of a clone.
		// The text fields keep showing the old values until loadFromModel runs again.
		this.model = model;

		// As with any property change, no event is sent when the old and new models are equal.
		firePropertyChange("selectedModel", oldModel, model);
	}

	@Override
	public void addPreviewActionListener(ActionListener listener) {
		// Stored under the shared ActionListener key of JComponent's listener list, so these sit
		// next to any other ActionListeners registered there.
		listenerList.add(ActionListener.class, listener);
	}

	@Override
	public void removePreviewActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	@Override
	public int showDialog(Component parent, Point offset) {
		// On the event dispatch thread the modal call runs directly. Elsewhere, invokeAndWait
		// blocks the caller until the task finishes there.
		if (SwingUtilities.isEventDispatchThread()) {
			return showModalDialog(parent, offset);
		} else {
			// A one-slot array carries the result out of the EDT task. If the wait is interrupted
			// or throws, -1 is returned.
			final int[] results = new int[1];
			try {
				SwingUtilities.invokeAndWait(new AxisEditorShowAtOffsetRunnable(this, results, parent, offset));
			} catch (InterruptedException | InvocationTargetException ex) {
				results[0] = -1;
			}
			return results[0];
		}
	}

	@Override
	public int showDialog(Component parent) {
		// With no offset, the dialog stays where createDialog centered it over the parent.
		return showDialog(parent, null);
	}

	@Override
	public int showDialog(Component parent, int pos) {
		if (SwingUtilities.isEventDispatchThread()) {
			return showModalDialog(parent, pos);
		} else {
			final int[] results = new int[1];
			try {
				SwingUtilities.invokeAndWait(new AxisEditorShowAtPositionRunnable(this, results, parent, pos));
			} catch (InterruptedException | InvocationTargetException ex) {
				results[0] = -1;
			}
			return results[0];
		}
	}

	private int showModalDialog(Component parent, Point offset) {
		dialog = createDialog(parent);
		dialog.addWindowListener(new AxisEditorCloseListener(this));

		// Stays -1 unless something sets returnValue while the dialog is open, for example when it
		// is closed from the window frame.
		returnValue = -1;
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		if (offset != null) {
			// The offset is copied because convertPointToScreen changes the point it is given, and
			// the caller's Point must stay as it was. The offset is in the parent's coordinates.
			Point offset2 = (Point)offset.clone();
			SwingUtilities.convertPointToScreen(offset2, parent);
			dialog.setLocation(offset2);
		}
		// A modal dialog blocks here until it is hidden, so the lines below run only after the
		// user has finished with it.
		dialog.setVisible(true);

		// The dialog is discarded after each use; the next show builds a new one around this same
		// editor.
		dialog.removeAll();
		dialog.dispose();
		dialog = null;

		return returnValue;
	}

	private int showModalDialog(Component parent, int pos) {
		dialog = createDialog(parent);
		dialog.addWindowListener(new AxisEditorPositionCloseListener(this));

		returnValue = -1;
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		Point offset = null;
		// Uses the size that pack set in createDialog. Example: for a 200x100 parent and a 120x80
		// dialog, NORTH gives (40, -88), centered above with an 8px gap, and EAST gives (208, 10).
		// Any other pos leaves the centered placement.
		switch (pos) {
		case SwingConstants.NORTH:
			offset = new Point((parent.getWidth() - dialog.getWidth()) / 2, -dialog.getHeight() - PADDING);
			break;
		case SwingConstants.EAST:
			offset = new Point(parent.getWidth() + PADDING, (parent.getHeight() - dialog.getHeight()) / 2);
			break;
		case SwingConstants.SOUTH:
			offset = new Point((parent.getWidth() - dialog.getWidth()) / 2, parent.getHeight() + PADDING);
			break;
		case SwingConstants.WEST:
			offset = new Point(-dialog.getWidth() - PADDING, (parent.getHeight() - dialog.getHeight()) / 2);
			break;
		}
		if (offset != null) {
			SwingUtilities.convertPointToScreen(offset, parent);
			dialog.setLocation(offset);
		}
		dialog.setVisible(true);

		dialog.removeAll();
		dialog.dispose();
		dialog = null;

		return returnValue;
	}

	private JDialog createDialog(Component parent) {
		Window window = SwingUtilities.windowForComponent(parent);
		JDialog dialog = null;
		if (window != null) {
			// Document-modal blocks input only to windows in the parent's document, not to every
			// window in the application.
			dialog = new JDialog(window, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		} else {
			// Reached when the parent has no Window ancestor. The parent must then be a Frame
			// itself, or this cast throws ClassCastException.
			dialog = new JDialog((Frame)parent, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		}
		// The decoration style is set only when the look and feel draws its own window frames.
		if (JDialog.isDefaultLookAndFeelDecorated()) {
			if (UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
				dialog.getRootPane().setWindowDecorationStyle(JRootPane.QUESTION_DIALOG);
			}
		}

		// Layout: the editor fills the center, and a right-aligned row holds Preview, Save, then
		// Cancel.
		dialog.setLayout(new BorderLayout());
		dialog.add(this, BorderLayout.CENTER);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dialog.add(panel, BorderLayout.SOUTH);
		previewAction = new SelectModels.PreviewAction(this);
		JButton button1 = new JButton(previewAction);
		panel.add(button1);
		saveAction = new SelectModels.SaveAction(this);
		JButton button2 = new JButton(saveAction);
		panel.add(button2);

		// Rebuilt for each dialog around its own Save button; the previous one is removed first.
		if (textFieldSubmitHandler != null) {
			maxTextField.removeActionListener(textFieldSubmitHandler);
			minTextField.removeActionListener(textFieldSubmitHandler);
			majorTickTextField.removeActionListener(textFieldSubmitHandler);
			minorTickTextField.removeActionListener(textFieldSubmitHandler);
		}
		textFieldSubmitHandler = new AxisEditorSubmitListener(button2);
		maxTextField.addActionListener(textFieldSubmitHandler);
		minTextField.addActionListener(textFieldSubmitHandler);
		majorTickTextField.addActionListener(textFieldSubmitHandler);
		minorTickTextField.addActionListener(textFieldSubmitHandler);

		cancelAction = new AxisEditorCancelAction(this);
		JButton button3 = new JButton(cancelAction);
		panel.add(button3);

		// Fires on key release, and only while the dialog containing this editor is focused.
		// Registering again on a later dialog replaces the earlier binding for the same keystroke.
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		registerKeyboardAction(cancelAction, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// The pack must come before any placement, because the NORTH, EAST, SOUTH and WEST offsets
		// read the dialog's packed width and height.
		dialog.pack();
		dialog.setLocationRelativeTo(parent);

		cancelAction.putValue(Action.SELECTED_KEY, true);
		// Cancel is asked to hold the focus, so it is the button focused when the dialog first
		// appears.
		button3.requestFocusInWindow();

		return dialog;
	}
}
