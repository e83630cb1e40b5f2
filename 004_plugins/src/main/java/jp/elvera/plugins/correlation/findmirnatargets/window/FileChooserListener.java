/*
 * Opens a file chooser for a database panel, starting from the file shown in the read-only path
 * field. On approval it shows the chosen path in the field and passes the file to a
 * FilePathWorker.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import jp.elvera.framework.ui.AdvancedFileChooser;

class FileChooserListener implements ActionListener{
	

	/** 遺伝子情報が記載されたファイルのパス */
	final ReadOnlyTextField field;
			
	final DatabasePanel panel;
	
	FileChooserListener(DatabasePanel panel, ReadOnlyTextField field){
		this.panel = panel;
		this.field = field;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {

		// ファイルチューザの生成
		AdvancedFileChooser fc = new AdvancedFileChooser();

		// 選択モードの設定
		fc.setFileSelectionMode(AdvancedFileChooser.FILES_ONLY);

		// デフォルトフォルダの設定
		File file = new File(field.getText());
		// Only an existing regular file sets the start location. The placeholder space or a
		// missing path leaves the chooser at its default.
		if (file.exists() && file.isFile()) {
			fc.setCurrentDirectory(file);
		}

		// ダイアログの表示
		int state = fc.showOpenDialog(panel.window);

		// ファイルが選択された場合
		if(state == AdvancedFileChooser.APPROVE_OPTION) {

			// ボックスに表示
			File selectedFile = fc.getSelectedFile();
			// The field is updated before the worker starts, so it shows the new path whatever the
			// loading result.
			field.setText(selectedFile.getPath());

			new FilePathWorker(panel, selectedFile).execute();
		}
	}
}
