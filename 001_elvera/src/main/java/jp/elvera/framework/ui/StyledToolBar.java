package jp.elvera.framework.ui;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * The tool bar of ToolBarFactory: each button added without a button type of its own gets the
 * style of the tool bar (the "JButton.buttonType" client property); the default style sets none.
 */
class StyledToolBar extends JToolBar {

    private static final long serialVersionUID = 1L;

    private static final String BUTTON_TYPE = "JButton.buttonType";

    private final String style;

    StyledToolBar(final String style) {
        this.style = style;
    }

    @Override
    protected void addImpl(final Component comp, final Object constraints, final int index) {
        if (comp instanceof AbstractButton && !ToolBarFactory.DEFAULT.equals(this.style)
                && ((AbstractButton) comp).getClientProperty(BUTTON_TYPE) == null) {
            ((AbstractButton) comp).putClientProperty(BUTTON_TYPE, this.style);
        }
        super.addImpl(comp, constraints, index);
    }
}
