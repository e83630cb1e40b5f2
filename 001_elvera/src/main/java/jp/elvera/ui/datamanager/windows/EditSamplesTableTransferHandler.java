/*
 * Handles files dropped onto a cell of the samples edit table whose value is a DefaultListModel.
 * The drop cell's row is mapped to a sample ID by reading the FILENAME column and looking it up in
 * sampleNameIDMap. For the "Files" column every dropped file is copied into the sample's Files
 * folder and appended to a copy of the existing list. For any other list column only the first
 * file is taken, must have an ImageIO-readable extension, is copied into the Images folder and
 * becomes the cell's sole entry. The new model is written back with setValueAt only when every
 * copy succeeds.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.io.NameUtils;

import org.apache.commons.io.FileUtils;

class EditSamplesTableTransferHandler extends TransferHandler {

    private static final Logger LOGGER = Logger.getLogger(EditSamplesTableTransferHandler.class.getName());

    /**
     * Maps the value shown in a row's FILENAME cell to that sample's ID, which names its folder
     * under IOUtils.FOLDER_SAMPLE.
     */
    private final Map<String, String> sampleNameIDMap;

    /**
     * Used only to find which column index holds the FILENAME column.
     */
    private List<SelectableColumnModel> columnList;

    EditSamplesTableTransferHandler(Map<String, String> sampleNameIDMap, List<SelectableColumnModel> columnList) {
        this.sampleNameIDMap = sampleNameIDMap;
        this.columnList = columnList;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDrop()
                && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {

        // importData can also be reached without a prior canImport call, so the drop-and-file-list
        // check is repeated here.
        if (!canImport(support)) {
            return false;
        }

        try {
            // データの受け取り
            Object object = support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);

            List<File> fileList = (List<File>) object;

            JTable table = (JTable) support.getComponent();

            JTable.DropLocation loc = table.getDropLocation();

            int row;
            // For an insert-style drop the location index is the gap position, so subtracting 1
            // targets the existing row or column before it; e.g. a drop between rows 2 and 3
            // reports row 3 and edits row 2.
            if (loc.isInsertRow()) {
                row = loc.getRow() - 1;
            } else {
                row = loc.getRow();
            }

            int column;
            if (loc.isInsertColumn()) {
                column = loc.getColumn() - 1;
            } else {
                column = loc.getColumn();
            }

            Object value = table.getValueAt(row, column);

            // Cells that do not hold a file list reject the drop, so plain text columns are left
            // untouched.
            if (!(value instanceof DefaultListModel)) {
                return false;
            }

            String sampleID = sampleNameIDMap.get(table.getValueAt(row,
                    getFileNameColumnIndex()));

            DefaultListModel localListModel = (DefaultListModel) value;
            // A new model is built instead of editing the cell's own one, so a copy failure that
            // returns false leaves the table unchanged, though files copied before the failure
            // stay on disk.
            DefaultListModel listModel = new DefaultListModel();

            if ("Files".equals(table.getColumnName(column))) {

                int n = localListModel.getSize();

                for (int i = 0; i < n; i++) {
                    listModel.addElement(localListModel.get(i));
                }

                for (File srcFile : fileList) {
                    // The destination name is the source name passed through
                    // NameUtils.toWindowsAllowedName; FileUtils.copyFile overwrites an existing
                    // file of that name.
                    File file = Paths.get(IOUtils.FOLDER_SAMPLE, sampleID, "//Files",
                            NameUtils.toWindowsAllowedName(srcFile.getName())).toFile();
                    try {
                        FileUtils.copyFile(srcFile, file);
                    } catch (IOException e) {
                        StringBuilder str = new StringBuilder();
                        str.append("srcFile=");
                        str.append(srcFile.getAbsolutePath());
                        str.append(" destFile=");
                        str.append(file.getAbsolutePath());

                        LOGGER.log(Level.WARNING, str.toString(), e);
                        return false;
                    }

                    // Re-dropping a file whose destination path is already listed copies it again
                    // but does not add a second entry, since File equality compares paths.
                    if (listModel.contains(file)) {
                        continue;
                    }

                    listModel.addElement(file);
                }
            } else {
                // Only the first dropped file is used for image columns, and the list starts
                // empty, so the cell ends up holding just this one image.
                if (fileList != null && fileList.size() > 0) {
                    final File srcFile = fileList.get(0);

                    // The extension is the text after the last dot: "scan.PNG" gives "PNG"; a name
                    // with no dot gives lastIndexOf -1, so the whole name is checked.
                    int index = srcFile.getName().lastIndexOf(".");
                    String extension = srcFile.getName().substring(index + 1);

                    if (!isReaderFormat(extension)) {
                        // The warning is posted to the event queue and the method returns false at
                        // once rather than showing the dialog during drop handling.
                        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,
                                "The file is not image file.", "Warning", JOptionPane.WARNING_MESSAGE));
                        return false;
                    }

                    File file = Paths.get(IOUtils.FOLDER_SAMPLE, sampleID, "//Images",
                            NameUtils.toWindowsAllowedName(srcFile.getName())).toFile();
                    try {
                        FileUtils.copyFile(srcFile, file);
                    } catch (IOException e) {
                        StringBuilder str = new StringBuilder();
                        str.append("srcFile=");
                        str.append(srcFile.getAbsolutePath());
                        str.append(" destFile=");
                        str.append(file.getAbsolutePath());

                        LOGGER.log(Level.WARNING, str.toString(), e);
                        return false;
                    }

                    listModel.addElement(file);
                }
            }

            // Replaces the cell value with the new model; row and column are the table's view
            // indices from the drop location.
            table.setValueAt(listModel, row, column);

            return true;
        } catch (UnsupportedFlavorException e) {
            LOGGER.log(Level.WARNING, "UnsupportedFlavorException", e);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "IOException", e);
        }

        // Reached only after getTransferData fails, with the error already logged.
        return false;
    }

    /**
     * Matches the extension case-insensitively against ImageIO's registered reader format names,
     * e.g. "PNG" matches "png".
     */
    private static boolean isReaderFormat(String extension) {
        return Arrays.stream(ImageIO.getReaderFormatNames()).anyMatch(
                s -> s.equalsIgnoreCase(extension));
    }

    /**
     * Returns the position of the column whose ID is "FILENAME", falling back to 0 when none
     * exists; the result is used directly as a table column index.
     */
    private int getFileNameColumnIndex() {
        int n = columnList.size();
        for (int i = 0; i < n; i++) {
            String ID = columnList.get(i).getID();
            if (ID.equals("FILENAME")) {
                return i;
            }
        }

        return 0;
    }

}
