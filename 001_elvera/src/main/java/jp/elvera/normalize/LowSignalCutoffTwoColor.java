/*
 * A two-channel preprocessing plugin that raises or blanks out low raw signals in every sample and
 * measurement of a signal map. A Swing panel holds one cutoff field per channel and a
 * Remove/Replace radio pair, and getParameter and setParameter turn that panel state into a
 * "key=value//key=value" string and back. Edits to a field (Enter or focus loss) and a change of
 * mode call the registered observer. The observer then decides when to call execute. execute reads
 * the panel, converts the cutoffs to the map's log scale and rewrites each signal below its
 * cutoff.
 */
package jp.elvera.normalize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.Document;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.FloatDocument;

/**
 * Acts as its own action and focus listener, so the radio buttons and both cutoff fields all
 * report back to this instance.
 */
public class LowSignalCutoffTwoColor implements INormalizePlugin, ActionListener, FocusListener {
	
	// Constants
	
	private static final String PLUGIN_NAME = "Low Signal Cutoff 2 Color";
	/**
	 * CHANNEL_NAMES supplies both the label text and the key suffix in parameter strings, so it
	 * must stay in step with CHANNEL_COUNT.
	 */
	private static final int CHANNEL_COUNT = 2;
	private static final int CHANNEL1 = 0;
	private static final int CHANNEL2 = 1;
	private final String[] CHANNEL_NAMES = {"Ch1", "Ch2"};
	
	
	// instance variables
	
	private INormalizeObserver normalizeObserver;
	
	
	// GUI
	
	private JPanel panel;
	private JTextField[] cutoffField;
	private TransparentPanel radioPanel;
	private JRadioButton removeButton;
	private JRadioButton replaceButton;
	
	/**
	 * Holds the field text last read by getCutoffValue; focusLost compares against it to tell
	 * whether a cutoff was edited since the last execute.
	 */
	private String[] cutoffStr;
	/**
	 * When true, cut signals become NaN; when false, they become the cutoff. setParameter and
	 * resetParameter change it, and execute takes it from the Remove button.
	 */
	private boolean isRemove;
	
	/**
	 * Used both by resetParameter and as the fallback when a field does not parse as a double.
	 */
	private static final double DEFAULT_CUTOFF_VALUE = 1.0;
	
	// logging
	private static final Logger LOGGER = Logger.getLogger("jp.elvera.plugin.normalize.LowSignalCutoffTwoColor");

	
	/**
	 * テスト用
	 * @param args
	 */
	public static void main(String[] args) {
		// Stand-alone harness: shows the panel, prints the default parameter string, then applies
		// a sample string to check parsing.
		JFrame frame = new JFrame();
		INormalizePlugin plugin = new LowSignalCutoffTwoColor();
		frame.getContentPane().add(plugin.getComponent());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);

		String parameter = plugin.getParameter();
		System.out.println(parameter);
		parameter = "cutoffFieldCh1=11.1//cutoffFieldCh2=22.2//removeButton=false//replaceButton=true";
		plugin.setParameter(parameter);
	}


	/**
	 * Constructor
	 */
	public LowSignalCutoffTwoColor() {
		super();
		initialize();
	}
	
	
	/**
	 * GUI initialize
	 */
	private void initialize() {
		panel = new JPanel();
		panel.setBackground(Color.white);
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		
		JPanel upperPanel = new JPanel();
		panel.add(upperPanel);
		upperPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
		// Two rows of label/field pairs, one row per channel.
		upperPanel.setLayout(new GridLayout(2, 2, 5, 0));
		upperPanel.setBackground(Color.white);
		cutoffField = new JTextField[CHANNEL_COUNT];
		cutoffStr = new String[CHANNEL_COUNT];
		for(int i=0; i<CHANNEL_COUNT; i++) {
			JLabel label = new JLabel(CHANNEL_NAMES[i] + " Cutoff");
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			upperPanel.add(label);
			cutoffField[i] = new JTextField();
			Document floatDoc = new FloatDocument();
			cutoffField[i].setDocument(floatDoc);
			cutoffField[i].setHorizontalAlignment(SwingConstants.RIGHT);
			upperPanel.add(cutoffField[i]);
			cutoffField[i].setColumns(10);
			// Losing focus and pressing Enter are the two ways a cutoff edit reaches the observer.
			cutoffField[i].addFocusListener(this);
			cutoffField[i].addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if(e.getKeyCode() == KeyEvent.VK_ENTER) {
						parameterChanged();
					}
				}
			});
		}
		
		JPanel lowerPanel = new JPanel();
		lowerPanel.setOpaque(false);
		lowerPanel.setLayout(new BorderLayout());
		lowerPanel.add(Box.createGlue(), BorderLayout.CENTER);

		radioPanel = new TransparentPanel();
		radioPanel.setOpaque(false);
		radioPanel.setLayout(new BorderLayout());
		removeButton = new JRadioButton();
		radioPanel.add(removeButton, BorderLayout.WEST);
		removeButton.setText("Remove");
		removeButton.setOpaque(false);
		removeButton.addActionListener(this);
			
		replaceButton = new JRadioButton();
		radioPanel.add(replaceButton, BorderLayout.CENTER);
		replaceButton.setText("Replace");
		replaceButton.setOpaque(false);
		replaceButton.addActionListener(this);
			
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(removeButton);
		buttonGroup.add(replaceButton);
		
		lowerPanel.add(radioPanel, BorderLayout.EAST);
		
		panel.add(lowerPanel);
		
		// Must run last, because it selects replaceButton and fills the fields, which would fail
		// before they exist.
		resetParameter();
	}
	
	
	/**
	 * get numerically formatted cutoff values from user input string
	 * @param ch
	 * @return
	 */
	private double getCutoffValue(int ch) {
		// Stores the raw text before parsing so that a later focusLost sees no change unless the
		// user edits the field again.
		cutoffStr[ch] = cutoffField[ch].getText();
		try {
			return Double.parseDouble(cutoffStr[ch]);
		} catch(NumberFormatException ex) {
			// On unparsable text, such as an empty field, the field is rewritten to "1.0" so the
			// panel shows the value actually used.
			cutoffStr[ch] = String.valueOf(DEFAULT_CUTOFF_VALUE);
			cutoffField[ch].setText(cutoffStr[ch]);
			return DEFAULT_CUTOFF_VALUE;
		}
	}


	/* (非 Javadoc)
	 * @see jp.elvera.framework.plugin.IPlugin#getParameter()
	 */
	@Override
	public String getParameter() {
		// After resetParameter the result is
		// "cutoffFieldCh1=1.0//cutoffFieldCh2=1.0//removeButton=false//replaceButton=true".
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<CHANNEL_COUNT; i++) {
			sb.append("cutoffField").append(CHANNEL_NAMES[i]).append("=")
				.append(cutoffField[i].getText()).append("//");
		}
		String param = sb.toString() + 
			"removeButton=" + removeButton.isSelected() + "//" +
			"replaceButton=" + replaceButton.isSelected();
		LOGGER.info("param=" + param);
		return param;
	}

	
	/* (非 Javadoc)
	 * @see jp.elvera.framework.plugin.IPlugin#setParameter(java.lang.String)
	 */
	@Override
	public void setParameter(String parameter) {
		String[] setting = parameter.split("//");
		for(int i=0; i<setting.length; i++) {
			// keep a trailing empty value so "key=" still yields two parts
			String[] parameters = setting[i].split("=", -1);
			// A cutoff key is matched by its channel suffix, so "cutoffFieldCh2" sets only the
			// second field; keys this method does not know are ignored.
			if(parameters[0].startsWith("cutoffField")) {
				for(int j=0; j<CHANNEL_COUNT; j++) {
					if(parameters[0].endsWith(CHANNEL_NAMES[j])) {
						cutoffField[j].setText(parameters[1]);
						LOGGER.info("cutoff" + CHANNEL_NAMES[j] + " set to " + parameters[1]);
					}
				}
			}else if(parameters[0].equals("removeButton")) {
				// Keeps isRemove equal to the restored button so actionPerformed does not take the
				// restore for a user change.
				removeButton.setSelected(Boolean.parseBoolean(parameters[1]));
				isRemove=Boolean.parseBoolean(parameters[1]);
				LOGGER.info("remove button set to " + parameters[1]);
			}else if(parameters[0].equals("replaceButton")) {
				replaceButton.setSelected(Boolean.parseBoolean(parameters[1]));
				LOGGER.info("replace button set to " + parameters[1]);
			}
		}
	}


	/* (非 Javadoc)
	 * @see jp.elvera.framework.plugin.IPlugin#resetParameter()
	 */
	@Override
	public void resetParameter() {
		String strValue = String.valueOf(DEFAULT_CUTOFF_VALUE);
		cutoffField[CHANNEL1].setText(strValue);
		cutoffField[CHANNEL2].setText(strValue);
		// Selecting replaceButton deselects removeButton through the shared ButtonGroup.
		replaceButton.setSelected(true);
		isRemove=false;
	}

	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// isRemove holds the mode last applied. After reset it is false, so clicking Remove (true)
		// notifies, while clicking Replace again before any execute does not.
		if(isRemove != removeButton.isSelected()) {//removeButton state has been changed
			parameterChanged();
		}
	}


	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent e) {
		// do nothing
	}


	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e) {
		for(int i=0; i<CHANNEL_COUNT; i++) {
			// A null entry means execute has not yet read that field, so any focus loss then
			// counts as a change.
			if(cutoffStr[i] == null || ! cutoffStr[i].equals(cutoffField[i].getText())) {
				parameterChanged();
				break;
			}
		}
	}
	
	
	private void parameterChanged() {
		// Before setNormalizeObserver is called, change notifications are dropped.
		if(normalizeObserver != null) {
			normalizeObserver.parameterChanged();
		}
	}


	/* (非 Javadoc)
	 * @see jp.elvera.framework.plugin.INormalizePlugin#getCategory()
	 */
	@Override
	public INormalizePlugin.Category getCategory() {
		return Category.PREPROCESS;
	}


	/* (非 Javadoc)
	 * @see jp.elvera.framework.plugin.INormalizePlugin#getExperimentType()
	 */
	@Override
	public ExperimentType getExperimentType() {
		return ExperimentType.TWOCOLOR;
	}


	/* (非 Javadoc)
	 * @see jp.elvera.framework.plugin.INormalizePlugin#setNormalizeObserver(jp.elvera.framework.plugin.INormalizeObserver)
	 */
	@Override
	public void setNormalizeObserver(INormalizeObserver observer) {
		normalizeObserver = observer;
	}


	public void dispose() {
		// do nothing
	}


	/* (非 Javadoc)
	 * @see jp.elvera.framework.plugin.INormalizePlugin#execute(java.lang.Object)
	 */
	@Override
	public void execute(Object obj) {
		ISampleSignalMap sampleDataMap = (ISampleSignalMap)obj;
		LOGGER.info("in");
		LOGGER.info("sampleDataMap" + sampleDataMap);

		double cutoffCh1 = getCutoffValue(CHANNEL1);
		double cutoffCh2 = getCutoffValue(CHANNEL2);
		// The mode is sampled here and stays fixed for the whole pass, whatever the buttons do
		// while the loop runs.
		isRemove = removeButton.isSelected();
		
		//Calculate log cutoff value
		if(sampleDataMap.getLogBase() != null &&
				sampleDataMap.getLogBase() != ISampleSignalMap.LogBase.NONE) {
			switch(sampleDataMap.getLogBase()) {
			case BASE_2:
				cutoffCh1 = Math.log(cutoffCh1) / Math.log(2);
				cutoffCh2 = Math.log(cutoffCh2) / Math.log(2);
				break;
			case BASE_E:
				cutoffCh1 = Math.log(cutoffCh1);
				cutoffCh2 = Math.log(cutoffCh2);
				break;
			case BASE_10:
				cutoffCh1 = Math.log10(cutoffCh1);
				cutoffCh2 = Math.log10(cutoffCh2);
				break;
			default://do nothing
			}
			
		}
		
		// Every stored signal is visited. Missing (null) entries are skipped, and the measurement
		// count is read again for each sample.
		int n = sampleDataMap.getSampleIDList().size();
		for(int sIndex=0; sIndex<n; sIndex++) {
			int m = sampleDataMap.getMeasurementIDList().size();
			for(int mIndex=0; mIndex<m; mIndex++) {
				ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
				if(signal != null) {
					float processedSignalCh1 = signal.getCh1RawSignal();
					// The test is strict, so a signal equal to the cutoff is kept; a NaN raw
					// signal also fails the test and passes through unchanged.
					if(cutoffCh1 > processedSignalCh1 ) {//signal cutoff				
						if( isRemove ) {
							processedSignalCh1 = Float.NaN;
						} else{
						processedSignalCh1 = (float) cutoffCh1;
						}
					}
					signal.setProcessedSignal(processedSignalCh1);
					float processedSignalCh2 = signal.getCh2RawSignal();
					
					if(cutoffCh2 > processedSignalCh2 ) {//signal cutoff				
						if( isRemove ) {
							processedSignalCh2 = Float.NaN;
						} else{
						processedSignalCh2 = (float) cutoffCh2;
						}
					}
					signal.setCh2RawSignal(processedSignalCh2);
					
				}
			}
		}
	}

	/* (Non-Javadoc)
	 * @see jp.elvera.framework.plugin.INormalizePlugin#getComponent()
	 */
	@Override
	public Component getComponent() {
		return panel;
	}


	/* (non-Javadoc)
	 * @see jp.elvera.framework.plugin.IPlugin#getLabel()
	 */
	@Override
	public String getLabel() {
		return PLUGIN_NAME;
	}


	/**
	 * No icon and no preference object are provided; callers get null from both methods.
	 */
	public Icon getLabelIcon() {
		return null;
	}


	public IPreference getPreference() {
		return null;
	}


	/**
	 * Uses the fully qualified class name as a stable plugin identifier.
	 */
	public String getID() {
		return this.getClass().getName();//jp.elvera.normalize.LowSignalCutoffTwoColor
	}

	
}
