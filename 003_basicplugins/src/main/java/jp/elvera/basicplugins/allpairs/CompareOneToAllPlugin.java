/*
 * Opens and owns at most one Compare One to All window per plugin instance and keeps the parameter
 * values that carry over between windows. execute checks that a series is selected, disposes any
 * earlier window and shows a new 900 by 640 one centred on screen. The new frame reads the
 * package-visible fields as its starting parameters, and SettingsSaveListener writes them back
 * when the window closes. dispose drops the window and deletes the temporary folder named after
 * the title, which RunAction2 also clears before each run.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jp.elvera.basicplugins.PluginIcons;
import jp.elvera.basicplugins.anova.CorrectionMethod;
import jp.elvera.basicplugins.anova.TestMethod;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;

import org.apache.commons.io.FileUtils;

/**
 * Action plugin that opens the Compare One to All window.
 */
public class CompareOneToAllPlugin implements IActionPlugin {
    /**
     * Package-visible so that RunAction2 logs through the same logger.
     */
    static final Logger logger = Logger.getLogger(CompareOneToAllPlugin.class.getName());

    /**
     * Also used as the name of the temporary subfolder that deleteTempDirectory removes.
     */
    private static final String TITLE = "Compare One to All";
    private static final int MAX_SAMPLE_GROUPS = 400;

    private JFrame frame;

    /**
     * Defaults for the first window; after that these hold whatever SettingsSaveListener copied
     * from the last closed window.
     */
    FilterCriteria removeMode = FilterCriteria.REMOVE;
    boolean useFilter = false;
    float threshold = 2.0f;
    Direction correctionMode = Direction.UP;
    boolean unpairedOnly = false;
    TestMethod testType = TestMethod.STUDENT;
    CorrectionMethod pValueType = CorrectionMethod.PVALUE;
    float pValueCutoff = 0.05f;
    /**
     * False means the overlap pane is collapsed when the next window opens.
     */
    boolean panelExpanded = false;

    public String getID() {
        return this.getClass().getName();
    }


    /*
     * (non-Javadoc)
     *
     * @see jp.elvera.framework.plugin.IActionPlugin#execute(java.lang.Object)
     */
    @Override
    public void execute(final Object data) {
        ISeries series = SubioPlatform.getInstance().getSeriesManager()
                .getSelectedElement();
        // Without a selected series only a message is shown and no window is created.
        if (series == null) {
            JOptionPane.showMessageDialog(SubioPlatform.getInstance().getMainFrame(),
                    "No Series is loaded.", CompareOneToAllPlugin.TITLE,
                    JOptionPane.PLAIN_MESSAGE);
            return;
        }
        // Any earlier window is disposed first, so only one window exists for this plugin at a
        // time.
        if (this.frame != null) {
            this.frame.dispose();
        }

        // The frame constructor reads the selected series again and the parameter fields above at
        // this point.
        this.frame = new CompareOneToAllFrame(this);
        this.frame.setSize(900, 640);
        this.frame.setLocationRelativeTo(null);
        this.frame.setVisible(true);
    }


    public Component getComponent() {
        return null;
    }


    public String getLabel() {
        return TITLE;
    }


    public Icon getLabelIcon() {
        return PluginIcons.getIcon();
    }


    public IPreference getPreference() {
        return null;
    }


    /**
     * The frame field is set to null, so a repeated call skips the window part but still deletes
     * the temporary folder again.
     */
    public void dispose() {
        if (this.frame != null) {
            this.frame.setVisible(false);
            this.frame.dispose();
            this.frame = null;
        }

        deleteTempDirectory();
    }


    /**
     * Removes the title-named folder under the framework's temporary folder together with its
     * contents.
     */
    final void deleteTempDirectory() {
        try {
            FileUtils.deleteDirectory(
                    Paths.get(IOUtils.FOLDER_TEMPORARY, CompareOneToAllPlugin.TITLE).toFile());
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Failed to delete file directory", ex);
            // Failure is logged and then rethrown unchecked, so callers such as dispose and
            // RunAction2 stop at this point.
            throw new RuntimeException(ex);
        }
    }
}
