/*
 * Builds the toggle button that sets the current genome, showing the biological-table icon even
 * when disabled; the attached SelectOnClickListener re-selects it after each click, so clicking
 * never turns it off.
 */
package jp.elvera.plugins.common;

import java.awt.Insets;

import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class GenomicAnalysisUIUtils {

	public static JToggleButton createSetBiologicalTableToggleButton() {
		JToggleButton button = new JToggleButton("Set current Genome");
		button.setIcon(UIManager.getIcon("subio.biologicalTableIcon"));
		button.setDisabledIcon(UIManager.getIcon("subio.biologicalTableIcon"));
		button.setFocusable(false);
		button.putClientProperty("JButton.buttonType", "textured");
		button.setMargin(new Insets(0, 0, 0, 0));
		button.addActionListener(new SelectOnClickListener());
		button.setToolTipText("Set current Genome");

		return button;
	}

}
