package jp.elvera.framework.ui;

import jp.elvera.framework.ui.effect.Effect;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

/**
 * Follows the collapse animation of a HorizontalDisclosurePane: the view panel keeps the animated
 * width while the pane is laid out again and is hidden at the end, and the disclosure listeners of the pane are told when
 * it starts and ends.
 */
final class aw implements EffectListener {

	private final HorizontalDisclosurePane pane;

	aw(HorizontalDisclosurePane pane) {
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
		pane.mainPanel.setPreferredSize(pane.mainPanel.getSize());
		pane.revalidate();
		pane.repaint();
	}

	@Override
	public void effectEnd(EffectEvent e) {
		// The panel gets back its own sizes, which the next expansion zooms to, and is hidden.
		pane.mainPanel.setPreferredSize(null);
		pane.mainPanel.setMinimumSize(null);
		pane.mainPanel.setMaximumSize(null);
		pane.mainPanel.setVisible(false);
		pane.revalidate();
		pane.repaint();
		DisclosureEvent event = new DisclosureEvent(pane, DisclosureEvent.Type.COLLAPSE);
		for (DisclosureListener listener : pane.getListeners(DisclosureListener.class)) {
			listener.disclosureCollapsed(event);
		}
	}
}
