/*
 * Toolbar action that copies the details panel's table to the system clipboard through a
 * TableWriter and reports a lack of memory in a dialog.
 */
package jp.elvera.plugins.analysis;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.UIManager;

import jp.elvera.framework.io.TableWriter;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;

/**
 * <p>Filename: CopyTableAction.java</p>
 *
 */
final class CopyTableAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	final AbstractCorrelationDetailsPanel panel;

	public CopyTableAction(AbstractCorrelationDetailsPanel panel) {
		super("Copy Table");
		this.panel = panel;
		// The tooltip reuses the "Copy Table" label.
		putValue(SHORT_DESCRIPTION, getValue(NAME));
		putValue(SMALL_ICON, UIManager.getIcon("subio.copyIcon"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Declared outside the try so that the finally block can close it; null there means the
		// writer was never created.
		TableWriter writer = null;
		try {
			writer = new TableWriter(Toolkit.getDefaultToolkit().getSystemClipboard());
			writer.write(panel.table);
		} catch (OutOfMemoryError error) {
			String message = "There is not enough memory to copy data.";
			AbstractCorrelationDetailsPanel.logger.log(Level.WARNING, message, error);
			OutOfMemoryErrorDialog.showDialog(panel, message);
		} catch (IOException e1) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {
				}
			}
		}
		return;
	}
}
