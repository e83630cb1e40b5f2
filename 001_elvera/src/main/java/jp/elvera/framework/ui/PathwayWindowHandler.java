package jp.elvera.framework.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Supplier;

import javax.swing.JTextField;

/**
 * When a save window (here a SavePathwayWindow; SaveRegionWindowHandler for a SaveRegionWindow)
 * opens, its name field takes the focus with the name selected.
 */
class PathwayWindowHandler extends WindowAdapter {

    private final Supplier<JTextField> nameField;

    PathwayWindowHandler(final SavePathwayWindow window) {
        this(() -> window.nameTextField);
    }

    PathwayWindowHandler(final Supplier<JTextField> nameField) {
        this.nameField = nameField;
    }

    @Override
    public void windowOpened(final WindowEvent e) {
        final JTextField field = this.nameField.get();
        field.requestFocusInWindow();
        field.selectAll();
    }
}
