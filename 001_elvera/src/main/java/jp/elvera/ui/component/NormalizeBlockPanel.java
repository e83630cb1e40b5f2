/*
 * Builds a collapsible block panel that can be dragged within a ReorderablePane. The header label
 * is the drag handle, and the block always reports itself as selected.
 */
package jp.elvera.ui.component;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.border.SoftBevelBorder;

import jp.elvera.framework.ui.VerticalDisclosurePane;
import jp.elvera.ui.component.deprecated.ReorderablePane;

public class NormalizeBlockPanel extends VerticalDisclosurePane implements ReorderablePane.Element {
	/**
	 * コンストラクタ
	 * @param title タイトル
	 * @param view このパネルに表示する内容
	 */
	public NormalizeBlockPanel(String title, JComponent view) {
		super(title, view, false);
		// Uses Short.MAX_VALUE for both maximums so a layout can stretch the block in either
		// direction.
		setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		headerPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		// Caps the header's height at its preferred height so extra vertical space does not go to
		// the header. The main panel's maximum height below is set from the header's preferred
		// height too.
		headerPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, headerPanel.getPreferredSize().height));
		mainPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, headerPanel.getPreferredSize().height));
		mainPanel.setBackground(Color.WHITE);
		// The main panel is transparent, so its white background is not painted and this opaque
		// panel shows through.
		mainPanel.setOpaque(false);
		setOpaque(true);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public JComponent getHandleComponent() {
		return label;
	}

	@Override
	public boolean isSelected() {
		// Always true, and setSelected ignores its argument, so selection state never changes.
		return true;
	}

	@Override
	public void setSelected(boolean selected) {
		// do nothing.
	}
}
