/*
 * A preprocessing plugin that applies a lower bound to processed signals. Values below the cutoff
 * become NaN in Remove mode, or are raised to the cutoff in Replace mode. The cutoff typed in the
 * text field is parsed when execute runs, and it is converted into the map's log base first, so it
 * compares on the same scale as the data. The radio buttons, focus loss and the Enter key report
 * changes to the observer through parameterChanged, which also syncs the isRemove flag.
 * getParameter and setParameter save and restore the settings as a "//"-separated list of
 * key=value pairs.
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
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.text.Document;

import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.FloatDocument;

/**
 * Low Signal Cutoff plugin
 */
public class LowSignalCutoff implements INormalizePlugin, ActionListener, FocusListener {

    private final String PLUGIN_NAME = "Low Signal Cutoff";
    private JRadioButton removeButton;
    private JRadioButton replaceButton;
    private JTextField cutoffField;
    private INormalizeObserver normalizeObserver;
    /**
     * The cutoff text last read by getCutoffValue. It is null until execute has run, and focusLost
     * compares the field against it.
     */
    private String cutoffStr = null;
    /**
     * The mode execute uses: true means Remove. It is updated only by parameterChanged,
     * resetParameter and the removeButton entry in setParameter, not by clicking a button
     * directly.
     */
    private boolean isRemove;
    private JPanel panel;
    private static final Logger LOGGER = Logger.getLogger(LowSignalCutoff.class.getName());
    /**
     * Used when the field text cannot be parsed, and as the reset value.
     */
    private static final double DEFAULT_CUTOFF_VALUE = 1.0;

    /**
     * Run this plugin.
     * @param args not used
     */
    public static void main(final String args[]) {
        JFrame frame = new JFrame();

        INormalizePlugin plugin = new LowSignalCutoff();

        frame.getContentPane().add(plugin.getComponent());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        frame.pack();
        frame.setVisible(true);

        String parameter = plugin.getParameter();
        System.out.println(parameter);


        // The saved-settings format, applied here to check that parsing works. It sets the cutoff
        // to 25.5 and selects Remove.
        parameter = "cutoffField=25.5//removeButton=true//replaceButton=false";
        plugin.setParameter(parameter);

    }

    /**
     * Constructor of this Low Signal Cutoff.
     * Builds the UI and resets the parameters to their defaults.
     */
    public LowSignalCutoff() {
        this.initialize();
    }

    private void initialize() {

        panel = new JPanel();
        panel.setBackground(Color.white);
        panel.setLayout(new BorderLayout());

        // TransparentPanel is a type of its own. The cutoff row goes north and the mode buttons go
        // in the centre of the white panel.
        JPanel upperPanel = new TransparentPanel();
        upperPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
        upperPanel.setLayout(new GridLayout(1, 2, 5, 0));

        JLabel cutoffLabel = new JLabel();
        cutoffLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        upperPanel.add(cutoffLabel);
        cutoffLabel.setText("Cutoff");

        cutoffField = new JTextField();
        Document floatDoc = new FloatDocument();
        // The field's text comes from FloatDocument, but getCutoffValue still handles text that
        // cannot be parsed.
        cutoffField.setDocument(floatDoc);
        cutoffField.setHorizontalAlignment(SwingConstants.RIGHT);
        upperPanel.add(cutoffField);
        cutoffField.setColumns(10);

        panel.add(upperPanel, BorderLayout.NORTH);

        JPanel lowerPanel = new TransparentPanel();
        removeButton = new JRadioButton();
        lowerPanel.add(removeButton, BorderLayout.WEST);
        removeButton.setText("Remove");
        removeButton.setOpaque(false);

        replaceButton = new JRadioButton();
        lowerPanel.add(replaceButton, BorderLayout.CENTER);
        replaceButton.setText("Replace");
        replaceButton.setOpaque(false);

        // The group keeps Remove and Replace mutually exclusive.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(removeButton);
        buttonGroup.add(replaceButton);

        panel.add(lowerPanel, BorderLayout.CENTER);

        removeButton.addActionListener(this);
        replaceButton.addActionListener(this);

        cutoffField.addFocusListener(this);
        cutoffField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter reports a change even when the text is the same as before; focus loss
                    // only reports one when the text differs.
                    parameterChanged();
                }
            }
        });

        // This sets the field to "1.0" with Replace selected and isRemove false.
        resetParameter();

    }

    private double getCutoffValue() {
        // Caching the text here lets focusLost tell whether the user has edited it since the last
        // run.
        cutoffStr = cutoffField.getText();
        try {
            return Double.parseDouble(cutoffStr);
        } catch (NumberFormatException ex) {
            // On text that cannot be parsed, including an empty field, the field is rewritten to
            // "1.0" and 1.0 is used. For example, "abc" becomes 1.0.
            cutoffStr = String.valueOf(DEFAULT_CUTOFF_VALUE);
            cutoffField.setText(cutoffStr);
            return DEFAULT_CUTOFF_VALUE;
        }
    }

    @Override
    public String getParameter() {

        // Both button states are saved, although only removeButton sets isRemove when the string
        // is restored.
        String parameter
                = "cutoffField=" + cutoffField.getText()
                + "//removeButton=" + removeButton.isSelected()
                + "//replaceButton=" + replaceButton.isSelected();

        return parameter;
    }

    @Override
    public void setParameter(final String parameter) {

        String[] setting = parameter.split("//");

        for (int i = 0; i < setting.length; i++) {

            // The -1 limit keeps a trailing empty value, so "cutoffField=" sets an empty field
            // instead of dropping element 1.
            String[] parameters = setting[i].split("=", -1);

            // Keys that are not recognised are ignored.
            if (parameters[0].equals("cutoffField")) {
                cutoffField.setText(parameters[1]);
            } else if (parameters[0].equals("removeButton")) {
                // setSelected does not fire an ActionEvent, so restoring settings never notifies
                // the observer. isRemove is therefore set directly.
                removeButton.setSelected(Boolean.parseBoolean(parameters[1]));
                isRemove = Boolean.parseBoolean(parameters[1]);
            } else if (parameters[0].equals("replaceButton")) {
                replaceButton.setSelected(Boolean.parseBoolean(parameters[1]));
            }
        }
    }

    @Override
    public void resetParameter() {
        cutoffField.setText(String.valueOf(DEFAULT_CUTOFF_VALUE));
        // Replace is the default mode. The observer is not notified.
        replaceButton.setSelected(true);
        isRemove = false;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The observer is told only when the buttons disagree with isRemove; parameterChanged
        // then takes the new mode.
        if (isRemove != removeButton.isSelected()) {
            parameterChanged();
        }
    }

    @Override
    public void focusGained(final FocusEvent e) {
    }

    @Override
    public void focusLost(final FocusEvent e) {
        // Before the first execute, cutoffStr is null, so any focus loss reports a change.
        if (cutoffStr == null || !cutoffStr.equals(cutoffField.getText())) {
            parameterChanged();
        }
    }

    private void parameterChanged() {
        // Taking the mode from the button here keeps isRemove in step with the UI before the
        // observer reruns the plugin.
        isRemove = removeButton.isSelected();
        if (normalizeObserver != null) {
            normalizeObserver.parameterChanged();
        }
    }

    @Override
    public Category getCategory() {
        return Category.PREPROCESS;
    }

    @Override
    public ExperimentType getExperimentType() {
        return ExperimentType.ONECOLOR;
    }

    @Override
    public void setNormalizeObserver(final INormalizeObserver observer) {
        normalizeObserver = observer;
    }

    public void dispose() {
    }

    /*
     * (non-Javadoc)
     *
     * @see jp.elvera.framework.plugin.INormalizePlugin#execute(java.lang.Object)
     */
    @Override
    public void execute(final Object input) {
        ISampleSignalMap sampleDataMap = (ISampleSignalMap) input;
        // Parsing happens here, at run time, so whatever text is in the field is used even if no
        // change was reported.
        double cutoff = this.getCutoffValue();

        final ISampleSignalMap.LogBase logBase = sampleDataMap.getLogBase();
        // A null base or NONE leaves the cutoff on the raw scale.
        if (logBase != null && logBase != ISampleSignalMap.LogBase.NONE) {
            switch(logBase) {
                case BASE_2:
                    // The cutoff gets the same conversion as LogTransformation. For example, a
                    // cutoff of 4 in base 2 becomes 2.0.
                    cutoff = Math.log(cutoff) / Math.log(2.0d);
                    break;
                case BASE_E:
                    cutoff = Math.log(cutoff);
                    break;
                case BASE_10:
                    cutoff = Math.log10(cutoff);
                    break;
                default:
                    // A cutoff of 0 becomes -Infinity and a negative cutoff becomes NaN. In both
                    // cases the comparison below never holds for finite values, so they stay
                    // unchanged.
                    break;
            }
        }

        // sampleList
        final int sampleCount = sampleDataMap.getSampleIDList().size();
        for (int sIndex = 0; sIndex < sampleCount; sIndex++) {

            final int measurementCount = sampleDataMap.getMeasurementIDList().size();
            for (int mIndex = 0; mIndex < measurementCount; mIndex++) {
            	ISignal signal = sampleDataMap.getSignal(sIndex, mIndex);
                if (signal != null) {
                    float processedSignal = signal.getProcessedSignal();
                    // The check is strict, so values equal to the cutoff are kept. NaN values fail
                    // the comparison and stay NaN. For example, with a cutoff of 2.0, a value of
                    // 1.5 becomes NaN in Remove mode or 2.0 in Replace mode.
                    if (cutoff > processedSignal) {
                        if (isRemove) {
                            processedSignal = Float.NaN;
                        } else {
                            // The cutoff is narrowed from double to float when it is stored.
                            processedSignal = (float) cutoff;
                        }
                    }
                    signal.setProcessedSignal(processedSignal);
                }
            }
        }
    }

    @Override
    public Component getComponent() {
        return panel;
    }

    @Override
    public String getLabel() {
        return PLUGIN_NAME;
    }

    /**
     * No icon is provided for the label.
     */
    public Icon getLabelIcon() {
        return null;
    }

    /**
     * No preference object is provided.
     */
    public IPreference getPreference(){
        return null;
    }


	/**
	 * The ID is the runtime class name, so a subclass reports its own name.
	 */
	public String getID() {
        return this.getClass().getName();
	}


}
