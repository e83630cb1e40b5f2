/*
 * Centred icon label, opaque so that a background set by an editor shows, that opens a format
 * information window for its model, owned by the main frame, on double-click.
 */
package jp.elvera.ui.datamanager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.model.FormatModel;
import jp.elvera.ui.datamanager.windows.FormatInformationWindow;

/**
 * Format Information を表すJLabelです．
 */
public class FormatInformationLabel extends JLabel {

	/**
	 * コンストラクタです．
	 *
	 */
	public FormatInformationLabel(final FormatModel model) {
		setOpaque(true);
		setIcon(UIManager.getIcon("subio.fileGeneralIcon"));
		setToolTipText("Format Information");
		setHorizontalAlignment(JLabel.CENTER);

		// A new window is built on each double-click, always for the model captured when the label
		// was constructed.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() >= 2) {
					final FormatInformationWindow window = new FormatInformationWindow(
							SubioPlatform.getInstance()
									.getMainFrame(), model);
					window.showWindow();
				}
			}
		});
	}
}
