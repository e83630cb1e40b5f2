/*
 * Lays out toolbar-style buttons and separators in one transparent row. Buttons made by addButton,
 * or passed to the one-argument add, are restyled before they are inserted. Every add path then
 * reaches addImpl, which turns separators vertical and makes JButtons not default-capable. Other
 * add overloads skip the styling but still go through addImpl.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

class ButtonToolBarPanel
    extends JComponent
{
    public ButtonToolBarPanel()
    {
        // LINE_AXIS places the children side by side in one row, following the component
        // orientation.
        this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        this.setOpaque(false);
    }

    public JButton addButton(final Action action)
    {
        final JButton b = new JButton();
        b.setAction(action);
        this.add(b);
        return b;
    }

    @Override
	public Component add(final Component component)
    {
        // Components that are not buttons are inserted without any change.
        if(component instanceof AbstractButton)
        {
            component.setFocusable(false);
            final AbstractButton b = (AbstractButton)component;
            // Text is hidden only if the button already has an icon at this point, so an icon set
            // later leaves the label showing.
            b.setHideActionText(b.getIcon() != null);

            // Check boxes and radio buttons lose their border and fill, so only the indicator and
            // label remain; push and toggle buttons get the textured segmented style that the
            // macOS Aqua look and feel reads.
            if(b instanceof JCheckBox || b instanceof JRadioButton)
            {
                b.setBorderPainted(false);
                b.setContentAreaFilled(false);
            }
            else if(b instanceof JButton || b instanceof JToggleButton)
            {
                b.putClientProperty("JButton.buttonType", "segmentedTextured"); //$NON-NLS-1$ //$NON-NLS-2$
                b.setBorderPainted(true);
                b.setContentAreaFilled(true);
            }

            b.setFocusable(false);
            b.setFocusPainted(false);
            // Derives an 11-point font from the current one, keeping its family and style.
            b.setFont(b.getFont().deriveFont(11f));
            if(b.getMargin() != null)
            {
            }
            b.setOpaque(false);
            b.setRequestFocusEnabled(false);
            b.setRolloverEnabled(true);
        }

        return super.add(component);
    }

    public void addSeparator()
    {
        this.addSeparator((Dimension)null);
    }

    public void addSeparator(final Dimension size)
    {
        this.add(new JToolBar.Separator(size));
    }

    @Override
	protected void addImpl(final Component comp, final Object constraints, final int index)
    {
        // A JToolBar.Separator starts horizontal, but in this row it needs to be a vertical line
        // between neighbours.
        if(comp instanceof JToolBar.Separator)
        {
            ((JToolBar.Separator)comp).setOrientation(SwingConstants.VERTICAL);
        }
        super.addImpl(comp, constraints, index);

        // Turning off default-capable stops a root pane from choosing a toolbar button as its
        // default, which Enter would trigger.
        if(comp instanceof JButton)
        {
            final JButton b = (JButton)comp;
            b.setDefaultCapable(false);
        }
    }
}
