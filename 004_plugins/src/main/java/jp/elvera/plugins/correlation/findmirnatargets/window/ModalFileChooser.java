/*
 * A file chooser whose dialog is always set modal, so showOpenDialog blocks the calling listener
 * until a file is chosen or the dialog is closed.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.Component;

import javax.swing.JDialog;

import jp.elvera.framework.ui.AdvancedFileChooser;

@SuppressWarnings("serial")
class ModalFileChooser extends AdvancedFileChooser
{
	final FileSelectListener listener;
	
	ModalFileChooser(FileSelectListener listener)
	{
		super();
		this.listener = listener;
	}
	
	@Override
	protected JDialog createDialog(Component parent)
	{
		JDialog dialog = super.createDialog(parent);
		dialog.setModal(true);
		return dialog;
	}
}
