package jp.elvera.plugins.editor.pathway.ui;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * Job to write an image in the background.
 */
final class ImageWriteWorker extends FileSaveWorker {
    private final byte[] data;

    /**
     * Creates the job.
     *
     * @param editor The editor that will be blocked during the operation.
     * @param data   The image data to write.
     * @param file   The file to write to.
     */
    public ImageWriteWorker(final PathwayEditor editor, final byte[] data, final File file) {
        super(editor);
        this.data = data;
        this.file = file;
        // Input to the editor is blocked from this point. The interceptor is hidden only in done,
        // so the worker must be executed once it is constructed.
        FrameworkComponentUtilities.showMouseInterceptor(editor);
    }

    /**
     * Writes the whole array. FileOutputStream creates the file or truncates an existing one.
     */
    protected Void writeFile() throws IOException {
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(this.file));
            out.write(this.data, 0, this.data.length);
        } finally {
            // Flush and close run whether or not the write threw.
            if(out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground() throws IOException {
        return writeFile();
    }

}
