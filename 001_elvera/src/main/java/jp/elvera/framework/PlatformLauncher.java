package jp.elvera.framework;

import javax.swing.JFrame;

/**
 * Started by SubioPlatform.main on the event dispatch thread: starts the platform and shows its
 * main frame.
 */
final class PlatformLauncher implements Runnable {

	@Override
	public void run() {
		SubioPlatform platform = SubioPlatform.getInstance();
		platform.startup();
		JFrame frame = platform.getMainFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
