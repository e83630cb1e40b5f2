/*
 * Filters a batch of target files down to those that should actually be written. It removes
 * duplicates, passes non-existent files through without asking, and asks about each existing file
 * in input order with Replace, Stop and Don't Replace plus an "Apply to All" check box. The check
 * box is one static component shared by every call and reset at the start of each one. The result
 * keeps input order and can be shorter than the input, or empty.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.WordUtils;

/**
 * Provides utility methods that creates a list of the specified files which
 * are saveable on a file system.
 *
 */
public class SaveableFileCollector {
    /**
     * These values match the positions of the choices in options; -1 is what
     * JOptionPane.showOptionDialog returns when the dialog is closed without a choice.
     */
    private static final int OPTION_CLOSED = -1;
    private static final int OPTION_REPLACE = 0;
    private static final int OPTION_STOP = 1;
    private static final int OPTION_DONT_REPLACE = 2;
    private static final JCheckBox applyToAllCheckBox = new JCheckBox("Apply to All");
    /**
     * The check box sits among the choices as a component, so toggling it does not close the
     * dialog; only the three strings do.
     */
    private static final Object[] options = {"Replace", "Stop", "Don't Replace", applyToAllCheckBox};
    /**
     * Zero-length, so each toArray call allocates a new File array of the right size; empty input
     * gets this shared instance itself.
     */
    private static final File[] EMPTY_FILES = {};

    private SaveableFileCollector() {
        // don't use this method
    }

    /**
     * Collects the specified files saveable on a file system.
     *
     * @param parent the parent component
     * @param inFiles the files
     * @return an array of the specified files which are saveable on a file system
     */
    public static File[] collect(final Component parent, final File[] inFiles) {
        if ((inFiles == null) || ArrayUtils.isEmpty(inFiles)) {
            return EMPTY_FILES;
        }
        // remove duplicated files
        final List files = new ArrayList();
        for (final File file : inFiles) {
            // Duplicates are detected with File.equals and the first occurrence is kept, so order
            // follows first appearance.
            if (!files.contains(file)) {
                files.add(file);
            }
        }
        if (files.isEmpty()) {
            return EMPTY_FILES;
        }

        // ask whether to overwrite existing files
        {
            applyToAllCheckBox.setSelected(false);
            final List list = new ArrayList();
            final int fileCount = files.size();
            for (int index = 0; index < fileCount; index++) {
                final File file = (File) files.get(index);
                // Files that do not exist yet are accepted without any prompt.
                if (!file.exists()) {
                    list.add(file);
                    continue;
                }

                // Stop is the preselected default, so pressing Enter at once stops.
                switch (JOptionPane.showOptionDialog(parent, buildMessage(file), "", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[OPTION_STOP])) {
                    case OPTION_CLOSED:
                    case OPTION_STOP:
                        // Stopping or closing returns only the files accepted so far; the current
                        // file and all later ones are dropped.
                        return (File[]) list.toArray(EMPTY_FILES);
                    case OPTION_REPLACE:
                        // Replace with Apply to All accepts this file and every later one,
                        // existing or not. For [a exists, b new, c exists], choosing this at a
                        // gives [a, b, c].
                        if (applyToAllCheckBox.isSelected()) {
                            for (int index2 = index; index2 < fileCount; index2++) {
                                list.add(files.get(index2));
                            }
                            return (File[]) list.toArray(EMPTY_FILES);
                        }
                        // Replace without Apply to All falls through to the next case, where the
                        // unchecked box reaches the break.
                        list.add(file);
                        // through
                    case OPTION_DONT_REPLACE:
                        // Don't Replace with Apply to All skips this file and every later existing
                        // one but keeps later new ones. For [a exists, b new, c exists], choosing
                        // this at a gives [b].
                        if (applyToAllCheckBox.isSelected()) {
                            for (int index2 = index + 1; index2 < fileCount; index2++) {
                                if (!((File) files.get(index2)).exists()) {
                                    list.add(files.get(index2));
                                }
                            }
                            return (File[]) list.toArray(EMPTY_FILES);
                        }
                        break;
                }
            }
            return (File[]) list.toArray(EMPTY_FILES);
        }
    }

    private static String buildMessage(final File existedFile) {
        final StringBuilder builder = new StringBuilder();
        builder.append("An item named \"");
        builder.append(existedFile.getName());
        builder.append("\" already exists in this location.");
        builder.append(" Do you want to replace");
        builder.append(" it with the one you're saving.");
        // Wrapped at 68 characters so the prompt dialog stays narrow for long file names.
        return WordUtils.wrap(builder.toString(), 68);
    }
}
