/*
 * Represents one miRNA-target database whose settings live in configuration under keys prefixed
 * with its name, and loads its miRNA-gene pairs from a delimited text file. Settings are read at
 * construction, with defaults taken from the default map for that name, and save writes back only
 * the selected flag and the file path. The pairs are cached: selecting the database, or changing
 * the path of a selected one, rereads the file. A file that is missing or lacks a named column
 * leaves an empty result and raises FindMiRNATargetsDatabaseFileException; the constructors catch
 * it by deselecting.
 */
package jp.elvera.plugins.findmirnatargets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;

import lombok.SneakyThrows;

import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.commons.lang.StringUtils;

public class MiRNADatabase extends PropertyChangeObservable {
    static final Logger logger = Logger.getLogger(MiRNADatabase.class.getName());
    private static final String displayNameKey = "displayName";
    protected static final String WEBSITE_PROPERTY = "website";
    private static final String separatorKey = "separator";
    private static final String geneNameColumnKey = "geneNameColumn";
    private static final String miRNAColumnKey = "miRNAColumn";
    private static final String selectedKey = "selected";
    private static final String filePathKey = "filePath";

    String name;
    String displayName;
    String website;
    String separator;
    String geneNameColumn;
    String miRNAColumn;
    private boolean selected;
    String filePath;

    protected MiRNAGenePair[] miRNAGenePairs;
    private transient final Object lock = new DatabaseFinalizer(this);

    /**
     * If a database stored as selected fails to load, it starts deselected with no pairs, and that
     * change is not written to configuration.
     */
    MiRNADatabase(String name) {
        this.name = name;
        this.readConfig();

        if (selected) {
            try {
                // the checked exception is thrown undeclared by getMiRNAGenePairFromFile
                if (false) {
                    throw (FindMiRNATargetsDatabaseFileException) null;
                }
                this.miRNAGenePairs = this.getMiRNAGenePairs();
            } catch (FindMiRNATargetsDatabaseFileException ex) {
                this.miRNAGenePairs = new MiRNAGenePair[0];
                this.selected = false;
            }
        }
    }

    /**
     * Copies the settings without rereading configuration. The pairs array is the one the source
     * returns, shared rather than copied; fetching it may make the source read its file. If that
     * read fails, this copy becomes deselected and empty, while the source keeps its flag.
     */
    MiRNADatabase(MiRNADatabase source) {
        this.name = source.getName();
        this.displayName = source.getDisplayName();
        this.website = source.getWebsite();
        this.separator = source.getSeparator();
        this.geneNameColumn = source.getGeneNameColumn();
        this.miRNAColumn = source.getMiRNAColumn();
        this.selected = source.isSelected();
        this.filePath = source.getFilePath();

        try {
            // the checked exception is thrown undeclared by getMiRNAGenePairFromFile
            if (false) {
                throw (FindMiRNATargetsDatabaseFileException) null;
            }
            this.miRNAGenePairs = source.getMiRNAGenePairs();
        } catch (FindMiRNATargetsDatabaseFileException ex) {
            this.miRNAGenePairs = new MiRNAGenePair[0];
            this.selected = false;
        }
    }

    /**
     * Each setting comes from the key name.property; for a database named db, the separator is
     * read from db.separator, with the default map as fallback. The flag defaults to false and the
     * path to an empty string.
     */
    protected void readConfig() {
        Map<String, String> defaultParameterMap = FindMiRNATargetsConfigUtilities.getDefaultParameterMap(this.name);

        this.displayName = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(this.makePropertyKey(displayNameKey),
            defaultParameterMap.get(displayNameKey));
        PropertiesConfigurationLayout layout = FindMiRNATargetsConfigUtilities.getConfigWrapper().getConfig().getLayout();
        layout.setComment(this.makePropertyKey(displayNameKey), name);
        layout.setBlancLinesBefore(this.makePropertyKey(displayNameKey), 1);

        this.website = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(this.makePropertyKey(WEBSITE_PROPERTY),
            defaultParameterMap.get(WEBSITE_PROPERTY));
        this.separator = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(this.makePropertyKey(separatorKey),
            defaultParameterMap.get(separatorKey));
        this.geneNameColumn = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(
            this.makePropertyKey(geneNameColumnKey),
            defaultParameterMap.get(geneNameColumnKey));
        this.miRNAColumn = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(this.makePropertyKey(miRNAColumnKey),
            defaultParameterMap.get(miRNAColumnKey));

        this.selected = FindMiRNATargetsConfigUtilities.getConfigWrapper().getBoolean(this.makePropertyKey(selectedKey),
            false);
        this.filePath = FindMiRNATargetsConfigUtilities.getConfigWrapper().getString(this.makePropertyKey(filePathKey), "");
    }

    protected String makePropertyKey(String propertyName) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.name);
        sb.append(".");
        sb.append(propertyName);

        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getWebsite() {
        return website;
    }

    public String getSeparator() {
        return this.separator;
    }

    public String getGeneNameColumn() {
        return geneNameColumn;
    }

    public String getMiRNAColumn() {
        return miRNAColumn;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Selecting always rereads the file. A failed read throws before selected changes; a path
     * cleared by the read fires its own event. Deselecting keeps the cached pairs.
     */
    public void setSelected(boolean selected) throws FindMiRNATargetsDatabaseFileException {
        boolean oldSelected = this.selected;
        String oldFilePath = this.filePath;
        if (selected) {
            try {
                this.miRNAGenePairs = this.getMiRNAGenePairFromFile();
            } finally {
                // Because this is in a finally block, the path event still fires when the read
                // throws, since a missing file clears filePath before the exception is raised.
                if (!StringUtils.equals(oldFilePath, this.filePath)) {
                    firePropertyChange(this.makePropertyKey(filePathKey), oldFilePath, this.filePath);
                }
            }
        }
        this.selected = selected;

        firePropertyChange(this.makePropertyKey(selectedKey), oldSelected, selected);
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Returns without change when the path is the same, with two nulls counting as equal. An empty
     * path gives an empty pair list. A selected database reads the new file at once, and if that
     * read throws, no event is fired. An unselected database drops its cache, so the file is read
     * only after it is selected.
     */
    public void setFilePath(String filePath) {
        String oldFilePath = this.filePath;
        if (StringUtils.equals(oldFilePath, filePath)) {
            return;
        }

        this.filePath = filePath;
        if (StringUtils.isEmpty(filePath)) {
            this.miRNAGenePairs = new MiRNAGenePair[0];
        } else if (selected) {
            this.miRNAGenePairs = this.getMiRNAGenePairFromFile();
        } else {
            this.miRNAGenePairs = null;
        }

        firePropertyChange(this.makePropertyKey(filePathKey), oldFilePath, filePath);
    }

    /**
     * With no cache, the file is read only if the database is selected, so an unselected database
     * with no cache returns null.
     */
    public MiRNAGenePair[] getMiRNAGenePairs() throws FindMiRNATargetsDatabaseFileException {
        if (this.miRNAGenePairs != null) {
            return this.miRNAGenePairs;
        }

        if (this.selected) {
            this.miRNAGenePairs = this.getMiRNAGenePairFromFile();
        }

        return this.miRNAGenePairs;
    }

    /**
     * The first line is a header in which the two configured column names are found by exact
     * match. For miRNA column M, gene column G and separator ",", the header x,G,M gives a gene
     * index of 1 and a miRNA index of 2. The line a,bcl2, MiR-1 then becomes the pair (mir-1,
     * BCL2), while a line with two fields is skipped.
     */
    @SneakyThrows
    protected MiRNAGenePair[] getMiRNAGenePairFromFile() {
        File srcFile = new File(this.filePath);
        if (!srcFile.exists()) {
            // Clears both the cache and the path before throwing, so the database no longer points
            // at the missing file.
            this.miRNAGenePairs = new MiRNAGenePair[0];
            this.filePath = "";
            throw new FindMiRNATargetsDatabaseFileException(srcFile.getPath() + " is not found.");
        }

        // The set drops pairs that MiRNAGenePair's equals and hashCode treat as equal, and the
        // returned array has no defined order.
        Set pairs = new HashSet();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(srcFile));
            String line = null;
            boolean isFirstLine = true;

            int miRNAIndex = -1;
            int geneNameIndex = -1;
            while ((line = reader.readLine()) != null) {
                // StringUtils.splitPreserveAllTokens treats the separator as a set of characters
                // and keeps empty fields, so the later columns stay in place.
                String[] values = StringUtils.splitPreserveAllTokens(line, this.separator);
                if (isFirstLine) {
                    isFirstLine = false;

                    int columnCount = values.length;
                    for (int i = 0; i < columnCount; i++) {
                        // Because of the else-if, a header cell that matches both configured names
                        // counts only as the miRNA column.
                        if (StringUtils.equals(this.miRNAColumn, values[i])) {
                            miRNAIndex = i;
                        } else if (StringUtils.equals(this.geneNameColumn, values[i])) {
                            geneNameIndex = i;
                        }

                        if (miRNAIndex != -1 && geneNameIndex != -1) {
                            break;
                        }
                    }

                    // Checked only once the header has been read; an empty file never reaches this
                    // point and returns an empty array.
                    if (miRNAIndex == -1) {
                        reportMissingColumn(this.getMiRNAColumn());
                    }
                    if (geneNameIndex == -1) {
                        reportMissingColumn(this.getGeneNameColumn());
                    }
                } else if (values.length > miRNAIndex && values.length > geneNameIndex) {
                    String miRNA = new String(values[miRNAIndex]).toLowerCase().trim();
                    String geneName = new String(values[geneNameIndex]).toUpperCase().trim();

                    MiRNAGenePair pair = new MiRNAGenePair(miRNA, geneName);
                    pairs.add(pair);
                }
            }
        } catch (FileNotFoundException ex) {
            // Raised for a file that exists but cannot be opened; the path is cleared just as for
            // a missing file.
            String message = this.getFilePath() + " is not found.";
            this.filePath = "";
            throw new FindMiRNATargetsDatabaseFileException(message);
        } catch (IOException ex) {
            // Other read errors keep the path and the previous cache, and are rethrown unchecked.
            logger.log(Level.WARNING, "An error occurred while reading " + filePath + " .");
            throw new RuntimeException(ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (IOException ex) {}
            }
        }

        return (MiRNAGenePair[]) pairs.toArray(new MiRNAGenePair[0]);
    }

    /**
     * Sets the cache to empty before throwing; the exception skips the caller's assignment, so
     * later getMiRNAGenePairs calls return this empty array without rereading the file.
     */
    private void reportMissingColumn(String columnName) throws FindMiRNATargetsDatabaseFileException {
        String message = String.format("\"%s\" column is not found in the file.", columnName);
        logger.warning(message);
        this.miRNAGenePairs = new MiRNAGenePair[0];
        throw new FindMiRNATargetsDatabaseFileException(message);
    }

    /**
     * setSelected and setFilePath change only the in-memory state, so this must be called for
     * those two values to reach configuration.
     */
    public void save() {
        FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(this.makePropertyKey(selectedKey), this.selected);
        FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(this.makePropertyKey(filePathKey), this.filePath);
    }

    /**
     * Changes the website in memory only: no event is fired, and save does not write it.
     */
    protected void setWebsite(String website) {
        this.website = website;
    }
}
