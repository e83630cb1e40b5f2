package jp.elvera.framework.ui;

import jp.elvera.framework.ui.event.DisclosureEvent;

/**
 * Follows the expand animation of a VerticalDisclosurePane: the pane takes the height of its header
 * and of the animated main panel, and its disclosure listeners are told when the animation starts
 * and ends.
 */
final class VerticalExpandEffectListener extends DisclosureEffectListener {

	private final VerticalDisclosurePane pane;

	VerticalExpandEffectListener(VerticalDisclosurePane pane) {
		super(pane, DisclosureEvent.Type.EXPAND);
		this.pane = pane;
	}

	@Override
	void update() {
		VerticalCollapseEffectListener.setHeight(pane, pane.mainPanel.getHeight());
	}

	@Override
	void end() {
		pane.mainPanel.setMinimumSize(null);
		pane.mainPanel.setMaximumSize(null);
		pane.resetSize();
	}
}
