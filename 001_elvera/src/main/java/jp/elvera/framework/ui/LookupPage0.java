/*
 * Lets the user give the path of the file to import, typed or picked with a file chooser, and
 * shows an error text that the wizard sets. Every edit of the path field clears that error and
 * enables Next only while the trimmed path is non-empty. getImportFile turns the same trimmed text
 * into a File, so the state of Next and the returned file always agree.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The first page of a LookupWizard: the file to import (a tab-delimited text file or a SOFT file).
 * Next is enabled while a path is given.
 */
final class LookupPage0 extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField fileField = new JTextField();
	/**
	 * A single space gives the label the height of a line of text even with no message, so the
	 * layout does not jump when an error appears.
	 */
	private final JLabel errorLabel = new JLabel(" ");

	LookupPage0(final LookupWizard wizard) {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		add(panel, BorderLayout.NORTH);
		panel.add(new JLabel("Import a tab-delimited text file."));
		panel.add(Box.createVerticalStrut(10));
		JPanel filePanel = new JPanel(new BorderLayout(5, 0));
		filePanel.add(fileField, BorderLayout.CENTER);
		filePanel.add(new JButton(new AbstractAction("Browse" + FrameworkComponentUtilities.ELLIPSIS) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				AdvancedFileChooser chooser = new AdvancedFileChooser();
				// The path is taken only when the user approves and a file is selected; setting
				// the text fires the document listener below, which updates Next.
				if (chooser.showOpenDialog(LookupPage0.this) == JFileChooser.APPROVE_OPTION
						&& chooser.getSelectedFile() != null) {
					fileField.setText(chooser.getSelectedFile().getPath());
				}
			}
		}), BorderLayout.EAST);
		panel.add(filePanel);
		panel.add(Box.createVerticalStrut(10));
		errorLabel.setForeground(Color.RED);
		panel.add(errorLabel);
		fileField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				changed();
			}

			private void changed() {
				// Any new edit wipes the error of the last attempt, which no longer applies to the
				// changed path.
				errorLabel.setText(" ");
				// Whitespace-only text counts as empty: a field holding two spaces disables Next.
				wizard.setNextButtonEnabled(!fileField.getText().trim().isEmpty());
			}
		});
	}

	/**
	 * The chosen file, or null when no path is given.
	 */
	File getImportFile() {
		String path = fileField.getText().trim();
		// Uses the same trim as the listener, so "  a.txt " gives the File "a.txt".
		return path.isEmpty() ? null : new File(path);
	}

	void setErrorMessage(String message) {
		errorLabel.setText(message);
	}
}
