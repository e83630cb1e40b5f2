/*
 * Carries FileLoadWorker's parsed lines and widest column count from the background read into
 * done.
 */
package jp.elvera.plugins.pathway.ui.window;

final class PreviewData {
	
	final AbstractPathwayPanel panel;
	
	String[][] rows;
	
	int columnCount;
	
	PreviewData(final AbstractPathwayPanel panel) {
		this.panel = panel;
	}
	
}
