package jp.elvera.framework.ui;

import java.awt.Dimension;
import java.awt.Insets;

import jp.elvera.framework.ui.event.DisclosureEvent;

/**
 * Follows the collapse animation of a VerticalDisclosurePane: the pane takes the height of its header
 * and of the animated main panel, and its disclosure listeners are told when the animation starts
 * and ends.
 */
final class VerticalCollapseEffectListener extends DisclosureEffectListener {

	private final VerticalDisclosurePane pane;

	VerticalCollapseEffectListener(VerticalDisclosurePane pane) {
		super(pane, DisclosureEvent.Type.COLLAPSE);
		this.pane = pane;
	}

	@Override
	void update() {
		setHeight(pane, pane.mainPanel.getHeight());
	}

	@Override
	void end() {
		setHeight(pane, 0);
	}

	/**
	 * The pane takes the height of its header and of the main panel's given height (collapse and
	 * expand).
	 */
	static void setHeight(VerticalDisclosurePane pane, int mainHeight) {
		Insets insets = pane.getInsets();
		int height = pane.headerPanel.getHeight() + mainHeight + insets.top + insets.bottom;
		pane.setMaximumSize(new Dimension(pane.getMaximumSize().width, height));
		pane.setMinimumSize(new Dimension(pane.getMinimumSize().width, height));
		pane.setPreferredSize(new Dimension(pane.getPreferredSize().width, height));
		pane.revalidate();
		pane.repaint();
	}
}
