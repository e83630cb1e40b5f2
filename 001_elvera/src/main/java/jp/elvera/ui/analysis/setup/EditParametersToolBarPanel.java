/*
 * Builds an editing toolbar for a CombinedTablePanel, with a hidden find/replace panel below it,
 * and sends each button press to the matching table operation. The constructor registers the
 * toolbar with the table panel before it builds the buttons. Every button goes through
 * setButtonParameters, which attaches its own ToolBarActionAdapter, and the adapter compares the
 * event source with each button field to choose the action. The separator text field controls
 * whether Split is enabled, and the Find toggle shows or hides the find/replace panel.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import jp.elvera.framework.ui.LookupWizard;
import jp.elvera.ui.component.ComponentUtilities;

class EditParametersToolBarPanel extends JPanel {
	private static final Logger LOGGER = Logger.getLogger(EditParametersToolBarPanel.class.getName());
	private JButton undoButton;
	private JButton redoButton;
	private JButton selectAllButton;
	private JButton copyButton;
	private JButton cutButton;
	private JButton pasteButton;
	private JButton clearButton;
	private JButton repeatButton;
	private JButton lookupButton;
	private JToggleButton findButton;
	private JButton splitButton;
    private JButton addColumnButton;
    private JButton deleteColumnButton;

	private final CombinedTablePanel tablePanel;
	private final Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private JToolBar toolBar;
	private FindReplacePanel findReplacePanel;
	private JTextField separatorTextField;
	private JButton countValuesButton;

	EditParametersToolBarPanel(CombinedTablePanel tablePanel) {
		this.tablePanel = tablePanel;
		// This runs before initialize, so the table panel already refers to this toolbar while the
		// button fields are still null.
		this.tablePanel.setToolBarPanel(this);
		this.initialize();
	}

	private void initialize() {
		// Any exception thrown while building the panel is printed and swallowed, so the
		// constructor still returns normally.
		try {
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.getClass().getClassLoader();

			//Start create toolbar
			this.toolBar = new JToolBar();
			// The toolbar is added first, so it sits above the find/replace panel in the vertical
			// BoxLayout.
			this.add(this.toolBar);
			this.toolBar.setFloatable(false);
			this.toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);

			// Each button gets a normal icon and a disabled icon from UIManager keys. If a key is
			// not installed, getIcon returns null and the button shows no icon.
			this.undoButton 						= new JButton(UIManager.getIcon("subio.undoIcon"));
			this.undoButton.setDisabledIcon(UIManager.getIcon("subio.undoDisabledIcon"));
			// setButtonParameters adds the button to the toolbar, so the order of these blocks
			// sets the left-to-right order of the buttons.
			this.setButtonParameters(this.undoButton);
			this.undoButton.setToolTipText("Undo");

			this.redoButton 						= new JButton(UIManager.getIcon("subio.redoIcon"));
			this.redoButton.setDisabledIcon(UIManager.getIcon("subio.redoDisabledIcon"));
			this.setButtonParameters(this.redoButton);
			this.redoButton.setToolTipText("Redo");

			this.toolBar.addSeparator();
			this.selectAllButton 					= new JButton(UIManager.getIcon("subio.selectAllIcon"));
			this.selectAllButton.setDisabledIcon(UIManager.getIcon("subio.selectAllDisabledIcon"));
			this.setButtonParameters(this.selectAllButton);
			this.selectAllButton.setToolTipText("Select All");

			this.copyButton 						= new JButton(UIManager.getIcon("subio.copyIcon"));
			this.copyButton.setDisabledIcon(UIManager.getIcon("subio.copyDisabledIcon"));
			this.setButtonParameters(this.copyButton);
			this.copyButton.setToolTipText("Copy");

			this.cutButton 							= new JButton(UIManager.getIcon("subio.cutIcon"));
			this.cutButton.setDisabledIcon(UIManager.getIcon("subio.cutDisabledIcon"));
			this.setButtonParameters(this.cutButton);
			this.cutButton.setToolTipText("Cut");

			this.pasteButton 						= new JButton(UIManager.getIcon("subio.pasteIcon"));
			this.pasteButton.setDisabledIcon(UIManager.getIcon("subio.pasteDisabledIcon"));
			this.setButtonParameters(this.pasteButton);
			this.pasteButton.setToolTipText("Paste");

			this.toolBar.addSeparator();
			this.clearButton 						= new JButton(UIManager.getIcon("subio.clearIcon"));
			this.clearButton.setDisabledIcon(UIManager.getIcon("subio.clearDisabledIcon"));
			this.setButtonParameters(this.clearButton);
			this.clearButton.setToolTipText("Clear");

			this.repeatButton 						= new JButton(UIManager.getIcon("subio.repeatIcon"));
			this.repeatButton.setDisabledIcon(UIManager.getIcon("subio.repeatDisabledIcon"));
			this.setButtonParameters(this.repeatButton);
			this.repeatButton.setToolTipText("Repeat");

			this.toolBar.addSeparator();
			this.separatorTextField 				= new JTextField();
			// Without a maximum size, the toolbar's layout would stretch the text field across all
			// the free width.
			this.separatorTextField.setMaximumSize(new Dimension(25, 20));
			this.separatorTextField.setPreferredSize(new Dimension(25, 20));
			this.toolBar.add(this.separatorTextField);
			this.separatorTextField.setToolTipText("Separator");
			this.separatorTextField.addKeyListener(new SeparatorKeyAdaptor());

			this.splitButton 						= new JButton(UIManager.getIcon("subio.splitIcon"));
			this.splitButton.setDisabledIcon(UIManager.getIcon("subio.splitDisabledIcon"));
			this.setButtonParameters(this.splitButton);
			this.splitButton.setToolTipText("Split Column");
			// Split starts disabled because the separator field starts empty. SeparatorKeyAdaptor
			// enables it once the field holds text.
			this.splitButton.setEnabled(false);

			this.countValuesButton 					= new JButton(UIManager.getIcon("subio.countValuesIcon"));
			this.countValuesButton.setDisabledIcon(UIManager.getIcon("subio.countValuesDisabledIcon"));
			this.setButtonParameters(this.countValuesButton);
			this.countValuesButton.setToolTipText("Count Values");

			this.lookupButton 						= new JButton(UIManager.getIcon("subio.lookupIcon"));
			this.lookupButton.setDisabledIcon(UIManager.getIcon("subio.lookupDisabledIcon"));
			this.setButtonParameters(this.lookupButton);
			this.lookupButton.setToolTipText("Look Up");

			// Find is a toggle, so its selected state can track whether the find/replace panel is
			// shown.
			this.findButton 						= new JToggleButton(UIManager.getIcon("subio.findIcon"));
			this.findButton.setDisabledIcon(UIManager.getIcon("subio.findDisabledIcon"));
			this.setButtonParameters(this.findButton);
			this.findButton.setToolTipText("Find");

			this.toolBar.addSeparator();
            this.addColumnButton                    = new JButton(UIManager.getIcon("subio.addColumnIcon"));
            this.addColumnButton.setDisabledIcon(UIManager.getIcon("subio.addColumnDisabledIcon"));
            this.setButtonParameters(this.addColumnButton);
            this.addColumnButton.setToolTipText("Add Column");

            this.deleteColumnButton                    = new JButton(UIManager.getIcon("subio.deleteColumnIcon"));
            this.deleteColumnButton.setDisabledIcon(UIManager.getIcon("subio.deleteColumnDisabledIcon"));
            this.setButtonParameters(this.deleteColumnButton);
            this.deleteColumnButton.setToolTipText("Delete Column");
			//End create toolbar

			this.findReplacePanel = new FindReplacePanel(this.tablePanel);
			this.findReplacePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.add(this.findReplacePanel);
			// The panel stays hidden until Find is selected or toggleFindPanelVisible is called.
			this.findReplacePanel.setVisible(false);

			// After each toolbar undo or redo, both buttons are reset from canUndo and canRedo.
			// Other code can set them through setUndoEnable and setRedoEnable.
			this.undoButton.setEnabled(false);
			this.redoButton.setEnabled(false);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A new instance is attached to each button, and all of them share this logic. Adding a button
	 * needs both a field and a matching source branch here.
	 */
	private class ToolBarActionAdapter implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (tablePanel != null) {
				if (e.getSource() == undoButton) {
					tablePanel.undo();
					// Both buttons are read back from the table panel after an undo or redo,
					// because either step changes what is left to undo or redo.
					undoButton.setEnabled(tablePanel.canUndo());
					redoButton.setEnabled(tablePanel.canRedo());
				} else
				if (e.getSource() == redoButton) {
					tablePanel.redo();
					undoButton.setEnabled(tablePanel.canUndo());
					redoButton.setEnabled(tablePanel.canRedo());
				} else
				if (e.getSource() == selectAllButton) {
					tablePanel.selectAll();
				} else
				if (e.getSource() == copyButton) {
					tablePanel.copy();
				} else
				if (e.getSource() == cutButton) {
					tablePanel.cut();
				} else
				if (e.getSource() == pasteButton) {
					tablePanel.paste();
				} else
					if (e.getSource() == clearButton) {
					tablePanel.clear();
				} else
				if (e.getSource() == repeatButton) {
					tablePanel.repeat();
				} else
				if (e.getSource() == splitButton) {
					// The separator text goes to split unchanged. Split was enabled only if the
					// field held text at the last key release.
					String regex = separatorTextField.getText();
					tablePanel.split(regex);
				} else
				if (e.getSource() == countValuesButton) {
					tablePanel.countValues();
				} else
				if (e.getSource() == lookupButton) {
					this.lookup();
				} else
                if (e.getSource() == addColumnButton) {
                    tablePanel.insertColumn();
                } else
                if (e.getSource() == deleteColumnButton) {
                    tablePanel.deleteColumn();
                }
			}
			// The panel's visibility follows the toggle: selecting Find shows the panel, and
			// deselecting it hides the panel.
			if (e.getSource() == findButton) {
				LOGGER.fine("findButton");
				if (findButton.isSelected()) {
					findReplacePanel.setVisible(true);
				} else {
					findReplacePanel.setVisible(false);
				}
			}
		}

		private void lookup() {
			// The wizard is owned by the window that contains this panel. getWindowAncestor
			// returns null when the panel is not inside a window.
			LookupWizard lookup =  new LookupWizard(SwingUtilities.getWindowAncestor(EditParametersToolBarPanel.this), tablePanel);
			lookup.setSize(700, 500);
			lookup.setLocationRelativeTo(null);
			lookup.setVisible(true);

		}
	}
	/**
	 * Adds the button to the toolbar and attaches a new action adapter and the shared 5-pixel
	 * empty border. Making the button non-focusable means a click does not take keyboard focus
	 * from the component that held it.
	 */
	private void setButtonParameters(AbstractButton button) {
		this.toolBar.add(button);
		button.addActionListener(new EditParametersToolBarPanel.ToolBarActionAdapter());
		button.setBorder(this.border);
		button.setFocusable(false);
	}
	void setUndoEnable(boolean enable) {
		this.undoButton.setEnabled(enable);
	}

	void setRedoEnable(boolean enable) {
		this.redoButton.setEnabled(enable);
	}

	/**
	 * Flips the panel's visibility without changing the Find toggle's selected state, so the two
	 * can disagree afterwards.
	 */
	void toggleFindPanelVisible() {
		this.findReplacePanel.setVisible(!this.findReplacePanel.isVisible());
	}

	/**
	 * A key release fires after the text has changed, so the length check sees the edited content.
	 */
	private class SeparatorKeyAdaptor extends KeyAdapter {

		@Override
		public void keyReleased(KeyEvent e) {
			if (EditParametersToolBarPanel.this.separatorTextField.getText().length() > 0) {
				EditParametersToolBarPanel.this.splitButton.setEnabled(true);
			} else {
				EditParametersToolBarPanel.this.splitButton.setEnabled(false);
			}
		}
	}

	/**
	 * Standalone launcher that shows the toolbar over a new CombinedTablePanel in a 400 by 150
	 * frame, built on the Swing event thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();

					// If setting the look and feel fails, the error is printed and the launcher
					// continues with the current look and feel.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

				} catch (Exception e) {
					e.printStackTrace();
				}
				ComponentUtilities.installDefaults();

				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setLayout(new BorderLayout());
				frame.add(new EditParametersToolBarPanel(new CombinedTablePanel()), BorderLayout.CENTER);
				frame.setSize(400, 150);
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}
}
