package jp.elvera.ui.component;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Hides the component while resizes keep arriving and shows it again after a quiet spell. A timer
 * fires every 50 ms to check for that.
 */
public class HideComponentOnResizeHandler extends ComponentAdapter {
	private static final int SAMPLE_RATE = 50;// Timerの間隔はこのぐらいが無難か？要調査
	private static final int THRESHOLD = 500;// 変化のあった時間からのしきい値＠ミリsec(要調整)

	private final ActionListener handler;
	private final Component component;
	private Timer timer;

	private boolean wasVisible;
	private long now;
	private long last;

	public HideComponentOnResizeHandler(Component component) {
		super();
		this.component = component;
		this.handler = new TimerHandler();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Resize events from other components are ignored.
		if (!component.equals(e.getComponent())) {
			return;
		}
		// Hiding and restoring run later on the event thread and act only when at least THRESHOLD
		// ms have passed since the last start, stop or resize while the timer runs. Example: with
		// last at 1000, a resize at 1200 moves last to 1200, and the timer tick at 1700 restores
		// visibility. Because last starts at 0, the first resize always acts.
		now = System.currentTimeMillis();
		SwingUtilities.invokeLater(new StartRunnable());
	}

	private class TimerHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			now = System.currentTimeMillis();
			SwingUtilities.invokeLater(new StopRunnable());
		}
	}

	private void start() {
		if (timer != null) {
			last = System.currentTimeMillis();
			return;
		}
		if (!passedEnoughTime()) {
			return;
		}

		last = System.currentTimeMillis();
		// Visibility is remembered so stop shows the component again only if it was visible
		// before.
		wasVisible = component.isVisible();
		if (wasVisible) {
			component.setVisible(false);
		}

		this.timer = new Timer(SAMPLE_RATE, handler);
		timer.setRepeats(true);
		timer.start();
	}

	private void stop() {
		if (!passedEnoughTime()) {
			return;
		}
		stopTimerIfNotNull();

		last = System.currentTimeMillis();
		if (wasVisible) {
			component.setVisible(true);
		}
	}

	private boolean passedEnoughTime() {
		return THRESHOLD <= now - last;
	}

	private void stopTimerIfNotNull() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	private class StartRunnable implements Runnable {
		@Override
		public void run() {
			start();
		}
	}

	private class StopRunnable implements Runnable {
		@Override
		public void run() {
			stop();
		}
	}

}
