/*
 * Settings frame for one run. It shows the genome and platform names, a checkable list of the
 * genome table's columns with two toolbar actions, Ignore and Consider strand choices, margin
 * fields, a delimiter field, and Run and Close buttons. The constructor builds both panels, fills
 * the controls from the parameter, then attaches listeners. Several fields are package-private,
 * and each action and listener is given this window. dispose releases the parameter before the
 * frame itself.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.FloatDocument;
import jp.elvera.framework.ui.ToolBarFactory;
import jp.elvera.plugins.editor.pathway.ui.SelectableListCellRenderer;

import org.apache.commons.lang.SystemUtils;

public class AnnotateMeasurmentsWindow extends JFrame {
	
	/**
	 * Package-private so other classes in the package can share this logger.
	 */
	static final Logger logger = Logger.getLogger(AnnotateMeasurmentsWindow.class.getName());
	
	private static final String TITLE = "Annotate Measurements";
	
	/**
	 * Set to null in dispose.
	 */
	AnnotateMeasurmentsParameter parameter;
	
	/**
	 * Holds the genome table's ColumnModel objects. Whether a column is checked is read from each
	 * SelectableColumnModel's own flag, not from the list's selection.
	 */
	JList columnList;

	JRadioButton considerRadio;
	private JRadioButton ignoreRadio;

	JTextField upstreamField;

	JTextField downstreamField;

	JTextField delimiterField;
	
	/**
	 * Its enabled state is managed by updateApplyButton.
	 */
	private JButton applyButton;
	
	private JButton closeButton;

	/**
	 * Holds the CheckSelectedAction shown on the toolbar, not the RunAction behind applyButton.
	 */
	Action applyAction;
	
	Action clearAction;
		
	/**
	 * Constructor.
	 * @param parameter
	 * @param icon
	 */
	public AnnotateMeasurmentsWindow(AnnotateMeasurmentsParameter parameter, ImageIcon icon) {
		super(TITLE);
		// The icon must not be null, because its image is read here.
		this.setIconImage(icon.getImage());
		this.setAlwaysOnTop(true);
		
		this.parameter = parameter;

		// Panels are created before populateFields, which uses the list, the radios and the text
		// fields. Listeners are attached only after the controls are filled.
		this.layoutComponents();
	}
	
	private void layoutComponents() {
		Container container = this.getContentPane();
		container.setLayout(new BorderLayout());
		
		container.add(this.createOptionsPanel(), BorderLayout.CENTER);		
		container.add(this.createButtonPanel(), BorderLayout.SOUTH);		

		this.populateFields();
		this.addListeners();
	}
	
	private JPanel createOptionsPanel() {
		JPanel panel = new JPanel();

		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);
		
		// One constraints object is reused for every component. Each setConstraints call takes the
		// current values, so a field changed for one row carries into the next unless it is reset.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 0.0;
		constraints.fill = 0;
				
		//
		// Genome
		//************************************************************
		JLabel genomeLabel = new JLabel("Genome:");
		// Two-column grid: labels sit in column 0 anchored EAST, values in column 1 anchored WEST.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.EAST;
		layout.setConstraints(genomeLabel, constraints);
		panel.add(genomeLabel);
				
		JLabel genomeName = new JLabel(this.parameter.getBiologicalTable().getName());
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		layout.setConstraints(genomeName, constraints);
		panel.add(genomeName);
		
		//
		// toolbar
		//************************************************************
		JToolBar toolBar = ToolBarFactory.createToolBar();
		toolBar.setFloatable(false);
		
		Insets margin = new Insets(0, 0, 0, 0);
		// On Windows the toolbar buttons get 2 px of vertical and 4 px of horizontal padding;
		// elsewhere they get none.
		if (SystemUtils.IS_OS_WINDOWS) {
			margin = new Insets(2, 4, 2, 4);
		}
		
		this.applyAction = new CheckSelectedAction(this);
		JButton checkSelectButton = toolBar.add(this.applyAction);
		checkSelectButton.setHideActionText(true);
		checkSelectButton.setDisabledIcon(UIManager.getIcon("subio.checkSelectedDisabledIcon"));
		// Look-and-feel client property marking this button and the clear button as the two ends
		// of one segmented group.
		checkSelectButton.putClientProperty("JButton.segmentPosition", "first");
		checkSelectButton.setMargin(margin);
		
		this.clearAction = new ClearSelectionAction(this);
		JButton clearSelectButton = toolBar.add(this.clearAction);
		clearSelectButton.setHideActionText(true);
		clearSelectButton.setDisabledIcon(UIManager.getIcon("subio.clearSelectedDisabledIcon"));
		clearSelectButton.putClientProperty("JButton.segmentPosition", "last");
		clearSelectButton.setMargin(margin);
		
		// gridx is still 1 and anchor WEST from the genome name, so the toolbar lands at column 1,
		// row 1, with a 10 px top gap.
		constraints.insets = new Insets(10, 0, 0, 0);
		constraints.gridy++;
		layout.setConstraints(toolBar, constraints);
		panel.add(toolBar);
		
		//
		// Columns
		//************************************************************
		this.columnList = new JList(new DefaultListModel());
		this.columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.columnList.setCellRenderer(new SelectableListCellRenderer());
		
		// special mouse action
		this.columnList.addMouseListener(new SelectionClickListener(this));

		JScrollPane scrollPane = new JScrollPane(this.columnList);
		// The inset is reset to 0 and the weights set to 1.0 with fill BOTH, so the column list in
		// column 1, row 2 takes all extra space when the frame grows.
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.gridy++;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		layout.setConstraints(scrollPane, constraints);
		panel.add(scrollPane);
		
		JSeparator separator = new JSeparator();
		// The separator starts at column 0 and spans both columns. Zeroing the weights keeps the
		// list as the only row that stretches.
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(separator, constraints);
		panel.add(separator);
		
		// Reset so later rows span one column and are not stretched.
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		
		//
		// strand
		//************************************************************
		JLabel strandLabel = new JLabel("Strand:");
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.anchor = GridBagConstraints.EAST;
		layout.setConstraints(strandLabel, constraints);
		panel.add(strandLabel);
				
		JPanel strandPanel = new JPanel();
		
		// The group keeps exactly one of Ignore and Consider selected; populateFields chooses the
		// initial one.
		ButtonGroup strandGroup = new ButtonGroup();
		
		this.ignoreRadio = new JRadioButton("Ignore");
		strandGroup.add(this.ignoreRadio);
		strandPanel.add(this.ignoreRadio);
		
		this.considerRadio = new JRadioButton("Consider");
		strandGroup.add(this.considerRadio);
		strandPanel.add(this.considerRadio);

		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		layout.setConstraints(strandPanel, constraints);
		panel.add(strandPanel);
				
		//
		// Upstream Margin
		//************************************************************
		JLabel upstreamLabel = new JLabel("Upstream Margin:");
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.anchor = GridBagConstraints.EAST;
		layout.setConstraints(upstreamLabel, constraints);
		panel.add(upstreamLabel);
				
		this.upstreamField = new JTextField(8);
		// The document is replaced before populateFields sets the text, so the initial margin text
		// is also inserted through FloatDocument.
		this.upstreamField.setDocument(new FloatDocument());
		this.upstreamField.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		layout.setConstraints(this.upstreamField, constraints);
		panel.add(this.upstreamField);
		
		//
		// Downstream Margin
		//************************************************************
		JLabel downstreamLabel = new JLabel("Downstream Margin:");
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.anchor = GridBagConstraints.EAST;
		layout.setConstraints(downstreamLabel, constraints);
		panel.add(downstreamLabel);
				
		this.downstreamField = new JTextField(8);
		this.downstreamField.setDocument(new FloatDocument());
		this.downstreamField.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		layout.setConstraints(this.downstreamField, constraints);
		panel.add(this.downstreamField);
		
		// The variable is reused for a second separator that spans both columns below the margins.
		separator = new JSeparator();
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(separator, constraints);
		panel.add(separator);
		
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		
		//
		// Platform
		//************************************************************
		JLabel platformLabel = new JLabel("Platform:");
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.anchor = GridBagConstraints.EAST;
		layout.setConstraints(platformLabel, constraints);
		panel.add(platformLabel);
				
		JLabel platformName = new JLabel(this.parameter.getPlatform().getName());
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		layout.setConstraints(platformName, constraints);
		panel.add(platformName);
		
		//
		// Delimiter
		//************************************************************
		JPanel delimiterRow = new JPanel();
		delimiterRow.setLayout(new BoxLayout(delimiterRow, BoxLayout.X_AXIS));
		delimiterRow.add(new JLabel("If multiple genes are found for a measurement, they are concatenated by:"));
		
		// The initial text set here is set again by populateFields.
		this.delimiterField = new JTextField(this.parameter.getDelimiter());
		delimiterRow.add(this.delimiterField);

		constraints.gridx = 1;
		constraints.insets = new Insets(10, 0, 0, 0);
		constraints.gridy++;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		layout.setConstraints(delimiterRow, constraints);
		panel.add(delimiterRow);
		
		return panel;
	}
	
	/**
	 * Panel holding the run and close buttons.
	 * 
	 * @return
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		panel.add(Box.createHorizontalGlue());
		// RunAction is given this window.
		this.applyButton = new JButton(new RunAction(this));
		panel.add(this.applyButton);
		
		// Its close handler is attached later, in addListeners.
		this.closeButton = new JButton("Close");		
		panel.add(this.closeButton);		
		
		return panel;
	}
	
	/**
	 * Fills the UI components from the parameter values.
	 */
	private void populateFields() {
		// Every genome table column must be a SelectableColumnModel, or the cast throws
		// ClassCastException. Each is unchecked before it is added, so the list always opens with
		// nothing checked.
		DefaultListModel model = (DefaultListModel)this.columnList.getModel();
		for(ColumnModel column: this.parameter.getBiologicalTable().getColumns()) {
			SelectableColumnModel selectable = (SelectableColumnModel)column;
			selectable.setSelected(false);
			
			model.addElement(column);
		}
		
		// strand
		if(this.parameter.isStarandConsidaration()) {
			this.considerRadio.setSelected(true);
		} else {
			this.ignoreRadio.setSelected(true);
		}
		
		// margin
		this.upstreamField.setText(String.valueOf(this.parameter.getUpstreamMargin()));
		this.downstreamField.setText(String.valueOf(this.parameter.getDownstreamMargin()));
		
		// delimiter
		this.delimiterField.setText(this.parameter.getDelimiter());
	}
	
	private void addListeners() {
		// Listens to the list's selection model rather than to the columns' checked flags.
		this.columnList.getSelectionModel().addListSelectionListener(new SelectionStateListener(this));
		
		this.closeButton.addActionListener(new CloseButtonListener(this));
	}
	
	/**
	 * Returns the columns that are checked in the list.
	 * @return
	 */
	final ColumnModel[] getSelectedColumns() {
		// Columns come back in list order, and the result is an empty array when none is checked.
		List col = new ArrayList();
		
		DefaultListModel model = (DefaultListModel)this.columnList.getModel();
		for (int i = 0, count = model.getSize(); i < count; i++) {
			SelectableColumnModel element = (SelectableColumnModel)model.getElementAt(i);
			 
			if(element.isSelected()) {
				col.add(element);
			}
		}
		return (ColumnModel[])col.toArray(new ColumnModel[0]);
	}
	
	/**
	 * Enables the apply button only while at least one column is checked.
	 */
	final void updateApplyButton() {
		ListModel model = this.columnList.getModel();
		// Stops at the first checked element. Elements that are not SelectableColumnModel are
		// skipped, and an empty list leaves the button disabled.
		for(int i = 0, count = model.getSize(); i < count; i++) {
			Object element = model.getElementAt(i);
			if(element instanceof SelectableColumnModel && ((SelectableColumnModel)element).isSelected()) {
				this.applyButton.setEnabled(true);
				return;
			}
		}
		this.applyButton.setEnabled(false);
	}
	
	/**
	 * リソースの破棄
	 */
	@Override
	public void dispose() {
		// The parameter reference is dropped before the frame is released, so code that reads it
		// after dispose sees null.
		this.parameter = null;
		
		super.dispose();
	}
	
	/**
	 * 確認用
	 * @param args
	 */
	public static void main(String[] args) {
		// Only schedules LookAndFeelInitializer on the event thread; no window is built here.
		SwingUtilities.invokeLater(new LookAndFeelInitializer());
	}
}
