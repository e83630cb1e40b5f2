/*
 * Extends the Swing file chooser with a static last directory shared by all instances, name
 * sanitizing that strips characters and reserved names file systems reject, and, on save, a
 * required extension plus an overwrite prompt. On Mac OS X the save and open calls skip the Swing
 * dialog and show the native AWT FileDialog, turning off a parent's always-on-top flag and setting
 * a folder-selection system property, both undone in finally blocks. The approve and cancel paths
 * record the current directory in the shared field so the next no-argument chooser starts there.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.WordUtils;

public class AdvancedFileChooser extends JFileChooser
{
  private static final String MAC_DIRECTORY_PROPERTY = "apple.awt.fileDialogForDirectories";
  private static File lastDirectory = null;
  /**
   * When non-null, save approvals force a name this filter accepts by appending its first
   * extension.
   */
  private FileNameExtensionFilter extensionFilterRequiredOnSaving = null;
  /**
   * Matches, case-insensitively, any part of a name that is not allowed: a leading device name
   * such as CON or COM1 followed by a dot, a leading space, any of / : * ? < > | ", or a name that
   * is only "." or "..".
   */
  public final static Pattern INVALID_PATH_COMPONENT_NAME_PATTERN = createInvalidPathPattern();

  /**
   * Index 0 maps to YES_OPTION, so only Replace approves; Cancel is the default button.
   */
  private static final String[] REPLACE_OPTIONS = { "Replace", "Cancel" };


  /**
   * Starts in the shared last directory only when it still exists as a folder; otherwise the Swing
   * default applies.
   */
  public AdvancedFileChooser() {
    super();

    if (lastDirectory != null) {
      if (lastDirectory.isDirectory()) {
        setCurrentDirectory(lastDirectory);
      }
    }
  }

  /**
   * Constructors given a start directory or file system view overwrite the shared directory with
   * where this chooser starts instead of reading it.
   */
  public AdvancedFileChooser(String currentDirectoryPath) {
    super(currentDirectoryPath);

    lastDirectory = getCurrentDirectory();
  }

  public AdvancedFileChooser(File currentDirectory) {
    super(currentDirectory);

    lastDirectory = getCurrentDirectory();
  }

  public AdvancedFileChooser(FileSystemView fsv) {
    super(fsv);

    lastDirectory = getCurrentDirectory();
  }

  public AdvancedFileChooser(File currentDirectory, FileSystemView fsv) {
    super(currentDirectory, fsv);

    lastDirectory = getCurrentDirectory();
  }

  public AdvancedFileChooser(String currentDirectoryPath, FileSystemView fsv) {
    super(currentDirectoryPath, fsv);

    lastDirectory = getCurrentDirectory();
  }

  public FileNameExtensionFilter getExtensionFilterRequiredOnSaving() {
    return extensionFilterRequiredOnSaving;
  }

  public void setExtensionFilterRequiredOnSaving(FileNameExtensionFilter extensionFilterRequiredOnSaving) {
    this.extensionFilterRequiredOnSaving = extensionFilterRequiredOnSaving;
  }

  public boolean isExtensionRequiredOnSaving() {
    return extensionFilterRequiredOnSaving != null;
  }

  /**
   * Non-save dialogs approve at once. For save, a name the required filter rejects gets its first
   * extension, e.g. "report" with extensions {"csv", "txt"} becomes "report.csv"; an existing
   * target then asks Replace or Cancel, and anything but Replace leaves the chooser open. With no
   * selected file nothing happens.
   */
  @Override
  public void approveSelection() {
    if (getDialogType() != JFileChooser.SAVE_DIALOG) {
      lastDirectory = getCurrentDirectory();

      super.approveSelection();
      return;
    }

    File file = getSelectedFile();
    if (file != null) {
      String resource = file.getName();

      if (isExtensionRequiredOnSaving()) {
        FileNameExtensionFilter filter = getExtensionFilterRequiredOnSaving();

        if (!filter.accept(file)) {
          file = new File(file.getParent(), resource + "." + filter.getExtensions()[0]);

          setSelectedFile(file);
        }
      }

      if (file.exists()) {
        int option = JOptionPane.showOptionDialog(this, replaceMessage(file), "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, REPLACE_OPTIONS,
            REPLACE_OPTIONS[1]);

        if (option == JOptionPane.YES_OPTION) {
          lastDirectory = getCurrentDirectory();

          super.approveSelection();
        }
      } else {
        lastDirectory = getCurrentDirectory();

        super.approveSelection();
      }
    }
  }

  @Override
  public void cancelSelection() {
    lastDirectory = getCurrentDirectory();

    super.cancelSelection();
  }


  /**
   * Outside Mac OS X this defers to Swing. On the Mac it shows the native dialog preloaded with
   * the current name and directory, then checks the result; an invalid name or a missing required
   * extension shows a warning, preselects the corrected name and calls itself again, repeating
   * until an acceptable name or a cancel comes back.
   */
  @Override
  public int showSaveDialog(Component parent) {
    // Windows, Linuxの場合は普通に呼ぶ
    if (!SystemUtils.IS_OS_MAC_OSX) {
      return super.showSaveDialog(parent);
    }

    // Macの場合の処理
    Window parentWindow = getWindow(parent);
    // Kept so the finally block can restore the parent's original flag after it is switched off
    // for the native dialog.
    boolean alwaysOnTop = false;

    if (parentWindow != null) {
      alwaysOnTop = parentWindow.isAlwaysOnTop();

      if (alwaysOnTop) {
        parentWindow.setAlwaysOnTop(false);
      }
    }

    // ファイルダイアログ準備
    FileDialog fileDialog = createFileDialog(parent, FileDialog.SAVE);

    File selectedFile = getSelectedFile();

    if (selectedFile != null) {
      fileDialog.setFile(selectedFile.getName());
    }

    int fileSelectionMode = getFileSelectionMode();

    try {
      // 設定を反映
      if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
        // Makes the Mac native dialog pick folders instead of files; finally resets it to "false",
        // including after each recursive call.
        System.setProperty(MAC_DIRECTORY_PROPERTY, "true");
      }

      // Passes the chooser's filters to the native dialog as a FilenameFilter.
      fileDialog.setFilenameFilter(new AdvancedFileChooserFilenameFilter(getChoosableFileFilters()));
      fileDialog.pack();
      fileDialog.setLocationRelativeTo(parent);
      fileDialog.setVisible(true);

      String file = fileDialog.getFile();
      String directory = fileDialog.getDirectory();

      // A dismissed native dialog gives null for file or directory, which counts as cancel.
      if (file == null || directory == null) {
        lastDirectory = getCurrentDirectory();
        return JFileChooser.CANCEL_OPTION;
      }

      if (!isValidPathComponentName(file)) {
        JOptionPane.showMessageDialog(parent, invalidNameMessage(file), "", JOptionPane.WARNING_MESSAGE);
        // For example "a:b" is preselected as "a-b" before the dialog opens again.
        setSelectedFile(new File(directory, sanitizePathComponentName(file)));

        return showSaveDialog(parent);
      }

      if (isExtensionRequiredOnSaving()) {
        FileNameExtensionFilter filter = getExtensionFilterRequiredOnSaving();

        if (!filter.accept(new File(directory, file))) {
          JOptionPane.showMessageDialog(parent, extensionMessage(file), "", JOptionPane.WARNING_MESSAGE);
          setSelectedFile(new File(directory, file + "." + filter.getExtensions()[0]));

          return showSaveDialog(parent);
        }
      }

      // An absolute file outside the current directory makes setSelectedFile move the current
      // directory to its folder, so the next line records the chosen folder.
      setSelectedFile(new File(directory, file));
      lastDirectory = getCurrentDirectory();

      return JFileChooser.APPROVE_OPTION;
    } finally {
      if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
        System.setProperty(MAC_DIRECTORY_PROPERTY, "false");
      }

      if (parentWindow != null) {
        parentWindow.setAlwaysOnTop(alwaysOnTop);
      }
    }
  }

  /**
   * Same native route as saving, without name checks or a required extension; whatever file the
   * dialog returns is selected.
   */
  @Override
  public int showOpenDialog(Component parent) {
    if (!SystemUtils.IS_OS_MAC_OSX) {
      return super.showOpenDialog(parent);
    }

    Window parentWindow = getWindow(parent);
    boolean alwaysOnTop = false;

    if (parentWindow != null) {
      alwaysOnTop = parentWindow.isAlwaysOnTop();

      if (alwaysOnTop) {
        parentWindow.setAlwaysOnTop(false);
      }
    }

    FileDialog fileDialog = createFileDialog(parent, FileDialog.LOAD);

    File selectedFile = getSelectedFile();

    if (selectedFile != null) {
      fileDialog.setFile(selectedFile.getName());
    }

    int fileSelectionMode = getFileSelectionMode();

    try {
      if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
        System.setProperty(MAC_DIRECTORY_PROPERTY, "true");
      }

      fileDialog.setFilenameFilter(new AdvancedFileChooserFilenameFilter(getChoosableFileFilters()));
      fileDialog.setVisible(true);

      String file = fileDialog.getFile();
      String directory = fileDialog.getDirectory();

      if (file == null || directory == null) {
        lastDirectory = getCurrentDirectory();
        return JFileChooser.CANCEL_OPTION;
      }

      setSelectedFile(new File(directory, file));
      lastDirectory = getCurrentDirectory();

      return JFileChooser.APPROVE_OPTION;
    } finally {
      if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
        System.setProperty(MAC_DIRECTORY_PROPERTY, "false");
      }

      if (parentWindow != null) {
        parentWindow.setAlwaysOnTop(alwaysOnTop);
      }
    }
  }

  /**
   * Sanitizes the name before storing, e.g. "a*b.txt" becomes "a-b.txt". File system roots pass
   * through untouched because their names are empty, which sanitizing rejects.
   */
  @Override
  public void setSelectedFile(File file) {
    if (file != null && !getFileSystemView().isFileSystemRoot(file)) {
      file = toSanitizedFile(file);
    }
    super.setSelectedFile(file);
  }

  /**
   * The native dialog on the Mac yields one file, so the single selection comes back as a
   * one-element array, or an empty array when nothing is selected.
   */
  @Override
  public File[] getSelectedFiles() {
    if (!SystemUtils.IS_OS_MAC_OSX) {
      return super.getSelectedFiles();
    }

    File file = getSelectedFile();

    if (file == null) {
      return new File[0];
    }
    return new File[] { file };
  }

  /**
   * Null clears the selection; otherwise each file is sanitized with no root exception, so a file
   * with an empty name throws IllegalArgumentException.
   */
  @Override
  public void setSelectedFiles(File[] files) {
    if (files == null) {
      super.setSelectedFiles(null);
      return;
    }

    List<File> sanitizedFiles = new ArrayList(files.length);

    for (File file : files) {
      sanitizedFiles.add(toSanitizedFile(file));
    }
    super.setSelectedFiles(sanitizedFiles.toArray(new File[0]));
  }

  /**
   * WordUtils.wrap breaks the heading at 42 and the body at 56 columns with <br />, splitting long
   * words too, so the option pane stays narrow.
   */
  private Object replaceMessage(File file) {
    StringBuilder sb = new StringBuilder();

    sb.append("<html>");
    sb.append("<body");
    sb.append("<h2 style=\"font-size: 100%;\">");
    sb.append(WordUtils.wrap("\"" + file.getName() + "\" already exists. Do you want to replace it?", 42, "<br />", true));
    sb.append("</h2>");
    sb.append("<p style=\"font-size: 95%;\">");
    sb.append(WordUtils.wrap("A file or folder with the same name already exists on the folder " + file.getParentFile().getName() + ". Replacing it will overwrite its current contents.",
            56, "<br />", true));
    sb.append("</p>");
    sb.append("</body>");
    sb.append("</html>");

    return sb.toString();
  }

  /**
   * Escapes the rejected name so characters such as < and > show as text rather than markup.
   */
  private Object invalidNameMessage(String name) {
    StringBuilder sb = new StringBuilder();

    sb.append("<html>");
    sb.append("<body");
    sb.append("<h2 style=\"font-size: 100%;\">");
    sb.append(WordUtils.wrap("\"" + StringEscapeUtils.escapeHtml(name) + "\" is not valid for a file or folder.", 42, "<br />", true));
    sb.append("</h2>");
    sb.append("<p style=\"font-size: 95%;\">");
    sb.append("Following characters are prohibited to use.<br />" + StringEscapeUtils.escapeHtml("/, :, *, ?, <, >, |, \""));
    sb.append("</p>");
    sb.append("</body>");
    sb.append("</html>");

    return sb.toString();
  }

  /**
   * Lists the required filter's extensions in List.toString form, e.g. [csv, txt]; only reached
   * when a required filter is set.
   */
  private Object extensionMessage(String name) {
    StringBuilder sb = new StringBuilder();

    sb.append("<html>");
    sb.append("<body");
    sb.append("<h2 style=\"font-size: 100%;\">");
    sb.append(WordUtils.wrap("An extension is needed for the file name \"" + name + "\".", 42, "<br />", true));
    sb.append("</h2>");
    sb.append("<p style=\"font-size: 95%;\">");
    sb.append("Following extension(s) are possible to use.<br />" + WordUtils.wrap(Arrays.asList(getExtensionFilterRequiredOnSaving().getExtensions()).toString(), 56, "<br />", true));
    sb.append("</p>");
    sb.append("</body>");
    sb.append("</html>");

    return sb.toString();
  }

  /**
   * Compares mode with JFileChooser.SAVE_DIALOG; callers pass FileDialog.SAVE or LOAD, whose
   * values equal SAVE_DIALOG and OPEN_DIALOG. The constructor is picked by the owner's type, and
   * with no parent the owner is null.
   */
  private FileDialog createFileDialog(Component parent, int mode) {
    Window parentWindow = null;
    int type = (mode == JFileChooser.SAVE_DIALOG) ? FileDialog.SAVE : FileDialog.LOAD;

    if (parent != null) {
      if ((parent instanceof Window))
        parentWindow = (Window)parent;
      else {
        parentWindow = SwingUtilities.windowForComponent(parent);
      }

    }

    FileDialog fileDialog = null;

    if ((parentWindow instanceof Dialog))
      fileDialog = new FileDialog((Dialog)parentWindow, getDialogTitle(), type);
    else {
      fileDialog = new FileDialog((Frame)parentWindow, getDialogTitle(), type);
    }

    // The native dialog opens in the chooser's current directory.
    File currentDirectory = getCurrentDirectory();

    if (currentDirectory != null) {
      fileDialog.setDirectory(currentDirectory.getPath());
    }
    return fileDialog;
  }

  /**
   * Returns parent itself when it is a window, else the window containing it; null when parent is
   * null or not inside a window.
   */
  private Window getWindow(Component parent) {
    if (parent == null) {
      return null;
    }
    if ((parent instanceof Window)) {
      return (Window)parent;
    }

    return SwingUtilities.windowForComponent(parent);
  }

  /**
   * Replaces every invalid match with "-" and repeats until none remain, e.g. "CON.txt" becomes
   * "-txt", " notes" becomes "-notes" and ".." becomes "-". Null or empty names throw
   * IllegalArgumentException from Validate.
   */
  public static String sanitizePathComponentName(String name) {
    Validate.notNull(name, "name is null");
    Validate.notEmpty(name, "name is not a valid for path component: \"" + name + "\"");

    Matcher matcher = INVALID_PATH_COMPONENT_NAME_PATTERN.matcher(name);

    if (!matcher.find()) {
      return name;
    }
    return sanitizePathComponentName(matcher.replaceAll("-"));
  }

  /**
   * Unlike sanitizing, null or empty input returns false instead of throwing.
   */
  public static boolean isValidPathComponentName(String name) {
    if (name == null || name.isEmpty()) {
      return false;
    }

    return !INVALID_PATH_COMPONENT_NAME_PATTERN.matcher(name).find();
  }

  private static File toSanitizedFile(File file) {
    Validate.notNull(file, "file is null");

    return new File(file.getParentFile(), sanitizePathComponentName(file.getName()));
  }

  /**
   * Device names match only when followed by a dot, so "CON.txt" is rejected but a bare "CON"
   * passes.
   */
  private static Pattern createInvalidPathPattern() {
    StringBuilder sb = new StringBuilder();
    String[] names = { "CON", "PRN", "AUX", "NUL" };

    for (String name : names) {
      sb.append("^").append(name).append("\\.|");
    }
    sb.append("^").append("COM[1-9]").append("\\.|");
    sb.append("^").append("LPT[1-9]").append("\\.|");
    sb.append("^ |[\\/:\\*\\?<>\\|\"]|^\\.{1,2}?$");

    return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
  }
}
