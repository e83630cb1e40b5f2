/*
 * Menu action that opens the settings window for annotating the selected series' measurements.
 * execute checks that a genome table and a series are selected, showing a message and stopping
 * otherwise. It then builds the parameters and replaces the plugin's window. dispose hides and
 * releases that window, and PluginCloseListener calls it when the window closes.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.awt.Component;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;

public class AnnotateMeasurments implements IActionPlugin {

	private static final Logger logger = Logger.getLogger(AnnotateMeasurments.class.getName());
	
	private static final String LABEL = "Annotate Measurements";
	
	/**
	 * The window opened by the latest execute; set to null by dispose.
	 */
	private AnnotateMeasurmentsWindow window;
	
	private final ImageIcon icon;
	
	public AnnotateMeasurments(ImageIcon icon) {
		this.icon = icon;
	}
	
	public void execute(Object options) {
		SubioPlatform subioPlatform = SubioPlatform.getInstance();
		JFrame owner = subioPlatform.getMainFrame();
		
		IBiologicalTable genome = subioPlatform.getBiologicalTableManager().getSelectedElement();
		if(genome == null) {
			JOptionPane.showMessageDialog(owner, "No Genome is selected.", LABEL, JOptionPane.PLAIN_MESSAGE);
			return;
		}
		
		// check series
		ISeries series = subioPlatform.getSeriesManager().getSelectedElement();
		if(series == null) {
			JOptionPane.showMessageDialog(owner, "No Series is selected.", LABEL, JOptionPane.PLAIN_MESSAGE);
			return;
		}
		IPlatform platform = series.getPlatform();
				
		AnnotateMeasurmentsParameter params = new AnnotateMeasurmentsParameter(genome, platform);
		
		// An older window stays open and disposes itself on close. Its close listener is removed
		// so that closing it does not dispose the newer window.
		if(this.window != null) {
			for(WindowListener listener : this.window.getWindowListeners()) {
				if(listener instanceof PluginCloseListener) {
					this.window.removeWindowListener(listener);
				}
			}
		}
		// A new window is built on every run, with parameters taken from the current selections.
		this.window = new AnnotateMeasurmentsWindow(params, this.icon);
		this.window.pack();
		this.window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.window.setLocationRelativeTo(null);
		this.window.setVisible(true);	
		
		// Added after showing; closing this window calls dispose, which hides and releases it and
		// clears the field.
		this.window.addWindowListener(new PluginCloseListener(this));
	}
	
	public void dispose() {
		// The null check makes a second call a no-op, which matters because PluginCloseListener
		// calls dispose on both the closing and the closed events.
		if(this.window != null) {
			this.window.setVisible(false);
			this.window.dispose();
			window = null;
		}		
	}

	public Component getComponent() {
		// The plugin exposes no embedded component; its interface is the separate window.
		return null;
	}

	public String getLabel() {
		return LABEL;
	}

	public Icon getLabelIcon() {
		return this.icon;
	}

	public IPreference getPreference() {
		return null;
	}

	public String getID() {
		// The fully qualified class name serves as the plugin ID.
		return this.getClass().getName();
	}
}
