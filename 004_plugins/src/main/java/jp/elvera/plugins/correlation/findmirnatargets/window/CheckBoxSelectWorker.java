/*
 * Marks the row's database as selected off the event thread. FileLoadWorker.done then either shows
 * a database file error or re-enables the check box, depending on the file path.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import javax.swing.JCheckBox;

@SuppressWarnings("serial")
class CheckBoxSelectWorker extends FileLoadWorker
{
	final JCheckBox checkBox;
	final CheckBoxItemListener listener;
	
	CheckBoxSelectWorker(CheckBoxItemListener listener, JCheckBox checkBox)
	{
		super(listener.rowPanel);
		this.listener = listener;
		this.checkBox = checkBox;
	}
	
	@Override
	protected Void doInBackground() throws Exception
	{
		listener.rowPanel.database.setSelected(checkBox.isSelected());
		return null;
	}
}
