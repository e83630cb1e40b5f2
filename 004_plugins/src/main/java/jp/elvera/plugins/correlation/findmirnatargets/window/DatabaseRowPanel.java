/*
 * Builds one horizontal row for a ValidationDatabase: a check box with its display name, a
 * read-only path field that accepts dropped files, a Select... button and a website link. Dropped
 * or chosen files go to a FilePathSetWorker, and check box changes go to a CheckBoxItemListener.
 * The FileLoadWorker base of those workers reads this row's database, checkBox and window fields.
 * The check box is enabled only while the database has a file path.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import jp.elvera.plugins.findmirnatargets.ValidationDatabase;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
class DatabaseRowPanel extends JPanel
{
	/**
	 * Package-visible so that listeners and workers can change the database's selection and file
	 * path.
	 */
	ValidationDatabase database;
	JCheckBox checkBox;
	final ArrangPairsWindow window;
	
	DatabaseRowPanel(ArrangPairsWindow window, ValidationDatabase database)
	{
		super();
		this.window = window;
		this.database = database;
		buildLayout();
	}
	
	private void buildLayout()
	{
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 0),
				BorderFactory.createLineBorder(ArrangPairsWindow.BORDER_COLOR)));
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// check box
		checkBox = new JCheckBox(
				database.getDisplayName(),
				database.isSelected());
		checkBox.setEnabled(
				!StringUtils.isEmpty(database.getFilePath()));
		checkBox.addItemListener(new CheckBoxItemListener(this));
		// Every row uses the window's maxLabelWidth, so the path fields of all rows start at the
		// same x position.
		checkBox.setPreferredSize(new Dimension(
				window.maxLabelWidth,
				checkBox.getPreferredSize().height));
		checkBox.setMaximumSize(new Dimension(
				window.maxLabelWidth,
				checkBox.getMaximumSize().height));
		add(checkBox);
		// text box
		ReadOnlyTextField textField =
				new ReadOnlyTextField(database.getFilePath());
		// The path field is fixed at 400 pixels wide; its preferred and maximum sizes match, so
		// BoxLayout does not stretch it.
		textField.setPreferredSize(new Dimension(
				400,
				textField.getPreferredSize().height));
		textField.setMaximumSize(new Dimension(
				400,
				textField.getPreferredSize().height));
		textField.setTransferHandler(
				new FileDropHandler(this));
		add(textField);
		// file select button
		JButton selectButton = new JButton("Select...");
		// These look-and-feel client properties ask for a single segmented button style; look and
		// feels that do not read them ignore them.
		selectButton.putClientProperty(
				"JButton.buttonType",
				"segmentedTextured");
		selectButton.putClientProperty(
				"JButton.segmentPosition",
				"only");
		add(selectButton);
		selectButton.addActionListener(
				new FileSelectListener(this, textField));
		
		// website link
		add(new WebsiteLinkPane(database.getWebsite()));
		// set enabled state
		checkBox.setEnabled(
				!StringUtils.isEmpty(database.getFilePath()));
		// Clearing the box here fires the CheckBoxItemListener added above, which deselects the
		// database itself. A database without a path therefore does not stay selected.
		if ( !checkBox.isEnabled() ) checkBox.setSelected(false);
		// set maximum size for BoxLayout settings
		setMaximumSize(new Dimension(
				Short.MAX_VALUE,
				this.getPreferredSize().height));
	}
}
