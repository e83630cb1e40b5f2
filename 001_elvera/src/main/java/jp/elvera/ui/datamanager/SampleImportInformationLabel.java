/*
 * Shows a centred icon with a tooltip. When double-clicked, it opens a
 * SampleImportInformationWindow for the given info, owned by the main frame.
 */
package jp.elvera.ui.datamanager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.model.SampleImportInformation;
import jp.elvera.ui.datamanager.windows.SampleImportInformationWindow;

/**
 * Sample Import Informationを表すラベル。ダブルクリックで情報ウィンドウを開く。
 */
public class SampleImportInformationLabel extends JLabel {
	
	/**
	 * コンストラクタ。
	 * @param info 表示するサンプルのインポート情報
	 */
	public SampleImportInformationLabel(final SampleImportInformation info) {
		this.setOpaque(true);
		// UIManager returns null for an unset key, which leaves the label without an icon.
		this.setIcon(UIManager.getIcon("subio.fileGeneralIcon"));
		this.setToolTipText("Sample Import Information");
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Single clicks are ignored; a click count of two or more opens a new window each
				// time it fires.
				if (e.getClickCount() >= 2) {
					SubioPlatform subioPlatform = SubioPlatform.getInstance();
					SampleImportInformationWindow win = new SampleImportInformationWindow(subioPlatform.getMainFrame(), info);
					win.showWindow();
				}
			}
		});
	}
}
