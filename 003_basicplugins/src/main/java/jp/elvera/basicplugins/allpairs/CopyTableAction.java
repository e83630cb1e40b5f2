/*
 * Swing action that writes a JTable, with or without its header row, to the system clipboard
 * through TableWriter, with a tooltip and a copy icon set in the constructor.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.io.TableWriter;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;

/**
 * 表をクリップボードにコピーするためのActionです。<br>
 * 
 */
class CopyTableAction extends AbstractAction {

	private static final Logger logger = Logger.getLogger(CopyTableAction.class.getName());

	private final JTable table;

	private final boolean containHeaderRow;

	CopyTableAction(JTable table, boolean containHeaderRow) {
		this.table = table;
		this.containHeaderRow = containHeaderRow;
		putValue(AbstractAction.SHORT_DESCRIPTION, "Copy Table");
		// UIManager.getIcon returns null when no icon is registered under this key, leaving the
		// action without an icon.
		putValue(AbstractAction.LARGE_ICON_KEY, UIManager.getIcon("subio.copyIcon"));
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		try (TableWriter writer = new TableWriter(
				Toolkit.getDefaultToolkit().getSystemClipboard())) {
			writer.write(table, containHeaderRow);
		} catch (OutOfMemoryError ex) {
			final String message = "There is not enough memory to copy data.";
			logger.log(Level.WARNING, message, ex);
			OutOfMemoryErrorDialog.showDialog(SwingUtilities
					.getWindowAncestor(table), message);
		} catch (IOException ex) {
			logger.log(Level.INFO, ex.getMessage(), ex);
		}
	}
}
