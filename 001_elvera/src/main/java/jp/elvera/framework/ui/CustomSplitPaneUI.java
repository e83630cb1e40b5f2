package jp.elvera.framework.ui;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The UI of SplitPane: the divider shows the divider handle icon of the look and feel in its
 * middle (the horizontal bar between upper and lower parts, the vertical bar between left and
 * right ones).
 */
class CustomSplitPaneUI extends BasicSplitPaneUI {

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new BasicSplitPaneDivider(this) {

            private static final long serialVersionUID = 1L;

            @Override
            public void paint(final Graphics g) {
                super.paint(g);
                final Icon icon = UIManager.getIcon(this.orientation == JSplitPane.VERTICAL_SPLIT
                        ? FrameworkComponentUtilities.KEY_DIVIDER_TRACK_ICON
                        : FrameworkComponentUtilities.KEY_DIVIDER_TRACK_VERTICAL_ICON);
                if (icon != null) {
                    icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2,
                            (getHeight() - icon.getIconHeight()) / 2);
                }
            }
        };
    }
}
