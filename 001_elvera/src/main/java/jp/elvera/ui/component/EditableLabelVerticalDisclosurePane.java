/*
 * Vertical disclosure pane whose header shows an EditableLabel. The overridden initializeHeader
 * places the label in the inherited header panel. setText keeps the inherited text field and the
 * label in step. The constructors only forward to the superclass, and main is a demo.
 */
package jp.elvera.ui.component;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.ui.VerticalDisclosurePane;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;

public class EditableLabelVerticalDisclosurePane extends VerticalDisclosurePane {

	private static final long serialVersionUID = -4878560503133124669L;

	private EditableLabel editableLabel;

	public EditableLabelVerticalDisclosurePane(final String title, final JComponent view,
			final boolean titleClickable) {
		super(title, view, titleClickable);
	}

	public EditableLabelVerticalDisclosurePane(final String title, final JComponent view) {
		super(title, view);
	}

	public EditableLabelVerticalDisclosurePane(final JComponent view) {
		super(view);
	}

	public EditableLabelVerticalDisclosurePane() {
		super();
	}

	/**
	 * Creates the label, adds it at the centre of the inherited header panel, then copies the
	 * inherited text into it so the label starts with that title.
	 */
	@Override
	protected void initializeHeader() {
		this.editableLabel = new EditableLabel();
		this.headerPanel.add(this.editableLabel, BorderLayout.CENTER);
		setText(this.text);
	}

	/**
	 * セッタ
	 *
	 * @param text
	 */
	@Override
	public void setText(final String text) {
		// Both the inherited field and the label take the new text; text typed into the label
		// later is not copied back to the field by this class.
		this.text = text;
		this.editableLabel.setText(text);
	}

	/**
	 * Demo with four panes built with the title-and-view, view-only and no-argument constructors,
	 * plus a listener on the first pane that prints each collapse and expand phase.
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (final Exception e) {
					e.printStackTrace();
				}

				final JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setTitle(VerticalDisclosurePane.class.getName());
				final JPanel container = new JPanel();
				frame.add(container);
				container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

				final VerticalDisclosurePane pane =
						new EditableLabelVerticalDisclosurePane("uaa", new JScrollPane(new JTree()));
				container.add(pane);

				// A second titled pane; only the first pane gets the disclosure listener below.
				container.add(
						new EditableLabelVerticalDisclosurePane("uii", new JScrollPane(new JTree())));
				container.add(new EditableLabelVerticalDisclosurePane(new JScrollPane(new JTree())));
				container.add(new EditableLabelVerticalDisclosurePane());


				frame.setSize(640, 480);
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);

				pane.addDisclosureListener(new DisclosureListener() {

					@Override
					public void disclosureCollapsed(final DisclosureEvent e) {
						System.out.println("collapsing is ended");
					}

					@Override
					public void disclosureCollapsing(final DisclosureEvent e) {
						System.out.println("collapsing is starting");

					}

					@Override
					public void disclosureExpanded(final DisclosureEvent e) {
						System.out.println("expanding is ended");

					}

					@Override
					public void disclosureExpanding(final DisclosureEvent e) {
						System.out.println("expanding is starting");

					}

				});
			}
		});
	}

}
