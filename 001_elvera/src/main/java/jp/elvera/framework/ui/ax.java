package jp.elvera.framework.ui;

import jp.elvera.framework.ui.effect.Effect;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

/**
 * Follows the expand animation of a HorizontalDisclosurePane: the view panel keeps the animated
 * width while the pane is laid out again, and the disclosure listeners of the pane are told when
 * it starts and ends.
 */
final class ax implements EffectListener {

	private final HorizontalDisclosurePane pane;

	ax(HorizontalDisclosurePane pane) {
		this.pane = pane;
	}

	@Override
	public void effectStart(EffectEvent e) {
		pane.mainPanel.setVisible(true);
		DisclosureEvent event = new DisclosureEvent(pane, DisclosureEvent.Type.EXPAND);
		for (DisclosureListener listener : pane.getListeners(DisclosureListener.class)) {
			listener.disclosureExpanding(event);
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
		pane.mainPanel.setPreferredSize(null);
		pane.mainPanel.setMinimumSize(null);
		pane.mainPanel.setMaximumSize(null);
		pane.revalidate();
		pane.repaint();
		DisclosureEvent event = new DisclosureEvent(pane, DisclosureEvent.Type.EXPAND);
		for (DisclosureListener listener : pane.getListeners(DisclosureListener.class)) {
			listener.disclosureExpanded(event);
		}
	}
}
