/*
 * Builds the filter settings form and keeps it bound both ways to a FilterSettings model. The
 * constructor stores the model, then buildLayout creates each widget from the model's current
 * values, arranges them in label and control columns with GroupLayout, and calls addListeners at
 * the end. Swing listeners on combo boxes, radio buttons and text documents write user edits into
 * the model. Property-change listeners on the model push its changes back into the widgets,
 * reaching the package-private fields directly. The value condition sits in a CardLayout panel
 * that holds a single-value card and a range card.
 */
package jp.elvera.basicplugins.filter;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jp.elvera.framework.ui.FloatDocument;

public class ManipulationPanel extends JPanel {

    /**
     * Shared logger; SeriesDropHandler logs transfer exceptions through it.
     */
    static final Logger logger = Logger.getLogger(ManipulationPanel.class.getName());

    /**
     * Initial choices for the signal combo box; setSignalComboBoxItems replaces them once the
     * model gets a dataset or sample group.
     */
    private final SignalOption[] initialData = new SignalOption[] {
	    new SignalOption("Processed Signal", true), new SignalOption("Ch1 Raw Signal", true) };

    /**
     * CardLayout key for the card holding one first-bound value field.
     */
    private static final String normalCard = "Normal";

    /**
     * CardLayout key for the card holding first and second value fields around the " < value < "
     * label.
     */
    private static final String rangeCard = "Range";

    /**
     * Settings the panel reads its initial values from and writes edits to; the listener classes
     * use this field to reach it.
     */
    FilterSettings model;

    /**
     * Read-only; its content changes only through the drop handler installed in buildLayout.
     */
    JTextField measurementListDisplayField;

    JTextField dataTableField;

    JComboBox signalComboBox;

    JComboBox signComboBox;

    JComboBox operationComboBox;

    JRadioButton operationRadio;

    JRadioButton passingRadio;

    /**
     * Private because only buildLayout and addListeners touch it; no model listener updates it
     * afterwards.
     */
    private JTextField passingSamplesField;

    JTextField passingSampleGroupsField;

    /**
     * Holds the CardLayout; the normal card is shown first.
     */
    JPanel conditionPanel;

    private JPanel cutoffPanel;

    private JPanel rangePanel;

    JPanel operationPanel;

    JPanel passingSamplesPanel;

    JLabel manipulationDataSetLabel;

    JPanel manipulationDataSetPanel;

    /**
     * Shows the total number of sample groups as text; it reads "0" while no dataset or sample
     * group is set.
     */
    JLabel sampleGroupCountLabel;

    /**
     * The model must be assigned before buildLayout, which reads it throughout; a null model fails
     * there with NullPointerException.
     */
    ManipulationPanel(FilterSettings model) {
	this.model = model;
	this.buildLayout();
    }

    /**
     * Initial values are written into the widgets before most listeners exist, so the setText,
     * setSelectedItem and setSelected calls here do not write back into the model. The exception
     * is createValueField, which attaches its listeners right after setting its text.
     */
    private void buildLayout() {
	GroupLayout gl = new GroupLayout(this);
	this.setLayout(gl);

	JLabel measurementListLabel = new JLabel("Measurement List:");
	measurementListLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	// set something to text field initially to show it as Box of small size
	this.measurementListDisplayField = new JTextField(" ");
	this.measurementListDisplayField.setEditable(false);
	this.measurementListDisplayField.setTransferHandler(new MeasurementListDropHandler(this));

	JLabel dataSetLabel = new JLabel("DataSet or Sample Group:");
	dataSetLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	this.dataTableField = new JTextField(" "); // set something to text field
						   // initially to show it as
						   // Box of small size
	this.dataTableField.setEditable(false);
	// SeriesDropHandler sets the dropped dataset or sample group on the model, and
	// SampleGroupChangeListener then writes its name into this field.
	this.dataTableField.setTransferHandler(new SeriesDropHandler(this));

	JLabel valueToFilterLabel = new JLabel("Value to Filter:");
	valueToFilterLabel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));

	JPanel valuePanel = new JPanel();
	valuePanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
	valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.X_AXIS));
	this.signalComboBox = new JComboBox(new DefaultComboBoxModel(this.initialData));
	// Capping the maximum size at the preferred size stops BoxLayout from stretching the combo box
	// across the row; the later fields and boxes use the same cap.
	this.signalComboBox.setMaximumSize(
		new Dimension(this.signalComboBox.getPreferredSize().width, this.signalComboBox.getPreferredSize().height));
	this.signalComboBox.setAlignmentY(Component.CENTER_ALIGNMENT);
	valuePanel.add(signalComboBox);
	valuePanel.add(Box.createHorizontalStrut(5));
	this.signComboBox = new JComboBox(new DefaultComboBoxModel(this.model.getSigns()));
	this.signComboBox.setAlignmentY(Component.CENTER_ALIGNMENT);
	this.signComboBox.setAlignmentX(Component.CENTER_ALIGNMENT);
	this.signComboBox.setMaximumSize(
		new Dimension(this.signComboBox.getPreferredSize().width, this.signComboBox.getPreferredSize().height));
	// Runs before SignSelectionListener is attached, so this initial selection does not reach the
	// model again.
	this.signComboBox.setSelectedItem(model.getSign());
	valuePanel.add(signComboBox);
	valuePanel.add(Box.createHorizontalStrut(5));
	this.conditionPanel = new JPanel();
	// create graphical components to appear in this conditionPanel with
	// CardLayout
	final CardLayout cl = new CardLayout();
	conditionPanel.setLayout(cl);
	cutoffPanel = new JPanel();
	cutoffPanel.setLayout(new BoxLayout(cutoffPanel, BoxLayout.X_AXIS));
	// Each card gets its own first-bound field, and both write the same model value.
	// FirstValueAncestorListener makes the field on the card being shown overwrite that value.
	cutoffPanel.add(this.createValueField(ValueBound.ONE));
	cutoffPanel.add(Box.createHorizontalGlue());
	conditionPanel.add(cutoffPanel, normalCard);
	rangePanel = new JPanel();
	rangePanel.setLayout(new BoxLayout(rangePanel, BoxLayout.X_AXIS));
	rangePanel.add(this.createValueField(ValueBound.ONE));
	rangePanel.add(new JLabel(" < value < "));
	// Only the range card has a second-bound field.
	rangePanel.add(this.createValueField(ValueBound.TWO));
	rangePanel.add(Box.createHorizontalGlue());
	conditionPanel.add(rangePanel, rangeCard);
	// Fixes the preferred size; otherwise CardLayout would report the size of the largest card,
	// the range card.
	conditionPanel.setPreferredSize(new Dimension(200, 20));
	// Shows the card added first, normalCard.
	cl.first(conditionPanel);

	valuePanel.add(conditionPanel);
	valuePanel.add(Box.createHorizontalGlue());

	// The group keeps at most one mode radio selected; the model check below selects exactly one
	// of them.
	ButtonGroup filterMode = new ButtonGroup();
	this.operationPanel = new JPanel();
	operationPanel.setLayout(new BoxLayout(operationPanel, BoxLayout.X_AXIS));
	this.operationRadio = new JRadioButton();
	filterMode.add(operationRadio);
	operationPanel.add(operationRadio);
	this.operationComboBox = new JComboBox(new DefaultComboBoxModel(Operation.values()));
	operationPanel.add(operationComboBox);
	((DefaultComboBoxModel) operationComboBox.getModel()).setSelectedItem(model.getOperation());
	operationComboBox.setMaximumSize(new Dimension(operationComboBox.getPreferredSize().width,
		operationComboBox.getPreferredSize().height));
	operationPanel.add(new JLabel("of values at each sample group."));
	operationPanel.add(Box.createHorizontalGlue());
	this.operationPanel.addComponentListener(new PanelComponentListener(this));

	passingSamplesPanel = new JPanel();
	passingSamplesPanel.setLayout(new BoxLayout(passingSamplesPanel, BoxLayout.X_AXIS));
	this.passingRadio = new JRadioButton("Passing more than ");
	filterMode.add(passingRadio);
	passingSamplesPanel.add(passingRadio);

	this.passingSamplesField = new JTextField(3);
	passingSamplesPanel.add(passingSamplesField);
	FloatDocument fd1 = new FloatDocument();
	// The document is replaced before setText so that the initial value is written into the new
	// document rather than the discarded one.
	passingSamplesField.setDocument(fd1);
	passingSamplesField.setText(String.valueOf(model.getPassingSamples()));
	passingSamplesField.setHorizontalAlignment(SwingConstants.RIGHT);
	passingSamplesField.setMaximumSize(new Dimension(passingSamplesField.getPreferredSize().width,
		passingSamplesField.getPreferredSize().height));
	passingSamplesPanel.add(new JLabel(" % samples at each sample group."));
	passingSamplesPanel.add(Box.createHorizontalGlue());
	this.passingSamplesPanel.addComponentListener(new PanelComponentListener(this));

	// Restores the mode stored in the model: operation mode when the flag is true, passing mode
	// otherwise.
	if (model.isOperateSamplesSelected()) {
	    this.operationRadio.setSelected(true);
	} else {
	    this.passingRadio.setSelected(true);
	}

	this.manipulationDataSetLabel = new JLabel("Manipulation in the DataSet:");
	manipulationDataSetLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
	manipulationDataSetPanel = new JPanel();
	manipulationDataSetPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
	manipulationDataSetPanel.setLayout(new BoxLayout(manipulationDataSetPanel, BoxLayout.X_AXIS));
	manipulationDataSetPanel.add(new JLabel("Passing at "));
	passingSampleGroupsField = new JTextField(3);
	manipulationDataSetPanel.add(passingSampleGroupsField);
	FloatDocument fd2 = new FloatDocument();
	passingSampleGroupsField.setDocument(fd2);
	// Starts from the model's value; SampleGroupChangeListener later overwrites it with the total
	// number of groups.
	passingSampleGroupsField.setText(String.valueOf(model.getPassingSampleGroups()));
	passingSampleGroupsField.setHorizontalAlignment(SwingConstants.RIGHT);
	passingSampleGroupsField.setMaximumSize(new Dimension(passingSampleGroupsField.getPreferredSize().width,
		passingSampleGroupsField.getPreferredSize().height));
	manipulationDataSetPanel.add(new JLabel("/"));
	// Starts at "0"; SampleGroupChangeListener sets it to the total number of sample groups, so
	// the row reads "Passing at N / N".
	sampleGroupCountLabel = new JLabel("0");
	manipulationDataSetPanel.add(sampleGroupCountLabel);
	manipulationDataSetPanel.add(new JLabel("  Sample Groups or more."));
	manipulationDataSetPanel.add(Box.createHorizontalGlue());

	// Horizontal component group
	GroupLayout.SequentialGroup horizontalGroup = gl.createSequentialGroup();
	// The first column holds the right-aligned labels and the second holds the controls. The two
	// mode panels have no label, so they stack in the control column.
	horizontalGroup.addGroup(gl.createParallelGroup(GroupLayout.Alignment.TRAILING)
		.addComponent(measurementListLabel).addComponent(dataSetLabel).addComponent(valueToFilterLabel)
		.addComponent(manipulationDataSetLabel));
	horizontalGroup.addGroup(gl.createParallelGroup(GroupLayout.Alignment.TRAILING)
		.addComponent(measurementListDisplayField).addComponent(dataTableField).addComponent(valuePanel)
		.addComponent(operationPanel).addComponent(passingSamplesPanel).addComponent(manipulationDataSetPanel));

	gl.setHorizontalGroup(horizontalGroup);

	// Vertical component group
	GroupLayout.SequentialGroup verticalGroup = gl.createSequentialGroup();
	// Each row centers its label against its control vertically; the mode rows contain only their
	// panel.
	verticalGroup.addGroup(gl.createParallelGroup(GroupLayout.Alignment.CENTER)
		.addComponent(measurementListLabel).addComponent(measurementListDisplayField));
	verticalGroup.addGroup(gl.createParallelGroup(GroupLayout.Alignment.CENTER)
		.addComponent(dataSetLabel).addComponent(dataTableField));
	verticalGroup.addGroup(gl.createParallelGroup(GroupLayout.Alignment.CENTER)
		.addComponent(valueToFilterLabel).addComponent(valuePanel));
	verticalGroup.addGroup(gl.createParallelGroup(GroupLayout.Alignment.CENTER)
		.addComponent(operationPanel));
	verticalGroup.addGroup(gl.createParallelGroup(GroupLayout.Alignment.CENTER)
		.addComponent(passingSamplesPanel));
	verticalGroup.addGroup(gl.createParallelGroup(GroupLayout.Alignment.CENTER)
		.addComponent(manipulationDataSetLabel).addComponent(manipulationDataSetPanel));

	gl.setVerticalGroup(verticalGroup);

	gl.setAutoCreateGaps(true);
	gl.setAutoCreateContainerGaps(true);

	// Listeners are attached last, after every widget holds its initial value.
	this.addListeners();

    }

    /**
     * Widget listeners write user changes into the model, and model listeners registered by
     * property name update the widgets. Each name must equal, case for case, the name the model
     * fires, or that widget never updates.
     */
    private void addListeners() {
	this.signalComboBox.addItemListener(new SignalSelectionListener(this));
	this.signComboBox.addItemListener(new SignSelectionListener(this));
	this.operationComboBox.addItemListener(new OperationSelectionListener(this));
	// Only operationRadio needs a listener. Choosing passingRadio makes the ButtonGroup deselect
	// operationRadio, which also fires an item event, so both modes reach the model.
	this.operationRadio.addItemListener(new OperationRadioListener(this));
	this.passingSamplesField.getDocument().addDocumentListener(new PassingSamplesDocumentListener(this));
	this.passingSampleGroupsField.getDocument().addDocumentListener(new PassingGroupsDocumentListener(this));
	model.addPropertyChangeListener("measurementList", new MeasurementListListener(this));
	model.addPropertyChangeListener("datasetOrSampleGroup", new SampleGroupChangeListener(this));
	model.addPropertyChangeListener("signal", new SignalChangeListener(this));
	model.addPropertyChangeListener("sign", new SignChangeListener(this));
	model.addPropertyChangeListener("OperateSamplesSelected", new ModeChangeListener(this));
    }

    /**
     * Builds one bound value field: ONE reads and writes the model's first value, TWO the second.
     * The text is set before the document listener is added, so initialization does not echo into
     * the model. Each call creates a separate component.
     */
    private JTextField createValueField(final ValueBound vb) {
	JTextField valueField = new JTextField(3);
	valueField.setMaximumSize(new Dimension(valueField.getPreferredSize().width, valueField.getPreferredSize().height));
	valueField.setHorizontalAlignment(SwingConstants.RIGHT);
	if (ValueBound.ONE == vb) {
	    valueField.setText(model.getFirstValue());
	    valueField.getDocument().addDocumentListener(new FirstValueDocumentListener(this));
	    valueField.addAncestorListener(new FirstValueAncestorListener(this));
	} else {
	    valueField.setText(model.getSecondValue());
	    valueField.getDocument().addDocumentListener(new SecondValueDocumentListener(this));
	    valueField.addAncestorListener(new SecondValueAncestorListener(this));
	}
	return valueField;
    }

    /**
     * Replaces the signal choices while keeping the selection where possible: first an item that
     * equals the old one, then a new option with the same name, then the first option. Removing
     * and adding items fires item events, so SignalSelectionListener can push intermediate
     * selections to the model before the final one. With an empty array, getElementAt(0) returns
     * null and the selection becomes null.
     */
    void setSignalComboBoxItems(SignalOption[] signalOptions) {
	// The ComboBoxModel has the list of items to choose from,
	// which gives the selected item.
	DefaultComboBoxModel sm = (DefaultComboBoxModel) this.signalComboBox.getModel();
	// Save the selected item, if there is one.
	Object oldSelectedItem = sm.getSelectedItem();
	// Clear the existing items.
	sm.removeAllElements();
	// Add the new items here
	for (SignalOption signalOption : signalOptions) {
	    sm.addElement(signalOption);
	}
	if (sm.getIndexOf(oldSelectedItem) >= 0) {
	    // If the same selected item exists in the newly added items,
	    // select it.
	    sm.setSelectedItem(oldSelectedItem);
	} else {
	    // Otherwise select the first item, then prefer an item with the
	    // same name as the previously selected one.
	    sm.setSelectedItem(sm.getElementAt(0));
	    // The old item is null when nothing was selected, for example after an earlier empty list.
	    if (oldSelectedItem != null) {
		int size = sm.getSize();
		// The loop does not break, so when several options share the old name, the last one is
		// selected.
		for (int i = 0; i < size; i++) {
		    Object element = sm.getElementAt(i);
		    // Assumes every item is a SignalOption, which holds for both the initial data and the
		    // options the model supplies.
		    if (((SignalOption) oldSelectedItem).getName().equals(((SignalOption) element).getName())) {
			sm.setSelectedItem(element);
		    }
		}
	    }
	}
    }

    /**
     * Starts the panel on its own by handing PanelLauncher to the event dispatch thread, where
     * Swing components are meant to be created.
     */
    public static void main(String[] args) {
	SwingUtilities.invokeLater(new PanelLauncher());
    }

}
