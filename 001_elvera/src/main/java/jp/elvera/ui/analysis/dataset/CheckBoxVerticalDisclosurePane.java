/*
 * Extends the disclosure pane so that a panel supplied by the caller, here a row of check boxes,
 * sits at the east side of its header, next to the title.
 */
package jp.elvera.ui.analysis.dataset;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import jp.elvera.framework.ui.VerticalDisclosurePane;

/**
 * データセットパネルのタイトル用のパネル
 *
 */
public class CheckBoxVerticalDisclosurePane extends VerticalDisclosurePane {

	private static final long serialVersionUID = 3142746477881047409L;

	public CheckBoxVerticalDisclosurePane(
		String title, JComponent view, JPanel addPanel) {
		super(title, view);
		headerPanel.add(addPanel, BorderLayout.EAST);
	}

}
