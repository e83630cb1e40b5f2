/*
 * Lays out three panes in one GridBagLayout row: parent, a thin gray vertical divider, common, a
 * 10 px gap, and child-only. The panes share extra width in the ratio 0.22:0.26:0.52, while the
 * divider and gap keep their fixed size.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

final class MergePlatformComparisonPanel extends JPanel {
    MergePlatformComparisonPanel(Component parent, Component common, Component childOnly) {
        super(new GridBagLayout());
        JPanel divider = new JPanel(new BorderLayout());
        divider.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        JPanel line = new JPanel();
        line.setBackground(new Color(110, 110, 110));
        divider.add(line, BorderLayout.CENTER);
        // 26 px wide: 12 px of empty border on each side around a 2 px gray line.
        divider.setPreferredSize(new Dimension(26, 1));
        divider.setMinimumSize(new Dimension(26, 0));
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        prepare(parent);
        prepare(common);
        prepare(childOnly);
        c.gridx = 0;
        c.weightx = 0.22;
        add(parent, c);
        c.gridx = 1;
        c.weightx = 0;
        add(divider, c);
        c.gridx = 2;
        c.weightx = 0.26;
        add(common, c);
        JPanel gap = new JPanel();
        gap.setPreferredSize(new Dimension(10, 0));
        gap.setMinimumSize(new Dimension(10, 0));
        c.gridx = 3;
        c.weightx = 0;
        add(gap, c);
        c.gridx = 4;
        c.weightx = 0.52;
        add(childOnly, c);
    }

    /**
     * Zeroing preferred width and minimum size makes each pane's width come from weightx rather
     * than its content; e.g. 1000 px less the 36 fixed px splits into about 212, 251 and 501. The
     * original preferred height is kept.
     */
    private static void prepare(Component pane) {
        int height = pane.getPreferredSize().height;
        pane.setMinimumSize(new Dimension(0, 0));
        pane.setPreferredSize(new Dimension(0, height));
    }
}
