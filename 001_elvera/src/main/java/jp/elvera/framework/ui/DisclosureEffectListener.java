package jp.elvera.framework.ui;

import javax.swing.JComponent;

import jp.elvera.framework.ui.effect.Effect;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.framework.ui.event.EffectEvent;
import jp.elvera.framework.ui.event.EffectListener;

/**
 * Follows the collapse or expand animation of a disclosure pane: the disclosure listeners of the
 * pane are told when it starts and ends. The subclasses lay the pane out at the start, at each
 * update while the effect runs, and at the end.
 */
abstract class DisclosureEffectListener implements EffectListener {

	private final JComponent pane;
	private final DisclosureEvent.Type type;

	DisclosureEffectListener(JComponent pane, DisclosureEvent.Type type) {
		this.pane = pane;
		this.type = type;
	}

	/**
	 * Lays the pane out before its listeners hear of the start; nothing by default.
	 */
	void start() {
	}

	/**
	 * Lays the pane out at an update of the running effect.
	 */
	abstract void update();

	/**
	 * Lays the pane out before its listeners hear of the end.
	 */
	abstract void end();

	@Override
	public void effectStart(EffectEvent e) {
		start();
		fire(false);
	}

	@Override
	public void effectUpdate(EffectEvent e) {
		// The last update comes after effectEnd, when the effect no longer runs.
		if (!((Effect) e.getSource()).isRunning()) {
			return;
		}
		update();
	}

	@Override
	public void effectEnd(EffectEvent e) {
		end();
		fire(true);
	}

	/**
	 * Tells the disclosure listeners of the pane that the effect starts or (ended) has ended.
	 */
	private void fire(boolean ended) {
		DisclosureEvent event = new DisclosureEvent(pane, type);
		for (DisclosureListener listener : pane.getListeners(DisclosureListener.class)) {
			if (type == DisclosureEvent.Type.COLLAPSE) {
				if (ended) {
					listener.disclosureCollapsed(event);
				} else {
					listener.disclosureCollapsing(event);
				}
			} else if (ended) {
				listener.disclosureExpanded(event);
			} else {
				listener.disclosureExpanding(event);
			}
		}
	}
}
