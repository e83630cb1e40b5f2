/*
 * Opens a modeless dialog that holds a pathway editor for the series currently selected in the
 * platform. execute checks that a series is selected and not locked, and reports either problem in
 * a plain message dialog. It then builds the dialog through createDialog, which calls getComponent
 * to construct a PathwayEditor seeded with the series' selected pathway. The dialog is kept in a
 * field so that dispose can hide and release it. getLabel, getLabelIcon and getID return the
 * plugin's name, its icon and its class-name identifier.
 */
package jp.elvera.plugins.a.pathway;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.plugins.editor.pathway.ui.PathwayEditor;

/**
 * 系統構造編集ツール．
 */
public class PathwayEditToolPlugin implements IActionPlugin {
    /** ツールの名称． */
    private static final String TOOL_NAME = "Pathway Edit Tool";

    /**
     * Most recently opened dialog; null before the first execute and again after dispose, which
     * releases only this one.
     */
    private Window dialog;
    private final ImageIcon icon;

    public PathwayEditToolPlugin(final ImageIcon icon) {
        this.icon = icon;
    }

    @Override
    public void execute(final Object input) {
        final SubioPlatform application = SubioPlatform.getInstance();
        final ISeries series = application.getSeriesManager()
                .getSelectedElement();
        // With no selected series nothing is opened; the user gets a message instead.
        if (series == null) {
            JOptionPane.showMessageDialog(application.getMainFrame(),
                    "No Series is selected.", TOOL_NAME,
                    JOptionPane.PLAIN_MESSAGE);
            return;
        }
        // A locked series is refused here, so the editor is only opened on a series that is not
        // locked.
        if (series.isLocked()) {
            JOptionPane.showMessageDialog(application.getMainFrame(), "\""
                    + series.getName() + "\" is locked.", TOOL_NAME,
                    JOptionPane.PLAIN_MESSAGE);
            return;
        }
        // ダイアログを表示する
        this.dialog = createDialog();
        // A null argument centres the dialog on the screen rather than over the main frame.
        this.dialog.setLocationRelativeTo(null);
        this.dialog.setVisible(true);
    }

    private Window createDialog() {
        // Owned by the main frame but modeless, so the main window stays usable while the editor
        // is open.
        final JDialog dialog = new JDialog(SubioPlatform.getInstance()
                .getMainFrame(), TOOL_NAME, Dialog.ModalityType.MODELESS);
        // Closing the window disposes it, but the field still refers to it until dispose is
        // called.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setIconImage(this.icon.getImage());
        // getComponent reads the selected series again; execute has just checked that it is
        // non-null.
        dialog.add(this.getComponent());
        // pack sizes the dialog to the editor's preferred size, which PathwayEditor sets to
        // 800x600.
        dialog.pack();
        // Escキーとダイアログウィンドウを紐づけ
        FrameworkComponentUtilities.makeClosableWithEscapeKey(dialog);
        return dialog;
    }

    @Override
    public void dispose() {
        // The guard makes dispose harmless when no dialog was opened or when it is called twice.
        if (this.dialog != null) {
            this.dialog.setVisible(false);
            this.dialog.dispose();
            this.dialog = null;
        }
    }

    @Override
    public Component getComponent() {
        final SubioPlatform application = SubioPlatform.getInstance();
        final ISeries series = application.getSeriesManager()
                .getSelectedElement();
        // Returns null when no series is selected.
        if (series == null) {
            return null;
        }
        final PathwayEditor editor = new PathwayEditor(series);
        // setPathway wraps a non-null pathway in a new DefaultPathway, so the editor works on that
        // wrapper.
        editor.setPathway(series.getSelectedPathway());
        return editor;
    }

    @Override
    public String getLabel() {
        return TOOL_NAME;
    }

    @Override
    public Icon getLabelIcon() {
        return this.icon;
    }

    @Override
    public IPreference getPreference() {
        // This tool has no preferences.
        return null;
    }

    @Override
    public String getID() {
        // The fully qualified class name serves as the identifier, so it is distinct for each
        // plugin class.
        return this.getClass().getName();
    }

}
