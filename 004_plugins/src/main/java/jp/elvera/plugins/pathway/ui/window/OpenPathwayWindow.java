/*
 * Modal dialog that shows the pathway tree of a series and hands back one pathway. The listeners
 * and actions are given the window itself and reach the series, tree and Open button through its
 * package-private fields. OpenPathwayTask stores the loaded pathway in pathway and disposes the
 * window. A caller reads the pathway through getPathway once setVisible(true) returns.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.SeriesItemTreeCellRenderer;

/**
 * Modal window listing the pathways of a series; Open (or a double-click) loads the chosen one,
 * which {@link #getPathway()} then returns.
 */
public class OpenPathwayWindow extends JDialog {

	final ISeries database;

	final JTree tree;

	final JButton openButton;

	/** The opened pathway; null until one is opened. */
	IPathway pathway;

	public OpenPathwayWindow(final Window owner, final ISeries series) {
		// Document modality blocks the owner's windows while this one is shown, and
		// setVisible(true) doesn't return until the dialog is hidden.
		super(owner, "Open Pathway", ModalityType.DOCUMENT_MODAL);
		this.database = series;
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setContentPane(content);

		tree = new JTree(new DefaultTreeModel(series.getPathwayTreeNode()));
		tree.setCellRenderer(new SeriesItemTreeCellRenderer());
		// Single selection keeps at most one node chosen for Open.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		tree.addTreeSelectionListener(new PathwayTreeSelectionListener(this));
		tree.addMouseListener(new PathwayDoubleClickListener(this));
		JScrollPane scrollPane = new JScrollPane(tree);
		// Sets the scroll pane's starting size before pack.
		scrollPane.setPreferredSize(new Dimension(300, 250));
		content.add(scrollPane, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		buttons.add(Box.createHorizontalGlue());
		openButton = new JButton(new OpenAction(this));
		buttons.add(openButton);
		buttons.add(new JButton(new CancelAction(this)));
		content.add(buttons, BorderLayout.SOUTH);
		// Enter anywhere in the dialog presses Open.
		getRootPane().setDefaultButton(openButton);
		pack();
	}

	/**
	 * @return the opened pathway, or null when the window was cancelled
	 */
	public IPathway getPathway() {
		// Stays null when the dialog closes before OpenPathwayTask stores a pathway.
		return pathway;
	}
}
