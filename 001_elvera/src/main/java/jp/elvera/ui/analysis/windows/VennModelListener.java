package jp.elvera.ui.analysis.windows;

import java.util.EventListener;

/**
 * VennDiagram model listener.<br />
 * 
 */
public interface VennModelListener extends EventListener {
	/**
	 * 
	 * @param idx
	 *            (int) index for data that was changed.<br />
	 */
	public void fireModelDataChanged(int idx);
}
