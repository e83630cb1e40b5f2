/*
 * Saves an Externalizable object to a file and loads it back through Java object streams.
 * serialize and deserialize build the same chain of a file stream, a buffered stream and an object
 * stream, delegate the content to writeExternal or readExternal, and close the three streams
 * through closeQuietly. readExternal must read values in the same order that writeExternal wrote
 * them.
 */
package jp.elvera.framework.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.Validate;

public class PersistentExternalizable {

    private static final Logger LOGGER = Logger.getLogger(PersistentExternalizable.class.getName());

    /**
     * Missing parent directories are created first, so opening the FileOutputStream does not fail
     * on a missing folder; an existing destination is truncated. I/O errors are logged and
     * rethrown as RuntimeException.
     */
    public static void serialize(Externalizable ex, File destination) {
        LOGGER.fine("start serialize");

        {
            Validate.notNull(destination, "destination is null");

            File parent = destination.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            destination.setReadable(true, true);
            destination.setWritable(true, true);
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(destination);
            bos = new BufferedOutputStream(fos);
            oos = new ObjectOutputStream(bos);

            ex.writeExternal(oos);

            // The object stream is flushed before the buffer, so bytes held in each layer reach
            // the file before the streams are closed.
            oos.flush();
            bos.flush();

        } catch (final IOException ex2) {

            LOGGER.log(Level.SEVERE, "serialize error.", ex2);
            throw new RuntimeException(ex2);

        } finally {

            closeQuietly(oos);
            closeQuietly(bos);
            closeQuietly(fos);

            fos = null;
            bos = null;
            oos = null;
        }

        LOGGER.fine("end serialize");
    }

    /**
     * A missing source raises IllegalArgumentException before any stream is opened. I/O errors,
     * including a bad stream header when ObjectInputStream is constructed, and
     * ClassNotFoundException from readExternal are logged and wrapped in RuntimeException.
     */
    public static void deserialize(Externalizable ex, File source) {
        Validate.notNull(ex, "ex is null or empty");
        Validate.notNull(source, "file is null or empty");

        LOGGER.fine("file name = " + source.getPath());

        if (!source.exists()) {
            IllegalArgumentException ex2 = new IllegalArgumentException(source.getAbsolutePath() + " is not found.");
            LOGGER.log(Level.SEVERE, ex2.getMessage(), ex2);
            throw ex2;
        }

        source.setReadable(true, true);
        source.setWritable(true, true);

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ObjectInputStream ois = null;

        try {
            fis = new FileInputStream(source);
            bis = new BufferedInputStream(fis);
            ois = new ObjectInputStream(bis);

            ex.readExternal(ois);

        } catch (IOException ex2) {
            LOGGER.log(Level.SEVERE, "deserialize error.", ex2);
            throw new RuntimeException(ex2);
        } catch (ClassNotFoundException ex2) {
            LOGGER.log(Level.SEVERE, "deserialize error.", ex2);
            throw new RuntimeException(ex2);

        } finally {

            closeQuietly(ois);
            closeQuietly(bis);
            closeQuietly(fis);

            ois = null;
            bis = null;
            fis = null;
        }
    }

    /**
     * Reports a close failure only by printing its stack trace, so cleanup in a finally block
     * never throws.
     */
    private static void closeQuietly(Closeable cl) {
        if (cl != null) {
            try {
                cl.close();
                cl = null;
            } catch (IOException ex2) {
                ex2.printStackTrace();
                cl = null;
            } finally {
                cl = null;
            }
        }
    }
}
