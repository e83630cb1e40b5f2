/*
 * Small dialog that takes a keyword and opens the system browser on a fixed search address with
 * the URL-encoded keyword appended. The constructor builds the components, packs, centres and
 * shows the dialog; because the dialog is document-modal, setVisible blocks until it closes. A
 * caret listener keeps the search button enabled only while the trimmed text is non-empty. Enter
 * in the field clicks the button, and the button runs search, which disposes the dialog whether or
 * not the browser opened. Escape also closes the dialog.
 */
package jp.elvera.ui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class SearchUserForumWindow extends JDialog {

	/**
	 * Used only at finest level, to record the encoded keyword.
	 */
	private final static Logger LOGGER = Logger.getLogger(SearchUserForumWindow.class.getName());

	//--- Constants
	private static final String DIALOG_TITLE = "Troubleshooting";
	private static final String SEARCH_URL = "https://www.help-site.example/instant_help/?ref=pl&q=";
	/**
	 * Passed to URLEncoder, which turns spaces into '+', so "no sound" becomes "no+sound".
	 */
	private static final String SEARCH_ENCODING = "UTF-8";
	
	//--- Variables
	private JTextField keywordField;
	/**
	 * Kept as a field so the listeners can enable it and click it.
	 */
	private JButton searchButton;
	
	/**
	 * Default constructor.
	 * @param owner
	 */
	public SearchUserForumWindow(Window owner) {
		super(owner, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Initialize
		initialize();
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/**
	 * Initialize setting components.
	 */
	private void initialize() {
		JPanel container = new JPanel(new BorderLayout(10,10));
		add(container);
		container.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		JLabel label = new JLabel("Keyword");
		container.add(label, BorderLayout.NORTH);
		
		keywordField = new JTextField();
		container.add(keywordField, BorderLayout.CENTER);
		// Fixes the field's width at 300 pixels while keeping its natural height, so pack sizes
		// the dialog around it.
		keywordField.setPreferredSize(new Dimension(300, keywordField.getPreferredSize().height));
		
		searchButton = new JButton("Search");
		container.add(searchButton, BorderLayout.EAST);
		// Starts disabled because the field starts empty.
		searchButton.setEnabled(false);
		
		// Dispose window
		container.registerKeyboardAction(new AbstractAction() {
			// The true flag triggers on key release; the stroke works anywhere in the focused
			// window.
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		keywordField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Routes Enter through the button with no press delay, so it takes the same path
				// as a mouse click.
				searchButton.doClick(0);
			}
		});
		
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		
		keywordField.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				// Every edit moves the caret, so each keystroke re-evaluates; whitespace-only text
				// such as "   " keeps the button disabled.
				searchButton.setEnabled(!keywordField.getText().trim().isEmpty());
			}
		});
	}

	/**
	 * Dispose dialog.
	 */
	@Override
	public void dispose() {
		setVisible(false);
		super.dispose();
	}
	
	/**
	 * Open browser for searching terms.
	 */
	private void search() {
		String keyword = keywordField.getText().trim();
		// Rechecks for an empty keyword, since search can be reached without the button's enabled
		// state.
		if (keyword.isEmpty()) return;
		
		try {
			// An unsupported-encoding failure is an IOException and is caught below.
			String encodedKeyword = URLEncoder.encode(keyword, SEARCH_ENCODING);
			LOGGER.finest("Searching terms are: " + encodedKeyword);
			Desktop.getDesktop().browse(new URI(SEARCH_URL + encodedKeyword));
		} catch (IOException e) {
			// Failures are only printed; the user sees no message.
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} finally {
			// Closes the dialog after a search, whether it succeeded or failed.
			dispose();
		}
	}
	
}
