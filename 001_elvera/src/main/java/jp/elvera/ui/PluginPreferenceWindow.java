/*
 * Builds a document-modal dialog that shows one plug-in's preference component, obtained through
 * the loader, above a row of OK and Cancel buttons. The constructor stores the loader and name,
 * then runs initialize to build the panels. It neither packs nor shows the dialog, so the caller
 * must size it and make it visible. OK saves through loader.getPreference().save() and then
 * closes; Cancel only closes, so this dialog does not save edits made in the component.
 */
package jp.elvera.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.elvera.framework.plugin.IPluginLoader;

/**
 * Display preference window for single plug-in.
 */
public class PluginPreferenceWindow extends JDialog {

	//--- Constants
	private final String FRAME_TITLE = "Preferences [%s]";
	
	//--- Variables

	/**
	 * Plug-in loader.
	 */
	private final IPluginLoader loader;
	
	/**
	 * Plug-in name.
	 */
	private String pluginName = null;
	
	/**
	 * Generate instance to display preferences for plug-in.
	 * @param pluginName Plug-in name.
	 */
	public PluginPreferenceWindow(Window parent, IPluginLoader loader, String pluginName) {
		// DOCUMENT_MODAL blocks input to the other windows of the parent's document while this
		// dialog is open.
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
		
		// Both fields must be set before initialize runs, because initialize reads pluginName for
		// the title and loader for the component.
		this.loader = loader;
		this.pluginName = pluginName;
		this.initialize();
	}

	private void initialize() {
		// For the name "Foo" the title becomes "Preferences [Foo]"; a null name gives "Preferences
		// [null]".
		setTitle(String.format(FRAME_TITLE, pluginName));
		
		// Setup window
		Container container = getContentPane();
		((JComponent)container).setBorder(new EmptyBorder(2,2,2,2));
		container.setLayout(new BorderLayout());
		
		// Create main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
		container.add(mainPanel);
		
		// Create preference panel
		JPanel prefPanel = new JPanel();
		prefPanel.setLayout(new BorderLayout());
		mainPanel.add(prefPanel, BorderLayout.CENTER);
		
		// Any exception from getPreference or getComponent is caught, and the dialog is still
		// built with an empty preference panel and working buttons.
		try {
			Component comp = this.loader.getPreference().getComponent();
			prefPanel.add(comp);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Cannot display preference window for this plug-in.");
		}
		
		// Create panel for buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		// Glue added before the buttons pushes them to the right edge of the row.
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// OK button
		JButton okButton = new JButton("OK");
		buttonPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The finally block closes the dialog even when save throws; the exception still
				// reaches the event thread afterwards.
				try {
					// Save preferences
					loader.getPreference().save();
				} finally {
					// Dispose the window
					setVisible(false);
					dispose();
				}
			}
		});
		
		// Cancel button
		JButton caneclButton = new JButton("Cancel");
		buttonPanel.add(caneclButton);
		caneclButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Dispose the window
				setVisible(false);
				dispose();
			}
		});
	}
}
