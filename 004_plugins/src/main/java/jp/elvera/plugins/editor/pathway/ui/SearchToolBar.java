/*
 * Builds the element-search toolbar: a search field, a search button, case-sensitive and
 * whole-word check boxes, a separator, and then Remove and Add buttons drawn as one segmented
 * pair. Enter in the field and a click on the search button both run SearchAction. SearchAction
 * reads the field and the two toggle actions, and it gets the listeners from getListenerList. The
 * Remove and Add buttons have no action until the setters supply one, and each setter resizes the
 * Add button to match the Remove button.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import jp.elvera.framework.ui.ToolBarFactory.RolloveredButtonModel;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.Validate;

/**
 * <p>
 * Element searching toolbar class.
 * </p>
 */
class SearchToolBar
    extends JToolBar
{
	/**
	 * Search string field.
	 */
    JTextField searchField;

    /**
     * Case sensitive toggle action.
     */
    Action caseSensitiveAction;

    /**
     * Whole word toggle action.
     */
    Action wholeWordAction;
    /**
     * Stays without an action until setAddAction is called, so getAddAction returns null until
     * then.
     */
    private JButton addButton;
    private JButton removeButton;

    /**
     * Constructor.
     */
    public SearchToolBar()
    {
        initComponents();
    }

    /**
     * Initialize components.
     */
    private void initComponents()
    {
        this.setOpaque(true);
        this.setFloatable(false);
        // Buttons use no margin by default; on Windows they get 4 pixels on the left and right.
        Insets buttonMargin = new Insets(0, 0, 0, 0);
        if(SystemUtils.IS_OS_WINDOWS)
        {
            buttonMargin = new Insets(0, 4, 0, 4);
        }

        final Action searchAction = new SearchAction(this);

        this.searchField = new JTextField();
        this.add(this.searchField);
        this.searchField.putClientProperty("JTextField.variant", "search"); //$NON-NLS-1$ //$NON-NLS-2$
        this.searchField.addActionListener(searchAction);

        // JToolBar.add(Action) creates a JButton bound to the action and returns it, so that
        // button can be styled here.
        final JButton b = this.add(searchAction);

        b.setBorderPainted(false);
        b.setContentAreaFilled(true);
        b.setFocusable(false);
        b.setFocusPainted(false);
        b.setOpaque(false);
        b.setRequestFocusEnabled(false);
        b.setRolloverEnabled(true);
        b.setMargin(buttonMargin);

        this.caseSensitiveAction = new CaseSensitiveAction(this);

        final JCheckBox caseSensitiveButton = new JCheckBox(this.caseSensitiveAction);
        this.add(caseSensitiveButton);
        // The check boxes copy the search button's font so the row looks the same throughout.
        caseSensitiveButton.setFont(b.getFont());
        caseSensitiveButton.setOpaque(true);
        caseSensitiveButton.setMargin(buttonMargin);

        this.wholeWordAction = new WholeWordAction(this);

        final JCheckBox wholeWordButton = new JCheckBox(this.wholeWordAction);
        this.add(wholeWordButton);
        wholeWordButton.setFont(b.getFont());
        wholeWordButton.setOpaque(true);
        wholeWordButton.setMargin(buttonMargin);

        this.addSeparator();

        this.removeButton = new JButton();
        this.add(this.removeButton);
        // The segmented button type and the segment position "first" are client properties that
        // the macOS Aqua look and feel reads to draw Remove and Add as one joined control.
        this.removeButton.putClientProperty("JButton.buttonType", "segmented"); //$NON-NLS-1$ //$NON-NLS-2$
        this.removeButton.putClientProperty("JButton.segmentPosition", "first"); //$NON-NLS-1$ //$NON-NLS-2$
        this.removeButton.setBorderPainted(true);
        this.removeButton.setContentAreaFilled(true);
        this.removeButton.setFocusable(false);
        this.removeButton.setFocusPainted(false);
        // The button's existing model is wrapped instead of replaced, so its current state is
        // carried into the RolloveredButtonModel.
        this.removeButton.setModel(new RolloveredButtonModel(this.removeButton.getModel()));
        this.removeButton.setOpaque(false);
        this.removeButton.setRequestFocusEnabled(false);
        this.removeButton.setRolloverEnabled(true);
        this.removeButton.setMargin(buttonMargin);

        this.addButton = new JButton();
        this.add(this.addButton);
        this.addButton.putClientProperty("JButton.buttonType", "segmented"); //$NON-NLS-1$ //$NON-NLS-2$
        this.addButton.putClientProperty("JButton.segmentPosition", "last"); //$NON-NLS-1$ //$NON-NLS-2$
        this.addButton.setBorderPainted(true);
        this.addButton.setContentAreaFilled(true);
        this.addButton.setFocusable(false);
        this.addButton.setFocusPainted(false);
        this.addButton.setModel(new RolloveredButtonModel(this.addButton.getModel()));
        this.addButton.setOpaque(false);
        this.addButton.setRequestFocusEnabled(false);
        this.addButton.setRolloverEnabled(true);
        this.addButton.setMargin(buttonMargin);
    }

    /**
     * Add search listener.
     * @param listener
     */
    public void addSearchListener(final SearchListener listener)
    {
        // listenerList is inherited from JComponent, so searchers are stored with the toolbar's
        // other listeners under the SearchListener class key.
        this.listenerList.add(SearchListener.class, listener);
    }

    /**
     * Remove search listener.
     * @param listener
     */
    public void removeSearchListener(final SearchListener listener)
    {
        this.listenerList.remove(SearchListener.class, listener);
    }

    /**
     * Returns the listeners as class and instance pairs, for SearchAction to notify.
     * @return
     */
    Object[] getListenerList()
    {
        return this.listenerList.getListenerList();
    }

    /**
     * Returns the action of the add button.
     * @return
     */
    public Action getAddAction()
    {
        return this.addButton.getAction();
    }

    /**
     * Sets the action of the add button.
     * @param action
     */
    public void setAddAction(final Action action)
    {
        // Validate.notNull throws IllegalArgumentException for null. The given action then has its
        // NAME and SHORT_DESCRIPTION overwritten, so the caller's action object changes too.
        Validate.notNull(action, "action is null"); //$NON-NLS-1$
        action.putValue(Action.NAME, "Add"); //$NON-NLS-1$
        action.putValue(Action.SHORT_DESCRIPTION, "Add Selected Rows to View"); //$NON-NLS-1$
        this.addButton.setAction(action);
        // The Add button's text changes with the action, so its size is set again afterwards.
        this.updateAddButtonSize();
    }

    public Action getRemoveAction()
    {
        return this.removeButton.getAction();
    }

    public void setRemoveAction(final Action action)
    {
        // Like setAddAction, this rejects null and overwrites the action's NAME and
        // SHORT_DESCRIPTION with the Remove labels.
        Validate.notNull(action, "action is null"); //$NON-NLS-1$
        action.putValue(Action.NAME, "Remove"); //$NON-NLS-1$
        action.putValue(Action.SHORT_DESCRIPTION, "Remove Selected Elements from View"); //$NON-NLS-1$
        this.removeButton.setAction(action);
        this.updateAddButtonSize();
    }

    private void updateAddButtonSize()
    {
        // The Add button takes the Remove button's preferred size, so both halves of the segmented
        // pair have the same width.
        this.addButton.setPreferredSize(this.removeButton.getPreferredSize());
    }
}
