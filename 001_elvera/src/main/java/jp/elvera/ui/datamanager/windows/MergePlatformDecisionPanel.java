/*
 * Two rows of paired toggle buttons that edit a MergePlatformPlan.Child directly: whether the
 * child is merged, and whether its measurements are added to the parent. Each pair sits in a
 * ButtonGroup, starts from the child's flags, and writes the flag back when clicked. The
 * measurements row is disabled and skipped by Tab while the child is excluded.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

final class MergePlatformDecisionPanel extends JPanel {
    final JToggleButton include = new JToggleButton("Include");
    final JToggleButton exclude = new JToggleButton("Exclude");
    final JToggleButton add = new JToggleButton("Add to PARENT");
    final JToggleButton omit = new JToggleButton("Do not add");
    private final JLabel measurements = new JLabel("CHILD-only Measurements");

    MergePlatformDecisionPanel(MergePlatformPlan.Child child) {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        ButtonGroup platforms = new ButtonGroup();
        platforms.add(include);
        platforms.add(exclude);
        ButtonGroup ids = new ButtonGroup();
        ids.add(add);
        ids.add(omit);

        // Exactly one button of each pair starts selected, matching the flag.
        include.setSelected(child.included);
        exclude.setSelected(!child.included);
        add.setSelected(child.addMeasurements);
        omit.setSelected(!child.addMeasurements);

        row(0, new JLabel("Merge this CHILD platform"), include, exclude);
        row(1, measurements, add, omit);

        // Reads child.included, so it must run after a listener writes the flag; the final call
        // sets the initial state.
        Runnable enabled = () -> {
            measurements.setEnabled(child.included);
            add.setEnabled(child.included);
            omit.setEnabled(child.included);
            // Keep Tab traversal aligned with the disabled dependent controls.
            add.setFocusable(child.included);
            omit.setFocusable(child.included);
        };
        include.addActionListener(e -> {
            child.included = true;
            enabled.run();
        });
        exclude.addActionListener(e -> {
            child.included = false;
            enabled.run();
        });
        // The flag keeps its value while the child is excluded; finalMeasurements reads it only
        // for included children.
        add.addActionListener(e -> child.addMeasurements = true);
        omit.addActionListener(e -> child.addMeasurements = false);
        enabled.run();
    }

    /**
     * Puts the label right-aligned in column 0, which takes all extra width, and the two buttons
     * as equal halves of a 280×28 panel in column 1.
     */
    private void row(int row, JLabel label, JToggleButton left, JToggleButton right) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.gridx = 0;
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(3, 0, 3, 10);
        add(label, c);
        JPanel buttons = new JPanel(new GridLayout(1, 2, 0, 0));
        buttons.add(left);
        buttons.add(right);
        buttons.setPreferredSize(new Dimension(280, 28));
        c.gridx = 1;
        c.weightx = 0;
        c.insets = new Insets(3, 0, 3, 0);
        add(buttons, c);
    }
}
