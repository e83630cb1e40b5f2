/*
 * Exports the pathway's background image to a file the user chooses. The save dialog offers a
 * single filter: a DefaultPathway's own image format, or else every format ImageIO can write. The
 * file is created empty before a background worker writes it. A DefaultPathway sends its stored
 * image data to ImageWriteWorker; any other pathway sends the Image to ImageWriteTask, which
 * re-encodes it.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.ui.AdvancedFileChooser;

import org.apache.commons.lang.StringUtils;

/**
 * UIのアクションを表すクラスです。
 */
final class ExportImageAction
    extends AbstractAction
{
	/**
	 * パスウェイビューのコンポーネント。
	 */
    final PathwayEditor editor;

    /**
     * コンストラクタ。
     * @param pathwayEditor
     */
    public ExportImageAction(final PathwayEditor pathwayEditor)
    {
        super("Export..."); //$NON-NLS-1$
        this.editor = pathwayEditor;
        this.putValue(Action.SHORT_DESCRIPTION, "Export Image File"); //$NON-NLS-1$
        this.putValue(Action.SMALL_ICON, UIManager.getIcon("subio.exportIcon"));
    }

    /**
     * イベントハンドラです。
     * @param e
     */
    public void actionPerformed(final ActionEvent e)
    {
        // With no pathway, or no background image, there is nothing to export and no dialog opens.
        if (this.editor.pathway == null)
        {
            return;
        }
        final Image image = this.editor.pathway.getBackgroundImage();
        if (this.editor.pathway.getBackgroundImage() == null)
        {
            return;
        }

        final AdvancedFileChooser chooser = new AdvancedFileChooser();
        // Turning off the all-files filter leaves only the image filter to choose.
        chooser.setAcceptAllFileFilterUsed(false);
        
        FileNameExtensionFilter filter = null;
        if(this.editor.pathway instanceof DefaultPathway)
        {
            filter = new FileNameExtensionFilter("Image File", ((DefaultPathway)this.editor.pathway).getImageFormatName()); //$NON-NLS-1$
        }
        else
        {
            filter = new FileNameExtensionFilter("Image File", ImageIO.getWriterFormatNames()); //$NON-NLS-1$
        }

        chooser.addChoosableFileFilter(filter);
        chooser.setExtensionFilterRequiredOnSaving(filter);

        // The suggested name comes from the pathway name, or "pathway" if that is empty, plus the
        // format extension; for example, a DefaultPathway named "liver" with format "png" suggests
        // liver.png.
        final String name = StringUtils.isEmpty(this.editor.pathway.getName())
        							? "pathway" : this.editor.pathway.getName(); //$NON-NLS-1$

        if(this.editor.pathway instanceof DefaultPathway)
        {
            chooser.setSelectedFile(new File(name + "." + ((DefaultPathway)this.editor.pathway).getImageFormatName())); //$NON-NLS-1$
        }
        else
        {
            chooser.setSelectedFile(new File(name + ".png")); //$NON-NLS-1$
        }

        if(chooser.showSaveDialog(this.editor) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }

        final File file = chooser.getSelectedFile();
        // createNewFile makes an empty file only if none exists and returns false otherwise, so an
        // existing file goes on to be overwritten. The empty file is what ImageWriteTask deletes
        // if encoding fails.
        try
        {
            file.createNewFile();
        }
        catch(final Exception ex)
        {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this.editor),
            		"The file name is not valid.",
            		chooser.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
            // After the warning the whole action runs again, rebuilding and reopening the save
            // dialog, so the user can pick another name.
            this.actionPerformed(e);
            return;
        }

        if(this.editor.pathway instanceof DefaultPathway)
        {
            new ImageWriteWorker(this.editor, ((DefaultPathway)this.editor.pathway).getImageData(), file).execute();
        }
        else
        {
            new ImageWriteTask(this.editor, image, file).execute();
        }
    }
}
