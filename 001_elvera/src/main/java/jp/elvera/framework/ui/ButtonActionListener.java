package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.model.IProfile;

/**
 * The buttons of a SaveProfilesWindow. Create Profiles and Overwrite (and Enter in the name field,
 * when one of them is enabled) save the profiles into a folder of the typed name inside the
 * chosen folder: the selected folder, or the folder of the selected profile. Cancel closes the
 * window.
 */
class ButtonActionListener implements ActionListener {

    private final SaveProfilesWindow window;

    ButtonActionListener(final SaveProfilesWindow window) {
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object source = e.getSource();
        if (source == this.window.cancelButton) {
            this.window.dispose();
            return;
        }
        if (!this.window.createButton.isEnabled() && !this.window.overwriteButton.isEnabled()) {
            return;
        }
        final String folderName = this.window.nameField.getText();
        final IProfile[] profiles = (IProfile[]) this.window.profileList.toArray(new IProfile[0]);
        this.window.seriesModel.add(profiles,
                NewFolderActionListener.folderPath(this.window.tree),
                folderName);
        this.window.dispose();
    }
}
