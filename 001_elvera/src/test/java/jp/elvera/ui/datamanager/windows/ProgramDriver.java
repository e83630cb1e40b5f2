package jp.elvera.ui.datamanager.windows;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import jp.elvera.Subio;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.ui.RegionPanel;
import jp.elvera.ui.analysis.setup.NormalizationProcess;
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
		DataManagerTestData.prepareWorkingFolder();
		SubioPlatform platform = SubioPlatform.getInstance();
		if (platform.getMainFrame() == null) {
			onEdt(() -> {
				ComponentUtilities.initLookAndFeels();
				for (String step : new String[] { "cleanTempDirectory", "startupPlatform" }) {
					Method method = Subio.class.getDeclaredMethod(step);
					method.setAccessible(true);
					method.invoke(null);
				}
				return null;
			});
		}
		return platform.getMainFrame();
	}

	/**
	 * Creates a series of the samples in the Create Series window, as the Samples panel opens it,
	 * and waits until the program has loaded it.
	 */
	public static ISeries createSeries(JFrame frame, String platformID, String[] sampleIDs, String name) throws Exception {
		return createSeries(frame, platformID, sampleIDs, name, null);
	}

	/**
	 * Creates a series as {@link #createSeries(JFrame, String, String[], String)} does, with the
	 * normalisation process of that label chosen in the window (null: the window's default).
	 */
	public static ISeries createSeries(JFrame frame, String platformID, String[] sampleIDs, String name, String normalization)
			throws Exception {
		onEdt(() -> {
			CreateSeries window = new CreateSeries(frame, platformID);
			window.setSampleIDs(sampleIDs);
			window.setFlagSets();
			if (normalization != null) {
				JComboBox<?> processes = find(window, JComboBox.class,
						c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof NormalizationProcess);
				processes.setSelectedIndex(index(processes.getModel(), normalization));
			}
			type(find(window, JTextField.class, t -> true), name);
			button(window, "Create").doClick();
			return null;
		});
		waitFor(() -> loaded(name) != null);
		return onEdt(() -> loaded(name));
	}

	private static ISeries loaded(String name) {
		return StreamSupport.stream(SubioPlatform.getInstance().getSeriesManager().spliterator(), false)
				.filter(s -> name.equals(s.getName())).findFirst().orElse(null);
	}

	/** Types a text as the user does, so that the window's key listeners check it. */
	public static void type(JTextField field, String text) {
		field.setText(text);
		KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a');
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyReleased(released);
		}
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
		waitFor(30, condition);
	}

	/** Waits (up to the seconds given, testing every 50 ms) until the condition holds on the event thread. */
	public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < seconds * 20; i++) {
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

	/** The components of the type in the container, at any depth, in the order that find meets them. */
	public static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type));
			}
		}
		return found;
	}

	public static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** The button of that tool tip (the tool bars' buttons show an icon only). */
	public static AbstractButton tip(Container container, String toolTip) {
		return find(container, AbstractButton.class, b -> toolTip.equals(b.getToolTipText()));
	}

	/** The index of the item whose text is that (the items' texts differ), or -1. */
	public static int index(ListModel<?> model, String text) {
		for (int i = 0; i < model.getSize(); i++) {
			if (text.equals(String.valueOf(model.getElementAt(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** The showing window of the class, or null. */
	public static <T extends Window> T showing(Class<T> type) {
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isShowing()) {
				return type.cast(window);
			}
		}
		return null;
	}

	/**
	 * Selects the region list of that name at the top of the region panel's tree, as a click on it
	 * does (on the event thread).
	 *
	 * @return the region that the platform's region manager has selected then
	 */
	public static IRegion selectRegion(RegionPanel panel, String name) {
		RegionItemTreeNode node = Collections.list(panel.getModel().getRegionTreeNode().children()).stream()
				.map(n -> (RegionItemTreeNode) n).filter(n -> name.equals(n.getName())).findFirst().get();
		find(panel, JTree.class, t -> true).setSelectionPath(new TreePath(node.getPath()));
		return SubioPlatform.getInstance().getRegionManager().getSelectedRegion();
	}

	/**
	 * Answers, from another thread, the next modal dialog: given a file, the next file chooser gets
	 * it and is approved; given null, the next message box gets its first option (OK / Yes).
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
						if (chooser != null && file != null) {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
							return true;
						}
						JOptionPane pane = find((Container) w, JOptionPane.class, p -> true);
						if (pane != null && file == null) {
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

	/** The item of the main window's View menu with the given text. */
	public static JCheckBoxMenuItem viewItem(JFrame frame, String text) {
		JMenu view = null;
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			if ("View".equals(frame.getJMenuBar().getMenu(i).getText())) {
				view = frame.getJMenuBar().getMenu(i);
			}
		}
		for (int i = 0; i < view.getItemCount(); i++) {
			if (view.getItem(i) != null && text.equals(view.getItem(i).getText())) {
				return (JCheckBoxMenuItem) view.getItem(i);
			}
		}
		throw new AssertionError(text);
	}
}
