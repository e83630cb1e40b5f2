/*
 * Action plug-in that opens the all-pairs comparison window. execute first checks that the
 * platform has a selected series, then replaces any open window with a new CompareAllPairsFrame.
 * The frame is given this plug-in, whose package-visible fields hold the analysis settings.
 * dispose closes that window and deletes the plug-in's temporary folder.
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
 * This class runs a plug-in that compares all pairs of sample groups in the selected series.
 *
 */
public class ComparePairsPlugin implements IActionPlugin {
	static final Logger LOGGER = Logger.getLogger(ComparePairsPlugin.class.getName());

	/**
	 * Used as the dialog title, as the plug-in label and as the name of the temporary subfolder,
	 * so changing it also changes which folder deleteTemporaryFiles removes.
	 */
	private static final String TITLE = "Compare All Pairs";

	private static final int ROW_GAP = 30;

	private JFrame dialog;

	FilterCriteria outlierHandling = FilterCriteria.REMOVE;

	boolean paired = false;
	float foldThreshold = 2.0f;
	Direction direction = Direction.UP;
	boolean degMode = false;
	TestMethod testType = TestMethod.STUDENT;
	CorrectionMethod metric = CorrectionMethod.PVALUE;
	float alpha = 0.05f;

	boolean previewOnly = false;

	public String getID() {
		return getClass().getName();
	}

	@Override
	public void execute(final Object input) {
		// Without a selected series there is nothing to analyse, so the user gets a message and no
		// window is opened.
		if (null == SubioPlatform.getInstance().getSeriesManager().getSelectedElement()) {
			JOptionPane.showMessageDialog(SubioPlatform.getInstance().getMainFrame(), "No Series is loaded.", TITLE, JOptionPane.PLAIN_MESSAGE);
			return;
		}

		// Only one window is kept: a previous frame is disposed before the field is overwritten,
		// so repeated runs leave no stray frames open.
		if (null != dialog) {
			dialog.dispose();
		}
		dialog = new CompareAllPairsFrame(this);
		dialog.setSize(900, 700);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	public void dispose() {
		if (null != dialog) {
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
		}
		// Runs even when no window was open, so the temporary folder is removed on every dispose.
		deleteTemporaryFiles();
	}

	final void deleteTemporaryFiles() {
		try {
			FileUtils.deleteDirectory(Paths.get(IOUtils.FOLDER_TEMPORARY, TITLE).toFile());
		} catch (final IOException e) {
			LOGGER.log(Level.SEVERE, "Failed to delete file directory", e);
			// The failure is logged and then rethrown unchecked, so dispose also throws to its
			// caller.
			throw new RuntimeException(e);
		}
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

}
