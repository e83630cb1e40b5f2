/*
 * Base for background workers that change a DatabasePanel's database; done, on the event thread,
 * turns the outcome into panel state. A database file error shows a warning, clears and disables
 * the check box, hides the statistics and disables the threshold field. Any other failure is
 * logged through ArrangPairsWindow.LOGGER and rethrown.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsDatabaseFileException;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
class PanelFileLoadWorker extends WindowWorker
{
	final DatabasePanel panel;
	
	PanelFileLoadWorker(DatabasePanel panel)
	{
		super(panel.window);
		this.panel = panel;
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
						panel.window,
						t.getMessage(),
						"Warning",
						JOptionPane.WARNING_MESSAGE);
				// disable check box
				panel.checkBox.setSelected(false);
				panel.checkBox.setEnabled(false);
				panel.statsPanel.setVisible(false);
				panel.thresholdField.setEnabled(false);
				return;
			}
			else
			{
				ArrangPairsWindow.LOGGER.log(Level.WARNING, "", ex.getCause());
				throw new RuntimeException(ex);
			}
		}
		
		// update state
		if ( StringUtils.isEmpty(panel.database.getFilePath()) )
		{
			// Without a file path there is nothing to select, so the check box, statistics and
			// threshold stay off.
			panel.checkBox.setEnabled(false);
			panel.statsPanel.setVisible(false);
			panel.thresholdField.setEnabled(false);
		}
		else
		{
			panel.checkBox.setEnabled(true);
			// With a path set, a selected database shows its statistics and enables its threshold.
			// An unselected one keeps the check box enabled, but statistics and threshold stay
			// off.
			panel.statsPanel.setVisible(panel.database.isSelected());
			panel.thresholdField.setEnabled(panel.database.isSelected());
		}
	}
}
