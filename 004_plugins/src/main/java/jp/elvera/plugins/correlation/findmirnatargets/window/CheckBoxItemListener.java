/*
 * Reacts to a database row's check box. Clearing the box deselects the database at once, on the
 * event thread, and ignores any database file error. Ticking it hands the selection to a
 * background CheckBoxSelectWorker, whose FileLoadWorker base reports file errors and resets the
 * box.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsDatabaseFileException;

class CheckBoxItemListener implements ItemListener
{
	final DatabaseRowPanel rowPanel;
	
	CheckBoxItemListener(DatabaseRowPanel rowPanel)
	{
		this.rowPanel = rowPanel;
	}
	
	@Override
	public void itemStateChanged(ItemEvent evt)
	{
		JCheckBox checkBox = (JCheckBox)evt.getSource();
		if ( !checkBox.isSelected() )
		{
			try
			{
				rowPanel.database.setSelected(false);
			}
			catch(FindMiRNATargetsDatabaseFileException ignore)
			{
				// A failure while deselecting is dropped; the box stays cleared either way.
				;
			}
			return;
		}

		// set selected true
		new CheckBoxSelectWorker(this, checkBox).execute();
	}
}
