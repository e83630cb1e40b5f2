/*
 * Starts the arrange-pairs window with a new, empty parameter. It sets the system look and feel,
 * gives every default UI font the menu font's family, installs the framework defaults, and then
 * packs, centres and shows the window.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.UIManager;

import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsParameter;

/**
 * ウインドウ表示処理を実装した Runnable.
 */
final class WindowLauncher2 implements Runnable {

	// ウィンドウの生成・表示処理
	@Override
	public void run() {

		// Setting the default look and feel.
		try {
			UIManager.getInstalledLookAndFeels();
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {

			// On failure the stack trace is only printed, and the look and feel stays as it was.
			e.printStackTrace();
		}

		{
			Font menuFont = UIManager.getFont("Menu.font");
			Enumeration<Object> keys = UIManager.getDefaults().keys();
			while(keys.hasMoreElements()){
				Object key = keys.nextElement();
				Object value = UIManager.get(key);

				if(value instanceof Font){

					Font font = (Font)value;
					// Each font keeps its style and size and takes only the family; for example, a
					// bold 12-point font becomes the menu family in bold 12 point.
					font = new Font(menuFont.getName(), font.getStyle(), font.getSize());

					UIManager.put(key, font);
				}
			}
		}

		FrameworkComponentUtilities.installDefaults();

		// メインフレーム
		JFrame mainFrame = new JFrame();

		// ウインドウインスタンスの生成
		ArrangPairsWindow window = new ArrangPairsWindow(mainFrame, new FindMiRNATargetsParameter());

		// 各種表示設定の指定
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// ウインドウサイズを調整
		window.pack();

		// 位置をダイアログを画面中央に設定
		window.setLocationRelativeTo(null);

		// ウインドウを表示
		window.setVisible(true);
	}
}
