/*
 * Provides the shared pieces for Swing drag and drop: data flavors for object, object-array,
 * 2D-array and tree-path transfers, methods that turn on dragging for lists, trees and tables with
 * the matching handler, and the ghost image logic. Handlers call canImport during a drag, which
 * shows the ghost through showGhost; showGhost installs the DnDGlassPane on the window and places
 * it at the drop point minus the press offset; the handlers' exportDone calls hideGhost to clear
 * it.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.util.TooManyListenersException;

import javax.swing.DropMode;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.Validate;

/**
 * ドラッグ・アンド・ドロップをつくるためのユーティリティーです。
 * 
 */
public class DnDUtils {

	/** すべてのObjectを転送するためのデータフレーバ */
	public static final DataFlavor COMMON_DATA_FLAVOR = new DataFlavor(Object.class, Object.class.getName());

	/** ツリーのノードパスを転送するためのデータフレーバ */
	public static final DataFlavor TREE_PATH_ARRAY_FLAVOR = new DataFlavor(TreePath[].class, TreePath[].class.getName());

	/** Object型の配列を転送するためのデータフレーバ */
	public static final DataFlavor OBJECT_ARRAY_FLAVOR = new DataFlavor(Object[].class, Object[].class.getName());

	/** Object型の2次元配列を転送するためのデータフレーバ */
	public static final DataFlavor OBJECT_2D_ARRAY_FLAVOR = new DataFlavor(Object[][].class, Object[][].class.getName());

	/** ドラッグ試行を示すイベントリスナ */
	private static DnDGhostDropTargetListener ghostListener = new DnDGhostDropTargetListener();

	/**
	 * コンストラクタ
	 */
	private DnDUtils() {
	}

	/**
	 * ドラッグ中のアイコンを表示します。
	 * @param comp コンポーネント
	 * @param loc 座標
	 */
	public static void showGhost(Component comp, Point loc) {
		try {
			// Removing first keeps the ghost listener registered at most once on the drop target;
			// the exceptions are swallowed so a failed registration does not stop the ghost from
			// being drawn.
			comp.getDropTarget().removeDropTargetListener(ghostListener);
			comp.getDropTarget().addDropTargetListener(ghostListener);
		} catch (TooManyListenersException e) {
		} catch (IllegalArgumentException e) {
		}

		//DnDGlassPaneをセット
		DnDGlassPane glassPane = DnDGlassPane.getGlassPane();
		Window window = SwingUtilities.windowForComponent(comp);
		// A component that is itself a root pane container gets the glass pane directly; otherwise
		// its window must be one.
		if (comp instanceof RootPaneContainer) {
			((RootPaneContainer) comp).setGlassPane(glassPane);
		} else {
			((RootPaneContainer) window).setGlassPane(glassPane);
		}

		//位置を取得
		Point p = (Point) loc.clone();
		// The drop point is moved to screen coordinates and shifted back by the press offset so
		// the image sits where it was grabbed.
		SwingUtilities.convertPointToScreen(p, comp);
		Point pt = glassPane.getMouseOffset();
		p.x -= pt.x;
		p.y -= pt.y;

		//表示
		if (!glassPane.isVisible()) {
			glassPane.setVisible(true);
		}
		glassPane.setPoint(p);
		glassPane.repaint();
	}

	/**
	 * ドラッグしているPainterを表示させます。
	 * @param support トランスファーサポート
	 */
	public static void showGhost(TransferHandler.TransferSupport support) {
		showGhost(support.getComponent(), support.getDropLocation().getDropPoint());
	}

	/**
	 * ドラッグしているPainterを非表示にします。
	 */
	public static void hideGhost() {
		DnDGlassPane glassPane = DnDGlassPane.getGlassPane();
		glassPane.setVisible(false);
		glassPane.setPoint(new Point());
		glassPane.setMouseOffset(new Point());
		glassPane.setDraggedImage(null);
	}

	/**
	 * JListにドラッグ・アンド・ドロップの機能を追加します。
	 * @param list リスト
	 */
	public static JList draggableList(JList list) {
		list.setDragEnabled(true);
		list.setDropMode(DropMode.INSERT);
		list.setTransferHandler(new DnDListTransferHandler());
		return list;
	}

	/**
	 * JTreeにドラッグ・アンド・ドロップの機能を追加します。
	 * @param tree ツリー
	 */
	public static JTree draggableTree(JTree tree) {
		tree.setDragEnabled(true);
		tree.setDropMode(DropMode.INSERT);
		tree.setTransferHandler(new DnDTreeTransferHandler());
		return tree;
	}

	/**
	 * JTableにドラッグ・アンド・ドロップの機能を追加します。
	 * @param table テーブル
	 */
	public static JTable draggableTable(JTable table) {
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setDragEnabled(true);
		table.setDropMode(DropMode.INSERT_ROWS);
		table.setTransferHandler(new DnDTableTransferHandler());
		return table;
	}

	/**
	 * インポートが可能な状態かチェックします。
	 * @param support トランスファーサポート
	 * @param dataFlavor データフレーバ
	 * @return 可否
	 */
	public static boolean canImport(TransferHandler.TransferSupport support, DataFlavor dataFlavor) {
		Validate.notNull(support, "support is null");
		
		// Pastes and other non-drop imports are refused.
		if (!support.isDrop()) {
			return false;
		}

		if (!support.getTransferable().isDataFlavorSupported(dataFlavor)) {
			return false;
		}

		// Accepting has a side effect: the drop line is shown and the ghost is moved to the
		// current drop point, on each call during the drag.
		support.setShowDropLocation(true);
		showGhost(support);
		return true;
	}
}
