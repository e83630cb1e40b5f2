/*
 * Writes the overview panel's current miRNA-Target pairs to a tab-separated text file off the
 * event thread, then reports the result in a dialog. The constructor shows the mouse interceptor
 * and done hides it, so the window takes no mouse input during the export. doInBackground throws
 * on failure, and done gets that exception back through get to choose the message and the log
 * level.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.plugins.findmirnatargets.MiRNAGenePair;

/** 
 * miRNA-Target ペアの一覧をファイルに保存するときに使用する{@link SwingWorker}
 */
class ExportPairsWorker extends SwingWorker<Void, Void> {

	final FindMiRNATargetsOverviewPanel panel;

	private File file;

	ExportPairsWorker(FindMiRNATargetsOverviewPanel panel, File file) {
		this.panel = panel;
		this.file = file;
		FrameworkComponentUtilities.showMouseInterceptor(panel.window);
	}

	@Override
	protected Void doInBackground() throws Exception {

		// An invalid name is rejected before the file is opened, so nothing is created or overwritten.
		if (!AdvancedFileChooser.isValidPathComponentName(file.getName())) {
			throw new IOException("Invalid file name: " + file.getName());
		}

		// miRNA-Target ペアを取得
		MiRNAGenePair[] miRNAGenePairs = panel.parameter.getMiRNAGenePairs();

		// miRNA-Target ペアを保存する BufferedWriter を構築
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));

		// The writer is created before the try block, so if opening fails there is nothing to
		// close. Once the file is open, finally closes it even if a write throws.
		try {
			// Field 情報の出力
			writer.write("miRNA" + "\t" + "Target");
			writer.newLine();

			// miRNA-Target ペアの情報を出力
			for (MiRNAGenePair pair : miRNAGenePairs) {
				writer.write(pair.getMiRNAName() + "\t" + pair.getGeneName());
				writer.newLine();
			}

			writer.flush();

		} finally {
			// BufferedWriter のクローズ処理
			writer.close();
		}

		return null;
	}

	@Override
	public void done() {

		// 処理状態の取得と例外の有無を調べる
		String message = null;
		try {
			// get rethrows a failure from doInBackground wrapped in an ExecutionException, so
			// reaching showSuccessDialog means every row was written and flushed.
			this.get();

			showSuccessDialog();

		} catch (InterruptedException e) {
			message = "Exporting \"" + file.getName() + "\" was canceled.";
			FindMiRNATargetsOverviewPanel.logger.log(Level.WARNING, "Failed to save regions.", e);
			showFailureDialog(message);

		} catch (ExecutionException e) {
			message = "The miRNA-Target pairs could not be saved as \"" + file.getName() + "\".";
			FindMiRNATargetsOverviewPanel.logger.log(Level.SEVERE, message, e);
			// Logs the underlying cause on its own, such as the IOException thrown for an invalid
			// name.
			FindMiRNATargetsOverviewPanel.logger.log(Level.SEVERE, "", e.getCause());
			showFailureDialog(message);
		}

		// Runs after either outcome, removing the interceptor that the constructor showed.
		FrameworkComponentUtilities.hideMouseInterceptor();
	}

	// 保存の失敗を表すダイアログを表示するメソッド
	private void showFailureDialog(String message) {
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(panel.window, message, "", JOptionPane.WARNING_MESSAGE);
	}

	// 保存の成功を表すダイアログを表示するメソッド
	private void showSuccessDialog() {
		new Audio().loadAndPlayAudio("Sound/complete.wav");
		JOptionPane.showMessageDialog(panel.window, "Saving \"" + file.getName() + "\" was finished successfully.", "", JOptionPane.INFORMATION_MESSAGE);
	}
}
