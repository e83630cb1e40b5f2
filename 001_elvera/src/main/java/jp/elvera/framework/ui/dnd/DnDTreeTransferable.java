/*
 * Carries a snapshot of selected tree paths for drag and drop, offering them as a TreePath array
 * and, on request, as line-separated text.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.tree.TreePath;

import org.apache.commons.lang.ArrayUtils;

/**
 * ドラッグ・アンド・ドロップを実現するクラス
 * 
 */
public class DnDTreeTransferable implements Transferable {

	/** データフレーバ */
	private static final DataFlavor[] FLAVORS = { DnDUtils.TREE_PATH_ARRAY_FLAVOR };

	/** ツリーのノードパス */
	private final TreePath[] paths;

	/**
	 * コンストラクタ
	 * @param paths ツリーのノードパス
	 */
	public DnDTreeTransferable(TreePath[] paths) {
		// A null selection becomes an empty array, so readers never see null.
		if (paths == null) {
			this.paths = new TreePath[0];
		} else {
			this.paths = new TreePath[paths.length];
			// Copied so later changes to the caller's array do not alter the transfer.
			System.arraycopy(paths, 0, this.paths, 0, paths.length);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getTransferData(DataFlavor flavor) {
		if (DnDUtils.TREE_PATH_ARRAY_FLAVOR.equals(flavor)) {
			return paths;
		}
		// Text form: the last component of each path, joined by the platform line separator, so
		// two paths ending in A and B give A, separator, B.
		if (DataFlavor.stringFlavor.equals(flavor)) {
			StringBuilder result = new StringBuilder();
			String newLine = System.getProperty("line.separator");
			int l = paths.length;
			for (int i=0; i<l; i++) {
				if (i != 0) {
					result.append(newLine);
				}
				TreePath p = paths[i];
				result.append(p.getLastPathComponent());
			}
			return result.toString();
		}
		return null;
	}

	/**
	 * サポートしているデータフレーバを返します。
	 * @return フレーバ
	 */
	public DataFlavor[] getTransferDataFlavors() {
		// A clone keeps callers from changing the shared static array.
		return FLAVORS.clone();
	}

	/**
	 * データフレーバがサポートされているかどうかをチェックします。
	 * {@inheritDoc}
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return ArrayUtils.contains(getTransferDataFlavors(), flavor);
	}
}
