package jp.elvera.framework.ui;

import jp.elvera.framework.model.IProfile;

/**
 * The buttons of a SaveProfilesWindow. Create Profiles and Overwrite (and Enter in the name field,
 * when one of them is enabled) save the profiles into a folder of the typed name inside the
 * chosen folder: the selected folder, or the folder of the selected profile. Cancel closes the
 * window.
 */
class ButtonActionListener extends SaveButtonListener {

    private final SaveProfilesWindow window;

    ButtonActionListener(final SaveProfilesWindow window) {
        super(window, () -> window.cancelButton, () -> window.nameField, () -> window.createButton,
                () -> window.overwriteButton);
        this.window = window;
    }

    /**
     * Any name: the buttons are enabled only for a name that the window takes.
     */
    @Override
    boolean isValidName(final String name) {
        return true;
    }

    @Override
    void save(final String folderName) {
        final IProfile[] profiles = (IProfile[]) this.window.profileList.toArray(new IProfile[0]);
        this.window.seriesModel.add(profiles, NewFolderActionListener.folderPath(this.window.tree), folderName);
    }
}
