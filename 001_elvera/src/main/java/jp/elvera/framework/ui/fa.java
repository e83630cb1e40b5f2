package jp.elvera.framework.ui;

import java.awt.Dimension;
import java.awt.Insets;

import jp.elvera.framework.ui.effect.Effect;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

/**
 * Follows the collapse animation of a VerticalDisclosurePane: the pane takes the height of its header
 * and of the animated main panel, and its disclosure listeners are told when the animation starts
 * and ends.
 */
final class fa implements EffectListener {

	private final VerticalDisclosurePane pane;

	fa(VerticalDisclosurePane pane) {
		this.pane = pane;
	}

	@Override
	public void effectStart(EffectEvent e) {
		DisclosureEvent event = new DisclosureEvent(pane, DisclosureEvent.Type.COLLAPSE);
		for (DisclosureListener listener : pane.getListeners(DisclosureListener.class)) {
			listener.disclosureCollapsing(event);
		}
	}

	@Override
	public void effectUpdate(EffectEvent e) {
		// The last update comes after effectEnd, when the effect no longer runs.
		if (!((Effect) e.getSource()).isRunning()) {
			return;
		}
		setHeight(pane.mainPanel.getHeight());
	}

	@Override
	public void effectEnd(EffectEvent e) {
		setHeight(0);
		DisclosureEvent event = new DisclosureEvent(pane, DisclosureEvent.Type.COLLAPSE);
		for (DisclosureListener listener : pane.getListeners(DisclosureListener.class)) {
			listener.disclosureCollapsed(event);
		}
	}

	private void setHeight(int mainHeight) {
		Insets insets = pane.getInsets();
		int height = pane.headerPanel.getHeight() + mainHeight + insets.top + insets.bottom;
		pane.setMaximumSize(new Dimension(pane.getMaximumSize().width, height));
		pane.setMinimumSize(new Dimension(pane.getMinimumSize().width, height));
		pane.setPreferredSize(new Dimension(pane.getPreferredSize().width, height));
		pane.revalidate();
		pane.repaint();
	}
}
