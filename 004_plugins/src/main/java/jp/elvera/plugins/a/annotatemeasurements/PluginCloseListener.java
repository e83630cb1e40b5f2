/*
 * Calls the plugin's dispose on both the closing and the closed event; the plugin's null check
 * makes the second call a no-op.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PluginCloseListener extends WindowAdapter {
	final AnnotateMeasurments plugin;
	
	PluginCloseListener(AnnotateMeasurments plugin) {
		this.plugin = plugin; 
	}
	
	@Override
	public void windowClosing(WindowEvent ae) {
		this.plugin.dispose();		
	}
	
	@Override
	public void windowClosed(WindowEvent ae) {
		this.plugin.dispose();		
	}		
}
