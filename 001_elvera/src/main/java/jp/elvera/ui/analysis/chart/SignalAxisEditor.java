/*
 * Builds an axis-settings dialog that edits one SignalAxisModel per SignalKind, with a signal
 * combo box, a log/linear switch, max/min fields and major/minor tick fields. The constructor
 * clones the caller's models into a working map. bind() ties every widget to the editor's
 * selectedSignal and selectedModel bean properties through BeansBinding converters and validators,
 * so edits change those working copies in place. showDialog wraps the component in a modal JDialog
 * and blocks until Save, Cancel, Escape or the window close button ends it, then returns 0, 1 or
 * -1. getModels hands out fresh clones so callers can preview or apply the result.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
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

import jp.elvera.framework.model.LinearAxisModel;
import jp.elvera.framework.model.LogAxisModel;
import jp.elvera.framework.model.SignalAxisModel;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.ui.chart.IAxisEditor;
import jp.elvera.framework.ui.chart.IChartPanel;
import jp.elvera.framework.ui.text.FloatFormat;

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
 * <p> Signal axis editor. </p>
 */
@SuppressWarnings("serial")
public class SignalAxisEditor extends JComponent implements IAxisEditor {

    /**
     * Padding in pixels. It is used for the outer border, the gaps between form rows, the gap
     * between labels and fields, and the distance kept between a directional dialog and its
     * parent.
     */
    private static final int MARGIN = 8;
    private static final String DIALOG_TITLE = "Axis Settings";

    /**
     * Shallow copy of the map the caller passed in, taken before any editing, so later changes to
     * the caller's map do not reach this field.
     */
    private final Map<SignalKind, SignalAxisModel> originalModels;
    /**
     * Working copies of the models, one clone per key. The converters and setSelectedModel edit
     * these, and getModels clones them again on the way out.
     */
    private final Map<SignalKind, SignalAxisModel> models;
    /**
     * Key into models for the signal now shown in the form. It is non-null from the constructor's
     * setSelectedSignal call onward.
     */
    private SignalKind selectedSignalKind;

    private final SignalKind originalSignalKind;
    private Action previewAction;
    private Action saveAction;
    private Action cancelAction;

    private final JComboBox signalKindComboBox;
    private final JRadioButton logRadioButton;
    private final JRadioButton linearRadioButton;
    private final JTextField maxTextField;
    private final JTextField minTextField;
    private final JTextField majorTickTextField;
    private final JTextField minorTickTextField;

    /**
     * Set only while a dialog is being shown. privateShowDialog clears it after the modal call
     * returns, and the Save and Cancel actions use it to hide the window.
     */
    private JDialog dialog;
    /**
     * Result of the current dialog session: -1 until the user acts, 0 after Save, 1 after Cancel
     * or the window close button.
     */
    private int returnValue;
    /**
     * Kept in a field so the next createDialog can detach the previous handler from the four text
     * fields before attaching one bound to the new Save button.
     */
    private TextFieldSubmitHandler textFieldSubmitHandler;

    /**
     * Creates new instance of <code>SignalAxisEditor</code>.
     * @param signalKind
     * @param models
     * @param showMinorTicks
     * @throws java.lang.IllegalArgumentException if signalKind is null, models
     * is null or empty, or models contains null key or null value.
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public SignalAxisEditor(final SignalKind signalKind,
                            final Map<SignalKind, SignalAxisModel> models,
                            final boolean showMinorTicks) {
        // Checks the arguments before anything is copied. Each working model is a clone, so edits
        // made in the dialog never touch the caller's objects until the caller reads getModels and
        // applies them.
        Validate.notNull(signalKind, "selectedSignal is null");
        Validate.notEmpty(models, "models is null or empty");
        Validate.noNullElements(models.keySet(), "models contains null key");
        Validate.noNullElements(models.values(), "models contains null value");

        this.originalSignalKind = signalKind;
        this.originalModels = new HashMap<>(models);
        this.models = new HashMap<>(originalModels.size());
        for (final Entry<SignalKind, SignalAxisModel> entry :
                originalModels.entrySet()) {
            this.models.put(entry.getKey(), (SignalAxisModel) entry.getValue()
                            .clone());
        }

        // Each of the four sides gets the same MARGIN, so an 8-pixel empty frame surrounds the
        // form.
        setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN,
                                                  MARGIN));
        // create components.
        final JLabel maxLabel = new JLabel("Max");
        maxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        final JLabel minLabel = new JLabel("Min");
        minLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        final JLabel majorTickLabel = new JLabel("Major Tick");
        majorTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        final JLabel minorTickLabel = new JLabel("Minor Tick");
        minorTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // Walks SignalKind.values() rather than the map's keys, so the combo box lists only
        // supported signals and always in enum declaration order, whatever the HashMap's iteration
        // order.
        final List<SignalKind> signalList = new ArrayList<>();
        for (final SignalKind signal : SignalKind.values()) {
            if (this.models.containsKey(signal)) {
                signalList.add(signal);
            }
        }

        // The toArray call needs a typed array because JComboBox takes an Object[] of items. An
        // empty SignalKind[0] lets the list size the result.
        signalKindComboBox = new JComboBox(signalList.toArray(new SignalKind[0]));
        logRadioButton = new JRadioButton("Log");
        linearRadioButton = new JRadioButton("Linear");
        final ButtonGroup buttonGroup = new ButtonGroup();
        // The radio buttons sit in a non-floating, non-focusable tool bar. Because they share one
        // ButtonGroup, selecting one clears the other.
        final JToolBar scaleToolBar = new JToolBar();
        scaleToolBar.setFocusable(false);
        scaleToolBar.setFloatable(false);
        scaleToolBar.add(logRadioButton);
        buttonGroup.add(logRadioButton);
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

        // layout components by GroupLayout.
        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The vertical group stacks rows top to bottom. Each label and its field share a BASELINE
        // parallel group so their text lines up.
        final SequentialGroup vGroup = layout.createSequentialGroup();
        vGroup.addComponent(signalKindComboBox);
        vGroup.addComponent(scaleToolBar);
        final ParallelGroup maxGroup
                = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        maxGroup.addComponent(maxLabel);
        maxGroup.addComponent(maxTextField);
        vGroup.addGroup(maxGroup);
        final ParallelGroup minGroup
                = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        minGroup.addComponent(minLabel);
        minGroup.addComponent(minTextField);
        vGroup.addGroup(minGroup);
        vGroup.addGap(MARGIN);
        final ParallelGroup majorGroup
                = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        majorGroup.addComponent(majorTickLabel);
        majorGroup.addComponent(majorTickTextField);
        vGroup.addGroup(majorGroup);

        // With showMinorTicks false, the minor tick label and field are left out of both layout
        // groups, so they are not shown. The field is still created and bound in bind().
        if (showMinorTicks) {
            final ParallelGroup minorGroup
                    = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            minorGroup.addComponent(minorTickLabel);
            minorGroup.addComponent(minorTickTextField);
            vGroup.addGroup(minorGroup);
        }

        vGroup.addGap(MARGIN);
        final ParallelGroup upperGroup
                = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        vGroup.addGroup(upperGroup);
        final ParallelGroup lowerGroup
                = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        vGroup.addGroup(lowerGroup);

        final SequentialGroup hGroup = layout.createSequentialGroup();
        // Labels are TRAILING-aligned in one column so their right edges line up beside the
        // fields. The fields and selectors share the second column.
        final ParallelGroup labelGroup
                = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        labelGroup.addComponent(maxLabel);
        labelGroup.addComponent(minLabel);
        labelGroup.addComponent(majorTickLabel);

        if (showMinorTicks) {
            labelGroup.addComponent(minorTickLabel);
        }

        hGroup.addGroup(labelGroup);
        hGroup.addGap(MARGIN);
        final ParallelGroup formGroup = layout.createParallelGroup();
        formGroup.addComponent(signalKindComboBox);
        formGroup.addComponent(scaleToolBar);
        formGroup.addComponent(maxTextField);
        formGroup.addComponent(minTextField);
        formGroup.addComponent(majorTickTextField);

        if (showMinorTicks) {
            formGroup.addComponent(minorTickTextField);
        }

        hGroup.addGroup(formGroup);

        layout.setVerticalGroup(vGroup);
        layout.setHorizontalGroup(hGroup);

        // Must run before bind(). The bindings read selectedModel.* as soon as they are bound, and
        // getSelectedModel needs selectedSignalKind to be set.
        setSelectedSignal(signalKind);
        bind();
    }

    public SignalAxisEditor(final SignalKind signalKind,
                            final Map<SignalKind, SignalAxisModel> models) {
        // Same as the three-argument form with the minor tick row shown.
        this(signalKind, models, true);
    }

    /**
     * Connects the widgets to this editor's bean properties with READ_WRITE auto bindings, so
     * model changes refresh the widgets and widget edits flow back. The text fields use the
     * text_ON_ACTION_OR_FOCUS_LOST property, so typed text is committed only on Enter or when
     * focus leaves the field, not on every keystroke. When the user changes the combo box,
     * setSelectedSignal fires selectedModel, and every binding rooted at selectedModel re-reads
     * the newly selected model.
     */
    private void bind() {
        final BindingGroup bindingGroup = new BindingGroup();
        final AutoBinding.UpdateStrategy readWriteStrategy
                = AutoBinding.UpdateStrategy.READ_WRITE;
        final Property<SignalAxisEditor, SignalKind> selectedSignalProperty
                = BeanProperty.<SignalAxisEditor, SignalKind>create("selectedSignal");
        final Property<SignalAxisEditor, SignalAxisModel> selectedModelProperty
                = BeanProperty.<SignalAxisEditor, SignalAxisModel>create("selectedModel");
        final Property<SignalAxisEditor, Range> scopeProperty
                = BeanProperty.<SignalAxisEditor, Range>create("selectedModel.scope");
        final Property<SignalAxisEditor, Float> majorTickProperty
                = BeanProperty.<SignalAxisEditor, Float>create("selectedModel.majorTicksInterval");
        final Property<SignalAxisEditor, Float> minorTickProperty
                = BeanProperty.<SignalAxisEditor, Float>create("selectedModel.minorTicksInterval");
        final Property<JComboBox, SignalKind> selectedItemProperty
                = BeanProperty.<JComboBox, SignalKind>create("selectedItem");
        final Property<AbstractButton, Boolean> selectedProperty
                = BeanProperty.<AbstractButton, Boolean>create("selected");
        final Property<JTextComponent, String> textProperty
                = BeanProperty.<JTextComponent, String>create("text_ON_ACTION_OR_FOCUS_LOST");
        // One validator instance serves both the max and the min binding. It looks only at the log
        // flag and the range's lower end.
        final ValueValidator valueValidator = new ValueValidator();

        final Binding<SignalAxisEditor, SignalKind, JComboBox, SignalKind>
                selectedSignalBinding = Bindings.createAutoBinding(
                        readWriteStrategy, this, selectedSignalProperty,
                        signalKindComboBox, selectedItemProperty);
        bindingGroup.addBinding(selectedSignalBinding);
        // Both radio buttons are bound to the whole selected model, not to a boolean property.
        // Their converters read or write the model's log flag, and the reverse direction hands
        // back the same mutated model object.
        final Binding<SignalAxisEditor, SignalAxisModel, AbstractButton, Boolean>
                logScaleBinding = Bindings.createAutoBinding(
                        readWriteStrategy, this, selectedModelProperty,
                        logRadioButton, selectedProperty);
        logScaleBinding.setConverter(new LogScaleConverter());
        bindingGroup.addBinding(logScaleBinding);
        final Binding<SignalAxisEditor, SignalAxisModel, AbstractButton, Boolean>
                linearScaleBinding = Bindings.createAutoBinding(
                        readWriteStrategy, this, selectedModelProperty,
                        linearRadioButton, selectedProperty);
        linearScaleBinding.setConverter(new LinearScaleConverter());
        bindingGroup.addBinding(linearScaleBinding);
        // Max and min both bind to the same scope Range. Each converter rebuilds the full range,
        // keeping the other end from the model's current scope, so editing one field leaves the
        // other bound unchanged.
        final Binding<SignalAxisEditor, Range, JTextComponent, String>
                upperValueBinding = Bindings.createAutoBinding(
                        readWriteStrategy, this, scopeProperty,
                        maxTextField, textProperty);
        upperValueBinding.setConverter(new UpperValueConverter());
        upperValueBinding.setValidator(valueValidator);
        bindingGroup.addBinding(upperValueBinding);
        final Binding<SignalAxisEditor, Range, JTextComponent, String>
                lowerValueBinding = Bindings.createAutoBinding(
                        readWriteStrategy, this, scopeProperty,
                        minTextField, textProperty);
        lowerValueBinding.setConverter(new LowerValueConverter());
        lowerValueBinding.setValidator(valueValidator);
        bindingGroup.addBinding(lowerValueBinding);
        final Binding<SignalAxisEditor, Float, JTextComponent, String>
                majorTickBinding = Bindings.createAutoBinding(
                        readWriteStrategy, this, majorTickProperty,
                        majorTickTextField, textProperty);
        majorTickBinding.setConverter(new MajorTickConverter());
        majorTickBinding.setValidator(new MajorTickValidator());
        bindingGroup.addBinding(majorTickBinding);
        final Binding<SignalAxisEditor, Float, JTextComponent, String>
                minorTickBinding = Bindings.createAutoBinding(
                        readWriteStrategy, this, minorTickProperty,
                        minorTickTextField, textProperty);
        minorTickBinding.setConverter(new MinorTickConverter());
        minorTickBinding.setValidator(new MinorTickValidator());
        bindingGroup.addBinding(minorTickBinding);

        // After each successful sync that involves a text field, the text is normalized. For
        // example, the user types "1000", the parse gives 1000.0, and the text is rewritten
        // through FloatFormat. Non-numeric text such as "max", "min" or an empty minor tick field
        // makes parseFloat throw, and that text stays as it is. The field's contents are then
        // selected so the next typing replaces them.
        bindingGroup.addBindingListener(new AbstractBindingListener() {
            @Override
            public void synced(final Binding binding) {
                if (binding.getTargetObject() instanceof JTextComponent) {
                    final JTextComponent target = (JTextComponent) binding.getTargetObject();

                    try {
                        // Commas are stripped first, so text already formatted with grouping
                        // separators, such as "1,000", still parses as 1000.
                        final float newValue = Float.parseFloat(
                                target.getText().replaceAll(",", ""));
                        target.setText(new FloatFormat().format(newValue));
                    } catch (final NumberFormatException ex) {
                        // do nothing.
                    }

                    target.selectAll();
                }
            }
        });
        // Activates every binding at once. Each READ_WRITE binding first copies the model value
        // into its widget.
        bindingGroup.bind();
    }

    /**
     * Returns a detached snapshot: each working model is cloned and the map is unmodifiable.
     * Neither further edits in the dialog nor changes by the caller affect the other side.
     */
    public Map<SignalKind, SignalAxisModel> getModels() {
        final Map<SignalKind, SignalAxisModel> newModels
                = new HashMap<>();
        for (final Entry<SignalKind, SignalAxisModel> entry : models.entrySet()) {
            final SignalAxisModel model = entry.getValue();
            newModels.put(entry.getKey(), (SignalAxisModel) model.clone());
        }
        return Collections.unmodifiableMap(newModels);
    }

    /**
     * Returns null only if selectedSignalKind were absent from models. setSelectedSignal rejects
     * such keys, so after construction this lookup finds an entry.
     */
    public SignalAxisModel getSelectedModel() {
        return models.get(selectedSignalKind);
    }

    /**
     * Called by the radio button bindings when their converters return the edited model. It stores
     * the model under the current signal and fires selectedModel so the dependent bindings can
     * refresh.
     */
    public void setSelectedModel(final SignalAxisModel model) {
        Validate.notNull(model, "model is null");
        final SignalAxisModel oldModel = getSelectedModel();
        models.put(selectedSignalKind, model);
        firePropertyChange("selectedModel", oldModel, model);
    }

    public SignalKind getSelectedSignal() {
        return selectedSignalKind;
    }

    /**
     * Rejects kinds that have no model. selectedSignal is fired before selectedModel, so the combo
     * box is updated before the bindings that read selectedModel.* re-read the new model. oldModel
     * must be read before the field changes, or it would already be the new model.
     */
    public void setSelectedSignal(final SignalKind signal) {
        Validate.notNull(signal, "signal is null");
        Validate.isTrue(models.keySet().contains(signal), "unsupported signal");
        final SignalAxisModel oldModel = getSelectedModel();
        final SignalKind oldSignal = selectedSignalKind;
        selectedSignalKind = signal;
        firePropertyChange("selectedSignal", oldSignal, signal);
        firePropertyChange("selectedModel", oldModel, getSelectedModel());
    }

    /**
     * Adds ActionListener for "Preview" button. </p>
     * <p>
     * This method is intended for re-applying the modified models to the input
     * Chart instantly. <br>
     * e.g. </p>
     * <pre>{@code
     * axisEditor.addPreviewActionListener(new ActionListener() {
     *     @Override
     *     public void actionPerformed(final ActionEvent e) {
     *         Map<SignalKind, SignalAxisModel> models = axisEditor.getModels();
     *         ... // set models to the chart.
     *     }
     * });
     * }
     * </pre>
     * @param l
     */
    public void addPreviewActionListener(final ActionListener l) {
        // Preview listeners are kept in JComponent's shared listenerList under
        // ActionListener.class. PreviewAction reads them back from there by that same type key.
        listenerList.add(ActionListener.class, l);
    }

    public void removePreviewActionListener(final ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Runs the dialog on the event dispatch thread in both cases. Off that thread, invokeAndWait
     * blocks the caller until the modal dialog closes. The one-element array lets the Runnable
     * hand back its result. If the wait is interrupted or the call throws, the exception is
     * swallowed and -1 is returned.
     */
    public int showDialog(final Component parent, final Point offset) {
        if (SwingUtilities.isEventDispatchThread()) {
            return privateShowDialog(parent, offset);
        } else {
            final int[] returnValue = {-1};

            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        returnValue[0] = privateShowDialog(parent, offset);
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                // do nothing.
            }

            return returnValue[0];
        }
    }

    /**
     * Shows this dialog. </p>
     * Return value
     * <ul>
     *   <li>Cancel = 1</li>
     *   <li>Save = 0</li>
     *   <li>Other = -1</li>
     * </ul>
     *
     * @param parent
     * @return dialog-return-value
     */
    public int showDialog(final Component parent) {
        // A null offset skips explicit positioning, so the dialog stays where createDialog's
        // setLocationRelativeTo put it, centered on the parent.
        return showDialog(parent, (Point) null);
    }

    /**
     * Shows this dialog. </p>
     * Return value
     * <ul>
     *   <li>Cancel = 1</li>
     *   <li>Save = 0</li>
     *   <li>Other = -1</li>
     * </ul>
     *
     * @param parent
     * @param direction
     * @return dialog-return-value
     */
    public int showDialog(final Component parent, final int direction) {
        // Same threading scheme as the Point overload, but the position is chosen from a
        // SwingConstants side of the parent.
        if (SwingUtilities.isEventDispatchThread()) {
            return privateShowDialog(parent, direction);
        } else {
            final int[] returnValue = {-1};

            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        returnValue[0] = privateShowDialog(parent, direction);
                    }
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                // do nothing.
            }

            return returnValue[0];
        }
    }

    /**
     * The window listener maps the title-bar close button to 1, the same value Cancel gives.
     * returnValue is reset to -1 before showing, so a value left from an earlier session cannot
     * leak through. Because the dialog is DOCUMENT_MODAL, setVisible(true) blocks until Save,
     * Cancel or closing hides it. Only after that does the dialog get torn down and dialog set to
     * null.
     */
    private int privateShowDialog(final Component parent, final Point offset) {
        dialog = createDialog(parent);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                returnValue = 1;
            }
        });
        returnValue = -1;
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        if (offset != null) {
            // convertPointToScreen changes the Point it is given, so a clone is converted. The
            // caller's offset stays in parent coordinates. For example, offset (10, 20) on a
            // parent at screen (300, 400) places the dialog at (310, 420).
            final Point p = (Point) offset.clone();
            SwingUtilities.convertPointToScreen(p, parent);
            dialog.setLocation(p);
        }

        dialog.setVisible(true);
        dialog.removeAll();
        dialog.dispose();
        dialog = null;
        return returnValue;
    }

    /**
     * Positions the dialog beside the parent. The offsets can use the dialog's real size because
     * createDialog has already packed it.
     */
    private int privateShowDialog(final Component parent, final int direction) {
        dialog = createDialog(parent);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                returnValue = 1;
            }
        });
        returnValue = -1;
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Point offset = null;

        // For example, with a parent 200 wide and a dialog 100 by 80, NORTH gives (50, -88):
        // centered horizontally and MARGIN above the parent's top edge. Any value other than the
        // four sides leaves offset null, and the centered placement from createDialog stays.
        switch (direction) {
            case SwingConstants.NORTH:
                offset = new Point((parent.getWidth() - dialog.getWidth()) / 2,
                                   -dialog.getHeight() - MARGIN);
                break;
            case SwingConstants.WEST:
                offset = new Point(-dialog.getWidth() - MARGIN,
                                   (parent.getHeight() - dialog.getHeight()) / 2);
                break;
            case SwingConstants.EAST:
                offset = new Point(parent.getWidth() + MARGIN,
                                   (parent.getHeight() - dialog.getHeight()) / 2);
                break;
            case SwingConstants.SOUTH:
                offset = new Point((parent.getWidth() - dialog.getWidth()) / 2,
                                   parent.getHeight() + MARGIN);
                break;
            default:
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

    /**
     * Builds a fresh DOCUMENT_MODAL dialog around this component each time it is shown. The owner
     * is the parent's window when that window is a Frame. Otherwise the parent itself is used if
     * it is a Frame, or else the ancestor window as found.
     */
    private JDialog createDialog(final Component parent) {
        final Window window = SwingUtilities.windowForComponent(parent);
        final JDialog dialog;

        if (window instanceof Frame) {
            dialog = new JDialog(window, DIALOG_TITLE,
                                 Dialog.ModalityType.DOCUMENT_MODAL);
        } else {
            dialog = new JDialog(parent instanceof Frame ? (Frame) parent : window, DIALOG_TITLE,
                                 Dialog.ModalityType.DOCUMENT_MODAL);
        }

        // The QUESTION_DIALOG decoration style is applied only when JDialog default decoration is
        // on and the current look and feel can draw window decorations.
        if (JDialog.isDefaultLookAndFeelDecorated()) {
            final boolean supportsWindowDecorations
                    = UIManager.getLookAndFeel().getSupportsWindowDecorations();
            if (supportsWindowDecorations) {
                dialog.getRootPane().setWindowDecorationStyle(JRootPane.QUESTION_DIALOG);
            }
        }

        dialog.setLayout(new BorderLayout());
        // The editor component itself becomes the dialog's center. Its field state, bindings and
        // working models therefore carry over from one showDialog call to the next.
        dialog.add(this, BorderLayout.CENTER);

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        dialog.add(buttonPanel, BorderLayout.SOUTH);

        previewAction = new PreviewAction();
        final JButton previewButton = new JButton(previewAction);
        buttonPanel.add(previewButton);

        saveAction = new SaveAction();
        final JButton saveButton = new JButton(saveAction);
        buttonPanel.add(saveButton);
        // Detaches the handler from any earlier dialog before creating a new one. Without this,
        // each repeated showDialog would add another listener, and Enter would click Save buttons
        // of disposed dialogs. On the first call the field is null, which removeActionListener
        // ignores.
        maxTextField.removeActionListener(textFieldSubmitHandler);
        minTextField.removeActionListener(textFieldSubmitHandler);
        majorTickTextField.removeActionListener(textFieldSubmitHandler);
        minorTickTextField.removeActionListener(textFieldSubmitHandler);
        textFieldSubmitHandler = new TextFieldSubmitHandler(saveButton);
        // Pressing Enter in any of the four text fields clicks the current dialog's Save button.
        maxTextField.addActionListener(textFieldSubmitHandler);
        minTextField.addActionListener(textFieldSubmitHandler);
        majorTickTextField.addActionListener(textFieldSubmitHandler);
        minorTickTextField.addActionListener(textFieldSubmitHandler);

        cancelAction = new CancelAction();
        final JButton cancelButton = new JButton(cancelAction);
        buttonPanel.add(cancelButton);
        // Escape triggers Cancel on key release, from anywhere in the focused window, because the
        // action is registered with WHEN_IN_FOCUSED_WINDOW on this component.
        registerKeyboardAction(cancelAction,
                               KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
                                                      true),
                               WHEN_IN_FOCUSED_WINDOW);
        // pack sizes the dialog from its contents. This must happen before setLocationRelativeTo
        // centers it and before the directional offsets read its width and height.
        dialog.pack();

        // relocation.
        dialog.setLocationRelativeTo(parent);

        // set default focus.
        cancelAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
        cancelButton.requestFocusInWindow();

        return dialog;
    }

    /**
     * Maps the selected model to the Log radio button's state. Writing back mutates the currently
     * selected model and returns that same object, which setSelectedModel then stores.
     */
    private final class LogScaleConverter extends Converter<SignalAxisModel, Boolean> {

        @Override
        public Boolean convertForward(final SignalAxisModel value) {
            return value.isLog();
        }

        @Override
        public SignalAxisModel convertReverse(final Boolean value) {
            final SignalAxisModel model = getSelectedModel();
            model.setLog(value);
            return model;
        }

    }

    /**
     * Mirror of the log converter for the Linear button, with the flag inverted in both
     * directions. When the user picks Log, the ButtonGroup clears Linear, and its false also maps
     * to setLog(true), so the two writes agree.
     */
    private final class LinearScaleConverter extends Converter<SignalAxisModel, Boolean> {

        @Override
        public Boolean convertForward(final SignalAxisModel value) {
            return !value.isLog();
        }

        @Override
        public SignalAxisModel convertReverse(final Boolean value) {
            final SignalAxisModel model = getSelectedModel();
            model.setLog(!value);
            return model;
        }

    }

    /**
     * Shows the scope's upper end in the max field. The keyword "max" appears when the model's max
     * flag is on and its max value equals that end.
     */
    private final class UpperValueConverter extends Converter<Range, String> {

        @Override
        public String convertForward(final Range value) {
            final SignalAxisModel model = getSelectedModel();
            final float floatValue = value.getMaximumFloat();

            if (model.isMaxUsed() && model.getMax() == floatValue) {
                return "max";
            } else {
                return IChartPanel.DECIMAL_FORMAT.format(floatValue);
            }
        }

        @Override
        public Range convertReverse(final String value) {
            final SignalAxisModel model = getSelectedModel();

            // Typing "max" turns the flag on and takes the model's own max value. Any other text
            // turns the flag off and is parsed as a number with commas stripped. For example,
            // "1,000" with a scope minimum of 1 becomes the range 1 to 1000. Unparseable text
            // throws NumberFormatException, which the binding treats as a failed conversion, so no
            // range is written.
            if (value.equals("max")) {
                model.setMaxUsed(true);
                return new FloatRange(model.getScopeMin(), model.getMax());
            } else {
                model.setMaxUsed(false);
                return new FloatRange(model.getScopeMin(),
                                      Float.parseFloat(value.replaceAll(",", "")));
            }
        }

    }

    /**
     * Counterpart of the upper converter for the min field. It uses the keyword "min" and keeps
     * the scope's current maximum.
     */
    private final class LowerValueConverter extends Converter<Range, String> {

        @Override
        public String convertForward(final Range value) {
            final SignalAxisModel model = getSelectedModel();
            final float floatValue = value.getMinimumFloat();

            if (model.isMinUsed() && model.getMin() == floatValue) {
                return "min";
            } else {
                return IChartPanel.DECIMAL_FORMAT.format(floatValue);
            }
        }

        @Override
        public Range convertReverse(final String value) {
            final SignalAxisModel model = getSelectedModel();

            // "min" turns the min flag on and takes model.getMin() as the lower end. A typed
            // number turns it off. For example, "0.5" with a scope maximum of 6 gives the range
            // 0.5 to 6.
            if (value.equals("min")) {
                model.setMinUsed(true);
                return new FloatRange(model.getMin(), model.getScopeMax());
            } else {
                model.setMinUsed(false);
                return new FloatRange(Float.parseFloat(value.replaceAll(",", "")),
                                      model.getScopeMax());
            }
        }

    }

    /**
     * Rejects a minor tick interval of zero or less. Returning null is BeansBinding's signal that
     * the value is accepted.
     */
    private static class MinorTickValidator extends Validator<Float> {

        @Override
        public Result validate(final Float value) {
            Result result = null;

            if (value <= 0.0f) {
                result = new Result("value <= 0", "value <= 0");
            }

            return result;
        }

    }

    /**
     * Shows an empty minor tick field whenever minor ticks are disabled on the selected model,
     * whatever interval it still holds.
     */
    private final class MinorTickConverter extends Converter<Float, String> {

        @Override
        public String convertForward(final Float value) {
            final SignalAxisModel model = getSelectedModel();

            if (!model.isMinorTicksEnabled()) {
                return "";
            }

            return IChartPanel.DECIMAL_FORMAT.format(value.floatValue());
        }

        @Override
        public Float convertReverse(final String value) {
            final SignalAxisModel model = getSelectedModel();

            // An empty field disables minor ticks. It then throws so the binding counts the edit
            // as a failed conversion and leaves the stored interval untouched.
            if (value == null || value.isEmpty()) {
                model.setMinorTicksEnabled(false);
                throw new RuntimeException();
            }

            final float floatValue
                    = Float.parseFloat(value.replaceAll(",", ""));

            // Only a positive value enables minor ticks and stores the interval straight on the
            // model. For example, "0.5" enables them with interval 0.5. "-1" is still returned,
            // but MinorTickValidator then rejects it, so the flag and interval are left unchanged.
            if (0.0f < floatValue) {
                model.setMinorTicksEnabled(true);
                model.setMinorTicksInterval(floatValue);
            }

            return floatValue;
        }

    }

    /**
     * Plain number conversion for the major tick field, with commas stripped on the way in.
     * Unparseable text throws, and the binding reports it as a conversion failure.
     */
    private static class MajorTickConverter extends Converter<Float, String> {

        @Override
        public String convertForward(final Float value) {
            return IChartPanel.DECIMAL_FORMAT.format(value.floatValue());
        }

        @Override
        public Float convertReverse(final String value) {
            return Float.parseFloat(value.replaceAll(",", ""));
        }

    }

    /**
     * On a log scale the lower bound must be above zero. For example, a range of -1 to 6 is
     * rejected while log is on and accepted once linear is chosen. The upper end is not checked
     * here.
     */
    private final class ValueValidator extends Validator<Range> {

        @Override
        public Result validate(final Range value) {
            Result result = null;
            final SignalAxisModel model = getSelectedModel();

            if (model.isLog() && value.getMinimumFloat() <= 0.0f) {
                result = new Result("value must be greater than 0 in log scale",
                                    "value must be greater than 0 in log scale");
            }

            return result;
        }

    }

    /**
     * The allowed major tick interval depends on the scale. A log axis needs an interval greater
     * than 1, while a linear axis needs only one greater than 0. For example, 1.0 is rejected on
     * log and accepted on linear.
     */
    private final class MajorTickValidator extends Validator<Float> {

        @Override
        public Result validate(final Float value) {

            if ((value <= 1.0f) && getSelectedModel().isLog()) {
                return new Result("value <= 1", "value <= 1");
            }

            if (value <= 0.0f) {
                return new Result("value <= 0", "value <= 0");
            }

            return null;
        }

    }

    /**
     * Notifies the listeners registered through addPreviewActionListener without closing the
     * dialog.
     */
    private class PreviewAction extends AbstractAction {

        public PreviewAction() {
            super("Preview");
            putValue(Action.SHORT_DESCRIPTION,
                     "Apply changes without closing this window");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // listenerList stores pairs of type and listener in one flat array, so the loop steps
            // by two from the end. The most recently added listener is called first. One event is
            // built lazily, with the editor as its source, and shared by every listener.
            final Object[] listeners = listenerList.getListenerList();
            ActionEvent event = null;
            for (int i = listeners.length - 2; 0 <= i; i -= 2) {
                if (listeners[i] == ActionListener.class) {
                    if (event == null) {
                        event = new ActionEvent(SignalAxisEditor.this, e.getID(),
                                                e.getActionCommand(), e.getWhen(),
                                                e.getModifiers());
                    }

                    ((ActionListener) listeners[i + 1]).actionPerformed(event);
                }
            }
        }

    }

    /**
     * Sets the result to 0 and hides the dialog. Hiding is what lets the blocked setVisible(true)
     * in privateShowDialog return.
     */
    private class SaveAction extends AbstractAction {

        public SaveAction() {
            super("Save");
            putValue(Action.SHORT_DESCRIPTION,
                     "Apply changes and close this window.");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            returnValue = 0;
            dialog.setVisible(false);
        }

    }

    /**
     * Bound to both the Cancel button and the Escape key. It reports 1 and hides the dialog. The
     * working models keep whatever edits were made.
     */
    private class CancelAction extends AbstractAction {

        public CancelAction() {
            super("Cancel");
            putValue(Action.SHORT_DESCRIPTION,
                     "Discard changes and close this window.");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            returnValue = 1;
            dialog.setVisible(false);
        }

    }

    /**
     * Turns an action event from a text field into a click on the given button. doClick(0) fires
     * the button without a visible pressed delay.
     */
    private static class TextFieldSubmitHandler implements ActionListener {

        private final JButton button;

        public TextFieldSubmitHandler(final JButton button) {
            this.button = button;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            button.doClick(0);
        }

    }

    /**
     * Demo entry point. It opens a frame with one button, and clicking it builds models for four
     * signal kinds and opens the editor on CH1_RAW_SIGNAL, centered on the button.
     */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final JFrame frame = new JFrame();
                final JButton button = new JButton("Click me");
                frame.add(button);
                button.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        final Map<SignalKind, SignalAxisModel> models = new HashMap<>();
                        models.put(SignalKind.CH1_RAW_SIGNAL,
                                   new SignalAxisModel(new LinearAxisModel.Builder(
                                   new FloatRange(-1.0f, 6.0f)).build(),
                                                       new LogAxisModel.Builder(
                                                       new FloatRange(-1.0f, 6.0f)).
                                                       build(),
                                                       true,
                                                       SignalKind.CH1_RAW_SIGNAL));
                        models.put(SignalKind.CH1_RESERVED,
                                   new SignalAxisModel(new LinearAxisModel.Builder(
                                   new FloatRange(1.0f, 1000000.0f)).build(),
                                                       new LogAxisModel.Builder(
                                                       new FloatRange(1.0f, 1000000.0f)).
                                                       build(),
                                                       true,
                                                       SignalKind.CH1_RESERVED));
                        models.put(SignalKind.CH2_RAW_SIGNAL,
                                   new SignalAxisModel(new LinearAxisModel.Builder(
                                   new FloatRange(1.0f, 1000000.0f)).build(),
                                                       new LogAxisModel.Builder(
                                                       new FloatRange(1.0f, 1000000.0f)).
                                                       build(),
                                                       true,
                                                       SignalKind.CH2_RAW_SIGNAL));
                        models.put(SignalKind.PROCESSED_SIGNAL,
                                   new SignalAxisModel(new LinearAxisModel.Builder(
                                   new FloatRange(-1.0f, 1.0f)).build(),
                                                       new LogAxisModel.Builder(
                                                       new FloatRange(-1.0f, 1.0f)).
                                                       build(),
                                                       true,
                                                       SignalKind.PROCESSED_SIGNAL));
                        // Each click creates a new editor from fresh models, so nothing from an
                        // earlier dialog session carries over in the demo.
                        final SignalAxisEditor editor
                                = new SignalAxisEditor(SignalKind.CH1_RAW_SIGNAL, models);
                        editor.showDialog((Component) e.getSource());
                    }
                });
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

}
