package jp.elvera.framework.ui;

import jp.elvera.framework.ui.event.DisclosureEvent;

/**
 * Follows the expand animation of a HorizontalDisclosurePane: the view panel keeps the animated
 * width while the pane is laid out again, and the disclosure listeners of the pane are told when
 * it starts and ends.
 */
final class HorizontalExpandEffectListener extends DisclosureEffectListener {

	private final HorizontalDisclosurePane pane;

	HorizontalExpandEffectListener(HorizontalDisclosurePane pane) {
		super(pane, DisclosureEvent.Type.EXPAND);
		this.pane = pane;
	}

	@Override
	void start() {
		pane.mainPanel.setVisible(true);
	}

	@Override
	void update() {
		HorizontalCollapseEffectListener.keepAnimatedWidth(pane);
	}

	@Override
	void end() {
		HorizontalCollapseEffectListener.restoreSizes(pane, false);
	}
}
