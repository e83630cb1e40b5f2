/*
 * Base for modal rename dialogs: it shows a label and a text field prefilled with the current
 * name, and stores the typed text as the new name only when the subclass's isPlatformNameExists
 * returns false. OK starts disabled and is re-enabled on each key release while the field is
 * non-empty. Enter clicks OK when the field has text, and Escape or Cancel just hides the dialog.
 * Callers read getNewName after the modal dialog closes.
 */
package jp.elvera.ui.component;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import jp.elvera.framework.ui.TabReplacedDocument;

public abstract class AbstractRenameWindow extends JDialog {

	private static final Logger LOGGER = Logger.getLogger(AbstractRenameWindow.class.getName());
	private JButton cancelButton;
	private JButton okButton;
	private JLabel platformLabel;
	private JTextField newNameText;
	/**
	 * Stays the empty string unless OK accepts a name, so an empty result means no name was
	 * accepted.
	 */
	private String newName = "";
	private String frameName = "";
	private InputMap inputMap;
	private final String inputMapKey = "close-by-escape";

	private String selectedName = null;

	/**
	 * initialize must run before the text and label are set, because it creates those components.
	 */
	public AbstractRenameWindow(JFrame parent, String dialogTitle, String selectedName, String frameName) {
		super(parent, dialogTitle, JDialog.ModalityType.DOCUMENT_MODAL);
		this.selectedName = selectedName;
		this.frameName = frameName;

		initialize();

		// The text is set again here because initialize installs a new document after its own
		// setText, which drops that text.
		newNameText.setText(selectedName);
		platformLabel.setText(frameName);
	}

	private void initialize() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		try {
			JPanel basePanel = new JPanel();
			BoxLayout basePanelLayout = new BoxLayout(basePanel, javax.swing.BoxLayout.Y_AXIS);
			basePanel.setLayout(basePanelLayout);
			getContentPane().add(basePanel, BorderLayout.CENTER);
			basePanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(8, 8, 8, 8)));
			{

				JPanel northPanel = new JPanel();
				northPanel.setLayout(new BoxLayout(northPanel, javax.swing.BoxLayout.X_AXIS));
				basePanel.add(northPanel, BorderLayout.CENTER);
				{

					this.platformLabel = new JLabel();
					northPanel.add(platformLabel);
				}

				northPanel.add(Box.createRigidArea(new java.awt.Dimension(8, 0)));

				newNameText = new JTextField(10);
				northPanel.add(newNameText);
				newNameText.setText(selectedName);
				// Replacing the document discards the text set just above; the constructor
				// restores it afterwards.
				newNameText.setDocument(new TabReplacedDocument());
				newNameText.addKeyListener(new KeyListener() {
					@Override
					public void keyPressed(KeyEvent e) {
						// Enter acts as a click on OK, but only while the field holds at least one
						// character.
						if (e.getKeyCode() == KeyEvent.VK_ENTER && newNameText.getText().length() > 0) {
							okButton.doClick();
						}
					}
					@Override
					public void keyReleased(KeyEvent e) {
						changeButtonsEnabled();
					}
					@Override
					public void keyTyped(KeyEvent e) {}
				});
			}
			{
				JPanel southPanel = new JPanel();
				BoxLayout southPanelLayout = new BoxLayout(southPanel,
						javax.swing.BoxLayout.X_AXIS);
				southPanel.setLayout(southPanelLayout);
				basePanel.add(southPanel, BorderLayout.SOUTH);
				{
					southPanel.add(Box.createGlue());
				}
				{ // OK
					this.okButton = new JButton("OK");
					// OK starts disabled even though the field is prefilled; only
					// changeButtonsEnabled, run on a key release, enables it.
					okButton.setEnabled(false);
					southPanel.add(okButton);
					okButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							String newPlatformName = newNameText.getText();
							// A false result from the subclass means the name is acceptable; only
							// then is it stored and the dialog hidden, otherwise the dialog stays
							// open for another try.
							boolean isNameExists = isPlatformNameExists(newPlatformName);
							if (!isNameExists) {
								newName = newPlatformName;
								setVisible(false);
							}
						}
					});
				}
				{
					southPanel.add(Box.createRigidArea(new java.awt.Dimension(5, 1)));
				}
				{
					cancelButton = new JButton("Cancel");
					southPanel.add(cancelButton);
					cancelButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							// Cancel hides the dialog without touching newName, so getNewName
							// keeps its previous value.
							setVisible(false);
						}
					});
				}

				// For escape key
				this.inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				// Escape is bound on the root pane for any focused descendant and routed to a
				// click on Cancel, so it behaves exactly like the button.
				inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), inputMapKey);
				getRootPane().getActionMap().put(inputMapKey, new AbstractAction("Cancel") {
					@Override
					public void actionPerformed(ActionEvent e) {
						cancelButton.doClick();
					}
				});
			}
		} catch (Exception e) {
			// An exception while building the components is logged at WARNING instead of being
			// thrown.
			LOGGER.log(Level.WARNING, "exception occurred", e);
		}
	}

	private void changeButtonsEnabled() {
		// Tests length only, so text of spaces alone still enables OK.
		okButton.setEnabled(0 < newNameText.getText().length());
	}

	public final String getNewName() {
		return newName;
	}

	/**
	 * Input String is not null.
	 * Popup Dialog if this method returns true.
	 */
	protected abstract boolean isPlatformNameExists(String platformName);
}
