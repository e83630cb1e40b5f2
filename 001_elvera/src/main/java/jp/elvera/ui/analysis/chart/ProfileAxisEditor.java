/*
 * Edits a copy of a signal axis model in a modal dialog: log or linear scale, upper and lower
 * bounds, and the major and minor tick intervals. The constructor clones the model, builds a
 * label-and-field form with GroupLayout and calls bind(). bind() links each widget to a property
 * reached through getSelectedModel(), using converters and validators, so edits flow into the copy
 * when a field fires its action or loses focus. showDialog builds a fresh dialog holding this
 * component with Preview, Save and Cancel buttons, blocks until it is hidden, and returns 0 for
 * Save or 1 for Cancel, Escape, window close or a failed hand-off to the event thread. Preview
 * passes an event to listeners added through addPreviewActionListener without closing, and callers
 * read the edited copy from getModel().
 */
package jp.elvera.ui.analysis.chart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.GroupLayout.Alignment;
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
 * The component is placed into each dialog that createDialog builds; the same widgets, bindings
 * and model copy are reused across calls to showDialog.
 */
@SuppressWarnings("serial")
public class ProfileAxisEditor extends JComponent implements IAxisEditor {

	/**
	 * the model applied to this UI
	 */
	private SignalAxisModel model;

	/* action objects */
	private Action previewAction;
	/**
	 * Recreated by createDialog for every dialog; Save and Cancel write returnValue and then hide
	 * the current dialog.
	 */
	private Action saveAction;
	private Action cancelAction;

	/* UI components */
	private final JRadioButton logRadioButton;
	private final JRadioButton linearRadioButton;
	private final JTextField maxTextField;
	private final JTextField minTextField;
	private final JTextField majorTickTextField;
	private final JTextField minorTickTextField;

	/* dialog */
	private JDialog dialog;
	/**
	 * -1 while a dialog is open, 0 after Save, 1 after Cancel, Escape or closing the window;
	 * privateShowDialog reads it once the modal dialog returns.
	 */
	private int returnValue;

	/**
	 * Pixels used for the border, the gaps between form sections, and the distance between the
	 * dialog and its parent in privateShowDialog(Component, int).
	 */
	private static final int MARGIN = 8;
	private static final String DIALOG_TITLE = "Axis Settings";

	private final JLabel titleLabel;
	/**
	 * Keeps the handler attached to the four value fields so the next createDialog can detach it
	 * before adding a new one.
	 */
	private TextFieldSubmitHandler textFieldSubmitHandler;

	/**
	 * showMinorTicks only decides whether the minor-tick row is laid out; the minor-tick field,
	 * its binding and its Enter handler are created either way.
	 */
	public ProfileAxisEditor(SignalAxisModel model, boolean showMinorTicks) {
		// A null model fails here with IllegalArgumentException before anything is built.
		Validate.notNull(model, "model is null");

		/*
		 * clone model so that modification doesn't affect the source object
		 */
		this.model = (SignalAxisModel) model.clone();

		setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));

		/*
		 * create UI components
		 */
		JLabel maxLabel = new JLabel("Max");
		maxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel minLabel = new JLabel("Min");
		minLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel majorTickLabel = new JLabel("Major Tick");
		majorTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel minorTickLabel = new JLabel("Minor Tick");
		minorTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// The title is read once from the copy; a model later set through setSelectedModel does
		// not change it.
		titleLabel = new JLabel(this.model.getTitleLabel());
		// Grouping the two radio buttons means selecting one clears the other.
		ButtonGroup buttonGroup = new ButtonGroup();
		JToolBar scaleToolBar = new JToolBar();
		scaleToolBar.setFocusable(false);
		scaleToolBar.setFloatable(false);

		logRadioButton = new JRadioButton("Log");
		// Initial selection mirrors the log flag; bind() later syncs both buttons from the copy.
		logRadioButton.setSelected(model.isLog());
		scaleToolBar.add(logRadioButton);
		buttonGroup.add(logRadioButton);

		linearRadioButton = new JRadioButton("Linear");
		linearRadioButton.setSelected(!model.isLog());
		scaleToolBar.add(linearRadioButton);
		buttonGroup.add(linearRadioButton);

		maxTextField = new JTextField();
		maxTextField.setHorizontalAlignment(SwingConstants.RIGHT);

		minTextField = new JTextField();
		minTextField.setHorizontalAlignment(SwingConstants.RIGHT);

		majorTickTextField = new JTextField();
		majorTickTextField.setHorizontalAlignment(SwingConstants.RIGHT);

		minorTickTextField = new JTextField();
		minorTickTextField.setHorizontalAlignment(SwingConstants.RIGHT);

		/*
		 * layout components
		 */
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		/*
		 * vertical layout
		 */
		SequentialGroup vGroup = layout.createSequentialGroup();

		vGroup.addComponent(titleLabel);
		vGroup.addComponent(scaleToolBar);

		ParallelGroup maxGroup = layout.createParallelGroup(Alignment.BASELINE);
		maxGroup.addComponent(maxLabel);
		maxGroup.addComponent(maxTextField);
		vGroup.addGroup(maxGroup);

		ParallelGroup minGroup = layout.createParallelGroup(Alignment.BASELINE);
		minGroup.addComponent(minLabel);
		minGroup.addComponent(minTextField);
		vGroup.addGroup(minGroup);

		vGroup.addGap(MARGIN);

		ParallelGroup majorGroup = layout.createParallelGroup(Alignment.BASELINE);
		majorGroup.addComponent(majorTickLabel);
		majorGroup.addComponent(majorTickTextField);
		vGroup.addGroup(majorGroup);

		if (showMinorTicks) {
			ParallelGroup minorGroup = layout.createParallelGroup(Alignment.BASELINE);
			minorGroup.addComponent(minorTickLabel);
			minorGroup.addComponent(minorTickTextField);
			vGroup.addGroup(minorGroup);
		}

		vGroup.addGap(MARGIN);

		ParallelGroup upperGroup = layout.createParallelGroup(Alignment.BASELINE);
		vGroup.addGroup(upperGroup);

		ParallelGroup lowerGroup = layout.createParallelGroup(Alignment.BASELINE);
		vGroup.addGroup(lowerGroup);

		/*
		 * horizontal layout
		 */
		SequentialGroup hGroup = layout.createSequentialGroup();

		ParallelGroup labelGroup = layout.createParallelGroup(Alignment.TRAILING);
		labelGroup.addComponent(maxLabel);
		labelGroup.addComponent(minLabel);
		labelGroup.addComponent(majorTickLabel);
		if (showMinorTicks) {
			labelGroup.addComponent(minorTickLabel);
		}
		hGroup.addGroup(labelGroup);

		hGroup.addGap(MARGIN);

		ParallelGroup formGroup = layout.createParallelGroup();
		formGroup.addComponent(titleLabel);
		formGroup.addComponent(scaleToolBar);
		formGroup.addComponent(maxTextField);
		formGroup.addComponent(minTextField);
		formGroup.addComponent(majorTickTextField);
		if (showMinorTicks) {
			formGroup.addComponent(minorTickTextField);
		}
		hGroup.addGroup(formGroup);

		/*
		 * assign to layout object
		 */
		layout.setVerticalGroup(vGroup);
		layout.setHorizontalGroup(hGroup);

		/*
		 * create bindings
		 */
		bind();
	}

	/**
	 * Shows the minor-tick row.
	 */
	public ProfileAxisEditor(SignalAxisModel model) {
		this(model, true);
	}

	/**
	 * Create bindings described below:
	 * <ul>
	 * <li>logRadioButton - selectedModel.log
	 * <li>linearRadioButton - selectedModel.log
	 * <li>maxTextField.text - selectedModel.scope
	 * <li>minTextField.text - selectedModel.scope
	 * <li>majorTickTextField.text - selectedModel.majorTicksInterval
	 * <li>minorTickTextField.text - selectedModel.minorTicksInterval
	 * </ul>
	 */
	private void bind() {

		// All six bindings go into one group so they are bound together at the end and share the
		// listener that reformats fields after each sync.
		BindingGroup bindingGroup = new BindingGroup();

		/* frequently used objects */
		final AutoBinding.UpdateStrategy READ_WRITE = AutoBinding.UpdateStrategy.READ_WRITE;
		// Every source path starts at selectedModel, so the selectedModel change fired by
		// setSelectedModel makes every widget re-read its value.
		final Property<ProfileAxisEditor, SignalAxisModel> selectedModelProperty = BeanProperty
				.create("selectedModel");
		// The max and min fields both bind to this one scope Range; each converter rebuilds the
		// whole range and keeps the other end from the model.
		final Property<ProfileAxisEditor, Range> scopeProperty = BeanProperty
				.create("selectedModel.scope");
		final Property<ProfileAxisEditor, Float> majorTickProperty = BeanProperty
				.create("selectedModel.majorTicksInterval");
		final Property<ProfileAxisEditor, Float> minorTickProperty = BeanProperty
				.create("selectedModel.minorTicksInterval");
		final Property<AbstractButton, Boolean> selectedProperty = BeanProperty.create("selected");
		// With this beansbinding property name, a text field writes to the model only when Enter
		// fires its action or it loses focus, not on each keystroke.
		final Property<JTextComponent, String> textProperty = BeanProperty
				.create("text_ON_ACTION_OR_FOCUS_LOST");

		// One validator instance serves both bound fields because both produce a full Range.
		final ValueValidator valueValidator = new ValueValidator();

		// Both radio buttons bind to the whole model rather than to the log flag; their converters
		// read or set log and hand back the same model object.
		Binding<ProfileAxisEditor, SignalAxisModel, AbstractButton, Boolean> logScaleBinding = Bindings
				.createAutoBinding(READ_WRITE, this, selectedModelProperty, logRadioButton,
						selectedProperty);
		logScaleBinding.setConverter(new LogScaleConverter());
		bindingGroup.addBinding(logScaleBinding);

		Binding<ProfileAxisEditor, SignalAxisModel, AbstractButton, Boolean> linearScaleBinding = Bindings
				.createAutoBinding(READ_WRITE, this, selectedModelProperty, linearRadioButton,
						selectedProperty);
		linearScaleBinding.setConverter(new LinearScaleConverter());
		bindingGroup.addBinding(linearScaleBinding);

		Binding<ProfileAxisEditor, Range, JTextComponent, String> upperValueBinding = Bindings
				.createAutoBinding(READ_WRITE, this, scopeProperty, maxTextField, textProperty);
		upperValueBinding.setConverter(new UpperValueConverter());
		upperValueBinding.setValidator(valueValidator);
		bindingGroup.addBinding(upperValueBinding);

		Binding<ProfileAxisEditor, Range, JTextComponent, String> lowerValueBinding = Bindings
				.createAutoBinding(READ_WRITE, this, scopeProperty, minTextField, textProperty);
		lowerValueBinding.setConverter(new LowerValueConverter());
		lowerValueBinding.setValidator(valueValidator);
		bindingGroup.addBinding(lowerValueBinding);

		Binding<ProfileAxisEditor, Float, JTextComponent, String> majorTickBinding = Bindings
				.createAutoBinding(READ_WRITE, this, majorTickProperty, majorTickTextField,
						textProperty);
		majorTickBinding.setConverter(new MajorTickConverter());
		majorTickBinding.setValidator(new MajorTickValidator());
		bindingGroup.addBinding(majorTickBinding);

		Binding<ProfileAxisEditor, Float, JTextComponent, String> minorTickBinding = Bindings
				.createAutoBinding(READ_WRITE, this, minorTickProperty, minorTickTextField,
						textProperty);
		minorTickBinding.setConverter(new MinorTickConverter());
		minorTickBinding.setValidator(new MinorTickValidator());
		bindingGroup.addBinding(minorTickBinding);

		// After each successful sync, a text field holding a plain number is rewritten in the
		// shared decimal format. Text that does not parse, such as min, max, an empty minor tick
		// or a number with grouping commas, is left as written.
		bindingGroup.addBindingListener(new AbstractBindingListener() {
			@Override
			public void synced(@SuppressWarnings("rawtypes") Binding binding) {
				if (binding.getTargetObject() instanceof JTextComponent) {
					JTextComponent target = (JTextComponent) binding.getTargetObject();
					try {
						float floatValue = Float.parseFloat(target.getText());
						target.setText(IChartPanel.DECIMAL_FORMAT.format(floatValue));
					} catch (NumberFormatException e) {
						// do nothing
					}
					// Selecting the whole text lets the next typed value replace it.
					target.selectAll();
				}
			}
		});

		// Binding runs the first sync from source to target, filling the widgets from the copy.
		bindingGroup.bind();
	}

	/**
	 * @return the model
	 */
	public SignalAxisModel getModel() {
		// Returns the working copy, which holds every edit synced so far; this class does not roll
		// edits back after Cancel.
		return model;
	}

	/**
	 * @see #getModel()
	 * @return the selectedModel
	 */
	public SignalAxisModel getSelectedModel() {
		// Same object as getModel(); this is the bean property the bindings observe.
		return model;
	}

	/**
	 * @see #getModel()
	 */
	public void setSelectedModel(SignalAxisModel model) {
		// Replaces the working model without cloning it, so later edits go into the object passed
		// in.
		Validate.notNull(model, "model is null");
		SignalAxisModel oldModel = this.model;
		this.model = model;
		// The event makes the bindings re-read every field from the new model.
		firePropertyChange("selectedModel", oldModel, model);
	}

	/*
	 * (non-Javadoc)
	 * @see jp.elvera.framework.ui.chart.IAxisEditor#addPreviewActionListener(java.awt.event.
	 * ActionListener)
	 */
	@Override
	public void addPreviewActionListener(ActionListener l) {
		// Listeners are stored under ActionListener.class in the component's listener list and are
		// called only by the Preview button.
		listenerList.add(ActionListener.class, l);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * jp.elvera.framework.ui.chart.IAxisEditor#removePreviewActionListener(java.awt.event.ActionListener
	 * )
	 */
	@Override
	public void removePreviewActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/*
	 * (non-Javadoc)
	 * @see jp.elvera.framework.ui.chart.IAxisEditor#showDialog(java.awt.Component, java.awt.Point)
	 */
	@Override
	public int showDialog(final Component parent, final Point offset) {

		// Dialog work runs on the event dispatch thread: called there, the dialog runs directly;
		// otherwise the calling thread waits in invokeAndWait until the dialog closes.
		if (SwingUtilities.isEventDispatchThread()) {
			return privateShowDialog(parent, offset);
		}

		// A one-element array carries the result out of the anonymous Runnable, which can only
		// capture final locals.
		final int[] returnValue = new int[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					returnValue[0] = privateShowDialog(parent, offset);
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			// An interrupted wait or an exception in the dialog code reports 1, the same code as
			// Cancel.
			returnValue[0] = 1;
		}
		return returnValue[0];
	}

	/*
	 * (non-Javadoc)
	 * @see jp.elvera.framework.ui.chart.IAxisEditor#showDialog(java.awt.Component)
	 */
	@Override
	public int showDialog(Component parent) {
		// A null offset keeps the placement centred on the parent that createDialog sets.
		return showDialog(parent, (Point) null);
	}

	/**
	 * direction takes SwingConstants.NORTH, EAST, SOUTH or WEST; any other value leaves the dialog
	 * centred on the parent.
	 */
	public int showDialog(final Component parent, final int direction) {

		if (SwingUtilities.isEventDispatchThread()) {
			return privateShowDialog(parent, direction);
		}

		// Same hand-off as the Point variant, again with 1 on interruption or failure.
		final int[] returnValue = new int[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					returnValue[0] = privateShowDialog(parent, direction);
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			returnValue[0] = 1;
		}
		return returnValue[0];
	}

	/**
	 * offset is relative to the parent's top-left corner; it is cloned before conversion to screen
	 * coordinates so the caller's Point is not changed.
	 */
	private int privateShowDialog(Component parent, Point offset) {

		dialog = createDialog(parent);
		// Closing through the window frame reports 1; Save and Cancel set their own codes before
		// hiding the dialog.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				returnValue = 1;
			}
		});

		// Reset before the dialog opens so a code left by an earlier dialog is not returned.
		returnValue = -1;
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		if (offset != null) {
			Point p = (Point) offset.clone();
			SwingUtilities.convertPointToScreen(p, parent);
			dialog.setLocation(p);
		}
		// The dialog is document-modal, so this call blocks until Save, Cancel, Escape or the
		// window close ends it.
		dialog.setVisible(true);

		/*
		 * On modal dialog. Parent component is blocked. So code below is executed after closing the
		 * dialog.
		 */
		dialog.removeAll();
		// Disposing the dialog and clearing the field lets the next showDialog build a new one and
		// move this component into it.
		dialog.dispose();
		dialog = null;
		return returnValue;
	}

	/**
	 * Places the dialog beside the parent on the chosen side, MARGIN pixels away and centred along
	 * that side.
	 */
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

		/*
		 * Calc offset for the dialog
		 */
		Point offset = null;
		// The dialog is already packed, so its size is known. Example: parent 200x100, dialog
		// 150x80, NORTH gives x = (200 - 150) / 2 = 25 and y = -80 - 8 = -88, relative to the
		// parent.
		switch (direction) {
			case SwingConstants.NORTH:
				offset = new Point((parent.getWidth() - dialog.getWidth()) / 2, -dialog.getHeight()
						- MARGIN);
				break;
			case SwingConstants.EAST:
				// With the same sizes, EAST gives x = 200 + 8 = 208 and y = (100 - 80) / 2 = 10.
				offset = new Point(parent.getWidth() + MARGIN, (parent.getHeight()
						- dialog.getHeight())
						/ 2);
				break;
			case SwingConstants.SOUTH:
				offset = new Point((parent.getWidth() - dialog.getWidth()) / 2, parent.getHeight()
						+ MARGIN);
				break;
			case SwingConstants.WEST:
				// WEST gives x = -150 - 8 = -158, so the dialog's right edge sits 8 pixels left of
				// the parent.
				offset = new Point(-dialog.getWidth() - MARGIN, (parent.getHeight()
						- dialog.getHeight())
						/ 2);
				break;
		}

		/*
		 * Set location of the dialog
		 */
		if (offset != null) {
			// The Point was built here, so converting it in place changes no caller's object.
			SwingUtilities.convertPointToScreen(offset, parent);
			dialog.setLocation(offset);
		}

		// Blocks until the modal dialog is hidden or disposed.
		dialog.setVisible(true);

		/*
		 * On modal dialog. As parent component is blocked. So code is executed after closing the
		 * dialog.
		 */
		dialog.removeAll();
		// Disposing the dialog and clearing the field lets the next showDialog build a new one.
		dialog.dispose();
		dialog = null;
		return returnValue;
	}

	/**
	 * Builds a new document-modal dialog around this component, recreating the actions, buttons
	 * and Enter handler each time, then packs it and centres it on the parent.
	 */
	private JDialog createDialog(Component parent) {

		Window window = SwingUtilities.windowForComponent(parent);
		JDialog dialog;
		// If the parent has a window, that window owns the dialog. Otherwise the parent itself must
		// be a Frame, or the cast throws ClassCastException.
		if (window != null) {
			// Document modality blocks only the windows that share the owner's top-level window.
			dialog = new JDialog(window, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		} else {
			dialog = new JDialog((Frame) parent, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		}

		// With look-and-feel decorated dialogs, the frame is styled as a question dialog when the
		// look and feel can draw its decorations.
		if (JDialog.isDefaultLookAndFeelDecorated()) {
			boolean supportsWindowDecorations = UIManager.getLookAndFeel()
					.getSupportsWindowDecorations();
			if (supportsWindowDecorations) {
				dialog.getRootPane().setWindowDecorationStyle(JRootPane.QUESTION_DIALOG);
			}
		}

		dialog.setLayout(new BorderLayout());
		// Adding this component moves it out of any earlier container into the new dialog.
		dialog.add(this, BorderLayout.CENTER);

		/*
		 * Buttons
		 */
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dialog.add(buttonPanel, BorderLayout.SOUTH);
		previewAction = new PreviewAction();
		JButton previewButton = new JButton(previewAction);
		buttonPanel.add(previewButton);
		saveAction = new SaveAction();
		JButton saveButton = new JButton(saveAction);
		buttonPanel.add(saveButton);
		// The handler is rebuilt for each dialog with that dialog's Save button. Enter in any
		// value field then clicks that button.
		if (textFieldSubmitHandler != null) {
			// Removing the old handler keeps one handler per field; otherwise Enter would also
			// click the Save buttons of earlier dialogs.
			maxTextField.removeActionListener(textFieldSubmitHandler);
			minTextField.removeActionListener(textFieldSubmitHandler);
			majorTickTextField.removeActionListener(textFieldSubmitHandler);
			minorTickTextField.removeActionListener(textFieldSubmitHandler);
		}
		// The fresh handler holds this dialog's Save button.
		textFieldSubmitHandler = new TextFieldSubmitHandler(saveButton);
		maxTextField.addActionListener(textFieldSubmitHandler);
		minTextField.addActionListener(textFieldSubmitHandler);
		majorTickTextField.addActionListener(textFieldSubmitHandler);
		minorTickTextField.addActionListener(textFieldSubmitHandler);
		cancelAction = new CancelAction();
		JButton cancelButton = new JButton(cancelAction);
		buttonPanel.add(cancelButton);

		// Escape, on key release, anywhere in the dialog's focused window runs Cancel.
		registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
				WHEN_IN_FOCUSED_WINDOW);

		// Packing first gives the dialog the size that privateShowDialog(Component, int) uses to
		// compute side offsets.
		dialog.pack();
		dialog.setLocationRelativeTo(parent);

		cancelAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
		// Initial focus goes to Cancel rather than to a value field.
		cancelButton.requestFocusInWindow();
		return dialog;
	}

	/**
	 * Notifies preview listeners without hiding the dialog; a field's edit has reached the model
	 * copy once that field has synced.
	 */
	private class PreviewAction extends AbstractAction {

		public PreviewAction() {
			super("Preview");
			putValue(Action.SHORT_DESCRIPTION, "Apply changes without closing this window");
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * javax.swing.Action#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			Object[] listeners = listenerList.getListenerList();
			ActionEvent event = null;

			// The listener list alternates class and listener entries, so stepping back two at a
			// time visits each listener, the last added first. The event is built once, with this
			// editor as source, copying id, command, time and modifiers from the button's event.
			for (int i = listeners.length - 2; 0 <= i; i -= 2) {
				if (listeners[i] == ActionListener.class) {
					if (event == null) {
						event = new ActionEvent(ProfileAxisEditor.this, e.getID(),
								e.getActionCommand(), e.getWhen(), e.getModifiers());
					}
					((ActionListener) listeners[i + 1]).actionPerformed(event);
				}
			}
		}
	}

	/**
	 * Sets 0 and hides the dialog, which releases the blocked setVisible(true) call in
	 * privateShowDialog.
	 */
	private class SaveAction extends AbstractAction {

		public SaveAction() {
			super("Save");
			putValue(Action.SHORT_DESCRIPTION, "Apply changes and close this window.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			returnValue = 0;
			dialog.setVisible(false);
		}
	}

	/**
	 * Sets 1 and hides the dialog; edits already synced into the copy stay there.
	 */
	private class CancelAction extends AbstractAction {

		public CancelAction() {
			super("Cancel");
			putValue(Action.SHORT_DESCRIPTION, "Discard changes and close this window.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			returnValue = 1;
			dialog.setVisible(false);
		}
	}

	/**
	 * Turns Enter in a value field into a click on the button it was given.
	 */
	private static class TextFieldSubmitHandler implements ActionListener {

		private final JButton button;

		public TextFieldSubmitHandler(JButton button) {
			this.button = button;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// doClick(0) fires the button's action with no visible press delay.
			button.doClick(0);
		}
	}

	/**
	 * Maps the lower end of the scope Range to the min field's text and back.
	 */
	private final class LowerValueConverter extends Converter<Range, String> {

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertForward(java.lang.Object)
		 */
		@Override
		public String convertForward(Range value) {
			SignalAxisModel model = getSelectedModel();
			// The keyword min is shown only while minUsed is set and the range's lower end equals
			// the model's min exactly; otherwise the number is formatted.
			if (model.isMinUsed() && model.getMin() == value.getMinimumFloat()) {
				return "min";
			}

			return IChartPanel.DECIMAL_FORMAT.format(value.getMinimumFloat());
		}

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertReverse(java.lang.Object)
		 */
		@Override
		public Range convertReverse(String value) {
			SignalAxisModel model = getSelectedModel();
			// Typing min turns minUsed on and takes the lower end from the model's min; any other
			// text turns minUsed off before parsing, so text that is not a number throws
			// NumberFormatException with the flag already cleared.
			if (value.equals("min")) {
				model.setMinUsed(true);
				return new FloatRange(model.getMin(), model.getScopeMax());
			}
			model.setMinUsed(false);

			// Commas are removed before parsing: 1,250 becomes 1250 and gives FloatRange(1250,
			// scopeMax).
			float floatValue = Float.parseFloat(value.replaceAll(",", ""));
			return new FloatRange(floatValue, model.getScopeMax());
		}
	}

	/**
	 * Rejects a range whose lower end is 0 or below while the model is in log scale, reading the
	 * log flag at sync time; min 0 fails and min 0.5 passes. Linear scale accepts any range.
	 */
	private final class ValueValidator extends Validator<Range> {

		/*
		 * (non-Javadoc)
		 * @see
		 * org.jdesktop.beansbinding.Validator#validate(java.lang.Object)
		 */
		@Override
		public Result validate(Range value) {

			Validator.Result result = null;
			SignalAxisModel model = getSelectedModel();

			if (model.isLog() && value.getMinimumFloat() <= 0) {
				result = new Validator.Result(
						"value must be greater than or equal to 1 in log scale",
						"value must be greater than or equal to 1 in log scale");
			}

			return result;
		}
	}

	/**
	 * Mirrors LowerValueConverter for the upper end and the max keyword, keeping the model's
	 * current scope minimum on the way back.
	 */
	private final class UpperValueConverter extends Converter<Range, String> {

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertForward(java.lang.Object)
		 */
		@Override
		public String convertForward(Range value) {
			SignalAxisModel model = getSelectedModel();
			if (model.isMaxUsed() && model.getMax() == value.getMaximumFloat()) {
				return "max";
			}

			return IChartPanel.DECIMAL_FORMAT.format(value.getMaximumFloat());
		}

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertReverse(java.lang.Object)
		 */
		@Override
		public Range convertReverse(String value) {
			SignalAxisModel model = getSelectedModel();
			if (value.equals("max")) {
				model.setMaxUsed(true);
				return new FloatRange(model.getScopeMin(), model.getMax());
			}
			model.setMaxUsed(false);

			float floatValue = Float.parseFloat(value.replaceAll(",", ""));
			// Example: 500 with scopeMin 10 yields FloatRange(10, 500).
			return new FloatRange(model.getScopeMin(), floatValue);
		}
	}

	/**
	 * Selected exactly when log is false; writing back sets log to the opposite of the button
	 * state and returns the same model object.
	 */
	private final class LinearScaleConverter extends Converter<SignalAxisModel, Boolean> {

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertForward(java.lang.Object)
		 */
		@Override
		public Boolean convertForward(SignalAxisModel value) {
			return !value.isLog();
		}

		@Override
		public SignalAxisModel convertReverse(Boolean value) {
			SignalAxisModel model = getSelectedModel();
			model.setLog(!value);
			return model;
		}
	}

	/**
	 * Selected exactly when log is true; writing back copies the button state into log.
	 */
	private final class LogScaleConverter extends Converter<SignalAxisModel, Boolean> {

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertForward(java.lang.Object)
		 */
		@Override
		public Boolean convertForward(SignalAxisModel value) {
			return value.isLog();
		}

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertReverse(java.lang.Object)
		 */
		@Override
		public SignalAxisModel convertReverse(Boolean value) {
			SignalAxisModel model = getSelectedModel();
			model.setLog(value);
			return model;
		}
	}

	/**
	 * Shows an empty field while minor ticks are disabled, whatever interval the model holds.
	 */
	private final class MinorTickConverter extends Converter<Float, String> {

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertForward(java.lang.Object)
		 */
		@Override
		public String convertForward(Float value) {
			SignalAxisModel model = getSelectedModel();
			if (!model.isMinorTicksEnabled()) {
				return "";
			}

			return IChartPanel.DECIMAL_FORMAT.format(value);
		}

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertReverse(java.lang.Object)
		 */
		@Override
		public Float convertReverse(String value) {
			SignalAxisModel model = getSelectedModel();
			// Clearing the field disables minor ticks, and the exception ends the conversion so no
			// interval is returned to the model.
			if (value == null || value.isEmpty()) {
				model.setMinorTicksEnabled(false);
				throw new RuntimeException();
			}

			float floatValue = Float.parseFloat(value.replaceAll(",", ""));
			// Only a positive interval re-enables minor ticks; 0 or a negative value is returned
			// unchanged, for MinorTickValidator to reject.
			if (0f < floatValue) {
				model.setMinorTicksEnabled(true);
			}

			return floatValue;
		}
	}

	/**
	 * Accepts only positive minor tick intervals.
	 */
	private static class MinorTickValidator extends Validator<Float> {

		/*
		 * (non-Javadoc)
		 * @see
		 * org.jdesktop.beansbinding.Validator#validate(java.lang.Object)
		 */
		@Override
		public Result validate(Float value) {

			Result result = null;

			if (value <= 0) {
				result = new Validator.Result("value <= 0", "value <= 0");
			}

			return result;
		}
	}

	/**
	 * In log scale the major interval must exceed 1; in linear scale it must exceed 0. For
	 * example, 1 fails in log scale with value <= 1 but passes in linear scale, and 0 fails in
	 * both.
	 */
	private final class MajorTickValidator extends Validator<Float> {

		/*
		 * (non-Javadoc)
		 * @see
		 * org.jdesktop.beansbinding.Validator#validate(java.lang.Object)
		 */
		@Override
		public Result validate(Float value) {

			if (value <= 1 && getSelectedModel().isLog()) {
				return new Validator.Result("value <= 1", "value <= 1");
			} else if (value <= 0) {
				return new Validator.Result("value <= 0", "value <= 0");
			}

			return null;
		}
	}

	/**
	 * Formats the major interval and parses it back with commas removed; text that is not a number
	 * throws NumberFormatException from parseFloat.
	 */
	private static class MajorTickConverter extends Converter<Float, String> {

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertForward(java.lang.Object)
		 */
		@Override
		public String convertForward(Float value) {
			return IChartPanel.DECIMAL_FORMAT.format(value);
		}

		/*
		 * (non-Javadoc)
		 * @see org.jdesktop.beansbinding.Converter#convertReverse(java.lang.Object)
		 */
		@Override
		public Float convertReverse(String value) {
			return Float.parseFloat(value.replaceAll(",", ""));
		}
	}
}
