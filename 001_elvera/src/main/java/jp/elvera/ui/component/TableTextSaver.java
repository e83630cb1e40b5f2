/*
 * Writes a prepared text string to a file the user picks in a save dialog. output opens a new
 * chooser and checks the chosen path with isValidFile. It then either writes and confirms, logs
 * the failure and warns, or reopens the dialog. Cancelling the dialog ends the process without
 * writing.
 */
package jp.elvera.ui.component;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.ui.AdvancedFileChooser;

/**
 * テーブル内のテキストファイルを保存するためのSave機能を提供するクラス。
 */
public class TableTextSaver {

	public TableTextSaver(Component owner, String data, String defaultFileName) {
		this.data = data;
		this.owner = owner;
		this.defaultFileName = defaultFileName;
	}

	/**
	 * テキストファイルの出力を行います。
	 * デフォルトのファイル選択を使用します。
	 */
	public void output() {
		output(null);
	}

	/**
	 * テキストファイルの出力を行います。
	 * 指定のディレクトリをファイル選択の初期値とします。
	 * <BR>
	 * このメソッドは内部で再帰的に呼び出されることがあります。
	 * @param directory ファイル選択の初期値
	 */
	private void output(File directory) {
		// A new chooser is built on every call, including the retry below, so no earlier selection
		// carries over.
		initFileChooser(directory);
		if(fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			if(isValidFile(selectedFile)) {
				try(var stream = new BufferedWriter(new FileWriter(fileChooser.getSelectedFile()))){
					stream.write(data);
					notifyCompletion();
				} catch (IOException e) {
					LOGGER.log(Level.WARNING, "Failed to save file: " + selectedFile.getPath(), e);
					showErrorMessage(selectedFile);
				}
			}else {
				// An invalid choice reopens the dialog in the original directory. Each rejection
				// adds one recursion level, and the recursion ends only on a valid file or a
				// cancel.
				output(directory);
			}
		}
	}

	/**
	 * ファイル選択肢を初期化します。
	 * ディレクトリが指定されていれば、
	 * ファイル選択ダイアログの初期値はそのディレクトリにします。
	 * @param directory ファイル選択ダイアログの初期値
	 */
	private void initFileChooser(File directory) {
		fileChooser = new AdvancedFileChooser();
		if(directory != null) {
			fileChooser.setCurrentDirectory(directory);
		}
		// Pre-fills the default file name in the chooser's current directory when the chooser has
		// no selection.
		if(fileChooser.getSelectedFile() == null) {
			fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), defaultFileName));
		}
	}

	/**
	 * ファイル選択で選択されたファイルが有効かどうか判定します
	 * @param selectedFile ファイル選択ダイアログで選択されたファイル
	 * @return ファイルが有効ならばtrue、そうでなければfalse
	 */
	private boolean isValidFile(File selectedFile) {
		boolean valid = true;

		// An existing directory is the only case marked invalid. A file that already exists
		// passes, and the write below then overwrites it.
		if (selectedFile.exists() && selectedFile.isDirectory()) {
			valid = false;
		} else {
			try {
				// Creates the file as a probe and deletes it only when this call created it, so an
				// existing file is left alone. Any exception is ignored and valid stays true, so
				// write errors surface later as an IOException.
				if (selectedFile.createNewFile()) {
					selectedFile.delete();
				}
			} catch (Exception ex) {
				// do nothing
			}
		}
		if (!valid) {
			JOptionPane.showMessageDialog(fileChooser,
					"The table could not be saved as \"" + selectedFile.getName() + "\".",
					fileChooser.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
		}
		return valid;
	}

	private void showErrorMessage(File selectedFile) {
		JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(owner),
				"The table could not be saved as \"" + selectedFile.getName() + "\".",
				"Error", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * 保存完了を通知します。
	 */
	private void notifyCompletion() {
		// Plays a completion sound, then shows a confirmation parented to the owner's window.
		Audio audio = new Audio();
		audio.loadAndPlayAudio("Sound/complete.wav");
		JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(owner),
				"Save completed.",
				"Save a text file",
				JOptionPane.INFORMATION_MESSAGE);
	}

	private final Component owner;
	private final String defaultFileName;
	private final String data;
	private AdvancedFileChooser fileChooser;
	private static final Logger LOGGER = Logger.getLogger(TableTextSaver.class.getName());
}
