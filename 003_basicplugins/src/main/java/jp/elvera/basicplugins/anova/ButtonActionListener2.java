/*
 * Handles the four actions of the two-group comparison window other than Cancel, dispatching on
 * which of the owner's buttons fired. Preview pushes the IDs selected on the visible graph into
 * the series' selection model. Save Image asks for a PNG path and writes the visible graph's image
 * there. Save List builds a new measurement list of the selected measurements, each carrying its
 * p- or q-value and its linear fold change. All of these read the owner's shared fields, so Save
 * List depends on arrays filled by the last statistics run.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.SaveMeasurementListWindow;

/**
 * 2群間の比較のためのイベントリスナークラス
 */
class ButtonActionListener2 implements ActionListener {
    /**
     * Source of all state: buttons compared against the event source, the visible graph, the
     * measurement list and the per-row result arrays.
     */
    final Compare2GroupsPlugin owner;

    ButtonActionListener2(Compare2GroupsPlugin p) {
        owner = p;
    }

    /**
     * Only one branch runs per event; an event from any other source is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Preview選択時の処理 : Event Preview選択リストに送信
        if (e.getSource() == owner.previewButton) {
            // グラフ上で選択された測定値データを取得する
            var selectedItemList = owner.getVisibleGraph().getSelectedMeasurementIDSet();

            // The model is null when no measurement list is set, and Preview then does nothing.
            var model = owner.getSelectionModel();
            if (model != null) {
                model.replaceSelection(selectedItemList);
            }
        } // Save Images選択時の処理 : Graph画像を外部ファイルに保存する
        else if (e.getSource() == owner.saveImageButton) {
            saveImage(owner.frame, null);
        } // Save List選択時の処理 : Event測定データ情報を外部ファイルに保存する
        else if (e.getSource() == owner.saveListButton) {
            // グラフ上で選択された測定値データを取得する
            var selectedItems
                    = owner.getVisibleGraph().getSelectedMeasurementIDSet();

            // Without a measurement list there is nothing to export, so no window opens.
            if (owner.measurementList == null) {
                return;
            }
            var list = new DefaultMeasurementList();

            // Counts every measurement, selected or not, so it stays equal to the row index used
            // when foldChanges and pValues were filled from this list in the same iteration order.
            int i = 0;
            String pValueLabel = "P-Value";
            var param = owner.parameterPanel.getParameter();
            // After BH-FDR correction pValues holds q-values, so the column header follows the
            // current correction setting.
            if (param.getCorrectionMethod() == CorrectionMethod.BH_FDR) {
                pValueLabel = "Q-Value";
            }
            for (IMeasurement m : owner.measurementList) {
                if (selectedItems.contains(m.getID())) {
                    var newMeasurement = new DefaultMeasurement(m.getID());
                    newMeasurement.put(pValueLabel,
                            Float.valueOf(owner.pValues[i]));
                    // foldChanges holds log2 ratios; 2^x turns them back into plain ratios, e.g.
                    // 1.0 becomes 2.0 and -1.0 becomes 0.5, while NaN marks an undefined ratio and
                    // is written as NaN.
                    float fcv = owner.foldChanges[i];
                    if (!Float.isNaN(fcv)) {
                        fcv = (float) Math.pow(2.0, owner.foldChanges[i]);
                    }
                    newMeasurement.put("Fold Change",
                            Float.valueOf(fcv));
                    list.add(newMeasurement);
                }
                i++;
            }
            // The list name records the fold-change, group and cutoff settings, as built by
            // describeSettings.
            list.setName(owner.describeSettings());

            // 測定データのListを保存するウィンドウを表示
            SaveMeasurementListWindow saveMeasurementListWindow
                    = new SaveMeasurementListWindow(owner.frame,
                            owner.measurementList.getSeries(), list);
            // The window receives the owning series and the new list.
            saveMeasurementListWindow.showWindow();
        }
    }

    /**
     * File chooserでグラフ画像の保存先を選択させ、選択されたパスにグラフを画像形式で保存する
     *
     * @param parent ダイアログの親コンポーネント
     * @param initialDirectory 最初に表示するディレクトリ、指定しない場合 null
     */
    private void saveImage(Component parent, File initialDirectory) {
        try {
            // The plugin frame is always on top, which would cover the file dialog, so this is
            // turned off here and restored in finally.
            owner.frame.setAlwaysOnTop(false);
            AdvancedFileChooser chooser = new AdvancedFileChooser();
            if (initialDirectory != null) {
                chooser.setCurrentDirectory(initialDirectory);
            }
            // Only the PNG filter is offered, and the chooser is told to require its extension on
            // saving.
            chooser.setAcceptAllFileFilterUsed(false);
            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    "PNG File(*.png)", "png");
            chooser.addChoosableFileFilter(filter);
            chooser.setExtensionFilterRequiredOnSaving(filter);
            // Default file name suggested in the dialog.
            chooser.setSelectedFile(new File("compare_2_groups.png"));

            int option = chooser.showSaveDialog(parent);
            if (option == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();

                // createNewFile throws on a name the file system rejects; the warning is then
                // shown and the dialog reopened by a recursive call with the same initial
                // directory.
                try {
                    // ファイル名が無効な場合はここで例外になるので、選択をやり直させる
                    file.createNewFile();
                } catch (Exception e2) {
                    JOptionPane.showMessageDialog(
                            owner.frame,
                            "The file name is not valid.",
                            chooser.getDialogTitle(),
                            JOptionPane.WARNING_MESSAGE);
                    // Return so the outer call does not go on writing to the rejected file.
                    saveImage(parent, initialDirectory);
                    return;
                }

                try {
                    var img = owner.getVisibleGraph().getImage();
                    // Written as PNG to the chosen file, replacing whatever createNewFile left
                    // there.
                    ImageIO.write(img, "png", file);
                } catch (NullPointerException | FileNotFoundException e3) {
                    // path設定ミスなどなんらかのエラーが発生
                    Compare2GroupsPlugin.LOGGER.log(Level.WARNING,
                            "Failed to save file: " + file.getPath(), e3);
                    JOptionPane.showMessageDialog(owner.frame,
                            "The image could not be saved as \"" + file.getName() + "\".",
                            "Error", JOptionPane.WARNING_MESSAGE);
                } catch (IOException e4) {
                    Compare2GroupsPlugin.LOGGER.log(Level.WARNING,
                            "save error.", e4);
                    JOptionPane.showMessageDialog(owner.frame,
                            "The image could not be saved as \"" + file.getName() + "\".",
                            "Error", JOptionPane.WARNING_MESSAGE);
                }
            }
        } finally {
            // Runs on every exit, including after a recursive retry or a failed write, so the
            // frame is on top again.
            owner.frame.setAlwaysOnTop(true);
        }
    }
}
