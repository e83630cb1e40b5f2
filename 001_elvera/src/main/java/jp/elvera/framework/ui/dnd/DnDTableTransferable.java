package jp.elvera.framework.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import org.apache.commons.lang.ArrayUtils;

/**
 * テーブルの行をドラッグ・アンド・ドロップするためのクラス
 */
public class DnDTableTransferable implements Transferable {

	/** データフレーバ */
	private static final DataFlavor[] FLAVORS = { DnDUtils.OBJECT_2D_ARRAY_FLAVOR };

	/** 行の値 */
	private final Object[][] rows;

	/**
	 * コンストラクタ
	 * @param rows 行ごとのセルの値
	 */
	public DnDTableTransferable(Object[][] rows) {
		this.rows = rows == null ? new Object[0][] : rows;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getTransferData(DataFlavor flavor) {
		if (DnDUtils.OBJECT_2D_ARRAY_FLAVOR.equals(flavor)) {
			return rows;
		}
		// As for tree paths, text is given only on a direct request: one line per row, cells
		// separated by tabs.
		if (DataFlavor.stringFlavor.equals(flavor)) {
			StringBuilder result = new StringBuilder();
			String newLine = System.getProperty("line.separator");
			for (int i = 0; i < rows.length; i++) {
				if (i != 0) {
					result.append(newLine);
				}
				for (int j = 0; j < rows[i].length; j++) {
					if (j != 0) {
						result.append('\t');
					}
					result.append(rows[i][j] == null ? "" : rows[i][j]);
				}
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
		return FLAVORS.clone();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return ArrayUtils.contains(getTransferDataFlavors(), flavor);
	}
}
