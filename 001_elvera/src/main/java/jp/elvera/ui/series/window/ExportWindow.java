/*
 * Creates a document-modal "Export" dialog with Profile, Pathway and Tree tabs, each holding its
 * own exporter panel. Every tab starts disabled and is enabled only when a depth-first scan of the
 * selected series finds a node of the matching kind. showWindow sizes, centres and shows the
 * dialog.
 */
package jp.elvera.ui.series.window;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * Export Window.
 */
public class ExportWindow extends JDialog {

	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(ExportWindow.class.getName());

	/** Title of this frame */
	private static final String FRAME_TITLE = "Export";

	/**
	 * Instantiates a new export window.
	 * @param owner the owner
	 */
	public ExportWindow(final Frame owner) {
		super(owner, FRAME_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
	}

	/*
	 * (non Javadoc)
	 * @see javax.swing.JDialog#dialogInit()
	 */
	@Override
	protected void dialogInit() {
		// JDialog's constructor calls dialogInit, so the tabs are built before ExportWindow's
		// constructor body finishes.
		super.dialogInit();

		final JTabbedPane tabbedPane = new JTabbedPane();
		add(tabbedPane);
		tabbedPane.add("Profile", new ExportProfile(this));
		tabbedPane.add("Pathway", new PathwayExporter(this));
		tabbedPane.add("Tree", new TreeExporter(this));
		// The scans below re-enable tabs by the fixed indexes 0, 1 and 2, which must match the
		// order the tabs were added above.
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			tabbedPane.setEnabledAt(i, false);
		}

		// With no selected series, all three tabs remain disabled.
		final ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
		if (series != null) {
			Enumeration<?> e = series.getProfileTreeNode().depthFirstEnumeration();
			while (e.hasMoreElements()) {
				final SeriesItemTreeNode treeNode = (SeriesItemTreeNode) e.nextElement();
				if (SeriesItemTreeNode.Kind.PROFILE == treeNode.getKind()) {
					tabbedPane.setEnabledAt(0, true);
					break;
				}
			}
			e = series.getPathwayTreeNode().depthFirstEnumeration();
			while (e.hasMoreElements()) {
				final SeriesItemTreeNode treeNode = (SeriesItemTreeNode) e.nextElement();
				if (SeriesItemTreeNode.Kind.PATHWAY == treeNode.getKind()) {
					tabbedPane.setEnabledAt(1, true);
					break;
				}
			}
			e = series.getDatasetTreeNode().depthFirstEnumeration();
			// For each DATASET node, the tree hierarchy for its ID is searched; the first node
			// that isKindOfTree enables the Tree tab, and the labelled break ends both loops.
			loop: while (e.hasMoreElements()) {
				final SeriesItemTreeNode tn = (SeriesItemTreeNode) e.nextElement();
				if (SeriesItemTreeNode.Kind.DATASET == tn.getKind()) {
					final Enumeration<?> e2 = series.getTreeTreeNode(tn.getID()).depthFirstEnumeration();
					while (e2.hasMoreElements()) {
						final SeriesItemTreeNode treeNode = (SeriesItemTreeNode) e2.nextElement();
						if (treeNode.isKindOfTree()) {
							tabbedPane.setEnabledAt(2, true);
							break loop;
						}
					}
				}
			}
		}

		// Makes the Escape key close the dialog.
		installListeners();
	}

	/**
	 * Installs listeners to this window
	 */
	private void installListeners() {
		/* escape key */
		FrameworkComponentUtilities.makeClosableWithEscapeKey(this);
	}

	/**
	 * Displays the window.
	 */
	public void showWindow() {
		setSize(350, 400);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * The Entry Point of this Process.
	 * @param args command line arguments.
	 */
	public static void main(final String[] args) {
		// Standalone launch with no owner, sized 350x350 instead of the 350x400 that showWindow
		// uses.
		final ExportWindow frame = new ExportWindow(null);
		frame.setSize(350, 350);
		frame.setVisible(true);
	}
}
