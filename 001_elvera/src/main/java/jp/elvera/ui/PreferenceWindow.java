package jp.elvera.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.preference.IPreferenceManager;

/**
 * Application preference window.
 */
public class PreferenceWindow extends JDialog {

	private static final String DIALOG_TITLE = "Preferences";
	
	/**
	 * Generate instance with specified parent dialog.
	 * @param owner
	 */
	public PreferenceWindow(Dialog owner) {
		// Call parent class constructor
		super(owner, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		
		// Order matters: tabs are built before pack so pack sizes to them, and pack runs before
		// centering so the final size is used.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initialize(null);
		pack();
		setLocationRelativeTo(owner);
		// The dialog is modal, so setVisible(true) blocks and the constructor returns only after
		// the dialog is closed.
		setVisible(true);
	}

	/**
	 * Generate instance to display and select preference specifed title with parent dialog.
	 * @param owner Dialog.
	 * @param selectedName Preference label to be selected.
	 */
	public PreferenceWindow(Dialog owner, String selectedName) {
		// Call parent class constructor
		super(owner, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initialize(selectedName);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
	
	/**
	 * Generate instance with specified parent frame.
	 * @param owner Frame.
	 */
	public PreferenceWindow(Frame owner) {
		// Call parent class constructor
		super(owner, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initialize(null);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
	
	/**
	 * Generate instance to display and select preference specifed title with parent frame.
	 * @param owner Frame.
	 * @param selectedName Preference label to be selected.
	 */
	public PreferenceWindow(Frame owner, String selectedName) {
		// Call parent class constructor
		super(owner, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initialize(selectedName);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
	
	/**
	 * Generate instance with specified parent window.
	 * @param owner Window.
	 */
	public PreferenceWindow(Window owner) {
		// Call parent class constructor
		super(owner, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initialize(null);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
	
	/**
	 * Generate instance to display and select preference specifed title with parent window.
	 * @param owner Window.
	 * @param selectedName Preference label to be selected.
	 */
	public PreferenceWindow(Window owner, String selectedName) {
		// Call parent class constructor
		super(owner, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initialize(selectedName);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
	
	/**
	 * Initialize window.
	 */
	private void initialize(String selectedName) {
		// Create layout
		setLayout(new BorderLayout());

		// Main panel
		JPanel mainPanel = new JPanel(new BorderLayout());
		add(mainPanel);
		
		// Tabbed pane
		JTabbedPane tabbedPane = new JTabbedPane();
		mainPanel.add(tabbedPane);
		
		// Add components onto tabbed pane
		IPreferenceManager manager = SubioPlatform.getInstance().getPreferenceManager();
		// Entries with a null label or component get no tab. If selectedName is null or matches no
		// label, the first tab stays selected. With duplicate labels, the last match wins.
		for (IPreference preference : manager) {
			String name = preference.getLabel();
			Component component = preference.getComponent();
			if (name != null && component != null) {
				tabbedPane.add(name, component);
				// Select component specifed to show
				if (name.equals(selectedName)) {
					tabbedPane.setSelectedComponent(component);
				}
			}
		}
		
		// Buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// Register button
		JButton okButton = new JButton("OK");
		buttonPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				IPreferenceManager manager = SubioPlatform.getInstance().getPreferenceManager();
				// Every preference in the manager is saved, including those given no tab.
				for (IPreference preference : manager) {
					preference.save();
				}
				dispose();
			}
		});
		
		// Close button
		JButton closeButton = new JButton("Close");
		buttonPanel.add(closeButton);
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Close, like Escape and the window close box, disposes without saving.
				dispose();
			}
		});

		// Both buttons get the Close button's width times 5/4 in integer arithmetic, e.g. 61
		// becomes 76, so they match in size. This must run before pack.
		Dimension size = closeButton.getPreferredSize();
		Dimension newSize = new Dimension(size.width * 5 / 4, size.height);
		closeButton.setPreferredSize(newSize);
		okButton.setPreferredSize(newSize);

		// Register action when you pushed escape key
		getRootPane().registerKeyboardAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	/**
	 * Dispose dialog.
	 */
	@Override
	public void dispose() {
		// Every close path, including DISPOSE_ON_CLOSE, runs through this override.
		setVisible(false);
		super.dispose();
	}
	
}
