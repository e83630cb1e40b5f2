/*
 * Hides the drag ghost image both when a drag leaves the listened drop target and when something
 * is dropped on it.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * ドラッグ中のアイコンを、ドラッグがコンポーネントから出たとき、またはドロップされたときに非表示にするリスナです。
 */
class DnDGhostDropTargetListener extends DropTargetAdapter {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dragExit(DropTargetEvent dte) {
		DnDUtils.hideGhost();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		DnDUtils.hideGhost();
	}
}
