/*
 * Modal dialog that lists the platform's plug-ins and lets the user view, activate and renew their
 * licenses, open a purchase page and open plug-in preferences. The constructor builds a split
 * pane, with the plug-in list on the left and a read-only detail form on the right, then fills the
 * list from the platform's plug-in manager. Each settled selection calls display(), which
 * refreshes the form and enables the buttons from the selected plug-in's information and license.
 * Button listeners call purchase(), activate() or showPreferences(). A successful activation ends
 * the whole process, so the user must restart.
 */
package jp.elvera.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.exception.ActivationFailedException;
import jp.elvera.framework.license.ActivationManager;
import jp.elvera.framework.plugin.DefaultPluginManager;
import jp.elvera.framework.plugin.IPluginLoader;
import jp.elvera.framework.plugin.IPluginManager;
import jp.elvera.framework.plugin.PluginInformation;
import jp.elvera.framework.plugin.PluginLicense;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.ui.component.HyperLinkPane;

@SuppressWarnings("serial")
public class ManagePluginsWindow extends JDialog {

	/**
	 * Used only to record a failed write of the activation log file.
	 */
	private static final Logger LOGGER = Logger.getLogger(ManagePluginsWindow.class.getName());

	private static final String DIALOG_TITLE = "Manage Plug-ins";

	/**
	 * Detail-form widgets that display() refreshes for each selection; the serial number field is
	 * the only one left editable.
	 */
	private JTextField providerTextField;
	private JTextComponent descriptionPane;
	private JTextField expiryDateTextField;
	private JTextField serialNumberTextField;
	private JButton activateButton;
	private JList pluginList;
	private JButton preferencesButton;
	private JButton purchaseButton;

	/**
	 * Document-modal, so setVisible(true) blocks the caller until the dialog is hidden or
	 * disposed. initialize() must run first so the list, form and first selection exist before the
	 * dialog is sized and shown.
	 */
	public ManagePluginsWindow(JFrame owner) {
		super(owner, DIALOG_TITLE, ModalityType.DOCUMENT_MODAL);

		initialize();

		setSize(640, 360);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	private void initialize() {
		setLayout(new BorderLayout());

		// The divider is one pixel wide; its position is computed once the list model is filled.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		add(splitPane, BorderLayout.CENTER);
		splitPane.setDividerSize(1);

		pluginList = new JList();
		splitPane.setLeftComponent(new JScrollPane(pluginList));
		pluginList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pluginList.setCellRenderer(new PluginListCellRenderer());
		// The listener is registered before the model is set, so the later setSelectedIndex(0)
		// already fills the form.
		pluginList.getSelectionModel().addListSelectionListener(new PluginSelectionListener());

		JPanel detailPanel = new JPanel();
		splitPane.setRightComponent(detailPanel);
		detailPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		final JLabel providerLabel = new JLabel("Provider");
		providerTextField = new JTextField();
		providerTextField.setEditable(false);
		providerTextField.setOpaque(false);

		final JLabel descriptionLabel = new JLabel("Description");
		descriptionPane = new HyperLinkPane();
		descriptionPane.putClientProperty(
				JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

		descriptionPane.setOpaque(false);  // 編集不可の場合背景色を消す
		descriptionPane.setEditable(false);
		descriptionPane.setBorder(null);
		JScrollPane descriptionScrollPane = new JScrollPane(descriptionPane);
		descriptionScrollPane.setOpaque(false);
		descriptionScrollPane.getViewport().setOpaque(false);

		purchaseButton = new JButton("Purchase");
		purchaseButton.setEnabled(false);
		purchaseButton.addActionListener(new PurchaseActionListener());

		final JLabel expiryDateLabel = new JLabel("Expiry Date");
		expiryDateTextField = new JTextField();
		expiryDateTextField.setOpaque(false);
		expiryDateTextField.setEditable(false);

		final JLabel serialNumberLabel = new JLabel("Serial Number");
		serialNumberTextField = new JTextField();

		activateButton = new JButton("Activate");
		activateButton.setEnabled(false);
		activateButton.addActionListener(new ActivateActionListener());

		preferencesButton = new JButton("Preferences...");
		preferencesButton.setEnabled(false);
		preferencesButton.addActionListener(new PreferencesActionListener());

		// The Purchase and Activate buttons take the Preferences button's preferred size as their
		// minimum, so all three buttons keep the same width.
		Dimension preferredSize = preferencesButton.getPreferredSize();
		purchaseButton.setMinimumSize(preferredSize);
		activateButton.setMinimumSize(preferredSize);

		// The read-only fields get an empty border equal to the editable serial field's insets, so
		// their text lines up with it without drawing a box. The description scroll pane copies
		// only the left and right insets.
		Insets insets = serialNumberTextField.getInsets();
		Border border = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
		providerTextField.setBorder(border);
		descriptionScrollPane.setBorder(BorderFactory.createEmptyBorder(0, insets.left, 0, insets.right));
		expiryDateTextField.setBorder(border);

		// レイアウト
		GroupLayout layout = new GroupLayout(detailPanel);
		detailPanel.setLayout(layout);

		// Horizontally there are two columns 10 pixels apart: right-aligned labels, then the
		// fields. Purchase and Preferences sit at the trailing edge, and the serial field shares
		// its row with Activate.
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
				.addComponent(providerLabel)
				.addComponent(descriptionLabel)
				.addComponent(expiryDateLabel)
				.addComponent(serialNumberLabel));
		hGroup.addGap(10);
		hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(providerTextField)
				.addComponent(descriptionScrollPane)
				.addComponent(purchaseButton, GroupLayout.Alignment.TRAILING)
				.addComponent(expiryDateTextField)
				.addGroup(layout.createSequentialGroup()
						.addComponent(serialNumberTextField).addComponent(activateButton))
				.addComponent(preferencesButton, GroupLayout.Alignment.TRAILING));
		layout.setHorizontalGroup(hGroup);

		// Vertically, each label sits on the baseline of its field. Purchase and Preferences take
		// rows of their own, below the description and below the serial row.
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(providerLabel)
				.addComponent(providerTextField));
		vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(descriptionLabel)
				.addComponent(descriptionScrollPane));
		vGroup.addComponent(purchaseButton);
		vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(expiryDateLabel)
				.addComponent(expiryDateTextField));
		vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(serialNumberLabel)
				.addComponent(serialNumberTextField)
				.addComponent(activateButton));
		vGroup.addComponent(preferencesButton);
		layout.setVerticalGroup(vGroup);

		final Action disposeAction = new DisposeAction();

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		add(buttonPanel, BorderLayout.SOUTH);

		JButton closeButton = new JButton("Close");
		// The Close button is sized like Preferences, so the bottom button matches the form's
		// buttons.
		closeButton.setPreferredSize(preferencesButton.getPreferredSize());
		buttonPanel.add(closeButton);
		closeButton.addActionListener(disposeAction);

		FrameworkComponentUtilities.makeClosableWithEscapeKey(this);

		// The list holds the IPluginLoader objects themselves, in the manager's iteration order.
		// PluginListCellRenderer turns each into its label, and getSelectedPlugin() casts it back.
		DefaultListModel listModel = new DefaultListModel();

		IPluginManager pluginManager = SubioPlatform.getInstance().getPluginManager();

		for (IPluginLoader pluginLoader : pluginManager) {
			listModel.addElement(pluginLoader);
		}

		pluginList.setModel(listModel);

		// With no plug-ins, nothing is selected, so display() never runs and every action button
		// stays disabled.
		if (!listModel.isEmpty()) {
			pluginList.setSelectedIndex(0);
		}

		// Done after the model is set, so the scroll pane's preferred width reflects the longest
		// plug-in label. The scroll pane's left and right insets are added so the divider does not
		// clip it.
		JComponent listScrollPane = (JComponent)splitPane.getLeftComponent();
		Insets margin = listScrollPane.getInsets();
		splitPane.setDividerLocation(listScrollPane.getPreferredSize().width + margin.left + margin.right);

		// ウィンドウがアクティブになったらFocusをSerial Numberに移す
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowLostFocus(WindowEvent e) {}

			@Override
			public void windowGainedFocus(WindowEvent e) {
				// Runs each time the window regains focus, not only the first time, so returning
				// to the dialog always puts the caret in the serial field.
				serialNumberTextField.requestFocusInWindow();
			}
		});
	}

	/**
	 * Returns null when nothing is selected; callers cast the stored element with no further
	 * check.
	 */
	private IPluginLoader getSelectedPlugin() {
		return (IPluginLoader)pluginList.getSelectedValue();
	}

	/**
	 * Looks up information and license by the loader's ID through the DefaultPluginManager, then
	 * fills the form. The expiry is stored in seconds, and a zero expiry means none is set.
	 */
	private void display() {
		IPluginLoader pluginLoader = getSelectedPlugin();

		String id = pluginLoader.getID();

		DefaultPluginManager pluginManager = (DefaultPluginManager)SubioPlatform.getInstance().getPluginManager();

		PluginInformation pluginInformation = pluginManager.getPluginInformation(id);

		providerTextField.setText(pluginInformation.getProviderName());
		descriptionPane.setText(pluginInformation.getDescription());
		descriptionPane.setCaretPosition(0);

		// Purchase is possible only when the plug-in has a non-empty page address; purchase()
		// checks this again.
		purchaseButton.setEnabled(!pluginInformation.getPluginsPage().isEmpty());

		PluginLicense pluginLicense = pluginManager.getPluginLicense(id);
		boolean licensed = pluginLicense.getLicensed();

		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		long expiryTime = pluginLicense.getExpiryTime();

		Calendar expiryCalendar = Calendar.getInstance();
		// Seconds to milliseconds: an expiry of 1,700,000 seconds becomes 1,700,000,000 ms.
		expiryCalendar.setTimeInMillis(expiryTime * 1000);
		expiryDateTextField.setText(licensed && expiryTime > 0 ?	dateFormat.format(expiryCalendar.getTime()) : "n/a");

		// The current time is cut to whole seconds, to match the expiry's precision, and then
		// moved one month ahead. If the license expires in 20 days, that point lies after the
		// expiry, so warning is true and the date shows in red. An unlicensed plug-in is also red.
		// An expiry of zero puts the calendar at the epoch, so warning is true then as well.
		Calendar nextMonthCalendar = Calendar.getInstance();
		nextMonthCalendar.setTimeInMillis(System.currentTimeMillis() / 1000 * 1000);
		nextMonthCalendar.add(Calendar.MONTH, 1);

		boolean warning = nextMonthCalendar.after(expiryCalendar);
		expiryDateTextField.setForeground(licensed && !warning ? Color.BLACK : Color.RED);

		// An unlicensed plug-in shows an empty serial field ready for input, rather than a stale
		// number from the previous selection.
		serialNumberTextField.setText(licensed ? pluginLicense.getSerialNumber() : "");

		// Activation is always offered once a plug-in is shown. activate() decides between a first
		// activation and a renewal.
		activateButton.setEnabled(true);

		// プラグインがライセンス済みでPreferenceを持っている場合は設定可能
		preferencesButton.setEnabled(licensed && pluginLoader.getPreference() != null);
	}

	/**
	 * Opens the plug-in's page in the system browser. If the desktop is not supported, it silently
	 * does nothing. Browser and URI errors are printed, not shown to the user.
	 */
	private void purchase() {
		IPluginLoader pluginLoader = getSelectedPlugin();

		DefaultPluginManager pluginManager = (DefaultPluginManager)SubioPlatform.getInstance().getPluginManager();

		PluginInformation pluginInformation = pluginManager.getPluginInformation(pluginLoader.getID());

		String pluginsPage = pluginInformation.getPluginsPage();

		if (!pluginsPage.isEmpty() && Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(new URI(pluginsPage));
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (URISyntaxException use) {
				use.printStackTrace();
			}
		}
	}

	/**
	 * Checks run from cheapest to most specific: length, then whether the serial belongs to the
	 * selected plug-in, then, for an already-licensed plug-in, the renewal rules. Each rejection
	 * warns, reselects the serial text and returns without contacting activation.
	 */
	private void activate() {
		// The trimmed value is written back, so the user sees exactly what was checked.
		String newSerialNumber = serialNumberTextField.getText().trim();
		serialNumberTextField.setText(newSerialNumber);

		if (!ActivationManager.isValidSerialNumberLength(newSerialNumber)) {
			final String message =
					"Wrong length of Serial Number.\n" +
					"Please confirm your Serial Number and try again.";
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.WARNING_MESSAGE);
			serialNumberTextField.requestFocusInWindow();
			serialNumberTextField.selectAll();
			return;
		}

		IPluginLoader pluginLoader = getSelectedPlugin();
		final String pluginID = pluginLoader.getID();

		if (!ActivationManager.isValidSerialNumber(pluginID, newSerialNumber)) {
			final String message =
					"This Serial Number is not for the selected plug-in.\n" +
					"Please confirm your Serial Number and try again.";
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.WARNING_MESSAGE);
			serialNumberTextField.requestFocusInWindow();
			serialNumberTextField.selectAll();
			return;
		}

		// success is set only after an activation call returns normally. The finally block then
		// shows the success message and exits the process. Early returns and caught failures leave
		// it false, so the dialog stays open.
		boolean success = false;
		try {
			final String pluginName = pluginLoader.getName();

			DefaultPluginManager pluginManager = (DefaultPluginManager)SubioPlatform.getInstance().getPluginManager();

			PluginLicense pluginLicense = pluginManager.getPluginLicense(pluginID);
			if (pluginLicense.getLicensed()) {
				// すでに有効なライセンスがある場合は、ライセンス継続
				// ライセンス継続時に使用できるのはStandard Serial Numberのみ
				if (ActivationManager.isTrialLicense(newSerialNumber)) {
					final String message = "You cannot renew standard license by trial serial number.";
					JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.WARNING_MESSAGE);
					serialNumberTextField.requestFocusInWindow();
					serialNumberTextField.selectAll();
					return;
				}

				final String currentSerialNumber = pluginLicense.getSerialNumber();

				// Re-entering the current serial does nothing and shows no message.
				if (newSerialNumber.equals(currentSerialNumber)) {
					return;
				}

				// The new expiry shown for confirmation is the current expiry plus 30 days for a
				// 30-day serial, or plus one year otherwise. For example, a current expiry one
				// year ahead is shown as two years ahead. The date is only displayed; renewal
				// itself receives the old and new serials. Cancelling the confirmation leaves
				// success false.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(pluginLicense.getExpiryTime() * 1000);
				if (ActivationManager.is30DaysLicense(newSerialNumber)) {
					calendar.add(Calendar.DAY_OF_MONTH, 30);
				} else {
					calendar.add(Calendar.YEAR, 1);
				}

				if (JOptionPane.showConfirmDialog(this,
						"Are you sure to renew license on this computer?\n" +
						"(Expiring on " + DateFormat.getDateInstance(DateFormat.LONG).format(calendar.getTime()) + ")",
						"Are you sure?",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
					ActivationManager.runRenewalActivation(pluginID, pluginName, currentSerialNumber, newSerialNumber);
					success = true;
				}
			} else {
				// ライセンスがない場合は、新規ライセンス有効化 (Activation)
				ActivationManager.runInitialActivation(pluginID, pluginName, newSerialNumber);
				success = true;
			}
		} catch (ActivationFailedException afe) {
			// Failures that can be logged first show an explanation, then let the user save a log
			// file. Other failures show the exception's own message.
			if (afe.canSaveLog()) {
				JOptionPane.showMessageDialog(this,
						"An error has occurred on Activation.\n" +
						"Please click OK button and send the generated file to support desk (support@vendor.example).\n" +
						"We are sorry for inconvenience and appreciate your corporation.",
						"An Error Has Occurred.",
						JOptionPane.ERROR_MESSAGE);
				saveActivationLog(afe);
			} else {
				JOptionPane.showMessageDialog(this,
						afe.getMessage(),
						"An Error Has Occurred.",
						JOptionPane.ERROR_MESSAGE);
			}
			return;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this,
					ex.getMessage(),
					"An Error Has Occurred.",
					JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			if (success) {
				JOptionPane.showMessageDialog(this,
						"You have successfully activated " + pluginLoader.getLabel() + ".\n" +
						"Please restart Subio Platform.");
				// Ends the whole application, not just the dialog, after the success message is
				// dismissed.
				System.exit(0);
			}
		}
	}

	private void showPreferences() {
		// The window is created with the dialog's owner and the plug-in's label. The button is
		// enabled only for a licensed plug-in with a non-null preference, so a selection exists
		// here.
		new PreferenceWindow(getOwner(), getSelectedPlugin().getLabel());
	}

	private class PluginSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Skips intermediate events while a selection is still changing, so display() runs
			// once per settled selection.
			if (e.getValueIsAdjusting()) {
				return;
			}

			display();
		}

	}

	private class PurchaseActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			purchase();
		}

	}

	private class ActivateActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			activate();
		}

	}

	private class PreferencesActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			showPreferences();
		}

	}

	private class DisposeAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}

	}

	/**
	 * One JLabel is reused for every cell and reconfigured on each call, which Swing allows
	 * because the renderer's component is only painted, never kept.
	 */
	private static class PluginListCellRenderer implements ListCellRenderer {

		private final JLabel label;

		public PluginListCellRenderer() {
			label = new JLabel();
			label.setOpaque(true);
			label.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
		}

		@Override
		public Component getListCellRendererComponent(final JList list, Object value, final int index, boolean isSelected, boolean cellHasFocus) {

			// The colours are reset on every call; without this, a reused label would keep the
			// previous cell's selection colours.
			if (isSelected) {
				label.setBackground(list.getSelectionBackground());
				label.setForeground(list.getSelectionForeground());
			} else {
				label.setBackground(list.getBackground());
				label.setForeground(list.getForeground());
			}

			if (cellHasFocus) {
				label.requestFocusInWindow();
			}

			// Loaders show their getLabel(), null shows an empty cell, and any other object falls
			// back to toString().
			if (value == null) {
				label.setText("");
			} else if (value instanceof IPluginLoader) {
				IPluginLoader pluginLoader = (IPluginLoader)value;
				label.setText(pluginLoader.getLabel());
			} else {
				label.setText(value.toString());
			}

			return label;
		}

	}

	/**
	 * Writes three key=value lines (action URL, error code, activation data), separated by the
	 * system line separator, into a .log file the user picks. The default name is placed in the
	 * chooser's current directory. The bytes use the platform's default charset.
	 */
	private void saveActivationLog(ActivationFailedException afe) {
		String lineSeparator = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		sb.append("action_url=").append(afe.getActionURL()).append(lineSeparator);
		sb.append("error_code=").append(afe.getErrorCode()).append(lineSeparator);
		sb.append("activation_data=").append(afe.getKeyString()).append(lineSeparator);
		
		AdvancedFileChooser fileChooser = new AdvancedFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Activation Log(*.log)", "log");
		fileChooser.setFileFilter(filter);
		fileChooser.setExtensionFilterRequiredOnSaving(filter);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), "subio_activation_error.log"));

		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File saveFile = fileChooser.getSelectedFile();
			
			// If the chosen name cannot be created, the method warns and calls itself, reopening
			// the chooser until the user saves or cancels. Cancelling writes nothing.
			try {
				saveFile.createNewFile();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(fileChooser, "The file name is not valid.", fileChooser.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
				saveActivationLog(afe);
				return;
			}

			// The stream is closed in finally, so a failed write still releases the file. A write
			// failure is both logged and shown to the user.
			OutputStream out = null;
			try {
				out = new FileOutputStream(saveFile);
				out.write(sb.toString().getBytes());
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Failed to save file: " + saveFile.getPath(), e);
				JOptionPane.showMessageDialog(this, "The activation error log could not be saved as \"" + saveFile.getName() + "\".", "Error", JOptionPane.WARNING_MESSAGE);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Hides the dialog before disposing it, which also ends the blocking setVisible(true) in the
	 * constructor. The Close button and the Escape key reach this through DisposeAction.
	 */
	@Override
	public void dispose() {
		setVisible(false);
		super.dispose();
	}

}
