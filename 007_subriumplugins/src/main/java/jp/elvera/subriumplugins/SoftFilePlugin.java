/*
 * Provides a plug-in action that exports the currently selected series as a SOFT text file.
 * execute captures the selected series and opens a small always-on-top frame where the user picks
 * which signal kind to export. The Create button calls chooseFile, which asks for a .soft path and
 * starts a SoftFileWriter in the background. The writer reads series, frame and getSignalValue
 * back from this object while it runs. dispose, reached from Close, the window's close box or a
 * repeated execute, cancels the writer, closes the frame and clears the series.
 */
package jp.elvera.subriumplugins;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.AdvancedFileChooser;

/**
 * This class actually provides the plugin.
 * This plugin writes a series to a SOFT formatted file.
 */
public class SoftFilePlugin implements IActionPlugin {
    /**
     * Shared with SoftFileWriter, which logs write failures here.
     */
    final static Logger LOGGER = Logger.getLogger(SoftFilePlugin.class.getName());
    private static final String TITLE = "Create SOFT File";
    private static final String EXTENSION = "soft";

    private JButton createButton;
    private JButton closeButton;
    /**
     * Set in execute and cleared in dispose; read by chooseFile, getSignalKinds and every section
     * the writer builds.
     */
    ISeries series;
    /**
     * Parent for the plug-in's dialogs and the area the writer covers with its mouse interceptor;
     * null whenever no frame is open.
     */
    JFrame frame;
    /**
     * Rebuilt with each frame; its current selection decides which signal value getSignalValue
     * returns for every data cell.
     */
    private JComboBox signalKindBox;
    /**
     * The most recently started writer; dispose cancels it with interruption allowed and then
     * drops it.
     */
    private SoftFileWriter writer;

    @Override
    public void execute(Object target) {
        SubioPlatform platform = SubioPlatform.getInstance();
        // A second execute while a frame is open first closes that frame and cancels its writer,
        // so one frame exists at a time.
        if (frame != null) {
            dispose();
        }
        // The series is captured once here and stays fixed for the life of this frame, even if the
        // selection changes later.
        series = platform.getSeriesManager().getSelectedElement();
        if (series == null) {
            JOptionPane.showMessageDialog(platform.getMainFrame(), "No Series is selected.", TITLE, JOptionPane.PLAIN_MESSAGE);
            return;
        }
        frame = createFrame();
        frame.pack();
        // Widens the packed frame by 20 percent with the height kept, e.g. a packed width of 300
        // becomes 360; the cast truncates fractions.
        frame.setSize((int) (frame.getWidth() * 1.2), frame.getHeight());
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    @Override
    public void dispose() {
        if (writer != null) {
            writer.cancel(true);
            writer = null;
        }
        if (frame != null) {
            frame.dispose();
            frame = null;
        }
        series = null;
    }

    @Override
    public Component getComponent() {
        return null;
    }

    @Override
    public String getLabel() {
        return TITLE;
    }

    @Override
    public Icon getLabelIcon() {
        return SubriumIcons.getIcon();
    }

    @Override
    public IPreference getPreference() {
        return null;
    }

    @Override
    public String getID() {
        // The ID is the fully qualified class name, jp.elvera.subriumplugins.SoftFilePlugin.
        return getClass().getName();
    }

    /**
     * Asks for a .soft output path, makes sure the file can be created, then starts a background
     * writer for it.
     */
    void chooseFile(File previousFile) {
        AdvancedFileChooser fileChooser = new AdvancedFileChooser();
        if (previousFile != null) {
            fileChooser.setCurrentDirectory(previousFile);
        }
        fileChooser.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter filter = new FileNameExtensionFilter(EXTENSION + " file", EXTENSION);
        fileChooser.setFileFilter(filter);
        fileChooser.setExtensionFilterRequiredOnSaving(filter);
        // Proposes the series name plus the extension in the chooser's directory, e.g. series
        // "Liver" gives "Liver.soft".
        fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), series.getName() + "." + EXTENSION));
        if (fileChooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
            final File outFile = fileChooser.getSelectedFile();
            try {
                // createNewFile returns false for an existing file without throwing, so only a
                // thrown error counts as an invalid name; an existing file is later overwritten by
                // the writer.
                outFile.createNewFile();
            } catch (Throwable t) {
                JOptionPane.showMessageDialog(fileChooser, "The file name is not valid.", 
                                              fileChooser.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
                // Reopens the chooser with the same starting file, repeating until the user gives
                // a creatable name or cancels.
                chooseFile(previousFile);
                return;
            }
 
            // The constructor blocks mouse input on the frame before execute queues the background
            // work.
            writer = new SoftFileWriter(this, outFile);
            writer.execute();
        }
    }

    private JFrame createFrame() {
        JFrame frame = new JFrame();
        frame.setIconImage(SubriumIcons.getIcon().getImage());
        frame.setTitle(TITLE);
        frame.setAlwaysOnTop(true); // the dialog is always on top.
        
        JPanel mainPanel = (JPanel) frame.getContentPane();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
 
        JPanel centerPanel = new JPanel();
        mainPanel.add(centerPanel);
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS)); 
        centerPanel.add(new JLabel("Value:"));
        // Choices depend on what the selected series' signal map supports, so series must already
        // be set.
        signalKindBox = new JComboBox<SignalKind>(getSignalKinds());
        // Caps the maximum height at the preferred height so BoxLayout widens the combo box but
        // never stretches it vertically.
        signalKindBox.setMaximumSize(new Dimension(signalKindBox.getMaximumSize().width, 
                                     signalKindBox.getPreferredSize().height));
        centerPanel.add(signalKindBox);
        
        JPanel bottomPanel = new JPanel();
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        bottomPanel.add(Box.createHorizontalGlue());
        createButton = new JButton("Create");
        bottomPanel.add(createButton);
        bottomPanel.add(Box.createHorizontalStrut(2));
        closeButton = new JButton("Close");
        bottomPanel.add(closeButton);
    
        // Must run after both buttons exist, because it registers listeners on them.
        attachListeners(frame);
        
        return frame;
    }

    void attachListeners(JFrame frame) {
        createButton.addActionListener(new CreateButtonListener(this));
        closeButton.addActionListener(new CloseButtonListener(this));
        frame.addWindowListener(new WindowCloseListener(this));
    }

    /**
     * Builds the combo box choices: processed signal always first, then each channel value the
     * signal map reports as supported, in a fixed order.
     */
    private SignalKind[] getSignalKinds() {
        List<SignalKind> kinds = new ArrayList<SignalKind>();
        ISampleSignalMap map = series.getSampleSignalMap();
        kinds.add(SignalKind.PROCESSED_SIGNAL);
        // E.g. a map supporting only channel-1 raw values yields PROCESSED_SIGNAL then
        // CH1_RAW_SIGNAL.
        if (map.isCh1RawSignalSupported()) {
            kinds.add(SignalKind.CH1_RAW_SIGNAL);
        }
        if (map.isCh1ReservedSupported()) {
            kinds.add(SignalKind.CH1_RESERVED);
        }
        if (map.isCh2RawSignalSupported()) {
            kinds.add(SignalKind.CH2_RAW_SIGNAL);
        }
        if (map.isCh2ReservedSupported()) {
            kinds.add(SignalKind.CH2_RESERVED);
        }
        return kinds.toArray(new SignalKind[0]);
    }

    /**
     * Called for each data table cell; picks the getter matching the kind selected in the combo
     * box.
     */
    Object getSignalValue(ISignal signal) {
        // A sample with no signal for a measurement gets an empty cell rather than a value.
        if (signal == null) {
            return "";
        }
        // Kinds are compared by identity, which works because they are the same constants placed
        // in the box.
        Object kind = signalKindBox.getSelectedItem();
        if (kind == SignalKind.PROCESSED_SIGNAL) {
            return signal.getProcessedSignal();
        } else if (kind == SignalKind.CH1_RAW_SIGNAL) {
            return signal.getCh1RawSignal();
        } else if (kind == SignalKind.CH1_RESERVED) {
            return signal.getCh1Reserved();
        } else if (kind == SignalKind.CH2_RAW_SIGNAL) {
            return signal.getCh2RawSignal();
        } else if (kind == SignalKind.CH2_RESERVED) {
            return signal.getCh2Reserved();
        }
        return "";

    }

}
