package jp.elvera.plugins.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * FASTA file manager. Singleton class. chrX.fa
 * 
 */
public enum SeqFileManager {

    INSTANCE;
    private static final Logger LOGGER = Logger.getLogger(SeqFileManager.class.getName());
    /**
     * Keys are lower-cased chromosome names such as "chr1". If two files give the same name, the
     * one scanned later replaces the earlier one.
     */
    private Map files = new HashMap<>();

    public static SeqFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Throws if the argument is not a directory or cannot be listed. Otherwise it replaces every
     * previously scanned file.
     */
    public void setDirectory(File directory) {
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + "is not directory.");
        }
        scanDirectory(directory);
    }

    private void scanDirectory(File directory) {
        File[] files = directory.listFiles(new FastaFileFilter());
        if (files == null) {
            throw new IllegalArgumentException(directory + " cannot be listed.");
        }
        this.files.clear();
        for (File file : files) {
            if (file.isFile()) {
                String chromName = extractChromName(file.getName());
                // Files whose names have no "chr" followed later by a dot are skipped.
                if (!StringUtils.isEmpty(chromName)) {
                    this.files.put(chromName, file);
                    LOGGER.finest(chromName + "," + file.getName());
                }
            }
        }
    }

    /**
     * Extracts the lower-cased chromosome name, from the last "chr" up to the next dot.
     *
     * @param fileName
     * @return chromosome name, or an empty string if none is found
     */
    private static String extractChromName(String fileName) {
        String result = "";
        // Uses the last "chr" in any case, e.g. "hg19_ChrX.fa.gz" gives "chrx".
        int chrIndex = StringUtils.lastIndexOfIgnoreCase(fileName, "chr");
        if (chrIndex >= 0) {
            int dotIndex = fileName.indexOf(".", chrIndex);
            if (dotIndex >= 0) {
                result = fileName.substring(chrIndex, dotIndex).toLowerCase();
            }
        }
        return result;
    }

    /**
     *
     * @param chrName
     * @return File
     */
    public File getFile(String chrName) {
        // Keys are lower-cased, so the lookup ignores case. chrName must not be null.
        return (File) files.get(chrName.toLowerCase());
    }

    /**
     * Returns all chromosome names, sorted.
     *
     * @return
     */
    public List<String> getAllChromsomeNames() {
        List result = new ArrayList(files.keySet());
        // Sorted numerically first, e.g. chr1, chr2, chr14, then chrx and chry.
        Collections.sort(result, new ChromNameComparator());
        return result;
    }

    /**
     * Whether the file name ends with "gz" (gz/tar.gz).
     *
     * @param fileName
     * @return boolean
     */
    public static boolean isGZFile(String fileName) {
        // Matches any name ending in "gz", including "chr1.fa.gz" and "chr1.tgz".
        return StringUtils.endsWithIgnoreCase(fileName, "gz");
    }

}
