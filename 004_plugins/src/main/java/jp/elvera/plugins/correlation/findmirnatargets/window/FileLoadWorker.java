/*
 * Base for background workers that change a row's database. Subclasses do the work in
 * doInBackground, and done, on the event thread, reads the outcome. A database file error becomes
 * a warning dialog and leaves the check box cleared and disabled. Any other failure is logged and
 * rethrown. On success the check box is enabled only when a file path is set.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsDatabaseFileException;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
class FileLoadWorker extends WindowWorker
{
	final DatabaseRowPanel rowPanel;
	
	FileLoadWorker(DatabaseRowPanel rowPanel)
	{
		super(rowPanel.window);
		this.rowPanel = rowPanel;
	}
	
	@Override
	protected void done()
	{
		super.done();
		
		try
		{
			get();
		}
		catch(InterruptedException ex)
		{
			throw new RuntimeException(ex);
		}
		catch(ExecutionException ex)
		{
			Throwable t = ex.getCause();
			if ( t instanceof FindMiRNATargetsDatabaseFileException )
			{
				JOptionPane.showMessageDialog(
						rowPanel.window,
						t.getMessage(),
						"Warning",
						JOptionPane.WARNING_MESSAGE);
				// disable check box
				rowPanel.checkBox.setSelected(false);
				rowPanel.checkBox.setEnabled(false);
				return;
			}
			else
			{
				ArrangPairsWindow.LOGGER.log(Level.WARNING, "", ex.getCause());
				throw new RuntimeException(ex);
			}
		}
		rowPanel.checkBox.setEnabled(
				!StringUtils.isEmpty(rowPanel.database.getFilePath()));
	}
}
