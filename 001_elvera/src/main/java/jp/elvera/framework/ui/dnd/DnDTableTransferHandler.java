/*
 * Lets a JTable with a DefaultTableModel drag rows to another position or table. exportAsDrag
 * records the selected row indexes and paints the selected cells into a table-sized image for
 * DnDGlassPane; createTransferable copies those rows' values into an Object[][]; importData
 * inserts them at the drop row; and exportDone removes the originals after a move. The selected
 * rows and the insert row are kept between these calls and cleared by reset at the start and end
 * of each drag.
 */
package jp.elvera.framework.ui.dnd;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;

/**
 * Tableにドラッグ・アンド・ドロップする際のハンドラです。
 * <p>
 * <strong>※注意</strong> <BR>
 * DefaultTableModel用です
 * </p>
 * 
 */
public class DnDTableTransferHandler extends TransferHandler {

	/** 選択されている行 */
	private int[] selectedRows;
	
	/** ドロップで挿入された行。Moveのときのみ使用します。 */
	private int insertRow = -1;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		reset();
		if (e instanceof MouseEvent) {
			//DnDGlassPaneを取得
			DnDGlassPane glassPane = DnDGlassPane.getGlassPane();

			//PaneをJTableに追加
			CellRendererPane crp = glassPane.getCellRendererPane();
			JTable table = (JTable) comp;
			// A CellRendererPane must be in the component's hierarchy to paint renderers; it is
			// removed again once the image is done.
			table.add(crp);
			
			//選択された行を取得
			selectedRows = table.getSelectedRows();
			
			//Draggedしているときのイメージを作成
			TableModel dm = table.getModel();
			BufferedImage image = null;
			// A compatible translucent image is made while the table is showing; otherwise a plain
			// ARGB image of the same size is used.
			if (table.isShowing()) {
				image = table.getGraphicsConfiguration().createCompatibleImage(table.getWidth(), table.getHeight(), Transparency.TRANSLUCENT);
			} else {
				image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_ARGB);
			}
			
			Graphics g = image.getGraphics();
			int rc = dm.getRowCount();
			int cc = dm.getColumnCount();
			//選択行のセルをイメージに描きこみ、DnDGlassPaneで表示する
			for (int r=0; r<rc; r++) {
				// Unselected rows are not painted and stay transparent, so each selected cell
				// keeps its position inside the image.
				if (table.isRowSelected(r)) {
					for (int c=0; c<cc; c++) {
						TableCellRenderer tcr = table.getCellRenderer(r, c);
						Component field = tcr.getTableCellRendererComponent(
								  table, table.getValueAt(r, c), false, false, r, c);
						Rectangle rect = table.getCellRect(r, c, true);
						crp.paintComponent(g, field, table, rect.x, rect.y, rect.width, rect.height, true);
					}
				}
			}

			g.dispose();
			crp.removeAll();
			table.remove(crp);
			
			//ドラッグしているイメージ、位置を設定
			glassPane.setVisible(true);
			glassPane.setDraggedImage(image);
			Point p = new Point();
			SwingUtilities.convertPointToScreen(p, table);
			glassPane.setPoint(p);
			// The press point, in table coordinates, is later subtracted by DnDUtils.showGhost so
			// the picture keeps its grip: pressed at (40,30) with the drop point at screen
			// (600,400), the image is drawn at screen (560,370).
			glassPane.setMouseOffset(((MouseEvent) e).getPoint());
			glassPane.repaint();
		}
		super.exportAsDrag(comp, e, action);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		// No recorded rows means no transferable, so no transfer starts.
		if (ArrayUtils.isEmpty(selectedRows)) {
			return null;
		}

		JTable table = (JTable)c;
		// One output row per selected row, in the order getSelectedRows returned them.
		Object[][] rows = new Object[table.getSelectedRowCount()][table.getColumnCount()];
		int col = table.getColumnCount();
		int length = selectedRows.length;
		for (int i=0; i<length; i++) {
			int r = selectedRows[i];
			for (int j=0; j<col; j++) {
				rows[i][j] = table.getValueAt(r, j);
			}
		}
		
		return new DnDTableTransferable(rows);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean canImport(TransferSupport support) {
		return DnDUtils.canImport(support, DnDUtils.OBJECT_2D_ARRAY_FLAVOR);
    }

	/**
	 * ドロップされたときの処理をおこないます
	 * {@inheritDoc}
	 */
	@Override
	public boolean importData(TransferSupport support) {
		Validate.notNull(support, "support is null");
        if (!canImport(support)) {
            return false;
        }

        JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();
        // Only drops between rows are accepted; a drop onto an existing row returns false.
        if (!dl.isInsertRow()) {
        	return false;
        }
        
        // Remembered so exportDone can adjust the original row indexes when the drop lands in the
        // same table.
        insertRow = dl.getRow();
        JTable table = (JTable) support.getComponent();
        TableModel tm = table.getModel();
        if (!(tm instanceof DefaultTableModel)) {
        	return false;
        }
        
        DefaultTableModel dtm = (DefaultTableModel) table.getModel();
        int row = dl.getRow();
        
        try {
			Object[][] rows = (Object[][]) support.getTransferable().getTransferData(DnDUtils.OBJECT_2D_ARRAY_FLAVOR);
			for (Object[] objects : rows) {
				// Each row goes in at the next index, so the dropped rows keep their order and end
				// up selected.
				dtm.insertRow(row, objects);
				
				table.addRowSelectionInterval(row, row);
				row++;
			}
			
			//表にフォーカスをセット
			table.requestFocusInWindow();
		} catch (UnsupportedFlavorException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
        
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void exportDone(JComponent comp, Transferable t, int action) {
		DnDUtils.hideGhost();
		if (action != MOVE) {
			return;
		}
		
		JTable table = (JTable) comp;
		TableModel tm = table.getModel();
		if (tm instanceof DefaultTableModel) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
	        try {
				Object[][] rows = (Object[][]) t.getTransferData(DnDUtils.OBJECT_2D_ARRAY_FLAVOR);
				//選択された行を削除
		        int selectedRowCount = selectedRows.length;
		        // insertRow is set only by this instance's importData, so the shift applies when
		        // the rows were dropped back into this handler's table. Originals at or below the
		        // insert point moved down by the number of inserted rows: rows 2 and 3 dropped at
		        // 1 become 4 and 5.
		        if (insertRow != -1) {
			        for (int i = 0; i<selectedRowCount; i++) {
						int selectedRow = selectedRows[i];
						if (insertRow <= selectedRow) {
							selectedRows[i] += rows.length;
						}
						
					}
		        }
		        
				// Removing from the highest index down keeps the lower indexes valid.
				for (int i = selectedRows.length-1; 0 <= i; i--) {
					model.removeRow(selectedRows[i]);
				}
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
        reset();
	}
	
	/**
	 * フィールドをリセットします
	 */
	private void reset() {
		//挿入された行をリセット
		insertRow = -1;
        //選択された行をリセット
        selectedRows = null;
	}

	/**
	 * コピー以外ではクリップボードを使用しないようにする
	 * {@inheritDoc}
	 */
	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
		// Only COPY reaches the clipboard; a cut does nothing, so it removes no rows.
		if (action != COPY) {
			return;
		}
		super.exportToClipboard(comp, clip, action);
	}

}
