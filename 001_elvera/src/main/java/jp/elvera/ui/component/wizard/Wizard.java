package jp.elvera.ui.component.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * A dialog that leads through pages ({@link WizardPanelDescriptor}s) with Back, Next, Import and
 * Cancel buttons.
 * <ul>
 * <li>Next leaves the page (when its {@link WizardPanelDescriptor#aboutToHidePanel()} agrees) for
 * the page it names as next, and Import for the page it names for import; the page reached
 * remembers where it came from.</li>
 * <li>Back returns to that page.</li>
 * <li>Cancel, whose text turns to {@link #FINISH_TEXT} at the end, and the window's close box tell
 * the {@link WizardCancelListener}s and close the dialog.</li>
 * </ul>
 * On each page change the buttons are reset from the page (Back from {@link WizardPanelDescriptor#canBack()},
 * Next and Import from whether the page names a page for them), then the page's
 * {@link WizardPanelDescriptor#aboutToDisplayPanel()} may change them.
 */
public class Wizard {

	public static final String BACK_TEXT = "< Back";
	public static final String NEXT_TEXT = "Next >";
	public static final String IMPORT_TEXT = "Import";
	public static final String IMPORT_OPTION_TEXT = "Import Options >";
	public static final String CANCEL_TEXT = "Cancel";
	public static final String FINISH_TEXT = "Finish";

	private final JDialog dialog;

	private final CardLayout cardLayout = new CardLayout();

	private final JPanel cardPanel = new JPanel(cardLayout);

	private final JLabel pageTitleLabel = new JLabel(" ");

	private final JTextArea pageDescriptionArea = new JTextArea();

	private final JButton backButton = new JButton(BACK_TEXT);

	private final JButton nextButton = new JButton(NEXT_TEXT);

	private final JButton importButton = new JButton(IMPORT_TEXT);

	private final JButton cancelButton = new JButton(CANCEL_TEXT);

	private final WizardModel model = new WizardModel(backButton, nextButton, importButton, cancelButton);

	private final List<WizardCancelListener> cancelListeners = new CopyOnWriteArrayList<WizardCancelListener>();

	public Wizard() {
		this(null);
	}

	/**
	 * @param owner the frame that owns the dialog, or null
	 */
	public Wizard(Frame owner) {
		dialog = new JDialog(owner);
		initComponents();
	}

	private void initComponents() {
		JPanel headerPanel = new JPanel(new BorderLayout(0, 4));
		headerPanel.setBackground(Color.WHITE);
		headerPanel.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
		pageTitleLabel.setFont(pageTitleLabel.getFont().deriveFont(Font.BOLD));
		headerPanel.add(pageTitleLabel, BorderLayout.NORTH);
		pageDescriptionArea.setEditable(false);
		pageDescriptionArea.setLineWrap(true);
		pageDescriptionArea.setWrapStyleWord(true);
		pageDescriptionArea.setOpaque(false);
		headerPanel.add(pageDescriptionArea, BorderLayout.CENTER);

		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(headerPanel, BorderLayout.CENTER);
		northPanel.add(new JSeparator(), BorderLayout.SOUTH);

		JPanel buttonBox = new JPanel();
		buttonBox.setLayout(new BoxLayout(buttonBox, BoxLayout.X_AXIS));
		buttonBox.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(backButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(nextButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(importButton);
		buttonBox.add(Box.createHorizontalStrut(10));
		buttonBox.add(cancelButton);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(new JSeparator(), BorderLayout.NORTH);
		southPanel.add(buttonBox, BorderLayout.CENTER);

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(northPanel, BorderLayout.NORTH);
		dialog.getContentPane().add(cardPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(southPanel, BorderLayout.SOUTH);

		// The buttons start disabled until a page is shown.
		backButton.setEnabled(false);
		nextButton.setEnabled(false);
		importButton.setEnabled(false);
		backButton.addActionListener(e -> back());
		nextButton.addActionListener(e -> moveOn(model.getCurrentPanelDescriptor().getNextPanelDescriptor()));
		importButton.addActionListener(e -> moveOn(model.getCurrentPanelDescriptor().getImportPanelDescriptor()));
		cancelButton.addActionListener(e -> cancel());

		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	public WizardModel getModel() {
		return model;
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setPageTitle(String title) {
		pageTitleLabel.setText(title);
	}

	public void setPageDescriptionAreaVisible(boolean visible) {
		pageDescriptionArea.setVisible(visible);
	}

	/**
	 * Adds a page. The descriptor gets this wizard, and its component goes into the page area.
	 */
	public void registerWizardPanel(Object id, WizardPanelDescriptor descriptor) {
		descriptor.setWizard(this);
		cardPanel.add(descriptor.getPanelComponent(), id.toString());
		model.registerPanel(id, descriptor);
	}

	/**
	 * Shows the page of the given identifier. A different current page is asked first through
	 * {@link WizardPanelDescriptor#aboutToHidePanel()}.
	 *
	 * @return whether the page is now shown
	 */
	public boolean setCurrentPanel(Object id) {
		WizardPanelDescriptor current = model.getCurrentPanelDescriptor();
		WizardPanelDescriptor target = model.getPanelDescriptor(id);
		if (target == null) {
			return false;
		}
		if (current != null && current != target && !current.aboutToHidePanel()) {
			return false;
		}
		showPanel(id, target);
		return true;
	}

	private void showPanel(Object id, WizardPanelDescriptor target) {
		model.setCurrentPanel(target);
		model.setBackButtonEnabled(target.canBack());
		model.setNextButtonEnabled(target.getNextPanelDescriptor() != null);
		model.setImportButtonEnabled(target.getImportPanelDescriptor() != null);
		model.setNextButtonText(NEXT_TEXT);
		model.setCancelButtonText(CANCEL_TEXT);
		target.aboutToDisplayPanel();
		cardLayout.show(cardPanel, id.toString());
	}

	private void moveOn(Object id) {
		WizardPanelDescriptor current = model.getCurrentPanelDescriptor();
		if (id == null || !setCurrentPanel(id)) {
			return;
		}
		model.getCurrentPanelDescriptor().setBackPanelDescriptor(current.getPanelDescriptorIdentifier());
	}

	private void back() {
		Object id = model.getCurrentPanelDescriptor().getBackPanelDescriptor();
		WizardPanelDescriptor target = model.getPanelDescriptor(id);
		if (target != null) {
			showPanel(id, target);
		}
	}

	public void setBackButtonEnabled(boolean enabled) {
		model.setBackButtonEnabled(enabled);
	}

	public void setNextButtonEnabled(boolean enabled) {
		model.setNextButtonEnabled(enabled);
	}

	public void setImportButtonEnabled(boolean enabled) {
		model.setImportButtonEnabled(enabled);
	}

	public void addCancelListener(WizardCancelListener listener) {
		cancelListeners.add(listener);
	}

	/**
	 * Tells the cancel listeners and closes the dialog.
	 */
	public void cancel() {
		for (WizardCancelListener listener : cancelListeners) {
			listener.canceled();
		}
		dialog.dispose();
	}

	/**
	 * Shows the dialog and returns when it is closed.
	 */
	public void showModalDialog() {
		dialog.setModal(true);
		showDialog();
	}

	/**
	 * Shows the dialog and returns at once.
	 */
	public void showModalessDialog() {
		dialog.setModal(false);
		showDialog();
	}

	private void showDialog() {
		dialog.setSize(800, 600);
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}
}
