/*
 * Builds a Swing frame with two tabs, a Venn diagram and an overlap-count panel, plus a row of
 * action buttons that act on whichever tab is active. Preview pushes the active tab's selected IDs
 * into the selected series' selection model, Save List turns them into a measurement list enriched
 * with values from the chosen lists, and Save Image renders the diagram panel to a PNG. A single
 * shared instance is created when the class loads, and its construction binds to the platform's
 * series manager so that any change of selected series hides the window. The diagram's paint mode
 * is switched to SAVE only while the image is drawn.
 */
package jp.elvera.ui.analysis.windows;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.SaveMeasurementListWindow;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.component.IconFrame;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;

/**
 * Frame that hosts the Venn and overlap views; it also registers itself as a selection listener on
 * the diagram, but its callback does nothing.
 */
public class VennDiagramWindow extends IconFrame implements VennDiagramSelectionListener {

    private static final Logger LOGGER = Logger.getLogger(
            VennDiagramWindow.class.getName() );

    private static final java.awt.Dimension BUTTON_SIZE = new java.awt.Dimension(100, 25);

    /**
     * Created eagerly during class initialization, so loading this class already builds the GUI
     * and calls into SubioPlatform through setupBinding.
     */
    private static VennDiagramWindow window = new VennDiagramWindow();

    /**
     * Main entry point.
     */
    public static void main(String[] args) {
        // The system look-and-feel is set on the event thread before the frame is built; if that
        // fails, the stack trace is printed and the default look-and-feel stays in use.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    UIManager.getInstalledLookAndFeels();
                    UIManager.setLookAndFeel(
                            UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final VennDiagramWindow inst = new VennDiagramWindow();
                inst.setLocationRelativeTo(null);
                inst.setTitle("Venn Diagram");
                inst.setVisible(true);
            }
        });
    }

    private JPanel basePanel;
    private JButton resetButton;
    private JButton previewButton;
    private JTabbedPane baseTab;
    private OverlapsPanel backOverlapPanel;
    private JPanel backVennDiagramPanel;
    private JButton cancelButton;
    private JButton saveListButton;
    private JButton saveImageButton;
    private JPanel basePanelLower;
    private JPanel basePanelUpper;
    private VennDiagram displayVennDiagram;
    private ISeriesManager seriesManager;

    /**
     * Private so that normal callers go through getInstance; initGUI builds the components and
     * then binds to the series manager.
     */
    private VennDiagramWindow() {
        super();
        initGUI();
    }

    public static VennDiagramWindow getInstance() {
        if (window == null) {
            window = new VennDiagramWindow();
        }
        return window;
    }

    private void initGUI() {
        try {
            // saveImage turns this off while its file chooser is open and restores it in a finally
            // block, so the chooser is not kept behind this frame.
            this.setAlwaysOnTop(true);
            // Closing only hides the frame, so the shared instance and its diagram state survive
            // for the next showing.
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            {
                basePanel = new JPanel();
                BorderLayout basePanelLayout = new BorderLayout();
                basePanel.setLayout(basePanelLayout);
                this.getContentPane().add(basePanel, BorderLayout.CENTER);
                {
                    basePanelUpper = new JPanel();
                    basePanel.add(basePanelUpper);
                    BorderLayout basePanelUpperLayout = new BorderLayout();
                    basePanelUpper.setLayout(basePanelUpperLayout);
                    {
                        baseTab = new JTabbedPane();
                        basePanelUpper.add(baseTab);
                        
                        // Venn Diagram Panel
                        backVennDiagramPanel = new JPanel();
                        baseTab.addTab("Venn Diagram", null,
                                backVennDiagramPanel, null);
                        
                        displayVennDiagram = new VennDiagram();
                        backVennDiagramPanel.add(displayVennDiagram,
                                BorderLayout.CENTER);
                        displayVennDiagram.setVisible(true);
                        // Selection events from the diagram reach fireSelectionChanged, which is
                        // empty, so they have no effect here.
                        displayVennDiagram.addVennDiagramSelectionListener(this);
                        
                        // Number of overlaps Panel
                            backOverlapPanel = new OverlapsPanel();
                            // The tab order matters: saveList, updatePreview, reset and the change
                            // listener all treat index 0 as the Venn tab and any other index as
                            // this overlap panel.
                            baseTab.addTab("# Overlaps", null, backOverlapPanel,
                                    null);
                        
                        // Add change listner.
                        baseTab.addChangeListener(new ChangeListener() {
                            @Override
                            public void stateChanged(ChangeEvent e) {
                                JTabbedPane sourceTabbedPane =
                                        (JTabbedPane) e.getSource();
                                int index = sourceTabbedPane.getSelectedIndex();
                                // Image saving always paints backVennDiagramPanel, so the button
                                // is only enabled while that tab, at index 0, is showing.
                                if(index == 0) {
                                    saveImageButton.setEnabled(true);
                                } else {
                                    saveImageButton.setEnabled(false);
                                }
                            }
                        });
                    }
                }
                {
                    basePanelLower = new JPanel();
                    basePanelLower.setBorder(
                            BorderFactory.createEmptyBorder(5, 5, 10, 5));
                    BoxLayout basePanelLowerLayout = new BoxLayout(
                            basePanelLower,
                            BoxLayout.X_AXIS);
                    basePanelLower.setLayout(basePanelLowerLayout);
                    basePanel.add(basePanelLower, BorderLayout.SOUTH);
                    
                    
                    // The leading glue takes up the spare width, which pushes the buttons to the
                    // right edge.
                    basePanelLower.add(Box.createHorizontalGlue());
                    {
                        previewButton = new JButton("Preview");
                        basePanelLower.add(previewButton);
                        previewButton.addActionListener(new ActionListener() {
                            
                            public void actionPerformed(final ActionEvent event) {
                                updatePreview();
                            }
                        });
                    }
                    basePanelLower.add(Box.createHorizontalStrut(3));
                    {
                        saveListButton = new JButton("Save List");
                        basePanelLower.add(saveListButton);
                        saveListButton.addActionListener(new ActionListener() {
                            
                            public void actionPerformed(final ActionEvent event) {
                                saveList();
                            }
                        });
                    }
                    basePanelLower.add(Box.createHorizontalStrut(3));
                    {
                        saveImageButton = new JButton("Save Image");
                        basePanelLower.add(saveImageButton);
                        saveImageButton.addActionListener(new ActionListener() {
                            
                            public void actionPerformed(final ActionEvent event) {
                                saveImage(backVennDiagramPanel, null);
                            }
                        });
                    }
                    basePanelLower.add(Box.createHorizontalStrut(3));
                    {
                        resetButton = new JButton("Reset");
                        basePanelLower.add(resetButton);
                        resetButton.addActionListener(new ActionListener() {
                            
                            public void actionPerformed(final ActionEvent event) {
                                reset();
                            }
                        });
                    }
                    basePanelLower.add(Box.createHorizontalStrut(3));
                    {
                        cancelButton = new JButton();
                        basePanelLower.add(cancelButton);
                        cancelButton.setText("Cancel");
                        cancelButton.addActionListener(new ActionListener() {
                            
                            public void actionPerformed(final ActionEvent evt) {
                                // This only hides the frame, in the same way as the close box.
                                window.setVisible(false);
                            }
                        });
                    }
                    
                    JButton[] buttons = {
                        resetButton,
                        previewButton,
                        saveImageButton,
                        saveListButton,
                        cancelButton};
                    
                    // BoxLayout stretches components up to their maximum size, so minimum,
                    // preferred and maximum are all pinned to 100x25 to keep the buttons equal,
                    // and the zero margin leaves that width free for the labels.
                    for (JButton button : buttons) {
                        button.setMinimumSize(BUTTON_SIZE);
                        button.setPreferredSize(BUTTON_SIZE);
                        button.setMaximumSize(BUTTON_SIZE);
                        button.setMargin(new java.awt.Insets(0,0,0,0));
                    }
                }
            }
            // If any step above throws, the trace is printed and construction carries on, so
            // setupBinding still runs on a partly built GUI.
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupBinding();
    }

    /**
     * The READ strategy copies the series manager's selectedElement one way into this window's
     * series property, first when bind is called and again on each change afterwards.
     */
    private void setupBinding() {
        SubioPlatform platform = SubioPlatform.getInstance();
        seriesManager = platform.getSeriesManager();

        Property<ISeriesManager,SeriesImpl> sourceProperty = BeanProperty.create("selectedElement");
        Property<VennDiagramWindow,SeriesImpl> targetProperty = BeanProperty.create("series");

        Binding<ISeriesManager,SeriesImpl,VennDiagramWindow,SeriesImpl> bindings =
                Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, sourceProperty, this, targetProperty);
        bindings.addBindingListener(new AbstractBindingListener() {
            @Override
            public void sourceChanged(Binding binding, PropertyStateEvent event) {
                // Every change of the selected series hides the shared window, so results computed
                // for one series are not left on screen once another series is selected.
                VennDiagramWindow.window.setVisible(false);
            }
        });
        bindings.bind();
    }

    /**
     * The directory may be null, in which case the chooser keeps its default folder. Only the PNG
     * filter is offered, and it is required on saving.
     */
    protected void saveImage(Component target, File directory) {
        try {
            this.setAlwaysOnTop(false);
            AdvancedFileChooser fileChooser = new AdvancedFileChooser();
            if(directory != null) {
                fileChooser.setCurrentDirectory(directory);
            }
            fileChooser.setAcceptAllFileFilterUsed(false);

            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    "PNG File(*.png)", "png");
            fileChooser.addChoosableFileFilter(filter);
            fileChooser.setExtensionFilterRequiredOnSaving(filter);
            fileChooser.setSelectedFile(new File("venn_diagram.png"));
            int result = fileChooser.showSaveDialog(this);
            if(result == JFileChooser.APPROVE_OPTION) {
                File selectedFile = fileChooser.getSelectedFile();
                try {
                    // If the name cannot be created, a warning is shown and the method calls
                    // itself to reopen the chooser, so each invalid name adds another level to the
                    // stack until the user picks a usable name or cancels.
                    selectedFile.createNewFile();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(target,
                            "The file name is not valid.",
                            fileChooser.getDialogTitle(),
                            JOptionPane.WARNING_MESSAGE);
                    saveImage(target, directory);
                    return;
                }
    
                // The image has the target's current size, and BufferedImage needs a width and a
                // height above zero, so the target must already be laid out.
                Image image = new BufferedImage(target.getWidth(),
                        target.getHeight(), BufferedImage.TYPE_INT_ARGB);
                // SAVE mode is in effect only while the panel paints into the image, and DISPLAY
                // is set again right after, so the on-screen rendering is unchanged.
                displayVennDiagram.setPaintMode(VennDiagram.PaintMode.SAVE);
                Graphics imageGraphics = image.getGraphics();
                // Painting the container also paints its children, including displayVennDiagram,
                // which is why the diagram's mode has to be set before this call.
                target.paint(imageGraphics);
                imageGraphics.dispose();
                displayVennDiagram.setPaintMode(VennDiagram.PaintMode.DISPLAY);
                
                try {
                    // The cast holds because image was created as a BufferedImage. A null pointer
                    // or any I/O error is logged and shows a dialog.
                    ImageIO.write((RenderedImage)image, "png", selectedFile);
                } catch (NullPointerException | IOException e) {
                    LOGGER.log(Level.WARNING,
                            "Failed to save file: " + selectedFile.getPath(), e);
                    JOptionPane.showMessageDialog(
                            SwingUtilities.windowForComponent(this),
                            "The image could not be saved as \"" + selectedFile.getName() + "\".",
                            "Error",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        } finally {
            // Runs on every exit, including cancel, the recursive retry and errors, so the frame
            // always returns to staying on top.
            this.setAlwaysOnTop(true);
        }
    }

    protected void saveList() {
        Set<String> dataSet;
        Set<String> mlSet;
        // The IDs and the list IDs come from whichever tab is active, the diagram's current
        // selection or the overlap panel's satisfied entries.
        if(baseTab.getSelectedIndex() == 0) {
            // Venn Diagram
            dataSet = displayVennDiagram.getSelectedDataSet();
            mlSet = displayVennDiagram.getSelectedMeasurementList();
        } else {
            // Number of overlaps
            dataSet = backOverlapPanel.getSatisfiedList();
            mlSet = backOverlapPanel.getMeasurementIDList();
        }
        
        DefaultMeasurementList ml = new DefaultMeasurementList();
        // Each selected ID becomes a fresh measurement with no values; the loop below fills in
        // values only for IDs found in the loaded lists.
        for(Iterator<String> i = dataSet.iterator(); i.hasNext();) {
            ml.add(new DefaultMeasurement(i.next()));
        }

        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();
        
        ISeries series = seriesManager.getSelectedElement();
        for (String mlID : mlSet) {
        
            // With no selected series, every lookup gives null and the list is saved with bare
            // IDs. A list that is missing or that has no values is skipped.
            DefaultMeasurementList loadedMl = series == null ? null : (DefaultMeasurementList) series.getMeasurementList(mlID);
            
            if (loadedMl != null && loadedMl.hasValue()) {
                // The map goes from each loaded measurement to itself, so that map.get(m) returns
                // the loaded entry that equals the bare measurement m, using the measurements' own
                // equals and hashCode.
                Map<IMeasurement,IMeasurement> map = new HashMap<>();

                for (IMeasurement m : loadedMl) {
                    map.put(m, m);
                }
                for (IMeasurement m : ml) {
                    IMeasurement measurement = map.get(m);
                    if (measurement != null) {
                        // The renamed entries are gathered first and then added with putAll, so m
                        // is not modified while measurement's entries are still being iterated,
                        // which matters if both are the same object.
                        Map<String,Float> value = new HashMap<>();
                        for (Map.Entry<String, Float> entry : measurement.entrySet()) {
                            // Each key gets the source list's name appended. For example, an entry
                            // "score"=1.5 from a list named "A" becomes "score(A)"=1.5. If two
                            // lists have the same name, the list handled later overwrites the same
                            // keys.
                            String key = String.format("%s(%s)", entry.getKey(), loadedMl.getName());
                            value.put(key, entry.getValue());
                        }
                        m.putAll(value);
                    }
                }
            }
        }

        // The dialog is sized to 350x350 and centered on the screen, and it receives the
        // measurement list built above.
        JDialog savewindow = new SaveMeasurementListWindow(window, false, ml);
        savewindow.setSize(350, 350);
        savewindow.setLocationRelativeTo(null);
        savewindow.setVisible(true);
    }

    protected void updatePreview() {
        Set<String> dataSet;
        if(baseTab.getSelectedIndex() == 0) {
            // Venn Diagram
            dataSet = displayVennDiagram.getSelectedDataSet();
        } else {
            dataSet = backOverlapPanel.getSatisfiedList();
        }

        // The IDs are copied into a TreeSet, so the selection model receives them in sorted order.
        Set<String> IDSet = new TreeSet<>(dataSet);

        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();

        ISeries series = seriesManager.getSelectedElement();

        // With no selected series, Preview does nothing.
        if(series != null) {
            MeasurementSelectionModel selectionModel = series.getMeasurementSelectionModel();
            selectionModel.select(IDSet);
        }
    }

    /**
     * This is required by VennDiagramSelectionListener, but it does nothing, so diagram selection
     * changes only take effect when Preview or Save List is pressed.
     */
    @Override
    public void fireSelectionChanged() {
        
    }

    /**
     * Save dummy data.(for test.)
     * @param start (int)
     * @param end (int)
     */
    private void saveTestData(int start, int end) {
        // The range is inclusive on both ends. For example, start 1 and end 3 give the IDs "1",
        // "2" and "3", while start greater than end gives an empty list.
        DefaultMeasurementList ml = new DefaultMeasurementList();
        for (int i = start; i <= end; i++) {
            ml.add(new DefaultMeasurement(String.valueOf(i)));
        }

        JDialog savewindow = new SaveMeasurementListWindow(window, false, ml);
        savewindow.setSize(350, 350);
        savewindow.setLocationRelativeTo(null);
        savewindow.setVisible(true);
    }

    /**
     * Reset diagram.
     */
    private void reset() {
        // Only the active tab is reset, and the other tab keeps its state.
        if(baseTab.getSelectedIndex() == 0) {
            // Venn Diagram
            displayVennDiagram.reset();
        } else {
            // Number of overlaps
            backOverlapPanel.reset();
        }
}
}
