/*
 * Holds shared file-name extensions, file-chooser descriptions, folder paths and file names, plus
 * static helpers that copy single files and whole directory trees through FileChannel transfers.
 * copyDirectory walks a tree and hands each regular file to copyFile. copyFile opens both
 * channels, relies on transferFully to move the bytes, and uses close to release the channels
 * without masking the first error. getTemporaryDirectory resolves the temporary folder path and
 * creates it on demand.
 */
package jp.elvera.framework.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class IOUtils {

    private final static Logger LOGGER = Logger.getLogger(IOUtils.class.getName());

    public final static String EXTENSION_SUBIO_BIOLOGICALTABLE = ".txt";

    public final static String EXTENSION_SUBIO_PLATFORM = ".txt";

    public final static String EXTENSION_SUBIO_FORMAT = ".sft";

    public final static String EXTENSION_SUBIO_NORMALIZE_BLOCK = ".snb";

    public final static String EXTENSION_SUBIO_FILTER_SET = ".sfs";

    /**
     * Archive extensions like this one carry no leading dot because their descriptions add "*."
     * themselves, so the next description reads "subio samples archive(*.ssm)".
     */
    public final static String EXTENSION_SUBIO_SAMPLES_ARCHIVE = "ssm";

    public final static String DESCRIPTION_SUBIO_SAMPLES_ARCHIVE = "subio samples archive(*." + EXTENSION_SUBIO_SAMPLES_ARCHIVE + ")";

    public final static String EXTENSION_SUBIO_SERIES_ARCHIVE = "ssa";

    public final static String DESCRIPTION_SUBIO_SERIES_ARCHIVE = "subio series archive(*." + EXTENSION_SUBIO_SERIES_ARCHIVE + ")";

    public final static String EXTENSION_SUBIO_ORGANISM_ARCHIVE = "soa";

    public final static String DESCRIPTION_SUBIO_ORGANISM_ARCHIVE = "subio organism archive(*." + EXTENSION_SUBIO_ORGANISM_ARCHIVE + ")";

    public final static String EXTENSION_SAMPLE_INFORMATION = ".info";

    public final static String EXTENSION_SAMPLE_DATA = ".txt";

    public final static String EXTENSION_TAB_DELIMITED = "txt";

    public final static String DESCRIPTION_TAB_DELIMITED = "tab delimited file(*." + EXTENSION_TAB_DELIMITED + ")";

    /**
     * Unlike the archive extensions, the compression extensions keep their dot, so
     * DESCRIPTION_COMPRESS_ZIP joins "*" directly and reads "compression archive(*.zip)";
     * COMPRESS_EXTENSIONS collects the four dotted forms.
     */
    public final static String EXTENSION_COMPRESS_ZIP = ".zip";

    public final static String DESCRIPTION_COMPRESS_ZIP = "compression archive(*" + EXTENSION_COMPRESS_ZIP + ")";

    public final static String EXTENSION_COMPRESS_TAR = ".tar";

    public final static String EXTENSION_COMPRESS_GZ = ".gz";

    public final static String EXTENSION_COMPRESS_TGZ = ".tgz";

    public final static String EXTENSION_GEO_SOFT = "soft";

    public final static String DESCRIPTION_GEO_SOFT = "GEO SOFT formatted family file(*." + EXTENSION_GEO_SOFT + ")";

    public final static String EXTENSION_GEO_GZ = "gz";

    /**
     * Combined with EXTENSION_GEO_GZ, this reads "GEO SOFT formatted family archive(*.soft.gz)".
     */
    public final static String DESCRIPTION_GEO_GZ = "GEO SOFT formatted family archive(*.soft." + EXTENSION_GEO_GZ + ")";

    public final static String[] COMPRESS_EXTENSIONS = new String[] { IOUtils.EXTENSION_COMPRESS_ZIP, IOUtils.EXTENSION_COMPRESS_TAR, IOUtils.EXTENSION_COMPRESS_GZ, IOUtils.EXTENSION_COMPRESS_TGZ };

    public final static String DESCRIPTION_BIOLOGICAL_BED_FORMAT = "browser extensible data(*.bed)";
    public final static String DESCRIPTION_BIOLOGICAL_GFF_FORMAT = "general feature format(*.gff)";
    public final static String DESCRIPTION_BIOLOGICAL_CUSTOM_FORMAT = "custom defined format(*.txt)";

    public final static String EXTENSION_BIOLOGICAL_BED_FORMAT = "bed";
    public final static String EXTENSION_BIOLOGICAL_GFF_FORMAT = "gff";
    public final static String EXTENSION_BIOLOGICAL_CUSTOM_FORMAT = "txt";

    public final static String EXTENSION_SIGNALS = "signals";
    public static String EXTENSION_FLAGS = "flags";

    public final static String EXTENSION_SUBIO_PATHWAY = "spw";
    public final static String DESCRIPTION_SUBIO_PATHWAY = "subio pathway file(*." + EXTENSION_SUBIO_PATHWAY + ")";

    /** file name */
    public final static String FILE_SERIES_SETTINGS = "series.settings";

    /** file name */
    public final static String FILE_GLOBAL_CONFIG = "config.xml";

    /** file name */
    public final static String FILE_WEB_SEARCH = "search.csv";

    /** folder name */
    public static String FOLDER_PARENT = "Files";

    /** folder name */
    public static String FOLDER_PLATFORM = FOLDER_PARENT + "//PL//";

    /** folder name */
    public static String FOLDER_SAMPLE = FOLDER_PARENT + "//SM//";

    /** folder name */
    public static String FOLDER_SERIES = FOLDER_PARENT + "//SE//";

    /** folder name */
    public static final String FOLDER_SAMPLE_FILES = "//Files";
    /**
     * Starts with "//" and names no parent folder, so it reads as a suffix: "X" +
     * FOLDER_SAMPLE_IMAGES gives "X//Images".
     */
    public static final String FOLDER_SAMPLE_IMAGES = "//Images";

    /** folder name */
    public static String FOLDER_DOWNLOAD = FOLDER_PARENT + "//Download//";

    /** folder name */
    public static String FOLDER_TEMPORARY = FOLDER_PARENT + "//Temp//";

    /** folder name */
    public static String FOLDER_BIOLOGICALTABLE = FOLDER_PARENT + "//BT//";

    /** folder name */
    public static String FOLDER_REGION = FOLDER_PARENT + "//RG//";

    /** folder name */
    public static String FOLDER_ACTIVATION_KEYS = "activationkeys";

    /** folder name */
    public static String FOLDER_PLUGINS = "plugins";

    /** folder name */
    public static String FOLDER_LOGS = "";

    /** folder name */
    public static String FOLDER_MEASUREMENTLIST = "MeasurementList";

    /** folder name */
    public static String FOLDER_TREE = "Tree";

    /** folder name */
    public static String FOLDER_PROFILE = "Profile";

    /** folder name */
    public static String FOLDER_PATHWAY = "Pathway";

    /** separator */
    public final static String STRING_SEPARATER = "///";

    /**
     * Copies a file or a directory tree to target_location. A regular file goes straight to
     * copyFile. Otherwise the target directory is created with mkdir, which makes only the last
     * level, so its parent must already exist, and each non-hidden child is copied recursively
     * under the same name. Files already at the target are overwritten and extra files there are
     * left in place. A copy failure surfaces as the RuntimeException thrown by copyFile.
     */
    public static void copyDirectory(final File source_location, final File target_location) {
        // ディレクトリじゃないファイルが指定された場合
        if (source_location.isFile()) {
            copyFile(source_location.getPath(), target_location.getPath());
            return;
        }

        // 指定したディレクトリが存在しない場合
        if (!target_location.exists())
            target_location.mkdir();

        // ディレクトリコピー(再帰関数)
        for (File f : source_location.listFiles()) {
            // Skipping a hidden directory here also skips its whole subtree.
            if (!f.isHidden()) {
                File nwe_target = new File(target_location.getPath(), f.getName());
                if (f.isDirectory())
                    copyDirectory(f, nwe_target);
                else
                    copyFile(f.getPath(), nwe_target.getPath());
            }
        }
    }

    /**
     * 指定範囲をすべて転送する。
     *
     * @param source source
     * @param position position
     * @param count count
     * @param destination destination
     * @throws IOException IOException
     */
    public static void transferFully(FileChannel source, long position, long count, FileChannel destination) throws IOException {
        // Loops because one transferTo call may move fewer bytes than asked. For example, with
        // count 10, a first call moving 6 bytes leads to a second call at position + 6 for the
        // remaining 4.
        long done = 0;
        while (done < count) {
            long n = source.transferTo(position + done, count - done, destination);
            // A zero or negative result, such as when the range runs past the end of the source,
            // ends the loop, so fewer than count bytes may be copied without any error.
            if (n <= 0) {
                break;
            }
            done += n;
        }
    }

    /**
     * Copies the whole file by transferring inChannel.size() bytes from offset 0, after
     * FileOutputStream has truncated any existing destination. Any failure, including a missing
     * source, is logged and rethrown unchecked. The finally block closes whichever channels were
     * opened, so an input channel opened before a failing output open is still closed.
     */
    private static void copyFile(String sourcePath, String destinationPath) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(sourcePath).getChannel();
            outChannel = new FileOutputStream(destinationPath).getChannel();
            transferFully(inChannel, 0, inChannel.size(), outChannel);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to copy " + sourcePath + " to " + destinationPath, e);
            throw new RuntimeException(e);
        } finally {
            IOUtils.close(inChannel);
            IOUtils.close(outChannel);
        }
    }

    /**
     * Close that accepts null and swallows IOException, so a call from a finally block cannot
     * replace an exception already in flight.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                // ignore
            }
        }
    }

    /**
     * FOLDER_TEMPORARY was built from FOLDER_PARENT when the class initialized, giving the
     * relative path "Files//Temp//", which resolves against the working directory; reassigning
     * FOLDER_PARENT later does not change it. The mkdirs result is ignored, so the File is
     * returned even if creation failed.
     */
    public static File getTemporaryDirectory() {
        File f = new File(FOLDER_TEMPORARY);
        f.mkdirs();
        return f;
    }

}
