package jp.elvera.framework.ui;

import jp.elvera.framework.ui.event.DisclosureEvent;

/**
 * Follows the collapse animation of a HorizontalDisclosurePane: the view panel keeps the animated
 * width while the pane is laid out again and is hidden at the end, and the disclosure listeners of the pane are told when
 * it starts and ends.
 */
final class HorizontalCollapseEffectListener extends DisclosureEffectListener {

	private final HorizontalDisclosurePane pane;

	HorizontalCollapseEffectListener(HorizontalDisclosurePane pane) {
		super(pane, DisclosureEvent.Type.COLLAPSE);
		this.pane = pane;
	}

	@Override
	void update() {
		keepAnimatedWidth(pane);
	}

	@Override
	void end() {
		// The panel gets back its own sizes, which the next expansion zooms to, and is hidden.
		restoreSizes(pane, true);
	}

	/**
	 * The view panel keeps its animated width while the pane is laid out again (collapse and expand).
	 */
	static void keepAnimatedWidth(HorizontalDisclosurePane pane) {
		pane.mainPanel.setPreferredSize(pane.mainPanel.getSize());
		pane.revalidate();
		pane.repaint();
	}

	/**
	 * At the end of the animation (collapse and expand) the view panel gets back its own sizes
	 * and, if hide, is hidden; the pane is laid out again.
	 */
	static void restoreSizes(HorizontalDisclosurePane pane, boolean hide) {
		pane.mainPanel.setPreferredSize(null);
		pane.mainPanel.setMinimumSize(null);
		pane.mainPanel.setMaximumSize(null);
		if (hide) {
			pane.mainPanel.setVisible(false);
		}
		pane.revalidate();
		pane.repaint();
	}
}
