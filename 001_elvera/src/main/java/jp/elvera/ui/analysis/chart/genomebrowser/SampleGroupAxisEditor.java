/*
 * Edits the axis settings of a sample-group chart track in a modal dialog: a chart kind, one of
 * the signal kinds given to the constructor, log or linear scale, axis max and min, and the major
 * tick interval. The constructor clones each supplied axis model, and all editing happens on those
 * clones through Beans Binding, which links the selected signal's model to the combo box, radio
 * buttons and text fields through converters and validators. Switching signal fires property
 * changes that make every model-bound control reload from the newly selected model. showDialog
 * builds a fresh dialog around this component on the event dispatch thread and blocks until Save,
 * Cancel, Escape or the close box hides it. It then returns a JFileChooser option code, and
 * callers read the results through getModels and getSelectedChartKind, while Preview only forwards
 * an event to registered listeners.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import javax.swing.JFileChooser;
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
import org.jdesktop.beansbinding.PropertyResolutionException;
import org.jdesktop.beansbinding.Validator;

public class SampleGroupAxisEditor extends JComponent implements IAxisEditor
{
    /**
     * Used three ways: as the empty border around the form, as the gap between the label column
     * and the field column, and as the distance between a placed dialog and its parent's edge.
     */
    private static final int MARGIN = 8;
    private static final String DIALOG_TITLE = "Track Settings";
    /**
     * Shared by firePropertyChange in setSelectedSignal and the BeanProperty in bind, so the
     * binding hears exactly the event this class fires; renaming one side alone would stop the
     * combo box from following the selection.
     */
    private static final String SELECTED_SIGNAL_PROPERTY = "selectedSignal";
    
    /**
     * A shallow copy of the caller's map, holding the caller's own model instances rather than
     * clones.
     */
    private final Map<SignalKind, SignalAxisModel> originalModels;
    /**
     * Working copies, one clone per signal kind; converters and setSelectedModel change only
     * these, so the caller's models stay untouched until it asks for getModels.
     */
    private final Map<SignalKind, SignalAxisModel> models;
    /**
     * Key into models; the "selected model" seen by the bindings is always derived from this field
     * rather than stored separately.
     */
    private SignalKind selectedSignalKind;
    
    private final JComboBox chartKindComboBox;
    private final JComboBox signalKindComboBox;
    private final JRadioButton logRadioButton;
    private final JRadioButton linearRadioButton;
    private final JTextField maxTextField;
    private final JTextField minTextField;
    private final JTextField majorTickTextField;
    private final JLabel maxLabel;
    private final JLabel minLabel;
    private final JLabel majorTickLabel;
    /**
     * Non-null only while a dialog is showing; Save and Cancel hide it, and the privateShowDialog
     * methods dispose it and clear it afterwards.
     */
    private JDialog dialog;
    /**
     * Written by the window listener and by Save and Cancel while the dialog is open, then read
     * once setVisible returns in privateShowDialog.
     */
    private int returnValue;
    
    public SampleGroupAxisEditor(final SampleGroupChartKind selectedKind,
                                 final Map<SignalKind, SignalAxisModel> models,
                                 final SignalKind signalKind)
    {
        // Null selectedKind, a null or empty map, or any null key or value throws
        // IllegalArgumentException before any state is built.
        Validate.notNull(selectedKind, "selectedKind is null");
        Validate.notEmpty(models, "models is null or empty");
        Validate.noNullElements(models.keySet(), "models contains null key");
        Validate.noNullElements(models.values(), "models contains null value");
        originalModels = new HashMap<>(models);
        this.models = new HashMap<>(originalModels.size());
        // Each value is cloned so that edits made in the dialog never reach the models the caller
        // passed in.
        for (final Map.Entry<SignalKind, SignalAxisModel> entry : originalModels.entrySet())
        {
            final SignalAxisModel model = entry.getValue();
            this.models.put(entry.getKey(), (SignalAxisModel) model.clone());
        }
        
        setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
        
        chartKindComboBox = new JComboBox(SampleGroupChartKind.values());
        
        // Walking SignalKind.values() rather than the map keys lists the signals in enum
        // declaration order and leaves out any kind that has no model; a HashMap's key order would
        // otherwise be arbitrary.
        final List<SignalKind> signalList = new ArrayList<>();
        for (final SignalKind signal : SignalKind.values())
        {
            if (this.models.containsKey(signal))
            {
                signalList.add(signal);
            }
        }
        signalKindComboBox = new JComboBox(signalList.toArray(new SignalKind[]{}));
        
        final ButtonGroup buttonGroup = new ButtonGroup();
        final JToolBar scaleToolBar = new JToolBar();
        scaleToolBar.setFocusable(false);
        scaleToolBar.setFloatable(false);
        logRadioButton = new JRadioButton("Log");
        scaleToolBar.add(logRadioButton);
        buttonGroup.add(logRadioButton);
        linearRadioButton = new JRadioButton("Linear");
        scaleToolBar.add(linearRadioButton);
        buttonGroup.add(linearRadioButton);
        
        maxLabel = new JLabel("Max");
        maxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        maxTextField = new JTextField();
        maxTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        
        minLabel = new JLabel("Min");
        minLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        minTextField = new JTextField();
        minTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        
        majorTickLabel = new JLabel("Major Tick");
        majorTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        majorTickTextField = new JTextField();
        majorTickTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        
        // The vertical group stacks the three selectors and then the three label-and-field rows,
        // each row aligned on baseline; the horizontal group puts all labels in one right-aligned
        // column, then the gap, then every control in one column, so the fields line up under the
        // combo boxes.
        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        
        // Define vertical arrangement
        final GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        vGroup.addComponent(chartKindComboBox);
        vGroup.addComponent(signalKindComboBox);
        vGroup.addComponent(scaleToolBar);
        GroupLayout.ParallelGroup maxGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        maxGroup.addComponent(maxLabel);
        maxGroup.addComponent(maxTextField);
        vGroup.addGroup(maxGroup);
        GroupLayout.ParallelGroup minGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        minGroup.addComponent(minLabel);
        minGroup.addComponent(minTextField);
        vGroup.addGroup(minGroup);
        GroupLayout.ParallelGroup majorGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        majorGroup.addComponent(majorTickLabel);
        majorGroup.addComponent(majorTickTextField);
        vGroup.addGroup(majorGroup);
        
        // Define horizontal arrangement
        final GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        final GroupLayout.ParallelGroup labelGroup = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
        labelGroup.addComponent(maxLabel);
        labelGroup.addComponent(minLabel);
        labelGroup.addComponent(majorTickLabel);
        hGroup.addGroup(labelGroup);
        hGroup.addGap(MARGIN);
        final GroupLayout.ParallelGroup formGroup = layout.createParallelGroup();
        formGroup.addComponent(chartKindComboBox);
        formGroup.addComponent(signalKindComboBox);
        formGroup.addComponent(scaleToolBar);
        formGroup.addComponent(maxTextField);
        formGroup.addComponent(minTextField);
        formGroup.addComponent(majorTickTextField);
        hGroup.addGroup(formGroup);
        
        layout.setVerticalGroup(vGroup);
        layout.setHorizontalGroup(hGroup);
        
        // Registered before the initial selection is set, so that a selection change made here
        // already runs the listener and sets the controls' enabled state for the chosen chart
        // kind.
        chartKindComboBox.addItemListener(new ChartKindItemListener());
        chartKindComboBox.setSelectedItem(selectedKind);
        signalKindComboBox.setSelectedItem(signalKind);
        // Throws IllegalArgumentException when signalKind is null or has no model; it must run
        // before bind so that the bindings' first read finds a selected model.
        setSelectedSignal(signalKind);
        
        bind();
    }
    
    /**
     * Wires the editor's own properties to the controls with READ_WRITE bindings: on bind the
     * controls are filled from the selected model, and later edits in a control are converted,
     * validated and written back through setSelectedSignal or setSelectedModel.
     */
    private void bind()
    {
        final BindingGroup bindingGroup = new BindingGroup();
        final AutoBinding.UpdateStrategy readWriteStrategy = AutoBinding.UpdateStrategy.READ_WRITE;
        
        final Property<IAxisEditor, SignalKind> selectedSignalProperty = BeanProperty.create(SELECTED_SIGNAL_PROPERTY);
        final Property<IAxisEditor, SignalAxisModel> selectedModelProperty = BeanProperty.create("selectedModel");
        // Nested paths: when selectedModel changes, these bindings re-read scope and
        // majorTicksInterval from the new model.
        final Property<IAxisEditor, Range> scopeProperty = BeanProperty.create("selectedModel.scope");
        final Property<IAxisEditor, Float> majorTickProperty = BeanProperty.create("selectedModel.majorTicksInterval");
        final Property<JComboBox, SignalKind> selectedItemProperty = BeanProperty.create("selectedItem");
        final Property<AbstractButton, Boolean> selectedProperty = BeanProperty.create("selected");
        // The Beans Binding text variant that syncs only when the user presses Enter or the field
        // loses focus, so half-typed numbers are not converted on every keystroke.
        final Property<JTextComponent, String> textProperty = BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST");
        final ValueValidator valueValidator = new ValueValidator();
        final TextComponentBindingListener textComponentBindingListener = new TextComponentBindingListener();
        
        final Binding<IAxisEditor, SignalKind, JComboBox, SignalKind> selectedSignalBinding = Bindings.createAutoBinding(
                readWriteStrategy, this, selectedSignalProperty, signalKindComboBox, selectedItemProperty);
        bindingGroup.addBinding(selectedSignalBinding);
        
        // Both radio buttons bind to the same selectedModel property with opposite converters; the
        // ButtonGroup keeps exactly one selected, so both write-backs agree. Example: clicking
        // Linear writes setLog(!true) = false, and the group clearing Log writes setLog(false)
        // again.
        final Binding<IAxisEditor, SignalAxisModel, AbstractButton, Boolean> logScaleBinding = Bindings.createAutoBinding(
                readWriteStrategy, this, selectedModelProperty, logRadioButton, selectedProperty);
        logScaleBinding.setConverter(new LogScaleConverter());
        bindingGroup.addBinding(logScaleBinding);
        
        final Binding<IAxisEditor, SignalAxisModel, AbstractButton, Boolean> linearScaleBinding = Bindings.createAutoBinding(
                readWriteStrategy, this, selectedModelProperty, linearRadioButton, selectedProperty);
        linearScaleBinding.setConverter(new LinearScaleConverter());
        bindingGroup.addBinding(linearScaleBinding);
        
        // Max and min share the scope Range property; each converter reads and rebuilds only its
        // own end of the range and keeps the other end from the model.
        final Binding<IAxisEditor, Range, JTextComponent, String> upperValueBinding = Bindings.createAutoBinding(
                readWriteStrategy, this, scopeProperty, maxTextField, textProperty);
        upperValueBinding.setConverter(new UpperValueConverter());
        upperValueBinding.setValidator(valueValidator);
        upperValueBinding.addBindingListener(textComponentBindingListener);
        bindingGroup.addBinding(upperValueBinding);
        
        final Binding<IAxisEditor, Range, JTextComponent, String> lowerValueBinding = Bindings.createAutoBinding(
                readWriteStrategy, this, scopeProperty, minTextField, textProperty);
        lowerValueBinding.setConverter(new LowerValueConverter());
        lowerValueBinding.setValidator(valueValidator);
        lowerValueBinding.addBindingListener(textComponentBindingListener);
        bindingGroup.addBinding(lowerValueBinding);
        
        final Binding<IAxisEditor, Float, JTextComponent, String> majorTickBinding = Bindings.createAutoBinding(
                readWriteStrategy, this, majorTickProperty, majorTickTextField, textProperty);
        majorTickBinding.setConverter(new MajorTickConverter());
        majorTickBinding.setValidator(new MajorTickValidator());
        majorTickBinding.addBindingListener(textComponentBindingListener);
        bindingGroup.addBinding(majorTickBinding);
        
        try
        {
            bindingGroup.bind();
        }
        catch (final PropertyResolutionException exception)
        {
            exception.printStackTrace();
        }
    }
    
    @Override
    public void addPreviewActionListener(final ActionListener l)
    {
        // Uses JComponent's own EventListenerList; PreviewAction reads it back when Preview is
        // pressed.
        listenerList.add(ActionListener.class, l);
    }
    
    @Override
    public SignalAxisModel getSelectedModel()
    {
        // Returns the working clone itself, not a copy, so converters that call this can change
        // the model in place.
        return models.get(selectedSignalKind);
    }
    
    @Override
    public void removePreviewActionListener(final ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }
    
    @Override
    public void setSelectedModel(final SignalAxisModel model)
    {
        // A null write-back from a binding is ignored, leaving the current model in place.
        if (model == null)
        {
            return;
        }
        final SignalAxisModel oldModel = getSelectedModel();
        models.put(selectedSignalKind, model);
        // The change event lets the nested scope and major tick bindings re-read their values from
        // the stored model.
        firePropertyChange("selectedModel", oldModel, model);
    }
    
    public SampleGroupChartKind getSelectedChartKind()
    {
        return (SampleGroupChartKind) chartKindComboBox.getSelectedItem();
    }
    
    public SignalKind getSelectedSignal()
    {
        return selectedSignalKind;
    }
    
    /**
     * Drives the combo box selection through its binding and is also the write-back target when
     * the user picks another signal.
     */
    public void setSelectedSignal(final SignalKind signal)
    {
        Validate.notNull(signal, "signal is null");
        Validate.isTrue(models.keySet().contains(signal), "unsupported signal");
        final SignalAxisModel oldModel = getSelectedModel();
        final SignalKind oldSignal = selectedSignalKind;
        selectedSignalKind = signal;
        // Two events are needed: the first updates the signal combo box, the second makes the
        // radio buttons and text fields reload. Example: moving from CH1_RAW_SIGNAL to
        // PROCESSED_SIGNAL makes the max and min fields show the processed model's scope.
        firePropertyChange(SELECTED_SIGNAL_PROPERTY, oldSignal, signal);
        firePropertyChange("selectedModel", oldModel, getSelectedModel());
    }
    
    /**
     * Builds fresh clones on every call and wraps them in an unmodifiable map, so nothing the
     * caller does to the result can alter the editor's working copies.
     */
    public Map<SignalKind, SignalAxisModel> getModels()
    {
        final Map<SignalKind, SignalAxisModel> newModels = new HashMap<>();
        for (final Map.Entry<SignalKind, SignalAxisModel> entry : models.entrySet())
        {
            final SignalAxisModel model = entry.getValue();
            newModels.put(entry.getKey(), (SignalAxisModel) model.clone());
        }
        return Collections.unmodifiableMap(newModels);
    }
    
    @Override
    public int showDialog(final Component parent, final Point offset)
    {
        // Dialog work must run on the event dispatch thread; when already there the dialog is
        // shown directly, since invokeAndWait cannot be called from that thread.
        if (SwingUtilities.isEventDispatchThread())
        {
            return privateShowDialog(parent, offset);
        }
        // A one-slot array lets the anonymous Runnable hand its result back; if the call fails the
        // slot keeps ERROR_OPTION.
        final int[] returnValues = {JFileChooser.ERROR_OPTION};
        try
        {
            // Blocks the calling thread until the dialog closes. If waiting is interrupted or the
            // task throws, the trace is printed and ERROR_OPTION is returned.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    returnValues[0] = privateShowDialog(parent, offset);
                }
            });
        }
        catch (final InterruptedException exception)
        {
            exception.printStackTrace();
        }
        catch (final InvocationTargetException exception)
        {
            exception.printStackTrace();
        }
        return returnValues[0];
    }
    
    @Override
    public int showDialog(final Component parent)
    {
        // With a null offset the dialog stays where createDialog put it, centred on the parent.
        return showDialog(parent, null);
    }
    
    @Override
    public int showDialog(final Component parent, final int direction)
    {
        // Same thread handling as the offset variant, but the placement is chosen from a
        // SwingConstants direction.
        if (SwingUtilities.isEventDispatchThread())
        {
            return privateShowDialog(parent, direction);
        }
        final int[] returnValues = {JFileChooser.ERROR_OPTION};
        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    returnValues[0] = privateShowDialog(parent, direction);
                }
            });
        }
        catch (final InterruptedException exception)
        {
            exception.printStackTrace();
        }
        catch (final InvocationTargetException exception)
        {
            exception.printStackTrace();
        }
        return returnValues[0];
    }
    
    private int privateShowDialog(final Component parent, final Point offset)
    {
        dialog = createDialog(parent);
        // Closing the window through its close box counts as cancel; Save and Cancel set their own
        // codes.
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e)
            {
                returnValue = JFileChooser.CANCEL_OPTION;
            }
        });
        // Reset after createDialog and before showing, so a value left over from an earlier dialog
        // is never returned.
        returnValue = JFileChooser.ERROR_OPTION;
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        if (offset != null)
        {
            // Copied because convertPointToScreen changes the point it is given in place, which
            // would otherwise alter the caller's Point.
            final Point p = (Point) offset.clone();
            SwingUtilities.convertPointToScreen(p, parent);
            dialog.setLocation(p);
        }
        // The dialog is modal, so this call blocks until Save, Cancel, Escape or the close box
        // hides or closes it.
        dialog.setVisible(true);
        dialog.removeAll();
        dialog.dispose();
        // Cleared so that no reference to the closed dialog is kept between shows.
        dialog = null;
        return returnValue;
    }
    
    private int privateShowDialog(final Component parent, final int direction)
    {
        dialog = createDialog(parent);
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e)
            {
                returnValue = JFileChooser.CANCEL_OPTION;
            }
        });
        returnValue = JFileChooser.ERROR_OPTION;
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Offsets are relative to the parent's top-left corner and use the packed dialog size.
        // Example: parent 200 wide, dialog 100 by 80, NORTH gives x = (200 - 100) / 2 = 50 and y =
        // -80 - 8 = -88, centring the dialog above the parent with a MARGIN gap.
        Point offset = null;
        switch (direction)
        {
            // For the four compass directions the parent's size is read, so parent must be
            // non-null here.
            case SwingConstants.NORTH:
                offset = new Point((parent.getWidth() - dialog.getWidth()) / 2, -dialog.getHeight() - MARGIN);
                break;
            
            case SwingConstants.EAST:
                offset = new Point(parent.getWidth() + MARGIN, (parent.getHeight() - dialog.getHeight()) / 2);
                break;
            
            case SwingConstants.SOUTH:
                offset = new Point((parent.getWidth() - dialog.getWidth()) / 2, parent.getHeight() + MARGIN);
                break;
            
            case SwingConstants.WEST:
                offset = new Point(-dialog.getWidth() - MARGIN, (parent.getHeight() - dialog.getHeight()) / 2);
                break;
            
            default:
                // Any other direction keeps the location that createDialog set relative to the
                // parent.
                break;
        }
        if (offset != null)
        {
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
     * Builds a new dialog on each show around this same editor component, with Preview, Save and
     * Cancel buttons, Enter in any number field clicking Save, and Escape cancelling.
     */
    private JDialog createDialog(final Component parent)
    {
        JDialog dialog;
        final Window window = SwingUtilities.windowForComponent(parent);
        if (window != null)
        {
            // Document modality blocks input to the owner's window hierarchy while the dialog is
            // open.
            dialog = new JDialog(window, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
        }
        else
        {
            // A top-level frame has no window ancestor, so the parent itself becomes the owner.
            // The parent must therefore be a Frame or sit inside a window, or this cast throws
            // ClassCastException.
            dialog = new JDialog((Frame) parent, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
        }
        // The question-dialog decoration is applied only when Swing decorates dialogs itself and
        // the current look and feel supports it.
        if (JDialog.isDefaultLookAndFeelDecorated())
        {
            final boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
            if (supportsWindowDecorations)
            {
                dialog.getRootPane().setWindowDecorationStyle(JRootPane.QUESTION_DIALOG);
            }
        }
        dialog.setLayout(new BorderLayout());
        // Place form component
        dialog.add(this, BorderLayout.CENTER);
        // Place buttons
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        dialog.add(buttonPanel, BorderLayout.SOUTH);
        {
            final Action previewAction = new PreviewAction();
            final JButton previewButton = new JButton(previewAction);
            buttonPanel.add(previewButton);
        }
        {
            final Action saveAction = new SaveAction();
            final JButton saveButton = new JButton(saveAction);
            buttonPanel.add(saveButton);
            // The text fields outlive each dialog, so handlers added for an earlier dialog's Save
            // button are removed first; otherwise Enter would also click buttons of dialogs
            // already disposed.
            for (final JTextField textField : new JTextField[]{maxTextField, minTextField, majorTickTextField})
            {
                for (final ActionListener listener : textField.getActionListeners())
                {
                    if (listener instanceof TextFieldSubmitHandler)
                    {
                        textField.removeActionListener(listener);
                    }
                }
            }
            final ActionListener textFieldSubmitHandler = new TextFieldSubmitHandler(saveButton);
            maxTextField.addActionListener(textFieldSubmitHandler);
            minTextField.addActionListener(textFieldSubmitHandler);
            majorTickTextField.addActionListener(textFieldSubmitHandler);
        }
        final Action cancelAction = new CancelAction();
        final JButton cancelButton = new JButton(cancelAction);
        buttonPanel.add(cancelButton);
        // Fires on key release of Escape anywhere in the focused window; registering the same
        // keystroke again on a later show replaces the earlier entry.
        registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0, true),
                WHEN_IN_FOCUSED_WINDOW);
        // Packing here gives the dialog its final size, which the direction-based placement reads
        // afterwards.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        cancelAction.putValue(Action.SELECTED_KEY, Boolean.TRUE);
        // Asks for initial keyboard focus on Cancel, so a stray Enter or Space does not save.
        cancelButton.requestFocusInWindow();
        return dialog;
    }
    
    /**
     * Only the bar chart kind uses the signal and axis settings; for any other kind all those
     * controls and labels are disabled, while the chart kind combo box itself stays enabled.
     */
    private final class ChartKindItemListener implements ItemListener
    {
        @Override
        public void itemStateChanged(final ItemEvent e)
        {
            // Deselection events are skipped, so each change is handled once, for the newly
            // selected item.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                final boolean isBarChart = (e.getItem() == SampleGroupChartKind.BAR);
                signalKindComboBox.setEnabled(isBarChart);
                logRadioButton.setEnabled(isBarChart);
                linearRadioButton.setEnabled(isBarChart);
                maxLabel.setEnabled(isBarChart);
                maxTextField.setEnabled(isBarChart);
                minLabel.setEnabled(isBarChart);
                minTextField.setEnabled(isBarChart);
                majorTickLabel.setEnabled(isBarChart);
                majorTickTextField.setEnabled(isBarChart);
            }
        }
    }
    
    /**
     * After each successful sync the field is rewritten in the panel's shared number format and
     * its text selected, so typing next replaces the whole value.
     */
    private static final class TextComponentBindingListener extends AbstractBindingListener
    {
        @Override
        public void synced(final Binding binding)
        {
            final JTextComponent target = (JTextComponent) binding.getTargetObject();
            try
            {
                // Text with grouping commas, or the "max" and "min" keywords, does not parse here
                // and is left as it is.
                final float floatValue = Float.parseFloat(target.getText());
                target.setText(IChartPanel.DECIMAL_FORMAT.format(floatValue));
            }
            // Ignore exceptions
            catch (final NumberFormatException exception)
            {
            }
            target.selectAll();
        }
    }
    
    /**
     * Shared by the max and min bindings; a null result means valid. Only the range minimum is
     * checked, and only in log scale: with log on, a minimum of 0 fails while 0.5 passes, and in
     * linear scale any range passes.
     */
    private final class ValueValidator extends Validator<Range>
    {
        @Override
        public Validator.Result validate(final Range value)
        {
            Validator.Result result = null;
            final SignalAxisModel model = getSelectedModel();
            if (model.isLog() && (0 >= value.getMinimumFloat()))
            {
                final String message = "value must be greater than 0 in log scale";
                result = new Validator.Result(message, message);
            }
            return result;
        }
    }
    
    /**
     * Log scale needs an interval above 1 and linear scale one above 0. Example: 1 fails in log
     * scale but passes in linear scale, and 0 fails in both.
     */
    private final class MajorTickValidator extends Validator<Float>
    {
        @Override
        public Validator.Result validate(final Float value)
        {
            if ((value <= 1) && getSelectedModel().isLog())
            {
                return new Validator.Result("value <= 1", "value <= 1");
            }
            if (0 >= value)
            {
                return new Validator.Result("value <= 0", "value <= 0");
            }
            return null;
        }
    }
    
    /**
     * The reverse conversion sets the log flag on the current model in place and hands back that
     * same instance for the binding to store through setSelectedModel.
     */
    private final class LogScaleConverter extends Converter<SignalAxisModel, Boolean>
    {
        @Override
        public Boolean convertForward(final SignalAxisModel value)
        {
            return value.isLog();
        }
        
        @Override
        public SignalAxisModel convertReverse(final Boolean value)
        {
            final SignalAxisModel model = getSelectedModel();
            model.setLog(value.booleanValue());
            return model;
        }
    }
    
    /**
     * Mirror of LogScaleConverter with the flag inverted, so the Linear button is selected exactly
     * when the model is not log.
     */
    private final class LinearScaleConverter extends Converter<SignalAxisModel, Boolean>
    {
        @Override
        public Boolean convertForward(final SignalAxisModel value)
        {
            return !value.isLog();
        }
        
        @Override
        public SignalAxisModel convertReverse(final Boolean value)
        {
            final SignalAxisModel model = getSelectedModel();
            model.setLog(!value.booleanValue());
            return model;
        }
    }
    
    private final class UpperValueConverter extends Converter<Range, String>
    {
        @Override
        public String convertForward(final Range value)
        {
            final SignalAxisModel model = getSelectedModel();
            final float floatValue = value.getMaximumFloat();
            // The "max" keyword is shown only when the model uses its own max and the scope's
            // upper bound still equals it; any other bound is shown as a formatted number.
            if (model.isMaxUsed() && (model.getMax() == floatValue))
            {
                return "max";
            }
            else
            {
                return IChartPanel.DECIMAL_FORMAT.format(floatValue);
            }
        }
        
        @Override
        public Range convertReverse(final String value)
        {
            final SignalAxisModel model = getSelectedModel();
            // The keyword switches the model back to its own max and rebuilds the scope from it;
            // any other text turns that flag off and is parsed as a number.
            if (value.equals("max"))
            {
                model.setMaxUsed(true);
                return new FloatRange(model.getScopeMin(), model.getMax());
            }
            else
            {
                model.setMaxUsed(false);
                // Grouping commas added by the display format are stripped before parsing.
                // Example: "1,000" becomes 1000 and the scope becomes (scopeMin, 1000).
                final float floatValue = Float.parseFloat(value.replaceAll(",", ""));
                return new FloatRange(model.getScopeMin(), floatValue);
            }
        }
    }
    
    private final class LowerValueConverter extends Converter<Range, String>
    {
        @Override
        public String convertForward(final Range value)
        {
            final SignalAxisModel model = getSelectedModel();
            final float floatValue = value.getMinimumFloat();
            // Mirror of the upper converter: the "min" keyword appears only while the model uses
            // its own min and the lower bound equals it.
            if (model.isMinUsed() && (model.getMin() == floatValue))
            {
                return "min";
            }
            else
            {
                return IChartPanel.DECIMAL_FORMAT.format(floatValue);
            }
        }
        
        @Override
        public Range convertReverse(final String value)
        {
            final SignalAxisModel model = getSelectedModel();
            if (value.equals("min"))
            {
                model.setMinUsed(true);
                return new FloatRange(model.getMin(), model.getScopeMax());
            }
            else
            {
                model.setMinUsed(false);
                // Commas are stripped as for max; the upper end of the scope is kept from the
                // model.
                final float floatValue = Float.parseFloat(value.replaceAll(",", ""));
                return new FloatRange(floatValue, model.getScopeMax());
            }
        }
    }
    
    private static final class MajorTickConverter extends Converter<Float, String>
    {
        @Override
        public String convertForward(final Float value)
        {
            return IChartPanel.DECIMAL_FORMAT.format(value.floatValue());
        }
        
        @Override
        public Float convertReverse(final String value)
        {
            // Accepts numbers shown with grouping commas. Example: "2,500" becomes 2500.
            return Float.parseFloat(value.replaceAll(",", ""));
        }
    }
    
    private final class PreviewAction extends AbstractAction
    {
        public PreviewAction()
        {
            super("Preview");
            putValue(SHORT_DESCRIPTION, "Apply changes without closing this window");
        }
        
        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // EventListenerList stores pairs of class and listener, so the walk steps by two from
            // the end and calls the most recently added listener first.
            final Object[] listeners = listenerList.getListenerList();
            ActionEvent event = null;
            for (int i = listeners.length - 2; 0 <= i; i = i - 2)
            {
                if (listeners[i] == ActionListener.class)
                {
                    if (event == null)
                    {
                        // One event, with this editor as its source, is built lazily and shared by
                        // all listeners; none is built when no listener is registered.
                        event = new ActionEvent(SampleGroupAxisEditor.this, e.getID(), e.getActionCommand(), e.getWhen(),
                                e.getModifiers());
                    }
                    ((ActionListener) listeners[i + 1]).actionPerformed(event);
                }
            }
        }
    }
    
    private final class SaveAction extends AbstractAction
    {
        public SaveAction()
        {
            super("Save");
            putValue(SHORT_DESCRIPTION, "Apply changes and close this window.");
        }
        
        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // Only records the result and hides the modal dialog, which ends the blocking
            // setVisible call in privateShowDialog.
            returnValue = JFileChooser.APPROVE_OPTION;
            dialog.setVisible(false);
        }
    }
    
    private final class CancelAction extends AbstractAction
    {
        public CancelAction()
        {
            super("Cancel");
            putValue(SHORT_DESCRIPTION, "Discard changes and close this window.");
        }
        
        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // Edits already applied to the working models are left in place; the CANCEL_OPTION
            // result lets the caller decide not to read getModels.
            returnValue = JFileChooser.CANCEL_OPTION;
            dialog.setVisible(false);
        }
    }
    
    private static class TextFieldSubmitHandler implements ActionListener
    {
        private final JButton button;
        
        public TextFieldSubmitHandler(final JButton button)
        {
            this.button = button;
        }
        
        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // A zero-millisecond click runs the button's action at once, exactly as if Save had
            // been pressed.
            button.doClick(0);
        }
    }
    
    /**
     * Main method for test.
     * 
     * @param args
     *            arguments
     */
    public static void main(final String[] args)
    {
        // A manual demo: a frame whose button opens the editor with four signal models, starting
        // on a bar chart with PROCESSED_SIGNAL selected.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                final JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                final JButton button = new JButton("Click me");
                frame.add(button);
                button.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(final ActionEvent e)
                    {
                        final Map<SignalKind, SignalAxisModel> models = new HashMap<>();
                        models.put(SignalKind.CH1_RAW_SIGNAL, new SignalAxisModel(new LinearAxisModel.Builder(new FloatRange(
                                -1, 6)).build(), new LogAxisModel.Builder(new FloatRange(-1, 6)).build(), true,
                                SignalKind.CH1_RAW_SIGNAL, ""));
                        models.put(SignalKind.CH1_RESERVED, new SignalAxisModel(new LinearAxisModel.Builder(new FloatRange(1, 1E6f)).build(),
                                new LogAxisModel.Builder(new FloatRange(1, 1E6f)).build(), true, SignalKind.CH1_RESERVED, ""));
                        models.put(SignalKind.CH2_RAW_SIGNAL, new SignalAxisModel(new LinearAxisModel.Builder(new FloatRange(1, 1E6f)).build(),
                                new LogAxisModel.Builder(new FloatRange(1, 1E6f)).build(), true, SignalKind.CH2_RAW_SIGNAL, ""));
                        models.put(SignalKind.PROCESSED_SIGNAL, new SignalAxisModel(new LinearAxisModel.Builder(new FloatRange(-1, 1)).build(), new LogAxisModel.Builder(
                                new FloatRange(-1, 1)).build(), true, SignalKind.PROCESSED_SIGNAL, ""));
                        final SampleGroupAxisEditor editor = new SampleGroupAxisEditor(SampleGroupChartKind.BAR, models,
                                SignalKind.PROCESSED_SIGNAL);
                        // The event source is the button inside the frame, so createDialog finds
                        // that frame as the dialog's owner window.
                        editor.showDialog((Component) e.getSource());
                    }
                });
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
