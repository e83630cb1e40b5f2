package jp.elvera.ui.datamanager.windows;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import jp.elvera.ui.component.ComponentUtilities;

/**
 * Renders each entry as a label with only an icon; non-File values and missing files get an empty
 * label, and selection and focus are never shown.
 */
public class FileDisplayListRenderer implements ListCellRenderer
{
	/*
	 * Returns a label showing the file's icon, with the file name as tooltip, when the value is an existing file.
	 */
	@Override
	public Component getListCellRendererComponent(final JList list, final Object object, final int index, final boolean isSelected, final boolean hasFocus)
	{
		if (object != null && object instanceof File)
		{
			File file = (File) object;
			JLabel label = new JLabel();
			if (file.exists())
			{
				label.setIcon(ComponentUtilities.getIcon(file));
				label.setToolTipText(file.getName());
			}
			return label;
		}
		return new JLabel();
	}
}
