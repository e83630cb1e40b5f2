package jp.elvera.ui.datamanager.windows;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jp.elvera.Subio;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.ui.component.ComponentUtilities;

/**
 * Drives the program in the test's JVM (GUI: needs a display, e.g. xvfb-run): starts it as its
 * main class does, finds components, and answers the file choosers and message boxes that its
 * windows open.
 */
public final class ProgramDriver {

	private ProgramDriver() {
	}

	/** Starts the platform and its main window once, as the program's start does. */
	public static synchronized JFrame startProgram() throws Exception {
		DataManagerTestData.ensureConfig();
		SubioPlatform platform = SubioPlatform.getInstance();
		if (platform.getMainFrame() == null) {
			onEdt(() -> {
				ComponentUtilities.initLookAndFeels();
				Method startup = Subio.class.getDeclaredMethod("startupPlatform");
				startup.setAccessible(true);
				startup.invoke(null);
				return null;
			});
		}
		return platform.getMainFrame();
	}

	public static <T> T onEdt(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Waits (up to 30 s) until the condition holds on the event thread. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (onEdt(condition)) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> predicate) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && predicate.test((T) c)) {
				return (T) c;
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, predicate);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Answers, from another thread, the next modal dialog: a file chooser gets the file and is
	 * approved, a message box gets its first option (OK / Yes).
	 */
	public static Thread answerNextDialog(File file) {
		Thread thread = new Thread(() -> {
			try {
				waitFor(() -> {
					for (Window w : Window.getWindows()) {
						if (!(w instanceof Dialog) || !w.isShowing() || !((Dialog) w).isModal()) {
							continue;
						}
						JFileChooser chooser = find((Container) w, JFileChooser.class, c -> true);
						if (chooser != null) {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
							return true;
						}
						JOptionPane pane = find((Container) w, JOptionPane.class, p -> true);
						if (pane != null) {
							AbstractButton b = find(pane, AbstractButton.class, x -> true);
							b.doClick();
							return true;
						}
					}
					return false;
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		thread.start();
		return thread;
	}
}
